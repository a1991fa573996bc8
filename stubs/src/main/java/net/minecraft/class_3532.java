// Stand-in for Minecraft's MathHelper (class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * This sin and the cos below call Math directly, while Minecraft's read a lookup table, so
     * results can differ slightly.
     */
    public static float method_15374(float value) { // sin
        return (float) Math.sin(value);
    }

    public static float method_15362(float value) { // cos
        return (float) Math.cos(value);
    }

    public static float method_15355(float value) { // sqrt
        return (float) Math.sqrt(value);
    }

    public static double method_15349(double y, double x) { // atan2
        // Exact Math.atan2 here, while Minecraft's atan2 is its own approximation.
        return Math.atan2(y, x);
    }

    public static int method_15357(double value) { // floor
        return (int) Math.floor(value);
    }

    public static int method_15340(int value, int min, int max) { // clamp
        return Math.min(Math.max(value, min), max);
    }

    public static float method_15363(float value, float min, float max) { // clamp
        return value < min ? min : Math.min(value, max);
    }

    public static double method_15350(double value, double min, double max) { // clamp
        return value < min ? min : Math.min(value, max);
    }

    public static double method_16436(double delta, double start, double end) { // lerp
        return start + delta * (end - start);
    }

    public static float method_16439(float delta, float start, float end) { // lerp
        return start + delta * (end - start);
    }

    public static float method_15393(float degrees) { // wrapDegrees
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double method_15338(double degrees) { // wrapDegrees
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float method_17821(float delta, float start, float end) { // lerpAngleDegrees
        return start + delta * method_15393(end - start);
    }
}
