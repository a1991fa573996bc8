/*
 * Registers the cosmetic payload types with Fabric: sync and config as server-to-client, request
 * as client-to-server; the registered flag makes every call after the first return early.
 */
package com.ralverix.hubextend.packets.cosmeticv2;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class CosmeticV2Packets {
    private static boolean registered = false;

    private CosmeticV2Packets() {}

    public static void registerTypes() {
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playS2C().register(CosmeticV2SyncPacket.TYPE, CosmeticV2SyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(CosmeticV2ConfigPacket.TYPE, CosmeticV2ConfigPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(CosmeticV2RequestPacket.TYPE, CosmeticV2RequestPacket.CODEC);
    }
}
