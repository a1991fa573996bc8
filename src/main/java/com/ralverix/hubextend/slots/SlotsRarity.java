package com.ralverix.hubextend.slots;

/**
 * Rareza de una recompensa del Slots: etiqueta, color ARGB y color de chat.
 */
public enum SlotsRarity {
    COMMON("COMMON", 0xFFC9CEDA),
    UNCOMMON("UNCOMMON", 0xFF7BE38B),
    RARE("RARE", 0xFF5A9BF5),
    EPIC("EPIC", 0xFF9B8CFF),
    LEGENDARY("LEGENDARY", 0xFFFF9A3C),
    MYTHICAL("MYTHICAL", 0xFFEB6E96);

    private final String label;
    private final int color;

    SlotsRarity(String label, int color) {
        this.label = label;
        this.color = color;
    }

    public String label() { return label; }
    public int color() { return color; }

    /** Código de color de chat. */
    public String chatColor() {
        // This switch has no default, so adding a rarity without its own case fails to compile.
        return switch (this) {
            case COMMON -> "§f";
            case UNCOMMON -> "§a";
            case RARE -> "§9";
            case EPIC -> "§5";
            case LEGENDARY -> "§6";
            case MYTHICAL -> "§d";
        };
    }

    /** Las dos grandes: legendaria y mítica. */
    public boolean isBig() {
        return this == LEGENDARY || this == MYTHICAL;
    }

    /**
     * Out-of-range ordinals clamp to the nearest end instead of throwing: -1 gives COMMON and 99
     * gives MYTHICAL.
     */
    public static SlotsRarity byOrdinal(int i) {
        SlotsRarity[] v = values();
        return v[Math.max(0, Math.min(v.length - 1, i))];
    }
}
