// Stand-in for Minecraft's ObserverBlock (class_2426): its facing property.
package net.minecraft;

public class class_2426 extends class_2248 {
    public static final class_2753 field_10927 = new class_2753("facing"); // FACING

    public class_2426() {
        super(class_3612.field_15906);
    }
}
