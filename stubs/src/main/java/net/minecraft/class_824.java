// Stand-in for Minecraft's BlockEntityRenderDispatcher (class_824): the stand-in world has no block
// entities to draw.
package net.minecraft;

public class class_824 {
    /** render(blockEntity, tickDelta, matrices, vertexConsumers). */
    public <E> void method_3555(E blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers) {
    }
}
