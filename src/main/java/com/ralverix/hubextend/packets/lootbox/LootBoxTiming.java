package com.ralverix.hubextend.packets.lootbox;

/** Timing of the lootbox open animation. */
public final class LootBoxTiming {
    private LootBoxTiming() {}

    public static final int FRAME_COUNT = 32;
    public static final int FRAME_MS = 50;

    public static final int CUTSCENE_MS  = 1600;
    public static final int REVEAL_MS    = 450;
    public static final int HOLD_MS      = 1300;
    public static final int BIG_HOLD_EXTRA_MS = 700; // extra hold for Legendary/Mythical
    public static final int INTRO_MS     = 350;

    /**
     * True for any id at or above LEGENDARY's, which includes ids beyond MYTHICAL.
     */
    public static boolean hasCutscene(int rarityId) { return rarityId >= LootBoxRarity.LEGENDARY.id(); }

    /** Duration of one item's segment given its rarity. */
    public static int durationMs(int rarityId) {
        boolean big = hasCutscene(rarityId);
        // Normal item: 450 + 1300 = 1750 ms. Legendary/Mythical: 1600 + 450 + 1300 + 700 = 4050
        // ms.
        return (big ? CUTSCENE_MS : 0) + REVEAL_MS + HOLD_MS + (big ? BIG_HOLD_EXTRA_MS : 0);
    }

    /** Start time (ms from open) of item {@code index}. */
    public static int startMs(int[] rarities, int index) {
        int t = INTRO_MS;
        // Sums the segments before index. For [0, 3] at index 2 this gives 350 + 1750 + 4050 =
        // 6150. An index past the end just stops at the last item.
        for (int i = 0; i < index && i < rarities.length; i++) t += durationMs(rarities[i]);
        return t;
    }

    /** When item {@code index}'s reward becomes visible (after its cutscene). */
    public static int revealMs(int[] rarities, int index) {
        // An index past the end is treated as rarity 0, so no cutscene offset is added.
        int r = index < rarities.length ? rarities[index] : 0;
        return startMs(rarities, index) + (hasCutscene(r) ? CUTSCENE_MS : 0);
    }

    /** Total animation length for the whole batch. */
    public static int totalMs(int[] rarities) {
        return startMs(rarities, rarities.length);
    }

    /** Tick (50 ms) at which item {@code index} becomes visible, counted from the open. */
    public static int revealTick(int[] rarities, int index) {
        // Integer division rounds down. For [0, 3] at index 1: (350 + 1750 + 1600) / 50 = 74.
        return Math.max(0, revealMs(rarities, index) / FRAME_MS);
    }
}
