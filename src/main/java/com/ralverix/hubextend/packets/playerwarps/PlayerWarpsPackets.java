/*
 * Registers the six player-warp payload types with the Fabric play-phase registry: four sent by
 * the client (hello, open, teleport, rate) and two sent by the server (data, feedback). A static
 * flag makes registerTypes run its body once. Each type is registered in its own try, so one
 * failed registration does not stop the rest.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PlayerWarpsPackets {
    private static boolean registered = false;

    private PlayerWarpsPackets() {
    }

    public static void registerTypes() {
        if (registered) return;
        registered = true;

        c2s(PlayerWarpsHelloPacket.TYPE, PlayerWarpsHelloPacket.CODEC);
        c2s(PlayerWarpsOpenRequestPacket.TYPE, PlayerWarpsOpenRequestPacket.CODEC);
        c2s(PlayerWarpsTeleportPacket.TYPE, PlayerWarpsTeleportPacket.CODEC);
        c2s(PlayerWarpsRatePacket.TYPE, PlayerWarpsRatePacket.CODEC);

        s2c(PlayerWarpsDataPacket.TYPE, PlayerWarpsDataPacket.CODEC);
        s2c(PlayerWarpsFeedbackPacket.TYPE, PlayerWarpsFeedbackPacket.CODEC);
    }

    /**
     * The shared T ties the id and the codec to the same payload type at compile time.
     */
    private static <T extends class_8710> void c2s(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        try {
            PayloadTypeRegistry.playC2S().register(id, codec);
        } catch (Throwable ignored) {
        }
    }

    private static <T extends class_8710> void s2c(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        try {
            PayloadTypeRegistry.playS2C().register(id, codec);
        } catch (Throwable ignored) {
        }
    }
}
