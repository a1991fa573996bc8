// Stand-in for Minecraft's ShovelItem (class_1821): the shovel item type, one to a stack.
package net.minecraft;

public class class_1821 extends class_1792 {
    public class_1821() {
        super(1);
    }
}
