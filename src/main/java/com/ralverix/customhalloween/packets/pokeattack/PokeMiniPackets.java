/*
 * Holds the shared int codes for the minigame packets and a one-time registration of this
 * package's payload types with Fabric's PayloadTypeRegistry. Within each group (OP_*, MARK_*,
 * KIND_*, IN_*) the values are numbered without gaps, so each value in a group is distinct.
 * registerTypes pairs each record's TYPE with its CODEC: one client-to-server type and eight
 * server-to-client types. Calls after the first return at once.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Codes and payload registration for the PokeAttack minigame packets.
 */
public final class PokeMiniPackets {

    // --- minigame opcodes (S2C) ---
    public static final int OP_PROMPT        = 1;
    /**
     * OP codes run from 1 to 28 with no gaps, so the next free value is 29, and reusing a taken
     * value would make two events indistinguishable.
     */
    public static final int OP_COMBO_START   = 2;
    public static final int OP_COMBO_KEY     = 3;
    public static final int OP_COMBO_RESULT  = 4;
    public static final int OP_CLASH_START   = 5;
    public static final int OP_CLASH_STATE   = 6;
    public static final int OP_END           = 7;
    public static final int OP_PROGRESS      = 8;
    public static final int OP_GROUP_START   = 9;
    public static final int OP_GROUP_STATE   = 10;
    public static final int OP_MARK          = 11;
    public static final int OP_SKY           = 12;
    public static final int OP_LANE_START    = 13;
    public static final int OP_LANE_RESULT   = 14;
    public static final int OP_RITE_STATE    = 15;
    public static final int OP_RING        = 16;
    public static final int OP_RING_RESULT = 17;
    public static final int OP_EXILE = 18;
    public static final int OP_GLYPH       = 19;
    public static final int OP_REALM       = 20;
    public static final int OP_FOLD        = 21;
    public static final int OP_SLASH       = 22;
    public static final int OP_SING        = 23;
    public static final int OP_BEAM        = 24;
    public static final int OP_SHAKE       = 25;
    public static final int OP_CUE         = 26;
    public static final int OP_TIME        = 27;
    public static final int OP_RIFT        = 28;

    // --- mark kinds ---
    public static final int MARK_DEVOURED = 1, MARK_STACK = 2, MARK_SPREAD = 3, MARK_BRAND = 4,
                            MARK_CHAINED = 5, MARK_WARD = 6, MARK_TETHER = 7, MARK_PRISON = 8;

    public static final int RITE_SENTENCE = 1;

    // --- minigame kinds ---
    public static final int KIND_COMBO = 0, KIND_SEAL = 1, KIND_ESCAPE = 2,
        KIND_RESCUE = 3, KIND_CHAINED = 4, KIND_UNCHAIN = 5,
                            KIND_ANCHOR = 6, KIND_RIFT = 7;
    /**
     * KIND_GATE extends the KIND_* series to cover 0 through 8, one distinct value per kind.
     */
    public static final int KIND_GATE = 8;

    // --- input opcodes (C2S) ---
    public static final int IN_ACCEPT = 1, IN_KEY = 2, IN_MASH = 3,
                            IN_NOTE = 4;
    public static final int KEYS = 8;

    /**
     * The class only holds static members, so the private constructor keeps it from being
     * instantiated.
     */
    private PokeMiniPackets() {}

    /**
     * Being static, this flag is shared by every caller of registerTypes for as long as the class
     * stays loaded.
     */
    private static boolean registered = false;

    public static void registerTypes() {
        // The flag is set before the first register call, so a second call returns without
        // registering the same ids again.
        if (registered) return;
        registered = true;
        // PokeMiniInputPacket is the only type registered for client-to-server traffic and the
        // rest go server-to-client, so a new payload must be added under the direction it travels.
        PayloadTypeRegistry.playS2C().register(PokeMiniPacket.TYPE, PokeMiniPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(PokeMiniInputPacket.TYPE, PokeMiniInputPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeScorePacket.TYPE, PokeScorePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV12Packet.TYPE, PokeV12Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV13Packet.TYPE, PokeV13Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV14Packet.TYPE, PokeV14Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeV15Packet.TYPE, PokeV15Packet.CODEC);
        PayloadTypeRegistry.playS2C().register(PokeHudPacket.TYPE, PokeHudPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ChatLockPacket.TYPE, ChatLockPacket.CODEC);
    }
}
