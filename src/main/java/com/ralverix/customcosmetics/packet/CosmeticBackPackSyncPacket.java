/*
 * Carries one player's backpack state from the server to clients. The record's components are
 * written by write and read back by the buffer constructor in the same order, and CODEC ties the
 * two together under the id TYPE. register has to run before the packet is sent so the networking
 * layer knows its codec. CosmeticDisplay.syncPacket builds this packet for every back item that is
 * not WINGS.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * SERVER → CLIENT: the backpack (BACKPACK) a player wears, with its offsets, rotations and scale. When equipped is false the
 * stack is empty, so it travels with the optional item-stack codec.
 */
public record CosmeticBackPackSyncPacket(UUID uuid, boolean equipped, class_1799 stack, float offsetX, float offsetY, float offsetZ,
        float rotX, float rotY, float rotZ, float scale) implements class_8710 {

    public static final class_8710.class_9154<CosmeticBackPackSyncPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "cosmetic_backpack_sync"));

    public static final class_9139<class_9129, CosmeticBackPackSyncPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    CosmeticBackPackSyncPacket::new
            );

    public CosmeticBackPackSyncPacket(class_9129 buf) {
        // The reads must stay in the order write uses: uuid, equipped flag, stack, then the seven
        // floats from offsetX through scale. Reordering either side shifts every later value.
        this(buf.method_10790(), buf.readBoolean(), class_1799.field_49268.decode(buf), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public void write(class_9129 buf) {
        buf.method_10797(uuid);
        buf.method_52964(equipped);
        class_1799.field_49268.encode(buf, stack);
        buf.method_52941(offsetX);
        buf.method_52941(offsetY);
        buf.method_52941(offsetZ);
        buf.method_52941(rotX);
        buf.method_52941(rotY);
        buf.method_52941(rotZ);
        buf.method_52941(scale);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // The id returned here is what the receiving side uses to choose this payload's handler.
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }
}
