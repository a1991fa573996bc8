// Stand-in for Minecraft's Items (class_1802): the item types the project names, registered under
// their vanilla ids.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792()); // AIR
    public static final class_1792 field_8106 = register("chest", new class_1792()); // CHEST
    public static final class_1792 field_8802 = register("diamond_sword", new class_1792(1)); // DIAMOND_SWORD
    public static final class_1792 field_8833 = register("elytra", new class_1792(1)); // ELYTRA

    public static final class_1792 field_8077 = register("barrier", new class_1792()); // BARRIER
    public static final class_1792 field_8137 = register("nether_star", new class_1792()); // NETHER_STAR

    static void bootstrap() {}

    private static class_1792 register(String path, class_1792 item) {
        return class_7923.field_41178.add(class_2960.method_60656(path), item);
    }
}
