// Stand-in for Fabric API's PayloadTypeRegistry: the payload ids and codecs of each direction. A
// second registration of an id throws, as Fabric's does.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_9129> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("play S2C");

    private final String side;
    private final Map<class_2960, class_8710.class_9155<? super B, ?>> types = new LinkedHashMap<>();
    /**
     * The types earlier games in this JVM registered. The project's classes keep their static state
     * (their "registered" guards) from one game to the next, as one JVM runs one game in Fabric; so
     * those types stay known, and registering one again in a new game is its first registration there.
     */
    private final Map<class_2960, class_8710.class_9155<? super B, ?>> earlier = new LinkedHashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (types.containsKey(id.comp_2242())) {
            throw new IllegalArgumentException(String.format("Packet type %s is already registered in %s!", id.comp_2242(), side));
        }
        class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
        types.put(id.comp_2242(), type);
        earlier.remove(id.comp_2242());
        return type;
    }

    /** The registered type of an id, or null (stand-in host use). */
    public class_8710.class_9155<? super B, ?> get(class_2960 id) {
        return types.containsKey(id) ? types.get(id) : earlier.get(id);
    }

    /** The registered ids (stand-in host use). */
    public Iterable<class_2960> ids() {
        java.util.Set<class_2960> all = new java.util.LinkedHashSet<>(earlier.keySet());
        all.addAll(types.keySet());
        return all;
    }

    /** Starts a new game's registrations; the earlier games' types stay known (the stand-in host calls this on each start). */
    public static void clearAll() {
        for (PayloadTypeRegistry<class_9129> r : java.util.List.of(C2S, S2C)) {
            r.earlier.putAll(r.types);
            r.types.clear();
        }
    }
}
