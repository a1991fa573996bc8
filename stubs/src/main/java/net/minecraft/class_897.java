// Stand-in for Minecraft's EntityRenderer (class_897).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** getPositionOffset(entity, tickDelta). */
    public class_243 method_23169(T entity, float tickDelta) {
        return class_243.field_1353;
    }

    /** getLight(entity, tickDelta): the stand-in world is fully lit. */
    public final int method_24088(T entity, float tickDelta) {
        return class_765.method_23687(15, 15);
    }

    /** render(entity, yaw, tickDelta, matrices, vertexConsumers, light): the name tag of an entity that shows one. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (entity.method_5733() && entity.method_5797() != null) method_3926(entity, entity.method_5476(), matrices, vertexConsumers, light, tickDelta);
    }

    /** renderLabelIfPresent(entity, text, matrices, vertexConsumers, light, tickDelta): the name tag over the entity. */
    protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light, float tickDelta) {
        org.joml.Vector3f at = matrices.method_23760().method_23761().transformPosition(new org.joml.Vector3f());
        standin.Frame.current().add(new standin.Drawn("nametag", at.x, at.y, 0, 0, 0xFFFFFFFF, text.getString()));
    }
}
