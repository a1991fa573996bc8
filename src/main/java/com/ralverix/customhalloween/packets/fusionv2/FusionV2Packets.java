/*
 * Registers the six fusion payload types one time: data, result, shop data and shop result as
 * server-to-client, and the two action payloads as client-to-server.
 */
package com.ralverix.customhalloween.packets.fusionv2;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class FusionV2Packets {

    private static boolean registered = false;

    private FusionV2Packets() {}

    public static void registerTypes() {
        // The flag is set before registering, so repeat calls do nothing even if the first attempt
        // threw part-way; registrations that come after a failing one are then never retried.
        if (registered) return;
        registered = true;
        try {
            PayloadTypeRegistry.playS2C().register(FusionV2DataPacket.TYPE, FusionV2DataPacket.CODEC);
            PayloadTypeRegistry.playS2C().register(FusionV2ResultPacket.TYPE, FusionV2ResultPacket.CODEC);
            PayloadTypeRegistry.playC2S().register(FusionV2ActionPacket.TYPE, FusionV2ActionPacket.CODEC);
            PayloadTypeRegistry.playS2C().register(FusionV2ShopDataPacket.TYPE, FusionV2ShopDataPacket.CODEC);
            PayloadTypeRegistry.playS2C().register(FusionV2ShopResultPacket.TYPE, FusionV2ShopResultPacket.CODEC);
            PayloadTypeRegistry.playC2S().register(FusionV2ShopActionPacket.TYPE, FusionV2ShopActionPacket.CODEC);
        } catch (Throwable t) {
            System.err.println("[FusionV2] No se pudieron registrar los packets: " + t.getMessage());
        }
    }
}
