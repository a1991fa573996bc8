// Stand-in for Minecraft's HeldItemFeatureRenderer (class_989): the layer that draws the items in a
// living entity's hands.
package net.minecraft;

public class class_989<T extends class_1309, M extends class_583<T> & class_3881> extends class_3887<T, M> {
    private final class_759 heldItemRenderer;

    public class_989(class_3883<T, M> context, class_759 heldItemRenderer) {
        super(context);
        this.heldItemRenderer = heldItemRenderer;
    }

    /** render(matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch). */
    public void method_17162(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle,
                             float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        boolean leftMain = entity.method_6068() == class_1306.field_6182;
        class_1799 left = leftMain ? entity.method_6047() : entity.method_6079();
        class_1799 right = leftMain ? entity.method_6079() : entity.method_6047();
        if (left.method_7960() && right.method_7960()) return;
        matrices.method_22903();
        method_4192(entity, right, class_811.field_4320, class_1306.field_6183, matrices, consumers, light);
        method_4192(entity, left, class_811.field_4323, class_1306.field_6182, matrices, consumers, light);
        matrices.method_22909();
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17162(matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    /** renderItem(entity, stack, transformationMode, arm, matrices, consumers, light). */
    protected void method_4192(class_1309 entity, class_1799 stack, class_811 transformationMode, class_1306 arm,
                               class_4587 matrices, class_4597 consumers, int light) {
        if (stack.method_7960()) return;
        matrices.method_22903();
        method_17165().method_2803(arm, matrices);
        heldItemRenderer.method_3233(entity, stack, transformationMode, arm == class_1306.field_6182, matrices, consumers, light);
        matrices.method_22909();
    }
}
