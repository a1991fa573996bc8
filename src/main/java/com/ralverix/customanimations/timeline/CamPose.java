package com.ralverix.customanimations.timeline;

/**
 * A camera keyframe; fov of 0 or less means use the default field of view.
 */
public final class CamPose {
    public double x, y, z;
    public double yaw, pitch, roll;
    public double fov;
    /** Per-keyframe view flag: true = first-person, false = virtual camera. */
    public boolean firstPerson;
    /** Per-keyframe body display flag. */
    public boolean body;
    /** Point-of-view index; Integer.MIN_VALUE when unset. */
    public int pov = Integer.MIN_VALUE;


    public CamPose() {
    }

    public CamPose(double x, double y, double z, double yaw, double pitch, double roll, double fov) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.fov = fov;
    }

    public CamPose copy() {
        CamPose c = new CamPose(x, y, z, yaw, pitch, roll, fov);
        c.firstPerson = firstPerson;
        c.body = body;

        c.pov = pov;
        return c;
    }

    /**
     * Copies only position, angles and fov; firstPerson, body and pov stay unchanged.
     */
    public void set(CamPose o) {
        x = o.x;
        y = o.y;
        z = o.z;
        yaw = o.yaw;
        pitch = o.pitch;
        roll = o.roll;
        fov = o.fov;
    }

    public static CamPose lerp(CamPose a, CamPose b, double w, double defFov) {
        // With a.fov=0, b.fov=70, defFov=50 and w=0.5, this gives 60; the result is 0 only when
        // both are unset.
        double fa = a.fov > 0 ? a.fov : defFov;
        double fb = b.fov > 0 ? b.fov : defFov;
        return new CamPose(
                MathX.lerp(a.x, b.x, w), MathX.lerp(a.y, b.y, w), MathX.lerp(a.z, b.z, w),
                MathX.lerpAngle(a.yaw, b.yaw, w),
                MathX.lerp(a.pitch, b.pitch, w),
                MathX.lerpAngle(a.roll, b.roll, w),
                a.fov <= 0 && b.fov <= 0 ? 0 : MathX.lerp(fa, fb, w));
    }

    /**
     * Re-aims yaw/pitch at the world point (tx,ty,tz). Pitch is always updated;
     * yaw only when the horizontal offset is not ~0.
     */
    public void aim(double tx, double ty, double tz) {
        double dx = tx - x, dy = ty - y, dz = tz - z;
        // Straight above or below, the yaw is undefined, so the previous yaw is kept.
        if (dx * dx + dz * dz > 1e-8) yaw = MathX.yawOf(dx, dz);
        // clamp strictly inside ±90
        pitch = MathX.clamp(MathX.pitchOf(dx, dy, dz), -89.9, 89.9);
    }

    /** True when every component is a finite number. */
    public boolean finite() {
        return MathX.finite(x, y, z, yaw, pitch, roll, fov);
    }
}
