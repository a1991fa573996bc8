package com.ralverix.hubextend.client.playerwarps;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Helpers de dibujado para el menu de PlayerWarps.
 */
@Environment(EnvType.CLIENT)
public final class WarpsDraw {

    // ------------------------------------------------------------------
    // Paleta
    // ------------------------------------------------------------------

    /** Dorado - hint de rating activo. */
    public static final int GOLD = 0xFFF5C542;
    /** Texto oscuro sobre la banda de titulo del popup. */
    public static final int ON_GOLD = 0xFF3A2A06;
    /** Verde - exito. */
    public static final int GREEN = 0xFF8CC63F;
    /** Blanco. */
    public static final int WHITE = 0xFFF4F7FF;
    /** Gris azulado - metadata secundaria. */
    public static final int DIM = 0xFF9AA5CC;
    /** Gris oscuro - hint de rating. */
    public static final int DIMMER = 0xFF6E78A0;
    /** Rojo - error. */
    public static final int RED = 0xFFFF6B6B;
    /** Texto claro sobre el boton CANCEL. */
    public static final int ON_NAVY = 0xFFC9D2F0;

    private WarpsDraw() {}

    // ------------------------------------------------------------------
    // Texto
    // ------------------------------------------------------------------

    public static void text(class_332 g, class_327 font, String s, float x, float cy, float scale, int color) {
        if (s == null || s.isEmpty()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, cy, 0f);
        pose.method_22905(scale, scale, 1f);
        // The -4 offset roughly centres the text vertically on cy instead of starting it there.
        g.method_51433(font, s, 0, -4, color, true);
        pose.method_22909();
    }

    public static void centered(class_332 g, class_327 font, String s, float cx, float cy, float scale, int color) {
        if (s == null || s.isEmpty()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0f);
        pose.method_22905(scale, scale, 1f);
        int w = font.method_1727(s);
        // Integer halving, so odd widths sit half a pixel to the left.
        g.method_51433(font, s, -w / 2, -4, color, true);
        pose.method_22909();
    }

    /** Igual que centered pero SIN sombra. */
    public static void centeredFlat(class_332 g, class_327 font, String s, float cx, float cy, float scale, int color) {
        if (s == null || s.isEmpty()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0f);
        pose.method_22905(scale, scale, 1f);
        int w = font.method_1727(s);
        g.method_51433(font, s, -w / 2, -4, color, false);
        pose.method_22909();
    }

    /**
     * Trunca {@code s} (con "...") para que, dibujado a {@code scale}, quepa en
     * {@code maxWidth}. Los codigos de color {@code §x} se conservan intactos.
     */
    public static String fit(class_327 font, String s, float maxWidth, float scale) {
        if (s == null) return "";
        // The limit is in unscaled font units: a 216 px width at scale 0.8 allows 270.
        float limit = maxWidth / scale;
        if (font.method_1727(s) <= limit) return s;
        final String dots = "...";
        float dotsW = font.method_1727(dots);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A § and the char after it are copied as a pair and never cut apart. A lone trailing
            // § counts as an ordinary char.
            if (c == '§' && i + 1 < s.length()) { // código de color: dos chars, 0 px
                sb.append(c).append(s.charAt(i + 1));
                i++;
                continue;
            }
            sb.append(c);
            // Stops at the first char that would push the text plus "..." past the limit. If even
            // the first char doesn't fit, the result is just "...".
            if (font.method_1727(sb.toString()) + dotsW > limit) {
                sb.setLength(sb.length() - 1); // quita este char y sale
                break;
            }
        }
        sb.append(dots);
        return sb.toString();
    }

    // ------------------------------------------------------------------
    // Items
    // ------------------------------------------------------------------

    /** Dibuja un item centrado en (cx, cy) escalado. */
    public static void item(class_332 g, class_1799 stack, float cx, float cy, float scale) {
        // A null or empty stack draws nothing.
        if (stack == null || stack.method_7960()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0f);
        pose.method_22905(scale, scale, 1f);
        // -8 centres the 16 px item on the translated point before scaling applies.
        g.method_51427(stack, -8, -8);
        pose.method_22909();
    }

    // ------------------------------------------------------------------
    // Números, easing y color
    // ------------------------------------------------------------------

    public static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Easing cúbico (suave sin rebote). */
    public static float easeOut(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    /**
     * Easing con ligero "rebote" al final (back-out): sobrepasa 1.0 y vuelve.
     * {@code t} se limita a [0..1].
     */
    public static float easeBack(float t) {
        // Returns 0 at t = 0 and 1 at t = 1, overshooting by up to about 10% near the end.
        float u = clamp01(t) - 1f;
        float s = 1.70158f;
        return u * u * ((s + 1f) * u + s) + 1f;
    }

    /** Multiplica la alpha de un ARGB por {@code k} (para fades sin tocar el RGB). */
    public static int withAlpha(int argb, float k) {
        // Only the alpha is scaled and RGB is untouched: 0xB8 (184) with k 0.5 gives alpha 92.
        int a = Math.round(((argb >>> 24) & 0xFF) * clamp01(k));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Blanco con alpha controlada (para teñir texturas con fade). */
    public static int white(float alpha) {
        // white(0.5) gives alpha 128 on white, a neutral tint used only for fading.
        return Math.round(255f * clamp01(alpha)) << 24 | 0x00FFFFFF;
    }

    /** true si el punto (mx,my) cae dentro del rect (x,y,w,h). */
    public static boolean inRect(float mx, float my, float x, float y, float w, float h) {
        // The right and bottom edges are exclusive.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ------------------------------------------------------------------
    // Primitivas
    // ------------------------------------------------------------------

    /** Rectangulo relleno con coordenadas decimales (redondeadas). */
    public static void fill(class_332 g, float x, float y, float w, float h, int argb) {
        RenderSystem.enableBlend();
        // Each edge is rounded separately, so the drawn width can differ from w by 1.
        g.method_25294(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), argb);
    }
}
