// Stand-in for Minecraft's SwordItem (class_1829): the sword item type, one to a stack.
package net.minecraft;

public class class_1829 extends class_1792 {
    public class_1829() {
        super(1);
    }
}
