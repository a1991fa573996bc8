/*
 * Holds the derby opcode, input and result codes, and registers both derby payloads with Fabric's
 * payload registry. DerbyPacket is registered as server-to-client and DerbyInputPacket as
 * client-to-server. A static flag makes registerTypes act only on its first call.
 */
package com.ralverix.hubextend.packets.derby;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class DerbyPackets {

    public static final int OP_HUD    = 1;
    public static final int OP_SCORE  = 2;
    public static final int OP_REEL   = 3;
    public static final int OP_RESULT = 4;
    public static final int OP_END    = 5;
    public static final int OP_STOP   = 6;
    public static final int OP_TOAST  = 7;

    public static final int IN_HOLD = 2;

    public static final int RES_ESCAPED       = 0;
    public static final int RES_CAUGHT        = 1;
    public static final int RES_GYARADOS_HIT  = 2;
    public static final int RES_GYARADOS_LEFT = 3;
    public static final int RES_CANCELLED     = 4;

    /**
     * The flag is set before registering, so later calls to registerTypes do not retry even if a
     * registration throws.
     */
    private static boolean registered;

    private DerbyPackets() {
    }

    public static void registerTypes() {
        if (registered) return;
        registered = true;
        s2c(DerbyPacket.TYPE, DerbyPacket.CODEC);
        c2s(DerbyInputPacket.TYPE, DerbyInputPacket.CODEC);
    }

    private static <T extends class_8710> void c2s(class_8710.class_9154<T> type, class_9139<class_9129, T> codec) {
        try {
            // Any Throwable from registration is discarded, so a failed registration neither stops
            // the caller nor skips the other payload's registration.
            PayloadTypeRegistry.playC2S().register(type, codec);
        } catch (Throwable ignored) {
        }
    }

    private static <T extends class_8710> void s2c(class_8710.class_9154<T> type, class_9139<class_9129, T> codec) {
        try {
            PayloadTypeRegistry.playS2C().register(type, codec);
        } catch (Throwable ignored) {
        }
    }
}
