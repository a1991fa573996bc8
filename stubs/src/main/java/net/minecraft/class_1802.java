// Stand-in for Minecraft's Items (class_1802): the item types the project names, registered under
// their vanilla ids.
package net.minecraft;

/**
 * Creates each named item type once, when the class loads, and registers it under its vanilla id,
 * passing its stack limit; the no-argument constructor gives 64.
 */
public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792()); // AIR
    public static final class_1792 field_8106 = register("chest", new class_1792()); // CHEST
    public static final class_1792 field_8802 = register("diamond_sword", new class_1829()); // DIAMOND_SWORD
    public static final class_1792 field_8833 = register("elytra", new class_1792(1)); // ELYTRA
    public static final class_1792 field_8871 = register("black_stained_glass_pane", new class_1792()); // BLACK_STAINED_GLASS_PANE
    public static final class_1792 field_8575 = register("player_head", new class_1792()); // PLAYER_HEAD
    public static final class_1792 field_8276 = register("string", new class_1792()); // STRING
    public static final class_1792 field_8407 = register("paper", new class_1792()); // PAPER
    public static final class_1792 field_8077 = register("barrier", new class_1792()); // BARRIER

    public static final class_1792 field_8137 = register("nether_star", new class_1792()); // NETHER_STAR
    public static final class_1792 field_8477 = register("diamond", new class_1792()); // DIAMOND
    public static final class_1792 field_8687 = register("emerald", new class_1792()); // EMERALD
    public static final class_1792 field_8662 = register("prismarine_shard", new class_1792()); // PRISMARINE_SHARD
    public static final class_1792 field_8639 = register("firework_rocket", new class_1792()); // FIREWORK_ROCKET
    public static final class_1792 field_27051 = register("lightning_rod", new class_1792()); // LIGHTNING_ROD
    public static final class_1792 field_8466 = register("ender_chest", new class_1792()); // ENDER_CHEST
    public static final class_1792 field_8301 = register("end_crystal", new class_1792()); // END_CRYSTAL
    public static final class_1792 field_8557 = register("clock", new class_1792()); // CLOCK
    public static final class_1792 field_8494 = register("gold_block", new class_1792()); // GOLD_BLOCK
    public static final class_1792 field_8183 = register("blaze_powder", new class_1792()); // BLAZE_POWDER
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792()); // IRON_INGOT
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792()); // GOLD_INGOT
    public static final class_1792 field_22020 = register("netherite_ingot", new class_1792()); // NETHERITE_INGOT
    public static final class_1792 field_8367 = register("enchanted_golden_apple", new class_1792()); // ENCHANTED_GOLDEN_APPLE
    public static final class_1792 field_8288 = register("totem_of_undying", new class_1792(1)); // TOTEM_OF_UNDYING
    public static final class_1792 field_8840 = register("dragon_egg", new class_1792()); // DRAGON_EGG
    public static final class_1792 field_8668 = register("beacon", new class_1792()); // BEACON
    public static final class_1792 field_8547 = register("trident", new class_1792(1)); // TRIDENT
    public static final class_1792 field_8463 = register("golden_apple", new class_1792()); // GOLDEN_APPLE
    public static final class_1792 field_8287 = register("experience_bottle", new class_1792()); // EXPERIENCE_BOTTLE
    public static final class_1792 field_27063 = register("amethyst_shard", new class_1792()); // AMETHYST_SHARD
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792(16)); // ENDER_PEARL
    static void bootstrap() {}

    private static class_1792 register(String path, class_1792 item) {
        return class_7923.field_41178.add(class_2960.method_60656(path), item);
    }

    public static final class_1792 field_20391 = register("stone", new class_1792()); // STONE
    public static final class_1792 field_8583 = register("oak_log", new class_1792()); // OAK_LOG
    public static final class_1792 field_8229 = register("bread", new class_1792()); // BREAD
    public static final class_1792 field_8279 = register("apple", new class_1792()); // APPLE
    public static final class_1792 field_8397 = register("gold_nugget", new class_1792()); // GOLD_NUGGET
    public static final class_1792 field_8618 = register("turtle_egg", new class_1792()); // TURTLE_EGG
    public static final class_1792 field_43193 = register("sniffer_egg", new class_1792()); // SNIFFER_EGG
    /**
     * A plain item with a limit of one, so unlike the game's netherite sword it is not an instance
     * of the sword class.
     */
    public static final class_1792 field_22022 = register("netherite_sword", new class_1792(1)); // NETHERITE_SWORD
    public static final class_1792 field_8782 = register("anvil", new class_1792()); // ANVIL
    public static final class_1792 field_42716 = register("brush", new class_1792(1)); // BRUSH
    public static final class_1792 field_8330 = register("pink_dye", new class_1792()); // PINK_DYE
    public static final class_1792 field_8613 = register("dragon_breath", new class_1792()); // DRAGON_BREATH
    public static final class_1792 field_8725 = register("redstone", new class_1792()); // REDSTONE
    public static final class_1792 field_8537 = register("observer", new class_1792()); // OBSERVER
    public static final class_1792 field_8071 = register("golden_carrot", new class_1792()); // GOLDEN_CARROT
    public static final class_1792 field_46249 = register("pumpkin_seeds", new class_1792()); // PUMPKIN_SEEDS
}
