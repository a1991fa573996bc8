package com.ralverix.hubextend.client.collections.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

/** Shared rendering + text helpers over the sliced PNG parts (client-only). */
@Environment(EnvType.CLIENT)
public final class CollectionsUI {

    private CollectionsUI() {
    }

    private static class_2960 tex(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/collections/" + name + ".png");
    }

    // ---- Textures ----
    public static final class_2960 TEX_HEADER = tex("panel_header");
    public static final class_2960 TEX_BODY = tex("panel_body");
    public static final class_2960 TEX_PANEL = tex("panel_full");
    public static final class_2960 TEX_FOOTER = tex("footer_bar");
    public static final class_2960 TEX_BOX = tex("box");
    public static final class_2960 TEX_SLOT = tex("slot");
    public static final class_2960 TEX_CARD = tex("card");
    public static final class_2960 TEX_CARD_HOVER = tex("card_hover");
    public static final class_2960 TEX_CARD_SEL = tex("card_selected");
    public static final class_2960 TEX_ROW_MISSING = tex("row_missing");
    public static final class_2960 TEX_ROW_OWNED = tex("row_owned");
    public static final class_2960 TEX_ROW_SEL = tex("row_selected");
    public static final class_2960 TEX_MS_LOCKED = tex("milestone_locked");
    public static final class_2960 TEX_MS_CLAIMED = tex("milestone_claimed");
    public static final class_2960 TEX_BTN = tex("btn_green");
    public static final class_2960 TEX_BTN_HOVER = tex("btn_green_hover");
    public static final class_2960 TEX_BTN_OFF = tex("btn_disabled");
    public static final class_2960 TEX_TAB_ON = tex("tab_active");
    public static final class_2960 TEX_TAB_IDLE = tex("tab_idle");
    public static final class_2960 TEX_TAB_HOVER = tex("tab_hover");
    public static final class_2960 TEX_PILL = tex("pill_dashed");
    public static final class_2960 TEX_PILL_DARK = tex("pill_dashed_dark");
    public static final class_2960 TEX_PILL_SOLID = tex("pill_solid");
    public static final class_2960 TEX_BAR_TRACK = tex("bar_track");
    public static final class_2960 TEX_BAR_GREEN = tex("bar_green");
    public static final class_2960 TEX_BAR_GOLD = tex("bar_gold");
    public static final class_2960 TEX_ARROW_L = tex("arrow_left");
    public static final class_2960 TEX_ARROW_R = tex("arrow_right");
    public static final class_2960 TEX_DOT_ON = tex("dot_on");
    public static final class_2960 TEX_DOT_OFF = tex("dot_off");
    public static final class_2960 TEX_ALBUM_NORMAL = tex("album_normal");
    public static final class_2960 TEX_ALBUM_SHINY = tex("album_shiny");
    public static final class_2960 TEX_GLOW = tex("album_glow");

    // Real pixel dims of the source art.
    private static final int ALBUM_NORMAL_W = 218;
    private static final int ALBUM_SHINY_W = 205;
    private static final int ALBUM_H_PX = 224;
    private static final int GLOW_PX = 192;

    // ---- Colors ----
    public static final int TITLE_TEXT = 0xFF2B2B46;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int TXT_BODY = 0xFFDEDCF5;
    public static final int TXT_MUTED = 0xFFA9A6D4;
    public static final int TXT_FAINT = 0xFF8D8AC0;
    public static final int GREEN = 0xFF8ED14F;
    public static final int GREEN_LIGHT = 0xFFB6E880;
    public static final int GREEN_DEEP = 0xFF6CB52F;
    public static final int ON_GREEN = 0xFF1E3A0A;
    public static final int GOLD = 0xFFFFD75E;
    public static final int GOLD_DEEP = 0xFFE2A614;
    public static final int GOLD_RING = 0xFFF2C14E;
    public static final int LOCKED = 0xFFFF6B7A;
    public static final int SHADOW = 0x55000000;

    /**
     * On-screen corners are 6 px drawn from 24 px source margins, a 4:1 downscale.
     */
    public static final int CAP = 6;     // 9-slice corner span (px) for horizontal bars
    public static final int CAP_PX = 24; // texture edge margin in px

    // ---- GL / draw primitives ----
    public static void blend() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    public static void resetColor(class_332 g) {
        g.method_51422(1f, 1f, 1f, 1f);
    }

    /** Blit a whole (possibly non-square) PNG at (x,y,w,h). */
    public static void full(class_332 g, class_2960 t, int x, int y, int w, int h, int texW, int texH) {
        // Blending is enabled before every blit so PNG alpha is honoured.
        blend();
        g.method_25293(t, x, y, w, h, 0f, 0f, texW, texH, texW, texH);
    }

    /** Blit column-frame {@code frame} of a horizontal strip of {@code frameW}-wide frames. */
    public static void frame(class_332 g, class_2960 t, int x, int y, int w, int h,
                             int frame, int frameW, int texW, int texH) {
        blend();
        // The source x offset is frame * frameW. For example, frame 3 of a 32 px strip starts at
        // u=96.
        g.method_25293(t, x, y, w, h, frame * (float) frameW, 0f, frameW, texH, texW, texH);
    }

    /** Horizontal 3-slice with {@code cap} px fixed round-corner ends (caps = texture cap margins). */
    public static void h3(class_332 g, class_2960 t, int x, int y, int w, int h,
                          int cap, int texW, int texH, int capPx) {
        blend();
        int mid = w - 2 * cap;
        // If the bar is narrower than its two caps, the whole texture is stretched instead.
        if (mid < 0) { full(g, t, x, y, w, h, texW, texH); return; }
        g.method_25293(t, x, y, cap, h, 0f, 0f, capPx, texH, texW, texH);
        // The middle samples the texture minus both margins. For a 160 px pill with capPx 24, that
        // is 112 source px stretched to mid.
        if (mid > 0) g.method_25293(t, x + cap, y, mid, h, capPx, 0f, texW - 2 * capPx, texH, texW, texH);
        int rx = x + w - cap;
        g.method_25293(t, rx, y, cap, h, texW - capPx, 0f, capPx, texH, texW, texH);
    }

    /** Full 9-slice with {@code cap} fixed corners; center + edges stretch (no tiling). */
    public static void nine(class_332 g, class_2960 t, int x, int y, int w, int h,
                            int cap, int texW, int texH, int capPx) {
        blend();
        // If the box is smaller than two caps in either axis, it falls back to one stretched blit.
        // Corners are always drawn, while edges and center are skipped at zero size.
        if (w < 2 * cap || h < 2 * cap) { full(g, t, x, y, w, h, texW, texH); return; }
        int mw = w - 2 * cap, mh = h - 2 * cap, mtw = texW - 2 * capPx, mth = texH - 2 * capPx;
        // corners — cap/capPx are texture margins
        g.method_25293(t, x, y, cap, cap, 0f, 0f, capPx, capPx, texW, texH);
        g.method_25293(t, x + w - cap, y, cap, cap, texW - capPx, 0f, capPx, capPx, texW, texH);
        g.method_25293(t, x, y + h - cap, cap, cap, 0f, texH - capPx, capPx, capPx, texW, texH);
        g.method_25293(t, x + w - cap, y + h - cap, cap, cap, texW - capPx, texH - capPx, capPx, capPx, texW, texH);
        // edges (stretched along their long axis)
        if (mw > 0) {
            g.method_25293(t, x + cap, y, mw, cap, capPx, 0f, mtw, capPx, texW, texH);
            g.method_25293(t, x + cap, y + h - cap, mw, cap, capPx, texH - capPx, mtw, capPx, texW, texH);
        }
        if (mh > 0) {
            g.method_25293(t, x, y + cap, cap, mh, 0f, capPx, capPx, mth, texW, texH);
            g.method_25293(t, x + w - cap, y + cap, cap, mh, texW - capPx, capPx, capPx, mth, texW, texH);
        }
        // center — stretched
        if (mw > 0 && mh > 0) {
            g.method_25293(t, x + cap, y + cap, mw, mh, capPx, capPx, mtw, mth, texW, texH);
        }
    }

    public static void box9(class_332 g, class_2960 t, int x, int y, int w, int h) {
        nine(g, t, x, y, w, h, CAP, 96, 96, CAP_PX);
    }

    public static void row9(class_332 g, class_2960 t, int x, int y, int w, int h) {
        nine(g, t, x, y, w, h, CAP, 96, 64, CAP_PX); // stretches in both axes — no vertical tiling
    }

    public static void btn9(class_332 g, class_2960 t, int x, int y, int w, int h) {
        nine(g, t, x, y, w, h, CAP, 128, 80, CAP_PX); // stretches in both axes — no vertical tiling
    }

    public static void tab9(class_332 g, class_2960 t, int x, int y, int w, int h) {
        nine(g, t, x, y, w, h, CAP, 96, 64, CAP_PX);
    }

    public static void pill(class_332 g, boolean dark, int x, int y, int w, int h) {
        h3(g, dark ? TEX_PILL_DARK : TEX_PILL, x, y, w, h, CAP, 160, 48, CAP_PX);
    }

    public static void pillSolid(class_332 g, int x, int y, int w, int h) {
        h3(g, TEX_PILL_SOLID, x, y, w, h, CAP, 96, 48, CAP_PX);
    }

    // ---- Text (custom scaled pipeline) ----
    public static float w(class_327 f, String s, float sc) {
        return f.method_1727(s) * sc;
    }

    public static void ts(class_332 g, class_327 f, String s, float x, float y, float sc, int col, boolean shadow, boolean bold) {
        if (s == null || s.isEmpty()) return;
        class_4587 ps = g.method_51448();
        ps.method_22903();
        ps.method_22905(sc, sc, 1f);
        // The pose is scaled by sc, so positions are divided back into scaled units. Rounding
        // snaps text to steps of sc screen px.
        int sx = Math.round(x / sc);
        int sy = Math.round(y / sc);
        if (shadow) {
            // The shadow is drawn first so the text lands over it.
            g.method_51433(f, s, sx + 1, sy + 1, 0x77000000, false);
            // Bold is faked by drawing the text again 1 scaled px to the right, and its shadow is
            // shifted the same way.
            if (bold) g.method_51433(f, s, sx + 2, sy + 1, 0x77000000, false);
        }
        g.method_51433(f, s, sx, sy, col, false);
        if (bold) g.method_51433(f, s, sx + 1, sy, col, false);
        // Pops the scale pushed above, so callers see their pose unchanged.
        ps.method_22909();
    }

    public static void tsC(class_332 g, class_327 f, String s, float cx, float y, float sc, int col, boolean shadow, boolean bold) {
        ts(g, f, s, cx - w(f, s, sc) / 2f, y, sc, col, shadow, bold);
    }

    public static void tsR(class_332 g, class_327 f, String s, float rx, float y, float sc, int col, boolean shadow, boolean bold) {
        ts(g, f, s, rx - w(f, s, sc), y, sc, col, shadow, bold);
    }

    /** Draws text one char at a time with {@code tracking} px added between glyphs. */
    public static void tsSpaced(class_332 g, class_327 f, String s, float x, float y, float sc, int col, boolean shadow, boolean bold, float tracking) {
        if (s == null) return;
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String c = String.valueOf(s.charAt(i));
            ts(g, f, c, cx, y, sc, col, shadow, bold);
            cx += w(f, c, sc) + tracking;
        }
    }

    /** Pixel width of a {@link #tsSpaced} string (for pill sizing). */
    public static float spacedWidth(class_327 f, String s, float sc, float tracking) {
        if (s == null || s.isEmpty()) return 0f;
        // This equals tsSpaced's advance only when the per-char widths add up to the whole-string
        // width.
        return w(f, s, sc) + tracking * (s.length() - 1);
    }

    public static String trim(class_327 f, String s, float sc, int maxW) {
        if (s == null) return "";
        if (w(f, s, sc) <= maxW) return s;
        String t = s;
        while (t.length() > 1 && w(f, t + "...", sc) > maxW) t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    /** '&' legacy code → §, strips all color/format codes. */
    public static String plain(String s) {
        if (s == null) return "";
        return s.replace('&', '\u00A7')
                .replaceAll("(?i)\u00A7#[0-9A-F]{6}", "")
                .replaceAll("(?i)\u00A7[0-9A-FK-OR]", "")
                .trim();
    }

    /** '&' legacy code → § but KEEPS colors. */
    public static String colored(String s) {
        if (s == null) return "";
        return s.replace('&', '\u00A7');
    }

    /** Accent color derived from a string's first legacy color code. */
    public static int accentOf(String raw, int fallback) {
        if (raw == null) return fallback;
        String s = raw.replace('&', '\u00A7');
        int i = s.indexOf('\u00A7');
        // Skips format codes such as &l and hex markers, and returns the first 0-f color code. For
        // example, "&lBold &6Gold" gives 0xFFFFAA00. A § at the very end stops the search.
        while (i >= 0 && i + 1 < s.length()) {
            char c = Character.toLowerCase(s.charAt(i + 1));
            int idx = "0123456789abcdef".indexOf(c);
            if (idx >= 0) return 0xFF000000 | MC_COLORS[idx];
            i = s.indexOf('\u00A7', i + 1);
        }
        return fallback;
    }

    /** On a light cream background near-white dissolves — darken bright colors, keep the rest. */
    public static int onCream(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
        // With luminance below 0.72 the color is returned untouched, alpha included. Brighter
        // colors are scaled by 0.55 and made opaque: white becomes 0xFF8C8C8C.
        if (lum < 0.72f) return argb;
        float k = 0.55f;
        return 0xFF000000 | (Math.round(r * k) << 16) | (Math.round(g * k) << 8) | Math.round(b * k);
    }

    private static final int[] MC_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    // ---- Misc ----
    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: x+w and y+h are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Rounded progress bar: track, rounded fill clipped at the progress, moving shimmer. */
    public static void bar(class_332 g, int x, int y, int w, int h, float progress, boolean gold) {
        progress = Math.max(0f, Math.min(1f, progress));
        // A cap of h/2 drawn from 12 px margins of a 24 px tall texture gives semicircular ends at
        // any bar height.
        h3(g, TEX_BAR_TRACK, x, y, w, h, h / 2, 48, 24, 12);
        int fill = Math.round(w * progress);
        if (fill <= 0) return;
        // Raises a tiny non-zero fill to min(w, h), so the fill's end caps are never squashed.
        // With w=100 and h=8, 2% progress gives 2 px, which is raised to 8.
        fill = Math.max(fill, Math.min(w, h)); // never clip smaller than the cap
        // The fill is drawn at least h wide so its rounded ends keep their shape, and this clip
        // cuts it back to the progress width. Every path after this point reaches the matching
        // clip release at the end, and the early return above happens before the clip is set.
        g.method_44379(x, y, x + fill, y + h); // clip the fill at the progress
        h3(g, gold ? TEX_BAR_GOLD : TEX_BAR_GREEN, x, y, Math.max(fill, h), h, h / 2, 48, 24, 12);
        if (progress > 0.02f) { // faint moving shimmer
            long t = System.currentTimeMillis() % 2600L;
            // The 15 px band sweeps from x-15 to x+w+15 every 2.6 s and is still inside the clip,
            // so it only shows over the fill. For example, w=100 at t=1300 gives sx = x+50.
            int sx = x - 15 + Math.round((w + 30) * (t / 2600f));
            g.method_25294(sx, y, sx + 5, y + h, 0x18FFFFFF);
            g.method_25294(sx + 5, y, sx + 10, y + h, 0x30FFFFFF);
            g.method_25294(sx + 10, y, sx + 15, y + h, 0x18FFFFFF);
        }
        g.method_44380();
    }

    /** Soft offset shadow behind a panel. */
    public static void panelShadow(class_332 g, int x, int y, int w, int h) {
        // The farther, darker layer is drawn first, then a lighter, nearer one on top.
        g.method_25294(x + 3, y + 4, x + w + 3, y + h + 4, 0x55000000);
        g.method_25294(x + 2, y + 2, x + w + 2, y + h + 2, 0x22000000);
    }

    /** Small close button with a hover highlight; returns hover. */
    public static boolean closeButton(class_332 g, class_327 f, int x, int y, double mx, double my) {
        // The hit area is 11x11, and the glyph is centered at 5.5.
        boolean hov = in(mx, my, x, y, 11, 11);
        if (hov) g.method_25294(x, y, x + 11, y + 11, 0x33FF6B7A);
        tsC(g, f, "x", x + 5.5f, y + 2, 0.9f, hov ? LOCKED : 0xFF6D6A93, false, true);
        return hov;
    }

    /** A dotted 1px rule. */
    public static void dottedLine(class_332 g, int x, int y, int w, int color) {
        // Draws 2 px dashes with 1 px gaps. The last dash can run 1 px past w, for example when
        // w=4.
        for (int i = 0; i < w; i += 3) g.method_25294(x + i, y, x + i + 2, y + 1, color);
    }

    /** Scales the alpha byte of an ARGB color (open/close fades). */
    public static int fade(int argb, float alpha) {
        // Uses >>> so the alpha byte is read unsigned. For example, alpha 0x80 at 0.5 becomes
        // 0x40, and the factor is clamped to 0..1.
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, alpha)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Scale that fits a model's height into {@code boxPx} screen px, clamped to [min, max]. */
    public static float fitScale(float bbHeight, float boxPx, float fill, float min, float max) {
        // Heights below 0.25 are floored to 0.25, which keeps a zero or tiny box from producing an
        // unbounded scale. For example, 60 px * 0.8 / 1.8 = 26.7 before the clamp.
        float meters = Math.max(0.25f, bbHeight);
        return Math.max(min, Math.min(max, boxPx * fill / meters));
    }

    /** 0..1 sine pulse over {@code periodMs} — opacity/glow breathing. */
    public static float pulse(long periodMs) {
        // periodMs must be non-zero, because the long modulo throws on zero.
        double t = (double) (System.currentTimeMillis() % periodMs) / periodMs;
        return (float) ((Math.sin(t * Math.PI * 2.0) + 1.0) * 0.5);
    }

    /** Animated frame counter for sprite-sheet banners (0..frames-1). */
    public static int animFrame(int frames, long frameMs) {
        // frames and frameMs must both be non-zero for the same reason.
        return (int) ((System.currentTimeMillis() / frameMs) % frames);
    }

    /** The animated album: the art tilts side-to-side by up to ±2.4° and bobs up/down at ~5% of its
     *  height around the given center. A glow layer pulses behind it: warm gold for shiny, soft green
     *  for the normal album. */
    public static void album(class_332 g, boolean shiny, float centerX, float centerY, int height) {
        class_2960 tex = shiny ? TEX_ALBUM_SHINY : TEX_ALBUM_NORMAL;
        int texW = shiny ? ALBUM_SHINY_W : ALBUM_NORMAL_W; // each art keeps its source aspect
        // Width follows the source aspect. For example, height 112 gives 112 * 218/224 = 109 px
        // for the normal album.
        float w = height * (texW / (float) ALBUM_H_PX);
        long period = shiny ? 3400L : 4000L;
        double t = (double) (System.currentTimeMillis() % period) / period;
        float wave = (float) Math.sin(t * Math.PI * 2.0);
        // Bob and tilt share one wave, so the album rises as it leans one way.
        float bob = wave * (height * 0.05f);
        float tilt = wave * 2.4f;

        // Glow behind the album; its opacity and size breathe with the pulse.
        float hp = pulse(shiny ? 2600L : 3200L);
        float gs = height * (1.15f + 0.2f * hp);
        if (shiny) g.method_51422(1.00f, 0.84f, 0.36f, 0.34f + 0.34f * hp); // warm gold behind shiny
        else g.method_51422(0.68f, 0.94f, 0.48f, 0.24f + 0.28f * hp);       // soft green behind normal
        full(g, TEX_GLOW, Math.round(centerX - gs / 2f), Math.round(centerY - gs / 2f),
                Math.round(gs), Math.round(gs), GLOW_PX, GLOW_PX);
        // The glow tint must be cleared before the album is drawn, or the art would be tinted too.
        resetColor(g);

        class_4587 ps = g.method_51448();
        ps.method_22903();
        // Translating to the center, rotating, and translating back makes the tilt pivot on the
        // album's center instead of the origin.
        ps.method_46416(centerX, centerY, 0f);
        ps.method_22907(new Quaternionf().rotateZ((float) Math.toRadians(tilt)));
        ps.method_46416(-centerX, -centerY, 0f);
        full(g, tex, Math.round(centerX - w / 2f), Math.round(centerY + bob - height / 2f),
                Math.round(w), height, texW, ALBUM_H_PX);
        ps.method_22909();
        resetColor(g);
    }
}
