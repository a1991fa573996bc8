// Stand-in for Minecraft's ArmorFeatureRenderer (class_970): the layer that draws the worn armour
// with its inner (legs) and outer models.
package net.minecraft;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    private final A innerModel;
    private final A outerModel;

    /** ArmorFeatureRenderer(context, innerModel, outerModel, modelManager): the stand-in needs no model manager. */
    public class_970(class_3883<T, M> context, A innerModel, A outerModel) {
        super(context);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /** render(matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch). */
    public void method_17157(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle,
                             float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_4169(matrices, consumers, entity, class_1304.field_6174, light, outerModel);
        method_4169(matrices, consumers, entity, class_1304.field_6172, light, innerModel);
        method_4169(matrices, consumers, entity, class_1304.field_6166, light, outerModel);
        method_4169(matrices, consumers, entity, class_1304.field_6169, light, outerModel);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17157(matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    /** renderArmor(matrices, consumers, entity, slot, light, model): the stand-in host draws no armour meshes. */
    private void method_4169(class_4587 matrices, class_4597 consumers, T entity, class_1304 slot, int light, A model) {
    }
}
