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

    /** updateLimbs(speed, multiplier): the speed eases toward the given one and moves the position. */
    public void method_48568(float speed, float multiplier) {
        this.prevSpeed = this.speed;
        this.speed += (speed - this.speed) * multiplier;
        this.pos += this.speed;
    }
}
