/*
 * Reports the result of a buy as success, a ResultCode, a message and the new balance. write sends
 * these and the buffer constructor reads them back in that order. registerS2C adds the packet to
 * Fabric's server-to-client play registry.
 */
package com.ralverix.customgts.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GtsBuyResponsePacket(boolean success,
                                   ResultCode result,
                                   String message,
                                   long newBalance) implements class_8710 {

    public enum ResultCode { SUCCESS, NOT_ENOUGH_FUNDS, ALREADY_SOLD, LISTING_NOT_FOUND, OWN_LISTING, EXPIRED, ERROR;
        /**
         * Maps a received ordinal back to a constant, where any index outside 0 to 6, such as 7 or
         * -1, becomes ERROR instead of throwing. Reordering the constants would change what each
         * sent number means.
         */
        public static ResultCode fromOrdinal(int i) { ResultCode[] v = values(); return (i >= 0 && i < v.length) ? v[i] : ERROR; }
    }

    public static final class_8710.class_9154<GtsBuyResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "gts_buy_response"));

    public static final class_9139<class_9129, GtsBuyResponsePacket> CODEC =
            class_8710.method_56484((p, buf) -> p.write(buf), GtsBuyResponsePacket::new);

    public GtsBuyResponsePacket(class_9129 buf) {
        this(buf.readBoolean(), ResultCode.fromOrdinal(buf.method_10816()),
                buf.method_10800(256), buf.method_10792());
    }

    public void write(class_9129 buf) {
        buf.method_52964(success);
        buf.method_10804(result.ordinal());
        // A null message is sent as an empty string, so the receiver never gets null for message.
        buf.method_10788(message == null ? "" : message, 256);
        buf.method_10791(newBalance);
    }

    public static void registerS2C() { PayloadTypeRegistry.playS2C().register(TYPE, CODEC); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
