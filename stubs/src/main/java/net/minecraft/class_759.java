// Stand-in for Minecraft's HeldItemRenderer (class_759): items held in hand, in first person and
// for the held-item layer.
package net.minecraft;

public class class_759 {
    private final class_918 field_4044; // itemRenderer

    public class_759(class_918 itemRenderer) {
        this.field_4044 = itemRenderer;
    }

    /** renderItem(tickDelta, matrices, vertexConsumers, player, light): both hands in first person. */
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        float pitch = player.method_5695(tickDelta);
        method_3228(player, tickDelta, pitch, class_1268.field_5808, 0.0f, player.method_6047(), 0.0f, matrices, vertexConsumers, light);
        method_3228(player, tickDelta, pitch, class_1268.field_5810, 0.0f, player.method_6079(), 0.0f, matrices, vertexConsumers, light);
    }

    /** renderFirstPersonItem(player, tickDelta, pitch, hand, swingProgress, item, equipProgress, matrices, vertexConsumers, light). */
    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item,
                             float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        boolean mainHand = hand == class_1268.field_5808;
        method_3233(player, item, mainHand ? class_811.field_4322 : class_811.field_4321, !mainHand, matrices, vertexConsumers, light);
    }

    /** renderItem(entity, stack, renderMode, leftHanded, matrices, vertexConsumers, light). */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded,
                            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        field_4044.method_23177(entity, stack, renderMode, leftHanded, matrices, vertexConsumers, entity.method_37908(), light, 0, entity.method_5628());
    }
}
