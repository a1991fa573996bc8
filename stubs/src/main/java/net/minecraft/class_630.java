// Stand-in for Minecraft's ModelPart (class_630): a part's pivot, rotation and visibility.
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {
    public float field_3657; // pivotX
    public float field_3656; // pivotY
    public float field_3655; // pivotZ
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
    public boolean field_3665 = true; // visible

    /** rotate(matrices): moves to the pivot (1/16 block units) and applies the rotation. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0f, field_3656 / 16.0f, field_3655 / 16.0f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }
}
