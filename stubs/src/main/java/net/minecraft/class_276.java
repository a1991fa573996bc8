// Stand-in for Minecraft's Framebuffer (class_276).
package net.minecraft;

public class class_276 {
    /** beginWrite(setViewport). */
    public void method_1235(boolean setViewport) {
    }

    public int field_1482 = 854; // textureWidth: the window's framebuffer
    public int field_1481 = 480; // textureHeight
}
