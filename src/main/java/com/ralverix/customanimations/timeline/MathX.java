package com.ralverix.customanimations.timeline;

/**
 * Small math helpers shared by the timeline compiler and the client. Angles are degrees in the
 * Minecraft convention: yaw 0 looks along +Z, yaw 90 along -X, and a negative pitch looks up.
 */
public final class MathX {
    private MathX() {
    }

    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    public static double clamp01(double v) {
        return clamp(v, 0.0, 1.0);
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /** Turns along the shorter way: lerpAngle(170, -170, 0.5) gives 180, not 0. */
    public static double lerpAngle(double a, double b, double t) {
        return a + wrap(b - a) * t;
    }

    /** Wraps an angle into (-180, 180]. */
    public static double wrap(double deg) {
        double r = deg % 360.0;
        if (r > 180.0) r -= 360.0;
        else if (r <= -180.0) r += 360.0;
        return r;
    }

    /** The angle re-expressed within 180 of ref: near(-170, 170) gives 190. */
    public static double near(double angle, double ref) {
        return ref + wrap(angle - ref);
    }

    /** Clamped to 0..1, then 3x² - 2x³. */
    public static double smoothstep(double x) {
        double u = clamp01(x);
        return u * u * (3.0 - 2.0 * u);
    }

    /**
     * Easing of u in 0..1 by name. "smooth" (the default) leaves u as it is, so the Hermite curve
     * keeps its own timing through the keys; "in", "out" and "in_out" ease one end or both.
     */
    public static double ease(String name, double u) {
        return switch (name) {
            case "in", "ease_in" -> u * u;
            case "out", "ease_out" -> 1.0 - (1.0 - u) * (1.0 - u);
            case "in_out", "ease_in_out" -> smoothstep(u);
            default -> u;
        };
    }

    /**
     * Cubic Hermite between p0 and p1 at u in 0..1. The tangents m0 and m1 are per unit of time,
     * so they are scaled by the span length dt.
     */
    public static double hermite(double p0, double p1, double m0, double m1, double u, double dt) {
        double u2 = u * u, u3 = u2 * u;
        return (2 * u3 - 3 * u2 + 1) * p0 + (u3 - 2 * u2 + u) * m0 * dt
                + (-2 * u3 + 3 * u2) * p1 + (u3 - u2) * m1 * dt;
    }

    /** True when every value is finite (not NaN or infinite). */
    public static boolean finite(double... v) {
        for (double d : v) if (!Double.isFinite(d)) return false;
        return true;
    }

    /** 3D distance between the first three values of each point. */
    public static double dist(double[] a, double[] b) {
        double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Horizontal (x/z) distance. */
    public static double hdist(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[2] - b[2]);
    }

    /** Forward x for a yaw: yaw 90 gives -1. */
    public static double fx(double yaw) {
        return -Math.sin(Math.toRadians(yaw));
    }

    /** Forward z for a yaw: yaw 0 gives 1. */
    public static double fz(double yaw) {
        return Math.cos(Math.toRadians(yaw));
    }

    /** Yaw facing along (dx, dz): (0, 1) gives 0 and (-1, 0) gives 90. */
    public static double yawOf(double dx, double dz) {
        return Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** Pitch facing along the offset; a target above gives a negative pitch. */
    public static double pitchOf(double dx, double dy, double dz) {
        return -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
    }

    /** A new {x, y, z, yaw, pitch}: extra values are dropped, missing ones are 0. */
    public static double[] pose5(double[] p) {
        double[] r = new double[5];
        System.arraycopy(p, 0, r, 0, Math.min(5, p.length));
        return r;
    }

    /** A phase in [0, 2π) that stays the same for the same id, so each actor glances its own way. */
    public static double phase(String id) {
        return Math.floorMod(id.hashCode(), 3600) * Math.PI / 1800.0;
    }

    /** Smooth pseudo-noise in [-1, 1]: three sines whose weights add up to 1. */
    public static double wobble(double t, double phase) {
        return 0.5 * Math.sin(t + phase)
                + 0.3 * Math.sin(t * 2.31 + phase * 1.7)
                + 0.2 * Math.sin(t * 4.87 + phase * 2.9);
    }
}
