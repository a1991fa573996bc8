package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.pokeattack.PokeShake;

import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Client-side state for ultimate moves: a first-person cut-in plus a third-person cinematic camera while YOU cast
 * one, and a warning banner when someone else does. Everything is timed off System.currentTimeMillis so it stays
 * smooth on any frame rate, and the camera is kept out of walls.
 */
@Environment(EnvType.CLIENT)
public final class UltCine {
    private UltCine() {}

    // Camera framings, picked by bits 8..11 of the start flags; 0 or an unknown value falls back to the default arc.
    private static final int CAM_DOLLY   = 1;
    private static final int CAM_CRANE   = 2;
    private static final int CAM_WHIP    = 3;
    private static final int CAM_LOW     = 4;
    private static final int CAM_FLANK   = 5;
    private static final int CAM_SWOOP   = 6;
    private static final int CAM_SKY     = 7;
    private static final int CAM_SNAP    = 8;
    private static final int CAM_ECLIPSE = 9;

    // Flag bits of a cast.
    static final int CASTER = 1, NEARBY = 2, BOSS = 4;

    /**
     * There is one own cast and one foreign cast at a time; a new cast replaces the previous one
     * in its slot.
     */
    private static Play mine;
    private static Play other;
    // Blend weight of the cinematic camera, 0..1.
    private static double weight;

    public static boolean locksView() {
        return camActive();
    }

    public static double fovScale() {
        Play p = mine; if (p == null) return 1.0;
        long t = System.currentTimeMillis() - p.start;
        double k = 1.0;
        // A slight FOV pull-in during the windup, and a quick widening "snap" right after the release.
        if (camActive()) k -= 0.13 * weight;
        // Right after the release the FOV widens by up to 11%, decaying quadratically over 380 ms.
        // Halfway, at 190 ms, the factor is 1 + 0.11*0.25 = 1.0275.
        if (t >= p.windup && t < p.windup + 380) { double q = (t - p.windup) / 380.0; k *= 1.0 + 0.11 * (1.0 - q) * (1.0 - q); }
        return k;
    }

    /** Fires the release effects once the windup is over and drops finished casts. */
    public static void update() {
        long now = System.currentTimeMillis();
        Play p = mine;
        if (p != null) {
            long t = now - p.start;
            // The released flag makes the release effects fire once, even though update runs every
            // frame.
            if (!p.released && t >= p.windup) {
                p.released = true;
                CineGrade.impact(2);
                CineGrade.flash(HungerWheel.lighten(0xFF000000 | p.typeColor, 0.75f), 0.75f, 260);
                PokeShake.shake(1.0f, 750);
                sound("entity.firework_rocket.large_blast", 0.7f, 0.6f);
                sound("item.trident.thunder", 0.25f, 1.6f);
            }
            // A cast is kept for 200 ms past its total before it is dropped.
            if (t > p.total + 200) mine = null;
        }
        Play o = other;
        if (o != null) {
            long t = now - o.start;
            if (!o.released && t >= o.windup) {
                o.released = true;
                // This is the same busy window as in start(): our own cast, from its start until
                // 1700 ms after its release. While it runs, another cast's grade, impact and flash
                // are skipped, but its shake and sound still play.
                boolean mineBusy = mine != null && now < mine.start + mine.windup + 1700L;
                // Boss casts get their grade and sounds at start, so nothing fires at their
                // release.
                if ((o.flags & BOSS) == 0) {
                    // Closer casts hit harder; beyond 40 blocks nothing happens.
                    float near = class_3532.method_15363(1f - o.dist / 40f, 0f, 1f);
                    if (near > 0.05f) {
                        if (!mineBusy) {
                            CineGrade.play(o.style, o.accent, 0.45f + 0.4f * near, 110, now + 650L, 550);
                            if (o.dist < 18f) CineGrade.impact(1);
                            CineGrade.flash(HungerWheel.lighten(0xFF000000 | o.typeColor, 0.75f), 0.45f * near, 200);
                        }
                        PokeShake.shake(0.65f * near, 550);
                        if (near > 0.2f) sound("entity.firework_rocket.large_blast", 0.45f * near, 0.7f);
                    }
                }
            }
            if (t > o.total + 200) other = null;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Play {
        int flags;
        int cam;        // cinematic framing for this cast (flags bits 8..11)
        int band;       // how it presents on screen (flags bits 12..15)
        long start;     // start time in ms
        long seed;      // per-cast RNG seed for reproducible particles
        int windup = 1200;
        int total = 2400;
        int entityId = -1;
        /**
         * start() replaces null names with "", so the renderers can call toUpperCase and isEmpty
         * without null checks.
         */
        String ult = "";
        String poke = "";
        String trainer = "";
        String style = "";
        int accent = 0xFFFFFFFF;
        /**
         * This holds RGB only; drawing ORs in an opaque alpha.
         */
        int typeColor = 0xFFFFFF;
        float dist;
        boolean released;
        // Camera-only state: the spawn-time heading (third-person cam orbits around it) and whether to start on the
        // caster's left or right shoulder.
        boolean camInit;
        double baseYaw;
        int side = 1;
    }

    /** A cast just started. */
    static void start(int entity, int flagsIn, int windupMs, String ultName, int accentRgb, int typeRgb, int totalMs,
                      float distance, String style, String pokemon, String trainerName) {
        Play p = new Play();
        // Only the low byte is kept as cast flags (CASTER, NEARBY, BOSS). The camera and band
        // codes live in bits 8..15 and are read separately below.
        p.flags = flagsIn & 0xFF;
        p.cam = (flagsIn >> 8) & 0xF;                    // 0 = default arc
        p.band = (flagsIn >> 12) & 0xF;                  // 0 = default band
        // The start time doubles as the particle seed, so every frame of one cast redraws the same
        // sparks and streaks.
        p.start = System.currentTimeMillis(); p.seed = p.start;
        // Windup is held to 200..6000 ms and total to at least windup+300 and at most 12000. Since
        // windup never exceeds 6000, the floor never passes the ceiling. For example, windupMs 50
        // and totalMs 100 give a windup of 200 and a total of 500.
        p.windup = Math.max(200, Math.min(6000, windupMs));
        p.total = Math.max(p.windup + 300, Math.min(12_000, totalMs));
        p.entityId = entity; p.ult = ultName == null ? "" : ultName; p.poke = pokemon == null ? "" : pokemon;
        p.trainer = trainerName == null ? "" : trainerName; p.style = style == null ? "" : style;
        p.accent = accentRgb; p.typeColor = typeRgb & 0xFFFFFF; p.dist = distance;
        // Alternate shoulder per cast so repeated ults don't feel like the same take. Deterministic — no Math.random.
        p.side = (p.start / 7L) % 2 == 0 ? 1 : -1;
        long now = p.start;
        // Our own cast takes the mine slot and returns early, so it never shows as someone else's
        // warning. Weight starts at 0 so the blend-in begins fresh.
        if ((p.flags & CASTER) != 0) {
            mine = p;
            weight = 0;
            // Own cast: color grade through the release, preload, and the power-up sounds.
            CineGrade.play(p.style, p.accent, 1.0f, 320, now + p.windup + 950L, 650);
            CineGrade.preload(p.windup + 1700);
            sound("item.trident.riptide_2", 0.65f, 1.15f);
            sound("block.beacon.power_select", 0.55f, 0.7f);
            return;
        }
        // Only the latest foreign cast is kept; a new one replaces any that is still running.
        other = p;
        // While our own cast is still playing, others' casts don't touch the grade.
        boolean mineBusy = mine != null && now < mine.start + mine.windup + 1700L;
        if ((p.flags & BOSS) != 0) {
            // The boss grade runs until 700 ms before the cast ends. An empty style falls back to
            // "diabolic", and casts 40 or more blocks away get the weaker strength.
            if (!mineBusy) { CineGrade.play(p.style.isEmpty() ? "diabolic" : p.style, p.accent, p.dist < 40 ? 0.62f : 0.4f, 450, now + p.total - 700L, 700); CineGrade.preload(p.total); }
            sound("entity.elder_guardian.curse", 0.35f, 1.4f);
            sound("block.respawn_anchor.charge", 0.6f, 0.6f);
        } else {
            if (!mineBusy && p.dist < 40) CineGrade.preload(p.windup + 400); // nearby casts get the grade ready
            sound("block.beacon.activate", 0.3f, 1.7f);
        }
    }

    static void stop() { mine = null; other = null; weight = 0; }

    /** Only our own cast (cut-in and camera); others' warnings keep running. */
    static void stopMine() { mine = null; weight = 0; }

    // ---------- third-person camera ----------

    /** True while the cinematic view drives the camera: from the start until just past the release. */
    public static boolean camActive() {
        Play p = mine; if (p == null) return false;
        long t = System.currentTimeMillis() - p.start;
        // This ends 40 ms after the windup. By then frame() has already blended its weight down to
        // 0, so the handoff does not jump.
        return t >= 0 && t < p.windup + 40;
    }

    /** Per-move camera recipe: eased motion around the spawn-time heading, with the look target decoupled from the
     *  camera position. Returns {x, y, z, yaw, pitch, weight} blended with the real camera, or null when inactive. */
    public static double[] frame(double camX, double camY, double camZ, float camYaw, float camPitch, float partial) {
        Play pl = mine;
        // Clearing the weight here stops fovScale from keeping the pull-in once the cinematic ends
        // or the cast is dropped.
        if (pl == null || !camActive()) { weight = 0; return null; }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        class_1297 e = mc.field_1687.method_8469(pl.entityId);
        if (e == null) { weight = 0; return null; }
        long t = System.currentTimeMillis() - pl.start;
        // The heading is captured once, on the first drawn frame. Every framing orbits around it,
        // even if the caster turns.
        if (!pl.camInit) {
            pl.camInit = true;
            pl.baseYaw = mc.field_1724 != null ? mc.field_1724.method_36454() : e.method_36454();
        }
        int side = pl.side;
        class_243 pos = e.method_30950(partial);
        // Height and width are floored at 0.6 so very small entities still get a usable focus and
        // distance.
        double h = Math.max(0.6, e.method_17682());
        double w = Math.max(0.6, e.method_17681());
        class_243 focus = pos.method_1031(0, h * 0.6, 0);       // mid-chest of the caster
        // Orbit distance scales with the caster's size and is held to 3.2..14. A caster 0.6 wide
        // and 1.8 tall gives 1.8*1.9+2.2 = 5.62.
        double dd = class_3532.method_15350(Math.max(h, w) * 1.9 + 2.2, 3.2, 14.0);
        double p = smooth(t / (double) pl.windup);
        double theta;   // orbit angle (deg) around the caster, relative to baseYaw
        double d;       // distance from the orbit origin
        double up;      // height above the orbit origin
        class_243 base = focus; // orbit origin — usually the focus
        class_243 look = focus; // where the camera points
        // Unknown framing codes fall through to the default arc.
        switch (pl.cam) {
            case CAM_DOLLY -> {   // side arc that rises up and over
                theta = side * class_3532.method_16436(p, 38, -28);
                d = dd * class_3532.method_16436(p, 1.05, 1.3);
                up = class_3532.method_16436(p, h * 0.15, h * 1.35 + 2.4);
            }
            case CAM_CRANE -> {   // side-on track past the caster
                theta = side * 92;
                d = dd;
                up = h * 0.08;
                class_243 fwd = dir(pl.baseYaw);
                // The orbit origin slides from behind to in front along the spawn heading, and the look point walks
                // along it too.
                base = focus.method_1019(fwd.method_1021(class_3532.method_16436(p, -dd * 0.55, dd * 0.45)));
                look = focus.method_1019(fwd.method_1021(class_3532.method_16436(p, 0.2, 1.4)));
            }
            case CAM_WHIP -> {    // fast wide orbit with a bob
                theta = side * class_3532.method_16436(p, -100, 170);
                d = dd * 1.12;
                up = h * 0.3 + Math.sin(p * Math.PI) * h * 0.45;
            }
            case CAM_LOW -> {     // close and high, looking down
                theta = side * class_3532.method_16436(p, 8, 40);
                d = dd * class_3532.method_16436(p, 0.3, 0.62);
                up = class_3532.method_16436(p, h * 2.6 + 6.0, h * 1.5 + 2.6);
            }
            case CAM_FLANK -> {   // three-quarter from below the feet, looking up
                theta = side * class_3532.method_16436(p, 16, 36);
                d = dd * class_3532.method_16436(p, 0.78, 0.6);
                up = -h * 0.5;
                look = focus.method_1031(0, h * class_3532.method_16436(p, 0.25, 0.5), 0); // gaze climbs the body
            }
            case CAM_SWOOP -> {   // fast push-in from far away
                // Smoothstep is applied again to the already eased progress, so the push-in is
                // slow at both ends and fast in the middle.
                double q = p * p * (3.0 - 2.0 * p);
                theta = side * class_3532.method_16436(q, 9, 3);
                d = dd * class_3532.method_16436(q, 2.5, 0.42);
                up = h * class_3532.method_16436(q, 0.35, 0.18);
                look = focus.method_1031(0, h * 0.18, 0);
            }
            case CAM_SKY -> {     // long spiral rising above the caster
                theta = side * class_3532.method_16436(p, 0, 300);
                d = dd * class_3532.method_16436(p, 1.3, 0.92);
                up = class_3532.method_16436(p, -h * 0.2, h * 1.4 + 1.6);
            }
            case CAM_SNAP -> {    // from the front, looking ahead along the spawn heading
                // 180 degrees puts the camera in front of the base heading.
                theta = 180.0 + side * class_3532.method_16436(p, 30, 14);
                d = dd * class_3532.method_16436(p, 0.9, 0.7);
                up = h * 0.55;
                look = focus.method_1019(dir(pl.baseYaw).method_1021(class_3532.method_16436(p, 4, 10)));
            }
            case CAM_ECLIPSE -> { // hold on one side, quick sweep to the other in the middle
                // The camera holds on one side until 42% of the windup, sweeps across between 42%
                // and 58%, then holds. At p=0.5 theta is 0.
                double sw = p < 0.42 ? 0.0 : (p > 0.58 ? 1.0 : smooth((p - 0.42) / 0.16));
                theta = side * class_3532.method_16436(sw, 46, -46);
                d = dd * class_3532.method_16436(p, 1.05, 0.9);
                up = h * 0.18;
            }
            default -> {          // a soft cinematic arc
                theta = side * class_3532.method_16436(p, 30, 62);
                d = dd * class_3532.method_16436(p, 1.25, 0.88);
                up = class_3532.method_16436(p, -h * 0.28, h * 0.06);
                look = focus.method_1031(0, h * 0.12, 0);
            }
        }
        double yRad = Math.toRadians(pl.baseYaw + theta);
        // The orbit offset uses the same (-sin, 0, cos) heading vector as dir(). So theta 0 sits
        // along the base heading and 180 sits on the opposite side.
        class_243 o = base.method_1019(new class_243(-Math.sin(yRad), 0, Math.cos(yRad)).method_1021(d)).method_1031(0, up, 0);
        // Keep the camera out of walls: raycast from the focus and sit just in front of anything between.
        class_3965 hit = mc.field_1687.method_17742(new class_3959(focus, o, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, class_3726.method_16194()));
        // If anything blocks the line from the focus to the camera, the camera moves to 0.3 blocks
        // short of the hit point, toward the focus.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            class_243 dv = o.method_1020(focus).method_1029();
            o = hit.method_17784().method_1020(dv.method_1021(0.3));
        }
        class_243 dl = look.method_1020(o);
        // Taking atan2(z, x) minus 90 inverts the (-sin, cos) convention above, so the yaw points
        // from the camera at the look point. The sine sway is ±0.6 degrees, with a period of about
        // 1.6 s.
        double yaw = Math.toDegrees(Math.atan2(dl.field_1350, dl.field_1352)) - 90.0 + Math.sin(t / 260.0) * 0.6; // slight sway
        // Pitch is negative when the look point is above the camera.
        double pitch = -Math.toDegrees(Math.atan2(dl.field_1351, Math.sqrt(dl.field_1352 * dl.field_1352 + dl.field_1350 * dl.field_1350)));

        // The blend is the smaller of a 200 ms ease-in and a 170 ms ease-out that ends exactly at
        // the windup. With a 1200 ms windup, t=100 gives in 0.5 and t=1115 gives out 0.5. At
        // t=windup the weight is 0, so the extra 40 ms in camActive hands back a fully real
        // camera.
        double in = smooth(t / 200.0);                       // same blend-in feel for every move
        double out = smooth((pl.windup - t) / 170.0);        // ease back to the real camera before release
        double wgt = Math.min(in, out);
        weight = wgt;
        return new double[]{ class_3532.method_16436(wgt, camX, o.field_1352), class_3532.method_16436(wgt, camY, o.field_1351), class_3532.method_16436(wgt, camZ, o.field_1350),
                lerpAngle(camYaw, yaw, wgt), class_3532.method_16436(wgt, camPitch, pitch), wgt };
    }

    private static class_243 dir(double yawDeg) {
        double r = Math.toRadians(yawDeg);
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }

    /**
     * This is smoothstep on k clamped to 0..1. An input of 0.25 gives 0.15625, 0.5 gives 0.5, and
     * anything past 1 stays 1.
     */
    private static double smooth(double k) { k = class_3532.method_15350(k, 0, 1); return k * k * (3 - 2 * k); }

    private static double lerpAngle(double from, double to, double k) {
        return from + class_3532.method_15338(to - from) * k;
    }

    // ---------- first-person cut-in ----------

    static boolean hudTakeover() {
        Play p = mine;
        if (p == null) return false;
        long t = System.currentTimeMillis() - p.start;
        return t >= 0 && t < p.windup + 120;        // hold briefly past the release
    }

    static void render(Canvas c, long now) {
        Play p = mine;
        // While our own cut-in is on screen (through windup+120, matching hudTakeover), another
        // cast's warning is not drawn.
        if (p != null && now - p.start < p.windup + 120) { cutIn(c, p, now - p.start); return; }
        Play o = other;
        if (o != null) warning(c, o, now - o.start);
    }

    private static float easeOut(float k) { k = HungerWheel.clamp(k, 0, 1); return 1 - (1 - k) * (1 - k) * (1 - k); }
    private static float easeIn(float k) { k = HungerWheel.clamp(k, 0, 1); return k * k * k; }

    /** Band dispatch. */
    private static void cutIn(Canvas c, Play p, long t) {
        // Band codes 1..4 each pick a style; 0 or any other value uses the full band.
        switch (p.band) {
            case 1 -> slash(c, p, t);
            case 2 -> manga(c, p, t);
            case 3 -> glitchBand(c, p, t);
            case 4 -> titleCard(c, p, t);
            default -> band(c, p, t);
        }
    }

    /** Letterbox bars top and bottom with a type-colored edge, fading out just before the release. */
    private static void bars(Canvas c, Play p, long t, float size) {
        int w = c.width(), h = c.height();
        int tc = 0xFF000000 | p.typeColor;
        // The bars fade in over 220 ms and fade out from windup-60 to windup+120. That end point
        // is the same moment render stops drawing the cut-in.
        float a = Math.min(easeOut(t / 220f), 1f - easeIn((t - (p.windup - 60)) / 180f));
        float bh = h * size * a;
        if (bh > 0.5f) {
            c.rect(0, 0, w, bh, 0xFF000000);
            c.rect(0, h - bh, w, h, 0xFF000000);
            c.rect(0, bh - 0.8f, w, bh, HungerWheel.alpha(tc, 0.7f * a));
            c.rect(0, h - bh, w, h - bh + 0.8f, HungerWheel.alpha(tc, 0.7f * a));
        }
    }

    /** Typewriter reveal: the prefix of {@code s} shown at time {@code t}, one glyph every {@code ms}. */
    private static String typed(String s, long t, long start, int ms) {
        if (t < start) return "";
        // One more glyph appears every ms milliseconds, with the first glyph at start itself; ms
        // below 1 counts as 1. "ABC" with start 200 and ms 38 shows "AB" at t=250. An empty string
        // gives "".
        int n = (int) Math.min(s.length(), (t - start) / Math.max(1, ms) + 1);
        return s.substring(0, n);
    }

    /** BAND SLASH — a diagonal cut: a dark veil over the upper frame, a type-colored blade with a white core and
     *  sparks along it, and the ult name typed above the blade. */
    private static void slash(Canvas c, Play p, long t) {
        int w = c.width(), h = c.height(); int windup = p.windup; int tc = 0xFF000000 | p.typeColor;
        // This reaches 0 exactly at the windup.
        float out = 1f - easeIn((t - (windup - 200)) / 200f);   // fades out over the last 200 ms of the windup
        float cut = easeOut((t - 60) / 180f);                   // the slash line sweeps across in 180 ms
        if (t > 60 && out > 0) {
            float cx = w / 2f, cy = h * 0.55f, len = (float) Math.hypot(w, h) * cut;
            float dx = len * 0.86f / 2f, dy = -len * 0.5f / 2f;      // half-extent of the blade
            // Thickness goes from 6.4 at t=60 down to 1.4 from t=320 on.
            float th = 1.4f + 5f * (float) Math.max(0, 1 - (t - 60) / 260.0); // the blade thins as it settles
            c.quad(0, 0, w, 0, w, h * 0.24f, 0, h * 0.86f, HungerWheel.alpha(0xFF000000, 0.28f * out));
            c.quad(cx - dx, cy - dy - th, cx + dx, cy + dy - th, cx + dx, cy + dy + th, cx - dx, cy - dy + th, HungerWheel.alpha(HungerWheel.lighten(tc, 0.6f), 0.9f * out));
            c.quad(cx - dx, cy - dy - 0.6f, cx + dx, cy + dy - 0.6f, cx + dx, cy + dy + 0.6f, cx - dx, cy - dy + 0.6f, HungerWheel.alpha(0xFFFFFFFF, out)); // hot white core
            // Sparks riding the seam, flung both ways.
            Random r = new Random(p.seed);
            for (int i = 0; i < 26; i++) {
                float k = r.nextFloat(); float px = cx - dx + 2 * dx * k, py = cy - dy + 2 * dy * k;
                // Each spark restarts every 300 ms, offset by its own phase, and fades as it
                // flies.
                float life = ((t / 300f) + r.nextFloat()) % 1f;
                float ox = (r.nextFloat() - 0.5f) * 60 * life, oy = (r.nextFloat() - 0.5f) * 40 * life;
                c.rect(px + ox, py + oy, px + ox + 1.6f, py + oy + 1.6f, HungerWheel.alpha(HungerWheel.lighten(tc, 0.4f), (1f - life) * out));
            }
            // Ult name, centered above the blade.
            String name = p.ult.toUpperCase(Locale.ROOT); float ns = 3.1f;
            String shown = typed(name, t, 200, 38);
            // Width is measured on the full name so the typed text stays in place as it grows.
            float nw = c.textWidth(name, true) * ns;
            float nx = cx - nw / 2f, ny = cy - 26;
            c.text(shown, nx + 2, ny + 2, ns, HungerWheel.alpha(HungerWheel.darken(tc), 0.8f * out), true, false);
            c.text(shown, nx, ny, ns, HungerWheel.alpha(0xFFFFFFFF, out), true, false);
            String small = "★ " + p.poke.toUpperCase(Locale.ROOT) + (p.trainer.isEmpty() ? "" : "  ·  " + p.trainer);
            float ss = 0.8f;
            c.text(small, cx - c.textWidth(small, true) * ss / 2f, cy + 14, ss, HungerWheel.alpha(0xFFFFC53D, easeOut((t - 380) / 200f) * out), true, true);
        }
        bars(c, p, t, 0.10f);
    }

    /** BAND MANGA — a comic panel: black gutters, a diagonal ink stripe, halftone dots on the left, a jagged speech
     *  burst with the ult name, the pokemon name as an underlined tag, and impact lines around the burst. */
    private static void manga(Canvas c, Play p, long t) {
        int w = c.width(), h = c.height(); int windup = p.windup; int tc = 0xFF000000 | p.typeColor;
        float in = easeOut((t - 40) / 220f), out = 1f - easeIn((t - (windup - 200)) / 200f);
        float a = Math.min(in, out);
        if (a > 0.01f) {
            // The gutter shrinks from 12 to 7 px as the panel eases in.
            float m = 7 + 5 * (1 - in); // gutter settles
            c.rect(0, 0, w, m, HungerWheel.alpha(0xFF000000, a));           // top bar
            c.rect(0, h - m, w, h, HungerWheel.alpha(0xFF000000, a));       // bottom bar
            c.rect(0, 0, m, h, HungerWheel.alpha(0xFF000000, a));                // left bar
            c.rect(w - m, 0, w, h, HungerWheel.alpha(0xFF000000, a));       // right bar
            // The diagonal panel divider.
            c.quad(w * 0.58f, 0, w * 0.60f + 3, 0, w * 0.42f + 3, h, w * 0.40f, h, HungerWheel.alpha(0xFF000000, a));
            // Halftone dots on the left part of the page, largest at the left edge.
            int cols = 14, rows = 9;
            for (int i = 0; i < cols; i++) for (int j = 0; j < rows; j++) {
                float x = m + 6 + i * 12 + (j % 2) * 6, y = m + 6 + h * (float) j / rows;
                // Dots stop at 40% of the width. Their radius goes from 4.0 at the left edge down
                // to 0.6 at that limit.
                if (!(x > w * 0.40f)) { float k = 1f - (x / (w * 0.40f)); float rr = 0.6f + 3.4f * k * k; c.disc(x, y, rr, HungerWheel.alpha(tc, 0.38f * a)); }
            }
            // The burst: a jagged starburst that pops in, ult name stamped in the middle.
            float bx = w * 0.62f, by = h * 0.58f, pop = 1f + 0.25f * (float) Math.max(0, 1 - (t - 120) / 160.0);
            String name = p.ult.toUpperCase(Locale.ROOT) + "!";
            float ns = 1.7f; float nw = c.textWidth(name, true) * ns;
            // Dividing by 0.8 keeps the text inside the burst. The inner roots sit at 0.82*rx,
            // which is just over half the text width plus padding.
            float rx = (nw / 2f / 0.8f + 8) * pop;
            c.push(); c.translate(bx, by);
            int spikes = 26;
            for (int i = 0; i < spikes; i++) {
                float a0 = i * 360f / spikes, a1 = (i + 1) * 360f / spikes;
                // Outer tips and inner roots alternate; draw ink burst then white fill inset for an outline.
                float r1 = i % 2 == 0 ? rx : rx * 0.82f;
                c.ring(0, 0, 0, r1 + 3, a0, a1, HungerWheel.alpha(0xFF000000, a), HungerWheel.alpha(0xFF000000, a));
            }
            for (int i = 0; i < spikes; i++) {
                float a0 = i * 360f / spikes, a1 = (i + 1) * 360f / spikes;
                float r1 = i % 2 == 0 ? rx : rx * 0.82f;
                c.ring(0, 0, 0, r1, a0, a1, HungerWheel.alpha(0xFFFFFFFF, a), HungerWheel.alpha(0xFFFFF4D6, a));
            }
            c.text(name, -nw / 2f, -4.5f * ns, ns, HungerWheel.alpha(0xFF101014, a), true, false);
            c.pop();
            // The pokemon name, underlined in the type color.
            String small = p.poke.toUpperCase(Locale.ROOT); float ss = 1.2f;
            c.text(small, w * 0.08f, h * 0.20f, ss, HungerWheel.alpha(0xFFFFFFFF, a), true, true);
            c.rect(w * 0.08f, h * 0.20f + 11, w * 0.08f + c.textWidth(small, true) * ss, h * 0.20f + 12.5f, HungerWheel.alpha(tc, a));
            // Impact lines radiating from the burst (dark slashes on the panel).
            Random r = new Random(p.seed + t / 70);
            for (int i = 0; i < 30; i++) {
                double ang = r.nextDouble() * Math.PI * 2; float r0 = rx * 1.08f + r.nextFloat() * 10, r1 = r0 + 30 + r.nextFloat() * 70;
                float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang); float wd = 0.6f + r.nextFloat() * 1.4f;
                c.quad(bx + ca * r0, by + sa * r0, bx + ca * r1 + sa * wd, by + sa * r1 - ca * wd,
                        bx + ca * r1 - sa * wd, by + sa * r1 + ca * wd, bx + ca * r0, by + sa * r0,
                        HungerWheel.alpha(0xFF000000, 0.55f * a));
            }
        }
        bars(c, p, t, 0.06f);
    }

    /** BAND GLITCH — a corrupted readout: cyan/magenta static slabs over the frame, a dark jittering band ruled in
     *  the type color, and the ult name with a chromatic split. */
    private static void glitchBand(Canvas c, Play p, long t) {
        int w = c.width(), h = c.height(); int windup = p.windup; int tc = 0xFF000000 | p.typeColor;
        float in = easeOut((t - 60) / 160f), out = 1f - easeIn((t - (windup - 200)) / 200f);
        float a = Math.min(in, out);
        if (a > 0.01f) {
            // This re-rolls every 60 ms. The band jitter below draws from the same sequence after
            // the nine slabs.
            Random r = new Random(p.seed + t / 60);
            // Static scanline slabs across the whole frame.
            for (int i = 0; i < 9; i++) {
                float y = r.nextFloat() * h, hh = 2 + r.nextFloat() * 14, off = (r.nextFloat() - 0.5f) * 40;
                c.rect(off, y, w + off, y + hh, HungerWheel.alpha(r.nextBoolean() ? 0xFF00FFFF : 0xFFFF2A6D, 0.12f * a));
            }
            // The code band: dark slab ruled in the type color, with a chromatic-split readout.
            float yMid = h * 0.62f, bandH = 40; float jit = (r.nextFloat() - 0.5f) * 6 * a;
            c.rect(0, yMid - bandH / 2 + jit, w, yMid + bandH / 2 + jit, HungerWheel.alpha(0xE8050508, a));
            c.rect(0, yMid - bandH / 2 + jit, w, yMid - bandH / 2 + 1.2f + jit, HungerWheel.alpha(tc, a));
            c.rect(0, yMid + bandH / 2 - 1.2f + jit, w, yMid + bandH / 2 + jit, HungerWheel.alpha(tc, a));
            String name = p.ult.toUpperCase(Locale.ROOT); float ns = 2.6f;
            float nx = w / 2f - c.textWidth(name, true) * ns / 2f, ny = yMid - 4.5f * ns + jit;
            // Ghost channels split + main white text.
            float split = 1.5f + 3 * (float) Math.abs(Math.sin(t / 90.0));
            c.text(name, nx - split, ny, ns, HungerWheel.alpha(0xFFFF2A6D, 0.8f * a), true, false);
            c.text(name, nx + split, ny, ns, HungerWheel.alpha(0xFF00F0FF, 0.8f * a), true, false);
            c.text(name, nx, ny, ns, HungerWheel.alpha(0xFFFFFFFF, a), true, false);
            String small = "> " + p.poke.toUpperCase(Locale.ROOT) + ".EXE  //  ULTIMATE";
            float ss = 0.75f;
            c.text(typed(small, t, 150, 18), w * 0.12f, yMid - bandH / 2 - 11 + jit, ss, HungerWheel.alpha(HungerWheel.lighten(tc, 0.4f), a), false, true);
            // A faint full-frame flicker in one of every three 120 ms steps.
            if ((t / 120) % 3 == 0) c.rect(0, 0, w, h, HungerWheel.alpha(0xFFFFFFFF, 0.04f * a));
        }
        bars(c, p, t, 0.09f);
    }

    /** BAND TITLECARD — wide letterbox, a type-colored underline drawing out from the center, the letter-spaced
     *  ult name above it and the pokemon name below. */
    private static void titleCard(Canvas c, Play p, long t) {
        int w = c.width(), h = c.height(); int windup = p.windup; int tc = 0xFF000000 | p.typeColor;
        bars(c, p, t, 0.16f);
        float in = easeOut((t - 160) / 420f), out = 1f - easeIn((t - (windup - 220)) / 220f);
        float a = Math.min(in, out);
        if (a <= 0.01f) return;
        float cy = h * 0.74f;
        // The underline draws outward from the center.
        float half = w * 0.32f * easeOut((t - 120) / 500f);
        c.rect(w / 2f - half, cy, w / 2f + half, cy + 0.8f, HungerWheel.alpha(HungerWheel.lighten(tc, 0.3f), a));
        String name = p.ult.toUpperCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        // This letter-spaces the name: "ABC" becomes "A B C ", and trim drops the trailing space.
        for (char ch : name.toCharArray()) sb.append(ch).append(' ');
        String spaced = sb.toString().trim(); float ns = 1.7f;
        c.text(spaced, w / 2f - c.textWidth(spaced, false) * ns / 2f, cy - 18, ns, HungerWheel.alpha(0xFFF4F4F8, a), false, true);
        String small = "—  " + p.poke.toUpperCase(Locale.ROOT) + "  —";
        float ss = 0.7f;
        c.text(small, w / 2f - c.textWidth(small, false) * ss / 2f, cy + 6, ss, HungerWheel.alpha(HungerWheel.lighten(tc, 0.45f), a), false, true);
    }

    /** BAND FULL — radial speed lines, a skewed band sliding through with the names, and letterbox bars. */
    private static void band(Canvas c, Play p, long t) {
        int windup = p.windup; long seed = p.seed; String poke = p.poke; String ult = p.ult; String trainer = p.trainer;
        int w = c.width(), h = c.height();
        int tc = 0xFF000000 | p.typeColor;
        float barsIn = easeOut(t / 220f), barsOut = 1f - easeIn((t - (windup - 60)) / 180f);
        float bar = Math.min(barsIn, barsOut);
        float bh = h * 0.115f * bar;

        // 1) Radial speed lines converging on the screen center.
        if (t > 90 && t < windup) {
            float la = Math.min(easeOut((t - 90) / 200f), 1f - easeIn((t - (windup - 200)) / 200f));
            Random r = new Random(seed + t / 55);
            float cx = w / 2f, cy = h * 0.47f;
            float maxR = (float) Math.sqrt(cx * cx + cy * cy) * 1.1f;
            for (int i = 0; i < 72; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                float inner = maxR * (0.36f + r.nextFloat() * 0.3f), width = 0.8f + r.nextFloat() * 3.2f;
                float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
                float x1 = cx + ca * inner, y1 = cy + sa * inner, x2 = cx + ca * maxR, y2 = cy + sa * maxR;
                float nx = -sa * width, ny = ca * width;
                int col = HungerWheel.alpha(i % 5 == 0 ? HungerWheel.lighten(tc, 0.4f) : 0xFFFFFFFF, la * (0.22f + r.nextFloat() * 0.3f));
                c.quad(x1, y1, x2 - nx, y2 - ny, x2 + nx, y2 + ny, x1, y1, col);
            }
        }

        // 2) The animated band — shadow, slab, accent core, edges, spark streaks, beam flash, names.
        float bandIn = easeOut((t - 70) / 260f), bandOut = easeIn((t - (windup - 230)) / 230f);
        if (t > 70 && bandOut < 1f) {
            float bandH = 46, skew = 22, yMid = h * 0.64f;
            // slide is -1.1 screen widths at t=70 and +1.1 once bandOut reaches 1, so the band
            // enters from the left and leaves to the right. The band stops being drawn at the
            // windup.
            float slide = (1f - bandIn) * -w * 1.1f + bandOut * w * 1.1f; // in from left, and out to the right at the end
            float y0 = yMid - bandH / 2, y1 = yMid + bandH / 2;
            float x0 = -40 + slide, x1 = w + 40 + slide;
            c.quad(x0 + skew, y0 - 3, x1 + skew, y0 - 3, x1, y1 + 3, x0, y1 + 3, 0x70000000); // drop shadow
            c.quad(x0 + skew, y0, x1 + skew, y0, x1, y1, x0, y1, 0xE80C0C12);                 // the slab
            // sk0 and sk1 are the skew at the inner slab's heights, so its sides keep the same
            // slant as the outer slab. With bandH 46, m0 is 9 below the top, so sk0 = skew*37/46.
            float m0 = y0 + 9, m1 = y1 - 9, sk0 = skew * (m0 - y1) / (y0 - y1), sk1 = skew * (m1 - y1) / (y0 - y1);
            c.quad(x0 + sk0, m0, x1 + sk0, m0, x1 + sk1, m1, x0 + sk1, m1, HungerWheel.alpha(HungerWheel.darken(tc), 0.85f));
            c.quad(x0 + skew, y0, x1 + skew, y0, x1 + skew - 0.6f, y0 + 1.6f, x0 + skew - 0.6f, y0 + 1.6f, HungerWheel.lighten(tc, 0.55f));
            c.quad(x0 + 0.6f, y1 - 1.6f, x1 + 0.6f, y1 - 1.6f, x1, y1, x0, y1, HungerWheel.lighten(tc, 0.55f));
            Random r = new Random(seed);
            for (int i = 0; i < 18; i++) { // spark streaks flying left
                float sy = y0 + 4 + r.nextFloat() * (bandH - 8), len = 30 + r.nextFloat() * 90, speed = 0.9f + r.nextFloat() * 1.4f;
                // Each streak wraps across a span of w+400, running from 200 past the right edge
                // to 200 before the left edge.
                float sx = w + 200 - ((t * speed + r.nextFloat() * 2000) % (w + 400));
                // This shifts the streak by the slab's skew at its height, so it stays inside the
                // slanted band.
                float k = (y1 - sy) / (y1 - y0) * skew;
                c.rect(sx + k + slide * 0.2f, sy, sx + k + len + slide * 0.2f, sy + 0.8f, HungerWheel.alpha(0xFFFFFFFF, 0.22f + r.nextFloat() * 0.25f));
            }
            if (t > 260 && t < 760) { // a light beam sweeping across the band
                float k = (t - 260) / 500f, gx = -120 + (w + 240) * easeOut(k) + slide;
                c.quad(gx + skew, y0, gx + 46 + skew, y0, gx + 46, y1, gx, y1, HungerWheel.alpha(0xFFFFFFFF, 0.16f * (1f - k)));
                c.quad(gx + 52 + skew, y0, gx + 60 + skew, y0, gx + 60, y1, gx + 52, y1, HungerWheel.alpha(0xFFFFFFFF, 0.22f * (1f - k)));
            }
            // big pokemon name watermark in the band
            String big = poke.toUpperCase(Locale.ROOT); float bs = 4.2f;
            c.text(big, w * 0.52f + slide * 0.6f - c.textWidth(big, true) * bs / 2f, yMid - 4.5f * bs, bs, 0x16FFFFFF, true, false);
            // move name + credits
            float tx = w * 0.17f + slide * 1.08f + skew * 0.5f;
            String small = "★ ULTIMATE  ·  " + poke.toUpperCase(Locale.ROOT);
            c.text(small, tx + 2, y0 + 4.5f, 0.82f, 0xFFFFC53D, true, true);
            String name = ult.toUpperCase(Locale.ROOT); float ns = 2.6f;
            float ny = yMid - 3.5f * ns + 3;
            int glow = HungerWheel.alpha(HungerWheel.lighten(tc, 0.2f), 0.55f);
            c.text(name, tx + 1.5f, ny + 1.5f, ns, glow, true, false); // fringe
            c.text(name, tx - 1.0f, ny - 0.5f, ns, HungerWheel.alpha(glow, 0.5f), true, false);
            c.text(name, tx, ny, ns, 0xFFFFFFFF, true, true);
            // trainer credit near the band's bottom-right
            if (!trainer.isEmpty()) {
                float ts = 0.72f;
                c.text(trainer, x1 - 60 - c.textWidth(trainer, false) * ts - w * 0.08f, y1 - 9.5f, ts, 0xFFB8B8C8, false, true);
            }
        }

        // 3) cinematic bars top + bottom
        if (bh > 0.5f) { c.rect(0, 0, w, bh, 0xFF000000); c.rect(0, h - bh, w, h, 0xFF000000);
            c.rect(0, bh - 0.8f, w, bh, HungerWheel.alpha(tc, 0.7f * bar)); c.rect(0, h - bh, w, h - bh + 0.8f, HungerWheel.alpha(tc, 0.7f * bar)); }
    }

    /** The warning banner for someone else's cast. Only the latest cast is tracked, so only one banner shows. */
    private static void warning(Canvas c, Play p, long t) {
        int windup = p.windup, total = p.total, accent = p.accent;
        String poke = p.poke, ult = p.ult, trainer = p.trainer;
        boolean boss = (p.flags & BOSS) != 0;
        // Nearby casts get a short heads-up near the end of the windup; boss casts show from the start.
        long showAt = boss ? 0 : Math.max(0, windup - 300), life = boss ? Math.min(total, 2600) : 1700;
        long k = t - showAt; if (k < 0 || k > life) return;
        // The banner fades in over 180 ms and fades out over the last 350 ms of the shown span.
        float a = Math.min(easeOut(k / 180f), 1f - easeIn((k - (life - 350)) / 350f));
        if (a <= 0.02f) return;
        int w = c.width(), h = c.height();
        // Boss banners use the accent only when it is non-negative, meaning its top bit is clear;
        // otherwise they use a fixed fallback color.
        int tc = boss ? (0xFF000000 | (accent >= 0 ? accent : 0xB06BFF)) : (0xFF000000 | p.typeColor);
        String head = boss ? "☠  " + poke.toUpperCase(Locale.ROOT)
                : "⚠  " + poke.toUpperCase(Locale.ROOT) + (trainer.isEmpty() ? "" : "  ·  " + trainer);
        String name = "★ " + ult.toUpperCase(Locale.ROOT);
        // A dark skewed slab with type-colored edges.
        float hs = 0.72f, ns = 1.35f;
        // Banner width fits the wider of the two scaled lines, plus 34 px of padding.
        float tw = Math.max(c.textWidth(head, true) * hs, c.textWidth(name, true) * ns) + 34;
        float y = h * 0.20f - (1f - a) * 8;
        float x0 = w / 2f - tw / 2f, x1 = w / 2f + tw / 2f, skew = 8, bh = 27;
        c.quad(x0 + skew, y, x1 + skew, y, x1, y + bh, x0, y + bh, HungerWheel.alpha(0xD80C0C12, a));
        c.quad(x0 + skew, y, x0 + skew + 4, y, x0 + 4, y + bh, x0, y + bh, HungerWheel.alpha(tc, a));
        c.quad(x1 + skew - 4, y, x1 + skew, y, x1, y + bh, x1 - 4, y + bh, HungerWheel.alpha(tc, a));
        c.rect(x0 + skew * 0.5f, y + bh - 0.8f, x1 + skew * 0.5f, y + bh, HungerWheel.alpha(HungerWheel.lighten(tc, 0.4f), a * 0.8f));
        float cx = w / 2f + skew * 0.5f;
        c.text(head, cx - c.textWidth(head, true) * hs / 2f, y + 3.5f, hs, HungerWheel.alpha(boss ? 0xFFFF5E7E : 0xFFE8E8EE, a), true, true);
        c.text(name, cx - c.textWidth(name, true) * ns / 2f, y + 12, ns, HungerWheel.alpha(HungerWheel.lighten(tc, 0.35f), a), true, true);
    }

    private static void sound(String id, float volume, float pitch) {
        // Any Throwable from lookup or playback is swallowed, so a failed sound never interrupts
        // the effects.
        try {
            class_3414 se = class_3414.method_47908(class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(se, pitch, volume));
        } catch (Throwable ignored) {}
    }
}
