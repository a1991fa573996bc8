package com.ralverix.hubextend.client.slots;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Helpers de dibujo (texto con estilo + ítems) y de matemática de animación.
 */
@Environment(EnvType.CLIENT)
public final class SlotsDraw {

    private SlotsDraw() {}

    /** Estilo "pixel" (fuente hubextend:ranked). */
    public static final class_2583 PIXEL =
            class_2583.field_24360.method_27704(class_2960.method_60655("hubextend", "ranked"));

    /** Texto en estilo pixel retro. */
    public static class_2561 pixel(String s) {
        return class_2561.method_43470(s == null ? "" : s).method_10862(PIXEL);
    }

    /**
     * Texto pixel SEGURO: usa la fuente pixel solo si todo el texto es ASCII imprimible; con otros
     * caracteres cae a la fuente vanilla.
     */
    public static class_2561 pixelSafe(String s) {
        if (s == null || s.isEmpty()) return pixel("");
        boolean ascii = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // One character outside 32..126 (tab, newline, accented letter) switches the whole
            // string to the vanilla font, not just that character.
            if (c < 32 || c > 126) { ascii = false; break; }
        }
        if (ascii) return pixel(s);
        return class_2561.method_43470(s); // vanilla
    }

    /** Tasa con hasta 2 decimales y signo %; NaN o valores no positivos dan "0%". */
    public static String percent(float pct) {
        if (Float.isNaN(pct) || pct <= 0f) return "0%";
        // Values under 0.005 would round to "0.00" and then strip to "0%". This shows "<0.01%"
        // instead, so 0.004 stays distinguishable from zero.
        if (pct < 0.005f) return "<0.01%";
        String s = String.format(Locale.ROOT, "%.2f", pct);
        // Zeros are stripped first, then a bare dot: 5.10 gives "5.1%", and 5.00 gives "5%".
        if (s.indexOf('.') >= 0) {        // quitar ceros/punto de relleno al final, ANTES del % (5.10 -> 5.1)
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == '0') end--;
            if (end > 0 && s.charAt(end - 1) == '.') end--;
            s = s.substring(0, end);
        }
        return s + "%";
    }

    /** Ancho visual de un texto dentro del lienzo escalado. */
    public static float width(class_327 font, String s, float scale) {
        return font.method_1727(s) * scale;
    }

    /** Ancho visual de un Component dentro del lienzo escalado. */
    public static float width(class_327 font, class_2561 c, float scale) {
        return font.method_27525(c) * scale;
    }

    /** Dibuja texto (ya estilizado o no) sobre el lienzo escalado, con sombra opcional y opción bold. */
    public static void text(class_332 g, class_327 font, class_2561 c,
                            float x, float y, float scale, int color, boolean bold, boolean shadow) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Translate comes before scale, so x and y are in unscaled coordinates. The 1-unit shadow
        // and bold offsets below are in scaled units.
        pose.method_46416(x, y, 0f);
        pose.method_22905(scale, scale, 1f);
        // Shadow is drawn first so it stays underneath. Bold is faked by drawing once more one
        // unit to the right, shadow included.
        if (shadow) {
            g.method_51439(font, c, 1, 1, 0x66000000, false);
            if (bold) g.method_51439(font, c, 2, 1, 0x66000000, false);
        }
        g.method_51439(font, c, 0, 0, color, false);
        if (bold) g.method_51439(font, c, 1, 0, color, false);
        // Must pair with the push above, or the transform leaks into every later draw.
        pose.method_22909();
    }

    /** Igual que {@link #text} pero anclado al centro (cx) en vez de a la izquierda. */
    public static void textCentered(class_332 g, class_327 font, class_2561 c,
                                    float cx, float y, float scale, int color, boolean bold, boolean shadow) {
        // width() is already scaled, so half of it is subtracted in unscaled coordinates.
        text(g, font, c, cx - width(font, c, scale) / 2f, y, scale, color, bold, shadow);
    }

    /** Igual que {@link #text} pero con String plano (etiquetas cortas). */
    public static void text(class_332 g, class_327 font, String s,
                            float x, float y, float scale, int color, boolean bold, boolean shadow) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        pose.method_22905(scale, scale, 1f);
        if (shadow) {
            g.method_51433(font, s, 1, 1, 0x66000000, false);
            if (bold) g.method_51433(font, s, 2, 1, 0x66000000, false);
        }
        g.method_51433(font, s, 0, 0, color, false);
        if (bold) g.method_51433(font, s, 1, 0, color, false);
        pose.method_22909();
    }

    /** Igual que {@link #text} String pero anclado al centro. */
    public static void textCentered(class_332 g, class_327 font, String s,
                                    float cx, float y, float scale, int color, boolean bold, boolean shadow) {
        text(g, font, s, cx - width(font, s, scale) / 2f, y, scale, color, bold, shadow);
    }

    /** Texto con su borde derecho en rightX. */
    public static void textRight(class_332 g, class_327 font, String s,
                                 float rightX, float y, float scale, int color, boolean bold, boolean shadow) {
        text(g, font, s, rightX - width(font, s, scale), y, scale, color, bold, shadow);
    }

    /** Igual que {@link #textRight} pero con Component estilizado, alineado al borde derecho. */
    public static void textRight(class_332 g, class_327 font, class_2561 c,
                                 float rightX, float y, float scale, int color, boolean bold, boolean shadow) {
        text(g, font, c, rightX - width(font, c, scale), y, scale, color, bold, shadow);
    }

    /** Ítem 16x16 centrado en (cx, cy) con la escala dada. */
    public static void item(class_332 g, class_1799 stack, float cx, float cy, float scale) {
        if (stack == null || stack.method_7960()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0f);
        pose.method_22905(scale, scale, 1f);
        // The -8 offsets center the 16x16 item on the translated origin.
        g.method_51427(stack, -8, -8); // sin decoraciones
        pose.method_22909();
    }

    /**
     * {@link #item} + cantidad vanilla cuando el stack tiene más de 1, dentro de la misma
     * transformación que el ítem.
     */
    public static void itemWithCount(class_332 g, class_327 font, class_1799 stack, float cx, float cy, float scale) {
        if (stack == null || stack.method_7960()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0f);
        pose.method_22905(scale, scale, 1f);
        g.method_51427(stack, -8, -8);
        // The count uses the same origin and scale, so it shrinks or grows with the item.
        if (stack.method_7947() > 1) g.method_51431(font, stack, -8, -8); // conteo vanilla abajo-derecha
        pose.method_22909();
    }

    // --- matemática de animación ---

    public static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }

    public static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** Desacelera fuerte al final (frenado de la ruleta). p en [0,1]. */
    public static float easeOutCubic(float p) { p = clamp01(p); float q = 1f - p; return 1f - q * q * q; }

    /** Frenado MÁS largo: eQuint (grado 5), derivada plana en el fin. */
    public static float easeOutQuint(float p) { p = clamp01(p); float q = 1f - p; return 1f - q * q * q * q * q; }

    /** Suaviza inicio y fin (entrada de panel). */
    public static float easeInOut(float p) { p = clamp01(p); return p * p * (3f - 2f * p); }

    /**
     * Desaceleración controlada por un parámetro k (pendiente inicial, limitada a [0,3]):
     * k=0 easeInOut · k=2 easeOutQuad · k=3 easeOutCubic.
     */
    public static float easeOutMatched(float p, float k) {
        p = clamp01(p);
        // This cubic always gives f(0)=0, f(1)=1 and zero slope at 1. Clamping k keeps it
        // monotonic: k=4 would reach 1.024 at p=0.8, overshooting. For k=1 and p=0.5 the result is
        // 0.625.
        if (k > 3f) k = 3f;
        if (k < 0f) k = 0f;
        return k * p + (3f - 2f * k) * p * p + (k - 2f) * p * p * p;
    }

    /** Sobrepasa un poco el final y vuelve (rebote). */
    public static float easeOutBack(float p) {
        p = clamp01(p);
        float c1 = 1.70158f;
        float q = p - 1f;
        // f(0)=0 and f(1)=1. In between it rises past 1 before settling.
        return 1f + q * q * ((c1 + 1f) * q + c1);
    }

    /**
     * Pulso que vale 0 al inicio y al final, cargado hacia el final (sin² · p⁴).
     */
    public static float settleBump(float p) {
        p = clamp01(p);
        float s = (float) Math.sin(p * Math.PI);
        float pp = p * p;
        // At p=0.5 this is 1·0.0625. Squaring sine and p keeps the value non-negative.
        return s * s * pp * pp;
    }

    /** Multiplica el alfa de un argb por alpha (0..1). */
    public static int withAlpha(int argb, float alpha) {
        // >>> reads the alpha byte unsigned. The cast truncates, so 0xFF at 0.5 gives 127. The
        // result stays at most 255, so the shift fits.
        int a = (int) (((argb >>> 24) & 0xFF) * clamp01(alpha));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Mezcla dos argb por t 0..1. */
    public static int mixColor(int a, int b, float t) {
        t = clamp01(t);
        // Each channel is interpolated separately and truncated. Halfway between alpha 0xFF and
        // 0x00 gives 127.
        int aa = (int) lerp((a >>> 24) & 0xFF, (b >>> 24) & 0xFF, t);
        int rr = (int) lerp((a >> 16) & 0xFF, (b >> 16) & 0xFF, t);
        int gg = (int) lerp((a >> 8) & 0xFF, (b >> 8) & 0xFF, t);
        int bb = (int) lerp(a & 0xFF, b & 0xFF, t);
        return (aa << 24) | (rr << 16) | (gg << 8) | bb;
    }
}
