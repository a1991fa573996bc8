// Stand-in for Minecraft's DiffuseLighting (class_308): the GUI entity lighting switches (state only).
package net.minecraft;

public final class class_308 {
    private class_308() {}

    private static boolean entityInGui;

    /** setupForEntityInInventory. */
    public static void method_34742() {
        entityInGui = true;
    }

    /** enableGuiDepthLighting. */
    public static void method_24211() {
        entityInGui = false;
    }
}
