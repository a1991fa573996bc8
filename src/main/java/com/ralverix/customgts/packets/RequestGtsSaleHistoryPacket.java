/*
 * Client-to-server request for sale history, made of a kind string, a target string and an integer
 * limit. write encodes these and the buffer constructor decodes them in the same order, and CODEC
 * ties that pair to TYPE. registerC2S registers them for client-to-server traffic.
 */
package com.ralverix.customgts.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestGtsSaleHistoryPacket(String kind, String target, int limit) implements class_8710 {
    /**
     * Used on both the write and the read of target, so the two sides stay matched.
     */
    private static final int TARGET_MAX = 1048576;

    public static final class_8710.class_9154<RequestGtsSaleHistoryPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "request_gts_sale_history"));

    public static final class_9139<class_2540, RequestGtsSaleHistoryPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> packet.write(buf),
                    buf -> new RequestGtsSaleHistoryPacket(buf));

    public RequestGtsSaleHistoryPacket(class_2540 buf) {
        // The order kind, target, limit matches write, and kind uses 16 on both sides.
        this(buf.method_10800(16), buf.method_10800(TARGET_MAX), buf.method_10816());
    }

    public void write(class_2540 buf) {
        buf.method_10788(this.kind, 16);
        // A null target is sent as the empty string, so the receiver never rebuilds a null target.
        buf.method_10788(this.target == null ? "" : this.target, TARGET_MAX);
        buf.method_10804(this.limit);
    }

    public static void registerC2S() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
