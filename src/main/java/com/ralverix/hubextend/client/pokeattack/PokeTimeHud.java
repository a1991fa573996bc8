/*
 * Draws the client visuals of a timed stop event in two passes: a screen pass (render) and a world
 * pass (renderWorld). Both read shared static state on PokeTimeClient, which is the current Stop
 * with its numeric state and millisecond timestamps plus the rifts and prisons maps. Each effect
 * is chosen and faded by comparing the current time against those timestamps, so the drawing keeps
 * no state of its own. The world effects are built from a few shared quad-emitting helpers, each
 * layer flushed before the next texture is bound. Every pass sits inside catch-all blocks, so a
 * failure drops only that frame's effect.
 */
package com.ralverix.hubextend.client.pokeattack;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * HUD and world visuals for the time stop: the countdown with a chevron toward the nearest
 * stable bubble, the freeze wave, the ground clock, the stopped/resumed overlays, rifts and
 * prisons. All of it reads {@link PokeTimeClient#stop} and the rift/prison state, and is
 * wrapped so a render error can't crash gameplay.
 */
@Environment(EnvType.CLIENT)
final class PokeTimeHud {
    /**
     * No instances; every member is static and reached from the two entry points.
     */
    private PokeTimeHud() {}

    /**
     * Each texture comes from tex, e.g. tex("ring") gives the id under namespace hubextend with
     * path textures/gui/pokeattack/ring.png.
     */
    private static final class_2960 RING      = tex("ring");
    private static final class_2960 SLASH     = tex("slash");
    private static final class_2960 WALL      = tex("wall");
    private static final class_2960 VORTEX    = tex("vortex");
    private static final class_2960 GLOW      = tex("glow");
    private static final class_2960 BREATH    = tex("breath");
    private static final class_2960 BREATH_GLOW = tex("breath_glow");
    private static final class_2960 CHEVRON   = tex("chevron");
    private static final class_2960 CLOCK     = tex("clock");
    private static final class_2960 HAND      = tex("clock_hand");

    /**
     * Builds the texture id from a bare file name; the ".png" suffix and folder are added here, so
     * callers pass only the stem.
     */
    private static class_2960 tex(String n) {
        return class_2960.method_60655("hubextend", "textures/gui/pokeattack/" + n + ".png");
    }

    /**
     * Colours are ARGB with a full alpha byte; the world helpers keep only the low 24 bits and
     * take alpha as a separate argument, so this top byte matters only where the whole value is
     * passed on.
     */
    static final int PINK = 0xFFFF7AD9;
    static final int VIOLET = 0xFFB86CFF;
    static final int CRIMSON = 0xFFFF2A55;
    static final int WHITE = 0xFFFFFFFF;
    static final int GREEN = 0xFF6CF08A;
    static final int GOLD = 0xFFFFD34D;
    static final int LAVENDER = 0xFFE0C8FF;

    /** 2D HUD for the whole time‑stop show. */
    static void render(class_332 g, class_310 mc, long now) {
        // frame(now) runs before stop is read, so anything it changes in the shared state this
        // frame is already visible to the checks below.
        PokeTimeClient.frame(now);
        PokeTimeClient.Stop s = PokeTimeClient.stop;
        // Nothing is drawn without a stop, a local player or a centre point.
        if (s == null || mc.field_1724 == null || s.c == null) return;
        class_243 me = mc.field_1724.method_19538();
        // Distance is horizontal only; height difference from the centre is ignored.
        double dist = Math.hypot(me.field_1352 - s.c.field_1352, me.field_1350 - s.c.field_1350);
        // The 6-block margin widens who sees the announce: with radius 20, a player 25 blocks out
        // still sees it, one at 27 does not.
        boolean inside = dist <= s.radius + 6;
        try {
            // State 1 keeps the announce up until 150 ms past freezeAt; state 2 keeps the stopped
            // overlay until 300 ms past resumeAt. The else-if lets only one of the two show.
            if (s.state == 1 && now < s.freezeAt + 150 && inside) renderAnnounce(g, mc, s, me, now);
            else if (s.state == 2 && now < s.resumeAt + 300) renderStopped(g, mc, s, now);
            // Each of states 3 and 4 has its own fixed display window measured from its own
            // timestamp.
            if (s.state == 3 && now - s.resumedAt < 1400) renderResume(g, mc, s, now);
            if (s.state == 4 && now - s.brokenAt < 2200) {
                // the time stop was broken early — a distinct cue when the gears did it
                float k = 1f - (now - s.brokenAt) / 2200f;
                // byGears picks both the wording and the gold versus white tint.
                PokeMiniHud.text(g, mc.field_1772, s.byGears ? "⚙ TIME RESTARTED" : "⏳ TIME FLOWS AGAIN",
                        g.method_51421() / 2, (int) (g.method_51443() * 0.30), 2f,
                        PokeMiniHud.withAlpha(s.byGears ? GOLD : WHITE, k), true);
                PokeMiniHud.text(g, mc.field_1772, s.byGears ? "the gears shattered the time stop — it's exhausted!"
                        : "the time stop was broken", g.method_51421() / 2, (int) (g.method_51443() * 0.30) + 22,
                        0.95f, PokeMiniHud.withAlpha(WHITE, k), true);
            }

            // Space shuffle while frozen — a clear "you moved" cue
            if (s.shuffleAt > 0 && now - s.shuffleAt < 1600 && s.frozen) {
                // Shown only to frozen players, fading over 1600 ms from shuffleAt; a zero
                // shuffleAt means no shuffle happened.
                float k = 1f - (now - s.shuffleAt) / 1600f;
                PokeMiniHud.text(g, mc.field_1772, "⟡ SPACE SHUFFLED ⟡", g.method_51421() / 2,
                        (int) (g.method_51443() * 0.42), 1.5f, PokeMiniHud.withAlpha(PINK, k), true);
                PokeMiniHud.text(g, mc.field_1772, "you were moved — look around!", g.method_51421() / 2,
                        (int) (g.method_51443() * 0.42) + 18, 0.85f, PokeMiniHud.withAlpha(WHITE, k), true);
            }
            // Freed from the time stop — so you know you can move again
            if (s.freedAt > 0 && now - s.freedAt < 1800) {
                // freedAt of 0 means never freed; otherwise the notice fades over 1800 ms and
                // ignores state.
                float k = 1f - (now - s.freedAt) / 1800f;
                PokeMiniHud.text(g, mc.field_1772, "✔ FREED — YOU'RE OUTSIDE TIME", g.method_51421() / 2,
                        (int) (g.method_51443() * 0.42), 1.4f, PokeMiniHud.withAlpha(GREEN, k), true);
            }
        } catch (Throwable ignored) {}
    }

    private static void renderAnnounce(class_332 g, class_310 mc, PokeTimeClient.Stop s,
                                       class_243 me, long now) {
        class_327 font = mc.field_1772;
        int cx = g.method_51421() / 2, y = (int) (g.method_51443() * 0.2);
        // Seconds left until the freeze, floored at zero; freezeAt 1800 ms ahead gives 1.8.
        float left = Math.max(0L, s.freezeAt - now) / 1000f;
        // urgency is 0 while 2.5 s or more remain and rises to 1 at zero; 1.25 s left gives 0.5.
        float urgency = 1f - Math.min(1f, left / 2.5f);
        // The title scale pulses by ±0.08 at most, and its rate climbs from 10 to 24 as urgency
        // goes from 0 to 1.
        float k = 1f + 0.08f * class_3532.method_15374(PokeMiniHud.sec(now) * (10f + 14f * urgency));
        boolean in = PokeTimeClient.inBubble(s, me);

        PokeMiniHud.text(g, font, "⏳ TIME IS STOPPING", cx, y, 1.8f * k, PINK, true);
        // The countdown turns crimson in the last second.
        PokeMiniHud.text(g, font, String.format(Locale.ROOT, "%.1f", left), cx, y + 20, 1.4f,
                left < 1f ? CRIMSON : WHITE, true);
        // Players not affected by the stop see only the title and countdown.
        if (!s.affected) return;
        if (in) {
            PokeMiniHud.text(g, font, "✔ INSIDE A STABLE BUBBLE — stay here", cx, y + 38, 1.0f, GREEN, true);
            return;
        }
        // Not safe — compass chevron toward the nearest bubble.
        float[] b = PokeTimeClient.nearestBubble(s, me);
        PokeMiniHud.text(g, font, "reach a pink STABLE BUBBLE or you'll be frozen", cx, y + 38, 0.95f, WHITE, true);
        // With no bubble found, the hint line stays but the chevron and distance are skipped.
        if (b == null) return;
        double dx = b[0] - me.field_1352, dz = b[2] - me.field_1350;
        // horizontal heading only
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz)); // MC yaw = atan2(-dx, dz)
        // rel is the bubble heading minus the player's facing, so the chevron turns as the player
        // turns. With want at 90 and the player already at 90, rel is 0.
        float rel = class_3532.method_15393(want - mc.field_1724.method_5705(1f));
        // The rotation is applied between a push and a pop so it affects only the chevron and not
        // later HUD text.
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, y + 66, 0f);
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rel));
        // The -12 offsets centre the 24-pixel chevron on the translated point, so it spins about
        // its middle.
        PokeMiniHud.blitTinted(g, CHEVRON, 32, -12, -12, 24, 24, PINK, 0.95f);
        g.method_51448().method_22909();
        // Distance is to the bubble edge, not its centre: 10 m to the centre of a radius-4 bubble
        // shows "6 m", and anything already within the radius shows 0.
        PokeMiniHud.text(g, font, String.format(Locale.ROOT, "%.0f m", Math.max(0.0, Math.hypot(dx, dz) - b[3])),
                cx, y + 82, 0.85f, LAVENDER, true);
    }

    private static void renderStopped(class_332 g, class_310 mc, PokeTimeClient.Stop s, long now) {
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443(), cx = w / 2;
        // in ramps the overlay from 0 to 1 over the first 250 ms after frozenAt.
        float in = class_3532.method_15363((now - s.frozenAt) / 250f, 0f, 1f);
        boolean prisoner = PokeTimeClient.amPrisoner();

        // A prisoner is never treated as a watcher, even if flagged bystander, so prisoners always
        // get the prison warning.
        boolean frozen = s.frozen, watch = s.bystander && !prisoner;
        if (watch) { /* bystanders get no screen overlay */ }
        else if (frozen) {
            // frozen: dark violet tint with heavier top and bottom edges
            g.method_25294(0, 0, w, h, ((int) (70 * in) << 24) | 0x2A1640);
            int ed = 70;
            // Each edge band pairs a colour carrying alpha with the same colour at zero alpha, so
            // the band fades out toward the middle of the screen.
            g.method_25296(0, 0, w, ed, ((int) (144 * in) << 24) | 0x140A24, 0x140A24);
            g.method_25296(0, h - ed, w, h, 0x140A24, ((int) (144 * in) << 24) | 0x140A24);
        } else {
            // free: thin gold border
            int e = 34;
            // The free-player border uses the same fade scheme with gold and a thinner 34-pixel
            // band.
            g.method_25296(0, 0, w, e, ((int) (85 * in) << 24) | 0xFFD34D, 0xFFD34D);
            g.method_25296(0, h - e, w, h, 0xFFD34D, ((int) (85 * in) << 24) | 0xFFD34D);
        }

        // Top clock + countdown
        int ty = (int) (h * 0.1);
        // Seconds until resumeAt, floored at zero.
        float left = Math.max(0L, s.resumeAt - now) / 1000f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, ty + 16, 0f);
        // The clock face is tinted lavender for frozen players and gold for free ones, and fades
        // in with the overlay.
        PokeMiniHud.blitTinted(g, CLOCK, 128, -18, -18, 36, 36, frozen ? LAVENDER : GOLD, 0.95f * in);
        // The hand turns -0.2 degrees per millisecond, i.e. -200 degrees for each second since the
        // freeze.
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-(now - s.frozenAt) * 0.2f));
        // The -15 offset puts the 16-pixel hand's base at the pivot, so it sweeps from the clock
        // centre.
        PokeMiniHud.blitTinted(g, HAND, 64, -3, -15, 6, 16, WHITE, in);
        g.method_51448().method_22909();
        PokeMiniHud.text(g, font, "⏳ TIME STOPPED", cx, ty + 38, 1.35f,
                PokeMiniHud.withAlpha(frozen ? PINK : GOLD, in), true);
        // The resume countdown turns crimson under 1.2 s.
        PokeMiniHud.text(g, font, String.format(Locale.ROOT, "%.1f", left), cx, ty + 52, 1.1f,
                PokeMiniHud.withAlpha(left < 1.2f ? CRIMSON : WHITE, in), true);

        // Watchers stop here and get only the clock and countdown.
        if (watch) return; // bystanders only see the clock
        int sy = (int) (h * 0.66);
        if (prisoner) {
            // Trapped in a prison: warning plus the prison's remaining hp
            PokeTimeClient.Prison pr = PokeTimeClient.prisons.get(mc.field_1724.method_5628());
            // A faster fixed-rate pulse, ±8% of scale, for the prison title.
            float k = 1f + 0.08f * class_3532.method_15374(PokeMiniHud.sec(now) * 16f);
            PokeMiniHud.text(g, font, "⟡ DIMENSIONAL PRISON ⟡", cx, sy - 8, 1.45f * k, CRIMSON, true);
            PokeMiniHud.text(g, font, "it implodes when time resumes — your allies must break it",
                    cx, sy + 10, 0.9f, WHITE, true);
            if (pr != null) {
                // hp is used as a fraction: 0.25 fills 30 of the 120 px bar.
                int bw = 120, bx = cx - bw / 2, by = sy + 24;
                // A translucent black backing one pixel larger on each side frames the violet
                // fill.
                g.method_25294(bx - 1, by - 1, bx + bw + 1, by + 4, 0xC0000000);
                g.method_25294(bx, by, bx + Math.round(bw * pr.hp), by + 3, VIOLET);
            }
        } else if (frozen) {
            // count the live lances aimed near the player
            int aimed = 0;
            // A rift counts when it is not gone, has an aim, and that aim lies within 3.5 blocks
            // of the point one block above the player's position.
            for (PokeTimeClient.Rift r : PokeTimeClient.rifts.values())
                if (r.goneAt == 0 && r.aim != null
                        && r.aim.method_1022(mc.field_1724.method_19538().method_1031(0.0, 1.0, 0.0)) < 3.5) aimed++;
            PokeMiniHud.text(g, font, "FROZEN IN TIME", cx, sy - 6, 1.35f, LAVENDER, true);
            // Wording switches between singular and plural; with no aimed lances a generic hint is
            // shown.
            PokeMiniHud.text(g, font, aimed > 0
                    ? aimed + (aimed == 1 ? " lance aims at you" : " lances aim at you")
                    + " — plan your escape off the lines"
                    : "watch the lines on the ground", cx, sy + 10, 0.9f, WHITE, true);
            PokeMiniHud.text(g, font, "MOVE the moment time resumes",
                    cx, sy + 22, 0.9f, PINK, true);
        } else {
            PokeMiniHud.text(g, font, "✦ OUTSIDE TIME ✦", cx, sy - 6, 1.35f, GOLD, true);
            PokeMiniHud.text(g, font, "⚙ break the TIME GEARS around it  ·  ⟡ close the RIFTS  ·  free the PRISONER",
                    cx, sy + 10, 0.85f, WHITE, true);
        }
    }

    private static void renderResume(class_332 g, class_310 mc, PokeTimeClient.Stop s, long now) {
        // el is milliseconds since time resumed; the caller only passes values under 1400.
        long el = now - s.resumedAt;
        int w = g.method_51421(), h = g.method_51443();
        // A full-screen flash for the first 420 ms; its alpha drops linearly from 140, e.g. 70 at
        // 210 ms.
        if (el < 420) g.method_25294(0, 0, w, h, ((int) (140 * (1 - el / 420f)) << 24) | 0xFFF2FA);
        // Text stays opaque for 1 s and then fades over 400 ms; the caller's 1400 ms cutoff keeps
        // a from going negative.
        float a = el < 1000 ? 1f : 1f - (el - 1000) / 400f;
        // The title starts at 1.4x and eases toward 1x; at 110 ms the extra is 0.4/e, about 1.15x.
        float sc = 1f + 0.4f * (float) Math.exp(-el / 110.0);
        PokeMiniHud.text(g, mc.field_1772, "⏳ TIME RESUMES", w / 2, (int) (h * 0.3), 2.1f * sc,
                PokeMiniHud.withAlpha(WHITE, a), true);
        // Bystanders see only the title, not the warning to move.
        if (!s.bystander)
            PokeMiniHud.text(g, mc.field_1772, "MOVE — the lances are coming!", w / 2, (int) (h * 0.3) + 24,
                    1.05f, PokeMiniHud.withAlpha(CRIMSON, a), true);
    }

    /** 3D layer: bubbles, wave, freeze clock, rifts and prisons. */
    static void renderWorld(WorldRenderContext ctx) {
        class_4587 pose = ctx.matrixStack();
        class_4597 cons = ctx.consumers();
        // Without a pose stack or buffer source there is nothing to draw into.
        if (pose == null || cons == null) return;
        // The Stop and rift timestamps are compared with this wall-clock time, so they must be
        // kept on the same millisecond clock.
        long now = System.currentTimeMillis();

        try {
            PokeTimeClient.Stop s = PokeTimeClient.stop;
            if (s != null && s.c != null) {
                // Bubbles show during the warning and for 300 ms after the freeze, matching the
                // fade inside renderBubbles.
                if (s.state == 1 || (s.frozenAt > 0 && now - s.frozenAt < 300)) renderBubbles(ctx, pose, cons, s, now);
                // The wave only runs during the first 900 ms after frozenAt.
                if (s.frozenAt > 0 && now - s.frozenAt < 900) renderWave(ctx, pose, cons, s, now);
                // The ground clock lasts through state 2 and for 400 ms after resume, matching its
                // fade-out.
                if (s.state == 2 || (s.resumedAt > 0 && now - s.resumedAt < 400)) renderClock(pose, cons, ctx, s, now);
            }
        } catch (Throwable ignored) {}

        // Rift portals and their lances
        try {
            // Rifts and prisons each get their own try block, so a failure in one layer does not
            // hide the others.
            if (!PokeTimeClient.rifts.isEmpty()) renderRifts(ctx, pose, cons, now);
        } catch (Throwable ignored) {}

        // Dimensional prisons: rings around each prisoner
        try {
            if (!PokeTimeClient.prisons.isEmpty()) renderPrisons(ctx, pose, cons, now);
        } catch (Throwable ignored) {}
    }

    private static void renderBubbles(WorldRenderContext ctx, class_4587 pose, class_4597 cons,
                                      PokeTimeClient.Stop s, long now) {
        // Every world position has the camera position subtracted, so vertices are camera-relative
        // for matrix m.
        class_243 cam = ctx.camera().method_19326();
        Matrix4f m = pose.method_23760().method_23761();
        // 0xF000F0 is the packed full-brightness light value, so the effects ignore world
        // lighting.
        int light = 0xF000F0;
        // fade is 1 before the freeze and drops to 0 over the 300 ms after it.
        float fade = s.frozenAt > 0 ? class_3532.method_15363(1f - (now - s.frozenAt) / 300f, 0f, 1f) : 1f;
        // prog is the fraction of the warning elapsed; Math.max(1, ...) avoids dividing by zero
        // when freezeAt equals start.
        float prog = class_3532.method_15363((float) (now - s.start) / Math.max(1L, s.freezeAt - s.start), 0f, 1f);

        // body fills
        float throb = 0.75f + 0.25f * class_3532.method_15374(PokeMiniHud.sec(now) * (5f + 12f * prog));
        class_1921 rg = class_1921.method_23028(GLOW);
        class_4588 vg = cons.getBuffer(rg);
        for (float[] b : s.bubbles) {
            // The small lifts (0.04 for the fill, 0.06 for the rims) keep the layers from fighting
            // the ground and each other.
            float x = (float) (b[0] - cam.field_1352), y = (float) (b[1] + 0.04 - cam.field_1351), z = (float) (b[2] - cam.field_1350);
            // The glow fill is 1.15x the bubble radius, so it spills slightly past the rim.
            flat(vg, m, x, y, z, b[3] * 1.15f, 0f, PINK, (int) (110 * fade * throb), light);
        }
        // Each layer is flushed before the next texture's buffer is requested, so draw order is
        // glow, rims, walls, then beams.
        PokeMiniHud.flush(cons, rg);

        // edges: bright rim + upper ring
        class_1921 rs = class_1921.method_23028(SLASH);
        class_4588 vs = cons.getBuffer(rs);
        for (float[] b : s.bubbles) {
            float x = (float) (b[0] - cam.field_1352), y = (float) (b[1] + 0.06 - cam.field_1351), z = (float) (b[2] - cam.field_1350);
            // The upper ring sits 3 blocks up at 0.9x radius, matching the top of the 3-block wall
            // below.
            ring(vs, m, x, y, z, b[3], 0.18f, WHITE, (int) (230 * fade * throb), light);
            ring(vs, m, x, y + 3.0f, z, b[3] * 0.9f, 0.10f, PINK, (int) (120 * fade), light);
        }
        PokeMiniHud.flush(cons, rs);

        // rising walls (scrolling)
        class_1921 rw = class_1921.method_23028(WALL);
        class_4588 vw = cons.getBuffer(rw);
        // scroll runs from 0 to 1 every 3 s and shifts the wall texture horizontally.
        float scroll = (now % 3000L) / 3000f;
        for (float[] b : s.bubbles) {
            float x = (float) (b[0] - cam.field_1352), y = (float) (b[1] - cam.field_1351), z = (float) (b[2] - cam.field_1350);
            cylinder(vw, m, x, y, z, b[3], 3.0f, scroll, PINK, (int) (150 * fade * throb), light);
        }
        PokeMiniHud.flush(cons, rw);

        // beams rising from each bubble
        class_1921 rp = class_1921.method_23028(BREATH_GLOW);
        class_4588 vp = cons.getBuffer(rp);
        for (float[] b : s.bubbles) {
            // Each beam rises 14 blocks from the bubble centre, narrowing from 1.2 to 0.5 wide.
            class_243 p0 = new class_243(b[0], b[1], b[2]), p1 = p0.method_1031(0, 14, 0);
            ribbon(vp, m, p0, p1, cam, 1.2f, 0.5f, 0f, 1f, PINK, (int) (90 * fade), light);
        }
        PokeMiniHud.flush(cons, rp);
    }

    private static void renderWave(WorldRenderContext ctx, class_4587 pose, class_4597 cons,
                                   PokeTimeClient.Stop s, long now) {
        class_243 cam = ctx.camera().method_19326();
        Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF000F0;
        // e goes from 0 to 1 over 700 ms after the freeze.
        float e = class_3532.method_15363((now - s.frozenAt) / 700f, 0f, 1f);
        // The exponent eases the growth: at e = 0.5 the wave is already about 0.62 of the full
        // radius.
        float R = s.radius * (float) Math.pow(e, 0.7);
        // Ring alpha falls linearly from 230 to 0 as e reaches 1.
        int a = (int) (230 * (1f - e));
        // thin world ring expanding out
        class_1921 rs = class_1921.method_23028(SLASH);
        class_4588 vs = cons.getBuffer(rs);
        // The ground ring's half-width grows from 0.6 to 3.0, and its radius never drops below
        // 0.5.
        ring(vs, m, (float) (s.c.field_1352 - cam.field_1352), (float) (s.c.field_1351 + 0.08 - cam.field_1351),
                (float) (s.c.field_1350 - cam.field_1350), Math.max(0.5f, R), 0.6f + 2.4f * e, LAVENDER, a, light);
        PokeMiniHud.flush(cons, rs);
        // camera-facing ring sheet
        pose.method_22903();
        try {
            pose.method_22904(s.c.field_1352 - cam.field_1352, s.c.field_1351 + 2.0 - cam.field_1351,
                    s.c.field_1350 - cam.field_1350);
            // Rotating by the camera orientation makes the quad face the viewer; the scale on the
            // next line flips its vertical axis.
            pose.method_22907(ctx.camera().method_23767());
            pose.method_22905(1f, -1f, 1f);
            class_1921 rr = class_1921.method_23028(RING);
            float size = Math.max(0.5f, R);
            // The sheet alpha fades from 170 to 0.
            int va = class_3532.method_15340((int) (170 * (1 - e)), 0, 255);
            PokeMiniHud.quad(pose.method_23760().method_23761(), cons.getBuffer(rr), -size, -size, size, size,
                    (va << 24) | 0xB86CFF, light);
            PokeMiniHud.flush(cons, rr);
        } finally { pose.method_22909(); }
    }

    private static void renderClock(class_4587 pose, class_4597 cons, WorldRenderContext ctx,
                                    PokeTimeClient.Stop s, long now) {
        class_243 cam = ctx.camera().method_19326();
        Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF000F0;
        // The clock fades in over 350 ms and, once resumedAt is set, out over 400 ms; the two
        // factors multiply.
        float in = class_3532.method_15363((now - s.frozenAt) / 350f, 0f, 1f);
        float out = s.resumedAt > 0 ? class_3532.method_15363(1f - (now - s.resumedAt) / 400f, 0f, 1f) : 1f;
        float a = in * out;
        float x = (float) (s.c.field_1352 - cam.field_1352), y = (float) (s.c.field_1351 + 0.05 - cam.field_1351), z = (float) (s.c.field_1350 - cam.field_1350);
        // t is seconds since the freeze. The face drifts at -0.35 and the hands at -0.6 and -2.4
        // angle units per second, so the long hand turns 4x faster than the short one.
        float t = (now - s.frozenAt) / 1000f;
        class_1921 rc = class_1921.method_23028(CLOCK);
        // flat's rad is half the square's side, so the face spans 13 blocks when unrotated.
        flat(cons.getBuffer(rc), m, x, y, z, 6.5f, -t * 0.35f, LAVENDER, (int) (200 * a), light); // slow drift
        PokeMiniHud.flush(cons, rc);
        class_1921 rh = class_1921.method_23028(HAND);
        class_4588 vh = cons.getBuffer(rh);
        // The hands are stacked 0.01 apart above the face to avoid z-fighting.
        hand(vh, m, x, y + 0.01f, z, 4.2f, 0.45f, -t * 0.6f, WHITE, (int) (230 * a), light);
        hand(vh, m, x, y + 0.02f, z, 5.8f, 0.30f, -t * 2.4f, PINK, (int) (230 * a), light);
        PokeMiniHud.flush(cons, rh);
    }

    // ── live time rifts: portals and their lances ──────────────
    private static void renderRifts(WorldRenderContext ctx, class_4587 pose, class_4597 cons,
                                    long now) {
        class_243 cam = ctx.camera().method_19326();
        Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF000F0;

        // the portal at each rift, facing its aim
        class_1921 rv = class_1921.method_23028(VORTEX);
        class_4588 vv = cons.getBuffer(rv);
        for (PokeTimeClient.Rift r : PokeTimeClient.rifts.values()) {
            // A rift fades in over 200 ms from start, and once goneAt is set fades out over 400
            // ms.
            float fade = r.goneAt > 0 ? class_3532.method_15363(1f - (now - r.goneAt) / 400f, 0f, 1f) : class_3532.method_15363((now - r.start) / 200f, 0f, 1f);
            if (fade <= 0) continue;
            // The portal faces the horizontal direction toward its aim; a rift aimed straight up
            // or down has no such direction and is skipped.
            class_243 n = new class_243(r.aim.field_1352 - r.pos.field_1352, 0, r.aim.field_1350 - r.pos.field_1350);
            if (n.method_1027() < 1e-6) continue; n = n.method_1029();
            // grows from 0.4x to full size as it fades in
            float size = (0.75f + 0.12f * class_3532.method_15374(PokeMiniHud.sec(now) * 9f + r.id)) * (0.4f + 0.6f * fade);
            // now is reduced modulo 100000 before becoming a float, which keeps precision; the
            // spin advances 4 units per second.
            portal(vv, m, r.pos, n, cam, size, ((now % 100000L) / 1000f) * 4f, PINK, (int) (230 * fade), light);
        }
        PokeMiniHud.flush(cons, rv);

        // sight-lines, then the cut: the lance shears out past the aim point
        class_1921 rb = class_1921.method_23028(BREATH);
        class_4588 vb = cons.getBuffer(rb);
        for (PokeTimeClient.Rift r : PokeTimeClient.rifts.values()) {
            // A rift that is gone without firing loses its line at once; one that fired keeps
            // drawing its cut.
            if (r.goneAt > 0 && !r.fired) continue;
            class_243 d = r.aim.method_1020(r.pos);
            double len = d.method_1033();
            // A zero-length aim has no direction to draw along.
            if (len < 1e-3) continue;
            class_243 dir = d.method_1021(1.0 / len);
            // prog is the fraction of time from start to cut; Math.max(1, ...) guards against
            // equal timestamps.
            float prog = class_3532.method_15363((float) (now - r.start) / Math.max(1L, r.cut - r.start), 0f, 1f);
            double reach; int a;
            if (now < r.cut) {
                // The reach grows with prog squared: for len 10 at prog 0.5 it is 0.35 + 1.0 =
                // 1.35.
                reach = 0.35 + len * 0.4 * prog * prog; // the line accelerates toward the strike
                a = (int) (150f + 90f * prog);
            } else {
                // After the cut the lance reaches len + 3 within 160 ms, then fades over 250 ms,
                // so by 410 ms alpha is 0 and the line is skipped.
                float k = class_3532.method_15363((now - r.cut) / 160f, 0f, 1f); // the cut: shears clean through
                reach = (len + 3.0) * k;
                a = (int) (240 * (1f - class_3532.method_15363((now - r.cut - 160) / 250f, 0f, 1f)));
            }
            if (a <= 0) continue;
            // The u start scrolls 4 texture units per second, and the u end of reach × 0.6 keeps
            // tiling proportional to length.
            ribbon(vb, m, r.pos, r.pos.method_1019(dir.method_1021(reach)), cam, 0.42f, 0.10f,
                    -(now % 1000L) / 250f, (float) reach * 0.6f, WHITE, a, light);
        }
        PokeMiniHud.flush(cons, rb);
    }

    // ── prisons: rings around each prisoner ──────────────────────────────────
    private static void renderPrisons(WorldRenderContext ctx, class_4587 pose,
                                      class_4597 cons, long now) {
        class_310 mc = class_310.method_1551();
        // Prisoner entities are looked up in the client world, so nothing is drawn without one.
        if (mc.field_1687 == null) return;
        // partial blends each coordinate between the entity's field_6038/field_5971/field_5989
        // values and its current position, so the rings follow the prisoner smoothly between
        // updates.
        float partial = mc.method_60646().method_60637(false);
        class_243 cam = ctx.camera().method_19326();
        Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF000F0;
        class_1921 rs = class_1921.method_23028(SLASH);
        class_4588 vs = cons.getBuffer(rs);
        for (PokeTimeClient.Prison pr : PokeTimeClient.prisons.values()) {
            class_1297 e = mc.field_1687.method_8469(pr.prisoner);
            // A prisoner not found in the client world is skipped.
            if (e == null) continue;
            float x = (float) (class_3532.method_16436(partial, e.field_6038, e.method_23317()) - cam.field_1352);
            float y = (float) (class_3532.method_16436(partial, e.field_5971, e.method_23318()) + 0.05 - cam.field_1351);
            float z = (float) (class_3532.method_16436(partial, e.field_5989, e.method_23321()) - cam.field_1350);
            // beat swings between 0.4 and 1.0 of the 220 alpha.
            float beat = 0.7f + 0.3f * class_3532.method_15374(PokeMiniHud.sec(now) * 8f); // the urgent pulse
            ring(vs, m, x, y, z, 1.25f, 0.14f, VIOLET, (int) (220 * beat), light); // ground cage
            // upper ring shrinks with the prison's remaining hp
            ring(vs, m, x, y + 2.7f, z, 1.1f * pr.hp + 0.05f, 0.10f, PINK, 200, light);
        }
        PokeMiniHud.flush(cons, rs);
    }

    // ── primitives ────────────────
    private static void flat(class_4588 vc, Matrix4f m, float cx, float y, float cz,
                             float rad, float spin, int argb, int a, int light) {
        // Only RGB is taken from argb; alpha comes from a, clamped to 0..255.
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        a = class_3532.method_15340(a, 0, 255);
        // The corners are the ±rad square rotated by spin; at spin 0 it runs from (cx-rad, cz-rad)
        // to (cx+rad, cz+rad).
        float c = class_3532.method_15362(spin) * rad, s = class_3532.method_15374(spin) * rad;
        float ax = cx + (-c + s), az = cz + (-s - c), bx = cx + (c + s), bz = cz + (s - c);
        float qx = cx + (c - s), qz = cz + (s + c), dx = cx + (-c - s), dz = cz + (-s + c);
        // The quad is emitted once and then again with reversed winding, so it shows from above
        // and below.
        vc.method_22918(m, ax, y, az).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, dx, y, dz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, qx, y, qz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, bx, y, bz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, bx, y, bz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, qx, y, qz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, dx, y, dz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, ax, y, az).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
    }

    private static void ring(class_4588 vc, Matrix4f m, float cx, float y, float cz, float rad,
                             float half, int argb, int a, int light) {
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        a = class_3532.method_15340(a, 0, 255);
        // The inner radius is floored at 0, so a half-width larger than the radius makes a filled
        // disc.
        float ri = Math.max(0f, rad - half), ro = rad + half;
        // Segment count scales with circumference and is clamped to 16..160: radius 10 gives 75,
        // radius 1 gives 16.
        int segs = class_3532.method_15340((int) (6.2831855f * rad * 1.2f), 16, 160);
        for (int k = 0; k < segs; k++) {
            float t0 = 6.2831855f * k / segs, t1 = 6.2831855f * (k + 1) / segs;
            float s0 = class_3532.method_15374(t0), c0 = class_3532.method_15362(t0), s1 = class_3532.method_15374(t1), c1 = class_3532.method_15362(t1);
            // u follows arc length halved, so the texture tiles evenly; a full circle of radius 4
            // runs u up to about 12.6.
            float u0 = t0 * rad / 2f, u1 = t1 * rad / 2f; // tangential tiling
            // Each segment is a two-sided quad, inner edge at v 0 and outer at v 1.
            vc.method_22918(m, cx + s0 * ri, y, cz + c0 * ri).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, cx + s1 * ri, y, cz + c1 * ri).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, cx + s1 * ro, y, cz + c1 * ro).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, cx + s0 * ro, y, cz + c0 * ro).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, cx + s0 * ro, y, cz + c0 * ro).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, cx + s1 * ro, y, cz + c1 * ro).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, cx + s1 * ri, y, cz + c1 * ri).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, cx + s0 * ri, y, cz + c0 * ri).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
        }
    }

    private static void cylinder(class_4588 vc, Matrix4f m, float cx, float y, float cz,
                                 float rad, float hgt, float scroll, int argb, int a, int light) {
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        a = class_3532.method_15340(a, 0, 255);
        // Segment count is about 9.4 per unit radius, clamped to 16..64: radius 5 gives 47.
        int segs = class_3532.method_15340((int) (6.2831855f * rad * 1.5f), 16, 64);
        for (int k = 0; k < segs; k++) {
            float t0 = 6.2831855f * k / segs, t1 = 6.2831855f * (k + 1) / segs;
            float x0 = cx + class_3532.method_15374(t0) * rad, z0 = cz + class_3532.method_15362(t0) * rad;
            float x1 = cx + class_3532.method_15374(t1) * rad, z1 = cz + class_3532.method_15362(t1) * rad;
            // The texture wraps 4 times around the wall, shifted by scroll.
            float u0 = scroll + k / (float) segs * 4f, u1 = scroll + (k + 1) / (float) segs * 4f;
            // The bottom edge takes v 1 and the top v 0, each segment emitted two-sided.
            vc.method_22918(m, x0, y, z0).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x1, y, z1).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x1, y + hgt, z1).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x0, y + hgt, z0).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x0, y + hgt, z0).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x1, y + hgt, z1).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x1, y, z1).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x0, y, z0).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
        }
    }

    private static void hand(class_4588 vc, Matrix4f m, float cx, float y, float cz, float len,
                             float w, float ang, int argb, int a, int light) {
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        a = class_3532.method_15340(a, 0, 255);
        // The hand points along (dx, dz) in the ground plane; (px, pz) is the perpendicular at
        // half width.
        float dx = class_3532.method_15374(ang), dz = class_3532.method_15362(ang);
        float px = dz * w * 0.5f, pz = -dx * w * 0.5f;
        // The base sits on the centre and the tip at len along the direction, so the hand pivots
        // on the centre.
        float tx = cx + dx * len, tz = cz + dz * len;
        vc.method_22918(m, cx - px, y, cz - pz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, cx + px, y, cz + pz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, tx + px, y, tz + pz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, tx - px, y, tz - pz).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, tx - px, y, tz - pz).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, tx + px, y, tz + pz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, cx + px, y, cz + pz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, cx - px, y, cz - pz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
    }

    /** Upright spinning quad facing along the horizontal direction n. */
    private static void portal(class_4588 vc, Matrix4f m, class_243 p, class_243 n, class_243 cam, float size,
                               float spin, int argb, int a, int light) {
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        a = class_3532.method_15340(a, 0, 255);
        float rx = (float) n.field_1350, rz = (float) -n.field_1352; // right = up(0,1,0) × forward
        float c = class_3532.method_15362(spin) * size, s = class_3532.method_15374(spin) * size;
        float x = (float) (p.field_1352 - cam.field_1352), y = (float) (p.field_1351 - cam.field_1351), z = (float) (p.field_1350 - cam.field_1350);
        float[][] q = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        float[] vx = new float[4], vy = new float[4], vz = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each corner of the ±1 square is rotated by spin and scaled by size within the plane
            // of the right and up vectors.
            float u = q[i][0] * c - q[i][1] * s, v = q[i][0] * s + q[i][1] * c;
            vx[i] = x + rx * u; vy[i] = y + v; vz[i] = z + rz * u;
        }
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        // Forward then reverse order gives both windings, so the portal shows from either side.
        for (int i = 0; i < 4; i++) vc.method_22918(m, vx[i], vy[i], vz[i]).method_1336(r, gg, b, a).method_22913(uv[i][0], uv[i][1]).method_60803(light);
        for (int i = 3; i >= 0; i--) vc.method_22918(m, vx[i], vy[i], vz[i]).method_1336(r, gg, b, a).method_22913(uv[i][0], uv[i][1]).method_60803(light);
    }

    /** Camera‑facing textured ribbon from p0→p1 with width w0 at p0, w1 at p1. */
    private static void ribbon(class_4588 vc, Matrix4f m, class_243 p0, class_243 p1, class_243 cam,
                               float w0, float w1, float u0, float u1, int argb, int a, int light) {
        class_243 dir = p1.method_1020(p0);
        // side is perpendicular to both the line and the ray from the camera to its midpoint,
        // which turns the strip toward the viewer; when looking straight along the line it
        // vanishes and nothing is drawn.
        class_243 side = dir.method_1036(p0.method_1019(p1).method_1021(0.5).method_1020(cam));
        if (side.method_1027() < 1e-8) return;
        side = side.method_1029();
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        a = class_3532.method_15340(a, 0, 255);
        // Half-width offsets at each end; w0 applies at p0 and w1 at p1, so the strip can taper.
        float ax = (float) (side.field_1352 * w0 * 0.5), ay = (float) (side.field_1351 * w0 * 0.5), az = (float) (side.field_1350 * w0 * 0.5);
        float bx = (float) (side.field_1352 * w1 * 0.5), by = (float) (side.field_1351 * w1 * 0.5), bz = (float) (side.field_1350 * w1 * 0.5);
        float x0 = (float) (p0.field_1352 - cam.field_1352), y0 = (float) (p0.field_1351 - cam.field_1351), z0 = (float) (p0.field_1350 - cam.field_1350);
        float x1 = (float) (p1.field_1352 - cam.field_1352), y1 = (float) (p1.field_1351 - cam.field_1351), z1 = (float) (p1.field_1350 - cam.field_1350);
        // The strip is emitted twice with opposite windings, u along the length and v across it.
        vc.method_22918(m, x0 - ax, y0 - ay, z0 - az).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
        vc.method_22918(m, x1 - bx, y1 - by, z1 - bz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x1 + bx, y1 + by, z1 + bz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x0 + ax, y0 + ay, z0 + az).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
        vc.method_22918(m, x0 + ax, y0 + ay, z0 + az).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
        vc.method_22918(m, x1 + bx, y1 + by, z1 + bz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x1 - bx, y1 - by, z1 - bz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x0 - ax, y0 - ay, z0 - az).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
    }
}
