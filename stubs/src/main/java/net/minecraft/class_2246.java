// Stand-in for Minecraft's Blocks (class_2246): the blocks the project names, registered under their
// vanilla ids (the block registry, class_7923.field_41175).
package net.minecraft;

/**
 * Registers only this short list of blocks under their vanilla ids, each with a single default
 * state and a fluid fixed when it is built; vanilla Blocks registers every block of the game,
 * gives blocks several states through their properties and takes the fluid from the state, so a
 * waterlogged state holds water there, which no block here can express.
 */
public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10382 = register("water", new class_2248(class_3612.field_15910));
    public static final class_2248 field_10164 = register("lava", new class_2248(class_3612.field_15908));
    public static final class_2248 field_10422 = register("bubble_column", new class_2248(class_3612.field_15910));
    public static final class_2248 field_10477 = register("snow", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10491 = register("snow_block", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10295 = register("ice", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10225 = register("packed_ice", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10384 = register("blue_ice", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10102 = register("sand", new class_2248(class_3612.field_15906));
    public static final class_2248 field_9979 = register("sandstone", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10534 = register("red_sand", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10344 = register("red_sandstone", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10255 = register("gravel", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10340 = register("stone", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10056 = register("stone_bricks", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10474 = register("granite", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10508 = register("diorite", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10115 = register("andesite", new class_2248(class_3612.field_15906));
    public static final class_2248 field_28888 = register("deepslate", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29031 = register("cobbled_deepslate", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10540 = register("obsidian", new class_2248(class_3612.field_15906));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10515 = register("netherrack", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10114 = register("soul_sand", new class_2248(class_3612.field_15906));
    public static final class_2248 field_22090 = register("soul_soil", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10266 = register("nether_bricks", new class_2248(class_3612.field_15906));
    public static final class_2248 field_22091 = register("basalt", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10471 = register("end_stone", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10431 = register("oak_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10511 = register("birch_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10306 = register("jungle_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10533 = register("acacia_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10010 = register("dark_oak_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10037 = register("spruce_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_37545 = register("mangrove_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_42729 = register("cherry_log", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10503 = register("oak_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10539 = register("birch_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_9988 = register("spruce_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10335 = register("jungle_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10098 = register("acacia_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10035 = register("dark_oak_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_42731 = register("cherry_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_37551 = register("mangrove_leaves", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10029 = register("cactus", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10402 = register("mycelium", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10520 = register("podzol", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10566 = register("dirt", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10253 = register("coarse_dirt", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10194 = register("dirt_path", new class_2248(class_3612.field_15906));
    public static final class_2248 field_28685 = register("rooted_dirt", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10460 = register("clay", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10415 = register("terracotta", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10171 = register("glowstone", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10174 = register("sea_lantern", new class_2248(class_3612.field_15906));
    public static final class_2248 field_22122 = register("shroomlight", new class_2248(class_3612.field_15906));
    public static final class_2248 field_22423 = register("crying_obsidian", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10446 = register("white_wool", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10107 = register("white_concrete", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10219 = register("grass_block", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10214 = register("tall_grass", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10479 = register("short_grass", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10112 = register("fern", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10313 = register("large_fern", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10597 = register("vine", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10588 = register("lily_pad", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10418 = register("coal_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10212 = register("iron_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10571 = register("gold_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10442 = register("diamond_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10013 = register("emerald_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10090 = register("lapis_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10080 = register("redstone_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_27120 = register("copper_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29219 = register("deepslate_coal_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29027 = register("deepslate_iron_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29026 = register("deepslate_gold_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29029 = register("deepslate_diamond_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29220 = register("deepslate_emerald_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29028 = register("deepslate_lapis_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29030 = register("deepslate_redstone_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_29221 = register("deepslate_copper_ore", new class_2248(class_3612.field_15906));
    public static final class_2248 field_10360 = register("smooth_stone", new class_2248(class_3612.field_15906)); // SMOOTH_STONE
    public static final class_2248 field_10282 = register("observer", new class_2426());

    static void bootstrap() {}

    private static class_2248 register(String path, class_2248 block) {
        return class_7923.field_41175.add(class_2960.method_60656(path), block);
    }
}
