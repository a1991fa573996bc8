/*
 * Registers the two economy payload types with Fabric: the request for client-to-server play and
 * the response for server-to-client play.
 */
package com.ralverix.hubextend.packets.economy;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class EconomyPackets {

    private static boolean registered = false;

    private EconomyPackets() {}

    public static void registerTypes() {
        // The flag is set before registering, so any second call returns at once and each id is
        // registered only once.
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playC2S().register(BalanceRequestPacket.TYPE, BalanceRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(BalanceResponsePacket.TYPE, BalanceResponsePacket.CODEC);
    }
}
