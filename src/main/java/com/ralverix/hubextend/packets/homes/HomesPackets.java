/*
 * Registers the homes request in Fabric's client-to-server registry and the homes data packet in
 * its server-to-client registry, guarded by a static flag set before registering.
 */
package com.ralverix.hubextend.packets.homes;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class HomesPackets {

    private static boolean registered = false;

    private HomesPackets() {}

    /** Safe to call multiple times; only runs once. */
    public static void registerTypes() {
        if (registered) return;
        registered = true;

        PayloadTypeRegistry.playC2S().register(HomesRequestPacket.TYPE, HomesRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(HomesDataPacket.TYPE, HomesDataPacket.CODEC);
    }
}
