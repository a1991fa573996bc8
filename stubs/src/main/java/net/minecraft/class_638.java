// Stand-in for Minecraft's ClientWorld (class_638): the client's world (plains biome, heights -64
// to 320) with its players and scoreboard. Chunks are loaded when a block is set in them or when
// the host loads them.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_638 extends class_1937 implements class_1920 {
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_631 chunkManager = new class_631(this);
    private final class_269 scoreboard = new class_269();

    public class_638() {
        super(true);
    }

    public class_631 method_2935() { // getChunkManager
        return chunkManager;
    }

    public class_269 method_8428() { // getScoreboard
        return scoreboard;
    }

    /** Loads a chunk (stand-in host use). */
    public class_2818 loadChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL), k -> new class_2818(this, chunkX, chunkZ));
    }

    class_2818 loadedChunk(int chunkX, int chunkZ) {
        return chunks.get(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
    }

    @Override
    public boolean method_8501(class_2338 pos, class_2680 state) {
        loadChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return super.method_8501(pos, state);
    }

    @Override
    public boolean method_22340(class_2338 pos) {
        return loadedChunk(pos.method_10263() >> 4, pos.method_10260() >> 4) != null;
    }

    /** addEntity. */
    public void method_53875(class_1297 entity) {
        method_8649(entity);
    }

    /** removeEntity(id, reason). */
    public void method_2945(int id, class_1297.class_5529 reason) {
        class_1297 e = entities.remove(id);
        if (e != null) e.method_5650(reason);
    }

    /** getPlayers. */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    /** getPlayerByUuid. */
    public class_1657 method_18470(UUID uuid) {
        for (class_742 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getEntities. */
    public Iterable<class_1297> method_18112() {
        return new ArrayList<>(entities.values());
    }

    /** getSkyColor(cameraPos, tickDelta): the stand-in sky is a plain day blue. */
    public class_243 method_23777(class_243 cameraPos, float tickDelta) {
        return new class_243(0.47, 0.65, 1.0);
    }

    /** getCloudsColor(tickDelta): white day clouds. */
    public class_243 method_23785(float tickDelta) {
        return new class_243(1.0, 1.0, 1.0);
    }
}
