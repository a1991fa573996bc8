/*
 * Holds the integer codes used by the minigame packets, and registers every minigame payload type
 * with Fabric's payload registry. Server-to-client ops, mark kinds, prompt kinds and client input
 * codes are separate sets of values, and the same number can appear in more than one set. A code
 * only means something in the field that carries it. Registration must happen before any of these
 * payloads is sent or received, and the guard flag makes a repeat call harmless.
 */
package com.ralverix.hubextend.packets.pokeattack;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/** Wire constants for the minigame packets, and the registration entry point. */
public final class PokeMiniPackets {
    /**
     * The class only holds constants and one static registration method, so it is never
     * instantiated.
     */
    private PokeMiniPackets() {}

    // --- ops: server → client session commands (S2C) ---
    public static final int OP_PROMPT        = 1;
    public static final int OP_COMBO_START   = 2;
    public static final int OP_COMBO_KEY     = 3;
    public static final int OP_COMBO_RESULT  = 4;
    public static final int OP_CLASH_START   = 5;
    public static final int OP_CLASH_STATE   = 6;
    public static final int OP_END           = 7;
    public static final int OP_GROUP_START   = 9;
    public static final int OP_GROUP_STATE   = 10;
    public static final int OP_MARK          = 11;
    // mark kinds
    public static final int MARK_DEVOURED    = 1;
    public static final int MARK_STACK       = 2;
    public static final int MARK_SPREAD      = 3;
    public static final int MARK_BRAND       = 4;
    /**
     * MARK_* values 1 to 8 reuse numbers that are also op codes, so read them only from a field
     * already known to hold a mark kind, never as an op.
     */
    public static final int OP_SKY           = 12;
    public static final int OP_PROGRESS      = 8;
    public static final int OP_LANE_START    = 13;
    public static final int OP_LANE_RESULT   = 14;
    public static final int OP_RITE_STATE    = 15;
    public static final int OP_RING          = 16;
    public static final int OP_RING_RESULT   = 17;
    public static final int MARK_CHAINED     = 5;
    public static final int OP_EXILE         = 18;
    public static final int OP_GLYPH         = 19;
    public static final int MARK_WARD        = 6;
    public static final int OP_REALM         = 20;
    public static final int OP_FOLD          = 21;
    public static final int OP_SLASH         = 22;
    public static final int OP_SING          = 23;
    public static final int MARK_TETHER      = 7;
    public static final int OP_BEAM          = 24;
    public static final int OP_SHAKE         = 25;
    public static final int OP_CUE           = 26;
    public static final int OP_TIME          = 27;
    public static final int OP_RIFT          = 28;
    public static final int MARK_PRISON = 8;
    /** Prompt kind codes. */
    public static final int KIND_GATE       = 8;
    public static final int RITE_SENTENCE   = 1;
    /**
     * Prompt kinds run from 0 to 8, with KIND_GATE (8) declared first. RITE_SENTENCE shares the
     * value 1 with KIND_SEAL and has its own prefix.
     */
    public static final int KIND_COMBO        = 0;
    public static final int KIND_SEAL         = 1;
    public static final int KIND_ESCAPE       = 2;
    public static final int KIND_RESCUE       = 3;
    public static final int KIND_CHAINED      = 4;
    public static final int KIND_UNCHAIN      = 5;
    public static final int KIND_ANCHOR       = 6;
    public static final int KIND_RIFT         = 7;

    // --- C→S client inputs onto a prompt session ---
    public static final int IN_ACCEPT = 1;
    public static final int IN_KEY    = 2;
    public static final int IN_MASH   = 3;
    public static final int IN_NOTE   = 4;
    public static final int KEYS = 8;

    /**
     * A process-wide flag that only registerTypes reads and writes.
     */
    private static boolean registered;

    /** Idempotent registration. */
    public static void registerTypes() {
        // The flag is set before any registration, so a second call returns at once and never
        // registers the same payload ids again.
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playS2C().register(PokeMiniPacket.TYPE, PokeMiniPacket.CODEC);
        // This is the only payload registered for client-to-server; every other one is
        // server-to-client.
        PayloadTypeRegistry.playC2S().register(PokeMiniInputPacket.TYPE, PokeMiniInputPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeScorePacket.TYPE,   PokeScorePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV12Packet.TYPE, PokeV12Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV13Packet.TYPE, PokeV13Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV14Packet.TYPE, PokeV14Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV15Packet.TYPE, PokeV15Packet.CODEC);
    }
}
