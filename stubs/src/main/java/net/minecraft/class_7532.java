// Stand-in for Minecraft's PlayerSkinDrawer (class_7532): draws a skin's face.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    /** draw(context, texture, x, y, size, hatVisible, upsideDown). */
    public static void method_44445(class_332 context, class_2960 texture, int x, int y, int size, boolean hatVisible, boolean upsideDown) {
        context.method_25293(texture, x, y, size, size, 8.0f, 8.0f, 8, 8, 64, 64);
    }
}
