package com.ralverix.hubextend.packets.movecast;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Registers the move-casting payload types. Safe to call multiple times
 * (guarded by a static flag).
 */
public final class MoveCastPackets {
    private MoveCastPackets() {}

    private static boolean registered = false;

    public static void registerTypes() {
        if (registered) return;
        // The flag is set first, so later calls return immediately. Unlike the other packet
        // groups, a registration error here propagates and the types after it are skipped.
        registered = true;
        // C→S
        PayloadTypeRegistry.playC2S().register(MoveMenuRequestPacket.TYPE, MoveMenuRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(MoveCastPacket.TYPE,        MoveCastPacket.CODEC);
        // S→C
        PayloadTypeRegistry.playS2C().register(MoveMenuDataPacket.TYPE, MoveMenuDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MoveTargetPacket.TYPE,   MoveTargetPacket.CODEC);
    }
}
