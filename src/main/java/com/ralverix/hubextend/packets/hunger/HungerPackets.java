/*
 * Declares integer constants for the hunger packets and registers both hunger payload types. The
 * OP_ codes run 1 to 18 and the IN_ codes 1 to 5; the HIT_ values are distinct single bits.
 * registerTypes is guarded by a static flag set before any registration, so a second call does
 * nothing even if the first failed.
 */
package com.ralverix.hubextend.packets.hunger;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class HungerPackets {
    public static final int OP_GAME       = 1;
    public static final int OP_FORM       = 2;
    public static final int OP_STATE      = 3;
    public static final int OP_HUMAN      = 4;
    public static final int OP_TOAST      = 5;
    public static final int OP_CAST       = 6;
    public static final int OP_HIT        = 7;
    public static final int OP_TARGET     = 8;
    public static final int OP_KILLCAM    = 9;
    public static final int OP_BARS       = 10;
    public static final int OP_CINE       = 11;
    public static final int OP_EVO        = 12;
    public static final int OP_FEED       = 13;
    public static final int OP_SPEC       = 14;
    public static final int OP_HEADS      = 15;
    public static final int OP_QTE        = 16;
    public static final int OP_LINK       = 17;
    public static final int OP_BOUNTY     = 18;

    public static final int IN_KEY   = 1;
    public static final int IN_SKIP  = 2;
    public static final int IN_SPEC  = 3;
    public static final int IN_QTE   = 4;
    public static final int IN_HELLO = 5;

    public static final int CLIENT_BUILD = 6;

    public static final int NEED_SERVER = 6;

    /**
     * Each HIT_ value is a separate power of two, so flags combine with bitwise OR and are tested
     * with AND; for example HIT_CRIT | HIT_KO is 0x11, and (0x11 & HIT_KO) != 0 is true.
     */
    public static final int HIT_CRIT   = 0x01;
    public static final int HIT_SUPER  = 0x02;
    public static final int HIT_WEAK   = 0x04;
    public static final int HIT_IMMUNE = 0x08;
    public static final int HIT_KO     = 0x10;
    public static final int HIT_BOSS   = 0x20;
    public static final int HIT_HUMAN  = 0x40;
    public static final int HIT_MISS   = 0x80;

    private static boolean registered = false;
    private HungerPackets() {}

    public static void registerTypes() {
        if (registered) return;
        registered = true;
        // HungerPacket goes server-to-client, HungerInputPacket client-to-server.
        s2c(HungerPacket.TYPE, HungerPacket.CODEC);
        c2s(HungerInputPacket.TYPE, HungerInputPacket.CODEC);
    }

    /**
     * Any Throwable from registration is caught and discarded, so registerTypes never propagates a
     * registration failure to its caller.
     */
    private static <T extends class_8710> void c2s(class_8710.class_9154<T> t, class_9139<class_9129, T> c) {
        try { PayloadTypeRegistry.playC2S().register(t, c); } catch (Throwable ignored) {}
    }
    private static <T extends class_8710> void s2c(class_8710.class_9154<T> t, class_9139<class_9129, T> c) {
        try { PayloadTypeRegistry.playS2C().register(t, c); } catch (Throwable ignored) {}
    }
}
