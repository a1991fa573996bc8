// Stand-in for Minecraft's OverlayTexture (class_4608).
package net.minecraft;

public final class class_4608 {
    private class_4608() {}

    public static final int field_21444 = 655360; // DEFAULT_UV
}
