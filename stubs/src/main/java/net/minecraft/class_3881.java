// Stand-in for Minecraft's ModelWithArms (class_3881): a model that places the matrices at a hand.
package net.minecraft;

public interface class_3881 {
    /** setArmAngle(arm, matrices). */
    void method_2803(class_1306 arm, class_4587 matrices);
}
