package com.ralverix.hubextend.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Registers the mod pack payload types; repeated calls are ignored.
 */
public final class ModPackPackets {

    private static boolean registered = false;

    private ModPackPackets() {}

    public static void registerTypes() {
        if (registered) return;
        registered = true;

        // This type is registered client-to-server only. The flag above turns repeat calls into
        // no-ops.
        PayloadTypeRegistry.playC2S().register(ModPackUseRequestPacket.TYPE, ModPackUseRequestPacket.CODEC);
    }
}
