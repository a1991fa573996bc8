/*
 * Draws the on-screen overlay and the in-world effects for a rhythm-and-dodge encounter. All of
 * its state comes from static fields on PokeRiteClient, and the only values it writes back are
 * three smoothed display values: riteShown, exileRescueShown and scoreShown. render is the
 * per-frame HUD entry point: it draws the note lane or its result banner, ring dodge hints, the
 * exile screen or its result, glyph warnings and the score panel, then hands over to PokeRealmHud.
 * renderWorld is the world-pass entry point; it builds camera-relative textured quads for rings,
 * chain ribbons, glyph tiles, ward beams and chain markers. Timing compares
 * System.currentTimeMillis-style millisecond values against timestamps stored on the client state.
 */
package com.ralverix.hubextend.client.pokeattack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7833;

/**
 * Renders the rite HUD: the note lane, ring hints, the void exile, glyph
 * warnings and the score panel, plus the matching in-world effects.
 */
@Environment(EnvType.CLIENT)
final class PokeRiteHud {
    /**
     * The class only holds static drawing routines, so it is never instantiated.
     */
    private PokeRiteHud() {}

    /**
     * These texture identifiers are built once when the class loads, and every HUD and world draw
     * below reuses them instead of building paths each frame.
     */
    private static final class_2960 NOTE = tex("note"), HALO = tex("halo"), CHAIN = tex("chain"),
            WALL = tex("wall"), RING = tex("ring"), SPARK = tex("spark"), LINK = tex("chainlink"),
            GLYPH = tex("glyph"), BEAM = tex("beam"), RIFT_ICON = tex("rift");

    private static class_2960 tex(String n) {
        // Maps a short name to a path in the hubextend namespace; for example "ring" becomes
        // textures/gui/pokeattack/ring.png.
        return class_2960.method_60655("hubextend", "textures/gui/pokeattack/" + n + ".png");
    }

    /**
     * These are ARGB colours, each with a full 0xFF alpha byte. They are package-private, so other
     * classes in the package can share the same palette.
     */
    static final int GOLD = 0xFFFFD34D, GREEN = 0xFF6CF08A, RED = 0xFFFF5A5A,
            WHITE = 0xFFFFFFFF, EMBER = 0xFFFF6A28, CRIMSON = 0xFFFF2A4A,
            ASH = 0xFFB9B2AA, BONE = 0xFFF2E6CF;

    /** Lane note colour by key. */
    private static final int[] KEY_COLOR = {GOLD, RED, 0xFFC08CFF, 0xFF6FE3FF,
            WHITE, WHITE, WHITE, WHITE};

    /**
     * Each section is wrapped on its own, so an exception in one is swallowed without hiding the
     * others. Draw order is also stacking order, so the score panel lands over the ring and glyph
     * hints. PokeRealmHud.render sits outside any try, so its exceptions reach the caller.
     */
    static void render(class_332 g, class_310 mc, long now) {
        // The lane result banner stays up for 2200 ms after laneEndAt, which matches
        // renderLaneEnd's 1700 ms hold plus its 500 ms fade. A laneEndAt of zero or less means no
        // lane has ended yet.
        try { if (PokeRiteClient.lane) renderLane(g, mc, now);
              else if (PokeRiteClient.laneEndAt > 0 && now - PokeRiteClient.laneEndAt < 2200) renderLaneEnd(g, mc, now); } catch (Throwable ignored) {}
        try { renderRings(g, mc, now); } catch (Throwable ignored) {}
        // The exile follows the same pattern with a 2000 ms window, matching renderExileEnd's 1500
        // ms hold plus 500 ms fade.
        try { if (PokeRiteClient.exiled) renderExile(g, mc, now); else if (PokeRiteClient.exileEndAt > 0
                && now - PokeRiteClient.exileEndAt < 2000) renderExileEnd(g, mc, now); } catch (Throwable ignored) {}
        try { renderGlyphHint(g, mc, now); } catch (Throwable ignored) {}
        try { renderScore(g, mc, now); } catch (Throwable ignored) {}
        PokeRealmHud.render(g, mc, now);
    }

    private static final float APPROACH = 1500f; // time a note takes to cross the lane to the strike line

    /**
     * Every position is derived from the screen centre and a lane row placed at 74% of the height.
     * The header and light bar sit 92 px above that row, and the streak counter sits to the right
     * of the lane.
     */
    private static void renderLane(class_332 g, class_310 mc, long now) {
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        int cx = w / 2;
        int ly = (int) (h * 0.74);
        // x0..x1 is a 320 px lane centred on cx. The strike line xh sits 44 px in from the left
        // edge, so a note travels 276 px from x1 to the strike line.
        int x0 = cx - 160, x1 = cx + 160, xh = cx - 116; // xh = lane x of the strike line

        // Tints the screen through PokeMiniHud using this section's colour; the exile screen calls
        // the same helper with its own colour.
        PokeMiniHud.renderDanger(g, now, 0x5A4200);

        // ── Sentence header: title, goal, and the break-the-halo light bar ───
        int top = ly - 92;
        // Eases the shown progress 18% of the remaining gap per frame toward riteTarget. A jump
        // from 0 to 1 reads 0.18, 0.33, 0.45 on successive frames, so the easing speed depends on
        // the frame rate.
        PokeRiteClient.riteShown += (PokeRiteClient.riteTarget - PokeRiteClient.riteShown) * 0.18f;
        // Clamped to 0..1 because riteTarget is not bounded here. f then drives the halo's size
        // and colour and the width of the light bar.
        float f = (float) class_3532.method_15363(PokeRiteClient.riteShown, 0f, 1f);
        // The halo spins above the header, growing as the sentence breaks.
        float hs = 30f + 6f * f;
        // The push comes before the translate and rotate, so the matching pop undoes the halo's
        // transform and the header text after it is drawn unrotated.
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, top, 0);
        // One full turn every 16 seconds, taken from wall-clock time; for example, now % 16000 of
        // 4000 gives 90 degrees.
        g.method_51448().method_22907(class_7833.field_40718
                .rotationDegrees(now % 16000L / 16000f * 360f));
        // The halo is drawn centred on the translated origin, so the rotation spins it in place.
        // It grows from 30 to 36 px, and its tint moves from gold toward crimson as f rises.
        PokeMiniHud.blitTinted(g, HALO, 128, -hs / 2, -hs / 2, hs, hs,
                lerpColor(GOLD, CRIMSON, f), 1f);
        g.method_51448().method_22909();

        PokeMiniHud.text(g, font, "✝ SENTENCE ✝", cx, top + 20, 1.35f, GOLD, true);
        PokeMiniHud.text(g, font, "shatter the halo — hit the notes together", cx, top + 33, 0.75f, 0xFFE8DCC4, true);

        // A 240 by 8 bar centred under the header. Its dark frame, 2 px larger on every side, is
        // drawn first so the fill sits inside it.
        int bw = 240, bh = 8, bx = cx - bw / 2, by = top + 44;
        g.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xE0140C08);
        g.method_25296(bx, by, bx + bw, by + bh, 0xFF3A2410, 0xFF1C1008);
        // The filled width is proportional to f, so f = 0.5 gives 120 px. The 2 px white edge
        // marker is only drawn once the fill is wider than 1 px, so an empty bar shows no stray
        // tick.
        int fw = (int) (bw * f);
        g.method_25296(bx, by, bx + fw, by + bh, 0xFFFFF0B0, 0xFFE0A020);
        if (fw > 1) g.method_25294(bx + fw - 1, by - 2, bx + fw + 1, by + bh + 2, WHITE);
        // Quarter marks, so you can judge where the halo stands at a glance.
        for (int q = 1; q < 4; q++) {
            int x = bx + bw * q / 4;
            // A quarter mark turns red once progress reaches it. At f = 0.6 the 25% and 50% marks
            // are red, and the 75% mark stays pale.
            boolean broke = f >= q / 4f;
            g.method_25294(x, by - 3, x + 1, by + bh + 3, broke ? 0xFFFF6040 : 0x90FFFFFF);
        }
        // Produces text such as "3 / 8  ·  2 players"; the singular word is used only when
        // ritePlayers is exactly 1.
        String prog = PokeRiteClient.riteDone + " / " + PokeRiteClient.riteNeededN + "  ·  "
                + PokeRiteClient.ritePlayers + (PokeRiteClient.ritePlayers == 1 ? " player" : " players");
        PokeMiniHud.text(g, font, prog, cx, by + bh + 4, 0.75f, 0xFFF0E6D0, true);

        // Countdown to judgment.
        float left = Math.max(0, PokeRiteClient.riteTicksLeft * 50L - (now - PokeRiteClient.riteAt)) / 1000f;
        // Ticks count as 50 ms each and are reduced by the time since riteAt, floored at zero. For
        // example, 60 ticks with 1000 ms elapsed leaves 2.0 s. The warning only appears below 3.2
        // s.
        if (left < 3.2f) {
            // Bit 0 of now / 200 flips every 200 ms, alternating the warning between crimson and a
            // pale red.
            boolean blink = ((now / 200) & 1) == 0;
            PokeMiniHud.text(g, font, String.format(java.util.Locale.ROOT, "JUDGMENT IN %.1f", left),
                    cx, by + bh + 14, 0.9f, blink ? CRIMSON : 0xFFFFB0A0, true);
        }

        // Lane.
        g.method_25296(x0, ly - 17, x1, ly + 17, 0xB0140A10, 0xC0080408);
        // One-pixel gold rims are drawn just outside the lane body, above and below it.
        g.method_25294(x0, ly - 18, x1, ly - 17, 0x90FFD34D);
        g.method_25294(x0, ly + 17, x1, ly + 18, 0x90FFD34D);
        // Darkens the outer 18 columns at each end. Alpha falls from 200 at the edge to about 11
        // at the eighteenth column, and a << 24 yields black carrying that alpha.
        for (int i = 0; i < 18; i++) {
            int a = (int) (200 * (1f - i / 18f));
            g.method_25294(x0 + i, ly - 17, x0 + i + 1, ly + 17, a << 24);
            g.method_25294(x1 - i - 1, ly - 17, x1 - i, ly + 17, a << 24);
        }
        // Strike-zone ring pulses on each note's beat.
        float beat = 0f;
        // beat is the strongest pulse among notes whose time passed less than 180 ms ago; a note
        // 45 ms past gives 0.75. The loop reads every entry of noteTimes, whatever that note's
        // state.
        for (long t : PokeRiteClient.noteTimes) {
            long dt = now - t;
            if (dt >= 0 && dt < 180) beat = Math.max(beat, 1f - dt / 180f);
        }
        // The strike ring grows from 34 to 42 px and its alpha from 0.75 to 1 as beat goes from 0
        // to 1.
        float zs = 34f + 8f * beat;
        PokeMiniHud.blitTinted(g, RING, 128, xh - zs / 2, ly - zs / 2, zs, zs, GOLD, 0.75f + 0.25f * beat);
        // Strike line.
        g.method_25294(xh, ly - 17, xh + 1, ly + 17, 0x70FFFFFF);
        // Hit-flash at the strike line (fades fast).
        long fl = now - PokeRiteClient.hitFlashAt;
        // A negative hitFlashKey suppresses the flash. Otherwise the key indexes KEY_COLOR without
        // the clamp that note keys get, so it has to lie in 0..7 here.
        if (fl < 160 && PokeRiteClient.hitFlashKey >= 0) {
            float a = 1f - fl / 160f;
            // The spark grows from 30 to 44 px as it fades out over 160 ms.
            float s = 30f + 14f * (1f - a);
            PokeMiniHud.blitTinted(g, SPARK, 64, xh - s / 2, ly - s / 2, s, s,
                    KEY_COLOR[PokeRiteClient.hitFlashKey], a);
        }

        // Notes. A missed note keeps scrolling, greyed out, so you can see it go by.
        int[] keys = PokeRiteClient.noteKeys;
        // The four note arrays are read in parallel by index, so they must share a length.
        // times.length sets the loop bound.
        int[] st = PokeRiteClient.noteState;
        long[] times = PokeRiteClient.noteTimes;
        long[] fx = PokeRiteClient.noteFx;
        for (int i = times.length - 1; i >= 0; i--) { // draw later notes first so imminent ones are on top
            long dt = times[i] - now;
            int state = st[i];
            // Notes in state 1 or 2 no longer scroll. They show a burst at the strike line for 260
            // ms after their noteFx time, green for state 1 and gold for state 2, and are skipped
            // after that.
            if (state == 1 || state == 2) {
                // Fading burst/poof at the strike line.
                long e = now - fx[i];
                if (e > 260) continue;
                float a = 1f - e / 260f;
                // The burst grows from 28 to 58 px while its alpha falls to zero.
                float s = 28f + 30f * (1f - a);
                PokeMiniHud.blitTinted(g, SPARK, 64, xh - s / 2, ly - s / 2, s, s,
                        state == 2 ? GOLD : GREEN, a);
                continue;
            }
            // Position is linear in time. dt = 0 puts a note on the strike line and dt = 1500 puts
            // it at x1, while a negative dt keeps it moving left past the strike line. For
            // example, dt = 750 gives xh + 138.
            float x = xh + (dt / APPROACH) * (x1 - xh);
            // Notes more than 14 px beyond either end of the lane are not drawn at all.
            if (x > x1 + 14 || x < x0 - 14) continue;
            // Alpha ramps over 40 px at each end. At x = x1 the right-hand factor is 14 / 40 =
            // 0.35, and across the middle of the lane both factors clamp to 1.
            float alpha = (float) class_3532.method_15363(((float) (x1 + 14 - x)) / 40f, 0f, 1f)
                    * (float) class_3532.method_15363(((float) (x - x0 + 14)) / 40f, 0f, 1f);
            // The key is clamped into 0..7, so an out-of-range key still gets a colour.
            int col = KEY_COLOR[Math.max(0, Math.min(7, keys[i]))];
            if (state == -1) { col = 0xFF6A5A5A; alpha *= 0.7f; } // missed: drains grey as it passes
            // near rises to 1 as dt approaches zero from either side within 400 ms, enlarging the
            // note from 22 up to 28 px; state 3 adds another 3 px.
            float near = class_3532.method_15363(1f - Math.abs(dt) / 400f, 0f, 1f);
            float s = 22f + 6f * near + (state == 3 ? 3 : 0);
            PokeMiniHud.blitTinted(g, NOTE, 64, x - s / 2, ly - s / 2, s, s, col, alpha);
            // PokeMiniClient.label supplies the key's display text, which decides the label style
            // below.
            String lab = PokeMiniClient.label(keys[i]);
            // A label of up to two characters is drawn in a dark tone on the note face itself.
            if (lab.length() <= 2) {
                PokeMiniHud.text(g, font, lab, (int) x, ly - 4, 1f, PokeMiniHud.withAlpha(0xFF1A1030, alpha), false);
            } else {
                // A longer label: the name is written beneath the note,
                // and the note itself only carries a dash.
                PokeMiniHud.text(g, font, lab.length() > 5 ? lab.substring(0, 5) : lab,
                        (int) x, ly + (int) (s / 2) + 1, 0.6f, PokeMiniHud.withAlpha(col, alpha), true);
                // The dash uses the same dark tone as short labels, while the name underneath is
                // cut to five characters and drawn at 0.6 scale in the note's colour.
                PokeMiniHud.text(g, font, "▬", (int) x, ly - 4, 1f,
                        PokeMiniHud.withAlpha(0xFF1A1030, alpha), false);
            }
        }

        // Streak + score HUD.
        int rx = x1 + 34;
        // pop enlarges the streak and callout text: 1.3 at popAt, about 1.11 after 120 ms, and
        // close to 1 after half a second.
        float pop = 1f + 0.3f * (float) Math.exp(-(now - PokeRiteClient.popAt) / 120.0);
        // The streak counter only appears from two in a row upward.
        if (PokeRiteClient.laneStreak >= 2) {
            PokeMiniHud.text(g, font, "x" + PokeRiteClient.laneStreak, rx, ly - 14, 1.6f * pop, GOLD, true);
            PokeMiniHud.text(g, font, "STREAK", rx, ly + 4, 0.65f, 0xFFE8DCC4, true);
        }
        // Points go through PokeScoresFmt, so 12500 is shown as "12 500 pts".
        PokeMiniHud.text(g, font, PokeScoresFmt.fmt(PokeRiteClient.lanePoints) + " pts", cx, ly + 23, 0.85f, 0xFFF4E8C8, true);

        // Floating hit/miss callouts.
        long pe = now - PokeRiteClient.popAt;
        // The callout rises one pixel every 30 ms and fades over 700 ms; at 300 ms it is 10 px
        // higher with alpha 0.57.
        if (pe < 700) {
            float a = 1f - pe / 700f;
            PokeMiniHud.text(g, font, PokeRiteClient.popText, xh, ly - 31 - (int) (pe / 30), 1.1f * pop, PokeMiniHud.withAlpha(PokeRiteClient.popColor, a), true);
        }
    }

    /**
     * The banner holds full opacity for 1700 ms, then fades linearly over 500 ms. The title starts
     * 1.4 times larger and shrinks back by exponential decay, at about 1.15 after 120 ms.
     */
    private static void renderLaneEnd(class_332 g, class_310 mc, long now) {
        long el = now - PokeRiteClient.laneEndAt;
        float a = el < 1700 ? 1f : 1f - (el - 1700) / 500f;
        float s = 1f + 0.4f * (float) Math.exp(-el / 120.0);
        int cx = g.method_51421() / 2;
        int y = (int) (g.method_51443() * 0.33);
        // Turns accuracy as a 0..1 fraction into a rounded percent, so 0.876 becomes 88.
        int pct = Math.round(PokeRiteClient.laneEndAcc * 100f);
        // Only a laneEndResult of exactly 1 counts as a win; any other value shows the judgment
        // title and the softened-blow line.
        boolean win = PokeRiteClient.laneEndResult == 1;
        String title = win ? "HALO SHATTERED!" : "✝ JUDGMENT ✝";
        String sub = win ? PokeRiteClient.laneEndHits + " notes · " + pct
                + "% — it's exhausted, COMBO it!"
                : "your accuracy (" + pct + "%) softened the blow";
        PokeMiniHud.text(g, mc.field_1772, title, cx, y, 2.4f * s,
                PokeMiniHud.withAlpha(win ? GOLD : CRIMSON, a), true);
        PokeMiniHud.text(g, mc.field_1772, sub, cx, y + 26, 1.1f,
                PokeMiniHud.withAlpha(0xFFE8E8F8, a), true);
    }

    /* ── The Void Exile: rift anchors, the rescue meter, the clock ────────── */

    private static void renderExile(class_332 g, class_310 mc, long now) {
        // The exile screen stacks, from the top, the rift icon, title, countdown, time bar, anchor
        // row, hint and rescue meter, all centred on cx.
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443(), cx = w / 2;

        // Violet tint at the edges.
        PokeMiniHud.renderDanger(g, now, 0x3A0A5A);

        // The whole layout hangs from a point 12% down the screen.
        int top = (int) (h * 0.12);
        // Seconds left are exileTicksLeft at 50 ms per tick, minus the time since exileAt, floored
        // at zero.
        float left = Math.max(0, PokeRiteClient.exileTicksLeft * 50L
                - (now - PokeRiteClient.exileAt)) / 1000f;
        // left * 20 turns seconds back into ticks, so exileTotal is a tick count. For example, 5 s
        // left of a 200-tick exile fills half the bar.
        float frac = class_3532.method_15363(left * 20f / PokeRiteClient.exileTotal, 0f, 1f);

        // Title + countdown.
        float pulse = 0.85f + 0.15f * (float) class_3532.method_15374(PokeMiniHud.sec(now) * 6f);
        float is = 30f;
        // The icon and title share pulse, an alpha that swings between 0.7 and 1.0 with a sine at
        // 6 radians per second.
        PokeMiniHud.blitTinted(g, RIFT_ICON, 64, cx - is / 2, top - 6, is, is, 0xFFD58CFF, pulse);
        PokeMiniHud.text(g, font, "⟡ EXILED TO THE VOID ⟡", cx, top + 28, 1.3f,
                PokeMiniHud.withAlpha(0xFFD58CFF, pulse), true);
        // The countdown turns crimson under 3 s, at the same point as the time bar.
        PokeMiniHud.text(g, font, String.format(java.util.Locale.ROOT, "%.1f", left), cx, top + 42,
                1.8f, left < 3 ? CRIMSON : WHITE, true);

        // Time bar.
        int bw = 180, bx = cx - bw / 2, by = top + 62;
        // A 180 px bar with a one-pixel dark frame; the fill is 2 px tall.
        g.method_25294(bx - 1, by - 1, bx + bw + 1, by + 3, 0xC0000000);
        g.method_25294(bx, by, bx + (int) (bw * frac), by + 2,
                left < 3 ? CRIMSON : 0xFFB06CFF);

        // The anchors themselves, drawn as small violet diamonds in a row.
        int n = Math.max(0, PokeRiteClient.exileAnchorsTotal);
        // Centres the row of anchors. For n = 3 and a gap of 18, the diamonds sit at cx - 18, cx
        // and cx + 18.
        int gap = 18, x0 = cx - (n - 1) * gap / 2, ay = by + 14;
        for (int i = 0; i < n; i++) {
            // The first exileAnchors diamonds are lit and the rest are dimmed, so the remaining
            // count reads from left to right.
            boolean alive = i < PokeRiteClient.exileAnchors;
            int x = x0 + i * gap;
            // Each diamond is a square rotated 45 degrees about its own centre, with its own push
            // and pop so the rotations do not accumulate.
            g.method_51448().method_22903();
            g.method_51448().method_46416(x, ay, 0);
            g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45f));
            g.method_25294(-6, -6, 6, 6, 0xC0000000);
            g.method_25294(-5, -5, 5, 5, alive ? PokeMiniHud.withAlpha(0xFFD58CFF, pulse) : 0xFF3A2A48);
            g.method_51448().method_22909();
        }
        // The {6} placeholder is expanded by PokeMiniHud.textKeys. With no anchors, only "survive"
        // is shown.
        PokeMiniHud.textKeys(g, font, n > 0 ? "break the anchors  {6}  ·  or survive" : "survive",
                cx, ay + 12, 0.75f, 0xFFE0D0F0, 0xFFD58CFF, now);

        // Rescue meter.
        PokeRiteClient.exileRescueShown += (PokeRiteClient.exileRescue
                - PokeRiteClient.exileRescueShown) * 0.2f;
        // The rescue meter is eased 20% per frame toward exileRescue, then clamped to 0..1 before
        // it sets the green fill width.
        float r = (float) class_3532.method_15363(PokeRiteClient.exileRescueShown, 0f, 1f);
        int ry = ay + 26;
        g.method_25294(bx - 1, ry - 1, bx + bw + 1, ry + 6, 0xC0000000);
        g.method_25296(bx, ry, bx + (int) (bw * r), ry + 5, 0xFF9CFF9C, 0xFF2FAF4F);
        // The helper count chooses the singular or plural line, or the invitation text when it is
        // zero or less.
        int hl = PokeRiteClient.exileHelpers;
        PokeMiniHud.text(g, font, hl > 0
                ? hl + (hl == 1 ? " ally is tearing the rift open!" : " allies are tearing the rift open!")
                : "allies can tear the rift open from outside",
                cx, ry + 9, 0.7f, hl > 0 ? GREEN : 0xFFB8A8C8, true);
    }

    /**
     * exileResult chooses the title, colour and subtitle. Any value other than 1, 2 or 3 returns
     * without drawing anything.
     */
    private static void renderExileEnd(class_332 g, class_310 mc, long now) {
        long el = now - PokeRiteClient.exileEndAt;
        // The banner holds for 1500 ms and fades over 500 ms, starting 1.4 times larger.
        float a = el < 1500 ? 1f : 1f - (el - 1500) / 500f;
        float s = 1f + 0.4f * (float) Math.exp(-el / 120.0);
        int cx = g.method_51421() / 2, y = (int) (g.method_51443() * 0.33);
        String title, sub; int col;
        switch (PokeRiteClient.exileResult) {
            case 1 -> { title = "YOU TORE THE RIFT!"; col = 0xFFD58CFF;
                sub = "the backlash staggers it — COMBO!"; }
            case 2 -> { title = "RESCUED!"; col = GREEN;
                sub = "your allies pulled you out — COMBO!"; }
            case 3 -> { title = "THE VOID SPAT YOU OUT"; col = CRIMSON;
                sub = "it crushed you on the way back"; }
            default -> { return; }
        }
        PokeMiniHud.text(g, mc.field_1772, title, cx, y, 2.2f * s, PokeMiniHud.withAlpha(col, a), true);
        PokeMiniHud.text(g, mc.field_1772, sub, cx, y + 24, 1f, PokeMiniHud.withAlpha(0xFFE8E8F8, a), true);
    }

    /**
     * Finds the glyph that detonates soonest among those with a marked cell under the player, then
     * shows a warning with its countdown.
     */
    private static void renderGlyphHint(class_332 g, class_310 mc, long now) {
        // Also returns when there is no client player, because the player's position is needed.
        if (PokeRiteClient.glyphs.isEmpty() || mc.field_1724 == null) return;
        net.minecraft.class_243 me = mc.field_1724.method_19538();
        PokeRiteClient.Glyph worst = null;
        for (PokeRiteClient.Glyph gl : PokeRiteClient.glyphs) {
            // Glyphs whose detonation time has passed are ignored.
            if (now >= gl.det) continue;
            // A glyph only counts when it is within 4 blocks of the player vertically.
            if (Math.abs(me.field_1351 - gl.c.field_1351) > 4) continue;
            // Snaps the player's offset to the nearest cell by adding 0.5 before flooring: 1.4
            // cells becomes 1, 1.6 becomes 2 and -0.4 becomes 0.
            int i = (int) Math.floor((me.field_1352 - gl.c.field_1352) / gl.cell + 0.5);
            int j = (int) Math.floor((me.field_1350 - gl.c.field_1350) / gl.cell + 0.5);
            // Offsets outside the square grid of 2N + 1 cells per side miss the glyph.
            if (Math.abs(i) > gl.N || Math.abs(j) > gl.N) continue;
            // marked is stored row-major with i as the row. For N = 2 (width 5), i = -2 and j = 1
            // give index 0 * 5 + 3 = 3.
            if (gl.marked[(i + gl.N) * (2 * gl.N + 1) + (j + gl.N)]) {
                if (worst == null || gl.det < worst.det) worst = gl;
            }
        }
        if (worst == null) return;
        // Seconds until detonation; the printed value is floored at 0.
        float left = (worst.det - now) / 1000f;
        int cx = g.method_51421() / 2, cy = (int) (g.method_51443() * 0.6);
        // A fast pulse at 25 radians per second scales the warning by plus or minus 10%.
        float pulse = 1f + 0.1f * (float) class_3532.method_15374(PokeMiniHud.sec(now) * 25f);
        PokeMiniHud.text(g, mc.field_1772, "✖ MOVE OFF THE GLYPH ✖", cx, cy - 6,
                1.5f * pulse, CRIMSON, true);
        PokeMiniHud.text(g, mc.field_1772, String.format(java.util.Locale.ROOT, "%.1f",
                Math.max(0, left)), cx, cy + 12, 1.1f, WHITE, true);
    }

    /** Hint + consequence line for the on-coming rings — chooses the nearest one
     *  aimed at the player. */
    private static void renderRings(class_332 g, class_310 mc, long now) {
        // Looks for rings near the player's height whose expanding edge is still approaching, and
        // picks the one that arrives first for the dodge hint.
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443(), cx = w / 2;
        if (!PokeRiteClient.rings.isEmpty() && mc.field_1724 != null) {
            net.minecraft.class_243 me = mc.field_1724.method_19538();
            PokeRiteClient.Ring best = null;
            float bestT = 99f;
            int incoming = 0;
            for (PokeRiteClient.Ring r : PokeRiteClient.rings) {
                if (Math.abs(me.field_1351 - r.center.field_1351) > 4) continue; // other height — it never reaches you
                // Only horizontal distance matters here, because height was already filtered.
                double d = Math.sqrt(Math.pow(me.field_1352 - r.center.field_1352, 2)
                        + Math.pow(me.field_1350 - r.center.field_1350, 2));
                // A ring is kept while its edge has not passed the player by more than 0.35 and
                // the player lies within maxR + 0.5 of its centre.
                float rad = r.radius(now);
                if (d > r.maxR + 0.5 || rad > d + 0.35) continue; // not aimed at you
                float t = (float) ((d - rad) / r.speed); // seconds until it meets you
                // Counts every approaching ring that arrives within 2.2 s, including the one that
                // ends up shown.
                if (t <= 2.2f) incoming++;
                if (t < bestT) { bestT = t; best = r; }
            }
            // The hint only appears once the nearest ring is 1.15 s away or less. For example, d =
            // 5, rad = 3 and speed = 4 give 0.5 s, which is shown.
            if (best != null && bestT <= 1.15f) {
                int cy = (int) (h * 0.6);
                // Type 2 is the high ring you duck under; otherwise big picks crimson and the rest
                // are ember. This is the same colour choice renderRingsWorld uses.
                boolean high = best.type == 2;
                int col = high ? GOLD : best.big ? CRIMSON : EMBER;
                // Ring icon shrinks as the ring closes in.
                float k = class_3532.method_15363(bestT / 1.15f, 0f, 1f);
                // The icon shrinks from 130 px at 1.15 s to 34 px at contact; at 0.5 s, k is about
                // 0.43 and the icon is about 76 px.
                float rs = 34f + 96f * k;
                PokeMiniHud.blitTinted(g, RING, 128, cx - rs / 2, cy - rs / 2, rs, rs, col, 0.55f + 0.45f * (1f - k));
                // Below 0.3 s, the text scale throbs around 1.2 at 30 radians per second.
                float pulse = bestT < 0.3f ? 1.2f + 0.08f * (float) class_3532.method_15374(PokeMiniHud.sec(now) * 30f) : 1f;
                PokeMiniHud.text(g, font, high ? "⬇ SNEAK ⬇" : "⬆ JUMP ⬆", cx, cy - 7, 1.7f * pulse, col, true);
                String sub = high ? "duck under the golden ring  {7}"
                        : best.big ? "THE GREAT RING!  {4}" : "jump over the ring  {4}";
                PokeMiniHud.textKeys(g, font, sub, cx, cy + 13, 0.8f, 0xFFF0E4D4, col, now);
                // The other rings counted within 2.2 s are summarised as "+N more".
                if (incoming > 1) PokeMiniHud.text(g, font, "+" + (incoming - 1) + " more", cx, cy + 23, 0.7f, 0xFFB8A898, true);
            }
        }
        // The after-flash callout.
        long re = now - PokeRiteClient.ringResAt;
        // A ringResAt of zero means no result yet. The callout lasts 900 ms, starting at 52% of
        // the height and rising one pixel every 28 ms.
        if (PokeRiteClient.ringResAt > 0 && re < 900) {
            float a = 1f - re / 900f;
            int y = (int) (h * 0.52) - (int) (re / 28);
            if (PokeRiteClient.ringResOk)
                PokeMiniHud.text(g, font, (PokeRiteClient.ringResType == 2 ? "DUCKED!" : "JUMPED!")
                        + (PokeRiteClient.ringResPts > 0 ? " +" + PokeRiteClient.ringResPts : ""), cx, y, 1.3f, PokeMiniHud.withAlpha(GREEN, a), true);
            else
                PokeMiniHud.text(g, font, "HIT!", cx, y, 1.4f, PokeMiniHud.withAlpha(RED, a), true);
        }
    }

    /** The live score panel, or the final ranking after a round. */
    private static void renderScore(class_332 g, class_310 mc, long now) {
        // Nothing is drawn unless scoreOn is set and a client player exists, because the player's
        // name is needed to highlight their row.
        if (!PokeRiteClient.scoreOn || mc.field_1724 == null) return;
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        // A counting animation: each frame adds the ceiling of 20% of the gap. From 0 toward 100
        // it reads 20, 36, 49, and the next line snaps it once the gap is under 2.
        PokeRiteClient.scoreShown += (int) Math.ceil((PokeRiteClient.scoreYou - PokeRiteClient.scoreShown) * 0.2);
        if (Math.abs(PokeRiteClient.scoreYou - PokeRiteClient.scoreShown) < 2) PokeRiteClient.scoreShown = PokeRiteClient.scoreYou;
        // The player's profile name is matched against scoreNames to highlight their own row.
        String me = mc.field_1724.method_7334().getName();

        // A scoreKind of 1 means the final ranking; any other value shows the live panel.
        boolean fin = PokeRiteClient.scoreKind == 1;
        int n = PokeRiteClient.scoreNames.size();
        if (fin) {
            long el = now - PokeRiteClient.scoreFinalAt;
            // Fades in over 250 ms, stays fully opaque until 10.5 s, then fades over 1.5 s.
            float a = el < 10500 ? Math.min(1f, el / 250f) : 1f - (el - 10500) / 1500f;
            int cx = w / 2, y = (int) (h * 0.16);
            // The panel grows 12 px per entry; five entries give 30 + 60 + 16 = 106 px.
            int pw = 220, ph = 30 + 12 * n + 16;
            g.method_25294(cx - pw / 2, y - 6, cx + pw / 2, y - 6 + ph, PokeMiniHud.withAlpha(0xFF0C0810, 0.78f * a));
            g.method_25294(cx - pw / 2, y - 6, cx + pw / 2, y - 5, PokeMiniHud.withAlpha(GOLD, a));
            PokeMiniHud.text(g, font, "⭐ FINAL RANKING ⭐", cx, y, 1.2f, PokeMiniHud.withAlpha(GOLD, a), true);
            PokeMiniHud.text(g, font, PokeRiteClient.scoreTitle.toUpperCase(java.util.Locale.ROOT), cx, y + 13, 0.7f, PokeMiniHud.withAlpha(0xFFE8DCC4, a), true);
            // The first three rows take these three colours in order, and the player's own row is
            // gold wherever it sits.
            int[] medal = {GOLD, 0xFFE0E6F0, 0xFFE0955A};
            for (int i = 0; i < n; i++) {
                int yy = y + 26 + i * 12;
                String nm = PokeRiteClient.scoreNames.get(i);
                int col = nm.equals(me) ? GOLD : i < 3 ? medal[i] : 0xFFE8E8F0;
                // Only the top row gets the MVP tag. scorePts is read at the same index as
                // scoreNames, so the two lists must line up.
                left(g, font, (i + 1) + ". " + nm + (i == 0 ? "  MVP" : ""), cx - pw / 2 + 12, yy, 0.85f, PokeMiniHud.withAlpha(col, a));
                right(g, font, PokeScoresFmt.fmt(PokeRiteClient.scorePts.get(i)) + " pts", cx + pw / 2 - 12, yy, 0.85f, PokeMiniHud.withAlpha(col, a));
            }
            // The player's rank line sits under the list, with the total taken from scoreYou
            // rather than the animated scoreShown.
            PokeMiniHud.text(g, font, "You: #" + PokeRiteClient.scoreRank + " of " + PokeRiteClient.scorePlayers
                    + " · " + PokeScoresFmt.fmt(PokeRiteClient.scoreYou) + " pts", cx, y + 28 + n * 12, 0.8f, PokeMiniHud.withAlpha(0xFFFFF0C0, a), true);
            return;
        }

        // The live panel, placed and scaled from the HUD settings.
        if (!PokeRiteClient.hudVisible) return;
        // The live panel is 138 px wide, with 10 px per row plus a header and a footer; five rows
        // give 84 px.
        int pw = 138, ph = 20 + 10 * n + 14;
        float sc = PokeRiteClient.hudScale;
        // panelPos is given the scaled size, so its clamping uses the panel's true on-screen
        // extent. The panel is then drawn in unscaled units from the translated origin.
        int[] at = panelPos(mc, w, h, Math.round(pw * sc), Math.round(ph * sc));
        g.method_51448().method_22903();
        g.method_51448().method_46416(at[0], at[1], 0);
        g.method_51448().method_22905(sc, sc, 1f);
        // The finally block pops the pose stack even if drawing throws, so the translate and scale
        // never leak into later HUD draws.
        try { renderScorePanel(g, mc, font, now, me, n, pw, ph); }
        finally { g.method_51448().method_22909(); }
    }

    /** Where the panel actually is: relative to its anchor plus the configured
     *  offset, clamped so it can never leave the screen. */
    static int[] panelPos(net.minecraft.class_310 mc, int w, int h, int pw, int ph) {
        // An anchor such as "top_right" is parsed by its prefix and suffix. hudX and hudY are then
        // added as an offset before clamping.
        String a = PokeRiteClient.hudAnchor;
        int dx = PokeRiteClient.hudX, dy = PokeRiteClient.hudY;
        // A null or empty anchor returns the default spot at the right edge, 30% down, without
        // applying the offset or the clamp.
        if (a == null || a.isEmpty()) return new int[]{w - pw - 6, (int) (h * 0.3)}; // the default
        int x, y;
        // "below_scoreboard" falls back to the same default spot when no sidebar is showing.
        if (a.equals("below_scoreboard")) {
            int bottom = sidebarBottom(mc, h);
            if (bottom >= 0) { x = w - pw - 1; y = bottom + 3; }
            else { x = w - pw - 6; y = (int) (h * 0.3); }
        } else {
            // For example, "top_right" with w = 480 and pw = 138 gives x = 338 and y = 4. Any word
            // that does not end in left or right centres horizontally, and likewise for top and
            // bottom vertically.
            x = a.endsWith("left") ? 4 : a.endsWith("right") ? w - pw - 4 : (w - pw) / 2;
            y = a.startsWith("top") ? 4 : a.startsWith("bottom") ? h - ph - 4 : (h - ph) / 2;
        }
        // The offset is added and then clamped onto the screen. Math.max keeps the upper bound at
        // 0 when the panel is wider than the screen, which pins it to the left edge.
        x = class_3532.method_15340(x + dx, 0, Math.max(0, w - pw));
        y = class_3532.method_15340(y + dy, 0, Math.max(0, h - ph));
        return new int[]{x, y};
    }

    /** Where the vanilla scoreboard sidebar's list ends, so the panel can sit
     *  beneath it. -1 when there's no sidebar right now. */
    static int sidebarBottom(net.minecraft.class_310 mc, int h) {
        // Returns -1 without a world or a client player.
        if (mc.field_1687 == null || mc.field_1724 == null) return -1;
        net.minecraft.class_269 sb = mc.field_1687.method_8428();
        net.minecraft.class_266 obj = null;
        // The team of the player's name chooses a team-based display slot first; the fixed slot
        // below is only tried when that yields nothing.
        net.minecraft.class_268 team = sb.method_1164(mc.field_1724.method_5820());
        if (team != null) {
            net.minecraft.class_8646 slot = net.minecraft.class_8646.method_52622(team.method_1202());
            if (slot != null) obj = sb.method_1189(slot);
        }
        if (obj == null) obj = sb.method_1189(net.minecraft.class_8646.field_45157);
        if (obj == null) return -1;
        int lines = 0;
        // Counts the entries for which method_55385 returns false.
        for (net.minecraft.class_9011 e : sb.method_1184(obj)) if (!e.method_55385()) lines++;
        // At most 15 lines are counted.
        lines = Math.min(15, lines);
        // Estimated bottom edge of the sidebar from its visible line count.
        return h / 2 + (lines * 9) / 3;
    }

    private static void renderScorePanel(class_332 g, class_310 mc, class_327 font, long now,
                                         String me, int n, int pw, int ph) {
        // Drawing starts at 0,0 because renderScore has already translated and scaled the pose.
        int px = 0, py = 0;
        g.method_25294(px, py, px + pw, py + ph, 0x96100A14);
        g.method_25294(px, py, px + pw, py + 1, 0xC0FFD34D);
        String title = PokeRiteClient.scoreTitle.toUpperCase(java.util.Locale.ROOT);
        // The title is cut to 20 characters so it fits the 138 px panel.
        if (title.length() > 20) title = title.substring(0, 20);
        PokeMiniHud.text(g, font, "⭐ " + title, px + pw / 2, py + 4, 0.75f, GOLD, true);
        boolean mine = false;
        for (int i = 0; i < n; i++) {
            int yy = py + 16 + i * 10;
            String nm = PokeRiteClient.scoreNames.get(i);
            // mine records whether the player appears in the list, which decides the footer text.
            boolean isMe = nm.equals(me); mine |= isMe;
            int col = isMe ? GOLD : i == 0 ? 0xFFFFF0C0 : 0xFFE0E0EA;
            if (isMe) g.method_25294(px + 2, yy - 1, px + pw - 2, yy + 8, 0x40FFD34D);
            // Names are cut to 13 characters so they cannot run into the right-aligned points.
            String nn = nm.length() > 13 ? nm.substring(0, 13) : nm;
            left(g, font, (i + 1) + ". " + nn, px + 5, yy, 0.72f, col);
            right(g, font, PokeScoresFmt.fmt(PokeRiteClient.scorePts.get(i)), px + pw - 5, yy, 0.72f, col);
        }
        // The footer sits just under the last row.
        int yy = py + 18 + n * 10;
        // When the player is listed, only their animated total is shown; otherwise their rank is
        // added, e.g. "you: #7 · 1 200 pts".
        String you = (mine ? "you: " : "you: #" + PokeRiteClient.scoreRank + " · ")
                + PokeScoresFmt.fmt(PokeRiteClient.scoreShown) + " pts";
        PokeMiniHud.text(g, font, you, px + pw / 2, yy, 0.72f, 0xFFFFE9A8, true);
        // Pop-ups for recent score deltas.
        int k = 0;
        // Each gain is a pair of timestamp and amount. Pop-ups stack 8 px apart, rise one pixel
        // every 40 ms, and fade over 1600 ms.
        for (long[] gn : PokeRiteClient.gains) {
            long e = now - gn[0];
            float a = 1f - e / 1600f;
            PokeMiniHud.text(g, font, "+" + gn[1], px + pw - 16, yy - 6 - (int) (e / 40) - 8 * k, 0.9f,
                    PokeMiniHud.withAlpha(GREEN, a), true);
            k++;
        }
    }

    /* ── World rendering ─────── */

    static void renderWorld(WorldRenderContext ctx) {
        // As in render, each world effect is isolated so one failure does not stop the rest.
        // PokeRealmHud.renderWorld runs outside any try, so its exceptions reach the caller.
        try { renderRingsWorld(ctx); } catch (Throwable ignored) {}
        try { renderChainLinks(ctx); } catch (Throwable ignored) {}
        try { renderGlyphsWorld(ctx); } catch (Throwable ignored) {}
        try { renderWardBeams(ctx); } catch (Throwable ignored) {}
        try { renderChainMarks(ctx); } catch (Throwable ignored) {}
        PokeRealmHud.renderWorld(ctx);
    }

    /** Glyph tiles pulse brighter the longer they live; detonated ones raise
     *  a vertical wall from the ground for a moment. */
    private static void renderGlyphsWorld(WorldRenderContext ctx) {
        // Draws two passes: pulsing tiles for glyphs that have not detonated yet, then rising
        // walls for those detonated within the last 600 ms.
        if (PokeRiteClient.glyphs.isEmpty()) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        // Without a matrix stack or vertex consumers, nothing can be drawn.
        if (pose == null || cons == null) return;
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        // Wall-clock milliseconds, the same clock the glyph start and det timestamps are compared
        // against.
        long now = System.currentTimeMillis();
        // The same packed light value is passed to every vertex in the world draws here, so
        // surrounding light does not change these effects.
        int light = 0xF0_00F0;

        // Vertex positions below are made relative to the camera and then transformed by this pose
        // matrix.
        org.joml.Matrix4f m = pose.method_23760().method_23761();
        net.minecraft.class_4588 vg = cons.getBuffer(
                net.minecraft.class_1921.method_23028(GLYPH));
        for (PokeRiteClient.Glyph gl : PokeRiteClient.glyphs) {
            if (now >= gl.det) continue;
            // prog is the fraction of the glyph's life that has elapsed; start 1000, det 3000 and
            // now 2500 give 0.75. Math.max(1, ...) keeps the division valid when det equals start.
            float prog = class_3532.method_15363(
                    (float) (now - gl.start) / Math.max(1, gl.det - gl.start), 0f, 1f);
            // The throb speeds up from 8 to 26 radians per second as detonation nears.
            float beat = 0.7f + 0.3f * class_3532.method_15374(PokeMiniHud.sec(now) * (8f + 18f * prog));
            int col = lerpColor(0xFFFF7A3A, CRIMSON, prog);
            // Alpha climbs from 0.35 to 0.9 of full over the glyph's life, scaled by beat; at prog
            // 0.75 the base is 0.7125.
            int a = (int) (255 * class_3532.method_15363(0.35f + 0.55f * prog, 0, 1) * beat);
            int W = 2 * gl.N + 1;
            // Each tile is 92% of the cell wide, which leaves a visible gap between neighbours.
            float half = gl.cell * 0.46f;
            // Tiles sit 0.03 above the glyph centre's height.
            float y = (float) (gl.c.field_1351 + 0.03 - cam.field_1351);
            for (int i = -gl.N; i <= gl.N; i++)
                for (int j = -gl.N; j <= gl.N; j++) {
                    // Uses the same row-major indexing as renderGlyphHint.
                    if (!gl.marked[(i + gl.N) * W + (j + gl.N)]) continue;
                    float x = (float) (gl.c.field_1352 + i * gl.cell - cam.field_1352);
                    float z = (float) (gl.c.field_1350 + j * gl.cell - cam.field_1350);
                    flat(vg, m, x, y, z, half, col, a, light);
                }
        }
        // The glyph layer is flushed before the wall buffer is requested, so the tile batch is
        // submitted ahead of the walls.
        PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23028(GLYPH));

        // Detonation walls: a thin vertical slab over each marked tile, rising
        // and fading over 600 ms.
        net.minecraft.class_4588 vw = cons.getBuffer(
                net.minecraft.class_1921.method_23028(WALL));
        for (PokeRiteClient.Glyph gl : PokeRiteClient.glyphs) {
            long e = now - gl.det;
            // A wall only exists during the first 600 ms after detonation.
            if (e < 0 || e > 600) continue;
            float k = 1f - e / 600f;
            int W = 2 * gl.N + 1;
            float half = gl.cell * 0.42f;
            float y0 = (float) (gl.c.field_1351 - cam.field_1351);
            // The top rises from 2.5 to 6 blocks above the base while alpha falls from 230 to 0.
            float y1 = y0 + 2.5f + 3.5f * (1f - k); // rises fast
            int a = (int) (230 * k);
            for (int i = -gl.N; i <= gl.N; i++)
                for (int j = -gl.N; j <= gl.N; j++) {
                    if (!gl.marked[(i + gl.N) * W + (j + gl.N)]) continue;
                    float x = (float) (gl.c.field_1352 + i * gl.cell - cam.field_1352);
                    float z = (float) (gl.c.field_1350 + j * gl.cell - cam.field_1350);
                    column(vw, m, x, z, half, y0, y1, 0xFFFFF0C0, a, light);
                }
        }
        PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23028(WALL));
    }

    /** A horizontal two-sided quad centred at (x, z) with half-size h at height y. */
    private static void flat(net.minecraft.class_4588 vc, org.joml.Matrix4f m,
                             float x, float y, float z, float h, int argb, int a, int light) {
        // Only the RGB bytes of argb are used; opacity comes from the separate a argument.
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        // The first four vertices wind one way and the last four repeat them reversed, so the tile
        // shows from above and below.
        vc.method_22918(m, x - h, y, z - h).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, x - h, y, z + h).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x + h, y, z + h).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, x + h, y, z - h).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, x + h, y, z - h).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, x + h, y, z + h).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, x - h, y, z + h).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x - h, y, z - h).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
    }

    /** A thin vertical two-sided slab, for the detonation walls. */
    private static void column(net.minecraft.class_4588 vc, org.joml.Matrix4f m,
                               float x, float z, float h, float y0, float y1, int argb, int a, int light) {
        // Only the RGB bytes of argb are used here too, with opacity taken from a.
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        // Two perpendicular planes so it reads from any angle.
        float[][] planes = {{-h, 0, h, 0}, {0, -h, 0, h}};
        for (float[] p : planes) {
            // The second pass swaps the endpoints, reversing the winding so the back of each plane
            // is drawn as well.
            for (int side = 0; side < 2; side++) {
                float ax = x + (side == 0 ? p[0] : p[2]), az = z + (side == 0 ? p[1] : p[3]);
                float bx = x + (side == 0 ? p[2] : p[0]), bz = z + (side == 0 ? p[3] : p[1]);
                vc.method_22918(m, ax, y0, az).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
                vc.method_22918(m, bx, y0, bz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
                vc.method_22918(m, bx, y1, bz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
                vc.method_22918(m, ax, y1, az).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
            }
        }
    }

    private static void renderWardBeams(WorldRenderContext ctx) {
        // Draws a scrolling violet ribbon from each warding source entity to its target.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (PokeRiteClient.wardBoss.isEmpty() || mc.field_1687 == null) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        // The partial tick interpolates between each entity's previous and current positions, so
        // the beam follows smoothly between ticks.
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        net.minecraft.class_4588 vc = cons.getBuffer(net.minecraft.class_1921.method_23028(BEAM));
        org.joml.Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF0_00F0;
        // wardBoss maps a source entity id to a target entity id. Pairs where either entity is not
        // loaded are skipped.
        for (java.util.Map.Entry<Integer, Integer> en : PokeRiteClient.wardBoss.entrySet()) {
            net.minecraft.class_1297 src = mc.field_1687.method_8469(en.getKey());
            net.minecraft.class_1297 dst = mc.field_1687.method_8469(en.getValue());
            if (src == null || dst == null) continue;
            // Each end of the beam is at half the entity's height.
            net.minecraft.class_243 from = new net.minecraft.class_243(
                    class_3532.method_16436(partial, src.field_6038, src.method_23317()),
                    class_3532.method_16436(partial, src.field_5971, src.method_23318()) + src.method_17682() * 0.5,
                    class_3532.method_16436(partial, src.field_5989, src.method_23321()));
            net.minecraft.class_243 to = new net.minecraft.class_243(
                    class_3532.method_16436(partial, dst.field_6038, dst.method_23317()),
                    class_3532.method_16436(partial, dst.field_5971, dst.method_23318()) + dst.method_17682() * 0.5,
                    class_3532.method_16436(partial, dst.field_5989, dst.method_23321()));
            net.minecraft.class_243 dir = to.method_1020(from);
            // Camera-facing side vector for the ribbon.
            net.minecraft.class_243 side = dir.method_1036(
                    from.method_1019(to).method_1021(0.5).method_1020(cam));
            // The cross product vanishes when the beam points straight at the camera or its two
            // ends coincide; that beam is then skipped for this frame.
            if (side.method_1027() < 1e-8) continue;
            // The half-width varies between 0.07 and 0.17, with each beam's phase offset by its
            // source id.
            float w = 0.12f + 0.05f * class_3532.method_15374(PokeMiniHud.sec(now) * 12f + en.getKey());
            // Normalised and then scaled, so the ribbon's width does not depend on the beam's
            // length.
            side = side.method_1029().method_1021(w);
            int a = 200;
            float x0 = (float) (from.field_1352 - cam.field_1352), y0 = (float) (from.field_1351 - cam.field_1351), z0 = (float) (from.field_1350 - cam.field_1350);
            float x1 = (float) (to.field_1352 - cam.field_1352), y1 = (float) (to.field_1351 - cam.field_1351), z1 = (float) (to.field_1350 - cam.field_1350);
            float sx = (float) side.field_1352, sy = (float) side.field_1351, sz = (float) side.field_1350;
            // UV scrolls along its length.
            float u0 = -(now % 1000) / 1000f, u1 = u0 + (float) dir.method_1033() * 0.5f;
            // A fixed violet colour at alpha 200, independent of any palette constant.
            int r = 0xC0, gg = 0x70, bb = 0xFF;
            // u0 scrolls one unit per second, and u1 adds half the beam's length, so the texture
            // repeats every 2 blocks.
            vc.method_22918(m, x0 - sx, y0 - sy, z0 - sz).method_1336(r, gg, bb, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x1 - sx, y1 - sy, z1 - sz).method_1336(r, gg, bb, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x1 + sx, y1 + sy, z1 + sz).method_1336(r, gg, bb, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x0 + sx, y0 + sy, z0 + sz).method_1336(r, gg, bb, a).method_22913(u0, 0).method_60803(light);
            // backsides so it never culls away
            vc.method_22918(m, x0 + sx, y0 + sy, z0 + sz).method_1336(r, gg, bb, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x1 + sx, y1 + sy, z1 + sz).method_1336(r, gg, bb, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x1 - sx, y1 - sy, z1 - sz).method_1336(r, gg, bb, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x0 - sx, y0 - sy, z0 - sz).method_1336(r, gg, bb, a).method_22913(u0, 1).method_60803(light);
        }
        PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23028(BEAM));
    }

    /** A sagging chain ribbon drawn between each chained entity and its boss. */
    private static void renderChainLinks(WorldRenderContext ctx) {
        // Draws a sagging, pulsing chain between each chained entity and its boss.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (PokeRiteClient.chainBoss.isEmpty() || mc.field_1687 == null) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(LINK);
        net.minecraft.class_4588 vc = cons.getBuffer(rt);
        org.joml.Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF0_00F0;

        // chainBoss maps a chained entity's id to its boss's id; pairs with either entity not
        // loaded are skipped.
        for (java.util.Map.Entry<Integer, Integer> en : PokeRiteClient.chainBoss.entrySet()) {
            net.minecraft.class_1297 v = mc.field_1687.method_8469(en.getKey());
            net.minecraft.class_1297 b = mc.field_1687.method_8469(en.getValue());
            if (v == null || b == null) continue;
            // Both ends at chest height.
            net.minecraft.class_243 a = new net.minecraft.class_243(
                    class_3532.method_16436(partial, b.field_6038, b.method_23317()),
                    class_3532.method_16436(partial, b.field_5971, b.method_23318()) + b.method_17682() * 0.5,
                    class_3532.method_16436(partial, b.field_5989, b.method_23321()));
            // The victim's end sits slightly higher, at 0.55 of its height against the boss's 0.5.
            net.minecraft.class_243 c = new net.minecraft.class_243(
                    class_3532.method_16436(partial, v.field_6038, v.method_23317()),
                    class_3532.method_16436(partial, v.field_5971, v.method_23318()) + v.method_17682() * 0.55,
                    class_3532.method_16436(partial, v.field_5989, v.method_23321()));
            double len = a.method_1022(c);
            // Ends closer than 0.6 blocks draw nothing.
            if (len < 0.6) continue;
            // Two segments per block, clamped to 6..48, so a 10-block chain gets 20 segments.
            int n = class_3532.method_15340((int) (len * 2), 6, 48);
            // The chain sags with length and sways slowly; the colour pulses.
            float sag = (float) Math.min(1.4, len * 0.07)
                    * (0.85f + 0.15f * class_3532.method_15374(PokeMiniHud.sec(now) * 2.3f + en.getKey()));
            // The ribbon's half-width is 0.14 blocks.
            float half = 0.14f;
            // The pulse swings between 0.5 and 1.0 and blends the colour from dark red toward
            // bright red.
            float pulse = 0.75f + 0.25f * class_3532.method_15374(PokeMiniHud.sec(now) * 9f + en.getKey());
            int col = lerpColor(0xFF7A0A1E, 0xFFFF3A55, pulse);
            int cr = col >> 16 & 0xff, cg = col >> 8 & 0xff, cb = col & 0xff;
            net.minecraft.class_243 prev = null;
            float prevU = 0;
            // Points lie on the straight line, lowered by sin(pi k) times sag. That offset is zero
            // at both ends, so the ends stay attached and the middle hangs lowest; a 10-block
            // chain dips about 0.5 to 0.7.
            for (int i = 0; i <= n; i++) {
                double k = i / (double) n;
                net.minecraft.class_243 p = a.method_35590(c, k)
                        .method_1031(0, -Math.sin(Math.PI * k) * sag, 0);
                if (prev != null) {
                    net.minecraft.class_243 dir = p.method_1020(prev);
                    net.minecraft.class_243 view = p.method_1019(prev).method_1021(0.5).method_1020(cam);
                    net.minecraft.class_243 side = dir.method_1036(view);
                    // When the view runs along the segment, an upward side vector is used instead
                    // of skipping it.
                    if (side.method_1027() < 1e-8) side = new net.minecraft.class_243(0, 1, 0);
                    side = side.method_1029().method_1021(half);
                    // u advances by the segment length divided by 0.56, so the texture repeats
                    // every 0.56 blocks.
                    float u = prevU + (float) (dir.method_1033() / (half * 4f)); // chain tiles
                    float x0 = (float) (prev.field_1352 - cam.field_1352), y0 = (float) (prev.field_1351 - cam.field_1351), z0 = (float) (prev.field_1350 - cam.field_1350);
                    float x1 = (float) (p.field_1352 - cam.field_1352), y1 = (float) (p.field_1351 - cam.field_1351), z1 = (float) (p.field_1350 - cam.field_1350);
                    float sx = (float) side.field_1352, sy = (float) side.field_1351, sz = (float) side.field_1350;
                    // Double-sided so the chain never culls away at any angle.
                    vc.method_22918(m, x0 - sx, y0 - sy, z0 - sz).method_1336(cr, cg, cb, 240).method_22913(prevU, 1).method_60803(light);
                    vc.method_22918(m, x1 - sx, y1 - sy, z1 - sz).method_1336(cr, cg, cb, 240).method_22913(u, 1).method_60803(light);
                    vc.method_22918(m, x1 + sx, y1 + sy, z1 + sz).method_1336(cr, cg, cb, 240).method_22913(u, 0).method_60803(light);
                    vc.method_22918(m, x0 + sx, y0 + sy, z0 + sz).method_1336(cr, cg, cb, 240).method_22913(prevU, 0).method_60803(light);
                    vc.method_22918(m, x0 + sx, y0 + sy, z0 + sz).method_1336(cr, cg, cb, 240).method_22913(prevU, 0).method_60803(light);
                    vc.method_22918(m, x1 + sx, y1 + sy, z1 + sz).method_1336(cr, cg, cb, 240).method_22913(u, 0).method_60803(light);
                    vc.method_22918(m, x1 - sx, y1 - sy, z1 - sz).method_1336(cr, cg, cb, 240).method_22913(u, 1).method_60803(light);
                    vc.method_22918(m, x0 - sx, y0 - sy, z0 - sz).method_1336(cr, cg, cb, 240).method_22913(prevU, 1).method_60803(light);
                    // Carrying u forward keeps the texture continuous from one segment to the
                    // next.
                    prevU = u;
                }
                prev = p;
            }
        }
        PokeMiniHud.flush(cons, rt);
    }

    /** Each ring renders as a cylindrical wall plus a band on the ground; high
     *  rings hang overhead instead. They expand and fade out near their
     *  maximum radius. */
    private static void renderRingsWorld(WorldRenderContext ctx) {
        // Each ring is a camera-relative cylinder plus a ground band in one translucent batch; the
        // colour is chosen the same way as in the HUD hint.
        if (PokeRiteClient.rings.isEmpty()) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(WALL);
        net.minecraft.class_4588 vc = cons.getBuffer(rt);
        org.joml.Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF0_00F0;

        for (PokeRiteClient.Ring r : PokeRiteClient.rings) {
            float rad = r.radius(now);
            // Rings are skipped while tiny or once past maxR + 0.8, and the fade below reaches 0
            // exactly at that outer cut-off. For example, maxR 10 at rad 9 gives (10.8 - 9) / 2.5
            // = 0.72.
            if (rad < 0.15f || rad > r.maxR + 0.8f) continue;
            // Fade in near the centre and out towards the maximum radius.
            float fade = (float) class_3532.method_15363((r.maxR + 0.8f - rad) / 2.5f, 0, 1)
                    * (float) class_3532.method_15363(rad / 0.8f, 0, 1);
            int col = r.type == 2 ? GOLD : r.big ? CRIMSON : EMBER;
            // Five segments per block of radius, clamped to 24..128; a radius of 10 gives 50.
            int segs = class_3532.method_15340((int) (rad * 5), 24, 128);
            float x = (float) (r.center.field_1352 - cam.field_1352);
            float y = (float) (r.center.field_1351 - cam.field_1351);
            float z = (float) (r.center.field_1350 - cam.field_1350);
            // A shared wobble of plus or minus 0.06 at 20 radians per second shifts the wall
            // heights.
            float wob = 0.06f * class_3532.method_15374(PokeMiniHud.sec(now) * 20f);

            if (r.type == 2) {
                // A high ring: hangs overhead — you slip UNDER it.
                float mid = 1.55f + wob;
                // A high ring is two stacked sheets around 1.55 plus the wobble: an upper sheet
                // 0.45 tall and a lower sheet 0.4 tall with its texture flipped.
                wall(vc, m, x, z, rad, y + mid, y + mid + 0.45f, col, fade, segs, false, light);
                wall(vc, m, x, z, rad, y + mid - 0.4f, y + mid, col, fade, segs, true, light);
            } else {
                // Wall rising from the ground; taller for the great ring.
                float hgt = (r.big ? 1.3f : 0.85f) + wob;
                // A ground ring rises from 0.02 to 0.85 plus the wobble, or to 1.3 for the great
                // ring.
                wall(vc, m, x, z, rad, y + 0.02f, y + hgt, col, fade, segs, false, light);
            }
            // Band on the ground.
            band(vc, m, x, y + 0.04f, z, rad, 0.22f, col, fade * 0.6f, segs, light);
        }
        PokeMiniHud.flush(cons, rt);
    }

    /** A cylindrical wall sheet, double-sided; brightTop flips the texture
     *  vertically. UV: u around, v up. */
    private static void wall(net.minecraft.class_4588 vc, org.joml.Matrix4f m,
                             float cx, float cz, float rad, float y0, float y1,
                             int argb, float alpha, int segs, boolean brightTop, int light) {
        // Only the RGB bytes of argb are used; the alpha argument is clamped to 0..1 and scaled to
        // 0..255.
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        int a = (int) (255 * class_3532.method_15363(alpha, 0, 1));
        // By default v is 1 at the bottom and 0 at the top; brightTop swaps the two ends.
        float v0 = brightTop ? 0f : 1f, v1 = brightTop ? 1f : 0f;
        for (int k = 0; k < segs; k++) {
            // The full circle of 2 pi is split into segs equal arcs. sin gives x and cos gives z,
            // so k = 0 starts on the +z side.
            float a0 = k * 6.2831855f / segs;
            float a1 = (k + 1) * 6.2831855f / segs;
            float x0 = cx + class_3532.method_15374(a0) * rad, z0 = cz + class_3532.method_15362(a0) * rad;
            float x1 = cx + class_3532.method_15374(a1) * rad, z1 = cz + class_3532.method_15362(a1) * rad;
            // front face
            vc.method_22918(m, x0, y0, z0).method_1336(r, gg, b, a).method_22913(0, v0).method_60803(light);
            vc.method_22918(m, x1, y0, z1).method_1336(r, gg, b, a).method_22913(1, v0).method_60803(light);
            vc.method_22918(m, x1, y1, z1).method_1336(r, gg, b, a).method_22913(1, v1).method_60803(light);
            vc.method_22918(m, x0, y1, z0).method_1336(r, gg, b, a).method_22913(0, v1).method_60803(light);
            // back face (same quad reversed)
            vc.method_22918(m, x0, y1, z0).method_1336(r, gg, b, a).method_22913(0, v1).method_60803(light);
            vc.method_22918(m, x1, y1, z1).method_1336(r, gg, b, a).method_22913(1, v1).method_60803(light);
            vc.method_22918(m, x1, y0, z1).method_1336(r, gg, b, a).method_22913(1, v0).method_60803(light);
            vc.method_22918(m, x0, y0, z0).method_1336(r, gg, b, a).method_22913(0, v0).method_60803(light);
        }
    }

    /** A flat ribbon band around the ring at ground level. */
    private static void band(net.minecraft.class_4588 vc, org.joml.Matrix4f m,
                             float cx, float y, float cz, float rad, float half,
                             int argb, float alpha, int segs, int light) {
        // The band's colour is handled the same way: RGB from argb, opacity from the clamped
        // alpha.
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        int a = (int) (255 * class_3532.method_15363(alpha, 0, 1));
        // The inner radius is floored at 0, so a ring smaller than the band's half-width does not
        // turn inside out.
        float ri = Math.max(0.0f, rad - half), ro = rad + half;
        for (int k = 0; k < segs; k++) {
            float a0 = k * 6.2831855f / segs;
            float a1 = (k + 1) * 6.2831855f / segs;
            float s0 = class_3532.method_15374(a0), c0 = class_3532.method_15362(a0);
            float s1 = class_3532.method_15374(a1), c1 = class_3532.method_15362(a1);
            // Every vertex uses v = 0.9, so the band samples a single horizontal line of the
            // texture.
            vc.method_22918(m, cx + s0 * ri, y, cz + c0 * ri).method_1336(r, gg, b, a).method_22913(0, 0.9f).method_60803(light);
            vc.method_22918(m, cx + s1 * ri, y, cz + c1 * ri).method_1336(r, gg, b, a).method_22913(1, 0.9f).method_60803(light);
            vc.method_22918(m, cx + s1 * ro, y, cz + c1 * ro).method_1336(r, gg, b, a).method_22913(1, 0.9f).method_60803(light);
            vc.method_22918(m, cx + s0 * ro, y, cz + c0 * ro).method_1336(r, gg, b, a).method_22913(0, 0.9f).method_60803(light);
            // back face
            vc.method_22918(m, cx + s0 * ro, y, cz + c0 * ro).method_1336(r, gg, b, a).method_22913(0, 0.9f).method_60803(light);
            vc.method_22918(m, cx + s1 * ro, y, cz + c1 * ro).method_1336(r, gg, b, a).method_22913(1, 0.9f).method_60803(light);
            vc.method_22918(m, cx + s1 * ri, y, cz + c1 * ri).method_1336(r, gg, b, a).method_22913(1, 0.9f).method_60803(light);
            vc.method_22918(m, cx + s0 * ri, y, cz + c0 * ri).method_1336(r, gg, b, a).method_22913(0, 0.9f).method_60803(light);
        }
    }

    /** A chain icon floats over every other chained player, with a help
     *  prompt or the distance beneath it. */
    private static void renderChainMarks(WorldRenderContext ctx) {
        // Shows a chain icon and a help hint over each chained entity except the player, facing
        // the camera.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (PokeRiteClient.chained.isEmpty() || mc.field_1687 == null || mc.field_1724 == null) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        int light = 0xF0_00F0;
        net.minecraft.class_327 font = mc.field_1772;

        for (java.util.Map.Entry<Integer, Long> en : PokeRiteClient.chained.entrySet()) {
            // The player's own chain is not marked over their head.
            if (en.getKey() == mc.field_1724.method_5628()) continue;
            net.minecraft.class_1297 e = mc.field_1687.method_8469(en.getKey());
            if (e == null) continue;
            // The position is interpolated by the partial tick. The icon floats 0.75 above the
            // head and bobs by 0.07.
            double x = class_3532.method_16436(partial, e.field_6038, e.method_23317()) - cam.field_1352;
            double y = class_3532.method_16436(partial, e.field_5971, e.method_23318()) + e.method_17682() + 0.75
                    + 0.07 * class_3532.method_15374(PokeMiniHud.sec(now) * 4f) - cam.field_1351;
            double z = class_3532.method_16436(partial, e.field_5989, e.method_23321()) - cam.field_1350;
            // Each icon rocks up to 8 degrees, with its phase offset by the entity id.
            float sway = 8f * class_3532.method_15374(PokeMiniHud.sec(now) * 3.1f + e.method_5628());
            float sc = 0.03f;
            // Every push is paired with the pop in the finally block, even if a draw throws.
            pose.method_22903();
            try {
                pose.method_22904(x, y, z);
                // Rotating by the camera's orientation makes the quad face the viewer.
                pose.method_22907(ctx.camera().method_23767());
                // y is negated so icons and text, laid out with y pointing down, appear upright.
                // At a scale of 0.03, the 26-unit icon is about 0.78 blocks wide.
                pose.method_22905(sc, -sc, sc);
                // base is a copy, so the icon's rocking rotation does not tilt the text drawn
                // afterwards.
                org.joml.Matrix4f base = new org.joml.Matrix4f(pose.method_23760().method_23761());

                // The chain link icon, rocking on its own.
                org.joml.Matrix4f icon = new org.joml.Matrix4f(base)
                        .rotate(class_7833.field_40718.rotationDegrees(sway));
                // Each textured quad is flushed right after it is drawn, before the next texture's
                // buffer is requested.
                PokeMiniHud.quad(icon, cons.getBuffer(
                        net.minecraft.class_1921.method_23030(CHAIN)),
                        -13f, -13f, 13f, 13f, 0xF0FF4A6A, light);
                PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23030(CHAIN));
                // Name tag.
                String t = "CHAINED";
                // Centred by shifting left half the text's width.
                font.method_27521(t, -font.method_1727(t) / 2f, 15f, 0xFFFF6A7A,
                        true, base, cons, net.minecraft.class_327.class_6415.field_33994, 0x60_000000, light);

                // Close enough and the help key is a mouse button: show the button icon.
                double d = e.method_5739(mc.field_1724);
                // A negative result means the use key is not bound to a mouse button.
                int mb = PokeMiniClient.mouseButton(PokeMiniClient.USE_KEY);
                // Within 7 blocks and with a mouse-bound key, a mouse icon with the button lit up
                // is drawn next to "HELP".
                if (d <= 7 && mb >= 0) {
                    String t2 = "HELP"; float iw = 12f, tw = font.method_1727(t2);
                    // Centres the whole group of icon, 2 px gap and text.
                    float x0 = -(iw + 2f + tw) / 2f;
                    PokeMiniHud.quad(base, cons.getBuffer(
                            net.minecraft.class_1921.method_23030(PokeMiniHud.MOUSE)),
                            x0, 22f, x0 + iw, 34f, WHITE, light);
                    PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23030(PokeMiniHud.MOUSE));
                    float glow = 0.6f + 0.4f * class_3532.method_15374(PokeMiniHud.sec(now) * 10f);
                    net.minecraft.class_2960 btn = mb == 0 ? PokeMiniHud.MOUSE_LB : PokeMiniHud.MOUSE_RB;
                    // The button overlay is nudged 0.05 forward on z so it sits over the mouse
                    // icon. Its alpha glows from 0.2 to 1.0, that is 51 to 255.
                    PokeMiniHud.quad(new org.joml.Matrix4f(base).translate(0, 0, 0.05f),
                            cons.getBuffer(net.minecraft.class_1921.method_23030(btn)),
                            x0, 22f, x0 + iw, 34f, ((int) (255 * glow) << 24) | 0xFFD34D, light);
                    PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23030(btn));
                    font.method_27521(t2, x0 + iw + 2f, 25f, GOLD, true, base, cons,
                            net.minecraft.class_327.class_6415.field_33994, 0, light);
                } else {
                    // Within 7 blocks the key label is shown; further away the distance is rounded
                    // up, so 9.2 reads "10 m".
                    String hint = d <= 7 ? "[" + PokeMiniClient.acceptLabel() + "] HELP" : (int) Math.ceil(d) + " m";
                    font.method_27521(hint, -font.method_1727(hint) / 2f, 25f,
                            d <= 7 ? GOLD : 0xFFD0C8C8, true, base, cons,
                            net.minecraft.class_327.class_6415.field_33994, 0, light);
                }
            } finally {
                pose.method_22909();
            }
        }
    }

    /* ── tiny gui helpers ──────────────────────────────────────────────── */

    private static void left(class_332 g, class_327 f, String s, int x, int y, float sc, int col) {
        // Translating to the anchor before scaling makes the text grow from its left edge at x, y.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0); g.method_51448().method_22905(sc, sc, 1f);
        g.method_51433(f, s, 0, 0, col, true);
        g.method_51448().method_22909();
    }

    private static void right(class_332 g, class_327 f, String s, int x, int y, float sc, int col) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0); g.method_51448().method_22905(sc, sc, 1f);
        // Drawing at minus the text's width makes the scaled text end exactly at x.
        g.method_51433(f, s, -f.method_1727(s), 0, col, true);
        g.method_51448().method_22909();
    }

    private static int lerpColor(int a, int b, float t) {
        // t is clamped so out-of-range input still returns one of the endpoints. The alpha of both
        // inputs is dropped and the result is always opaque.
        t = (float) class_3532.method_15363(t, 0, 1);
        int ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
        int br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
        // Channels blend linearly and are truncated; GOLD to CRIMSON at 0.5 keeps red at 255 and
        // takes green from 211 to 126.
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }

    /** Formats a score with spaces as thousands separators. */
    @Environment(EnvType.CLIENT)
    static final class PokeScoresFmt {
        static String fmt(int v) {
            // The locale grouping comma is replaced by a space, so 1234567 becomes "1 234 567".
            return String.format(java.util.Locale.ROOT, "%,d", v).replace(',', ' ');
        }
    }
}
