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

    /** getPositionOffset(player, tickDelta): a sneaking player is drawn lower. */
    public class_243 method_23206(class_742 player, float tickDelta) {
        return player.method_18276() ? new class_243(0.0, -0.125, 0.0) : super.method_23169(player, tickDelta);
    }

    @Override
    public class_243 method_23169(class_742 player, float tickDelta) {
        return method_23206(player, tickDelta);
    }

    /** setModelPose(player): every part shows, except for a spectator. */
    private void method_4218(class_742 player) {
        method_4038().method_2805(!player.method_7325());
    }

    /** render(player, yaw, tickDelta, matrices, vertexConsumers, light). */
    public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4218(player);
        super.method_4054(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4215(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** renderArm(matrices, consumers, light, player, arm, sleeve): the first-person arm and sleeve from the skin. */
    public void method_23205(class_4587 matrices, class_4597 consumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
        arm.field_3654 = 0.0f;
        arm.method_22698(matrices, consumers.getBuffer(class_1921.method_23572(method_4216(player))), light, class_4608.field_21444);
        sleeve.field_3654 = 0.0f;
        sleeve.method_22698(matrices, consumers.getBuffer(class_1921.method_23580(method_4216(player))), light, class_4608.field_21444);
    }
}
