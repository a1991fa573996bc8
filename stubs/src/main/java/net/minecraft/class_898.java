// Stand-in for Minecraft's EntityRenderDispatcher (class_898): records each entity drawn into the
// frame being rendered, at the position its pose gives.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import standin.Drawn;
import standin.Frame;

public class class_898 {
    private boolean renderShadows = true;

    private Quaternionf rotation = new Quaternionf();

    public void method_24196(Quaternionf rotation) { // setRotation
        this.rotation = rotation;
    }

    private final class_1007 playerRenderer = new class_1007(new class_5617.class_5618(), false);

    /** getRenderer(entity): the player renderer for players (the only renderer the stand-in has). */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        return (class_897<? super T>) (class_897<?>) playerRenderer;
    }

    public void method_3948(boolean value) { // setRenderShadows
        this.renderShadows = value;
    }

    /** render(entity, x, y, z, yaw, tickDelta, matrices, vertexConsumers, light). */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                  class_4587 matrices, class_4597 vertexConsumers, int light) {
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f((float) x, (float) y, (float) z));
        // The size recorded is the entity's height on screen.
        float size = Math.abs(matrices.method_23760().method_23761().getScale(new Vector3f()).y) * entity.method_17682();
        Frame.current().add(new Drawn("entity", at.x, at.y, size, size, 0xFFFFFFFF, entity.method_5477().getString()));
    }

    /** shouldRender(entity, frustum, x, y, z): the stand-in culls nothing. */
    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double x, double y, double z) {
        return true;
    }

    /** renderShadow: the stand-in draws no shadows. */
    private static void method_23166(class_4587 matrices, class_4597 vertexConsumers, class_1297 entity, float opacity, float tickDelta,
                                     class_4538 world, float radius) {
    }
}
