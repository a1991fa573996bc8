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
        method_3233(player, player.method_6047(), class_811.field_4322, false, matrices, vertexConsumers, light);
        method_3233(player, player.method_6079(), class_811.field_4321, true, matrices, vertexConsumers, light);
    }

    /** renderItem(entity, stack, renderMode, leftHanded, matrices, vertexConsumers, light). */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded,
                            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        field_4044.method_23177(entity, stack, renderMode, leftHanded, matrices, vertexConsumers, entity.method_37908(), light, 0, entity.method_5628());
    }
}
