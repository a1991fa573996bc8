// Stand-in for Minecraft's ArmorFeatureRenderer (class_970): the armour layer of a biped, one
// piece per armour slot.
package net.minecraft;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    private final A field_4829; // innerModel
    private final A field_4830; // outerModel

    public class_970(class_3883<T, M> context, A innerModel, A outerModel) {
        super(context);
        this.field_4829 = innerModel;
        this.field_4830 = outerModel;
    }

    /** render(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch). */
    public void method_17157(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                             float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6174, light, field_4830);
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6172, light, field_4829);
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6166, light, field_4830);
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6169, light, field_4830);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17157(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    /** renderArmor(matrices, vertexConsumers, entity, slot, light, model): the piece worn in that slot, if any. */
    private void method_4169(class_4587 matrices, class_4597 vertexConsumers, T entity, class_1304 slot, int light, A model) {
        class_1799 stack = entity.method_6118(slot);
        if (!stack.method_7960()) standin.Frame.current().add(new standin.Drawn("armor", 0, 0, 0, 0, 0, slot.method_5923()));
    }
}
