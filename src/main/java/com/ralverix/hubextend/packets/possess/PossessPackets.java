/*
 * Holds the shared numbers used by the possession packets and registers their three payload types.
 * KEY_ bits fill PossessInputPacket.keys and ACT_ codes fill PossessActionPacket.action. primaryOf
 * and secondaryOf split a packed actions value into two four-bit codes.
 */
package com.ralverix.hubextend.packets.possess;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Wire protocol constants and payload registration for possession.
 */
public final class PossessPackets {

    public static final int KEY_JUMP   = 1;
    public static final int KEY_SPRINT = 1 << 1;
    public static final int KEY_ATTACK = 1 << 2;
    public static final int KEY_USE    = 1 << 3;
    /**
     * KEY_MASK is 15, the four key bits together; the encoder and the decoder in
     * PossessInputPacket both AND with it.
     */
    public static final int KEY_MASK   = KEY_JUMP | KEY_SPRINT | KEY_ATTACK | KEY_USE;

    public static final int ACT_PRIMARY   = 1;
    public static final int ACT_SECONDARY = 2;
    public static final int ACT_EXIT      = 3;
    public static final int ACT_START     = 4;
    public static final int ACT_AUTO      = 5;

    public static final int FLAG_FLYER       = 1;
    public static final int FLAG_FROM_SPECTATE = 1 << 1;
    public static final int FLAG_OWN         = 1 << 2;
    public static final int FLAG_SWIMMER     = 1 << 3;
    public static final int FLAG_CLIENT_CAMERA = 1 << 4;
    public static final int FLAG_AUTO        = 1 << 5;

    public static final int PRIMARY_NONE    = 0;
    public static final int PRIMARY_EXPLODE = 1;
    public static final int PRIMARY_SHOOT   = 2;
    public static final int PRIMARY_MELEE   = 3;
    public static final int PRIMARY_POKEMON = 4;

    public static final int SECONDARY_NONE = 0;
    public static final int SECONDARY_SOUND = 1;
    public static final int SECONDARY_CRY   = 2;

    /**
     * The low nibble holds the primary code and the next nibble the secondary code. For example,
     * actions 19 (0x13) gives primaryOf 3, PRIMARY_MELEE, and secondaryOf 1, SECONDARY_SOUND.
     */
    public static int primaryOf(int actions) { return actions & 0xF; }

    public static int secondaryOf(int actions) { return (actions >> 4) & 0xF; }

    private PossessPackets() {}

    private static boolean registered;

    /**
     * The static flag makes every later call return at once, so each type is registered only once.
     * The state payload goes server-to-client, while input and action go client-to-server.
     */
    public static void registerTypes() {
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playS2C().register(PossessStatePacket.TYPE, PossessStatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(PossessInputPacket.TYPE, PossessInputPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(PossessActionPacket.TYPE, PossessActionPacket.CODEC);
    }
}
