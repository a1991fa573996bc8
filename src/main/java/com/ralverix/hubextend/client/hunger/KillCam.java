/*
 * Runs a timed cinematic after a kill. start records the victim spot, the card text and the
 * duration, and plays sounds. frame computes a camera pose orbiting that spot, and renderHud draws
 * the letterbox overlay. All state is static. active() ends the cam once its duration has passed,
 * and stop can end it early and reports a skip with HungerClient.sendOp. frame writes weight,
 * which fovScale reads, so the FOV punch-in follows the same blend as the camera. frame also fixes
 * the orbit's starting angle on its first call after each start.
 */
package com.ralverix.hubextend.client.hunger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/** The killcam: a brief orbit around the spot the victim fell, with
 *  letterbox bars. It only moves the camera. */
@Environment(EnvType.CLIENT)
public final class KillCam {
    private KillCam() {}

    /**
     * start holds the wall-clock ms at start, and vx, vy, vz the orbit target. color is RGB only,
     * and spin is +1 or −1.
     */
    private static boolean active;
    private static long start;
    private static int durMs = 3000;
    private static double vx, vy, vz;
    private static int kills, left, color = 0xFF4B4B;
    private static boolean finalKill;
    private static String victim = "", with = "", mon = "";
    private static boolean init;
    private static double theta0;
    private static int spin = 1;
    private static double weight; // 0..1 camera mix

    /**
     * Calling start again while active restarts everything from the new kill.
     */
    static void start(int ticks, int kills, int left, String victim, double x, double y, double z, int color, boolean finalKill, String with, String mon) {
        active = true;
        start = System.currentTimeMillis();
        // Ticks become milliseconds at 50 each, clamped to 1 to 8 seconds: 40 ticks give 2000 ms,
        // 10 give 1000 and 200 give 8000.
        durMs = Math.max(1000, Math.min(8000, ticks * 50));
        vx = x; vy = y; vz = z;
        KillCam.kills = kills; KillCam.left = left; KillCam.color = color & 0xFFFFFF;
        KillCam.finalKill = finalKill;
        KillCam.victim = victim == null ? "" : victim;
        KillCam.with = with == null ? "" : with;
        KillCam.mon = mon == null ? "" : mon;
        // Clearing init makes the next frame recompute theta0 from wherever the camera is then.
        init = false;
        spin = (kills & 1) == 0 ? 1 : -1; // direction alternates with the kill count
        weight = 0;
        // The sounds play at once; sound swallows any failure, so a bad id cannot stop the cam
        // from starting.
        sound("item.trident.riptide_3", 0.7f, 0.8f);
        sound("block.respawn_anchor.deplete", 0.9f, 0.6f);
        sound("entity.player.attack.crit", 0.8f, 0.7f);
        if (finalKill) sound("ui.toast.challenge_complete", 0.8f, 1.0f);
    }

    public static boolean active() {
        // Expiry is checked only when this is queried, so the cam stays flagged active until
        // something calls it.
        if (active && System.currentTimeMillis() - start > durMs) stop(false);
        return active;
    }

    /** Ends the cam; when skipped, tells the server. */
    static void stop(boolean skipped) {
        // Repeated calls do nothing, so a skip is reported at most once per cam.
        if (!active) return;
        active = false;
        weight = 0;
        if (skipped) HungerClient.sendOp(2, 0);
    }

    /** FOV multiplier while active, a small punch-in. */
    public static double fovScale() { return 1.0 - 0.18 * weight; }

    /**
     * Clamped smoothstep: 0.25 maps to 0.15625, 0.5 to 0.5, and anything past 1 to 1.
     */
    private static double smooth(double k) { k = class_3532.method_15350(k, 0, 1); return k * k * (3 - 2 * k); }

    /**
     * The difference is wrapped to −180..180 degrees first, so blending from yaw 350 toward 10 at
     * k = 0.5 gives 360, not 180.
     */
    private static double lerpAngle(double a, double b, double k) {
        return a + class_3532.method_15338(b - a) * k;
    }

    /** The camera frame to render: x, y, z, yaw, pitch and blend weight, or null without a world. */
    public static double[] frame(double camX, double camY, double camZ, float camYaw, float camPitch) {
        // frame does not check active; callers decide when to use it.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        double t = class_3532.method_15350((System.currentTimeMillis() - start) / (double) durMs, 0, 1);
        // The orbit centres 1.1 blocks above the recorded victim position.
        class_243 c = new class_243(vx, vy + 1.1, vz);
        if (!init) {
            init = true;
            // The orbit starts at the camera's current horizontal bearing from the centre, so the
            // first frame sits on the player's side.
            theta0 = Math.atan2(camZ - c.field_1350, camX - c.field_1352);
        }
        double s = smooth(t);
        // Over the eased duration the camera sweeps 110 degrees, in the direction set by spin. The
        // radius shrinks from 7.5 to 4.6 and the height from 3.4 to 1.7.
        double ang = theta0 + spin * Math.toRadians(110) * s;
        double r = class_3532.method_16436(s, 7.5, 4.6);  // pull in
        double h = class_3532.method_16436(s, 3.4, 1.7);
        class_243 o = c.method_1031(Math.cos(ang) * r, h, Math.sin(ang) * r);
        // don't clip into a wall
        class_3965 hit = mc.field_1687.method_17742(new class_3959(
                c, o, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, class_3726.method_16194()));
        // On a block hit, the camera is put 0.35 back toward the centre from the hit point, so it
        // stays in front of the wall.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            class_243 dir = o.method_1020(c).method_1029();
            o = hit.method_17784().method_1020(dir.method_1021(0.35));
        }
        class_243 d = c.method_1020(o);
        // atan2 minus 90 degrees gives the game's yaw, where 0 faces +z; a target below the camera
        // yields a positive pitch, which looks down.
        double yaw = Math.toDegrees(Math.atan2(d.field_1350, d.field_1352)) - 90;
        double pitch = -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
        // blend in/out so it doesn't snap on and off
        double in = smooth(t / 0.14);
        // The blend rises over the first 14% and falls over the last 12%; at 3000 ms that is 420
        // ms in and 360 ms out.
        double out = smooth((1 - t) / 0.12);
        double w = Math.min(in, out);
        weight = w;
        // Order: x, y, z, yaw, pitch, weight. At weight 0 the player's own camera comes back
        // unchanged.
        return new double[] {
                class_3532.method_16436(w, camX, o.field_1352),
                class_3532.method_16436(w, camY, o.field_1351),
                class_3532.method_16436(w, camZ, o.field_1350),
                lerpAngle(camYaw, yaw, w),
                class_3532.method_16436(w, camPitch, pitch),
                w
        };
    }

    private static void sound(String id, float volume, float pitch) {
        try {
            class_3414 se = class_3414.method_47908(class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(se, pitch, volume));
        } catch (Throwable ignored) {
        }
    }

    /** The cinematic frame: letterbox bars, flash, and a name card. */
    static void renderHud(class_332 g) {
        // Timing comes from the same start and durMs as frame, but the overlay fades on its own
        // curve, independent of weight.
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        long now = System.currentTimeMillis();
        long el = now - start;
        double t = class_3532.method_15350(el / (double) durMs, 0, 1);
        int w = g.method_51421();
        int h = g.method_51443();

        // The bars grow over the first 350 ms and shrink over the last 300 ms; each bar is 12% of
        // the screen height at full size.
        double bars = Math.min(smooth(el / 350.0), smooth((durMs - el) / 300.0));
        int bh = (int) Math.round(h * 0.12 * bars);
        int accent = 0xFF000000 | color;

        // soft dim + a red flash at the start
        g.method_25294(0, 0, w, h, ((int) (56 * bars)) << 24);
        if (el < 260) {
            // The red flash falls from alpha 110 to 0 over the first 260 ms.
            int flash = (int) (110 * (1 - el / 260.0));
            g.method_25294(0, 0, w, h, (flash << 24) | 0xC81E1E);
        }
        // the bars themselves
        g.method_25294(0, 0, w, bh, 0xFF000000);
        g.method_25294(0, h - bh, w, h, 0xFF000000);
        if (bh > 2) {
            // a hairline of the accent colour against the bars
            g.method_25294(0, bh - 1, w, bh, (accent & 0xFFFFFF) | 0x90000000);
            g.method_25294(0, h - bh, w, h - bh + 1, (accent & 0xFFFFFF) | 0x90000000);
            // the cam's remaining time
            int lw = (int) (w * (1.0 - t));
            g.method_25294(w / 2 - lw / 2, h - 2, w / 2 + lw / 2, h - 1, 0xFFFF4B4B);
        }
        // Below 15% bar height all text is skipped, so nothing flickers in while the bars are
        // thin.
        if (bars < 0.15) return;

        int alpha = (int) (255 * class_3532.method_15350(bars, 0, 1));
        int a24 = Math.max(5, alpha) << 24;
        // The header is drawn only when the bar is at least 12 pixels tall; ty centres the text in
        // the top bar.
        if (bh >= 12) {
            int ty = bh / 2 - 4;
            // a blinking REC dot
            boolean blink = (now / 500) % 2 == 0;
            g.method_51433(font, "●", 10, ty, a24 | (blink ? 0xFF3B3B : 0x7A1A1A), false);
            g.method_51439(font, class_2561.method_43470("KILLCAM").method_27692(class_124.field_1067), 20, ty, a24 | 0xFFFFFF, false);
            String right = "⚔ " + kills + "   ·   " + left + " LEFT";
            g.method_51433(font, right, w - 10 - font.method_1727(right), ty, a24 | 0xE8E8E8, false);
        }

        // the slam: ELIMINATED / VICTORY punches in
        double pop = smooth((el - 120) / 220.0);
        if (pop > 0) {
            String head = finalKill ? "V I C T O R Y" : "E L I M I N A T E D";
            int headCol = finalKill ? 0xFFC53D : 0xFF4B4B;
            float sc = (float) (2.1 + 0.5 * (1 - pop));
            // The headline sits 46 pixels above the bottom bar and moves with it.
            int cy = h - bh - 46;
            g.method_51448().method_22903();
            g.method_51448().method_46416(w / 2f, cy, 0);
            g.method_51448().method_22905(sc, sc, 1);
            // a dark backing so it reads over any sky
            class_2561 hc = class_2561.method_43470(head).method_27692(class_124.field_1067);
            int hw = font.method_27525(hc);
            int ha = Math.max(5, (int) (alpha * pop)) << 24;
            // A dark copy drawn one pixel down-right first acts as a shadow.
            g.method_51439(font, hc, -hw / 2 + 1, 1, ha | 0x3A0000, false);
            g.method_51439(font, hc, -hw / 2, 0, ha | headCol, false);
            g.method_51448().method_22909();
            // the accent rule under the headline
            int lw = (int) (180 * pop);
            // The rule widens to 180 pixels as pop reaches 1.
            g.method_25294(w / 2 - lw / 2, cy + 22, w / 2 + lw / 2, cy + 23, ((int) (alpha * pop) << 24) | color);
        }

        // the name card
        double pop2 = smooth((el - 280) / 260.0);
        if (pop2 > 0) {
            int ya = Math.max(5, (int) (alpha * pop2)) << 24;
            int cy = h - bh - 46 + 28 + (int) (6 * (1 - pop2));
            g.method_51448().method_22903();
            g.method_51448().method_46416(w / 2f, cy, 0);
            g.method_51448().method_22905(1.35f, 1.35f, 1);
            class_2561 name = class_2561.method_43470(victim).method_27692(class_124.field_1067);
            g.method_51439(font, name, -font.method_27525(name) / 2, 0, ya | 0xFFFFFF, true);
            g.method_51448().method_22909();
            StringBuilder sub = new StringBuilder();
            if (!mon.isEmpty()) sub.append(mon).append("  ·  ");
            if (!with.isEmpty()) sub.append("with ").append(with);
            String s2 = sub.toString();
            // Removes the five-character separator when a mon value is present but with is empty.
            if (s2.endsWith("  ·  ")) s2 = s2.substring(0, s2.length() - 5);
            if (!s2.isEmpty()) g.method_51433(font, s2, w / 2 - font.method_1727(s2) / 2, cy + 15, ya | 0xA9A9B8, true);
        }

        // skip hint
        if (bh >= 12) {
            String skip = "[SPACE] SKIP";
            g.method_51448().method_22903();
            // The x uses the scaled text width, so after the 0.75 scale the hint ends 10 pixels
            // from the right edge.
            g.method_51448().method_46416(w - 10 - font.method_1727(skip) * 0.75f, h - bh / 2f - 3, 0);
            g.method_51448().method_22905(0.75f, 0.75f, 1);
            g.method_51433(font, skip, 0, 0, a24 | 0x8A8A99, false);
            g.method_51448().method_22909();
        }
    }
}
