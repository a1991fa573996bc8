package com.ralverix.hubextend.packets.lootbox;

/**
 * Five lootbox rarities, weakest to best. The {@link #id} (ordinal) is what goes
 * on the wire.
 */
public enum LootBoxRarity {
    /**
     * The declaration order is the wire id via ordinal(). Reordering or inserting constants
     * changes what existing ids mean.
     */
    COMMON   ("Common",    0xFFE8EDF2, "\u00A7f"), // white
    RARE     ("Rare",      0xFF52D5E8, "\u00A7b"), // aqua
    EPIC     ("Epic",      0xFF7E8BFF, "\u00A79"), // blue
    LEGENDARY("Legendary", 0xFFFFD84D, "\u00A7e"), // gold
    MYTHICAL ("Mythical",  0xFFFF6FD8, "\u00A7d"); // pink

    public final String label;
    public final int color;
    /** Single-char Minecraft § formatting code. */
    public final String code;

    LootBoxRarity(String label, int color, String code) {
        this.label = label;
        this.color = color;
        this.code = code;
    }

    /** {@code 0..4}, weakest\u2192best. The wire id. */
    public int id() { return ordinal(); }

    public static LootBoxRarity byId(int id) {
        LootBoxRarity[] v = values();
        // Ids outside 0..4 fall back to COMMON rather than failing.
        return (id >= 0 && id < v.length) ? v[id] : COMMON;
    }

    /** Only the top two rarities play a cutscene; the rest go straight to reveal. */
    public boolean hasCutscene() { return this == LEGENDARY || this == MYTHICAL; }
}
