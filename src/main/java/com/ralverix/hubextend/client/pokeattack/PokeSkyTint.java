package com.ralverix.hubextend.client.pokeattack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Warps the world's sky, cloud and fog colours towards violet/red. These modify the actual
 * sky / cloud / fog colours, not a screen overlay. Bright colours lean pale pink/crimson, dark ones
 * deep violet/crimson; {@code k} scales how strongly the tint is applied. A null colour stays null.
 */
@Environment(EnvType.CLIENT)
public final class PokeSkyTint {

    private PokeSkyTint() {}

    /**
     * Weights sum to 1, so channels in 0..1 give a luminance in 0..1.
     */
    private static double lum(double r, double g, double b) { return 0.3 * r + 0.59 * g + 0.11 * b; }
    private static double mix(double a, double b, double t) { return a + (b - a) * t; }

    /** Warps the sky colour. */
    public static class_243 sky(class_243 c, float k) {
        if (c == null) return null;
        // Example: luminance 0.325 gives day 0.5 and target red mix(0.30, 0.78, 0.5) = 0.54.
        // Luminance 0.65 or more counts as full day.
        double day = Math.min(1.0, lum(c.field_1352, c.field_1351, c.field_1350) / 0.65);   // 1 at bright day, 0 at deep night
        double tr = mix(0.30, 0.78, day), tg = mix(0.025, 0.11, day), tb = mix(0.020, 0.07, day);
        // With k 0 the colour is unchanged; with k 1 it lands 92% of the way to the target.
        double t = 0.92 * k;
        return new class_243(mix(c.field_1352, tr, t), mix(c.field_1351, tg, t), mix(c.field_1350, tb, t));
    }

    /** Same warp for the cloud colour. */
    public static class_243 clouds(class_243 c, float k) {
        if (c == null) return null;
        double day = Math.min(1.0, lum(c.field_1352, c.field_1351, c.field_1350) / 0.90);
        double tr = mix(0.22, 0.62, day), tg = mix(0.050, 0.16, day), tb = mix(0.040, 0.12, day);
        double t = 0.85 * k;
        return new class_243(mix(c.field_1352, tr, t), mix(c.field_1351, tg, t), mix(c.field_1350, tb, t));
    }

    /** Warps the fog colour. */
    public static float[] fog(float r, float g, float b, float k) {
        // Takes primitives, so there is no null case here; full day starts at luminance 0.70.
        double day = Math.min(1.0, lum(r, g, b) / 0.70);
        double tr = mix(0.24, 0.66, day), tg = mix(0.020, 0.09, day), tb = mix(0.015, 0.06, day);
        double t = 0.88 * k;
        return new float[] { (float) mix(r, tr, t), (float) mix(g, tg, t), (float) mix(b, tb, t) };
    }
}
