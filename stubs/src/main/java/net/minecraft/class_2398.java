// Stand-in for Minecraft's ParticleTypes (class_2398): the particles the project names, registered
// under their vanilla ids (the particle type registry, class_7923.field_41180).
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_11240 = register("flame");
    public static final class_2400 field_11202 = register("splash");
    public static final class_2400 field_11211 = register("happy_villager");
    public static final class_2400 field_29644 = register("electric_spark");
    public static final class_2400 field_28013 = register("snowflake");
    public static final class_2400 field_17430 = register("ash");
    public static final class_2400 field_11204 = register("cloud");
    public static final class_2400 field_11214 = register("witch");
    public static final class_2400 field_28803 = register("spore_blossom_air");
    public static final class_2400 field_23114 = register("soul");
    public static final class_2400 field_11216 = register("dragon_breath");
    public static final class_2400 field_11249 = register("item_slime");
    public static final class_2400 field_11207 = register("end_rod");
    public static final class_2400 field_11208 = register("enchanted_hit");
    public static final class_2400 field_11251 = register("smoke");
    public static final class_2400 field_11205 = register("crit");
    public static final class_2400 field_17909 = register("glow");

    static void bootstrap() {
        class_7923.field_41180.add(class_2960.method_60656("dust"), class_2390.TYPE);
    }

    private static class_2400 register(String path) {
        return class_7923.field_41180.add(class_2960.method_60656(path), new class_2400());
    }
}
