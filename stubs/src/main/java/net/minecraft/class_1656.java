// Stand-in for Minecraft's PlayerAbilities (class_1656).
package net.minecraft;

public class class_1656 {
    public boolean field_7479; // flying
    public boolean field_7478; // allowFlying
    private float walkSpeed = 0.1F;

    public float method_7252() { // getWalkSpeed
        return walkSpeed;
    }
}
