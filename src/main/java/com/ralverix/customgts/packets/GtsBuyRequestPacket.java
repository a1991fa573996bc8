/*
 * Carries a buy request naming a listing by owner UUID, putInMerch and kind. write puts the three
 * fields on the buffer and the buffer constructor reads them back in the same order. registerC2S
 * adds TYPE and CODEC to Fabric's client-to-server play registry.
 */
package com.ralverix.customgts.packets;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GtsBuyRequestPacket(UUID owner, long putInMerch, String kind) implements class_8710 {

    public static final class_8710.class_9154<GtsBuyRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "gts_buy_request"));

    public static final class_9139<class_9129, GtsBuyRequestPacket> CODEC =
            class_8710.method_56484((p, buf) -> p.write(buf), GtsBuyRequestPacket::new);

    public GtsBuyRequestPacket(class_9129 buf) {
        // The limit 16 used when reading kind matches the 16 used in write, so both must change
        // together.
        this(buf.method_10790(), buf.readLong(), buf.method_10800(16));
    }

    public void write(class_9129 buf) {
        buf.method_10797(owner);
        buf.method_52974(putInMerch);
        buf.method_10788(kind, 16);
    }

    public static void registerC2S() { PayloadTypeRegistry.playC2S().register(TYPE, CODEC); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
