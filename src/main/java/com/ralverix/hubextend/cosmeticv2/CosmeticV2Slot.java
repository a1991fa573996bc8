package com.ralverix.hubextend.cosmeticv2;

/**
 * Les trois emplacements cosmétiques possibles.
 */
public enum CosmeticV2Slot {
    WINGS("wings"),
    BACKPACK("backpack"),
    BALLOON("balloon");

    /** Clé textuelle du slot (recherche insensible à la casse via byKey). */
    public final String key;

    CosmeticV2Slot(String key) {
        this.key = key;
    }

    /**
     * Returns null for an unknown or null key, never an exception.
     */
    public static CosmeticV2Slot byKey(String key) {
        for (CosmeticV2Slot slot : values()) {
            if (slot.key.equalsIgnoreCase(key)) return slot;
        }
        return null;
    }
}
