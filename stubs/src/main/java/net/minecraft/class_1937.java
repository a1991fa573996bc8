// Stand-in for Minecraft's World (class_1937).
package net.minecraft;

public abstract class class_1937 {
    /** isClient. */
    public abstract boolean method_8608();
}
