/*
 * Static helpers for client-side GUI drawing. They build texture identifiers under three folders
 * and draw scaled text with an optional offset shadow and a bold effect made by redrawing. They
 * also fit strings to a width, strip formatting codes, draw textures whole, tinted and rotated or
 * three-sliced, and draw item stacks about a centre point. Hit-testing, sound playback, easing
 * curves and alpha packing round out the set. Each transforming draw pushes the pose, changes it
 * and pops it before returning, so the caller's later drawing keeps its own transform.
 */
package com.ralverix.hubextend.client.lootbox;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public final class LootBoxDraw {
    /**
     * Never instantiated; every member is static.
     */
    private LootBoxDraw() {
    }

    /**
     * Texels per GUI unit assumed by part: a 10 by 6 box samples a 40 by 24 texture, so the
     * texture must be exactly that size.
     */
    public static final int TS = 4;

    public static final int WHITE = 0xFFF2F4FF;
    public static final int MUTED = 0xFFA8ACD2;
    public static final int DARK = 0xFF23263A;
    public static final int GOLD = 0xFFFFD84D;
    public static final int RED = 0xFFE5484D;
    public static final int OWN_TEXT = 0xFF4A4F3A;
    public static final int LEGEND_TXT = 0xFFC9CCE8;
    public static final int GREEN_DARK = 0xFF17400F;

    public static class_2960 egg(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/egg/" + name);
    }

    public static class_2960 eggmenu(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/eggmenu/" + name);
    }

    public static class_2960 slots(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/slots/" + name);
    }

    /**
     * Width in screen units is the unscaled font width times the scale, so a 40-unit string at 0.5
     * measures 20.
     */
    public static float w(class_327 font, String s, float sc) {
        return font.method_1727(s) * sc;
    }

    public static float w(class_327 font, class_2561 c, float sc) {
        return font.method_27525(c) * sc;
    }

    public static void ts(class_332 g, class_327 font, String s, float x, float y,
                          float sc, int color, boolean shadow, boolean bold) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1);
        // Positions are divided by the scale because they are used inside the scaled pose: at sc
        // 0.5, x 10 becomes 20, which lands back at 10 on screen. Rounding snaps to whole scaled
        // units.
        int sx = Math.round(x / sc);
        int sy = Math.round(y / sc);
        // The shadow goes first so the main text covers it. It is translucent black, one scaled
        // unit down and right, with a second copy when bold.
        if (shadow) {
            g.method_51433(font, s, sx + 1, sy + 1, 0x66000000, false);
            if (bold) g.method_51433(font, s, sx + 2, sy + 1, 0x66000000, false);
        }
        g.method_51433(font, s, sx, sy, color, false);
        // Bold is made by drawing the text again one scaled unit to the right.
        if (bold) g.method_51433(font, s, sx + 1, sy, color, false);
        pose.method_22909();
    }

    public static void tsC(class_332 g, class_327 font, String s, float centerX,
                           float y, float sc, int color, boolean shadow, boolean bold) {
        // Centres by moving left by half the scaled width.
        ts(g, font, s, centerX - w(font, s, sc) / 2f, y, sc, color, shadow, bold);
    }

    public static void tsComp(class_332 g, class_327 font, class_2561 c,
                              float x, float y, float sc, int color, boolean shadow, boolean bold) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1);
        int sx = Math.round(x / sc);
        int sy = Math.round(y / sc);
        if (shadow) {
            // The shadow is drawn from the component's plain string, while the main pass below
            // draws the component itself.
            g.method_51433(font, c.getString(), sx + 1, sy + 1, 0x66000000, false);
            if (bold) g.method_51433(font, c.getString(), sx + 2, sy + 1, 0x66000000, false);
        }
        g.method_51439(font, c, sx, sy, color, false);
        if (bold) g.method_51439(font, c, sx + 1, sy, color, false);
        pose.method_22909();
    }

    public static void tsCompC(class_332 g, class_327 font, class_2561 c,
                               float centerX, float y, float sc, int color, boolean shadow, boolean bold) {
        tsComp(g, font, c, centerX - w(font, c, sc) / 2f, y, sc, color, shadow, bold);
    }

    public static String trim(class_327 font, String s, float sc, int maxW) {
        if (s == null) return "";
        // A string that already fits is returned unchanged.
        if (w(font, s, sc) <= maxW) return s;
        // One character is dropped at a time until the text plus the ellipsis fits. The loop stops
        // at three characters, so under a very narrow limit the result can still be wider than
        // maxW.
        String t = s;
        while (t.length() > 3 && w(font, t + "...", sc) > maxW) t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    public static String plain(String s) {
        if (s == null) return "";
        // Hex colour codes (& or §, then #, then six hex digits) are removed whole first, because
        // the single-character pass cannot match '#' and would leave them behind. That pass then
        // strips 0-9, A-F, K-O and R codes, ignoring case.
        return s.replaceAll("(?i)[&§]#[0-9A-F]{6}", "")
                .replaceAll("(?i)[&§][0-9A-FK-OR]", "");
    }

    public static void part(class_332 g, class_2960 texture, int x, int y, int w, int h) {
        RenderSystem.enableBlend();
        // Draws the whole w*TS by h*TS texture into a w by h box, which is 1/TS scale.
        g.method_25293(texture, x, y, w, h, 0, 0, w * TS, h * TS, w * TS, h * TS);
    }

    public static void pf(class_332 g, class_2960 t, int x, int y, int drawW, int drawH,
                          int pxW, int pxH) {
        RenderSystem.enableBlend();
        // Stretches the full pxW by pxH texture to drawW by drawH.
        g.method_25293(t, x, y, drawW, drawH, 0, 0, pxW, pxH, pxW, pxH);
    }

    public static void pfTintCentered(class_332 g, class_2960 t, float cx, float cy,
                                      float dw, float dh, int pxW, int pxH, int argb, float degrees) {
        // Splits ARGB into 0-1 channels. The unsigned shift keeps alpha positive: 0x80FF0000 gives
        // a about 0.502 and r 1.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float gg = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // A fully transparent tint draws nothing.
        if (a <= 0) return;
        RenderSystem.enableBlend();
        g.method_51422(r, gg, b, a);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0.0f);
        if (degrees != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(degrees));
        // Order is translate to the centre, rotate, then scale pixels to dw by dh. Drawing at
        // minus half the pixel size centres the image: pxW 32 and dw 16 give scale 0.5, so it
        // spans cx-8 to cx+8.
        pose.method_22905(dw / pxW, dh / pxH, 1.0f);
        g.method_25293(t, -pxW / 2, -pxH / 2, pxW, pxH, 0, 0, pxW, pxH, pxW, pxH);
        pose.method_22909();
        // Resets the colour to opaque white so the tint does not carry into later draws.
        g.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // Horizontal three-slice: left cap, stretched middle, right cap.
    public static void phs(class_332 g, class_2960 t, int x, int y, int drawW, int drawH,
                           int capDraw, int pxW, int pxH, int capPx) {
        RenderSystem.enableBlend();
        // Each cap keeps its capPx source pixels at capDraw width, and only the middle pxW-2*capPx
        // strip stretches. drawW is expected to be at least 2*capDraw, or the middle width goes
        // negative.
        g.method_25293(t, x, y, capDraw, drawH, 0, 0, capPx, pxH, pxW, pxH);
        g.method_25293(t, x + capDraw, y, drawW - 2 * capDraw, drawH,
                capPx, 0, pxW - 2 * capPx, pxH, pxW, pxH);
        g.method_25293(t, x + drawW - capDraw, y, capDraw, drawH, pxW - capPx, 0, capPx, pxH, pxW, pxH);
    }

    // Vertical three-slice: top cap, stretched middle, bottom cap.
    public static void pvs(class_332 g, class_2960 t, int x, int y, int drawW, int drawH,
                           int capDraw, int pxW, int pxH, int capPx) {
        RenderSystem.enableBlend();
        // Same split as phs along the vertical axis; drawH is expected to be at least 2*capDraw.
        g.method_25293(t, x, y, drawW, capDraw, 0, 0, pxW, capPx, pxW, pxH);
        g.method_25293(t, x, y + capDraw, drawW, drawH - 2 * capDraw,
                0, capPx, pxW, pxH - 2 * capPx, pxW, pxH);
        g.method_25293(t, x, y + drawH - capDraw, drawW, capDraw, 0, pxH - capPx, pxW, capPx, pxW, pxH);
    }

    public static void item(class_332 g, class_1799 stack, float cx, float cy, float scale) {
        if (stack == null || stack.method_7960()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Translating to the centre and then drawing at -8,-8 centres the 16-unit item, so scaling
        // grows it about that centre.
        pose.method_46416(cx, cy, 0);
        pose.method_22905(scale, scale, 1);
        g.method_51427(stack, -8, -8);
        pose.method_22909();
        // Blending is turned back on after the item draw for the texture calls that follow.
        RenderSystem.enableBlend();
    }

    public static void itemWithCount(class_332 g, class_327 font,
                                     class_1799 stack, float cx, float cy, float scale) {
        if (stack == null || stack.method_7960()) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0);
        pose.method_22905(scale, scale, 1);
        g.method_51427(stack, -8, -8);
        // The count is drawn only above one, inside the same transform, so it scales with the
        // item.
        if (stack.method_7947() > 1) g.method_51431(font, stack, -8, -8);
        pose.method_22909();
        RenderSystem.enableBlend();
    }

    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Bounds are half-open: a point at x+w or y+h is outside, so two touching rectangles never
        // both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public static void sound(class_3414 soundEvent) {
        // Plays the event through the client's sound system; this form passes a fixed 1.0 with it.
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4758(soundEvent, 1.0f));
    }

    public static void sound(class_3414 soundEvent, float pitch, float volume) {
        // Passes pitch and volume, in that order.
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(soundEvent, pitch, volume));
    }

    public static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    public static float easeOutBack(float p) {
        p = clamp01(p);
        // Back-easing constants. With x=p-1 the curve is 0 at p 0 and 1 at p 1 but overshoots
        // between them: p 0.8 gives 1-0.0216+0.0681, about 1.046.
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float x = p - 1f;
        return 1f + c3 * x * x * x + c1 * x * x;
    }

    public static float easeOutCubic(float p) {
        // Progress is clamped first; p 0.5 gives e 0.5 and a result of 0.875.
        float e = 1f - clamp01(p);
        return 1f - e * e * e;
    }

    public static int withAlpha(int rgb, float alpha) {
        // Alpha is clamped, scaled to 0-255 and replaces any alpha bits in rgb. 0.5 rounds to 128,
        // so 0x123456 becomes 0x80123456.
        int a = Math.round(clamp01(alpha) * 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
