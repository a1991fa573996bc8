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

    /** renderArm(matrices, consumers, light, player, arm, sleeve): the first-person arm and sleeve from the skin. */
    public void method_23205(class_4587 matrices, class_4597 consumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
        arm.field_3654 = 0.0f;
        arm.method_22698(matrices, consumers.getBuffer(class_1921.method_23572(method_4216(player))), light, class_4608.field_21444);
        sleeve.field_3654 = 0.0f;
        sleeve.method_22698(matrices, consumers.getBuffer(class_1921.method_23580(method_4216(player))), light, class_4608.field_21444);
    }
}
