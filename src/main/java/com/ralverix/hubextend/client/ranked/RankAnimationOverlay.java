/*
 * Plays a one-shot rank change animation over the HUD, driven by static fields that play sets and
 * render reads on each frame until the timeline ends. play decides the direction, picks an up or
 * down sprite sheet when the old and new ranks fall in different tiers (null otherwise selects the
 * static card), stores the text and ELO values, restarts the clock and plays a sound. render
 * dispatches to renderFrames or renderStatic. Each derives a master alpha from elapsed time, draws
 * the backdrop, content, a popping ELO pill and a subtitle, and clears active once its total time
 * has passed. Calling play during a run restarts it with the new data.
 */
package com.ralverix.hubextend.client.ranked;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.ranked.RankChangePacket;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_4587;

/**
 * Ranked promotion / relegation celebration. Plays a 32-frame GIF-style sprite
 * sheet (1.6s @ 20fps, 4×8 grid) on a backdrop card when a tier step is crossed,
 * otherwise a static card with a popping rank-shield; both show a "+X ELO" / "-X ELO" pill.
 */
@Environment(EnvType.CLIENT)
public final class RankAnimationOverlay {
    private RankAnimationOverlay() {}

    // Textures live under textures/gui/rankanim/<name>.png.
    private static class_2960 tex(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/rankanim/" + name + ".png");
    }
    /**
     * Up sheets are chosen by the tier reached and down sheets by the tier left, each minus one,
     * so tiers 1 to 4 map to indexes 0 to 3.
     */
    private static final class_2960[] SHEETS_UP = {
            tex("up_1"), tex("up_2"), tex("up_3"), tex("up_4")
    };
    private static final class_2960[] SHEETS_DOWN = {
            tex("down_1"), tex("down_2"), tex("down_3"), tex("down_4")
    };
    /**
     * One shield per tier from 0 to 4, used only by the static card.
     */
    private static final class_2960[] SHIELDS = {
            tex("shield_1"), tex("shield_2"), tex("shield_3"), tex("shield_4"), tex("shield_5")
    };

    private static final class_2960 TEX_BACKDROP = tex("backdrop");
    private static final class_2960 TEX_PILL_GREEN = tex("elo_pill_green");
    private static final class_2960 TEX_PILL_RED = tex("elo_pill_red");

    private static final class_3414 SND_UP = class_3414.method_47908(class_2960.method_60655("hubextend", "rank_up"));
    private static final class_3414 SND_DOWN = class_3414.method_47908(class_2960.method_60655("hubextend", "rank_down"));

    // Sheet geometry — 4 cols × 8 rows of 640×360 tiles, of which the top 312px are drawn.
    private static final int FRAME_W = 640, FRAME_H = 360;      // per-tile stride
    private static final int FRAME_CROP_H = 312;                 // drawn height per tile
    /**
     * The whole sheet is 2560 by 2880, passed as the texture size so that UV values are in sheet
     * pixels.
     */
    private static final int SHEET_W = FRAME_W * 4, SHEET_H = FRAME_H * 8;
    private static final int FRAMES = 32;
    private static final long FRAME_MS = 50;           // 20 fps
    /**
     * The frames run 32 × 50 = 1600 ms, followed by a 1100 ms hold and a 420 ms fade, 3120 ms in
     * all, while IN_MS is the fade-in shared by both paths.
     */
    private static final long HOLD_MS = 1100;
    private static final long FADE_MS = 420;
    private static final long IN_MS = 180;

    // Duration of the static-card fallback.
    private static final long STATIC_MS = 2200;

    /**
     * Animation state shared by play and the render methods, all of it overwritten by the next
     * play call.
     */
    private static boolean active = false;
    private static long startMs = 0;
    private static boolean up = false;
    private static class_2960 sheet = null;            // null => static-image fallback
    private static int shieldTier = 0;                 // 0-4
    private static String rankName = "";
    private static int deltaElo = 0;
    private static int newElo = 0;
    /**
     * Set once the filter modes have been applied, so later plays skip that step.
     */
    private static boolean smoothed = false;

    /**
     * Ranks 1 to 3 map to tier 0, 4 to 6 to tier 1, 7 to 9 to tier 2, exactly 10 to tier 3, and
     * anything above 10 to tier 4. Zero and negative ranks land in tier 0.
     */
    private static int tierOf(int rank) {
        if (rank <= 3) return 0; if (rank <= 6) return 1; if (rank <= 9) return 2; if (rank == 10) return 3; return 4;
    }

    public static void play(RankChangePacket p) {
        // With the rank unchanged, the ELO change decides: a gain is shown as up.
        up = p.newRank() > p.oldRank() || p.newRank() == p.oldRank() && p.newElo() > p.oldElo();
        int tierFrom = tierOf(p.oldRank()), tierTo = tierOf(p.newRank());
        // Only play a sheet when the rank crosses a tier step; same-tier changes use the static card.
        if (tierFrom != tierTo) {
            // For example, going from rank 5 to rank 8 is tier 1 to tier 2 upward, giving
            // SHEETS_UP[1], and going from 8 to 5 is down from tier 2, giving SHEETS_DOWN[1].
            int idx = up ? Math.min(3, Math.max(0, tierTo - 1)) : Math.min(3, Math.max(0, tierFrom - 1));
            sheet = (up ? SHEETS_UP : SHEETS_DOWN)[idx];
        } else { sheet = null; }
        // The shield follows the new tier even on a relegation.
        shieldTier = tierTo;
        rankName = p.rankName() == null ? "" : p.rankName();
        // deltaElo may be negative, and the pill's sign and color come from it and from up.
        deltaElo = p.newElo() - p.oldElo();
        newElo = p.newElo();
        startMs = class_156.method_658();
        active = true;
        enableSmoothing();
        // A failure in the sound lookup or playback is swallowed, so the visual still runs.
        try {
            var mc = class_310.method_1551();
            mc.method_1483().method_4873(class_1109.method_4758(up ? SND_UP : SND_DOWN, 1.0f));
        } catch (Throwable ignored) {}
    }

    /**
     * Each texture has its own try block, so one failing lookup leaves the filter modes of the
     * others set.
     */
    private static void enableSmoothing() {
        if (smoothed) return; smoothed = true;
        var mc = class_310.method_1551();
        for (class_2960 t : new class_2960[]{SHEETS_UP[0], SHEETS_UP[1], SHEETS_UP[2], SHEETS_UP[3],
                SHEETS_DOWN[0], SHEETS_DOWN[1], SHEETS_DOWN[2], SHEETS_DOWN[3]}) {
            try {
                mc.method_1531().method_4619(t).method_4527(false, false); // sharp
            } catch (Throwable ignored) {}
        }
        for (class_2960 t : new class_2960[]{SHIELDS[0], SHIELDS[1], SHIELDS[2], SHIELDS[3], SHIELDS[4],
                TEX_BACKDROP, TEX_PILL_GREEN, TEX_PILL_RED}) {
            try {
                mc.method_1531().method_4619(t).method_4527(true, false); // smooth
            } catch (Throwable ignored) {}
        }
    }

    public static void render(class_332 g) {
        if (!active) return;
        class_310 mc = class_310.method_1551();
        // Without a player the animation is cancelled rather than paused, so it does not resume
        // later.
        if (mc.field_1724 == null) { active = false; return; }
        long t = class_156.method_658() - startMs;
        // Blending is needed in both paths because their alpha is applied through the shader tint.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            if (sheet != null) renderFrames(g, t);
            else renderStatic(g, t);
        } finally {
            g.method_51422(1f, 1f, 1f, 1f);   // always restore GUI tint + blend state
            RenderSystem.disableBlend();
        }
    }

    private static void renderFrames(class_332 g, long t) {
        long animMs = FRAMES * FRAME_MS;
        long total = animMs + HOLD_MS + FADE_MS;
        if (t >= total) { active = false; return; }

        float master = Math.min(1f, t / (float) IN_MS);
        // master ramps from 0 to 1 over the first 180 ms and back down over the last 420 ms. For
        // example, t = 2910 gives 1 - (2910 - 2700) / 420 = 0.5.
        if (t > animMs + HOLD_MS) master = Math.min(master, 1f - (t - animMs - HOLD_MS) / (float) FADE_MS);
        master = clamp01(master);

        class_310 mc = class_310.method_1551();
        // The GUI scale is forced to 1 when not positive, so the divisions below never divide by
        // zero.
        double gs = mc.method_22683().method_4495(); if (gs <= 0) gs = 1;
        // Integer device-pixel scale: 2x on tall windows, reduced until the frame fits 90% of the window width.
        int k = mc.method_22683().method_4506() >= 1900 ? 2 : 1;
        while (k > 1 && FRAME_W * k > mc.method_22683().method_4489() * 0.9) k--;
        // Placement is computed in device pixels and converted back to GUI units. For example, k =
        // 2 at GUI scale 3 gives sPx ≈ 0.667, so the 640 px frame spans about 427 GUI units, which
        // is 1280 device pixels.
        float sPx = (float) (k / gs);                              // GUI units per sheet pixel
        float dwG = FRAME_W * sPx, dhG = FRAME_CROP_H * sPx;      // uniform width+height → no distortion
        // The frame is centered horizontally and placed 10% down the window, computed in device
        // pixels and then divided by the GUI scale.
        int xScr = Math.round((mc.method_22683().method_4489() - FRAME_W * k) / 2.0f);
        int yScr = Math.round(mc.method_22683().method_4506() * 0.10f);
        float xG = (float) (xScr / gs), yG = (float) (yScr / gs);

        // Backdrop colored card behind the animation.
        int bx = (int) xG - 14, by = (int) yG - 12;
        // The card extends 14 units beyond the frame on each side, 12 above and 22 below, leaving
        // room for the subtitle line.
        int bw = (int) dwG + 28, bh = (int) dhG + 12 + 22;
        blitColored(g, TEX_BACKDROP, bx, by, bw, bh, 1280, 800, master * 0.96f);

        // The frame index is clamped at 31 so the last frame stays on screen through the hold and
        // the fade. For example, frame 13 is column 1, row 3.
        int frame = (int) Math.min(FRAMES - 1, t / FRAME_MS);
        int col = frame % 4, row = frame / 4;
        g.method_51448().method_22903();
        g.method_51448().method_46416(xG, yG, 0f);   // move to the frame origin…
        g.method_51448().method_22905(sPx, sPx, 1f); // …and map sheet pixels to GUI units
        g.method_51422(1f, 1f, 1f, master);
        // V steps by the full 360 px row stride while only 312 px are sampled, so the lower part
        // of each tile is never drawn.
        g.method_25293(sheet, 0, 0, FRAME_W, FRAME_CROP_H, col * (float) FRAME_W, row * (float) FRAME_H,
                FRAME_W, FRAME_CROP_H, SHEET_W, SHEET_H);
        g.method_51422(1f, 1f, 1f, 1f);
        g.method_51448().method_22909();

        // ELO change pill, popping in around its center.
        long pillAt = 700;
        // The pill appears 700 ms in and pops to full size over 240 ms.
        if (t > pillAt) {
            float pk = popScale(Math.min(1f, (t - pillAt) / 240f));
            drawEloPill(g, bx + bw - 10, by + 9, pk, master);
        }
        // Bottom subtitle.
        String line = stripCodes(rankName) + " §7· " + fmt(newElo) + " ELO";
        tsC(g, line, bx + bw / 2f, by + bh - 14, 0.62f, withAlpha(0xFFE8EAF0, master), true);
    }

    private static void renderStatic(class_332 g, long t) {
        // The static card lasts 2200 ms, fading in over 180 ms and fading out from 1780 ms onward.
        if (t >= STATIC_MS) { active = false; return; }
        float master = Math.min(1f, t / (float) IN_MS);
        if (t > STATIC_MS - FADE_MS) master = Math.min(master, (STATIC_MS - t) / (float) FADE_MS);
        master = clamp01(master);

        int sw = g.method_51421(), sh = g.method_51443();
        float cx = sw / 2f;
        int by = (int) (sh * 0.09f);
        int bw = 210, bh = 150;
        int bx = (int) (cx - bw / 2f);
        blitColored(g, TEX_BACKDROP, bx, by, bw, bh, 1280, 800, master * 0.96f);

        String title = up ? "RANK UP!" : "RANK DOWN";
        tsC(g, title, cx, by + 14, 1.25f, withAlpha(up ? 0xFF8BE04A : 0xFFE0654A, master), true);

        // Shield pops in at center (eased).
        float pk = popScale(Math.min(1f, t / 320f));
        // The shield pops in over 320 ms with overshoot, so it briefly exceeds 58 by 65 before
        // settling.
        int sdw = (int) (58 * pk), sdh = (int) (65 * pk);
        float scy = by + 74;
        g.method_51422(1f, 1f, 1f, master);
        // The tier is clamped to 0 to 4 to stay inside the SHIELDS array.
        g.method_25293(SHIELDS[Math.max(0, Math.min(4, shieldTier))],
                (int) (cx - sdw / 2f), (int) (scy - sdh / 2f), sdw, sdh, 0f, 0f, 312, 352, 312, 352);
        g.method_51422(1f, 1f, 1f, 1f);

        // Here the pill comes in sooner than in the sheet path, at 380 ms.
        if (t > 380) {
            float pp = popScale(Math.min(1f, (t - 380) / 240f));
            drawEloPill(g, bx + bw - 10, by + 9, pp, master);
        }
        String line = stripCodes(rankName) + " §7· " + fmt(newElo) + " ELO";
        tsC(g, line, cx, by + bh - 15, 0.62f, withAlpha(0xFFE8EAF0, master), true);
    }

    private static void drawEloPill(class_332 g, int rightX, int topY, float scale, float alpha) {
        // %+d always prints a sign, for example +25 ELO or -12 ELO, and zero shows as +0 ELO.
        String txt = String.format(Locale.ROOT, "%+d ELO", deltaElo);
        float tw = class_310.method_1551().field_1772.method_1727(txt) * 0.55f;
        // The width fits the text drawn at 0.55 scale plus 12 units of padding, and is never under
        // 30.
        int pw = (int) Math.max(30, tw + 12), ph = 12;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        float cxp = rightX - pw / 2f, cyp = topY + ph / 2f;
        // Translating to the pill's center, scaling, then translating back makes the pop scale
        // about the center instead of the pose origin.
        pose.method_46416(cxp, cyp, 0f);
        pose.method_22905(scale, scale, 1f);
        pose.method_46416(-cxp, -cyp, 0f);
        g.method_51422(1f, 1f, 1f, clamp01(alpha));
        g.method_25293(up ? TEX_PILL_GREEN : TEX_PILL_RED, rightX - pw, topY, pw, ph, 0f, 0f, 240, 88, 240, 88);
        g.method_51422(1f, 1f, 1f, 1f);
        int txtColor = up ? withAlpha(0xFF1C3A08, alpha) : withAlpha(0xFFFFF0EC, alpha);
        tsC(g, txt, rightX - pw / 2f, topY + 3.2f, 0.55f, txtColor, true);
        pose.method_22909();
    }

    /**
     * Returns 0 at in = 0 and 1 at in = 1, peaking near 1.1 around in ≈ 0.58, which gives the
     * overshoot.
     */
    private static float popScale(float in) { // ease-out-back overshoot
        float back = 1.70158f;
        float r = in - 1f;
        return 1f + r * r * ((back + 1f) * r + back);
    }

    private static void blitColored(class_332 g, class_2960 t, int x, int y, int w, int h, int texW, int texH, float alpha) {
        g.method_51422(1f, 1f, 1f, clamp01(alpha));
        g.method_25293(t, x, y, w, h, 0f, 0f, texW, texH, texW, texH);
        g.method_51422(1f, 1f, 1f, 1f);
    }

    private static float clamp01(float f) { return f < 0 ? 0 : Math.min(f, 1); }
    /**
     * Removes every section sign together with the character that follows it, then trims. A null
     * input gives an empty string.
     */
    private static String stripCodes(String s) { return s == null ? "" : s.replaceAll("§.", "").trim(); }
    /**
     * Groups digits with commas under Locale.ROOT, so 12345 becomes 12,345.
     */
    private static String fmt(int n) { return String.format(Locale.ROOT, "%,d", n); }
    private static int withAlpha(int argb, float alpha) {
        // Scales the color's own alpha by the factor, so 0xFF at 0.5 gives 127.
        int a = (int) (((argb >>> 24) & 0xFF) * clamp01(alpha));
        if (a < 5) a = 5; // keep a minimum alpha of 5
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /** Text at a float scale, centered on centerX, with a drop shadow. */
    private static void tsC(class_332 g, String s, float centerX, float y, float sc, int color, boolean bold) {
        class_310 mc = class_310.method_1551();
        float w = mc.field_1772.method_1727(s) * sc;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        // The left edge is centerX minus half the scaled width, and both coordinates are divided
        // by the scale to undo the pose scaling.
        int sx = Math.round((centerX - w / 2f) / sc), sy = Math.round(y / sc);
        g.method_51433(mc.field_1772, s, sx + 1, sy + 1, 0x66000000, false); // shadow
        g.method_51433(mc.field_1772, s, sx, sy, color, false);
        // Bold: re-draw 1px to the right.
        if (bold) g.method_51433(mc.field_1772, s, sx + 1, sy, color, false);
        pose.method_22909();
    }
}
