// Stand-in for Minecraft's ComponentMap (class_9323): the data components of a stack. The stand-in's
// stacks carry none, so every map is empty.
package net.minecraft;

public final class class_9323 {
    class_9323() {}

    @Override
    public String toString() {
        return "{}";
    }
}
