// Stand-in for Minecraft's ShapeContext (class_3726).
package net.minecraft;

public class class_3726 {
    private static final class_3726 ABSENT = new class_3726();

    public static class_3726 method_16194() { // absent
        return ABSENT;
    }
}
