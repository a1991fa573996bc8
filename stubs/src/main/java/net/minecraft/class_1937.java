// Stand-in for Minecraft's World (class_1937): block states by position (air where none was set),
// heights -64 to 320, one biome, entities, time, weather, particles and positioned sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_4538 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final List<String> particles = new ArrayList<>();
    public final boolean field_9236; // isClient
    public final class_5819 field_9229 = class_5819.method_43047(); // random
    private final class_5455 registries = new class_5455() {};
    private long time;
    private long timeOfDay;
    private float rain;
    private float thunder;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    /** isClient. */
    public boolean method_8608() {
        return field_9236;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { // setBlockState
        if (state.method_26215()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    /** isChunkLoaded: every chunk of the stand-in world is there. */
    @Override
    public boolean method_22340(class_2338 pos) {
        return true;
    }

    public int method_31607() { // getBottomY
        return -64;
    }

    public int method_31600() { // getTopY
        return 320;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) { // getBiome
        return () -> class_1959.PLAINS;
    }

    public class_5455 method_30349() { // getRegistryManager
        return registries;
    }

    // ---- time and weather ----

    public long method_8510() { // getTime
        return time;
    }

    public long method_8532() { // getTimeOfDay
        return timeOfDay;
    }

    public float method_8430(float tickDelta) { // getRainGradient
        return rain;
    }

    public float method_8478(float tickDelta) { // getThunderGradient
        return thunder;
    }

    /** Advances the world clock by one tick (stand-in host use). */
    public void tickTime() {
        time++;
        timeOfDay++;
    }

    /** Sets the weather (stand-in host use). */
    public void setWeather(float rain, float thunder) {
        this.rain = rain;
        this.thunder = thunder;
    }

    // ---- entities ----

    /** spawnEntity. */
    public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        entity.world = this;
        return true;
    }

    public class_1297 method_8469(int id) { // getEntityById
        return entities.get(id);
    }

    /** getEntitiesByClass(type, box, predicate). */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** getOtherEntities(except, box, predicate). */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e != except && e.method_5829().method_994(box) && predicate.test(e)) out.add(e);
        return out;
    }

    // ---- particles and sounds ----

    /** addParticle: recorded as "type at x,y,z". */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(particle.method_10295() + " " + x + "," + y + "," + z);
    }

    /** The particles added (stand-in record). */
    public List<String> particles() {
        return particles;
    }

    /** playSound(x, y, z, sound, category, volume, pitch, useDistance): the client plays it. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        class_310 client = class_310.method_1551();
        if (client != null && field_9236) client.method_1483().method_4873(new class_1109(sound.method_14833(), volume, pitch));
    }

    // ---- raycast ----

    /** raycast: the first non-empty block along the segment (sampled every 0.05 blocks). */
    public class_3965 method_17742(class_3959 context) {
        class_243 d = context.end.method_1020(context.start);
        double length = d.method_1033();
        class_2338 last = null;
        for (double t = 0; t <= length; t += 0.05) {
            class_243 p = context.start.method_1019(d.method_1021(length == 0 ? 0 : t / length));
            class_2338 pos = class_2338.method_49637(p.field_1352, p.field_1351, p.field_1350);
            if (pos.equals(last)) continue;
            last = pos;
            class_2680 state = method_8320(pos);
            boolean fluid = context.fluidHandling != class_3959.class_242.field_1348 && !state.method_26227().method_15769();
            if (fluid || !state.method_26220(this, pos).method_1110()) return new class_3965(p, class_2350.field_11036, pos, false);
        }
        return class_3965.method_17778(context.end, class_2350.field_11036, class_2338.method_49637(context.end.field_1352, context.end.field_1351, context.end.field_1350));
    }
}
