// Stand-in for Minecraft's EntityRenderer (class_897).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** getPositionOffset(entity, tickDelta). */
    public class_243 method_23169(T entity, float tickDelta) {
        return class_243.field_1353;
    }

    /** render(entity, yaw, tickDelta, matrices, vertexConsumers, light): records the name label the entity shows. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (entity.method_5733()) standin.Frame.current().add(new standin.Drawn("label", 0, 0, 0, 0, 0xFFFFFFFF, entity.method_5477().getString()));
    }
}
