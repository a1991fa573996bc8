/*
 * Static client-side drawing toolkit for the jobs menu. It builds texture identifiers under the
 * hubextend namespace and draws stars, scaled shadowed text, stretched textures, tinted glows,
 * items, cards, segmented bars and buttons. It also supplies easing curves, ARGB colour
 * arithmetic, hit testing, UI sounds and number and duration formatting. Helpers that scale or
 * translate push the pose stack and pop it before returning, so callers can chain them without
 * leaking transforms. The class holds no mutable state; its constants form the shared palette.
 */
package com.ralverix.hubextend.client.jobs;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public final class JobsDraw {
    private JobsDraw() {}

    /**
     * Each builder prefixes one texture folder to the file name, so callers pass only names like
     * "glow_soft.png".
     */
    public static class_2960 eggmenu(String name) {
        return class_2960.method_60655("hubextend",
                "textures/gui/eggmenu/" + name);
    }

    public static class_2960 slots(String name) {
        return class_2960.method_60655("hubextend",
                "textures/gui/slots/" + name);
    }

    public static class_2960 jobsTex(String name) {
        return class_2960.method_60655("hubextend",
                "textures/gui/jobs/" + name);
    }

    private static final class_2960 TEX_STAR       = jobsTex("star_full.png");
    private static final class_2960 TEX_STAR_EMPTY = jobsTex("star_empty.png");
    /**
     * Native pixel size of both star textures; star scales from this size to the requested one.
     */
    private static final int STAR_PX = 11;

    /**
     * Packed ARGB ints written in signed decimal; each lies between -16777216 and -1, so its top
     * (alpha) byte is 0xFF and the colour is opaque.
     */
    public static final int PANEL       = -12368002;
    public static final int PANEL_DEEP  = -12960402;
    public static final int CARD_TOP    = -13749928;
    public static final int CARD_BOTTOM = -11841664;
    public static final int CARD_HOVER  = -11578487;
    public static final int CREAM       = -131849;
    public static final int INK         = -15330276;
    public static final int TEXT        = -1052164;
    public static final int MUTED       = -5854513;
    public static final int DIM         = -8683602;
    public static final int GREEN       = -7875786;
    public static final int GREEN_HI    = -6887364;
    public static final int GREEN_SHADOW = -9984727;
    public static final int GOLD        = -75955;
    public static final int RED         = -2537397;
    public static final int BADGE_BG    = -1380895;
    public static final int BADGE_INK   = -11634134;
    public static final int TRACK       = -13749928;

    public static final float OVERLAY_Z = 350f;

    /**
     * Translates to (x, y), then scales by size / 11 and draws the 11x11 texture at the origin, so
     * any float size keeps the whole star; size 22 gives scale 2.
     */
    public static void star(class_332 g, float x, float y, float size, boolean filled) {
        RenderSystem.enableBlend();
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        float scale = size / STAR_PX;
        pose.method_22905(scale, scale, 1f);
        g.method_25293(filled ? TEX_STAR : TEX_STAR_EMPTY, 0, 0, STAR_PX, STAR_PX,
                0f, 0f, STAR_PX, STAR_PX, STAR_PX, STAR_PX);
        pose.method_22909();
    }

    /**
     * Stars overlap by one pixel, so each step is size - 1. With size 9 and total 5 the step is 8
     * and the returned width is 5 * 8 + 1 = 41. Total is clamped to 0..5, and the first filled
     * stars are full.
     */
    public static float stars(class_332 g, float x, float y, float size, int filled, int total) {
        int t = Math.max(0, Math.min(total, 5));
        for (int i = 0; i < t; i++) star(g, x + i * (size - 1f), y, size, i < filled);
        return t * (size - 1f) + 1f;
    }

    /**
     * Width of s after scaling, used by the centred and right-aligned variants and by trim.
     */
    public static float w(class_327 font, String s, float sc) {
        return font.method_1727(s) * sc;
    }

    /**
     * Positions are given in screen units and divided by sc, because the text is drawn inside the
     * scaled pose; x 10 at sc 0.5 becomes sx 20. Bold is faked by redrawing one unit to the right,
     * and its shadow gets the same offset copy.
     */
    public static void ts(class_332 g, class_327 font, String s, float x, float y,
                          float sc, int color, boolean shadow, boolean bold) {
        class_4587 ps = g.method_51448();
        ps.method_22903();
        ps.method_22905(sc, sc, 1f);
        int sx = Math.round(x / sc);
        int sy = Math.round(y / sc);
        if (shadow) {
            g.method_51433(font, s, sx + 1, sy + 1, 0x66000000, false);
            if (bold) g.method_51433(font, s, sx + 2, sy + 1, 0x66000000, false);
        }
        g.method_51433(font, s, sx, sy, color, false);
        if (bold) g.method_51433(font, s, sx + 1, sy, color, false);
        ps.method_22909();
    }

    public static void tsC(class_332 g, class_327 font, String s, float cx, float y,
                           float sc, int color, boolean shadow, boolean bold) {
        ts(g, font, s, cx - w(font, s, sc) / 2f, y, sc, color, shadow, bold);
    }

    public static void tsR(class_332 g, class_327 font, String s, float rx, float y,
                           float sc, int color, boolean shadow, boolean bold) {
        ts(g, font, s, rx - w(font, s, sc), y, sc, color, shadow, bold);
    }

    /**
     * Returns "" for null and s unchanged if it fits. Otherwise it drops trailing characters until
     * the text plus "..." fits, but it stops at one character, so a very small maxW can still
     * yield something wider than maxW.
     */
    public static String trim(class_327 font, String s, float sc, float maxW) {
        if (s == null) return "";
        if (w(font, s, sc) <= maxW) return s;
        String t = s;
        while (t.length() > 1 && w(font, t + "...", sc) > maxW) t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    /**
     * Draws the whole tw x th texture stretched to dw x dh.
     */
    public static void pf(class_332 g, class_2960 t,
                          int x, int y, int dw, int dh, int tw, int th) {
        RenderSystem.enableBlend();
        g.method_25293(t, x, y, dw, dh, 0f, 0f, tw, th, tw, th);
    }

    /**
     * Three-slice vertical stretch: the top and bottom vcap texture rows are drawn at dcap height,
     * and the middle rows stretch over the rest. With th 32, vcap 4, dh 50 and dcap 4, rows 4..28
     * fill 42 pixels between the caps.
     */
    public static void pvs(class_332 g, class_2960 t,
                           int x, int y, int dw, int dh, int dcap, int tw, int th, int vcap) {
        RenderSystem.enableBlend();
        g.method_25293(t, x, y, dw, dcap, 0f, 0f, tw, vcap, tw, th);
        g.method_25293(t, x, y + dcap, dw, dh - 2 * dcap, 0f, vcap, tw, th - 2 * vcap, tw, th);
        g.method_25293(t, x, y + dh - dcap, dw, dcap, 0f, th - vcap, tw, vcap, tw, th);
    }

    /**
     * Horizontal counterpart of pvs: the left and right hcap columns keep dcap width and the
     * middle columns stretch.
     */
    public static void phs(class_332 g, class_2960 t,
                           int x, int y, int dw, int dh, int dcap, int tw, int th, int hcap) {
        RenderSystem.enableBlend();
        g.method_25293(t, x, y, dcap, dh, 0f, 0f, hcap, th, tw, th);
        g.method_25293(t, x + dcap, y, dw - 2 * dcap, dh, hcap, 0f, tw - 2 * hcap, th, tw, th);
        g.method_25293(t, x + dw - dcap, y, dcap, dh, tw - hcap, 0f, hcap, th, tw, th);
    }

    /**
     * Centres a 128x128 soft glow texture on (cx, cy) at the given size, tinted by the ARGB
     * channels. The tint is reset to opaque white afterwards, so later draws are not coloured by
     * it.
     */
    public static void glow(class_332 g, float cx, float cy, float size, int argb) {
        RenderSystem.enableBlend();
        class_2960 t = slots("glow_soft.png");
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx - size / 2f, cy - size / 2f, 0);
        g.method_51422(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f, (argb >>> 24) / 255f);
        g.method_25293(t, 0, 0, (int) size, (int) size, 0f, 0f, 128, 128, 128, 128);
        g.method_51422(1f, 1f, 1f, 1f);
        pose.method_22909();
    }

    /**
     * The item is drawn at -8, -8 after translating, which centres its 16-unit square on (cx, cy)
     * at any scale. Null or empty stacks draw nothing.
     */
    public static void item(class_332 g, class_1799 stack, float cx, float cy, float scale) {
        if (stack == null || stack.method_7960()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0);
        pose.method_22905(scale, scale, 1f);
        g.method_51427(stack, -8, -8);
        pose.method_22909();
        RenderSystem.enableBlend();
    }

    /**
     * Vertical gradient from CARD_TOP to the bottom colour, which brightens when hovered, with a
     * faint light outline.
     */
    public static void card(class_332 g, int x, int y, int w, int h, boolean hovered) {
        g.method_25296(x, y, x + w, y + h,
                CARD_TOP,
                hovered ? CARD_HOVER : CARD_BOTTOM);
        outline(g, x, y, w, h, 0x38C9CEDE);
    }

    /**
     * The side strips skip the top and bottom rows so no corner pixel is drawn twice; a
     * translucent colour would otherwise look darker at the corners.
     */
    public static void outline(class_332 g, int x, int y, int w, int h, int argb) {
        g.method_25294(x, y, x + w, y + 1, argb);
        g.method_25294(x, y + h - 1, x + w, y + h, argb);
        g.method_25294(x, y + 1, x + 1, y + h - 1, argb);
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /**
     * Draws thickness nested one-pixel outlines, each one step further inside.
     */
    public static void frame(class_332 g, int x, int y, int w, int h, int argb, int thickness) {
        for (int i = 0; i < thickness; i++) {
            outline(g, x + i, y + i, w - 2 * i, h - 2 * i, argb);
        }
    }

    /**
     * Segments are 3 pixels wide with a 1-pixel gap. For w 20 there are 5 slots, and fraction 0.5
     * fills round(2.5) = 3 of them. The track is always drawn, even when nothing is filled.
     */
    public static void bar(class_332 g, int x, int y, int w, int h, float fraction, int fill) {
        g.method_25294(x, y, x + w, y + h, TRACK);
        float f = clamp01(fraction);
        if (f <= 0f) return;
        int seg = 3;
        int gap = 1;
        int step = seg + gap;
        int total = Math.max(1, w / step);
        int filled = Math.round(total * f);
        for (int i = 0; i < filled; i++) {
            int bx = x + i * step;
            if (bx + seg > x + w) break;
            g.method_25294(bx, y, bx + seg, y + h, fill);
        }
    }

    /**
     * Rectangle with its four corner pixels left out, giving a slightly rounded look.
     */
    public static void pill(class_332 g, int x, int y, int w, int h, int argb) {
        g.method_25294(x + 1, y, x + w - 1, y + h, argb);
        g.method_25294(x, y + 1, x + 1, y + h - 1, argb);
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /**
     * The bottom 3 pixels form the bevel strip, and the face fills the rest. Hovering lightens the
     * face by 12% and adds a white outline.
     */
    public static void button(class_332 g, int x, int y, int w, int h, int face, int bevel, boolean hovered) {
        int f = hovered ? lighten(face, 0.12f) : face;
        g.method_25294(x, y, x + w, y + h - 3, f);
        g.method_25294(x, y + h - 3, x + w, y + h, bevel);
        if (hovered) outline(g, x, y, w, h, 0x55FFFFFF);
    }

    // Eases.
    public static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }

    /**
     * Back-out curve: starts at 0, overshoots above 1 near the end and settles at 1 when p is 1.
     */
    public static float easeOutBack(float p) {
        p = clamp01(p);
        float c1 = 1.70158f, c3 = c1 + 1f, x = p - 1f;
        return 1f + c3 * x * x * x + c1 * x * x;
    }

    /**
     * Cubic ease-out: fast at first, then slowing; p 0.5 gives 0.875.
     */
    public static float easeOut(float p) {
        float e = 1f - clamp01(p);
        return 1f - e * e * e;
    }

    /**
     * Cubic ease-in: t 0.5 gives 0.125.
     */
    public static float easeIn(float p) {
        float t = clamp01(p);
        return t * t * t;
    }

    /**
     * Moves a fixed fraction of the remaining gap per call, so rate 0.2 from 0 toward 10 gives 2.
     * With rate below 1 it approaches the target without ever landing exactly on it.
     */
    public static float approach(float cur, float target, float rate) {
        return cur + (target - cur) * rate;
    }

    /**
     * Sine wave in 0..1 driven by the clock value modulo periodMs; it reads 0.5 at the start of
     * each period and peaks a quarter period later.
     */
    public static float pulse(long periodMs) {
        double t = (class_156.method_658() % periodMs) / (double) periodMs;
        return (float) (0.5 + 0.5 * Math.sin(t * Math.PI * 2.0));
    }

    /**
     * Replaces the alpha byte with alpha * 255, so the previous alpha of rgb is ignored.
     */
    public static int withAlpha(int rgb, float alpha) {
        int a = Math.round(clamp01(alpha) * 255f);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Scales the existing alpha instead: alpha 0x80 faded by 0.5 becomes 64.
     */
    public static int fade(int argb, float alpha) {
        int a = Math.round((argb >>> 24) * clamp01(alpha));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Multiplies each colour channel by 1 + amount, capped at 255, and keeps alpha; a channel of
     * 100 with 0.12 becomes 112, and black stays black.
     */
    public static int lighten(int argb, float amount) {
        int a = argb >>> 24;
        int r = Math.min(255, Math.round(((argb >> 16) & 0xFF) * (1f + amount)));
        int gg = Math.min(255, Math.round(((argb >> 8) & 0xFF) * (1f + amount)));
        int b = Math.min(255, Math.round((argb & 0xFF) * (1f + amount)));
        return (a << 24) | (r << 16) | (gg << 8) | b;
    }

    /**
     * Linear blend of every channel, alpha included; t 0 gives a and t 1 gives b.
     */
    public static int mix(int a, int b, float t) {
        float k = clamp01(t);
        int aa = Math.round((a >>> 24) + (((b >>> 24) - (a >>> 24)) * k));
        int rr = Math.round(((a >> 16) & 0xFF) + ((((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * k));
        int gg = Math.round(((a >> 8) & 0xFF) + ((((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * k));
        int bb = Math.round((a & 0xFF) + ((((b) & 0xFF) - (a & 0xFF)) * k));
        return (aa << 24) | (rr << 16) | (gg << 8) | bb;
    }

    /**
     * Half-open test: the right and bottom edges are outside, so adjacent rectangles never both
     * claim a point.
     */
    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // Formatting + sound helpers.
    public static void sound(class_3414 soundEvent) {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4758(soundEvent, 1.0F));
    }

    public static void sound(class_3414 soundEvent, float pitch) {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(soundEvent, pitch, 1.0F));
    }

    /**
     * 3725 gives "1h 2m" (seconds dropped), 125 gives "2:05", 45 gives "45s", and negatives give
     * "--".
     */
    public static String duration(long seconds) {
        if (seconds < 0) return "--";
        long s = seconds % 60, m = (seconds / 60) % 60, h = seconds / 3600;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return String.format("%d:%02d", m, s);
        return s + "s";
    }

    /**
     * Digits are walked from the right, adding a dot after every third one unless it is the last.
     * The result is then reversed, so 1234567 becomes "1.234.567" and -1500 becomes "-1.500".
     */
    public static String num(long value) {
        String s = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder();
        int c = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            out.append(s.charAt(i));
            if (++c % 3 == 0 && i > 0) out.append('.');
        }
        if (value < 0) out.append('-');
        return out.reverse().toString();
    }

    public static String money(long value) {
        return "$" + num(value);
    }
}
