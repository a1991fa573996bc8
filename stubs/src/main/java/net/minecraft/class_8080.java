// Stand-in for Minecraft's LimbAnimator (class_8080): the walking animation's position and speed.
package net.minecraft;

public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    public float method_48572(float tickDelta) { // getPos
        return pos - speed * (1.0F - tickDelta);
    }

    public float method_48570(float tickDelta) { // getSpeed
        return class_3532.method_16439(tickDelta, prevSpeed, speed);
    }
}
