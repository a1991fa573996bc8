package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.pokeattack.PokeShake;
import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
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
 * Owns the cinematic camera, FOV push, letterbox bars, screen effects and the
 * evolution text exchange.
 *
 * The camera system: a stable base yaw is captured on the first rendered frame (so the
 * dolly never inherits the spinning mon yaw). An orbit/push angle ramps over the swap,
 * the raw position is ray-cast against blocks so it never clips into the ground, then
 * weight-eased in/out to the vanilla camera.
 */
@Environment(EnvType.CLIENT)
public final class EvoCine {

    /**
     * Flag bits. MINE lets the cinematic take over the view, and WATCHED shows the trainer name in
     * the top bar.
     */
    static final int MINE = 1;
    static final int WATCHED = 4;

    @Environment(EnvType.CLIENT)
    private static final class Play {
        int entityId = -1, flags, swapMs = 2400, totalMs = 3200, color = 0xffffff;
        long start;
        int from, to, stages = 2;
        String oldName = "", newName = "", trainer = "", line1 = "", line2 = "";
        boolean swapped, camInit;
        double baseYaw;
        int side = 1;
    }

    /**
     * All state is static, so only one play exists at a time and a new start replaces any running
     * one.
     */
    private static Play cur;
    /**
     * Blend weight from the most recent frame(), read back by fovScale().
     */
    private static double weight;

    private EvoCine() {}

    static void start(HungerPacket p) {
        Play pl = new Play();
        pl.entityId = p.a();
        pl.flags = p.b();
        pl.start = System.currentTimeMillis();
        // The swap lands between 0.6 s and 6 s after start.
        pl.swapMs = Math.max(600, Math.min(6000, p.c()));
        pl.color = p.at(0, 0xffffff) & 0xffffff;
        // The camera always outlives the swap by at least half a second.
        pl.totalMs = Math.max(pl.swapMs + 500, Math.min(8000, p.at(1, pl.swapMs + 800)));
        pl.from = p.at(2, 0);
        pl.to = p.at(3, 1);
        // At least two chain dots are always drawn.
        pl.stages = Math.max(2, p.at(4, 2));
        pl.oldName = p.str(0, "");
        pl.newName = p.str(1, p.text() == null ? "" : p.text());
        pl.trainer = p.str(2, "");
        // Packet-overridable lines; canned English fills in otherwise.
        pl.line1 = p.str(3, "What? " + pl.oldName + " is evolving!");
        pl.line2 = p.str(4, pl.oldName + " evolved into " + pl.newName + "!");
        // Deterministic-but-varied orbit side per beat.
        pl.side = ((pl.start / 7) % 2 == 0) ? 1 : -1;
        cur = pl;
        // Cleared so fovScale() applies no push until frame() runs again.
        weight = 0;
        CineGrade.play("evolve", -1, 0.9f, 500, pl.start + pl.swapMs, 900);
        CineGrade.preload(pl.totalMs + 600);

        sound("block.beacon.activate", 0.5f, 1.6f);
        sound("block.amethyst_block.resonate", 0.7f, 0.9f);
    }

    /** Cancels the cinematic and releases the camera. */
    static void stop() {
        cur = null;
        weight = 0;
    }

    /** True while the cinematic's time window is running. */
    public static boolean camActive() {
        Play p = cur;
        if (p == null) return false;
        long t = System.currentTimeMillis() - p.start;
        return t >= 0 && t < p.totalMs;
    }

    /** True when the view should be stolen (MINE flag). */
    public static boolean locksView() {
        return camActive() && (cur.flags & MINE) != 0;
    }

    /** Whether the HUD should yield to the cinematic (bars/letterbox). */
    static boolean hudTakeover() {
        Play p = cur;
        if (p == null) return false;
        long t = System.currentTimeMillis() - p.start;
        // This is the only place a finished play is dropped without stop(). It happens 150 ms
        // after the camera window, the same cutoff render() uses, so the bars finish fading out.
        if (t > p.totalMs + 150) { cur = null; return false; }
        return t >= 0;
    }

    /** FOV multiplier: zoom-in push with a brief widening kick at the swap. */
    public static double fovScale() {
        Play p = cur;
        if (p == null || !camActive()) return 1.0;
        long t = System.currentTimeMillis() - p.start;
        // Up to 10% narrower at full weight. At the swap the kick starts at x1.09 and decays
        // quadratically over 420 ms, so at full weight the FOV briefly reads 0.9 * 1.09 = 0.981.
        double k = 1.0 - 0.10 * weight;
        if (t >= p.swapMs && t < p.swapMs + 420) {
            double q = (t - p.swapMs) / 420.0;
            k *= 1.0 + 0.09 * (1 - q) * (1 - q);
        }
        return k;
    }

    /** Swap beat: white flash + shake + chimes. */
    public static void update() {
        Play p = cur;
        if (p == null) return;
        long t = System.currentTimeMillis() - p.start;
        // The swapped flag makes the beat fire once even though update() runs every tick.
        if (!p.swapped && t >= p.swapMs) {
            p.swapped = true;
            CineGrade.flash(0xffffff, 0.95f, 560);
            PokeShake.shake(0.55f, 420);
            sound("entity.firework_rocket.twinkle", 0.7f, 1.0f);
            sound("block.amethyst_block.chime", 1.0f, 1.2f);
            // A quiet level-up swell under the swap beat.
            sound("entity.player.levelup", 0.45f, 1.3f);
        }
    }

    /**
     * Smoothstep. The input is clamped first, so callers may pass times outside 0..1 and get the
     * endpoints.
     */
    private static double smooth(double k) {
        k = class_3532.method_15350(k, 0.0, 1.0);
        return k * k * (3 - 2 * k);
    }

    /**
     * Horizontal unit vector for a yaw in degrees. Yaw 0 points to +Z and yaw 90 points to -X;
     * line 248 inverts this.
     */
    private static class_243 dir(double yawDeg) {
        double r = Math.toRadians(yawDeg);
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }

    /**
     * Camera override: x,y,z,yaw,pitch,weight. Returns null when the cine is idle, there
     * is no world, or the entity is gone.
     */
    public static double[] frame(double camX, double camY, double camZ,
                                 float camYaw, float camPitch, float partial) {
        Play pl = cur;
        if (pl == null || !camActive()) { weight = 0; return null; }
        class_310 mc = class_310.method_1551();
        // Weight is left untouched here, unlike the other early returns.
        if (mc.field_1687 == null) return null;
        class_1297 e = mc.field_1687.method_8469(pl.entityId);
        if (e == null) { weight = 0; return null; }
        long t = System.currentTimeMillis() - pl.start;
        // The base yaw is taken once, from body yaw for living entities, so later turning of the
        // mon does not swing the orbit.
        if (!pl.camInit) {
            pl.camInit = true;
            pl.baseYaw = e instanceof class_1309 le ? (double) le.field_6283 : e.method_36454();
        }

        class_243 pos = e.method_30950(partial);
        // A 0.6 floor keeps tiny entities from pulling the camera inside them.
        double h = Math.max(0.6, e.method_17682());
        double w = Math.max(0.6, e.method_17681());
        class_243 focus = pos.method_1031(0, h * 0.55, 0);

        // The dolly distance grows with entity size. For example h=2, w=1 gives 2*1.8+2.4 = 6.0,
        // which sits inside the 3.4..13 range.
        double dd = class_3532.method_15350(Math.max(h, w) * 1.8 + 2.4, 3.4, 13.0);
        double p = smooth(t / (double) pl.swapMs);
        // Before the swap the camera sweeps from 55° to -40° off the base yaw, closes from 1.25 to
        // 0.82 of the distance and rises from 5% to 45% of the height.
        double theta = pl.side * class_3532.method_16436(p, 55.0, -40.0);
        double d = dd * class_3532.method_16436(p, 1.25, 0.82);
        double up = class_3532.method_16436(p, h * 0.05, h * 0.45);
        // After the swap each curve starts from the pre-swap end value (0.82, h*0.45, -40°), so
        // there is no jump. Over 380 ms the camera pulls back to 1.15 and drifts to -48°.
        if (t > pl.swapMs) {
            double q = smooth((t - pl.swapMs) / 380.0);
            d = dd * class_3532.method_16436(q, 0.82, 1.15);
            up = class_3532.method_16436(q, h * 0.45, h * 0.25);
            theta = pl.side * class_3532.method_16436(q, -40.0, -48.0);
        }

        class_243 o = focus.method_1019(dir(pl.baseYaw + theta).method_1021(d)).method_1031(0, up, 0);

        // Clip to blocks so the dolly never intersects.
        class_3965 hit = mc.field_1687.method_17742(new class_3959(focus, o,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348,
                class_3726.method_16194()));
        // On a hit the camera sits 0.3 blocks back from the surface toward the focus, so the near
        // plane stays out of the block.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            class_243 dv = o.method_1020(focus).method_1029();
            o = hit.method_17784().method_1020(dv.method_1021(0.3));
        }

        // The look target is slightly above the focus, at 60% of the height.
        class_243 dl = focus.method_1031(0, h * 0.05, 0).method_1020(o);
        double yaw = Math.toDegrees(Math.atan2(dl.field_1350, dl.field_1352)) - 90.0;
        double pitch = -Math.toDegrees(Math.atan2(dl.field_1351,
                Math.sqrt(dl.field_1352 * dl.field_1352 + dl.field_1350 * dl.field_1350)));
        // Slow idle sway of ±0.5° in yaw.
        yaw += Math.sin(t / 300.0) * 0.5;

        double in = smooth(t / 260.0);
        double out = smooth((pl.totalMs - t) / 340.0);
        // The weight eases in over the first 260 ms and out over the last 340 ms. The smaller of
        // the two wins, so very short plays never reach full weight.
        double wgt = Math.min(in, out);
        weight = wgt;

        return new double[] {
                class_3532.method_16436(wgt, camX, o.field_1352),
                class_3532.method_16436(wgt, camY, o.field_1351),
                class_3532.method_16436(wgt, camZ, o.field_1350),
                camYaw + class_3532.method_15338(yaw - camYaw) * wgt,
                class_3532.method_16436(wgt, camPitch, pitch),
                wgt
        };
    }

    /**
     * Cubic ease-out with its input clamped to 0..1.
     */
    private static float easeOut(float k) {
        k = HungerWheel.clamp(k, 0f, 1f);
        return 1f - (1f - k) * (1f - k) * (1f - k);
    }

    /** Vanilla accessibility option scale (0–1, default full). */
    private static float accessibility() {
        try {
            Double v = class_310.method_1551().field_1690.method_42453().method_41753();
            // A missing value or any failure counts as full strength, and the result is kept
            // within 0..1.
            return v == null ? 1f : (float) Math.max(0.0, Math.min(1.0, v.doubleValue()));
        } catch (Throwable ignored) {
            return 1f;
        }
    }

    /**
     * Screen treatment. Pre-swap a spinning ray fan, a quickening white pulse and rising
     * sparks gather on the center; after the swap a shockwave ring and bloom expand, the
     * evolved species' name pops in large bold letters over the stage dots, then fades.
     * The text box and letterbox bars are drawn on top throughout.
     */
    static void render(Canvas c, long now) {
        Play p = cur;
        if (p == null) return;
        long t = now - p.start;
        // Same window as hudTakeover(), including the 150 ms tail.
        if (t < 0 || t > p.totalMs + 150) return;
        int w = c.width(), h = c.height();
        int tc = 0xff000000 | p.color;
        float cx = w / 2f, cy = h * 0.46f;
        boolean after = t >= p.swapMs;

        // Shared bar scalar (0..1): eases in at the start, eases out over the last 300ms.
        float barsIn = easeOut(t / 260f);
        // Before the last 300 ms the argument is negative and clamps to 0, so barsOut stays 1.
        float barsOut = 1f - easeOut((t - (p.totalMs - 300)) / 300f);
        float bars = Math.min(barsIn, barsOut);
        // The bars are each up to 10% of the screen height.
        float bh = h * 0.10f * bars;
        float acc = accessibility();

        if (!after) {
            float k = (float) t / p.swapMs;            // 0 → 1 across the pre-stage
            // Ray alpha reaches its 0.16 cap at about 71% of the pre-swap time (1/1.4).
            float ra = HungerWheel.clamp(k * 1.4f, 0f, 1f) * 0.16f;

            // 1: crepuscular rays — a 16-wedge fan spinning around the center.
            float spin = (t / 2600f) * 360f;
            float maxR = (float) Math.sqrt(cx * cx + cy * cy) * 1.15f;
            for (int i = 0; i < 16; i++) {
                // 16 wedges, each 7° wide, spaced 22.5° apart around the spinning offset.
                double a0 = Math.toRadians(spin + i * 22.5);
                double a1 = Math.toRadians(spin + i * 22.5 + 7.0);
                float x1 = cx + (float) Math.sin(a0) * maxR, y1 = cy - (float) Math.cos(a0) * maxR;
                float x2 = cx + (float) Math.sin(a1) * maxR, y2 = cy - (float) Math.cos(a1) * maxR;
                // Every fourth wedge is tinted with the play color and the rest are white.
                int sun = i % 4 == 0 ? HungerWheel.lighten(tc, 0.6f) : -1;
                // The last corner repeats the center, so each quad draws as a triangle.
                c.quad(cx, cy, x1, y1, x2, y2, cx, cy, HungerWheel.alpha(sun, ra));
            }

            // 2: pulsing white flash whose rate and strength climb toward the swap.
            double freq = 1.4 + 5.5 * k * k;           // 1.4Hz → 6.9Hz by the swap
            double phase = t / 1000.0 * freq;
            // Cubing the 0..1 sine sharpens the peaks into short flashes.
            float pulse = (float) Math.pow(0.5 + 0.5 * Math.sin(phase * Math.PI * 2), 3);
            c.rect(0, 0, w, h, HungerWheel.alpha(-1,
                    (0.05f + 0.14f * k) * pulse * acc));

            // 3: rising spark motes — deterministic from the beat start, drifting up the field.
            Random r = new Random(p.start);
            for (int i = 0; i < 26; i++) {
                float sx = r.nextFloat() * w;
                float speed = 18 + r.nextFloat() * 40;
                float life = 1.2f + r.nextFloat();
                // Each mote loops over its own lifetime, with a random phase offset.
                float ts = (t / 1000f + r.nextFloat() * life) % life;
                // Motes rise 3 * speed units per second from 95% of the height.
                float sy = h * 0.95f - ts * speed * 3;
                float sa = (1f - ts / life) * 0.7f * HungerWheel.clamp(k * 2, 0f, 1f);
                float s = 0.8f + r.nextFloat() * 1.4f;
                c.quad(sx, sy - 2 * s, sx + s, sy, sx, sy + 2 * s, sx - s, sy,
                        HungerWheel.alpha(-1, sa));
            }
        } else {
            long q = t - p.swapMs;

            // 4: detonation — a white shockwave ring and a soft colored bloom, both expanding
            //    on a cubic ease-out to fill the screen, then fading.
            if (q < 700) {
                float k = q / 700f;
                // The radius grows from 10 to 10 + 0.75 * max(w, h) over 700 ms.
                float rr = 10 + easeOut(k) * Math.max(w, h) * 0.75f;
                // A band 26 units thick. The inner edge is transparent and tinted, and the outer
                // edge is white, so the ring glows outward.
                c.ring(cx, cy, Math.max(0, rr - 26), rr, 0, 360,
                        HungerWheel.alpha(HungerWheel.lighten(tc, 0.5f), 0f),
                        HungerWheel.alpha(-1, 0.55f * (1 - k) * acc));
                c.ring(cx, cy, 0, rr * 0.7f, 0, 360,
                        HungerWheel.alpha(tc, 0.18f * (1 - k)), HungerWheel.alpha(tc, 0f));
            }

            // 5: reveal headline — the name shrinks in from 3.9x to settle at 3x, with an
            //    offset colored halo behind it.
            float pop = easeOut(q / 260f);
            // The headline fades over the last 300 ms of the play.
            float fade = HungerWheel.clamp((p.totalMs - t) / 300f, 0f, 1f);
            float a = pop * fade;
            if (a > 0.02f) {
                String big = p.newName.toUpperCase(Locale.ROOT);
                // For example, pop = 0.5 gives a scale of 3.45.
                float bs = 3f + 0.9f * (1f - pop);      // hyper-scale → settle at 3
                float by = h * 0.20f;
                int glow = HungerWheel.alpha(HungerWheel.lighten(tc, 0.25f), 0.55f * a);
                // textWidth is unscaled, so it is multiplied by the draw scale for centering.
                float bw = c.textWidth(big, true) * bs;
                c.text(big, cx - bw / 2 + 1.6f, by + 1.6f, bs, glow, true, false);   // halo
                c.text(big, cx - bw / 2, by, bs, HungerWheel.alpha(-1, a), true, true);
                String tag = "✦  E V O L V E D  ✦";
                float ts = 0.8f;
                c.text(tag, cx - c.textWidth(tag, true) * ts / 2, by - 11, ts,
                        HungerWheel.alpha(0xffff8bd8, a), true, true);
                // Evolution-chain dots under the headline: reached stages light up, the
                // target's swells on arrival.
                float py = by + 9 * bs + 6, gap = 14, px = cx - (p.stages - 1) * gap / 2f;
                for (int i = 0; i < p.stages; i++) {
                    float x = px + i * gap, s = i == p.to ? 4.6f + 1.4f * (1f - pop) : 3.8f;
                    // Stages past the target are dim, the target is tinted, and earlier stages are
                    // bright.
                    int col = i > p.to ? 0xff4a4a56 : i == p.to ? HungerWheel.lighten(tc, 0.3f) : 0xffe8e8ee;
                    // The dark diamond draws first, with the colored one 0.9 smaller on top,
                    // giving an outline.
                    c.quad(x, py - s, x + s, py, x, py + s, x - s, py, HungerWheel.alpha(0xc0000000, a));
                    float s2 = s - 0.9f;
                    c.quad(x, py - s2, x + s2, py, x, py + s2, x - s2, py, HungerWheel.alpha(col, a));
                }
            }
        }

        // 6: the text exchange along the bottom (inside the bars).
        String line = after ? p.line2 : p.line1;
        // The pre-swap line waits 200 ms. The post-swap line starts at the swap.
        long since = after ? t - p.swapMs : t - 200;
        if (since > 0) {
            // Typing runs at one character per 24 ms before the swap and per 15 ms after. A
            // 40-character first line completes at t = 200 + 960 ms.
            int shown = (int) Math.min(line.length(), since / (after ? 15 : 24));
            String txt = line.substring(0, Math.max(0, shown));
            float ts = 1.0f;
            // The box is sized to the whole line so it does not grow while typing. It is at least
            // 220 wide unless the screen is under 260.
            float boxW = Math.min(w - 40, Math.max(220, c.textWidth(line, false) * ts + 26));
            float x0 = cx - boxW / 2, x1 = cx + boxW / 2;
            // The box is 22 tall and sits 6 above the bottom bar, riding up as the bars grow.
            float y1 = h - bh - 6, y0 = y1 - 22;
            // The box fades in over 160 ms and fades out over the last 260 ms.
            float ba = HungerWheel.clamp(since / 160f, 0f, 1f)
                    * HungerWheel.clamp((p.totalMs - t) / 260f, 0f, 1f);
            // Dark frame, gradient fill and a type-colored accent line.
            c.rect(x0 - 1.5f, y0 - 1.5f, x1 + 1.5f, y1 + 1.5f, HungerWheel.alpha(0xff15151c, ba));
            c.rect(x0, y0, x1, y1, HungerWheel.alpha(0xfff8f8fc, ba), HungerWheel.alpha(0xffe2e2ea, ba));
            c.rect(x0 + 2, y0 + 2, x1 - 2, y0 + 2.6f, HungerWheel.alpha(HungerWheel.lighten(tc, 0.2f), ba));
            c.text(txt, x0 + 10, y0 + 7.5f, ts, HungerWheel.alpha(0xff1e1e26, ba), false, false);
            // A blinking marker in 380 ms phases appears once the line is fully typed.
            if (shown >= line.length() && (now / 380) % 2 == 0) {
                float ax = x1 - 9, ay = y1 - 7;
                c.quad(ax - 2.5f, ay - 1.5f, ax + 2.5f, ay - 1.5f, ax, ay + 1.5f, ax, ay + 1.5f, HungerWheel.alpha(0xffe04848, ba));
            }
        }

        // 7: letterbox.
        if (bh > 0.5f) {
            c.rect(0, 0, w, bh, 0xff000000);
            c.rect(0, h - bh, w, h, 0xff000000);
            c.rect(0, bh - 0.8f, w, bh, HungerWheel.alpha(0xffffffff, 0.55f * bars));
            c.rect(0, h - bh, w, h - bh + 0.8f, HungerWheel.alpha(0xffffffff, 0.55f * bars));
            // The trainer name shows only for WATCHED plays and only when the bar is over 10 tall,
            // which needs a screen over 100 units high at full bars.
            if (!p.trainer.isEmpty() && (p.flags & WATCHED) != 0 && bh > 10) {
                String tr = p.trainer.toUpperCase(Locale.ROOT);
                c.text(tr, 10, bh / 2 - 3.5f, 0.8f, HungerWheel.alpha(0xffb8b8c8, bars), true, false);
            }
        }
    }

    private static void sound(String id, float volume, float pitch) {
        try {
            // Any lookup or playback failure is swallowed, leaving the cinematic silent.
            class_3414 se = class_3414.method_47908(class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4757(se, pitch, volume));
        } catch (Throwable ignored) {
        }
    }
}
