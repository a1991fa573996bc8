/*
 * Registers the four emote payload types, all for server-to-client play. The flag makes later
 * calls return immediately.
 */
package com.ralverix.hubextend.packets.emote;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class EmotePackets {

    private static boolean registered = false;

    private EmotePackets() {}

    public static void registerTypes() {
        if (registered) return;
        registered = true;
        // Each id comes from its record's TYPE and pairs with its CODEC. A new emote payload needs
        // its own line here before it can be sent.
        PayloadTypeRegistry.playS2C().register(EmotePlayPacket.TYPE, EmotePlayPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EmoteModelPacket.TYPE, EmoteModelPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EmoteStopPacket.TYPE, EmoteStopPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EmoteStopScopePacket.TYPE, EmoteStopScopePacket.CODEC);
    }
}
