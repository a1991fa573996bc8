package com.ralverix.hubextend.packets.minigames;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Shared protocol constants + registration for the Mini Game Menu packets.
 *
 * <p>S→C: one {@link MinigamesPacket} envelope, dispatched by an op code.
 *
 * <p>C→S: one {@link MinigamesInputPacket} carrying panel intent
 * ({@code op} + optional {@code text}).
 */
public final class MinigamesPackets {
    private MinigamesPackets() {}

    // ---- S2C op codes ----
    public static final int OP_MODES  = 1;
    /**
     * S2C and C2S codes are separate numbering spaces. The same number means different things in
     * each direction.
     */
    public static final int OP_ROOM   = 2;
    public static final int OP_CHAT   = 3;
    public static final int OP_SEARCH = 4;
    public static final int OP_TOAST  = 5;
    public static final int OP_CLOSE  = 6; // close the menu

    // ---- C2S intent ops ----
    public static final int IN_OPEN   = 1;
    /**
     * Intent codes start at 1, like the S2C codes.
     */
    public static final int IN_CLOSED = 2;
    public static final int IN_PLAY   = 3;
    public static final int IN_READY = 4;
    public static final int IN_LEAVE = 5;
    public static final int IN_OTHER  = 6;
    public static final int IN_CHAT   = 7; // send `text` to lobby chat
    public static final int IN_CANCEL = 8;

    /** Max JSON string length sent by the server. */
    public static final int MAX_JSON = 262_144;
    /** Max text length sent by the client. */
    public static final int MAX_IN = 256;

    private static boolean registered = false;

    public static void registerTypes() {
        if (registered) return;
        // Set before the calls, so a failed registration is not retried.
        registered = true;
        s2c(MinigamesPacket.TYPE,      MinigamesPacket.CODEC);
        c2s(MinigamesInputPacket.TYPE, MinigamesInputPacket.CODEC);
    }

    private static <T extends class_8710> void c2s(class_8710.class_9154<T> id,
            class_9139<class_9129, T> codec) {
        // Registration errors are swallowed, so the other direction still registers.
        try { PayloadTypeRegistry.playC2S().register(id, codec); } catch (Throwable ignored) {}
    }
    private static <T extends class_8710> void s2c(class_8710.class_9154<T> id,
            class_9139<class_9129, T> codec) {
        try { PayloadTypeRegistry.playS2C().register(id, codec); } catch (Throwable ignored) {}
    }
}
