/*
 * Cosmetic kinds; their names travel as strings in packets.
 */
package com.ralverix.customcosmetics.enums;

public enum CosmeticType {

    HELMET,
    CHESTPLATE,
    LEGGINGS,
    BOOT,
    BACKPACK,
    WINGS,
    SWORD,
    PICKAXE,
    AXE,
    SHOVEL
}
