// Stand-in for Minecraft's Window (class_1041): an 854x480 window at GUI scale 1.
package net.minecraft;

public class class_1041 {
    private int width = 854;
    private int height = 480;

    /** getHandle: the stand-in has no native window. */
    public long method_4490() {
        return 0L;
    }

    public int method_4486() { // getScaledWidth
        return width;
    }

    public int method_4502() { // getScaledHeight
        return height;
    }

    public int method_4489() { // getFramebufferWidth
        return width;
    }

    public int method_4506() { // getFramebufferHeight
        return height;
    }

    public double method_4495() { // getScaleFactor
        return 1.0;
    }

    /** Resizes the window (stand-in host use). */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
