// Stand-in for Minecraft's PlayerEntityModel (class_591): the biped parts and the outer layer.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484 = new class_630(); // leftSleeve
    public final class_630 field_3486 = new class_630(); // rightSleeve
    public final class_630 field_3482 = new class_630(); // leftPants
    public final class_630 field_3479 = new class_630(); // rightPants
    public final class_630 field_3483 = new class_630(); // jacket

    /** setAngles: the outer layer follows the parts. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        method_2819(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        field_3484.method_17138(field_27433);
        field_3486.method_17138(field_3401);
        field_3482.method_17138(field_3397);
        field_3479.method_17138(field_3392);
        field_3483.method_17138(field_3391);
    }

    /** setArmAngle(arm, matrices): the player model places the hand as the biped does. */
    @Override
    public void method_2803(class_1306 arm, class_4587 matrices) {
        super.method_2803(arm, matrices);
    }

    @Override
    public void method_2805(boolean visible) {
        super.method_2805(visible);
        field_3484.field_3665 = field_3486.field_3665 = field_3482.field_3665 = field_3479.field_3665 = field_3483.field_3665 = visible;
    }
}
