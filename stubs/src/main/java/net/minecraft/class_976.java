// Stand-in for Minecraft's HeadFeatureRenderer (class_976): the item worn on the head.
package net.minecraft;

public class class_976<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    public class_976(class_3883<T, M> context) {
        super(context);
    }

    /** render(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch). */
    public void method_17159(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                             float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        class_1799 stack = entity.method_6118(class_1304.field_6169);
        // Records any non-empty head stack, helmets too; the game leaves head-slot armour to the
        // armour layer.
        if (!stack.method_7960()) standin.Frame.current().add(new standin.Drawn("head item", 0, 0, 0, 0, 0, null));
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17159(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }
}
