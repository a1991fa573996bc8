// Stand-in for Minecraft's InventoryChangedListener (class_1275).
package net.minecraft;

@FunctionalInterface
public interface class_1275 {
    void method_5453(class_1263 inventory); // onInventoryChanged
}
