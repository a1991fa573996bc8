/*
 * Draws the real-time duel effects into the world on each call, using textured quads on
 * procedurally built textures. render reads the pose, buffer source and camera from the render
 * context and builds four textures on first use. It then streams, in order, ground decals, flat
 * rims and cones, trainer shadows, glow sprites and beams, then the CPU trainer model and any
 * thrown balls. Every effect is recomputed from DuelLiveClient and DuelClient state, the wall
 * clock and the frame's partial tick, so no per-effect state is kept here. Positions are made
 * camera-relative before they reach the shared vertex writer v.
 */
package com.ralverix.hubextend.client.duel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;
import net.minecraft.class_811;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The arena as fx in the world (real time). Everything is textured quads
 * drawn through procedurally generated textures.
 */
@Environment(EnvType.CLIENT)
final class DuelLiveWorld {

    private DuelLiveWorld() {}

    /**
     * Texture identifiers set together by textures() on first success; render goes ahead only when
     * all four are non-null.
     */
    private static class_2960 glow, decal, beam, white;
    /**
     * Select the half of the decal texture that flatQuad maps: RING uses u 0..0.5 (the left cell)
     * and DISC uses u 0.5..1 (the right cell).
     */
    private static final int RING = 0, DISC = 1; // 1 x 2 atlas cells
    /**
     * Set when texture building throws, so later calls return false at once instead of retrying
     * the build.
     */
    private static boolean texFailed;

    /**
     * Entry point for the world pass; does nothing unless DuelLiveClient.on() is true.
     */
    static void render(WorldRenderContext ctx) {
        if (!DuelLiveClient.on()) return;
        class_4587 pose = ctx.matrixStack();
        class_4597 cons = ctx.consumers();
        class_4184 camera = ctx.camera();
        // A missing pose, buffer source or camera skips the whole pass for this call.
        if (pose == null || cons == null || camera == null) return;
        // Builds the textures lazily; after a failed build, nothing in the arena is drawn.
        if (!textures()) return;

        class_310 mc = class_310.method_1551();
        class_243 cam = camera.method_19326();
        // The fraction between ticks, used to interpolate monster and trainer positions and the
        // tracer heads.
        float partial = DuelWorld.partial();
        long now = System.currentTimeMillis();
        // The camera's left and up vectors span the camera-facing quads drawn in glows.
        Vector3f left = camera.method_35689();
        Vector3f up = camera.method_19336();

        // Paired with the stack call after the beam batch; all four batches write with the single
        // matrix entry taken next.
        pose.method_22903();
        class_4587.class_4665 last = pose.method_23760();

        // Flat ground discs/rings: delayed-strike warnings, rolling waves,
        // lock-on ring and aura discs.
        class_4588 vc = cons.getBuffer(class_1921.method_42600(decal));
        // Decals take the ring/disc atlas; every decal vertex sits a few hundredths above groundAt
        // so that it does not fight with the terrain surface.
        decals(vc, last, cam, partial, now);

        // Untextured quads: arena rim, cast arcs and ray cones.
        class_4588 fc = cons.getBuffer(class_1921.method_42600(white));
        flats(fc, last, cam, partial, now);

        // Contact shadows under both trainers are only drawn while DuelScene is active.
        if (DuelScene.active()) {
            class_4588 shc = cons.getBuffer(class_1921.method_23580(DuelScene.SHADOW));
            shadow(shc, last, cam, DuelLiveClient.myTrainer(partial), 0.42f);
            shadow(shc, last, cam, DuelLiveClient.foeTrainer(partial), 0.42f);
        }

        // Glow: fx sprites, auras and the delayed-strike glows.
        class_4588 gc = cons.getBuffer(class_1921.method_23026(glow));
        // Glow colours pass through add, which scales rgb and keeps alpha opaque, so brightness
        // rather than alpha sets how strong a sprite looks.
        glows(gc, last, cam, left, up, partial, now);

        // Beams: shot tracers and the vertical impact pulses.
        class_4588 bc = cons.getBuffer(class_1921.method_23026(beam));
        beams(bc, last, cam, partial, now);

        // Closes the pair opened before the batches; cpuTrainer and balls receive the stack itself
        // and apply their own transforms.
        pose.method_22909();

        // The CPU opponent's own trainer model.
        if (DuelClient.cpu) cpuTrainer(ctx, pose, cons, cam, partial, now);

        // Balls in flight during tosses.
        balls(pose, cons, cam, partial, now, mc);
    }

    // ---- ground decals: rings and discs on the decal atlas ---------------------

    private static void decals(class_4588 vc, class_4587.class_4665 p, class_243 cam,
                               float partial, long now) {
        for (DuelLiveClient.Fx f : DuelLiveClient.fx) {
            // Burst entries only draw a decal for kinds 4 and 5: an expanding ring that fades out.
            if (f.burst) {
                if (f.kind != 4 && f.kind != 5) continue;
                // Burst life is 450 ms. At 225 ms age is 0.5, so alpha is (1 - 0.5) * 0.9 = 0.45
                // and the radius is 0.8 plus 2.6 times the eased age.
                float age = (now - f.at) / 450f;
                if (age >= 1f) continue;
                float r = 0.8f + ease(age) * 2.6f;
                int c = argb(typeRgb(f.type), (1f - age) * 0.9f);
                flatQuad(vc, RING, p, cam, f.x, DuelLiveClient.groundAt(f.x, f.z) + 0.07, f.z, r, c);
                continue;
            }
            long age = now - f.at;
            switch (f.kind) {
                case 4 -> { // delayed strike: warning disc/ring on the ground
                    double gy = DuelLiveClient.groundAt(f.ax, f.az) + 0.06;
                    // Foe strikes mix the type colour 35% toward red, so the player can tell
                    // hostile warnings from their own.
                    boolean foe = f.side != DuelClient.mySide;
                    int base = foe ? DuelHud.mix(0xFF000000 | typeRgb(f.type), 0xFFFF3020, 0.35f)
                            : (0xFF000000 | typeRgb(f.type));
                    if (f.endAt < 0) { // warning grows until the strike
                        // delay is scaled by 50 into milliseconds, with a 100 ms floor. With delay
                        // 20 the warning takes 1000 ms, and at age 500 prog is 0.5.
                        float prog = clamp((float) age / Math.max(100, f.delay * 50), 0, 1);
                        // The pulse swings between 0.5 and 1.0 and cycles faster for a foe
                        // (divisor 55 against 90).
                        float pulse = 0.75f + 0.25f * (float) Math.sin(now / (foe ? 55.0 : 90.0));
                        flatQuad(vc, RING, p, cam, f.ax, gy, f.az, (float) f.radius,
                                DuelHud.alpha(base, 0.95f * pulse));          // danger ring of the radius
                        flatQuad(vc, RING, p, cam, f.ax, gy + 0.004, f.az, (float) f.radius * 0.72f,
                                DuelHud.alpha(base, 0.35f));                // second faint ring inside
                        // The fill radius is held at 8% or more of the strike radius, so a visible
                        // disc shows from the first frame.
                        flatQuad(vc, DISC, p, cam, f.ax, gy + 0.008, f.az, (float) f.radius * Math.max(0.08f, prog),
                                DuelHud.alpha(base, 0.5f));  // filling disc
                        flatQuad(vc, RING, p, cam, f.ax, gy + 0.012, f.az, (float) f.radius * Math.max(0.08f, prog),
                                DuelHud.alpha(0xFFFFFFFF, 0.55f * prog)); // advancing white ring
                    } else {
                        // endAt is set once the strike lands. k runs 0..1 over 500 ms while the
                        // disc widens to 1.4 times the radius and fades.
                        float k = (now - f.endAt) / 500f; // impact ripple
                        if (k < 1f) flatQuad(vc, DISC, p, cam, f.ax, gy, f.az, (float) f.radius * (1f + k * 0.4f),
                                DuelHud.alpha(0xFFFFFFFF, 0.6f * (1f - k)));
                    }
                }
                case 5 -> { // rolling wave: grows out to its range, then fades
                    // speed is applied per 50 ms plus a 0.5 head start, capped at range. With
                    // speed 1 and range 10 the ring reaches 10 at 475 ms.
                    float r = (float) Math.min(f.range, f.speed * age / 50.0 + 0.5);
                    // Alpha stays at 1 up to 70% of the range and then falls to 0. With range 10
                    // and r 8.5 it is 1 - 1.5 / 3.01, about 0.50.
                    float a = 1f - clamp((float) ((r - f.range * 0.7) / (f.range * 0.3 + 0.01)), 0, 1);
                    // Hard cut-off so that a wave that stalls below its range still disappears.
                    if (age > 1400) a = 0;
                    double gy = DuelLiveClient.groundAt(f.sx, f.sz) + 0.07;
                    int c = 0xFF000000 | typeRgb(f.type);
                    flatQuad(vc, RING, p, cam, f.sx, gy, f.sz, r, DuelHud.alpha(c, a));
                    flatQuad(vc, RING, p, cam, f.sx, gy + 0.004, f.sz, Math.max(0.3f, r * 0.8f), DuelHud.alpha(c, a * 0.45f));
                    flatQuad(vc, DISC, p, cam, f.sx, gy + 0.002, f.sz, r, DuelHud.alpha(c, a * 0.16f));
                }
                default -> {}
            }
        }
        // per monster: lock-on ring and the aura disc
        for (int side = 0; side < 2; side++) {
            DuelClient.View v = DuelClient.views[side];
            // Skips monsters that are not out, and those whose appearance time is still ahead.
            if (!v.out || now < v.appearAt) continue;
            class_243 m = DuelClient.monPos(side, partial);
            double gy = DuelLiveClient.groundAt(m.field_1352, m.field_1350) + 0.05;
            float w = DuelClient.monWidth(side);
            boolean foe = side != DuelClient.mySide;
            // Lock-On: a pulsing ring under the locked foe.
            if (foe && DuelLiveClient.lockOn && DuelClient.winner < 0) {
                float pulse = 0.55f + 0.2f * (float) Math.sin(now / 200.0);
                flatQuad(vc, RING, p, cam, m.field_1352, gy, m.field_1350, w * 0.62f + 0.55f,
                        DuelHud.alpha(0xFFFF8A80, pulse));
            }
            int fl = foe ? DuelLiveClient.foeFlags() : DuelLiveClient.flags();
            // Bit 1 of the side's flags draws a flickering light-blue disc; glows draws the
            // matching aura sprite for the same bit.
            if ((fl & 1) != 0)
                flatQuad(vc, DISC, p, cam, m.field_1352, gy + 0.004, m.field_1350, w * 0.7f + 0.8f,
                        DuelHud.alpha(0xFF7FE0FF, 0.25f + 0.1f * (float) Math.sin(now / 80.0)));
        }
    }

    // ---- flats: arena rim, cast arcs and ray cones -----------------------------

    private static void flats(class_4588 vc, class_4587.class_4665 p, class_243 cam, float partial, long now) {
        class_243 mid = DuelScene.mid();
        float R = DuelLiveClient.radius;
        // Rim brightness from MY distance to it: subtle far away, brighter and
        // yellow close to the edge.
        class_243 me = DuelLiveClient.myTrainer(partial);
        // Horizontal distance from the player's trainer to the arena centre, which sets how
        // strongly the rim shows.
        double dm = Math.hypot(me.field_1352 - mid.field_1352, me.field_1350 - mid.field_1350);
        // near is 0 until 5 blocks inside the rim and 1 at the rim. With R 20 and a distance of
        // 17.5, near is 0.5.
        float near = clamp((float) (dm - (R - 5f)) / 5f, 0, 1);
        // Above near 0.6 the rim turns yellow; alpha runs from 0.16 up to 0.71.
        int edge = DuelHud.alpha(near > 0.6f ? 0xFFFFD27A : 0xFFFFFFFF, 0.16f + 0.55f * near);
        double ey = DuelLiveClient.groundAt(mid.field_1352, mid.field_1350) + 0.05;
        // 90 dashes of 4 degrees each, with 55% drawn, give 2.2-degree dashes and gaps of 1.8
        // degrees.
        int dashes = 90;
        for (int i = 0; i < dashes; i++) {
            float a0 = i * 360f / dashes, a1 = a0 + 360f / dashes * 0.55f;
            arc(vc, p, cam, mid.field_1352, ey, mid.field_1350, R - 0.1f, R + 0.1f, a0, a1, edge);
        }
        // cast windows: a ring that fills up (the cast bar laid flat on the ground)
        for (int side = 0; side < 2; side++) {
            long at = DuelLiveClient.castAt[side];
            DuelClient.View v = DuelClient.views[side];
            // A negative castAt means that side has no cast window open.
            if (at < 0 || !v.out) continue;
            class_243 m = DuelClient.monPos(side, partial);
            double gy = DuelLiveClient.groundAt(m.field_1352, m.field_1350) + 0.09;
            float w = DuelClient.monWidth(side);
            // castWind is scaled by 50 into milliseconds, with a 50 ms floor. With castWind 10 the
            // ring fills in 500 ms.
            float prog = clamp((float) (now - at) / Math.max(50, DuelLiveClient.castWind[side] * 50), 0, 1);
            boolean foe = side != DuelClient.mySide;
            // A foe's cast ring flickers between orange and pale yellow; the player's own ring
            // stays a steady gold.
            int col = foe ? DuelHud.mix(0xFFFF7A2A, 0xFFFFE07A, 0.5f + 0.5f * (float) Math.sin(now / 50.0))
                    : 0xFFFFC53D;
            // The track sits 0.16 wide just outside the monster's footprint; the fill is drawn
            // 0.05 wider on each edge so it covers the track.
            float r1 = w * 0.62f + 0.75f, r0 = r1 - 0.16f;
            arc(vc, p, cam, m.field_1352, gy, m.field_1350, r0, r1, 0, 360, DuelHud.alpha(col, 0.25f)); // track
            arc(vc, p, cam, m.field_1352, gy + 0.003, m.field_1350, r0 - 0.05f, r1 + 0.05f, 0, 360f * prog,
                    DuelHud.alpha(col, 0.95f));
        }
        // ray cones in the type color
        for (DuelLiveClient.Fx f : DuelLiveClient.fx) {
            // Kind 6 ray cones last 380 ms and are only drawn from their non-burst entries.
            if (f.burst || f.kind != 6) continue;
            float k = (now - f.at) / 380f;
            if (k >= 1f) continue;
            double gy = DuelLiveClient.groundAt(f.sx, f.sz) + 0.08;
            int c = DuelHud.alpha(0xFF000000 | typeRgb(f.type), 0.55f * (1f - k));
            double ang = Math.atan2(f.dz, f.dx);
            // radius is read as the cone's half-angle in degrees, so 30 gives a 60-degree cone
            // split into 10 wedges.
            double half = Math.toRadians(f.radius);
            int segs = 10;
            // Length starts at 40% of range and eases to full by 40% of the lifetime (k * 2.5
            // reaches 1 at k = 0.4).
            float len = (float) (f.range * (0.4 + 0.6 * ease(Math.min(1f, k * 2.5f))));
            // Each wedge is a quad whose first two vertices repeat the apex, which makes it a
            // triangle from the origin to the outer edge.
            for (int i = 0; i < segs; i++) {
                double a0 = ang - half + 2 * half * i / segs, a1 = ang - half + 2 * half * (i + 1) / segs;
                float x0 = (float) (f.sx - cam.field_1352), z0 = (float) (f.sz - cam.field_1350),
                        y = (float) (gy - cam.field_1351);
                v(vc, p, x0, y, z0, 0.5f, 0.5f, c);
                v(vc, p, x0, y, z0, 0.5f, 0.5f, c);
                // The outer vertices pass 0.4 through DuelHud.alpha to set a different strength at
                // the rim than at the apex.
                v(vc, p, x0 + (float) Math.cos(a1) * len, y, z0 + (float) Math.sin(a1) * len, 0.5f, 0.5f, DuelHud.alpha(c, 0.4f));
                v(vc, p, x0 + (float) Math.cos(a0) * len, y, z0 + (float) Math.sin(a0) * len, 0.5f, 0.5f, DuelHud.alpha(c, 0.4f));
            }
        }
    }

    // ---- glow: fx sprites, strike glows, monster auras --------------------------

    private static void glows(class_4588 vc, class_4587.class_4665 p, class_243 cam,
                              Vector3f L, Vector3f U, float partial, long now) {
        for (DuelLiveClient.Fx f : DuelLiveClient.fx) {
            int rgb = typeRgb(f.type);
            if (f.burst) {
                // Bursts with result 1 last 420 ms and grow larger and brighter; any other result
                // gives a 300 ms, half-size, 0.6-strength flash.
                float k = (now - f.at) / (f.result == 1 ? 420f : 300f);
                if (k >= 1f) continue;
                float size = (f.result == 1 ? 1.0f : 0.5f) + ease(k) * (f.result == 1 ? 2.4f : 1.2f);
                float a = (1f - k) * (f.result == 1 ? 1.0f : 0.6f);
                billboard(vc, p, cam, f.x, f.y, f.z, size, L, U, add(rgb, a));
                // A white core at 45% of the size sits over the coloured glow.
                billboard(vc, p, cam, f.x, f.y, f.z, size * 0.45f, L, U, add(0xFFFFFF, a * 0.9f));
                continue;
            }
            if (f.kind == 2) { // tracer: bright comet with a fading tail
                // The head is interpolated from the previous position (px, pz) toward the current
                // one by partial; y is taken as it is.
                double x = f.px + (f.x - f.px) * partial, z = f.pz + (f.z - f.pz) * partial, y = f.y;
                // A tracer glows fully in flight and fades over 120 ms after endAt.
                float a = f.endAt < 0 ? 1f : Math.max(0f, 1f - (now - f.endAt) / 120f);
                float r = (float) Math.max(0.35, f.radius);
                // Five tail sprites step back along (dx, dz) by 0.32 each. Their scale k = 1 - i/6
                // runs from 1/6 at the far end to 5/6 nearest the head.
                for (int i = 5; i >= 1; i--) { // tail
                    double tx = x - f.dx * i * 0.32, tz = z - f.dz * i * 0.32;
                    float k = 1f - i / 6f;
                    billboard(vc, p, cam, tx, y, tz, r * 1.6f * k, L, U, add(rgb, a * 0.45f * k));
                }
                float pulse = 1f + 0.12f * (float) Math.sin(now / 45.0);
                billboard(vc, p, cam, x, y, z, r * 2.6f * pulse, L, U, add(rgb, a * 0.85f)); // glow
                billboard(vc, p, cam, x, y, z, r * 1.1f, L, U, add(mixRgb(rgb, 0xFFFFFF, 0.65f), a)); // core
                continue;
            }
            // While the delayed strike is pending, a sprite rises from 0.3 to 2.8 above the ground
            // and brightens as prog goes 0 to 1.
            if (f.kind == 4 && f.endAt < 0) { // delayed strike: rising glow above the warning disc
                long age = now - f.at;
                float prog = clamp((float) age / Math.max(100, f.delay * 50), 0, 1);
                double gy = DuelLiveClient.groundAt(f.ax, f.az);
                billboard(vc, p, cam, f.ax, gy + 0.3 + prog * 2.5, f.az,
                        0.6f + prog * 0.9f, L, U, add(rgb, 0.35f + 0.5f * prog));
            }
        }
        // Auras: light-blue glow over a monster while flag 1 is set.
        for (int side = 0; side < 2; side++) {
            DuelClient.View v = DuelClient.views[side];
            if (!v.out) continue;
            int fl = side == DuelClient.mySide ? DuelLiveClient.flags() : DuelLiveClient.foeFlags();
            if ((fl & 1) == 0) continue;
            class_243 m = DuelClient.monPos(side, partial);
            float h = DuelClient.monHeight(side);
            // The aura sits at half the monster's height and is 1.6 or more across, scaled 1.7
            // times the height.
            billboard(vc, p, cam, m.field_1352, m.field_1351 + h * 0.5, m.field_1350, Math.max(1.6f, h * 1.7f), L, U,
                    add(0x7FE0FF, 0.32f + 0.1f * (float) Math.sin(now / 70.0)));
        }
    }

    // ---- beams: shot beams and the impact pulse ----------------------------------

    private static void beams(class_4588 vc, class_4587.class_4665 p, class_243 cam, float partial, long now) {
        for (DuelLiveClient.Fx f : DuelLiveClient.fx) {
            if (f.burst) continue;
            // Kind 3 beams last 420 ms and run from just in front of the shooter to the hit point.
            if (f.kind == 3) { // beam shot: from the shooter to the hit point
                float k = (now - f.at) / 420f;
                if (k >= 1f) continue;
                // Alpha rises over the first 15% and then falls linearly. k 0.075 gives 0.5, and k
                // 0.575 gives 1 - 0.425/0.85 = 0.5.
                float a = k < 0.15f ? k / 0.15f : 1f - (k - 0.15f) / 0.85f; // pop in, fade out
                // result >= 0 ends the beam at (ex, ez); otherwise it runs to the aimed point (ax,
                // az).
                double ex = f.result >= 0 ? f.ex : f.ax, ez = f.result >= 0 ? f.ez : f.az;
                double y = f.sy;
                class_243 s = new class_243(f.sx + f.dx * 0.4, y, f.sz + f.dz * 0.4), e = new class_243(ex, y, ez);
                // Width grows by up to 25% as the beam fades, with 0.35 as the smallest radius
                // used.
                float w = (float) Math.max(0.35, f.radius) * 2.4f * (1f + 0.25f * (1f - a));
                ribbon(vc, p, cam, s, e, w, add(typeRgb(f.type), a));
                ribbon(vc, p, cam, s, e, w * 0.32f, add(0xFFFFFF, a * 0.9f));
            } else if (f.kind == 4 && f.endAt >= 0) { // impact: the disc erupts as a short beam
                float k = (now - f.endAt) / 380f;
                if (k >= 1f) continue;
                double gy = DuelLiveClient.groundAt(f.ax, f.az);
                // Once the delayed strike lands, a 7-block vertical beam rises from the disc
                // centre, and its outer width narrows to half over 380 ms.
                class_243 s = new class_243(f.ax, gy, f.az), e = new class_243(f.ax, gy + 7.0, f.az);
                float a = 1f - k;
                ribbon(vc, p, cam, s, e, (float) f.radius * 1.4f * (1f - k * 0.5f), add(typeRgb(f.type), a));
                ribbon(vc, p, cam, s, e, (float) f.radius * 0.45f, add(0xFFFFFF, a * 0.8f));
            }
        }
    }

    // ---- the CPU opponent's own model (throw / outcome poses) --------------------

    private static void cpuTrainer(WorldRenderContext ctx, class_4587 pose, class_4597 cons,
                                   class_243 cam, float partial, long now) {
        class_243 at = DuelLiveClient.foeTrainer(partial);
        float yaw = DuelLiveClient.cpuOYaw
                + DuelLiveClient.wrap(DuelLiveClient.cpuYaw - DuelLiveClient.cpuOYaw) * partial;
        DuelTrainerPose tp = null;
        long thr = DuelClient.throwAt[DuelClient.foe()];
        // For 700 ms after the foe's throw the model takes pose 1, with progress 0..1 over that
        // time.
        if (thr >= 0 && now - thr < 700) tp = DuelTrainerPose.of(1, (now - thr) / 700f, now, 1);
        else if (DuelClient.winner >= 0) {
            // Once there is a winner, t counts seconds since endAt; pose 2 is used when the foe
            // won, pose 3 otherwise.
            float t = (now - DuelClient.endAt) / 1000f;
            tp = DuelTrainerPose.of(DuelClient.winner == DuelClient.foe() ? 2 : 3, t, now, 1);
        }
        int light = lightAt(at);
        DuelTrainer.renderWorld(1, pose, cons, at.field_1352, at.field_1351, at.field_1350,
                at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351, at.field_1350 - cam.field_1350,
                yaw, partial, tp, light);
    }

    /**
     * Light for a model at a world point. Inside an active DuelScene the scene's own light is
     * used; otherwise the world is sampled one block above the point.
     */
    private static int lightAt(class_243 at) {
        if (DuelScene.active()) return DuelScene.light();
        class_310 mc = class_310.method_1551();
        try {
            // Without a loaded world, or if sampling throws, the same constant is returned as the
            // one v writes for the effect quads.
            return mc.field_1687 == null ? 0xF000F0 : class_761.method_23794(mc.field_1687,
                    class_2338.method_49637(at.field_1352, at.field_1351 + 1.0, at.field_1350));
        } catch (Throwable t) {
            return 0xF000F0;
        }
    }

    // ---- balls in flight during tosses -------------------------------------------

    private static void balls(class_4587 pose, class_4597 cons, class_243 cam,
                              float partial, long now, class_310 mc) {
        class_1799 ball = DuelTrainer.ballStack();
        // An empty ball stack means there is nothing to render for any toss.
        if (ball.method_7960()) return;
        for (int side = 0; side < 2; side++) {
            long ta = DuelClient.throwAt[side];
            if (ta < 0) continue;
            // The ball appears 80 ms after the throw time and lands 460 ms later; at 310 ms after
            // the throw k is 0.5.
            float k = (now - ta - 80) / 460f; // flight progress after an 80 ms wind-up
            if (k < 0 || k > 1) continue;
            boolean mine = side == DuelClient.mySide;
            class_243 tr = mine ? DuelLiveClient.myTrainer(partial) : DuelLiveClient.foeTrainer(partial);
            class_243 to = DuelClient.monPos(side, partial);
            class_243 dir = new class_243(to.field_1352 - tr.field_1352, 0, to.field_1350 - tr.field_1350);
            // When the trainer stands on the monster, +z is used so that normalizing has a valid
            // direction.
            if (dir.method_1027() < 1e-4) dir = new class_243(0, 0, 1);
            dir = dir.method_1029();
            // (-dz, 0, dx) is the horizontal perpendicular of dir, used to offset the release
            // point sideways.
            class_243 right = new class_243(-dir.field_1350, 0, dir.field_1352);
            // The release point is 1.45 up, 0.35 to the side and 0.3 ahead of the trainer.
            class_243 from = tr.method_1031(0, 1.45, 0).method_1019(right.method_1021(0.35))
                    .method_1019(dir.method_1021(0.3));
            double dist = from.method_1022(to);
            // Linear path plus a sine hump that peaks at k 0.5. For a 10-block throw the peak is
            // 0.9 + 1.2 = 2.1 blocks.
            class_243 at = from.method_1019(to.method_1020(from).method_1021(k))
                    .method_1031(0, Math.sin(Math.PI * k) * (0.9 + dist * 0.12), 0);
            pose.method_22903();
            pose.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351,
                    at.field_1350 - cam.field_1350);
            // Yaw faces the throw direction; the X spin is k * 14 radians, a little over two turns
            // during the flight.
            pose.method_22907(new Quaternionf().rotateY((float) Math.atan2(dir.field_1352, dir.field_1350))
                    .rotateX(k * 14f));
            pose.method_22905(0.75f, 0.75f, 0.75f);
            try {
                mc.method_1480().method_23178(ball, class_811.field_4318, lightAt(at),
                        class_4608.field_21444, pose, cons, mc.field_1687, 0);
            } catch (Throwable ignored) {}
            pose.method_22909();
        }
    }

    // ---- primitives -------------------------------------------------------------

    private static void v(class_4588 vc, class_4587.class_4665 p, float x, float y, float z,
                          float u, float vv, int argb) {
        // Shared vertex writer: position through the pose matrix, colour, uv, a fixed overlay, the
        // constant light and an up normal for every vertex.
        vc.method_22918(p.method_23761(), x, y, z)
                .method_39415(argb).method_22913(u, vv)
                .method_22922(class_4608.field_21444)
                .method_60803(0xF000F0)
                .method_60831(p, 0, 1, 0);
    }

    /** Horizontal textured quad on one decal atlas cell, centred on a world point. */
    private static void flatQuad(class_4588 vc, int cell, class_4587.class_4665 p, class_243 cam,
                                 double x, double y, double z, float r, int argb) {
        // Skips quads whose alpha is below 3 out of 255, and radii of 0.01 or less.
        if ((argb >>> 24) < 3 || r <= 0.01f) return;
        float cx = (float) (x - cam.field_1352), cy = (float) (y - cam.field_1351), cz = (float) (z - cam.field_1350);
        // RING samples the left half of the atlas and DISC the right half; v spans the full
        // height.
        float u0 = cell == RING ? 0f : 0.5f, u1 = u0 + 0.5f;
        v(vc, p, cx - r, cy, cz - r, u0, 0, argb);
        v(vc, p, cx - r, cy, cz + r, u0, 1, argb);
        v(vc, p, cx + r, cy, cz + r, u1, 1, argb);
        v(vc, p, cx + r, cy, cz - r, u1, 0, argb);
    }

    /** Horizontal quad over the whole texture. */
    private static void plainQuad(class_4588 vc, class_4587.class_4665 p, class_243 cam,
                                  double x, double y, double z, float r, int argb) {
        // Spans the whole texture, used for the shadow texture.
        float cx = (float) (x - cam.field_1352), cy = (float) (y - cam.field_1351), cz = (float) (z - cam.field_1350);
        v(vc, p, cx - r, cy, cz - r, 0, 0, argb);
        v(vc, p, cx - r, cy, cz + r, 0, 1, argb);
        v(vc, p, cx + r, cy, cz + r, 1, 1, argb);
        v(vc, p, cx + r, cy, cz - r, 1, 0, argb);
    }

    /** Flat arc strip (48 segments per full circle), sampled at the texture centre. */
    private static void arc(class_4588 vc, class_4587.class_4665 p, class_243 cam, double x, double y, double z,
                            float r0, float r1, float a0, float a1, int argb) {
        // Empty or reversed ranges draw nothing.
        if (a1 <= a0) return;
        // Segment count is proportional to the sweep, with 2 as the minimum. A 2.2-degree dash
        // gives ceil(0.29) = 1, raised to 2; a full circle gives 48.
        int n = Math.max(2, (int) Math.ceil(48f * (a1 - a0) / 360f));
        float cx = (float) (x - cam.field_1352), cy = (float) (y - cam.field_1351), cz = (float) (z - cam.field_1350);
        for (int i = 0; i < n; i++) {
            // The -90 shift puts angle 0 on the -z side, and sweeping toward 90 moves to +x, so
            // fill arcs start from -z.
            double t0 = Math.toRadians(a0 + (a1 - a0) * i / n - 90), t1 = Math.toRadians(a0 + (a1 - a0) * (i + 1) / n - 90);
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0), c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            // Every vertex samples the texture centre, so with the white texture the colour comes
            // from argb alone.
            v(vc, p, cx + c0 * r0, cy, cz + s0 * r0, 0.5f, 0.5f, argb);
            v(vc, p, cx + c1 * r0, cy, cz + s1 * r0, 0.5f, 0.5f, argb);
            v(vc, p, cx + c1 * r1, cy, cz + s1 * r1, 0.5f, 0.5f, argb);
            v(vc, p, cx + c0 * r1, cy, cz + s0 * r1, 0.5f, 0.5f, argb);
        }
    }

    /** Contact shadow under a trainer, 3 cm above the ground. */
    private static void shadow(class_4588 vc, class_4587.class_4665 p, class_243 cam, class_243 at, float r) {
        if (at == null) return;
        // The shadow sits 3 hundredths above the ground at the trainer's x and z; a null position
        // draws nothing.
        plainQuad(vc, p, cam, at.field_1352, DuelLiveClient.groundAt(at.field_1352, at.field_1350) + 0.03,
                at.field_1350, r, 0xD8FFFFFF);
    }

    /** Camera-facing quad (the glow texture) at a world point. */
    private static void billboard(class_4588 vc, class_4587.class_4665 p, class_243 cam,
                                  double x, double y, double z, float size,
                                  Vector3f L, Vector3f U, int argb) {
        // Colours made by add encode strength in rgb, so a zero rgb would contribute nothing and
        // is skipped.
        if ((argb & 0xFFFFFF) == 0 || size <= 0.01f) return;
        float h = size / 2f;
        float cx = (float) (x - cam.field_1352), cy = (float) (y - cam.field_1351), cz = (float) (z - cam.field_1350);
        // Half-size offsets along the camera's left and up vectors keep the quad facing the view.
        float lx = L.x() * h, ly = L.y() * h, lz = L.z() * h;
        float ux = U.x() * h, uy = U.y() * h, uz = U.z() * h;
        // quad spanned by the camera's left and up vectors, emitted for both faces
        float[][] c = {
                {cx + lx + ux, cy + ly + uy, cz + lz + uz, 0, 0},
                {cx - lx + ux, cy - ly + uy, cz - lz + uz, 1, 0},
                {cx - lx - ux, cy - ly - uy, cz - lz - uz, 1, 1},
                {cx + lx - ux, cy + ly - uy, cz + lz - uz, 0, 1},
        };
        for (float[] q : c) v(vc, p, q[0], q[1], q[2], q[3], q[4], argb);
        // Repeats the corners in reverse order so that the quad has both windings and shows from
        // either side.
        for (int i = 3; i >= 0; i--) v(vc, p, c[i][0], c[i][1], c[i][2], c[i][3], c[i][4], argb);
    }

    /** Ribbon (textured quad) between two world points, turned towards the camera. */
    private static void ribbon(class_4588 vc, class_4587.class_4665 p, class_243 cam, class_243 s, class_243 e,
                               float w, int argb) {
        // Zero rgb adds nothing under the additive colours from add, so those quads are skipped.
        if ((argb & 0xFFFFFF) == 0) return;
        class_243 axis = e.method_1020(s);
        // Start and end points that almost coincide give no axis to build on.
        if (axis.method_1027() < 1e-4) return;
        class_243 mid = s.method_1019(e).method_1021(0.5);
        class_243 viewDir = cam.method_1020(mid);
        // The cross product of the beam axis and the direction to the camera lies across the beam
        // and across the view, so the ribbon's width faces the camera.
        class_243 side = axis.method_1036(viewDir);
        // When the view runs along the beam, there is no width direction, so the ribbon is
        // dropped.
        if (side.method_1027() < 1e-6) return;
        side = side.method_1029().method_1021(w / 2);
        float[][] c = {
                {(float) (s.field_1352 + side.field_1352 - cam.field_1352), (float) (s.field_1351 + side.field_1351 - cam.field_1351), (float) (s.field_1350 + side.field_1350 - cam.field_1350), 0, 0},
                {(float) (e.field_1352 + side.field_1352 - cam.field_1352), (float) (e.field_1351 + side.field_1351 - cam.field_1351), (float) (e.field_1350 + side.field_1350 - cam.field_1350), 0, 1},
                {(float) (e.field_1352 - side.field_1352 - cam.field_1352), (float) (e.field_1351 - side.field_1351 - cam.field_1351), (float) (e.field_1350 - side.field_1350 - cam.field_1350), 1, 1},
                {(float) (s.field_1352 - side.field_1352 - cam.field_1352), (float) (s.field_1351 - side.field_1351 - cam.field_1351), (float) (s.field_1350 - side.field_1350 - cam.field_1350), 1, 0},
        };
        // Both windings again, as in billboard.
        for (float[] q : c) v(vc, p, q[0], q[1], q[2], q[3], q[4], argb);
        for (int i = 3; i >= 0; i--) v(vc, p, c[i][0], c[i][1], c[i][2], c[i][3], c[i][4], argb);
    }

    /** Opaque colour with rgb scaled by a (brightness instead of alpha). */
    private static int add(int rgb, float a) {
        // Scales each channel and forces full alpha. 0x80FF40 at a = 0.5 gives 0x40, 0x7F and
        // 0x20, which is 0xFF407F20.
        a = clamp(a, 0, 1);
        int r = (int) (((rgb >> 16) & 255) * a);
        int g = (int) (((rgb >> 8) & 255) * a);
        int b = (int) ((rgb & 255) * a);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Packs rgb with the alpha a. */
    private static int argb(int rgb, float a) {
        // Alpha is clamped and truncated. a = 0.5 gives 127 in the top byte; rgb is kept as it is.
        return ((int) (clamp(a, 0, 1) * 255f) << 24) | (rgb & 0xFFFFFF);
    }

    private static int mixRgb(int a, int b, float t) {
        // Mixes two rgb colours through DuelHud.mix with both forced opaque, then drops alpha
        // again.
        return DuelHud.mix(0xFF000000 | a, 0xFF000000 | b, t) & 0xFFFFFF;
    }

    static int typeRgb(String type) {
        // Type colour without its alpha byte, ready to be repacked by argb, add or 0xFF000000
        // masks.
        return DuelHud.typeColor(type) & 0xFFFFFF;
    }

    private static float clamp(float v, float a, float b) { return Math.max(a, Math.min(b, v)); }

    private static float ease(float x) {
        return DuelHud.ease(x);
    }

    // ---- procedural textures -----------------------------------------------------

    /** Pixel function for the textures: (x, y in [-1..1]) -> argb. */
    @Environment(EnvType.CLIENT)
    private interface Pixel { int argb(float x, float y); }

    private static boolean textures() {
        // All four textures are built in one pass, so once one is present the others are too
        // unless that pass threw.
        if (glow != null && decal != null && beam != null && white != null) return true;
        if (texFailed) return false;
        try {
            // glow (64x64): soft radial lamp, brightness in both rgb and alpha
            glow = make("hubextend_duel_glow", 64, 64, (x, y) -> {
                float d = (float) Math.sqrt(x * x + y * y);
                // Falls off with distance from the centre. At d = 0.5, k = 0.5 * 0.5 * (0.6 + 0.2)
                // = 0.2, which gives 51 in every channel.
                float k = Math.max(0, 1 - d); k = k * k * (0.6f + 0.4f * k);
                int c = (int) (255 * k);
                return (c << 24) | (c << 16) | (c << 8) | c;
            });
            // decal (256x128 = two cells): left ring, right filled disc
            decal = make("hubextend_duel_decal", 256, 128, (x, y) -> {
                boolean right = x > 0;
                // Each half of the texture is remapped to its own -1..1 range, so both cells are
                // centred circles.
                float lx = right ? x * 2 - 1 : x * 2 + 1; // remap cell to [-1..1]
                float d = (float) Math.sqrt(lx * lx + y * y);
                float a;
                if (!right) { // ring cell: hard ring + faint inner glow
                    if (d > 1) return 0;
                    // The ring is full strength at d 0.92 and falls to zero 0.07 either side.
                    // Inside 0.86 a faint glow rises to 0.086, and the larger value wins.
                    a = Math.max(1 - Math.min(1, Math.abs(d - 0.92f) / 0.07f),
                            d < 0.86f ? (0.1f * d) : 0);
                } else        // disc cell: solid disc with soft rim
                    a = d > 1 ? 0 : (d > 0.9f ? (1 - d) / 0.1f : 0.85f + 0.15f * d);
                // Only alpha carries the shape; rgb stays white, so vertex colours tint it.
                return (int) (255 * Math.max(0, Math.min(1, a))) << 24 | 0xFFFFFF;
            });
            // beam (32x8): soft glow across the width for tracers/pulses
            beam = make("hubextend_duel_beam", 32, 8, (x, y) -> {
                // Brightness depends only on x, squared for a soft edge across the width; the
                // length direction is uniform.
                float k = Math.max(0, 1 - Math.abs(x)); k = k * k;
                int c = (int) (255 * k);
                return (c << 24) | (c << 16) | (c << 8) | c;
            });
            // solid white (4x4): untextured fills
            white = make("hubextend_duel_white", 4, 4, (x, y) -> 0xFFFFFFFF);
            return true;
        } catch (Throwable t) {
            // Identifiers assigned before the failure stay set, but the null check above still
            // fails, so the pass stays off.
            texFailed = true;
            System.err.println("[HubExtend] duel (real time): textures: " + t);
            return false;
        }
    }

    private static class_2960 make(String name, int w, int h, Pixel f) {
        class_1011 img = new class_1011(w, h, true);
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) {
            // Samples pixel centres. For w 4, column 0 maps to (0.5/4) * 2 - 1 = -0.75.
            int argb = f.argb(((i + 0.5f) / w) * 2 - 1, ((j + 0.5f) / h) * 2 - 1);
            int a = (argb >>> 24) & 255, r = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
            // Swaps red and blue from the pixel function's ARGB into the ABGR order the image
            // expects.
            img.method_4305(i, j, (a << 24) | (b << 16) | (g << 8) | r); // abgr
        }
        class_1043 dt = new class_1043(img);
        dt.method_4527(true, false); // linear, no mips
        // Registers the texture under the given name and returns the identifier that the render
        // layers use.
        return class_310.method_1551().method_1531().method_4617(name, dt);
    }
}
