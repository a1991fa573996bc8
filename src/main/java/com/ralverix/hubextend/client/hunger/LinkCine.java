package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.pokeattack.PokeShake;
import com.ralverix.hubextend.client.possess.PossessClient;
import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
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
 * The link cinematic. The camera runs through three phases:
 *
 *   1. rise up and back from the player's eyes [0 .. 0.20];
 *   2. a short orbit around the player's body [0.20 .. 0.34];
 *   3. a curved flight to the linked entity [0.34 .. 0.72], then a blend
 *      back to the real camera, fading out at the end [0.72 .. 1.0].
 *
 * On top of that it draws a screen overlay: a closing ring, a converging
 * ring with sparks, streaks toward the centre, a shockwave and the name.
 */
@Environment(EnvType.CLIENT)
public final class LinkCine {
    private LinkCine() {}

    // phase boundaries, as fractions of durMs
    private static final double OUT = 0.20;
    private static final double FLY = 0.34;
    private static final double ARRIVE = 0.72;

    private static boolean active;
    private static long start;
    private static int durMs = 2400;
    private static int entityId = -1;
    private static int color = 0xFFFFFF;
    private static String name = "";
    private static class_243 from;
    private static float fromYaw, fromPitch;
    private static boolean arrived;
    private static long seed;
    /** +1 / -1: which side of the body the flight swings out on, chosen per start. */
    private static int side = 1;

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    static void start(HungerPacket p) {
        start(p.a(), p.c(), p.at(0, 0xFFFFFF), p.text());
    }

    /** Starts the cinematic client-side, without a known entity id. */
    static void startLocal(int color, String name) {
        start(-1, 2400, color, name);
    }

    /** Whether the cinematic was started less than {@code ms} ago. */
    static boolean recent(long ms) {
        return start > 0 && System.currentTimeMillis() - start < ms;
    }

    private static void start(int entity, int ms, int rgb, String title) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        active = true;
        start = System.currentTimeMillis();
        seed = start;
        // Alternates with the start time, so the flight swings out to the left or the right from
        // one run to the next.
        side = (start / 7) % 2 == 0 ? 1 : -1;
        // The duration is clamped to 800..5000 ms; 200 becomes 800 and 9000 becomes 5000.
        durMs = Math.max(800, Math.min(5000, ms));
        entityId = entity;
        // Only the 24 colour bits are kept; alpha is added back where drawn.
        color = rgb & 0xFFFFFF;
        name = title == null ? "" : title;
        from = mc.field_1724.method_5836(1f);
        fromYaw = mc.field_1724.method_36454();
        fromPitch = mc.field_1724.method_36455();
        arrived = false;
        // The grade ends at arrival, e.g. 2400 * 0.72 = 1728 ms after the start.
        CineGrade.play("link", color, 1f, 300,
            start + (long) (durMs * ARRIVE), 700);
        CineGrade.preload(durMs + 800);
        // start sounds
        sound("block.beacon.deactivate", 0.7f, 1.5f);
        sound("entity.illusioner.prepare_mirror", 0.6f, 1.2f);
        sound("block.portal.trigger", 0.25f, 1.9f);
    }

    static void stop() {
        active = false;
    }

    /** Time at which the HUD takeover ends. */
    static long endAt() {
        // With 2400 ms that is 2064 ms after the start.
        return start + (long) (durMs * 0.86);
    }

    private static double t() {
        return (double) (System.currentTimeMillis() - start) / durMs;
    }

    /** True while the cinematic runs; switches it off once past its duration. */
    public static boolean camActive() {
        if (!active) return false;
        // Nothing else turns the cinematic off once it has run its course, so every query past t =
        // 1 does it here.
        if (t() > 1.0) { active = false; return false; }
        return true;
    }

    /** The view stays locked for the whole cinematic. */
    public static boolean locksView() {
        return camActive();
    }

    /** True while the overlay replaces the HUD, up to {@link #endAt()}. */
    static boolean hudTakeover() {
        return camActive() && t() < 0.86;
    }

    public static double fovScale() {
        if (!camActive()) return 1.0;
        double t = t();
        // smooth(t / OUT) reaches 1 at OUT, so the view stays at 0.90 through the orbit and the
        // flight starts from that value.
        if (t < FLY) return 1.0 - 0.10 * smooth(t / OUT);        // narrow slightly
        if (t < ARRIVE) {                                        // widen and back during the flight
            // Peaks at 1.28 halfway through the flight (t = 0.53) and is back to 0.90 at arrival.
            return 0.90 + 0.38 * Math.sin((t - FLY) / (ARRIVE - FLY) * Math.PI);
        }
        // Settles to 1.0 by t = 0.90.
        return 0.90 + 0.10 * smooth((t - ARRIVE) / 0.18); // settle after arrival
    }

    public static void update() {
        if (!camActive()) return;
        double t = t();
        // The flag makes the arrival effects fire once per run, not on every frame after ARRIVE.
        if (!arrived && t >= ARRIVE) {         // arrival: flash, shake and sounds once
            arrived = true;
            CineGrade.flash(HungerWheel.lighten(0xFF000000 | color, 0.8f) & 0xFFFFFF,
                0.95f, 520);
            CineGrade.impact(1);
            PokeShake.shake(0.6f, 450);
            sound("block.beacon.power_select", 0.7f, 1.5f);
            sound("entity.firework_rocket.twinkle", 0.5f, 1.2f);
            sound("item.trident.thunder", 0.2f, 1.8f);
        }
    }

    // ---------------------------------------------------------------------
    // The flight -- world space, every frame
    // ---------------------------------------------------------------------

    private static double smooth(double k) {
        k = class_3532.method_15350(k, 0.0, 1.0);
        // Smoothstep on the clamped input: 0.25 gives 0.156 and 0.5 gives 0.5.
        return k * k * (3 - 2 * k);
    }

    private static double lerpAngle(double a, double b, double k) {
        // The difference is wrapped first, so going from 170 to -170 turns 20 degrees instead of
        // 340.
        return a + class_3532.method_15338(b - a) * k;
    }

    private static double yawTo(class_243 d) {
        // Yaw 0 faces +z: (0, 0, 1) gives 0 and (1, 0, 0) gives -90.
        return Math.toDegrees(Math.atan2(d.field_1350, d.field_1352)) - 90;
    }

    private static double pitchTo(class_243 d) {
        // Pitch is negative when looking up; straight up gives -90.
        return -Math.toDegrees(Math.atan2(d.field_1351,
            Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
    }

    /**
     * {x, y, z, yaw, pitch, weight} or null.
     * {@code camX/camY/camZ} and {@code camYaw/camPitch} describe the real
     * camera this frame; the last phase blends back toward it.
     */
    public static double[] frame(double camX, double camY, double camZ,
                                 float camYaw, float camPitch, float partial) {
        // from stays null until the first start.
        if (!camActive() || from == null) return null;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        class_1297 e = pokemon(mc);

        class_243 end = new class_243(camX, camY, camZ);

        double t = t();
        // A horizontal look vector built from the yaw alone, so the offsets below ignore the
        // pitch.
        class_243 look = class_243.method_1030(0, fromYaw);
        // The horizontal perpendicular (-z, 0, x) of the look, flipped by side.
        class_243 sd = new class_243(-look.field_1350, 0, look.field_1352).method_1021(side);

        class_243 me = from.method_1023(0, 0.55, 0);                 // below the eyes
        class_243 top = safe(mc, from, from.method_1031(0, 1.9, 0)   // up, back and to the side
            .method_1020(look.method_1021(3.4)).method_1019(sd.method_1021(0.8)));

        // ---- rise from the eyes, turning to look back at the body ----
        if (t < OUT) {
            double k = smooth(t / OUT);
            class_243 o = safe(mc, from, from.method_35590(top, k));
            class_243 d = me.method_1020(o);
            // The turn toward the body finishes at k = 0.71, before the rise ends.
            double orb = smooth(k * 1.4);
            // Below 0.2 blocks the direction is unstable, so the starting yaw and pitch are kept.
            double yaw = d.method_1027() < 0.04 ? fromYaw : yawTo(d);
            double pitch = (d.method_1027() < 0.04 ? fromPitch : pitchTo(d));
            return new double[]{o.field_1352, o.field_1351, o.field_1350, lerpAngle(fromYaw, yaw, orb),
                class_3532.method_16436(orb, fromPitch, pitch), 1.0};
        }

        // ---- orbit 22 degrees around the body ----
        int over = 22 * side;
        double hover = smooth((t - OUT) / (FLY - OUT));
        // The angle grows linearly and is capped at 22 degrees; it rotates about a vertical axis
        // through the body and keeps the height.
        class_243 far = safe(mc, me, rotateAround(top, me, over * Math.min(1.0, (t - OUT) / (FLY - OUT))));
        if (t < FLY) {
            class_243 d = me.method_1020(far);
            return new double[]{far.field_1352, far.field_1351 + hover * 0.15, far.field_1350,
                yawTo(d), pitchTo(d), 1.0};
        }

        // ---- curved flight to the target entity ----
        class_243 near = far.method_1031(0, 0.15, 0);
        // Aims at 55% of the entity's height; without an entity it aims 2.8 blocks ahead of the
        // eyes.
        class_243 head = e != null ? e.method_30950(partial).method_1031(0, e.method_17682() * 0.55, 0)
            : from.method_1019(look.method_1021(2.8));
        class_243 flat = new class_243(head.field_1352 - near.field_1352, 0, head.field_1350 - near.field_1350);
        // The approach direction is horizontal; within 0.2 blocks it falls back to the look
        // direction.
        class_243 fd = flat.method_1027() < 0.04 ? look : flat.method_1029();
        // The stand-off grows with the entity's width, with a minimum of 0.3: a width of 2 gives
        // 0.9.
        double r = e != null ? Math.max(0.3, e.method_17681() * 0.45) : 0.4;
        class_243 on = head.method_1020(fd.method_1021(r));
        double fdYaw = yawTo(fd);

        if (t < ARRIVE) {
            double k = smooth((t - FLY) / (ARRIVE - FLY));
            // A slow start and a fast finish, ending at 1: k = 0.5 gives 0.3125, and the slope at
            // the end is 1.75.
            double km = class_3532.method_15350(0.25 * k + 0.75 * k * k, 0, 1);
            double gap = near.method_1022(on);
            // The control point sits above the middle, at least 2.6 up, and at least 1.2 to the
            // opposite side; a gap of 10 gives 6 up and 3 to the side.
            class_243 mid = near.method_1019(on).method_1021(0.5).method_1031(0, Math.max(2.6, gap * 0.6), 0)
                .method_1019(sd.method_1021(-Math.max(1.2, gap * 0.3)));
            // quadratic Bezier from near over mid to on
            double qa = (1 - km), qb = 2 * qa * km;
            class_243 o = near.method_1021(qa * qa).method_1019(mid.method_1021(qb))
                .method_1019(on.method_1021(km * km));
            o = safe(mc, near, o);
            class_243 fd2 = head.method_1020(o);
            fd2 = fd2.method_1027() < 1.0e-4 ? fd : fd2.method_1029();
            // smooth() clamps, so the blend only acts while km is above 0.75.
            fd2 = fd2.method_35590(fd, smooth((km - 0.75) / 0.25));      // ease onto the flat approach direction
            // The view starts out looking back at the body, as the orbit did.
            class_243 d = me.method_1020(near);
            // The turn from the body to the flight direction happens in the first quarter of the
            // flight.
            double orb = smooth(k / 0.25);
            return new double[]{o.field_1352, o.field_1351, o.field_1350,
                lerpAngle(yawTo(d), yawTo(fd2), orb),
                class_3532.method_16436(orb, pitchTo(d), pitchTo(fd2)), 1.0};
        }

        // ---- blend back to the real camera, then fade out ----
        double k = smooth((t - ARRIVE) / (0.95 - ARRIVE));
        // The approach ends level, so the pitch blends from 0.
        class_243 o = safe(mc, head, on.method_35590(end, k));
        return new double[]{o.field_1352, o.field_1351, o.field_1350,
            lerpAngle(fdYaw, camYaw, k),
            class_3532.method_16436(k, 0, camPitch), 1.0 - smooth((t - 0.95) / 0.05)};
    }

    /** The entity the flight goes to: the given id, else the possessed entity,
     *  else the camera entity if it isn't the player, else (without an id) the
     *  nearest non-player living entity within 2.5 blocks. A found entity's id
     *  is remembered. */
    private static class_1297 pokemon(class_310 mc) {
        if (entityId >= 0) {
            class_1297 e = mc.field_1687.method_8469(entityId);
            if (e != null) return e;
        }
        int pid = PossessClient.possessedId();
        class_1297 e = pid >= 0 ? mc.field_1687.method_8469(pid) : null;
        if (e == null && mc.method_1560() != null && mc.method_1560() != mc.field_1724)
            e = mc.method_1560();
        // The nearby search only runs when no id was given.
        if (e == null && entityId < 0 && mc.field_1724 != null) {
            // This is 2.5 squared, because the distance below is squared; the box reaches farther
            // at its corners.
            double best = 6.25; // within 2.5 blocks
            for (class_1309 le : mc.field_1687.method_8390(class_1309.class,
                    mc.field_1724.method_5829().method_1014(2.5),
                    x -> x != mc.field_1724 && !(x instanceof class_1657))) {
                double d = le.method_5858(mc.field_1724);
                if (d < best) { best = d; e = le; }
            }
        }
        // Remembering the id makes later frames look the entity up directly, so the target does
        // not switch.
        if (e != null && entityId < 0) entityId = e.method_5628();
        return e;
    }

    private static class_243 rotateAround(class_243 p, class_243 c, double deg) {
        double r = Math.toRadians(deg), cos = Math.cos(r), sin = Math.sin(r);
        double x = p.field_1352 - c.field_1352, z = p.field_1350 - c.field_1350;
        return new class_243(c.field_1352 + x * cos - z * sin, p.field_1351, c.field_1350 + x * sin + z * cos);
    }

    /** Keeps the camera out of walls: if a block lies between a and b, stops 0.25 before it. */
    private static class_243 safe(class_310 mc, class_243 a, class_243 b) {
        try {
            class_3965 hit = mc.field_1687.method_17742(new class_3959(a, b,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348,
                class_3726.method_16194()));
            if (hit.method_17783() == class_239.class_240.field_1333) return b;
            class_243 dir = b.method_1020(a);
            // A zero-length direction can't be normalized, so the point is returned as it is.
            if (dir.method_1027() < 1.0e-6) return b;
            // Backs off 0.25 along the ray from the hit point.
            return hit.method_17784().method_1020(dir.method_1029().method_1021(0.25));
        } catch (Throwable ignored) {
            // If the ray test throws, the point is used unclamped.
            return b;
        }
    }

    // ---------------------------------------------------------------------
    // Rendering -- the closing ring, the converging ring, the streaks, the name
    // ---------------------------------------------------------------------

    static void render(Canvas c, long now) {
        // Driven by the passed time and the flag alone, so rendering never switches the cinematic
        // off.
        if (!active) return;
        double t = (double) (now - start) / durMs;
        if (t < 0 || t > 1) return;

        int w = c.width(), h = c.height(), tc = 0xFF000000 | color;
        float cx = w / 2f, cy = h / 2f;
        // Half the screen diagonal; 1920x1080 gives about 1101.
        float maxR = (float) Math.sqrt(cx * cx + cy * cy);

        // a dark ring closing in from the screen edge, partly reopening during
        // the flight and releasing after arrival
        float iris = (float) (t < ARRIVE
            ? smooth(t / OUT) * (t < FLY ? 1.0
                : 1.0 - 0.35 * smooth((t - FLY) / (ARRIVE - FLY)))
            : (1.0 - smooth((t - ARRIVE) / 0.18)) * 0.65);
        // The ring closes to 1 by OUT, eases to 0.65 during the flight, and fades from 0.65 to 0
        // within 0.18 after arrival.
        if (iris > 0.01f) {
            // Fully closed, the hole is 45% of maxR.
            float hole = maxR * (1f - 0.55f * iris);
            // The outer edge goes 2 px past the corners so that they are covered.
            c.ring(cx, cy, hole, maxR + 2f, 0, 360,
                HungerWheel.alpha(HungerWheel.darken(tc), 0f),
                HungerWheel.alpha(0xFF05050A, 0.90f * iris));
            // a thin lighter edge on the inside of the ring
            c.ring(cx, cy, hole - 3f, hole, 0, 360,
                HungerWheel.alpha(tc, 0f),
                HungerWheel.alpha(HungerWheel.lighten(tc, 0.30f), 0.45f * iris));
        }

        // a ring shrinking from the screen edge to the centre, with 12 sparks
        // turning around it
        if (t < FLY) {
            double k = smooth(t / FLY);
            // Shrinks from 90% of maxR + 6 down to 6 px.
            float rr = (float) (maxR * 0.9 * (1.0 - k)) + 6f;
            float a = (float) (1.0 - k * 0.6);
            c.ring(cx, cy, rr - 1.4f, rr, 0, 360,
                HungerWheel.alpha(HungerWheel.lighten(tc, 0.5f), a),
                HungerWheel.alpha(0xFFFFFFFF, a * 0.6f));
            for (int i = 0; i < 12; i++) {
                // The sparks sit 30 degrees apart, are 6 degrees wide, and turn 90 degrees in all.
                float ang = i * 30f + (float) (k * 90);
                c.ring(cx, cy, rr + 3f, rr + 7f, ang, ang + 6f,
                    HungerWheel.alpha(tc, a * 0.8f), HungerWheel.alpha(tc, a * 0.2f));
            }
        }

        // the "T R A N S F E R E N C E" tag, faded in and out
        if (t > OUT * 0.7 && t < FLY + 0.06) {
            float ta = (float) Math.min(smooth((t - OUT * 0.7) / 0.08),
                1.0 - smooth((t - FLY) / 0.06));
            String tag = "◆  T R A N S F E R E N C E  ◆";
            float ts = 0.7f;
            c.text(tag, cx - c.textWidth(tag, true) * ts / 2f, cy + 30f, ts,
                HungerWheel.alpha(HungerWheel.lighten(tc, 0.45f), ta), true, true);
        }

        // 64 streaks moving outward from the centre during the flight
        if (t > FLY - 0.04 && t < ARRIVE + 0.05) {
            double k = (t - (FLY - 0.04)) / (ARRIVE + 0.05 - (FLY - 0.04));
            float la = (float) Math.sin(k * Math.PI);
            // The same seed on every frame gives the same 64 angles and speeds; only the phase
            // moves with time.
            Random r = new Random(seed);
            for (int i = 0; i < 64; i++) {
                double ang = r.nextDouble() * Math.PI * 2;
                float speed = 0.6f + r.nextFloat() * 1.4f;
                // Each streak restarts near the centre every 380 / speed ms.
                float phase = (float) ((r.nextFloat() + (now - start) / 380.0 * speed) % 1.0);
                // Runs from 15% to 110% of maxR, growing longer as it goes.
                float d0 = maxR * (0.15f + phase * 0.95f) , len = maxR * (0.08f + 0.22f * phase) * speed;
                float wdt = 0.5f + 1.6f * phase;
                float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
                float x1 = cx + ca * d0, y1 = cy + sa * d0;
                float x2 = cx + ca * (d0 + len), y2 = cy + sa * (d0 + len);
                float nx = -sa * wdt, ny = ca * wdt;
                int col = i % 3 == 0 ? HungerWheel.lighten(tc, 0.45f) : 0xFFFFFFFF;
                // The first point is repeated, so each streak is a wedge that widens toward its
                // outer end.
                c.quad(x1, y1, x2 - nx, y2 - ny, x2 + nx, y2 + ny, x1, y1,
                    HungerWheel.alpha(col, la * (0.18f + 0.5f * phase)));
            }
        }

        // ---- arrival: a shockwave from the centre, then the name ----
        if (t >= ARRIVE) {
            // Since 0.28 = 1 - ARRIVE, k reaches 1 at the end.
            double k = (t - ARRIVE) / 0.28;
            float rr = (float) (12 + smooth(k * 1.6) * maxR * 0.8);
            // Gone by k = 0.67.
            float a = (float) Math.max(0, 1 - k * 1.5);
            if (a > 0.01f)
                c.ring(cx, cy, Math.max(0, rr - 10f), rr, 0, 360,
                    HungerWheel.alpha(tc, 0f), HungerWheel.alpha(0xFFFFFFFF, 0.6f * a));

            // Fades in over k 0..0.15, holds until 0.45, and is gone by 0.80.
            float na = (float) (k < 0.15 ? k / 0.15 : Math.max(0, 1 - (k - 0.45) / 0.35));
            if (na > 0.02f && !name.isEmpty()) {
                // Locale.ROOT keeps the uppercasing independent of the default locale.
                String nm = name.toUpperCase(Locale.ROOT);
                // Scale 1.75 at arrival, 1.6 from k = 0.15 on.
                float s = 1.6f + 0.5f * (float) Math.max(0, 0.15 - k); // shrinks to its final size
                float nw = c.textWidth(nm, true) * s;
                String tag = "◆  L I N K  ◆";
                float ts = 0.6f;
                c.text(tag, cx - c.textWidth(tag, true) * ts / 2f, cy + 16f, ts,
                    HungerWheel.alpha(HungerWheel.lighten(tc, 0.4f), na), true, true);
                c.text(nm, cx - nw / 2f, cy + 24f, s,
                    HungerWheel.alpha(0xFFFFFFFF, na), true, true);
            }
        }
    }

    private static void sound(String id, float volume, float pitch) {
        try {
            // A sound that can't be made or played is skipped silently.
            class_3414 se = class_3414.method_47908(class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(se, pitch, volume));
        } catch (Throwable ignored) {}
    }
}
