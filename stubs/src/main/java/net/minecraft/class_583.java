// Stand-in for Minecraft's EntityModel (class_583).
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public boolean field_3448; // child
    public boolean field_3449; // riding
    public float field_3447; // handSwingProgress

    /** setAngles(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch). */
    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);
}
