// Stand-in for Minecraft's ItemRenderer (class_918): records each item drawn in the world.
package net.minecraft;

import org.joml.Vector3f;

import standin.Drawn;
import standin.Frame;

public class class_918 {
    /** renderItem(entity, stack, mode, leftHanded, matrices, vertexConsumers, world, light, overlay, seed). */
    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        method_23178(stack, mode, light, overlay, matrices, vertexConsumers, world, seed);
    }

    /** renderItem(stack, mode, light, overlay, matrices, vertexConsumers, world, seed). */
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (stack.method_7960()) return;
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f());
        Frame.current().add(new Drawn("item3d", at.x, at.y, 0, 0, 0xFFFFFFFF, stack.toString()));
    }
}
