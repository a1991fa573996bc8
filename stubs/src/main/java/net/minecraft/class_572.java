// Stand-in for Minecraft's BipedEntityModel (class_572): head, body, arms and legs, posed from the
// entity's head rotation.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398 = new class_630(); // head
    public final class_630 field_3394 = new class_630(); // hat
    public final class_630 field_3391 = new class_630(); // body
    public final class_630 field_3401 = new class_630(); // rightArm
    public final class_630 field_27433 = new class_630(); // leftArm
    public final class_630 field_3392 = new class_630(); // rightLeg
    public final class_630 field_3397 = new class_630(); // leftLeg
    public boolean field_3400; // sneaking
    public float field_3396; // leaningPitch

    /** setVisible. */
    public void method_2805(boolean visible) {
        field_3398.field_3665 = field_3394.field_3665 = field_3391.field_3665 = field_3401.field_3665 = field_27433.field_3665
                = field_3392.field_3665 = field_3397.field_3665 = visible;
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        // Only the head, and the hat copied from it, follow the entity here; Minecraft's setAngles
        // also swings arms and legs from limbAngle and limbDistance and applies sneaking, riding
        // and arm poses.
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180F);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180F);
        field_3394.method_17138(field_3398);
    }

    /** setArmAngle(arm, matrices). */
    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }
}
