// Stand-in for Minecraft's PlayerEntityRenderer (class_1007).
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>());
    }

    /** getTexture(player): the player's skin. */
    public class_2960 method_4216(class_742 player) {
        return player.method_52814().comp_1626();
    }
}
