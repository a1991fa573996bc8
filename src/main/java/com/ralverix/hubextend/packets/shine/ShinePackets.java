/*
 * Registers the four fuse payload types with Fabric's PayloadTypeRegistry, two client-to-server
 * and two server-to-client, each paired with its TYPE and CODEC.
 */
package com.ralverix.hubextend.packets.shine;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * 光之环网络包注册：
 *
 *  C2S: open_request, fuse_request
 *  S2C: open_data, result
 */
public final class ShinePackets {

    private static boolean registered = false;

    private ShinePackets() {}

    public static void registerTypes() {
        // The flag makes repeated calls no-ops. It is set before registering, so if a register
        // call throws, a later call will not retry.
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playC2S().register(ShineOpenRequestPacket.TYPE, ShineOpenRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ShineFuseRequestPacket.TYPE, ShineFuseRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ShineOpenDataPacket.TYPE, ShineOpenDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ShineResultPacket.TYPE, ShineResultPacket.CODEC);
    }
}
