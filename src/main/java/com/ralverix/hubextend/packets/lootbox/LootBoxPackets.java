/*
 * Registers the three client-to-server and three server-to-client lootbox payload types with
 * Fabric's play registries, each id with its codec. A static flag makes later calls return at
 * once.
 */
package com.ralverix.hubextend.packets.lootbox;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Registers the lootbox payload types. Safe to double-call. */
public final class LootBoxPackets {
    private LootBoxPackets() {}

    private static boolean registered = false;

    public static void registerTypes() {
        if (registered) return;
        // The flag is set before any registration runs, so a failed pass is not retried by a later
        // call.
        registered = true;
        c2s(LootBoxListRequestPacket.TYPE, LootBoxListRequestPacket.CODEC);
        c2s(LootBoxMenuRequestPacket.TYPE, LootBoxMenuRequestPacket.CODEC);
        c2s(LootBoxOpenRequestPacket.TYPE, LootBoxOpenRequestPacket.CODEC);
        s2c(LootBoxListDataPacket.TYPE,    LootBoxListDataPacket.CODEC);
        s2c(LootBoxMenuDataPacket.TYPE,    LootBoxMenuDataPacket.CODEC);
        s2c(LootBoxOpenResultPacket.TYPE,  LootBoxOpenResultPacket.CODEC);
    }

    private static <T extends class_8710> void c2s(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        // Each registration has its own try block. An exception for one type, such as an id
        // already registered, is swallowed, and the remaining types are still attempted.
        try { PayloadTypeRegistry.playC2S().register(id, codec); } catch (Throwable ignored) {}
    }
    private static <T extends class_8710> void s2c(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        try { PayloadTypeRegistry.playS2C().register(id, codec); } catch (Throwable ignored) {}
    }
}
