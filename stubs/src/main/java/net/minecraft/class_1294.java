// Stand-in for Minecraft's StatusEffects (class_1294).
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    public static final class_6880<class_1291> field_5919 = class_6880.method_40223(new class_1291(true)); // NIGHT_VISION
    public static final class_6880<class_1291> field_38092 = class_6880.method_40223(new class_1291(false)); // DARKNESS
}
