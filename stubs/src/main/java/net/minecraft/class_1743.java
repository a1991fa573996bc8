// Stand-in for Minecraft's AxeItem (class_1743): the axe item type, one to a stack.
package net.minecraft;

public class class_1743 extends class_1792 {
    public class_1743() {
        super(1);
    }
}
