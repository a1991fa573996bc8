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
        return type;
    }

    /** The registered type of an id, or null (stand-in host use). */
    public class_8710.class_9155<? super B, ?> get(class_2960 id) {
        return types.get(id);
    }

    /** The registered ids (stand-in host use). */
    public Iterable<class_2960> ids() {
        return types.keySet();
    }

    /** Forgets every registration (the stand-in host calls this on each start). */
    public static void clearAll() {
        C2S.types.clear();
        S2C.types.clear();
    }
}
