// Stand-in for Minecraft's HeldItemFeatureRenderer (class_989): the items in an entity's hands.
package net.minecraft;

public class class_989<T extends class_1309, M extends class_583<T> & class_3881> extends class_3887<T, M> {
    private final class_759 field_38902; // heldItemRenderer

    public class_989(class_3883<T, M> context, class_759 heldItemRenderer) {
        super(context);
        this.field_38902 = heldItemRenderer;
    }

    /** render(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch). */
    public void method_17162(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                             float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        // Main hand always goes to one fixed arm and off hand to the other; the game swaps them
        // for a left-handed entity and scales a baby model first.
        method_4192(entity, entity.method_6047(), class_811.field_4320, class_1306.field_6183, matrices, vertexConsumers, light);
        method_4192(entity, entity.method_6079(), class_811.field_4323, class_1306.field_6182, matrices, vertexConsumers, light);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17162(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    /** renderItem(entity, stack, transformationMode, arm, matrices, vertexConsumers, light). */
    protected void method_4192(class_1309 entity, class_1799 stack, class_811 transformationMode, class_1306 arm,
                               class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        matrices.method_22903();
        method_17165().method_2803(arm, matrices);
        field_38902.method_3233(entity, stack, transformationMode, arm == class_1306.field_6182, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
