/*
 * Draws the screen and world visuals for the distortion realm and its attacks from static state in
 * PokeRealmClient. render is the screen pass: it shows the realm card or its end banner, then the
 * cut, singularity and breath hints and the parry cue, and finally hands off to PokeTimeHud.
 * renderWorld is the world pass for folds, cuts, singularities, tethers, breath beams and cue
 * glints. Each world effect turns positions into camera-relative floats, requests one buffer per
 * texture, emits every quad in both windings through the shared vertex helpers, and calls
 * PokeMiniHud.flush before it requests the next texture. All timing compares one millisecond clock
 * against the start, deadline and end stamps that each state object carries.
 */
package com.ralverix.hubextend.client.pokeattack;

import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.joml.Matrix4f;

/**
 * HUD overlays and world-space effects for the distortion realm and its attacks:
 * folds, spatial cuts, singularities, tethers, the void breath and parry cues.
 * Render-only; all state comes from PokeRealmClient.
 */
@Environment(EnvType.CLIENT)
final class PokeRealmHud {
    private PokeRealmHud() {}

    /**
     * Several textures serve more than one effect: SLASH draws fold outlines, singularity rings
     * and beam rails as well as cut strips, and FOLD fills both fold sectors and the breath's
     * warning cone and scorch trail.
     */
    private static final class_2960 SLASH = tex("slash");
    private static final class_2960 FOLD = tex("fold");
    private static final class_2960 VORTEX = tex("vortex");
    private static final class_2960 REALM = tex("realm");
    private static final class_2960 PEARL = tex("pearl");
    private static final class_2960 WALL = tex("wall");
    private static final class_2960 BEAM = tex("beam");
    private static final class_2960 HALO = tex("halo");
    private static final class_2960 RING = tex("ring");
    private static final class_2960 JDISC = tex("jdisc");
    private static final class_2960 BREATH = tex("breath");          // void beam layers
    private static final class_2960 BREATH_GLOW = tex("breath_glow");
    private static final class_2960 BREATH_WAVE = tex("breath_wave");
    private static final class_2960 GLOW = tex("glow");
    private static final class_2960 CHEVRON = tex("chevron");
    private static final class_2960 SPARK = tex("spark");
    /**
     * Builds the location of a PNG in the hubextend namespace under textures/gui/pokeattack from
     * the short name n, so "ring" resolves to textures/gui/pokeattack/ring.png.
     */
    private static class_2960 tex(String n) {
        return class_2960.method_60655("hubextend", "textures/gui/pokeattack/" + n + ".png");
    }

    /**
     * Colours are packed as 0xAARRGGBB. The vertex helpers read red, green and blue from bits 16,
     * 8 and 0 and take alpha separately, so the leading FF only matters where a colour is passed
     * whole.
     */
    static final int PEARL_PINK = 0xFFFF7AD9;
    static final int VIOLET = 0xFFB86CFF;
    static final int DEEP = 0xFF6A2AD0;

    static final int CRIMSON = 0xFFFF2A55;
    static final int WHITE = 0xFFFFFFFF;

    static final int GREEN = 0xFF6CF08A;

    static final int GOLD = 0xFFFFD34D;

    /**
     * Screen entry point, given the current time in ms. Each section sits in its own try that
     * swallows any Throwable, so a failure in one overlay does not stop the ones after it from
     * drawing.
     */
    static void render(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // The realm card and the end banner never show together. The banner runs only while
        // inRealm is false and less than 2400 ms have passed since realmEndAt, which matches the
        // fade that renderRealmEnd finishes at 2400 ms.
        try { if (PokeRealmClient.inRealm) renderRealm(g, mc, now);
            else if (PokeRealmClient.realmEndAt > 0 && now - PokeRealmClient.realmEndAt < 2400)
                renderRealmEnd(g, mc, now); } catch (Throwable ignored) {}
        try { renderSlashHint(g, mc, now); } catch (Throwable ignored) {}
        try { renderSingHint(g, mc, now); } catch (Throwable ignored) {}
        try { renderBeamHint(g, mc, now); } catch (Throwable ignored) {}
        try { renderCueHud(g, mc, now); } catch (Throwable ignored) {}
        try { PokeTimeHud.render(g, mc, now); } catch (Throwable ignored) {}
    }

    /**
     * Draws the in-realm card near the top of the screen: the spinning sigil, the countdown and
     * time bar, the pearl pips, the shield status, any fold warning and the player count.
     * Everything is centred on cx and placed relative to top, by and sy, so moving one block
     * shifts the blocks below it.
     */
    private static void renderRealm(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        net.minecraft.class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        int cx = w / 2;
        // danger overlay while standing on a fold that hasn't collapsed yet
        PokeRealmClient.Fold under = null;
        // The loop keeps overwriting under, so if the player stands on several unfolded folds, the
        // last one in the list drives the warning and its countdown.
        if (mc.field_1724 != null)
            for (PokeRealmClient.Fold f : PokeRealmClient.folds)
                if (!f.folded && PokeRealmClient.onFold(f, mc.field_1724.method_19538())) under = f;
        if (under != null) PokeMiniHud.renderDanger(g, now, 0x5A0A6A);

        // ── realm card: spinning sigil, countdown and time bar ──
        int top = (int) (h * 0.13);
        // Each unit of realmTicksLeft counts as 50 ms, less the time since realmAt. For example,
        // 600 units with 3000 ms elapsed gives 30000 − 3000 = 27000 ms, shown as 27.0 s. Math.max
        // keeps the value from dropping below zero.
        float left = Math.max(0L, PokeRealmClient.realmTicksLeft * 50L - (now - PokeRealmClient.realmAt)) / 1000f;
        // left × 20 turns seconds back into the units of realmTotal. With 27.0 s and realmTotal
        // 1200, frac is 540 / 1200 = 0.45, so the 200 px bar fills 90 px.
        float frac = class_3532.method_15363(left * 20f / PokeRealmClient.realmTotal, 0f, 1f);
        // pulse swings around 0.85 with a 0.15 amplitude. It drives the sigil tint strength and
        // the alpha of the title and shield lines.
        float pulse = 0.85f + 0.15f * class_3532.method_15374(PokeMiniHud.sec(now) * 5f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, top + 6, 0);
        // The rotation angle comes from now modulo 12000, so the sigil makes one full turn every
        // 12 s.
        g.method_51448().method_22907(net.minecraft.class_7833.field_40718.rotationDegrees((now % 12000) / 12000f * 360f));
        PokeMiniHud.blitTinted(g, REALM, 64, -16, -16, 32, 32, VIOLET, pulse);
        g.method_51448().method_22909();
        PokeMiniHud.text(g, font, "⟡ DISTORTION REALM ⟡", cx, top + 24, 1.25f, PokeMiniHud.withAlpha(PEARL_PINK, pulse), true);
        // Under 8 s left, both the number and the bar switch to crimson styling.
        boolean hurry = left < 8f;
        // (now / 250) & 1 flips every 250 ms, so a hurried countdown alternates between crimson
        // and white. Otherwise it stays white.
        PokeMiniHud.text(g, font, String.format(Locale.ROOT, "%.1f", left), cx, top + 37, 1.7f, hurry ? ((now / 250) & 1) == 0 ? CRIMSON : WHITE : WHITE, true);
        // The bar is 200 px wide and centred. A black frame one pixel larger on each side is drawn
        // first so that the gradient fill sits inside it.
        int bw = 200, bx = cx - bw / 2, by = top + 56;
        g.method_25294(bx - 1, by - 1, bx + bw + 1, by + 3, 0xC0000000);
        // The filled width is bw × frac, truncated to int. The gradient colour pair changes to the
        // crimson pair once hurry is set.
        g.method_25296(bx, by, bx + (int) (bw * frac), by + 2, hurry ? CRIMSON : 0xFFD58CFF, hurry ? 0xFF8A0A2A : 0xFF7A3AE0);

        // pearl pips + break flash
        int n = Math.max(0, PokeRealmClient.realmPearlsTotal);
        // x0 centres the row of pips: with n = 3 and a gap of 24, the pips land at cx − 24, cx and
        // cx + 24. With n = 0 the loop draws nothing.
        int gap = 24, x0 = cx - (n - 1) * gap / 2, py = by + 14;
        // broke falls from 1 to 0 over the 500 ms after pearlBrokeAt and is 0 when no break has
        // been stamped. It scales and fades the PEARL SHATTERED text.
        float broke = PokeRealmClient.pearlBrokeAt > 0 ? class_3532.method_15363(1f - (now - PokeRealmClient.pearlBrokeAt) / 500f, 0f, 1f) : 0f;
        for (int i = 0; i < n; i++) {
            // Pips beyond the length of pearlHp are drawn as full, at 100 hp.
            int hp = i < PokeRealmClient.pearlHp.length ? PokeRealmClient.pearlHp[i] : 100;
            // A negative hp marks a broken pearl. Zero still counts as alive, so its icon stays
            // full size but its health bar has no fill.
            boolean alive = hp >= 0;
            int x = x0 + i * gap;
            // Live pearls are 16 px, tinted pink and fully opaque. Broken ones shrink to 12 px in
            // a dim colour at 0.7 strength and get no health bar.
            float s = alive ? 16f : 12f;
            PokeMiniHud.blitTinted(g, PEARL, 32, x - s / 2, py - s / 2, s, s, alive ? PEARL_PINK : 0xFF3A2A48, alive ? 1f : 0.7f);
            if (alive) {
                g.method_25294(x - 8, py + 10, x + 8, py + 12, 0xC0000000);
                // The fill is 16 × hp / 100 px, rounded, so 50 hp fills 8 of the 16 px under the
                // pip.
                g.method_25294(x - 8, py + 10, x - 8 + Math.round(16 * hp / 100f), py + 12, PEARL_PINK);
            }
        }
        if (broke > 0f) PokeMiniHud.text(g, font, "PEARL SHATTERED!", cx, py - 18, 1f + 0.3f * broke, PokeMiniHud.withAlpha(PEARL_PINK, broke), true);

        // sy is the baseline for the status lines below the pips. The fold notice and the player
        // count are offset from it.
        int sy = py + 18;
        // While realmPearls is above zero the avatar counts as shielded: the realmTransfer
        // multiplier is shown with a hint line one step lower. With no pearls left, a single green
        // exposed line replaces both.
        if (PokeRealmClient.realmPearls > 0) {
            PokeMiniHud.text(g, font, String.format(Locale.ROOT, "AVATAR SHIELDED ×%.1f", PokeRealmClient.realmTransfer), cx, sy, 0.85f, PokeMiniHud.withAlpha(VIOLET, pulse), true);
            PokeMiniHud.textKeys(g, font, "break the pearls — the portals lead to them  {5}", cx, sy + 10, 0.7f, 0xFFE0D0F0, PEARL_PINK, now);
        } else PokeMiniHud.text(g, font, "AVATAR EXPOSED — FULL DAMAGE!", cx, sy, 0.9f, PokeMiniHud.withAlpha(GREEN, pulse), true);
        // The fold block runs either when a fold is scheduled for the realm or when the player is
        // standing on one.
        if (PokeRealmClient.realmFoldTicks > 0 || under != null) {
            // Seconds until the scheduled fold: realmFoldTicks × 50 ms minus the time elapsed
            // since realmAt.
            float fl = PokeRealmClient.realmFoldTicks * 50L / 1000f - (now - PokeRealmClient.realmAt) / 1000f;
            // Standing on a fold overrides that with the time until that fold's own deadline,
            // never below zero.
            if (under != null) fl = Math.max(0f, (under.at - now) / 1000f);
            int fy = (int) (h * 0.62);
            // On a fold, a large pulsing warning is drawn at 62% of screen height. Otherwise a
            // small line under the shield text appears only while the scheduled time is still
            // positive.
            if (under != null) {
                float k = 1f + 0.1f * class_3532.method_15374(PokeMiniHud.sec(now) * 25f);
                PokeMiniHud.text(g, font, "⚠ THE SPACE BENEATH YOU FOLDS ⚠", cx, fy - 6, 1.45f * k, CRIMSON, true);
                PokeMiniHud.text(g, font, String.format(Locale.ROOT, "move off the glowing ground  ·  %.1f", Math.max(0, fl)), cx, fy + 12, 0.95f, WHITE, true);
            } else if (fl > 0) PokeMiniHud.text(g, font, String.format(Locale.ROOT, "⚠ space folds elsewhere  ·  %.1f", fl), cx, sy + 22, 0.72f, 0xFFD8B8F0, true);
        }

        // The player count sits 32 px below sy when the two shield lines are present and 22 px
        // below it when only the exposed line is, so it never overlaps them.
        PokeMiniHud.text(g, font, PokeRealmClient.realmPlayers + (PokeRealmClient.realmPlayers == 1 ? " player" : " players") + " inside",
                cx, sy + (PokeRealmClient.realmPearls > 0 ? 32 : 22), 0.62f, 0xFFA898B8, true);
    }

    /**
     * Shows the outcome banner after the realm ends, chosen by realmEndResult. Elapsed time drives
     * both the fade and a scale burst.
     */
    private static void renderRealmEnd(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        long el = now - PokeRealmClient.realmEndAt;
        // Alpha holds at 1 for 1900 ms, then falls linearly to 0 at 2400 ms.
        float a = el < 1900 ? 1f : 1f - (el - 1900) / 500f;
        // The scale starts at 1.4 and decays towards 1 with a 120 ms time constant, reaching about
        // 1.15 after 120 ms.
        float s = 1f + 0.4f * (float) Math.exp(-el / 120.0);
        int cx = g.method_51421() / 2, y = (int) (g.method_51443() * 0.33);
        String title, sub; int col;
        // Only codes 1, 2, 3, 5 and 6 have text. Any other value returns before anything is drawn.
        switch (PokeRealmClient.realmEndResult) {
            case 1 -> { title = "SPACE COLLAPSED!"; sub = "its own realm crushed it — COMBO!"; col = PEARL_PINK; }
            case 2 -> { title = "REALM SHATTERED!"; sub = "you overpowered its avatar"; col = VIOLET; }
            case 3 -> { title = "THE REALM CRUSHED YOU"; sub = "it regained its strength"; col = CRIMSON; }
            case 5 -> { title = "IT FELL!"; sub = "the realm dissolves with it"; col = GOLD; }
            case 6 -> { title = "YOU FELL IN THE REALM"; sub = ""; col = CRIMSON; }
            default -> { return; }
        }
        PokeMiniHud.text(g, mc.field_1772, title, cx, y, 2.3f * s, PokeMiniHud.withAlpha(col, a), true);
        // Code 6 has no subtitle, so the second line is skipped when sub is empty.
        if (!sub.isEmpty()) PokeMiniHud.text(g, mc.field_1772, sub, cx, y + 25, 1.05f, PokeMiniHud.withAlpha(0xFFE8E8F8, a), true);
    }

    // ── SCREEN HINTS ─────────────────────────────────────────────────────
    private static void renderSlashHint(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // Warns the player while they stand in the path of a spatial cut that has not landed yet.
        if (PokeRealmClient.slashes.isEmpty() || mc.field_1724 == null) return;
        net.minecraft.class_243 me = mc.field_1724.method_19538();
        PokeRealmClient.Slash worst = null;
        // Only cuts whose time is still ahead and whose line covers the player count. Half of
        // method_17681 is passed as the margin. Among matches, the one with the earliest cut wins,
        // so the countdown shows the most urgent cut.
        for (PokeRealmClient.Slash s : PokeRealmClient.slashes)
            if (now < s.cut && PokeRealmClient.onSlash(s, me, mc.field_1724.method_17681() * 0.5)
                    && (worst == null || s.cut < worst.cut)) worst = s;
        if (worst == null) return;
        // The countdown shown is the time until that cut, clamped at zero when printed.
        float left = (worst.cut - now) / 1000f;
        int cx = g.method_51421() / 2, cy = (int) (g.method_51443() * 0.58);
        float k = 1f + 0.1f * class_3532.method_15374(PokeMiniHud.sec(now) * 25f);
        PokeMiniHud.text(g, mc.field_1772, "✖ SPATIAL CUT — MOVE! ✖", cx, cy - 6, 1.5f * k, PEARL_PINK, true);
        PokeMiniHud.text(g, mc.field_1772, String.format(Locale.ROOT, "%.1f", Math.max(0, left)), cx, cy + 12, 1.1f, WHITE, true);
    }

    /**
     * Shows a singularity hint for the first charging singularity whose area the player is in,
     * then stops.
     */
    private static void renderSingHint(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        if (PokeRealmClient.sings.isEmpty() || mc.field_1724 == null) return;
        net.minecraft.class_243 me = mc.field_1724.method_19538();
        for (PokeRealmClient.Sing s : PokeRealmClient.sings) {
            // Only state 0 with a core is considered. Other states belong to detonation or fading
            // and get no hint.
            if (s.state != 0 || s.core == null) continue;
            // Distance is measured in the field_1352/field_1350 plane only. Height is checked
            // separately against groundY.
            double d = Math.sqrt((me.field_1352 - s.core.field_1352) * (me.field_1352 - s.core.field_1352)
                    + (me.field_1350 - s.core.field_1350) * (me.field_1350 - s.core.field_1350));
            // The hint applies within pullR + 4 horizontally and within 12 of groundY vertically.
            if (d > s.pullR + 4f || Math.abs(me.field_1351 - s.groundY) > 12) continue;
            float left = Math.max(0, (s.at - now) / 1000f);
            int cx = g.method_51421() / 2, cy = (int) (g.method_51443() * 0.64);
            // The danger zone is implodeR plus a 0.5 margin. Inside it, the screen tint and the
            // sprint warning show. Outside it, but within range, a green safe line shows instead.
            if (d <= s.implodeR + 0.5) {
                // inside the implosion radius
                PokeMiniHud.renderDanger(g, now, 0x2A0050);
                float k = 1f + 0.08f * class_3532.method_15374(PokeMiniHud.sec(now) * 22f);
                PokeMiniHud.text(g, mc.field_1772, "⚠ SINGULARITY — SPRINT AWAY! ⚠", cx, cy - 6, 1.45f * k, VIOLET, true);
                // Distance to safety is the margin radius minus d: with implodeR 5 and d 3.2, it
                // reads 2.3 m.
                PokeMiniHud.text(g, mc.field_1772, String.format(Locale.ROOT, "%.1f m to safety  ·  %.1f s", (s.implodeR + 0.5) - d, left), cx, cy + 12, 1f, WHITE, true);
            } else PokeMiniHud.text(g, mc.field_1772, String.format(Locale.ROOT, "✔ outside the event horizon  ·  %.1f s", left), cx, cy + 12, 0.85f, GREEN, true);
            // Returning here means at most one singularity hint per frame, even when several
            // overlap.
            return;
        }
    }

    // ── WORLD-SPACE EFFECTS ──────────────────────────────────────────────
    static void renderWorld(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        // World entry point. As in render, each effect has its own try, so one throwing effect
        // does not stop the rest from drawing.
        try { renderFolds(ctx); } catch (Throwable ignored) {}
        try { renderSlashes(ctx); } catch (Throwable ignored) {}
        try { renderSings(ctx); } catch (Throwable ignored) {}
        try { renderTethers(ctx); } catch (Throwable ignored) {}
        try { renderBeams(ctx); } catch (Throwable ignored) {}
        try { renderCueGlints(ctx); } catch (Throwable ignored) {}
        try { PokeTimeHud.renderWorld(ctx); } catch (Throwable ignored) {}
    }

    /**
     * Draws every fold that has not collapsed as a filled sector that ramps from violet to crimson
     * as its deadline nears, then outlines it in a second pass.
     */
    private static void renderFolds(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        if (PokeRealmClient.folds.isEmpty()) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        // With no pose or consumers there is nothing to draw into, so the effect is skipped for
        // this frame.
        if (pose == null || cons == null) return;
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        // World effects read the wall clock directly, so their stamps must be on the same
        // millisecond clock.
        long now = System.currentTimeMillis();
        int light = 0xF000F0;
        // One matrix is taken before the loops and reused for every vertex, with positions already
        // shifted by the camera.
        Matrix4f m = pose.method_23760().method_23761();
        // ── fill: violet → crimson ramp over the wind-up ──
        net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(FOLD);
        net.minecraft.class_4588 vc = cons.getBuffer(rt);
        for (PokeRealmClient.Fold f : PokeRealmClient.folds) {
            if (f.folded || f.c == null) continue;
            // prog runs from 0 at start to 1 at the deadline. Math.max(1, …) keeps the divisor
            // positive when at equals start.
            float prog = class_3532.method_15363((float) (now - f.start) / Math.max(1, f.at - f.start), 0f, 1f);
            // The pulse rate term grows from 6 to 26 as prog goes from 0 to 1, so the fill
            // flickers faster just before the fold.
            float beat = 0.65f + 0.35f * class_3532.method_15374(PokeMiniHud.sec(now) * (6f + 20f * prog));
            int col = lerpColor(VIOLET, CRIMSON, prog);
            // Base opacity rises from 0.28 to 0.83 of 255 over the wind-up, then is modulated by
            // beat.
            int a = (int) (255 * class_3532.method_15363(0.28f + 0.55f * prog, 0f, 1f) * beat);
            // The fill sits 0.035 above the fold centre's height, and the outline below sits 0.045
            // above it, so outlines are drawn over the fill.
            float y = (float) (f.c.field_1351 + 0.035 - cam.field_1351);
            sector(vc, m, (float) (f.c.field_1352 - cam.field_1352), y, (float) (f.c.field_1350 - cam.field_1350),
                    f.r0, f.r1, f.a0, f.a1, col, a, light);
        }
        // All fills go into one FOLD buffer, which is flushed before the SLASH buffer for the
        // outlines is requested.
        PokeMiniHud.flush(cons, rt);
        // ── edges: outline arcs, plus the two radial sides when the sector isn't a full circle ──
        net.minecraft.class_1921 rb = net.minecraft.class_1921.method_23028(SLASH);
        net.minecraft.class_4588 vb = cons.getBuffer(rb);
        for (PokeRealmClient.Fold f : PokeRealmClient.folds) {
            if (f.folded || f.c == null) continue;
            float prog = class_3532.method_15363((float) (now - f.start) / Math.max(1, f.at - f.start), 0f, 1f);
            // Outline alpha climbs from 100 to 200 as prog goes from 0 to 1.
            int a = (int) (200 * (0.5f + 0.5f * prog));
            float y = (float) (f.c.field_1351 + 0.045 - cam.field_1351);
            float cx = (float) (f.c.field_1352 - cam.field_1352), cz = (float) (f.c.field_1350 - cam.field_1350);
            arc(vb, m, cx, y, cz, f.r1, f.a0, f.a1, 0.22f, PEARL_PINK, a, light);
            // The inner arc is skipped when r0 is 0.3 or less, since that would only be a tiny
            // ring at the centre.
            if (f.r0 > 0.3f) arc(vb, m, cx, y, cz, f.r0, f.a0, f.a1, 0.22f, PEARL_PINK, a, light);
            // The threshold is 0.01 under the 6.2831855 used elsewhere for a full ring. Spans
            // short of a full turn by more than that get straight sides at a0 and a1.
            if (f.a1 - f.a0 < 6.2731853f) {
                radial(vb, m, cx, y, cz, f.r0, f.r1, f.a0, 0.22f, PEARL_PINK, a, light);
                radial(vb, m, cx, y, cz, f.r0, f.r1, f.a1, 0.22f, PEARL_PINK, a, light);
            }
        }
        PokeMiniHud.flush(cons, rb);
    }

    /**
     * Draws each spatial cut in two phases: glowing strips that grow along the cut lines before it
     * lands, and fading standing walls after it lands.
     */
    private static void renderSlashes(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        if (PokeRealmClient.slashes.isEmpty()) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        int light = 0xF000F0;
        Matrix4f m = pose.method_23760().method_23761();
        // warning phase — pink→white strips growing along each cut line
        net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(SLASH);
        net.minecraft.class_4588 vc = cons.getBuffer(rt);
        for (PokeRealmClient.Slash s : PokeRealmClient.slashes) {
            if (s.c == null) continue;
            // prog runs from 0 at start to 1 at cut, guarded against a zero span like the fold
            // ramp.
            float prog = class_3532.method_15363((float) (now - s.start) / Math.max(1, s.cut - s.start), 0f, 1f);
            boolean cut = now >= s.cut;
            // after runs from 0 to 1 over the 600 ms following the cut and is 0 before it.
            float after = cut ? class_3532.method_15363((now - s.cut) / 600f, 0f, 1f) : 0f;
            // With the factor of 2.6, each strip reaches its full half length at prog ≈ 0.38 and
            // stays there.
            float grow = class_3532.method_15363(prog * 2.6f, 0f, 1f);     // edge races out, then holds FULL
            float beat = 0.7f + 0.3f * class_3532.method_15374(PokeMiniHud.sec(now) * (8f + 22f * prog));
            // Before the cut, the colour moves from pink towards white but only reaches 60% of the
            // way. Once cut, it is pure white.
            int col = cut ? WHITE : lerpColor(PEARL_PINK, WHITE, prog * 0.6f);
            // Before the cut, alpha rises from 0.3 to 0.9 of 255 with the beat. After it, alpha
            // falls linearly from 255 to 0 over 600 ms.
            int a = cut ? (int) (255 * (1f - after)) : (int) (255 * class_3532.method_15363(0.3f + 0.6f * prog, 0f, 1f) * beat);
            float y = (float) (s.c.field_1351 + 0.04 - cam.field_1351);
            // Width grows from 0.35 to 1.0 of s.width during the warning, then widens to 1.4 times
            // over the fade.
            float w = s.width * (cut ? 1f + 0.4f * after : 0.35f + 0.65f * prog);
            for (int i = 0; i < s.ang.length; i++)
                strip(vc, m, s, i, cam, y, s.half[i] * grow, w * 0.5f, col, a, light, now);
        }
        PokeMiniHud.flush(cons, rt);
        // impact phase — pale translucent walls standing on each cut, fading out
        net.minecraft.class_1921 rw = net.minecraft.class_1921.method_23028(WALL);
        net.minecraft.class_4588 vw = cons.getBuffer(rw);
        for (PokeRealmClient.Slash s : PokeRealmClient.slashes) {
            // Walls appear only once the cut time has passed, and fade over 450 ms, faster than
            // the 600 ms strip fade.
            if (s.c == null || now < s.cut) continue;
            float after = class_3532.method_15363((now - s.cut) / 450f, 0f, 1f);
            int a = (int) (240 * (1f - after));
            float y0 = (float) (s.c.field_1351 - cam.field_1351);
            // Height above y0 starts at 4.2 when the cut lands and ends at 2.04 when after reaches
            // 1.
            float y1 = y0 + 0.6f + 3.6f * (1f - after * 0.6f);   // wall height shrinks as it fades
            for (int i = 0; i < s.ang.length; i++)
                blade(vw, m, s, i, cam, y0, y1, 0xFFFFE6FA, a, light);
        }
        PokeMiniHud.flush(cons, rw);
    }

    /**
     * Draws singularities in three passes: spinning vortex discs on the ground, boundary rings or
     * a detonation ring, and a camera-facing sigil with a halo over each charging core.
     */
    private static void renderSings(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        if (PokeRealmClient.sings.isEmpty()) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        int light = 0xF000F0;
        Matrix4f m = pose.method_23760().method_23761();
        // ── the vortex fields: two counter-spinning discs ──
        net.minecraft.class_1921 rd = net.minecraft.class_1921.method_23028(VORTEX);
        net.minecraft.class_4588 vd = cons.getBuffer(rd);
        for (PokeRealmClient.Sing s : PokeRealmClient.sings) {
            if (s.core == null) continue;
            float prog = class_3532.method_15363((float) (now - s.start) / Math.max(1, s.at - s.start), 0f, 1f);
            // Charging singularities draw at full strength. Any other state fades out over 500 ms
            // after endAt and is skipped once fully faded.
            float fade = s.state == 0 ? 1f : class_3532.method_15363(1f - (now - s.endAt) / 500f, 0f, 1f);
            if (fade <= 0) continue;
            // 0.017453292 is π/180, so the bracket is a rate in degrees per unit of
            // PokeMiniHud.sec, rising from 60 to 320 as prog rises.
            float spin = PokeMiniHud.sec(now) * (60f + 260f * prog) * 0.017453292f;   // accelerating vortex
            float cx = (float) (s.core.field_1352 - cam.field_1352), cz = (float) (s.core.field_1350 - cam.field_1350);
            float y = (float) (s.groundY + 0.05 - cam.field_1351);
            // The dark base disc matches the implosion radius. Its alpha is 150 scaled by fade.
            disc(vd, m, cx, y, cz, s.implodeR, spin, 0xFF2A0040, (int) (150 * fade), light);
            // The violet disc sits 0.01 higher, 2% smaller, and spins the other way at 1.3 times
            // the speed. Its opacity also grows with prog, from half to full.
            disc(vd, m, cx, y + 0.01f, cz, s.implodeR * 0.98f, -spin * 1.3f, VIOLET, (int) (150 * fade * (0.5f + 0.5f * prog)), light);
        }
        PokeMiniHud.flush(cons, rd);
        net.minecraft.class_1921 rr = net.minecraft.class_1921.method_23028(SLASH);
        net.minecraft.class_4588 vr = cons.getBuffer(rr);
        for (PokeRealmClient.Sing s : PokeRealmClient.sings) {
            if (s.core == null) continue;
            float cx = (float) (s.core.field_1352 - cam.field_1352), cz = (float) (s.core.field_1350 - cam.field_1350);
            float y = (float) (s.groundY + 0.07 - cam.field_1351);
            // State 1 draws a white ring whose radius grows from 0.2 to 1.7 times implodeR, and
            // whose band widens from 0.6 to 1.4, over 700 ms after endAt, fading to zero.
            if (s.state == 1) {
                // detonation: expanding white ring
                float e = class_3532.method_15363((now - s.endAt) / 700f, 0f, 1f);
                arc(vr, m, cx, y, cz, s.implodeR * (0.2f + 1.5f * e), 0, 6.2831855f, 0.6f + 0.8f * e, WHITE, (int) (255 * (1f - e)), light);
                continue;
            }
            // States other than 0 and 1 get no ring.
            if (s.state != 0) continue;
            float prog = class_3532.method_15363((float) (now - s.start) / Math.max(1, s.at - s.start), 0f, 1f);
            float beat = 0.6f + 0.4f * class_3532.method_15374(PokeMiniHud.sec(now) * (6f + 18f * prog));
            // imploding ring on the danger boundary
            arc(vr, m, cx, y, cz, s.implodeR, 0, 6.2831855f, 0.35f, lerpColor(VIOLET, CRIMSON, prog), (int) (230 * beat), light);
            // faint outer ring at the pull radius
            arc(vr, m, cx, y, cz, s.pullR, 0, 6.2831855f, 0.18f, DEEP, 70, light);
        }
        PokeMiniHud.flush(cons, rr);
        // camera-facing sigil with a halo over each charging core
        for (PokeRealmClient.Sing s : PokeRealmClient.sings) {
            // Only charging cores get the sigil. Each one is drawn inside its own pose scope.
            if (s.core == null || s.state != 0) continue;
            float prog = class_3532.method_15363((float) (now - s.start) / Math.max(1, s.at - s.start), 0f, 1f);
            // method_22909 sits in the finally block, so it runs after this method_22903 even when
            // a draw call throws, keeping the pose balanced for the next core.
            pose.method_22903();
            try {
                pose.method_22904(s.core.field_1352 - cam.field_1352, s.core.field_1351 - cam.field_1351, s.core.field_1350 - cam.field_1350);
                pose.method_22907(ctx.camera().method_23767());
                pose.method_22905(1f, -1f, 1f);
                // The sigil half-size grows from 0.9 to 2.0 with prog, with a small wobble of 0.12
                // on top.
                float size = 0.9f + 1.1f * prog + 0.12f * class_3532.method_15374(PokeMiniHud.sec(now) * 14f);
                // The angle comes from now modulo 3600, divided by 10, so the sigil turns once
                // every 3.6 s.
                pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees((now % 3600) / 10f));
                Matrix4f mm = pose.method_23760().method_23761();
                PokeMiniHud.quad(mm, cons.getBuffer(net.minecraft.class_1921.method_23028(JDISC)), -size, -size, size, size, 0xF0100014, light);
                // The JDISC buffer is flushed before the HALO buffer is requested, so each core's
                // two layers are finished in order.
                PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23028(JDISC));
                float hs = size * 1.55f;
                // The halo is 1.55 times the sigil's size and is drawn on a copy of the matrix
                // shifted 0.01, so the sigil's matrix stays unchanged.
                PokeMiniHud.quad(new Matrix4f(mm).translate(0, 0, 0.01f), cons.getBuffer(net.minecraft.class_1921.method_23028(HALO)), -hs, -hs, hs, hs, 0xE0FF7AD9, light);
                PokeMiniHud.flush(cons, net.minecraft.class_1921.method_23028(HALO));
            } finally { pose.method_22909(); }
        }
    }

    // ── TETHERS ──────────────────────────────────────────────────────────
    @SuppressWarnings("deprecation")
    private static void renderTethers(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        // Draws a scrolling beam ribbon for each tetherTo entry, from the entity with the key id
        // to the entity with the value id. A pair is skipped when either entity is not loaded.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (PokeRealmClient.tetherTo.isEmpty() || mc.field_1687 == null) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        // partial blends each entity's previous and current position, so the tether ends follow
        // the rendered bodies between updates.
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(BEAM);
        net.minecraft.class_4588 vc = cons.getBuffer(rt);
        Matrix4f m = pose.method_23760().method_23761();
        int light = 0xF000F0;
        for (Map.Entry<Integer, Integer> en : PokeRealmClient.tetherTo.entrySet()) {
            net.minecraft.class_1297 u = mc.field_1687.method_8469(en.getKey());
            net.minecraft.class_1297 b = mc.field_1687.method_8469(en.getValue());
            if (u == null || b == null) continue;
            // The key entity is anchored at 1.0 above its base. The value entity is anchored at
            // 0.55 of its method_17682 value above its base.
            net.minecraft.class_243 from = new net.minecraft.class_243(
                    class_3532.method_16436(partial, u.field_6038, u.method_23317()),
                    class_3532.method_16436(partial, u.field_5971, u.method_23318()) + 1.0,
                    class_3532.method_16436(partial, u.field_5989, u.method_23321()));
            net.minecraft.class_243 to = new net.minecraft.class_243(
                    class_3532.method_16436(partial, b.field_6038, b.method_23317()),
                    class_3532.method_16436(partial, b.field_5971, b.method_23318()) + b.method_17682() * 0.55,
                    class_3532.method_16436(partial, b.field_5989, b.method_23321()));
            // side is built from the tether direction and the offset from camera to midpoint, so
            // the strip turns its flat face towards the viewer.
            net.minecraft.class_243 dir = to.method_1020(from);
            net.minecraft.class_243 side = dir.method_1036(from.method_1019(to).method_1021(0.5).method_1020(cam));
            // When that vector is almost zero the width direction is undefined, so the pair is
            // skipped instead of being normalised.
            if (side.method_1027() < 1e-8) continue;
            // Half-width wobbles around 0.14 by up to 0.06. Adding the key id to the phase keeps
            // different tethers out of step.
            float wv = 0.14f + 0.06f * class_3532.method_15374(PokeMiniHud.sec(now) * 10f + en.getKey());
            side = side.method_1029().method_1021(wv);
            float x0 = (float) (from.field_1352 - cam.field_1352), y0 = (float) (from.field_1351 - cam.field_1351), z0 = (float) (from.field_1350 - cam.field_1350);
            float x1 = (float) (to.field_1352 - cam.field_1352), y1 = (float) (to.field_1351 - cam.field_1351), z1 = (float) (to.field_1350 - cam.field_1350);
            float sx = (float) side.field_1352, sy = (float) side.field_1351, sz = (float) side.field_1350;
            // scrolling UV along the tether
            float u0 = -(now % 800) / 800f, u1 = u0 + (float) dir.method_1033() * 0.4f;
            int r = 0xFF, gg = 0x6A, bb = 0xD8, a = 210;
            // The second four vertices repeat the quad in reverse order, so the ribbon shows from
            // both sides.
            vc.method_22918(m, x0 - sx, y0 - sy, z0 - sz).method_1336(r, gg, bb, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x1 - sx, y1 - sy, z1 - sz).method_1336(r, gg, bb, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x1 + sx, y1 + sy, z1 + sz).method_1336(r, gg, bb, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x0 + sx, y0 + sy, z0 + sz).method_1336(r, gg, bb, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x0 + sx, y0 + sy, z0 + sz).method_1336(r, gg, bb, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x1 + sx, y1 + sy, z1 + sz).method_1336(r, gg, bb, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x1 - sx, y1 - sy, z1 - sz).method_1336(r, gg, bb, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x0 - sx, y0 - sy, z0 - sz).method_1336(r, gg, bb, a).method_22913(u0, 1).method_60803(light);
        }
        PokeMiniHud.flush(cons, rt);
    }

    // ── THE VOID BREATH + PARRY CUES ─────────────────────────────────────

    /** Whether angle th falls inside the beam's sweep sector, with a small margin past its end. */
    private static boolean inArc(PokeRealmClient.Beam b, double th) {
        // lo and hi order the sweep's ends, so a sweep from a0 to a1 in either direction is tested
        // the same way.
        double lo = Math.min(b.a0, b.a1), hi = Math.max(b.a0, b.a1), two = 6.283185307179586;
        // The double modulo maps any th to the range starting at lo and one turn wide. Example: lo
        // −0.5, hi 1.0, th 6.0 gives 6.5 mod 6.2832 ≈ 0.217, so x ≈ −0.283 and the test passes.
        double x = lo + (((th - lo) % two) + two) % two;   // wrapped offset from the sweep's start
        // The 0.12 margin only extends past hi. An angle just before lo wraps to nearly a full
        // turn above lo and fails.
        return x <= hi + 0.12;
    }

    /**
     * Shows a result banner after the breath resolves around the player, then a warning for the
     * first live or pending beam that threatens them.
     */
    private static void renderBeamHint(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        int cx = g.method_51421() / 2, cy = (int) (g.method_51443() * 0.6);
        // brief banner after the breath resolves around you
        long res = PokeRealmClient.beamResultAt;
        // The banner fades linearly over 900 ms and starts 1.35 times larger, decaying with a 90
        // ms time constant. A dodge shows a point bonus only when beamPts is positive.
        if (res > 0 && now - res < 900) {
            float k = 1f - (now - res) / 900f, s = 1f + 0.35f * (float) Math.exp(-(now - res) / 90.0);
            if (PokeRealmClient.beamDodged)
                PokeMiniHud.text(g, mc.field_1772, PokeRealmClient.beamPts > 0 ? "✔ JUMPED  +" + PokeRealmClient.beamPts : "✔ JUMPED",
                        cx, cy - 34, 1.3f * s, PokeMiniHud.withAlpha(GREEN, k), true);
            else PokeMiniHud.text(g, mc.field_1772, "✖ THE VOID BREATH HIT YOU", cx, cy - 34, 1.15f * s, PokeMiniHud.withAlpha(CRIMSON, k), true);
        }
        // The banner above is independent of this check, so it still shows after the beam list
        // empties.
        if (PokeRealmClient.beams.isEmpty() || mc.field_1724 == null) return;
        net.minecraft.class_243 me = mc.field_1724.method_19538();
        for (PokeRealmClient.Beam b : PokeRealmClient.beams) {
            // Beams already cut or past endAt give no hint.
            if (b.c == null || b.cutAt > 0 || now >= b.endAt) continue;
            if (Math.abs(me.field_1351 - b.c.field_1351) > 10) continue;
            double dx = me.field_1352 - b.c.field_1352, dz = me.field_1350 - b.c.field_1350;
            double r = Math.sqrt(dx * dx + dz * dz);
            // Only players within 10 vertically of the beam centre and within len + 0.3
            // horizontally are warned.
            if (r > b.len + 0.3) continue;
            boolean near = r <= b.impact + 0.3;   // jumping can't help — get BEHIND it
            // atan2(dx, dz) uses the same convention as the geometry helpers, with the sine along
            // x and the cosine along z, so th can be compared with the beam's a0, a1 and angle.
            double th = Math.atan2(dx, dz);
            // Before firing, a player outside the swept arc gets no warning. Otherwise the text is
            // chosen by near, since players inside the impact radius must move behind the beam
            // instead of jumping.
            if (now < b.fireAt) {
                if (!inArc(b, th)) continue;
                float left = (b.fireAt - now) / 1000f;
                float k = 1f + 0.08f * class_3532.method_15374(PokeMiniHud.sec(now) * 20f);
                PokeMiniHud.text(g, mc.field_1772, near ? "⟡ VOID BREATH — GET BEHIND IT! ⟡" : "⟡ VOID BREATH — JUMP THE WAVE ⟡",
                        cx, cy - 6, 1.35f * k, near ? CRIMSON : PEARL_PINK, true);
                PokeMiniHud.text(g, mc.field_1772, String.format(Locale.ROOT, "%s  ·  %.1f",
                        near ? "too close to jump the stream" : "it sweeps across — jump as it reaches you", left), cx, cy + 12, 0.85f, WHITE, true);
                // The first qualifying beam ends the method, so overlapping beams never stack
                // their warnings.
                return;
            }
            // live stream: estimate when the sweep reaches the player's angle
            double phi = PokeRealmClient.beamAngle(b, now), phi2 = PokeRealmClient.beamAngle(b, now + 50);
            // The angular speed is estimated from two angle samples 50 ms apart, in radians per
            // second.
            double omega = (phi2 - phi) / 0.05;
            double d = PokeRealmClient.wrapRad(th - phi);
            // An ETA is estimated only if the player is ahead of the stream in its direction of
            // travel and within a quarter turn of it. Otherwise it is 99. Example: the angle
            // advances 0.1 per 50 ms, giving omega 2, and d 0.6 gives an ETA of 0.3 s.
            double eta = (Math.abs(omega) > 1e-4 && (d > 0) == (omega > 0) && Math.abs(d) < Math.PI / 2) ? d / omega : 99;
            // At 0.55 s or less the screen tint and a large JUMP or GET BEHIND IT prompt show.
            if (eta <= 0.55) {
                PokeMiniHud.renderDanger(g, now, near ? 0x5A0010 : 0x6A0A5A);
                float k = 1f + 0.12f * class_3532.method_15374(PokeMiniHud.sec(now) * 30f);
                PokeMiniHud.text(g, mc.field_1772, near ? "⚠ GET BEHIND IT ⚠" : "⬆ JUMP ⬆", cx, cy - 8, 2f * k, near ? CRIMSON : GOLD, true);
                return;
            }
            // Between 0.55 and 3 s a smaller line counts down. Beams with a later ETA fall through
            // to the next one in the list.
            if (eta < 3) {
                PokeMiniHud.text(g, mc.field_1772, String.format(Locale.ROOT,
                        near ? "the stream is coming — get behind it  ·  %.1f" : "the wave is coming — get ready to jump  ·  %.1f", eta), cx, cy + 12, 0.85f, 0xFFE8C8F0, true);
                return;
            }
        }
    }

    /** Parry/dodge cue: a ring closing in on the screen centre until the hit lands, briefly held after. */
    private static void renderCueHud(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // Picks the cue with the earliest hit time that is still at most 250 ms past its hit, so
        // the nearest threat is the one drawn.
        PokeRealmClient.Cue best = null;
        for (PokeRealmClient.Cue q : PokeRealmClient.cues)
            if (now < q.at + 250 && (best == null || q.at < best.at)) best = q;
        if (best == null) return;
        int cx = g.method_51421() / 2, cy = g.method_51443() / 2;
        // The approach length is at least 120 ms, so a cue created just before its hit still
        // animates visibly.
        float lead = Math.max(120, best.at - best.start);
        float k = class_3532.method_15363((best.at - now) / lead, 0f, 1f);   // 1 → 0 over the approach
        boolean after = now >= best.at;
        // Before the hit, the cue fades in over 80 ms from start. After it, the cue fades out over
        // 250 ms.
        float fade = after ? class_3532.method_15363(1f - (now - best.at) / 250f, 0f, 1f)
                : Math.min(1f, (now - best.start) / 80f);
        if (fade <= 0) return;
        int col = best.kind == 2 ? CRIMSON : GOLD;
        // The outer ring closes from a 47 px radius at the start of the approach to 9 px at the
        // hit, matching the fixed 18 px inner ring.
        float r = 9f + 38f * k;
        PokeMiniHud.blitTinted(g, RING, 128, cx - r, cy - r, 2 * r, 2 * r, col, 0.85f * fade);
        // The inner ring is white and gains opacity as the outer ring closes in, then takes the
        // cue colour once the hit time passes.
        PokeMiniHud.blitTinted(g, RING, 128, cx - 9, cy - 9, 18, 18, after ? col : WHITE, (after ? 1f : 0.35f + 0.4f * (1f - k)) * fade);
        // Kind 2 is always labelled unblockable and drawn in crimson. Any other kind reads PARRY,
        // and PARRY! with a slightly larger scale after the hit.
        String label = best.kind == 2 ? "UNBLOCKABLE — DODGE" : after ? "PARRY!" : "PARRY";
        PokeMiniHud.text(g, mc.field_1772, label, cx, cy + 22, best.kind == 2 ? 0.9f : 1f + (after ? 0.2f : 0f), PokeMiniHud.withAlpha(col, fade), true);
        // The shield key hint is added only for kind 1.
        if (best.kind == 1) PokeMiniHud.textKeys(g, mc.field_1772, "raise your shield  {6}", cx, cy + 33, 0.62f, PokeMiniHud.withAlpha(0xFFFFF0C0, fade * 0.85f), col, now);
    }

    /** Spinning gold/crimson glint over the boss for each pending cue. */
    private static void renderCueGlints(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        // Draws a spinning glint over the boss entity of each cue, until 200 ms after the hit.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (PokeRealmClient.cues.isEmpty() || mc.field_1687 == null) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        int light = 0xF000F0;
        net.minecraft.class_1921 rs = net.minecraft.class_1921.method_23030(SPARK);
        net.minecraft.class_1921 rg = net.minecraft.class_1921.method_23030(GLOW);
        for (PokeRealmClient.Cue q : PokeRealmClient.cues) {
            if (now > q.at + 200) continue;
            net.minecraft.class_1297 e = mc.field_1687.method_8469(q.boss);
            if (e == null) continue;
            // el is the time since the cue appeared. lead has the same 120 ms floor as the screen
            // ring.
            float lead = Math.max(120, q.at - q.start), el = now - q.start;
            float pop = class_3532.method_15363(el / 110f, 0f, 1f);            // pop-in when the cue appears
            float k = class_3532.method_15363((q.at - now) / lead, 0f, 1f);    // shrinking toward the hit
            // A fully popped glint shrinks from 2.0 at the start of the approach to 1.1 at the
            // hit. When the entity's method_17682 value is above 3, the size is scaled up by that
            // value / 3.
            float size = (0.6f + 1.4f * pop) * (0.55f + 0.45f * k) * Math.max(1f, e.method_17682() / 3f);
            // Before the hit, alpha follows the 110 ms pop-in. After it, alpha falls to zero over
            // 200 ms.
            float alpha = class_3532.method_15363(now > q.at ? 1f - (now - q.at) / 200f : pop, 0f, 1f);
            // upper body of the boss, not the feet
            net.minecraft.class_243 pos = new net.minecraft.class_243(
                    class_3532.method_16436(partial, e.field_6038, e.method_23317()),
                    class_3532.method_16436(partial, e.field_5971, e.method_23318()) + e.method_17682() * 0.72,
                    class_3532.method_16436(partial, e.field_5989, e.method_23321()));
            // pull the glint toward the camera so it sits in front of the model
            net.minecraft.class_243 toCam = cam.method_1020(pos);
            // The glint is moved towards the camera by 0.55 of the entity's method_17681 value.
            // The squared-length check skips this when the camera sits on the point.
            if (toCam.method_1027() > 1e-4) pos = pos.method_1019(toCam.method_1029().method_1021(e.method_17681() * 0.55));
            int col = q.kind == 2 ? CRIMSON : GOLD;
            pose.method_22903();
            try {
                pose.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351, pos.field_1350 - cam.field_1350);
                pose.method_22907(ctx.camera().method_23767());
                pose.method_22905(1f, -1f, 1f);
                // el × 0.09 degrees per ms makes one full turn every 4 s, measured from when the
                // cue appeared.
                pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(el * 0.09f));
                Matrix4f mm = pose.method_23760().method_23761();
                // The computed alpha goes into the top byte and the cue colour's low 24 bits keep
                // the hue. The smaller white core uses 220 × alpha.
                PokeMiniHud.quad(mm, cons.getBuffer(rs), -size, -size, size, size, ((int) (255 * alpha) << 24) | (col & 0xFFFFFF), light);
                PokeMiniHud.flush(cons, rs);
                float hs = size * 0.5f;
                PokeMiniHud.quad(new Matrix4f(mm).translate(0, 0, 0.01f), cons.getBuffer(rg), -hs, -hs, hs, hs, ((int) (220 * alpha) << 24) | 0xFFFFFF, light);
                PokeMiniHud.flush(cons, rg);
            } finally { pose.method_22909(); }
        }
    }

    /**
     * Draws each beam: the warning cone before fireAt, and the stream from fireAt onwards.
     */
    @SuppressWarnings("deprecation")
    private static void renderBeams(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (PokeRealmClient.beams.isEmpty() || mc.field_1687 == null) return;
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        // partial is read once per frame and passed to every stream so the mouth follows the
        // interpolated caster position.
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        int light = 0xF000F0;
        for (PokeRealmClient.Beam b : PokeRealmClient.beams) {
            if (b.c == null) continue;
            // Before fireAt, a beam that has been cut shows nothing. An uncut one shows only the
            // warning, and the loop moves to the next beam.
            if (now < b.fireAt) { if (b.cutAt == 0) beamWarning(cons, pose.method_23760().method_23761(), b, cam, now, light); continue; }
            if (b.cutAt > 0 && b.cutAt <= b.fireAt) continue;   // cut before firing: never showed a beam
            // Beams cut after firing still go through the stream, which shortens and fades them
            // from the cut time.
            beamStream(ctx, cons, pose, b, cam, now, partial, light);
        }
    }

    /** Warning phase: tinted cone, edge rails and direction chevrons. */
    private static void beamWarning(net.minecraft.class_4597 cons, Matrix4f m, PokeRealmClient.Beam b, net.minecraft.class_243 cam, long now, int light) {
        // prog runs from 0 at start to 1 at fireAt and drives the pulse rate, alphas and widths
        // below.
        float prog = class_3532.method_15363((float) (now - b.start) / Math.max(1, b.fireAt - b.start), 0f, 1f);
        float beat = 0.7f + 0.3f * class_3532.method_15374(PokeMiniHud.sec(now) * (7f + 16f * prog));
        float cx = (float) (b.c.field_1352 - cam.field_1352), cz = (float) (b.c.field_1350 - cam.field_1350);
        float y = (float) (b.c.field_1351 + 0.03 - cam.field_1351);
        // lo and hi order the ends for the sectors and arcs. The rails and chevrons keep a0 and a1
        // as given, so the start and the direction stay distinguishable.
        float lo = (float) Math.min(b.a0, b.a1), hi = (float) Math.max(b.a0, b.a1);
        net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(FOLD);
        net.minecraft.class_4588 vc = cons.getBuffer(rt);
        // The inner sector from 0.6 to impact is crimson and stronger, marking where jumping
        // cannot help. The outer band up to len is pink and fainter.
        sector(vc, m, cx, y, cz, 0.6f, b.impact, lo, hi, CRIMSON, (int) (120 * (0.4f + 0.6f * prog) * beat), light);     // impact emphasis
        sector(vc, m, cx, y, cz, b.impact, b.len, lo, hi, PEARL_PINK, (int) (70 * (0.35f + 0.65f * prog) * beat), light);
        PokeMiniHud.flush(cons, rt);
        net.minecraft.class_1921 rb = net.minecraft.class_1921.method_23028(SLASH);
        net.minecraft.class_4588 vb = cons.getBuffer(rb);
        // The start rail is white, wider and pulsing, with its width growing from 0.30 to 0.45.
        // The end rail is thin, pink and steady, so players can tell where the sweep begins.
        radial(vb, m, cx, y + 0.01f, cz, 0.6f, b.len, (float) b.a0, 0.30f + 0.15f * prog, WHITE, (int) (230 * beat), light);  // START rail solid
        radial(vb, m, cx, y + 0.01f, cz, 0.6f, b.len, (float) b.a1, 0.15f, PEARL_PINK, 110, light);                          // end rail faint
        arc(vb, m, cx, y + 0.01f, cz, b.len, lo, hi, 0.18f, PEARL_PINK, (int) (160 * beat), light);                          // far edge
        arc(vb, m, cx, y + 0.01f, cz, b.impact, lo, hi, 0.14f, CRIMSON, (int) (200 * beat), light);                          // impact line
        PokeMiniHud.flush(cons, rb);
        // ── DIRECTION chevrons along the sweep. When the sweep turns back (f<1) a second,
        // inner row shows the return range.
        net.minecraft.class_1921 rc = net.minecraft.class_1921.method_23028(CHEVRON);
        net.minecraft.class_4588 vch = cons.getBuffer(rc);
        // span keeps its sign. The chevrons use that sign to point along the sweep.
        double span = b.a1 - b.a0;
        // The chevron count scales with arc length and is bounded to 4..18. Example: |span| 1.5
        // and len 20 give 1.5 × 20 × 0.55 / 2.2 = 7.5, so 7 gaps.
        int n = class_3532.method_15340((int) (Math.abs(span) * b.len * 0.55f / 2.2f), 4, 18);
        // wave shifts through one cycle every 900 ms and moves the bright spot along each row.
        float wave = (now % 900) / 900f;
        // A return row is drawn only when f is below 0.999 and a2 differs from a1 by more than
        // 0.05.
        boolean back = b.f < 0.999 && Math.abs(b.a2 - b.a1) > 0.05;
        for (int row = 0; row < (back ? 2 : 1); row++) {
            // The outward row sits at 0.62 of len and the return row at 0.40, so the two never
            // overlap.
            float rr = row == 0 ? b.len * 0.62f : b.len * 0.40f;
            double s0 = row == 0 ? b.a0 : b.a1, s1 = row == 0 ? b.a1 : b.a2;
            // The return row's gap count is n scaled by the ratio of the return span to the main
            // span, with at least 3 gaps. The 0.001 floor avoids dividing by a zero span.
            int nn = row == 0 ? n : Math.max(3, (int) Math.round(n * Math.abs(s1 - s0) / Math.max(0.001, Math.abs(span))));
            // The loop runs from 0 to nn inclusive, so there are nn + 1 chevrons, with one on each
            // end of the range.
            for (int i = 0; i <= nn; i++) {
                double ang = s0 + (s1 - s0) * i / nn;
                // Taking away the floor keeps ph in 0..1. The brightest chevron is the one whose
                // fraction i / nn just matches wave.
                float ph = (float) i / nn - wave;
                ph -= (float) Math.floor(ph);                       // glow travels along the row
                // Cubing 1 − ph makes the glow fall off sharply behind the bright spot.
                float glow = (1f - ph) * (1f - ph) * (1f - ph);
                // The outward row ranges from 90 to 240 alpha and the return row from 45 to 135,
                // both scaled from half to full by prog.
                int a = (int) ((row == 0 ? 90f + 150f * glow : 45f + 90f * glow) * (0.5f + 0.5f * prog));
                // Math.signum gives 0 when s0 equals s1, which collapses that chevron into a line.
                chevron(vch, m, cx, y + 0.02f, cz, rr, ang, Math.signum(s1 - s0), row == 0 ? 1f : 0.8f,
                        row == 0 ? WHITE : VIOLET, a, light);
            }
        }
        PokeMiniHud.flush(cons, rc);
    }

    /** Fire phase: THE VOID BREATH — ribbon beam + scorch trail + the wave wall sweeping the field. */
    private static void beamStream(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx, net.minecraft.class_4597 cons, net.minecraft.class_4587 pose, PokeRealmClient.Beam b, net.minecraft.class_243 cam, long now, float partial, int light) {
        // Draws the firing breath in layers: the scorch fan, the wave wall, the ground strip, the
        // two core ribbons and three flares. Each layer uses its own texture and is flushed before
        // the next.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long endT = b.cutAt > 0 ? Math.min(b.cutAt, b.endAt) : b.endAt;   // a cut beam ends at the cut, then fades
        // Up to endT the beam is at full strength. After it, everything fades linearly over 380 ms
        // and the method returns once faded out.
        float fade = now < endT ? 1f : class_3532.method_15363(1f - (now - endT) / 380f, 0f, 1f);
        if (fade <= 0) return;
        Matrix4f m = pose.method_23760().method_23761();
        // ignite rises from 0 to 1 over the first 140 ms after fireAt.
        float ignite = class_3532.method_15363((now - b.fireAt) / 140f, 0f, 1f);   // ignition burst
        // The angle is frozen at endT, so a fading or cut beam stays where it stopped.
        double tNow = Math.min(now, endT);
        double phi = PokeRealmClient.beamAngle(b, tNow);
        // sn and cs point along the current angle with the sine on x and the cosine on z, as in
        // the geometry helpers.
        float sn = (float) Math.sin(phi), cs = (float) Math.cos(phi);
        // mouth follows the caster's interpolated position, falling back to the beam centre
        net.minecraft.class_1297 e = mc.field_1687.method_8469(b.caster);
        net.minecraft.class_243 base = e != null ? new net.minecraft.class_243(
                class_3532.method_16436(partial, e.field_6038, e.method_23317()),
                class_3532.method_16436(partial, e.field_5971, e.method_23318()),
                class_3532.method_16436(partial, e.field_5989, e.method_23321())) : b.c;
        // The mouth sits mouthF ahead of the caster along the beam angle and mouthH above it. When
        // the caster is not loaded, the beam centre is used as the base.
        net.minecraft.class_243 mouth = base.method_1031(sn * b.mouthF, b.mouthH, cs * b.mouthF);
        // reach grows from impact to len during ignition. With impact 3, len 20 and ignite 0.5,
        // the front is at 11.5.
        float reach = b.impact + (b.len - b.impact) * ignite;            // impact → end, grows during ignition
        net.minecraft.class_243 hit = new net.minecraft.class_243(
                b.c.field_1352 + sn * b.impact, b.c.field_1351 + 0.12, b.c.field_1350 + cs * b.impact);
        // flick multiplies two oscillations around 0.88 to give an irregular flicker.
        float flick = 0.88f + 0.12f * class_3532.method_15374(PokeMiniHud.sec(now) * 47f) * class_3532.method_15374(PokeMiniHud.sec(now) * 13f);
        // Width shrinks to 40% of b.width × flick as fade reaches zero.
        float w = b.width * flick * (0.4f + 0.6f * fade);               // narrows as it fades
        // Taking now modulo 100000 before dividing keeps scroll below 100 seconds, which a float
        // holds precisely.
        float scroll = (now % 100000) / 1000f;
        float cx = (float) (b.c.field_1352 - cam.field_1352), cz = (float) (b.c.field_1350 - cam.field_1350);
        float gy = (float) (b.c.field_1351 - cam.field_1351);
        // ① SCORCH TRAIL: a fading fan of the angles swept during the last 350 ms
        net.minecraft.class_1921 rf = net.minecraft.class_1921.method_23028(FOLD);
        net.minecraft.class_4588 vf = cons.getBuffer(rf);
        // Ten slices of 35 ms each cover the last 350 ms. Older slices are dimmer: alpha falls
        // from 114 for the newest to 6 for the oldest, times fade.
        for (int k = 0; k < 10; k++) {
            double t1 = tNow - 350.0 * k / 10, t0 = tNow - 350.0 * (k + 1) / 10;
            // Slices that end at or before fireAt are never drawn, so the fan only covers angles
            // the beam has actually swept.
            if (t1 <= b.fireAt) break;
            // The slice that straddles fireAt starts at fireAt. Slices with almost no angular
            // change are skipped.
            double ang0 = PokeRealmClient.beamAngle(b, Math.max(b.fireAt, t0)), ang1 = PokeRealmClient.beamAngle(b, t1);
            if (Math.abs(ang1 - ang0) < 1e-4) continue;
            int a = (int) (120 * (1f - (k + 0.5f) / 10) * fade);
            sector(vf, m, cx, gy + 0.03f, cz, b.impact, reach, (float) Math.min(ang0, ang1), (float) Math.max(ang0, ang1), 0xFFE070FF, a, light);
        }
        PokeMiniHud.flush(cons, rf);
        // ② THE WAVE WALL: vertical slices along the beam from impact to reach
        net.minecraft.class_1921 rw = net.minecraft.class_1921.method_23028(BREATH_WAVE);
        net.minecraft.class_4588 vw = cons.getBuffer(rw);
        // The wall height is b.wall scaled between 0.85 and 1.0 by flick.
        float hgt = b.wall * (0.85f + 0.15f * flick);
        // Slices are 1.5 long from impact to reach. The last one is cut short at reach, and the
        // small epsilon avoids a zero-length slice.
        for (float s0 = b.impact; s0 < reach - 1e-3f; s0 += 1.5f) {
            float s1 = Math.min(reach, s0 + 1.5f);
            // Within 1.6 of the front, height tapers down to a quarter. With hgt 3, an edge 0.8
            // behind the front gets 3 × 0.5 = 1.5.
            float h0 = hgt * class_3532.method_15363((reach - s0) / 1.6f, 0.25f, 1f);   // taper toward the front
            float h1 = hgt * class_3532.method_15363((reach - s1) / 1.6f, 0.25f, 1f);
            // u advances one repeat per 1.5 of length and scrolls 3.2 repeats per second.
            float u0 = s0 / 1.5f - scroll * 3.2f, u1 = s1 / 1.5f - scroll * 3.2f;
            wallQuad(vw, m, cx + sn * s0, cz + cs * s0, cx + sn * s1, cz + cs * s1, gy + 0.02f, h0, h1, u0, u1, (int) (235 * fade), light);
        }
        PokeMiniHud.flush(cons, rw);
        // ③ GROUND STRIP under the beam
        net.minecraft.class_1921 rl = net.minecraft.class_1921.method_23028(BREATH);
        net.minecraft.class_4588 vl = cons.getBuffer(rl);
        // The strip starts 0.4 before impact and runs to reach, 1.05 times the core width.
        groundStrip(vl, m, cx, gy + 0.05f, cz, sn, cs, b.impact - 0.4f, reach, w * 1.05f, -scroll * 4f, (int) (240 * fade), light);
        PokeMiniHud.flush(cons, rl);
        // ④ CORE: wide pink glow ribbon + a bright white ribbon scrolling from mouth to impact
        net.minecraft.class_1921 rg = net.minecraft.class_1921.method_23028(BREATH_GLOW);
        // The glow ribbon widens from 1.9w at the mouth to 2.6w at the hit.
        ribbon(cons.getBuffer(rg), m, mouth, hit, cam, w * 1.9f, w * 2.6f, 0f, 1f, PEARL_PINK, (int) (150 * fade), light);
        PokeMiniHud.flush(cons, rg);
        float len = (float) mouth.method_1022(hit);
        // The white core reuses the BREATH layer after its earlier flush. Its texture scrolls 6
        // repeats per second, with 0.45 repeats per unit of length.
        ribbon(cons.getBuffer(rl), m, mouth, hit, cam, w * 0.75f, w * 1.15f, -scroll * 6f, -scroll * 6f + len * 0.45f, WHITE, (int) (250 * fade), light);
        PokeMiniHud.flush(cons, rl);
        // ⑤ FLARES at the mouth, the impact point and the wave front
        float pulse = 0.85f + 0.15f * class_3532.method_15374(PokeMiniHud.sec(now) * 23f);
        // Flares sit at the mouth, just above the hit point and at the wave front, 0.35 up. The
        // first two grow with w and all three share one pulse.
        flare(ctx, cons, pose, mouth, cam, (0.55f + 0.35f * w) * pulse, 0xFFFFE6FA, (int) (230 * fade), light, now);
        flare(ctx, cons, pose, hit.method_1031(0, 0.25, 0), cam, (1.3f + 0.4f * w) * pulse, PEARL_PINK, (int) (210 * fade), light, now);
        net.minecraft.class_243 front = new net.minecraft.class_243(
                b.c.field_1352 + sn * reach, b.c.field_1351 + 0.35, b.c.field_1350 + cs * reach);
        flare(ctx, cons, pose, front, cam, 0.7f * pulse, VIOLET, (int) (170 * fade), light, now);
    }

    /** Camera-facing, slowly spinning glow sprite at a world point. */
    private static void flare(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext ctx, net.minecraft.class_4597 cons, net.minecraft.class_4587 pose,
            net.minecraft.class_243 pos, net.minecraft.class_243 cam, float size, int rgb, int a, int light, long now) {
        // method_22909 in the finally block undoes this method_22903 even when drawing throws. The
        // flare is turned to face the camera and flipped by the −1 scale before spinning.
        pose.method_22903();
        try {
            pose.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351, pos.field_1350 - cam.field_1350);
            pose.method_22907(ctx.camera().method_23767());
            pose.method_22905(1f, -1f, 1f);
            // One full turn every 3.6 s, in step with the singularity sigils.
            pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees((now % 3600) / 10f));
            net.minecraft.class_1921 rt = net.minecraft.class_1921.method_23028(GLOW);
            // Alpha is limited to 0..255 before it is packed into the top byte, so out-of-range
            // alphas from callers cannot spill into the colour bits.
            PokeMiniHud.quad(pose.method_23760().method_23761(), cons.getBuffer(rt),
                    -size, -size, size, size, (class_3532.method_15340(a, 0, 255) << 24) | (rgb & 0xFFFFFF), light);
            PokeMiniHud.flush(cons, rt);
        } finally { pose.method_22909(); }
    }

    /** Camera-facing double-sided ribbon between two points, width w0 at the start and w1 at the end. */
    private static void ribbon(net.minecraft.class_4588 vc, Matrix4f m, net.minecraft.class_243 from, net.minecraft.class_243 to, net.minecraft.class_243 cam,
            float w0, float w1, float u0, float u1, int argb, int a, int light) {
        // The ribbon faces the camera using the same side-vector construction as the tethers.
        net.minecraft.class_243 dir = to.method_1020(from);
        net.minecraft.class_243 side = dir.method_1036(from.method_1019(to).method_1021(0.5).method_1020(cam));
        // A ribbon pointing straight at the camera has no usable width direction and is skipped.
        if (side.method_1027() < 1e-8) return;
        side = side.method_1029();
        // Only the red, green and blue bytes of argb are used. Alpha comes from a, limited to
        // 0..255.
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        a = class_3532.method_15340(a, 0, 255);
        // w0 and w1 are full widths, so each edge is offset by half of them on either side of the
        // centre line.
        float ax = (float) (side.field_1352 * w0 * 0.5), ay = (float) (side.field_1351 * w0 * 0.5), az = (float) (side.field_1350 * w0 * 0.5);
        float bx = (float) (side.field_1352 * w1 * 0.5), by = (float) (side.field_1351 * w1 * 0.5), bz = (float) (side.field_1350 * w1 * 0.5);
        float x0 = (float) (from.field_1352 - cam.field_1352), y0 = (float) (from.field_1351 - cam.field_1351), z0 = (float) (from.field_1350 - cam.field_1350);
        float x1 = (float) (to.field_1352 - cam.field_1352), y1 = (float) (to.field_1351 - cam.field_1351), z1 = (float) (to.field_1350 - cam.field_1350);
        // u0 sits at the from end and u1 at the to end. v is 1 on the negative side and 0 on the
        // positive side, and the last four vertices repeat the quad reversed.
        vc.method_22918(m, x0 - ax, y0 - ay, z0 - az).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
        vc.method_22918(m, x1 - bx, y1 - by, z1 - bz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x1 + bx, y1 + by, z1 + bz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x0 + ax, y0 + ay, z0 + az).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
        vc.method_22918(m, x0 + ax, y0 + ay, z0 + az).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
        vc.method_22918(m, x1 + bx, y1 + by, z1 + bz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x1 - bx, y1 - by, z1 - bz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x0 - ax, y0 - ay, z0 - az).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
    }

    /** Double-sided vertical wall quad from the ground up to heights h0/h1. */
    private static void wallQuad(net.minecraft.class_4588 vc, Matrix4f m, float x0, float z0, float x1, float z1,
            float gy, float h0, float h1, float u0, float u1, int a, int light) {
        // The wall is always drawn white at full colour, so its look comes from the texture and
        // alpha. gy is the base, and h0 and h1 are heights above it at each end.
        a = class_3532.method_15340(a, 0, 255);
        vc.method_22918(m, x0, gy, z0).method_1336(255, 255, 255, a).method_22913(u0, 1).method_60803(light);
        vc.method_22918(m, x1, gy, z1).method_1336(255, 255, 255, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x1, gy + h1, z1).method_1336(255, 255, 255, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x0, gy + h0, z0).method_1336(255, 255, 255, a).method_22913(u0, 0).method_60803(light);
        vc.method_22918(m, x0, gy + h0, z0).method_1336(255, 255, 255, a).method_22913(u0, 0).method_60803(light);
        vc.method_22918(m, x1, gy + h1, z1).method_1336(255, 255, 255, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x1, gy, z1).method_1336(255, 255, 255, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x0, gy, z0).method_1336(255, 255, 255, a).method_22913(u0, 1).method_60803(light);
    }

    /** Ground strip between two radial distances along the beam. */
    private static void groundStrip(net.minecraft.class_4588 vc, Matrix4f m, float cx, float y, float cz,
            float sn, float cs, float s0, float s1, float hw, float scroll, int a, int light) {
        // Strips shorter than 0.05 are skipped.
        if (s1 - s0 < 0.05f) return;
        a = class_3532.method_15340(a, 0, 255);
        // (cs, −sn) is perpendicular to the beam direction (sn, cs) in the ground plane, scaled to
        // the half-width hw.
        float px = cs * hw, pz = -sn * hw;
        // The strip is cut into segments of about 1.5, between 1 and 30 of them, so a 12-long
        // strip gets 8.
        int segs = class_3532.method_15340((int) ((s1 - s0) / 1.5f), 1, 30);
        for (int k = 0; k < segs; k++) {
            float r0 = s0 + (s1 - s0) * k / segs, r1 = s0 + (s1 - s0) * (k + 1) / segs;
            float x0 = cx + sn * r0, z0 = cz + cs * r0, x1 = cx + sn * r1, z1 = cz + cs * r1;
            // u advances 0.5 per unit of radius, so the texture repeats every 2 units, shifted by
            // scroll.
            float u0 = r0 * 0.5f + scroll, u1 = r1 * 0.5f + scroll;
            vc.method_22918(m, x0 - px, y, z0 - pz).method_1336(255, 255, 255, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x1 - px, y, z1 - pz).method_1336(255, 255, 255, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x1 + px, y, z1 + pz).method_1336(255, 255, 255, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x0 + px, y, z0 + pz).method_1336(255, 255, 255, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x0 + px, y, z0 + pz).method_1336(255, 255, 255, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x1 + px, y, z1 + pz).method_1336(255, 255, 255, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x1 - px, y, z1 - pz).method_1336(255, 255, 255, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x0 - px, y, z0 - pz).method_1336(255, 255, 255, a).method_22913(u0, 0).method_60803(light);
        }
    }

    /** One chevron sprite at radius r and angle ang, oriented along the sweep direction (sign). */
    private static void chevron(net.minecraft.class_4588 vc, Matrix4f m, float cx, float y, float cz,
            float r, double ang, double sign, float size, int argb, int a, int light) {
        int rr = argb >> 16 & 255, gg = argb >> 8 & 255, bb = argb & 255;
        a = class_3532.method_15340(a, 0, 255);
        float sn = (float) Math.sin(ang), cs = (float) Math.cos(ang);
        float px = cx + sn * r, pz = cz + cs * r;
        // The forward direction is tangent to the circle at ang, flipped by sign so the chevron
        // points in the sweep direction.
        float fx = (float) (cs * sign), fz = (float) (-sn * sign);          // sweep direction
        float h = size * 0.5f;
        // The corners are offset by half of size forward and back along that direction, and in and
        // out along the radius (sn, cs).
        float x0 = px + fx * h - sn * h, z0 = pz + fz * h - cs * h, x1 = px + fx * h + sn * h, z1 = pz + fz * h + cs * h;
        float x2 = px - fx * h + sn * h, z2 = pz - fz * h + cs * h, x3 = px - fx * h - sn * h, z3 = pz - fz * h - cs * h;
        // v is 0 on the forward edge and 1 on the back edge, so the top of the texture points
        // along the sweep.
        vc.method_22918(m, x0, y, z0).method_1336(rr, gg, bb, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, x1, y, z1).method_1336(rr, gg, bb, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, x2, y, z2).method_1336(rr, gg, bb, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, x3, y, z3).method_1336(rr, gg, bb, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x3, y, z3).method_1336(rr, gg, bb, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x2, y, z2).method_1336(rr, gg, bb, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, x1, y, z1).method_1336(rr, gg, bb, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, x0, y, z0).method_1336(rr, gg, bb, a).method_22913(0, 0).method_60803(light);
    }

    // ── vertex helpers (all quads double-sided) ──

    /** Annular sector; UVs follow arc length and radius. */
    private static void sector(net.minecraft.class_4588 vc, Matrix4f m, float cx, float y, float cz,
            float r0, float r1, float a0, float a1, int argb, int a, int light) {
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        // Segment count is about 0.9 per unit of outer arc length, bounded to 6..96. A half circle
        // with r1 8 gives π × 8 × 0.9 ≈ 22.6, so 22.
        int segs = class_3532.method_15340((int) ((a1 - a0) * r1 * 0.9f), 6, 96);
        // Rings split the radial span into bands of at most 2.5, with at least one, so 0.6..8 gets
        // 3 rings.
        int rings = Math.max(1, (int) Math.ceil((r1 - r0) / 2.5f));
        for (int k = 0; k < segs; k++) {
            float t0 = a0 + (a1 - a0) * k / segs, t1 = a0 + (a1 - a0) * (k + 1) / segs;
            float s0 = class_3532.method_15374(t0), c0 = class_3532.method_15362(t0);
            float s1 = class_3532.method_15374(t1), c1 = class_3532.method_15362(t1);
            for (int j = 0; j < rings; j++) {
                float ra = r0 + (r1 - r0) * j / rings, rb = r0 + (r1 - r0) * (j + 1) / rings;
                // u follows the angle times the outer radius and v follows the radius, each
                // divided by 3, so the texture repeats about every 3 units.
                float ua = t0 * r1 / 3f, ub = t1 * r1 / 3f, va = ra / 3f, vb = rb / 3f;
                vc.method_22918(m, cx + s0 * ra, y, cz + c0 * ra).method_1336(r, gg, b, a).method_22913(ua, va).method_60803(light);
                vc.method_22918(m, cx + s1 * ra, y, cz + c1 * ra).method_1336(r, gg, b, a).method_22913(ub, va).method_60803(light);
                vc.method_22918(m, cx + s1 * rb, y, cz + c1 * rb).method_1336(r, gg, b, a).method_22913(ub, vb).method_60803(light);
                vc.method_22918(m, cx + s0 * rb, y, cz + c0 * rb).method_1336(r, gg, b, a).method_22913(ua, vb).method_60803(light);
                vc.method_22918(m, cx + s0 * rb, y, cz + c0 * rb).method_1336(r, gg, b, a).method_22913(ua, vb).method_60803(light);
                vc.method_22918(m, cx + s1 * rb, y, cz + c1 * rb).method_1336(r, gg, b, a).method_22913(ub, vb).method_60803(light);
                vc.method_22918(m, cx + s1 * ra, y, cz + c1 * ra).method_1336(r, gg, b, a).method_22913(ub, va).method_60803(light);
                vc.method_22918(m, cx + s0 * ra, y, cz + c0 * ra).method_1336(r, gg, b, a).method_22913(ua, va).method_60803(light);
            }
        }
    }

    /** Thin arc ring band at radius rad ± half. */
    private static void arc(net.minecraft.class_4588 vc, Matrix4f m, float cx, float y, float cz,
            float rad, float a0, float a1, float half, int argb, int a, int light) {
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        a = class_3532.method_15340(a, 0, 255);
        // The inner edge is never below 0, so a band wider than its radius closes at the centre
        // instead of crossing it.
        float ri = Math.max(0, rad - half), ro = rad + half;
        // Segment count is about 1.2 per unit of arc length, bounded to 8..128.
        int segs = class_3532.method_15340((int) ((a1 - a0) * rad * 1.2f), 8, 128);
        for (int k = 0; k < segs; k++) {
            float t0 = a0 + (a1 - a0) * k / segs, t1 = a0 + (a1 - a0) * (k + 1) / segs;
            float s0 = class_3532.method_15374(t0), c0 = class_3532.method_15362(t0);
            float s1 = class_3532.method_15374(t1), c1 = class_3532.method_15362(t1);
            // u follows arc length at the centre radius, repeating every 2 units. v runs from 0 on
            // the inner edge to 1 on the outer edge.
            float u0 = t0 * rad / 2f, u1 = t1 * rad / 2f;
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

    /**
     * Flat straight band from radius r0 to r1 along angle ang, half as wide as half on each side.
     * The fold sides and the beam rails use it.
     */
    private static void radial(net.minecraft.class_4588 vc, Matrix4f m, float cx, float y, float cz,
            float r0, float r1, float ang, float half, int argb, int a, int light) {
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        float dx = class_3532.method_15374(ang), dz = class_3532.method_15362(ang);
        // (dz, −dx) is perpendicular to the band's direction in the ground plane.
        float px = dz * half, pz = -dx * half;
        float x0 = cx + dx * r0, z0 = cz + dz * r0, x1 = cx + dx * r1, z1 = cz + dz * r1;
        // u runs from 0 to half the band's length, so the texture repeats every 2 units.
        float u1 = (r1 - r0) / 2f;
        vc.method_22918(m, x0 - px, y, z0 - pz).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, x1 - px, y, z1 - pz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x1 + px, y, z1 + pz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x0 + px, y, z0 + pz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x0 + px, y, z0 + pz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x1 + px, y, z1 + pz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
        vc.method_22918(m, x1 - px, y, z1 - pz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
        vc.method_22918(m, x0 - px, y, z0 - pz).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
    }

    /** Flat cut strip: ±half along the cut line from its centre, textured, scrolling along the line. */
    private static void strip(net.minecraft.class_4588 vc, Matrix4f m, PokeRealmClient.Slash s, int i,
            net.minecraft.class_243 cam, float y, float half, float hw, int argb, int a, int light, long now) {
        // Strips at 0.05 or less are skipped, which hides the first moments of the growth
        // animation.
        if (half <= 0.05f) return;
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        a = class_3532.method_15340(a, 0, 255);
        float sn = class_3532.method_15374(s.ang[i]), cs = class_3532.method_15362(s.ang[i]);
        // line centre: shifted sideways by 'off' from the slash centre
        float bx = (float) (s.c.field_1352 + cs * s.off[i] - cam.field_1352);
        float bz = (float) (s.c.field_1350 - sn * s.off[i] - cam.field_1350);
        // The width offset is perpendicular to the cut line, using the same (cs, −sn) form as the
        // ground strip.
        float px = cs * hw, pz = -sn * hw;
        // The cut is split into pieces of about 1.5 on each side of the centre, with 1 to 40 per
        // side.
        int segs = class_3532.method_15340((int) (half / 1.5f), 1, 40);
        // scroll moves the texture one repeat every 2 s along the cut.
        float scroll = (now % 2000) / 2000f;
        // k runs from −segs to segs − 1, so the pieces cover −half to +half around the line
        // centre.
        for (int k = -segs; k < segs; k++) {
            float s0 = half * k / segs, s1 = half * (k + 1) / segs;
            float x0 = bx + sn * s0, z0 = bz + cs * s0, x1 = bx + sn * s1, z1 = bz + cs * s1;
            float u0 = s0 / 2f + scroll, u1 = s1 / 2f + scroll;
            vc.method_22918(m, x0 - px, y, z0 - pz).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
            vc.method_22918(m, x1 - px, y, z1 - pz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x1 + px, y, z1 + pz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x0 + px, y, z0 + pz).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x0 + px, y, z0 + pz).method_1336(r, gg, b, a).method_22913(u0, 1).method_60803(light);
            vc.method_22918(m, x1 + px, y, z1 + pz).method_1336(r, gg, b, a).method_22913(u1, 1).method_60803(light);
            vc.method_22918(m, x1 - px, y, z1 - pz).method_1336(r, gg, b, a).method_22913(u1, 0).method_60803(light);
            vc.method_22918(m, x0 - px, y, z0 - pz).method_1336(r, gg, b, a).method_22913(u0, 0).method_60803(light);
        }
    }

    /** Impact wall: vertical quads from y0 to y1 along the cut line. */
    private static void blade(net.minecraft.class_4588 vc, Matrix4f m, PokeRealmClient.Slash s, int i,
            net.minecraft.class_243 cam, float y0, float y1, int argb, int a, int light) {
        // Unlike strip, blade always spans the full half length and does not skip short cuts.
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        a = class_3532.method_15340(a, 0, 255);
        float sn = class_3532.method_15374(s.ang[i]), cs = class_3532.method_15362(s.ang[i]);
        float bx = (float) (s.c.field_1352 + cs * s.off[i] - cam.field_1352);
        float bz = (float) (s.c.field_1350 - sn * s.off[i] - cam.field_1350);
        float half = s.half[i];                      // walls span the full cut length
        // Pieces are about 2 long on each side, between 1 and 30 per side.
        int segs = class_3532.method_15340((int) (half / 2f), 1, 30);
        for (int k = -segs; k < segs; k++) {
            float s0 = half * k / segs, s1 = half * (k + 1) / segs;
            float x0 = bx + sn * s0, z0 = bz + cs * s0, x1 = bx + sn * s1, z1 = bz + cs * s1;
            // Each piece maps the whole texture, with u across the piece and v from 1 at y0 to 0
            // at y1.
            vc.method_22918(m, x0, y0, z0).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
            vc.method_22918(m, x1, y0, z1).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
            vc.method_22918(m, x1, y1, z1).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
            vc.method_22918(m, x0, y1, z0).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
            vc.method_22918(m, x0, y1, z0).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
            vc.method_22918(m, x1, y1, z1).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
            vc.method_22918(m, x1, y0, z1).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
            vc.method_22918(m, x0, y0, z0).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        }
    }

    /** Flat square quad of half-size rad, rotated by 'spin'. */
    private static void disc(net.minecraft.class_4588 vc, Matrix4f m, float cx, float y, float cz,
            float rad, float spin, int argb, int a, int light) {
        int r = argb >> 16 & 255, gg = argb >> 8 & 255, b = argb & 255;
        a = class_3532.method_15340(a, 0, 255);
        // c and s are the spin's cosine and sine scaled by rad.
        float c = class_3532.method_15362(spin) * rad, s = class_3532.method_15374(spin) * rad;
        // The four corners are the points (±rad, ±rad) turned by spin around the centre.
        float ax = cx + (-c - -s), az = cz + (-s + -c);
        float bx = cx + (c - -s), bz = cz + (s + -c);
        float qx = cx + (c - s), qz = cz + (s + c);
        float dx = cx + (-c - s), dz = cz + (-s + c);
        // UV corners follow the same rotation, so the texture turns with the disc.
        vc.method_22918(m, ax, y, az).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, dx, y, dz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, qx, y, qz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, bx, y, bz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, bx, y, bz).method_1336(r, gg, b, a).method_22913(1, 0).method_60803(light);
        vc.method_22918(m, qx, y, qz).method_1336(r, gg, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, dx, y, dz).method_1336(r, gg, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, ax, y, az).method_1336(r, gg, b, a).method_22913(0, 0).method_60803(light);
    }

    /**
     * Blends two colours channel by channel with t limited to 0..1. The result always has alpha
     * FF, whatever the alpha of the inputs.
     */
    private static int lerpColor(int a, int b, float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        int ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
        int br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
        // Each channel is truncated, not rounded. Violet to crimson at t = 0.5 gives red 219,
        // green 75 and blue 170, which is 0xFFDB4BAA.
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16) | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }
}
