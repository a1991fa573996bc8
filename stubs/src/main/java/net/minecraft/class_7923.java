// Stand-in for Minecraft's Registries (class_7923): the static registries the project reads.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** ITEM, filled by the stand-in's Items (class_1802). */
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60656("air"));

    /** BLOCK, filled by the stand-in's Blocks (class_2246). */
    public static final class_7922<class_2248> field_41175 = new class_7922<>(class_2960.method_60656("air"));

    /** PARTICLE_TYPE, filled by the stand-in's ParticleTypes (class_2398). */
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>();

    static {
        class_1802.bootstrap();
        class_2246.bootstrap();
        class_2398.bootstrap();
    }
}
