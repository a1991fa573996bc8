/*
 * Client-to-server request for one page of GTS listings, filtered by category, sorted by sort and
 * narrowed by search text. write and the buffer constructor mirror each other field for field, and
 * CODEC joins them to TYPE. registerC2S then adds TYPE and CODEC to Fabric's client-to-server
 * payload registry.
 */
package com.ralverix.customgts.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestGtsListingsPacket(int page, String category, String sort, String search) implements class_8710 {
    public static final class_8710.class_9154<RequestGtsListingsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "request_gts_listings"));

    public static final class_9139<class_2540, RequestGtsListingsPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> packet.write(buf),
                    buf -> new RequestGtsListingsPacket(buf)
            );

    /**
     * Reads page, category, sort and search in exactly the order write emits them, with the same
     * arguments 32, 32 and 64, so a change on one side alone puts the stream out of step.
     */
    public RequestGtsListingsPacket(class_2540 buf) {
        this(
                buf.method_10816(),
                buf.method_10800(32),
                buf.method_10800(32),
                buf.method_10800(64)
        );
    }

    public void write(class_2540 buf) {
        buf.method_10804(this.page);
        buf.method_10788(this.category, 32);
        buf.method_10788(this.sort, 32);
        // A null search goes out as the empty string, so a decoded packet never carries a null
        // search; category and sort are written as they are.
        buf.method_10788(this.search == null ? "" : this.search, 64);
    }

    public static void registerC2S() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
