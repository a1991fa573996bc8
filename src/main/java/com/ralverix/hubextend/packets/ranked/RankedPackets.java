/*
 * Registers each ranked payload's codec with Fabric's payload registry: four types for
 * client-to-server play and four for server-to-client. The static flag makes every call after the
 * first return at once, so each TYPE and CODEC pair is registered a single time.
 */
package com.ralverix.hubextend.packets.ranked;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/** Registers the ranked payload types, only once. */
public final class RankedPackets {

    private static boolean registered = false;

    private RankedPackets() {}

    /**
     * Must run before any of these payloads is sent or received, since the registry maps each id
     * to its codec.
     */
    public static void registerTypes() {
        if (registered) return;
        registered = true;

        PayloadTypeRegistry.playC2S().register(RankedOpenRequestPacket.TYPE, RankedOpenRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedQueuePacket.TYPE, RankedQueuePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedClaimPacket.TYPE, RankedClaimPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedDataPacket.TYPE, RankedDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RankChangePacket.TYPE, RankChangePacket.CODEC);

        // Leaderboard-pagination and queue-state packets.
        PayloadTypeRegistry.playC2S().register(RankedTopRequestPacket.TYPE, RankedTopRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedQueueStatePacket.TYPE, RankedQueueStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedTopPacket.TYPE, RankedTopPacket.CODEC);
    }
}
