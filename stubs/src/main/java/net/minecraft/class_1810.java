// Stand-in for Minecraft's PickaxeItem (class_1810): the pickaxe item type, one to a stack.
package net.minecraft;

public class class_1810 extends class_1792 {
    public class_1810() {
        super(1);
    }
}
