// Stand-in for Minecraft's ModelPart (class_630): a part's pivot, rotation, scale and visibility,
// with its default transform; drawing records its place into the frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {
    public float field_3657; // pivotX
    public float field_3656; // pivotY
    public float field_3655; // pivotZ
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
    public float field_37938 = 1.0f; // xScale
    public float field_37939 = 1.0f; // yScale
    public float field_37940 = 1.0f; // zScale
    public boolean field_3665 = true; // visible
    private class_5603 defaultTransform = new class_5603(0, 0, 0, 0, 0, 0);

    /** setDefaultTransform (the stand-in models are built with their pivots). */
    public void method_41920(class_5603 transform) {
        this.defaultTransform = transform;
    }

    public class_5603 method_41921() { // getDefaultTransform
        return defaultTransform;
    }

    /** resetTransform: back to the default pivot and rotation, scale 1. */
    public void method_41923() {
        field_3657 = defaultTransform.field_27702;
        field_3656 = defaultTransform.field_27703;
        field_3655 = defaultTransform.field_27704;
        field_3654 = defaultTransform.field_27705;
        field_3675 = defaultTransform.field_27706;
        field_3674 = defaultTransform.field_27707;
        field_37938 = field_37939 = field_37940 = 1.0f;
    }

    /** copyTransform(part). */
    public void method_17138(class_630 part) {
        field_37938 = part.field_37938;
        field_37939 = part.field_37939;
        field_37940 = part.field_37940;
        field_3654 = part.field_3654;
        field_3675 = part.field_3675;
        field_3674 = part.field_3674;
        field_3657 = part.field_3657;
        field_3656 = part.field_3656;
        field_3655 = part.field_3655;
    }

    /** rotate(matrices): moves to the pivot (1/16 block units), rotates and scales. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0f, field_3656 / 16.0f, field_3655 / 16.0f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1 || field_37939 != 1 || field_37940 != 1) matrices.method_22905(field_37938, field_37939, field_37940);
    }

    /** render(matrices, vertices, light, overlay): a unit quad at the part's place. */
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        if (!field_3665) return;
        matrices.method_22903();
        method_22703(matrices);
        org.joml.Matrix4f m = matrices.method_23760().method_23761();
        vertices.method_22918(m, 0, 0, 0);
        vertices.method_22918(m, 1, 0, 0);
        vertices.method_22918(m, 1, 1, 0);
        vertices.method_22918(m, 0, 1, 0);
        matrices.method_22909();
    }
}
