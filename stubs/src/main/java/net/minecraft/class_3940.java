// Stand-in for Minecraft's BillboardParticle (class_3940): a particle drawn as a camera-facing quad.
package net.minecraft;

public abstract class class_3940 extends class_703 {
    protected class_3940(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** buildGeometry(vertexConsumer, camera, tickDelta). */
    public void method_3074(class_4588 vertexConsumer, class_4184 camera, float tickDelta) {
    }
}
