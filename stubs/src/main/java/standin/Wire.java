// Part of the stand-in host: carries a payload "over the wire" by encoding it with the codec its
// type registered and decoding it again, as the game's connection does.
package standin;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class Wire {
    private Wire() {}

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T roundTrip(PayloadTypeRegistry<class_9129> registry, T payload) {
        class_8710.class_9155<? super class_9129, ?> type = registry.get(payload.method_56479().comp_2242());
        if (type == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479().comp_2242() + " is not registered");
        }
        class_9139<? super class_9129, T> codec = (class_9139<? super class_9129, T>) type.comp_2244();
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479().comp_2242() + " was larger than I expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        return decoded;
    }
}
