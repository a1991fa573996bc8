// Stand-in for Minecraft's ScreenHandlerFactory (class_3915): creates a menu for a player.
package net.minecraft;

@FunctionalInterface
public interface class_3915 {
    class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player); // createMenu
}
