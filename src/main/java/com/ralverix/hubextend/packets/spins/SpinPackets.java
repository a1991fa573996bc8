/*
 * Registers the spin payload types with Fabric's PayloadTypeRegistry: four client-to-server
 * requests, including SpinBuyServer.BuyRequest, and four server-to-client packets. Each
 * registration goes through c2s or s2c, which catch and discard anything thrown.
 */
package com.ralverix.hubextend.packets.spins;

import com.ralverix.hubextend.spins.SpinBuyServer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Registers all CustomSpins payloads, including the C2S buy request.
 *
 * <p>注册失败会被静默忽略, 不会向外抛出。
 */
public final class SpinPackets {

    private static boolean registered = false;

    private SpinPackets() {
    }

    public static void registerTypes() {
        // The flag is set before any registration, so a second call does nothing even if an
        // earlier registration failed.
        if (registered) return;
        registered = true;
        // 每条 payload 接自己的 try/catch — 单条注册出问题不连累其他注册.
        c2s(SpinOpenRequestPacket.TYPE, SpinOpenRequestPacket.CODEC);
        c2s(SpinRollRequestPacket.TYPE, SpinRollRequestPacket.CODEC);
        c2s(SpinsListRequestPacket.TYPE, SpinsListRequestPacket.CODEC);
        s2c(SpinDataPacket.TYPE, SpinDataPacket.CODEC);
        s2c(SpinResultPacket.TYPE, SpinResultPacket.CODEC);
        s2c(SpinsListPacket.TYPE, SpinsListPacket.CODEC);
        s2c(SpinProgressPacket.TYPE, SpinProgressPacket.CODEC);
        c2s(SpinBuyServer.BuyRequest.TYPE, SpinBuyServer.BuyRequest.CODEC);
    }

    /**
     * Catching Throwable means one failed registration does not stop the rest of the calls in
     * registerTypes from running.
     */
    private static <T extends class_8710> void c2s(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        try {
            PayloadTypeRegistry.playC2S().register(id, codec);
        } catch (Throwable t) {
        }
    }

    private static <T extends class_8710> void s2c(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        try {
            PayloadTypeRegistry.playS2C().register(id, codec);
        } catch (Throwable t) {
        }
    }
}
