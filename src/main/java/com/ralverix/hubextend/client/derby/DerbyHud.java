/*
 * Draws the client-side derby overlay each frame: a rankings panel, a vertical fishing bar with
 * fish, catch zone and progress meter, a toast stack, and an end-of-derby results panel. render is
 * the single entry point and reads all state from DerbyClient and its DerbyReel simulation.
 * barRect and panelRect share the layout math, so the bar moves left of centre when the panel
 * would overlap it and the toasts stay above the bar. Fish icons are Pokémon preview entities
 * cached per key in ICONS, with keys that failed to build kept in FAILED. Both caches are dropped
 * whenever the level object changes or clearIcons runs.
 */
package com.ralverix.hubextend.client.derby;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.ralverix.hubextend.client.utils.PokemonPreview;
import com.ralverix.hubextend.packets.derby.DerbyReel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_8646;
import net.minecraft.class_898;
import net.minecraft.class_9011;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
final class DerbyHud {

    /* ---- palette ---- */
    static final int GOLD = 0xFFFFD34D, WHITE = 0xFFFFFFFF, CYAN = 0xFF7BE0FF,
        ORANGE = 0xFFFFA347, RED = 0xFFFF5A5A, GREEN = 0xFF6CF08A, GRAY = 0xFFA9A9B8, DARK = 0xFF0B1622;
    /**
     * LOOK, LOOK_COLOR and ICON_PX are parallel arrays indexed by the look value, which renderBar
     * clamps to 0..LOOK.length-1, so all three must keep the same length.
     */
    private static final String[] LOOK = {"SMALL", "MEDIUM", "BIG", "GIANT", "✦ SHINY ✦"};
    private static final int[] LOOK_COLOR = {0xFF7BE0AD, 0xFFFFE066, ORANGE, 0xFFFF6B6B, GOLD};
    /* on-screen icon size in px for each look */
    private static final int[] ICON_PX = {13, 16, 19, 23, 19};

    /* ---------- Pokémon model pool ---------- */
    private static final Map<String, PokemonEntity> ICONS = new HashMap<>();
    /**
     * Keys whose preview entity could not be built; icon() will not retry them, and drawIcon draws
     * a text fish instead.
     */
    private static final Set<String> FAILED = new HashSet<>();
    /**
     * Level the cached entities were created in; icon() compares it by reference with
     * mc.field_1687 and empties both caches when they differ.
     */
    private static class_1937 iconLevel;

    /* ---------- geometry ---------- */
    private static final int BW = 16; // fish bar width
    private static final int MW = 4;  // progress meter width
    /**
     * Spacing between fish bar and meter, and also the frame padding around both, so the whole bar
     * is BW+GAP+MW = 23 px wide.
     */
    private static final int GAP = 3;

    private DerbyHud() {}

    static void render(class_332 g) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player, or while mc.field_1690.field_1842 is set.
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        // One timestamp is shared by every section so their animations stay in step within a
        // frame.
        long now = System.currentTimeMillis();
        // Each section has its own guard, so an exception in one (for example from model
        // rendering) is swallowed and the later ones still draw; the final panel goes last and
        // lands on top.
        try { if (DerbyClient.hud) renderPanel(g, mc, now); } catch (Throwable ignored) {}
        try { if (DerbyClient.barVisible) renderBar(g, mc, now); } catch (Throwable ignored) {}
        try { renderToasts(g, mc, now); } catch (Throwable ignored) {}
        try { if (DerbyClient.fin) renderFinal(g, mc, now); } catch (Throwable ignored) {}
    }

    /* ======================================================================
       Derby bar: a tall column beside the screen centre with the fish, the
       catch zone and the progress meter.
       ====================================================================== */
    /** Bar rect {x0,y0,w,h}. Placed right of centre, and flipped to the LEFT
     *  when the rankings panel would collide with it. */
    static int[] barRect(class_310 mc, int w, int h) {
        // Bar height is 46% of the screen height clamped to 70..124, e.g. h=240 gives 110 while
        // h=400 gives 184, clamped to 124.
        int bh = class_3532.method_15340((int) (h * 0.46f), 70, 124);
        int ww = BW + GAP + MW;
        int y0 = h / 2 - bh / 2, x0 = w / 2 + 52;
        if (DerbyClient.hud) {
            int[] pr = panelRect(mc, w, h);
            // Overlap test between the bar, padded 6 px sideways, 16 above and 14 below for its
            // label and hint, and the panel. E.g. w=400, h=240 with 5 names: x0=252 and the panel
            // starts at 258, so they collide and x0 becomes 200-52-23=125.
            if (x0 + ww + 6 > pr[0] && x0 - 6 < pr[0] + pr[2] && y0 - 16 < pr[1] + pr[3] && y0 + bh + 14 > pr[1]) {
                x0 = w / 2 - 52 - ww;
            }
        }
        return new int[] {x0, y0, ww, bh};
    }

    private static void renderBar(class_332 g, class_310 mc, long now) {
        DerbyReel s = DerbyClient.sim;
        // Without a simulation snapshot there is nothing to place.
        if (s == null) return;
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();

        // Shared bar rect (see barRect).
        int[] r = barRect(mc, w, h);
        int x0 = r[0], y0 = r[1], bh = r[3];

        boolean gold = DerbyClient.gold;
        boolean result = DerbyClient.resultKind >= 0;
        // After a result, a stays 1 for 900 ms past resultAt, then drops linearly to 0 over 700
        // ms; e.g. 1250 ms gives 0.5, and from about 1586 ms the bar stops drawing.
        float a = result ? class_3532.method_15363(1f - (now - DerbyClient.resultAt - 900) / 700f, 0f, 1f) : 1f;
        if (a <= 0.02f) return;

        // The partial-tick fraction blends each previous and current simulation value, so zone,
        // fish and progress move smoothly between updates.
        float pt = DerbyClient.partial();
        double zp = s.prevZone + (s.zonePos - s.prevZone) * pt;
        double fish = s.prevFish + (s.fish - s.prevFish) * pt;
        double prog = s.prevProgress + (s.progress - s.prevProgress) * pt;
        // Zone highlighting and the fish shake stop once a result is showing.
        boolean inside = s.inside && !result;
        boolean trap = DerbyClient.icon == 1;

        // Frame rectangle: GAP of padding around both the fish column and the meter.
        int fx0 = x0 - GAP, fx1 = x0 + BW + GAP + MW + GAP, fy0 = y0 - GAP, fy1 = y0 + bh + GAP;
        /* frame */
        float shimmer = (float) (0.5 + 0.5 * Math.sin(now / 160.0));
        // The gold border shimmers with a period of about 1 s (2π×160 ms); a result replaces it
        // with green for kind 1, red for kind 2 and gray for all others.
        int border = gold ? lerp(GOLD, 0xFFFFF6C8, shimmer) : 0xFF8FD3FF;
        if (result) border = switch (DerbyClient.resultKind) { case 1 -> GREEN; case 2 -> RED; default -> GRAY; };
        g.method_25294(fx0, fy0, fx1, fy1, withAlpha(DARK, 0.85f * a));
        outline(g, fx0 + 1, fy0 + 1, fx1 - 1, fy1 - 1, withAlpha(border, a));

        /* water */
        int top = gold ? 0xFFD9A62A : 0xFF2C78BF, bottom = gold ? 0xFF7A5300 : 0xFF0F3963;
        g.method_25296(x0, y0, x0 + BW, y0 + bh, withAlpha(top, a), withAlpha(bottom, a));
        // off cycles through 0..17 in 45 ms steps, so ripple lines spaced 18 px apart scroll down
        // one pixel per step.
        int off = (int) ((now / 45) % 18);
        for (int y = y0 + bh - off; y > y0; y -= 18) {
            g.method_25294(x0 + 2, y, x0 + 7, y + 1, withAlpha(0x40FFFFFF, a));
            if (y - 9 > y0) g.method_25294(x0 + 9, y - 9, x0 + 14, y - 8, withAlpha(0x26FFFFFF, a));
        }

        /* zone */
        int zy1 = y0 + bh - (int) Math.round(zp * bh);
        // Both positions are measured up from the bar bottom; the zone is s.zone of the height but
        // at least 3 px, and is clipped at the top. E.g. bh=110, zone 0.2, zp 0.5 gives zy1=y0+55
        // and zy0=y0+33.
        int zy0 = Math.max(y0, zy1 - Math.max(3, Math.round(s.zone * bh)));
        // Inside the zone the glow pulses between 0.5 and 1.0; otherwise it stays at 0.55.
        float glow = inside ? (float) (0.75 + 0.25 * Math.sin(now / 70.0)) : 0.55f;
        int zc = inside ? (trap ? 0xC0FF4A4A : 0xC060F08A) : 0x9040B060;
        g.method_25294(x0, zy0, x0 + BW, zy1, withAlpha(zc, a * glow));
        int edge = inside ? (trap ? 0xFFFFC8C8 : 0xFFC8FFD6) : 0xD08CE09C;
        g.method_25294(x0, zy0, x0 + BW, zy0 + 1, withAlpha(edge, a));
        g.method_25294(x0, zy1 - 1, x0 + BW, zy1, withAlpha(edge, a));

        /* golden sparkles drifting over the whole bar */
        if (gold) {
            // Each of the 9 sparkles jumps to a new position every 260 ms slot. frac of a scaled
            // sine gives a value in [0,1) for each axis, which is spread over the frame plus a 6
            // px margin, and tw fades all of them in and out within the slot.
            for (int i = 0; i < 9; i++) {
                long slot = now / 260 + i * 7L;
                double hx = frac(Math.sin(slot * 12.9898 + i * 78.233) * 43758.5453);
                double hy = frac(Math.sin(slot * 39.3468 + i * 11.135) * 24634.6345);
                float tw = (float) Math.sin((now % 260) / 260.0 * Math.PI);
                int sx = fx0 - 6 + (int) (hx * (fx1 - fx0 + 12)), sy = fy0 - 6 + (int) (hy * (fy1 - fy0 + 12));
                sparkle(g, sx, sy, withAlpha(i % 2 == 0 ? WHITE : 0xFFFFF0A0, tw * a), i % 3 == 0 ? 2 : 1);
            }
        }

        /* the fish */
        int look = class_3532.method_15340(DerbyClient.look, 0, LOOK.length - 1);
        int px = ICON_PX[look];
        // The fish fraction counts up from the bar bottom; drawIcon centres the body vertically on
        // this y.
        int fyy = y0 + bh - (int) Math.round(fish * bh);
        // The rounded sine gives a -1, 0 or +1 px horizontal jitter while the fish is in the zone.
        int shake = inside ? (int) Math.round(Math.sin(now / 35.0)) : 0;
        String key = trap ? "gyarados" : (gold ? "magikarp_shiny" : "magikarp");
        // The model is hidden once the result fade drops to 0.6, about 1180 ms after resultAt,
        // before the rest of the bar fades out.
        if (a > 0.6f) drawIcon(g, key, x0 + BW / 2 + shake, fyy, px, now);

        /* progress meter */
        int mx0 = x0 + BW + GAP;
        g.method_25294(mx0, y0, mx0 + MW, y0 + bh, withAlpha(0xFF1A2230, a));
        int ph = (int) Math.round(class_3532.method_15350(prog, 0.0, 1.0) * bh);
        int pc;
        // Trap progress runs purple to red. Otherwise the fill is red below 0.25, red to gold up
        // to 0.6, then gold to green; e.g. prog 0.425 is halfway between red and gold.
        if (trap) pc = lerp(0xFF9B59FF, RED, (float) prog);
        else pc = prog < 0.25 ? RED : prog < 0.6 ? lerp(RED, GOLD, (float) ((prog - 0.25) / 0.35)) : lerp(GOLD, GREEN, (float) ((prog - 0.6) / 0.4));
        g.method_25294(mx0, y0 + bh - ph, mx0 + MW, y0 + bh, withAlpha(pc, a));
        // Warning outline blinks on 150 ms intervals while normal progress is under 0.20 and no
        // result is showing.
        if (!result && !trap && prog < 0.20 && (now / 150) % 2 == 0)
            outline(g, mx0 - 1, y0 - 1, mx0 + MW + 1, y0 + bh + 1, withAlpha(RED, a)); // warning

        /* look name + hint */
        int cx = (fx0 + fx1) / 2;
        text(g, font, LOOK[look], cx, fy0 - 10, 0.75f, withAlpha(LOOK_COLOR[look], a), true);
        if (!result) {
            float pulse = (float) (0.65 + 0.35 * Math.sin(now / 90.0));
            if (trap) text(g, font, "DODGE!", cx, fy1 + 3, 0.65f, withAlpha(lerp(WHITE, RED, pulse), a), true);
            else text(g, font, "HOLD " + DerbyClient.jumpLabel(), cx, fy1 + 3, 0.65f, withAlpha(lerp(WHITE, gold ? GOLD : CYAN, pulse), a), true);
        }

        /* result flourish (scaled so it always fits the free width) */
        if (result) {
            String big; int col;
            switch (DerbyClient.resultKind) {
                case 0 -> { big = "IT GOT AWAY"; col = GRAY; }
                case 1 -> { big = gold ? "✦ SHINY CAUGHT! ✦" : "CAUGHT!"; col = gold ? GOLD : GREEN; }
                case 2 -> { big = "GYARADOS!"; col = RED; }
                case 3 -> { big = "PHEW…"; col = 0xFF8FB8FF; }
                default -> { big = ""; col = GRAY; }
            }
            // Room between screen centre and the bar frame on whichever side the bar sits, minus
            // 6. Text is centred at w/2, so it can use free on each side, and the scales below
            // divide by 2*free.
            int free = x0 > w / 2 ? (fx0 - w / 2) - 6 : (w / 2 - fx1) - 6;
            /* keep the text clear of the rankings panel when it sits right of centre */
            int[] pr = DerbyClient.hud ? panelRect(mc, w, h) : null;
            // A panel right of centre limits the room further, and a 24 px floor keeps the scale
            // usable.
            if (pr != null && pr[0] > w / 2) free = Math.min(free, pr[0] - w / 2 - 4);
            free = Math.max(24, free);
            // The result text rises 3 px over the first 180 ms.
            float rise = Math.min(1f, (now - DerbyClient.resultAt) / 180f);
            int ty = h / 2 + 12 - (int) (rise * 3);
            if (!big.isEmpty()) {
                // Scale fits the text into 2*free, capped at 1.35; e.g. free 40 and width 100
                // gives 0.8. Math.max(1, …) avoids dividing by zero for an empty-width string.
                float sc = Math.min(1.35f, (2f * free) / Math.max(1f, font.method_1727(big)));
                text(g, font, big, w / 2, ty, sc, withAlpha(col, a), true);
                // The next line moves down by the scaled glyph height plus 2 px.
                ty += (int) (10f * sc) + 2;
            }
            if (DerbyClient.resultPts != 0) {
                // Only positive values get a "+", since negative values already carry their minus.
                String pts = (DerbyClient.resultPts > 0 ? "+" : "") + DerbyClient.resultPts;
                text(g, font, pts, w / 2, ty, 1.1f, withAlpha(DerbyClient.resultPts > 0 ? GREEN : RED, a), true);
                ty += 12;
            }
            if (!DerbyClient.resultText.isEmpty()) {
                float sc = Math.min(0.8f, (2f * free) / Math.max(1f, font.method_1727(DerbyClient.resultText)));
                text(g, font, DerbyClient.resultText, w / 2, ty, sc, withAlpha(WHITE, a), true);
            }
        }
    }

    /** Rankings panel rect {x,y,w,h}, shared by renderPanel and the bar's side-flip. */
    static int[] panelRect(class_310 mc, int w, int h) {
        // Up to five rows are shown, and one row is reserved even with no names, so ph is 66 for 0
        // or 1 names and 106 for 5. renderPanel uses the same offsets.
        int n = Math.min(5, DerbyClient.topNames.size());
        int pw = 136, ph = 30 + Math.max(1, n) * 10 + 26;
        int px = w - pw - 6, py = (int) (h * 0.3);
        int sb = sidebarBottom(mc, h);
        // With a sidebar the panel sits flush right, 4 px below the sidebar's bottom, kept 4 px
        // above the screen bottom.
        if (sb >= 0) { px = w - pw - 1; py = Math.min(h - ph - 4, sb + 4); }
        // When the panel's left edge comes within 95 px of centre (narrow screens), its top is
        // clamped to leave 42 px below it and at least 2 px above.
        if (px < w / 2 + 95) py = Math.max(2, Math.min(py, h - 42 - ph));
        return new int[] {px, py, pw, ph};
    }

    /* ======================================================================
       Rankings panel
       ====================================================================== */
    private static void renderPanel(class_332 g, class_310 mc, long now) {
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        List<String> names = DerbyClient.topNames;
        int n = Math.min(5, names.size());
        /* Anchored under the scoreboard sidebar when one exists, otherwise mid-right. */
        int[] pr = panelRect(mc, w, h);
        int px = pr[0], py = pr[1], pw = pr[2], ph = pr[3];
        // The local player's name is compared with each row to pick out their own entry.
        String me = mc.field_1724.method_7334().getName();

        g.method_25294(px, py, px + pw, py + ph, 0x9A0B1622);
        g.method_25296(px, py, px + pw, py + 1, 0xE0FFB347, 0xE0FF6B6B);
        text(g, font, "🎣 MAGIKARP DERBY", px + pw / 2, py + 4, 0.75f, ORANGE, true);

        int secs = DerbyClient.secondsLeft();
        // Minutes and zero-padded seconds, e.g. 75 gives "1:15" and 65 gives "1:05".
        String clock = (secs / 60) + ":" + (secs % 60 < 10 ? "0" : "") + (secs % 60);
        // In the last minute the clock alternates between red and pale red every second.
        left(g, font, "⏳ " + clock, px + 5, py + 15, 0.72f, secs <= 60 ? ((secs % 2 == 0) ? RED : 0xFFFFB0B0) : WHITE);
        boolean bub = DerbyClient.bubbles > 0;
        right(g, font, bub ? ("◎ bubbles ×" + DerbyClient.bubbles) : "◎ no bubbles", px + pw - 5, py + 15, 0.72f,
            bub ? lerp(CYAN, WHITE, (float) (0.5 + 0.5 * Math.sin(now / 150.0))) : 0xFF6E6E7A);

        g.method_25294(px + 4, py + 24, px + pw - 4, py + 25, 0x40FFFFFF);
        int[] pts = DerbyClient.topPts;
        int[] medal = {GOLD, 0xFFE0E6F0, 0xFFE0955A};
        for (int i = 0; i < n; i++) {
            int yy = py + 28 + i * 10;
            // The own row is gold with a highlight band; other top-three rows get medal colours.
            String nm = names.get(i); boolean isMe = nm.equals(me);
            int col = isMe ? GOLD : (i < 3 ? medal[i] : 0xFFE0E0EA);
            if (isMe) g.method_25294(px + 2, yy - 1, px + pw - 2, yy + 8, 0x40FFD34D);
            // Names are cut to 14 chars to fit the 136 px panel.
            String nn = nm.length() > 14 ? nm.substring(0, 14) : nm;
            left(g, font, (i + 1) + ". " + nn, px + 5, yy, 0.72f, col);
            // Points fall back to 0 when topPts is shorter than the name list.
            right(g, font, String.valueOf(i < pts.length ? pts[i] : 0), px + pw - 5, yy, 0.72f, col);
        }
        if (n == 0) left(g, font, "no catches yet…", px + 5, py + 28, 0.72f, 0xFF6E6E7A);

        // The footer starts under the reserved rows, matching the 30 + rows×10 used in panelRect.
        int yy = py + 30 + Math.max(1, n) * 10;
        g.method_25294(px + 4, yy - 2, px + pw - 4, yy - 1, 0x40FFFFFF);
        String you = "You: #" + Math.max(1, DerbyClient.rank) + "/" + Math.max(1, DerbyClient.players) + " · " + DerbyClient.shownPoints + " pts";
        text(g, font, you, px + pw / 2, yy + 2, 0.8f, 0xFFFFE9A8, true);
        text(g, font, DerbyClient.catches + " caught · best " + DerbyClient.bestCm + " cm", px + pw / 2, yy + 13, 0.65f, GRAY, true);

        int k = 0;
        // Each gain is {timestamp, amount}. Its label rises 1 px per 40 ms and fades over 1600 ms,
        // and k stacks entries 8 px apart. Older entries get alpha 0, which text() skips.
        for (long[] gn : DerbyClient.gains) {
            long e = now - gn[0]; float a = 1f - e / 1600f;
            text(g, font, "+" + gn[1], px + pw - 14, yy - 4 - (int) (e / 40) - 8 * k, 0.95f, withAlpha(GREEN, a), true);
            k++;
        }
    }

    /** Bottom y of the vanilla right-side scoreboard sidebar, or -1 if none. */
    private static int sidebarBottom(class_310 mc, int h) {
        // Without a level or player there is no sidebar to measure.
        if (mc.field_1687 == null || mc.field_1724 == null) return -1;
        class_269 sb = mc.field_1687.method_8428();
        class_266 obj = null;
        // A slot is taken from the player's team when it has one and the lookup gives a slot;
        // otherwise class_8646.field_45157 is used.
        class_268 team = sb.method_1164(mc.field_1724.method_5820());
        if (team != null) {
            class_8646 slot = class_8646.method_52622(team.method_1202());
            if (slot != null) obj = sb.method_1189(slot);
        }
        if (obj == null) obj = sb.method_1189(class_8646.field_45157);
        if (obj == null) return -1;
        int lines = 0;
        // Entries where method_55385 is false are counted, capped at 15. The bottom is estimated
        // as screen centre plus lines*9/3, e.g. 9 lines gives h/2+27.
        for (class_9011 e : sb.method_1184(obj)) if (!e.method_55385()) lines++;
        lines = Math.min(15, lines);
        return h / 2 + (lines * 9) / 3;
    }

    /* ======================================================================
       Toasts
       ====================================================================== */
    private static void renderToasts(class_332 g, class_310 mc, long now) {
        if (DerbyClient.toasts.isEmpty()) return;
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        // The toast stack starts at 20% of the screen height.
        int y = (int) (h * 0.2);
        /* While the derby bar is on screen, keep the toast stack above it. */
        if (DerbyClient.barVisible && DerbyClient.sim != null) {
            int shown = 0;
            // Each toast is {String text, Long timestamp}. Only toasts younger than 3500 ms, the
            // end of their fade below, count towards the stack height.
            for (Object[] t : DerbyClient.toasts) if (now - (long) t[1] < 3500) shown++;
            int[] r = barRect(mc, w, h);
            // Moves the stack up so its last toast ends above the bar's look label, with a 22 px
            // floor; e.g. bar top 65 with 2 toasts gives 65-3-22-15=25.
            y = Math.max(22, Math.min(y, r[1] - 3 - 22 - 15 * Math.max(0, shown - 1)));
        }
        for (Object[] t : DerbyClient.toasts) {
            long e = now - (long) t[1];
            // Fades in over 200 ms, holds until 2900 ms, then fades out over 600 ms.
            float a = e < 200 ? e / 200f : e > 2900 ? Math.max(0f, 1f - (e - 2900) / 600f) : 1f;
            // Skipped toasts do not advance y, so the visible ones close up.
            if (a <= 0.03f) continue;
            String s = (String) t[0];
            int tw = font.method_1727(s);
            g.method_25294(w / 2 - tw / 2 - 6, y - 3, w / 2 + tw / 2 + 6, y + 10, withAlpha(0xA00B1622, a));
            text(g, font, s, w / 2, y, 1.0f, withAlpha(WHITE, a), true);
            y += 15;
        }
    }

    /* ======================================================================
       Final panel (verdict + leaderboard + your result), shown ~10s
       ====================================================================== */
    private static void renderFinal(class_332 g, class_310 mc, long now) {
        class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        long el = now - DerbyClient.finAt;
        // Fades in over 250 ms, holds until 10 s, then fades out over the next second; e.g. 10500
        // ms gives 0.5.
        float a = el < 10000 ? Math.min(1f, el / 250f) : 1f - (el - 10000) / 1000f;
        if (a <= 0.03f) return;

        List<String> names = DerbyClient.finNames;
        int n = Math.min(5, names.size());
        String me = mc.field_1724.method_7334().getName();
        int cx = w / 2, y = (int) (h * 0.14);
        // Height reserves at least one row, so the empty message fits.
        int pw = 230, ph = 44 + 12 * Math.max(1, n) + 22;
        g.method_25294(cx - pw / 2, y - 6, cx + pw / 2, y - 6 + ph, withAlpha(DARK, 0.82f * a));
        g.method_25296(cx - pw / 2, y - 6, cx + pw / 2, y - 5, withAlpha(0xFFFFB347, a), withAlpha(0xFFFF6B6B, a));
        text(g, font, "🏆 DERBY RESULTS 🏆", cx, y, 1.2f, withAlpha(GOLD, a), true);
        String win = DerbyClient.winner.isEmpty() ? "No winner this time" : (DerbyClient.winner + " wins!");
        text(g, font, win.toUpperCase(Locale.ROOT), cx, y + 14, 0.8f, withAlpha(0xFFFFF0C0, a), true);

        int[] medal = {GOLD, 0xFFE0E6F0, 0xFFE0955A};
        int[] pts = DerbyClient.finPts;
        for (int i = 0; i < n; i++) {
            int yy = y + 30 + i * 12;
            String nm = names.get(i); boolean isMe = nm.equals(me);
            int col = isMe ? GOLD : (i < 3 ? medal[i] : 0xFFE8E8F0);
            left(g, font, (i + 1) + ". " + nm, cx - pw / 2 + 14, yy, 0.85f, withAlpha(col, a));
            right(g, font, (i < pts.length ? pts[i] : 0) + " pts", cx + pw / 2 - 14, yy, 0.85f, withAlpha(col, a));
        }
        if (n == 0) text(g, font, "nobody caught anything", cx, y + 30, 0.8f, withAlpha(GRAY, a), true);

        int yy = y + 34 + Math.max(1, n) * 12;
        text(g, font, "You: #" + DerbyClient.finRank + " of " + DerbyClient.finPlayers + " · " + DerbyClient.finPoints
            + " pts · " + DerbyClient.finCatches + " caught · best " + DerbyClient.finBest + " cm", cx, yy, 0.75f, withAlpha(0xFFFFE9A8, a), true);
    }

    /* ======================================================================
       Pokémon model pool + helpers
       ====================================================================== */

    /** Free all preview entities. */
    static void clearIcons() { ICONS.clear(); FAILED.clear(); iconLevel = null; }

    /** Create the preview entity for a key ahead of rendering. */
    static void prepareIcon(String key) { icon(key); }

    /**
     * Returns the cached entity for key, building it on first use. A key starting with "gyarados"
     * gives that species and all others give magikarp; a "_shiny" suffix makes it shiny. Returns
     * null without a level or for a key in FAILED.
     */
    private static PokemonEntity icon(String key) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        // Entities are created in mc.field_1687, so a new level object drops every cached and
        // failed entry.
        if (iconLevel != mc.field_1687) { ICONS.clear(); FAILED.clear(); iconLevel = mc.field_1687; }
        PokemonEntity e = ICONS.get(key);
        if (e == null && !FAILED.contains(key)) {
            try {
                boolean shiny = key.endsWith("_shiny");
                PokemonProperties props = new PokemonProperties();
                props.setSpecies(key.startsWith("gyarados") ? "gyarados" : "magikarp");
                props.setLevel(10);
                props.setShiny(shiny);
                if (shiny) props.setAspects(new HashSet<>(Set.of("shiny")));
                e = PokemonPreview.create(props, mc.field_1687);
                // A null result is recorded as failed so it is not rebuilt every frame.
                if (e == null) { FAILED.add(key); return null; }
                // These follow-up calls are best-effort: if one throws, the entity is still
                // cached.
                try {
                    if (shiny) e.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), new HashSet<>(Set.of("shiny")));
                    e.method_18382();
                    e.method_5773();
                } catch (Throwable ignored) {}
                ICONS.put(key, e);
            } catch (Throwable t) { FAILED.add(key); return null; }
        }
        return e;
    }

    /** Render a Pokémon model centred at (cx, cy), where cy is the body's
     *  vertical centre; `px` = on-screen pixel size. Falls back to a text fish. */
    private static void drawIcon(class_332 g, String key, int cx, int cy, int px, long now) {
        PokemonEntity e = icon(key);
        if (e == null) {
            // Fallback colour follows the same key rules as icon(): blue for gyarados, gold for
            // shiny, orange otherwise.
            int col = key.startsWith("gyarados") ? 0xFF4F8BFF : key.endsWith("_shiny") ? GOLD : ORANGE;
            text(g, class_310.method_1551().field_1772, "><>", cx, cy - 4, 1f, col, true);
            return;
        }
        // Scale maps the larger of the two entity dimensions to px pixels; the 0.3 floor caps the
        // scale for tiny boxes, e.g. 0.8 with px 16 gives 20.
        float bb = Math.max(0.3f, Math.max(e.method_17681(), e.method_17682()));
        float scale = px / bb;
        // Yaw sways ±12° around 235° with a period of about 5.7 s (2π×900 ms).
        float yaw = 235f + (float) Math.sin(now / 900.0) * 12f;

        class_4587 pose = g.method_51448();
        pose.method_22903();
        try {
            /* the model's origin is at its feet; shift down half its height so the body centres on cy */
            pose.method_46416(cx, cy + e.method_17682() * scale / 2f, 150f);
            pose.method_22905(scale, scale, -scale);
            Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(-8f))
                .rotateY((float) Math.toRadians(yaw));
            // camera is the inverse of the model rotation, turned 180° about Y, and is handed to
            // the dispatcher below.
            Quaternionf camera = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
            pose.method_22907(rotation);
            /* entity lighting for the model; restored in finally */
            class_308.method_34742();
            class_310 mc = class_310.method_1551();
            class_898 dispatcher = mc.method_1561();
            dispatcher.method_24196(camera);
            dispatcher.method_3948(false);
            // The yaw and pitch setters and the fields are given the same values that the pose
            // rotation above uses.
            e.method_36456(yaw);
            e.field_5982 = yaw;
            e.method_36457(-8f);
            e.field_6004 = -8f;
            dispatcher.method_3954(e, 0.0, 0.0, 0.0, 0f, 1f, pose, g.method_51450(), 15728880);
            g.method_51452();
            dispatcher.method_3948(true);
        } finally {
            // Runs even when the entity render throws, so the pose push stays balanced and
            // lighting is restored.
            pose.method_22909();
            class_308.method_24211();
        }
    }

    private static void sparkle(class_332 g, int x, int y, int col, int r) {
        // Draws a plus shape whose arms reach r px from the centre.
        g.method_25294(x - r, y, x + r + 1, y + 1, col);
        g.method_25294(x, y - r, x + 1, y + r + 1, col);
    }

    private static void outline(class_332 g, int x0, int y0, int x1, int y1, int col) {
        // Four 1-px edges drawn inside the given rectangle.
        g.method_25294(x0, y0, x1, y0 + 1, col); g.method_25294(x0, y1 - 1, x1, y1, col);
        g.method_25294(x0, y0, x0 + 1, y1, col); g.method_25294(x1 - 1, y0, x1, y1, col);
    }

    static void text(class_332 g, class_327 font, String s, int x, int y, float scale, int color, boolean centered) {
        // Colours with alpha under 6 are skipped, so fully faded text is not drawn.
        if (((color >>> 24) & 0xFF) < 6) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1f);
        // The centring offset is taken before scaling, so the text stays centred on x at any
        // scale.
        g.method_51433(font, s, centered ? -font.method_1727(s) / 2 : 0, 0, color, true);
        g.method_51448().method_22909();
    }

    static void left(class_332 g, class_327 font, String s, int x, int y, float scale, int color) { text(g, font, s, x, y, scale, color, false); }

    static void right(class_332 g, class_327 font, String s, int x, int y, float scale, int color) {
        if (((color >>> 24) & 0xFF) < 6) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1f);
        // Shifting by the full width ends the text at x.
        g.method_51433(font, s, -font.method_1727(s), 0, color, true);
        g.method_51448().method_22909();
    }

    static int withAlpha(int argb, float a) {
        // Multiplies the existing alpha by a clamped to 0..1 and keeps RGB; e.g. alpha 0xA0 at
        // a=0.5 becomes 0x50.
        int al = (int) (((argb >>> 24) & 0xFF) * class_3532.method_15363(a, 0f, 1f));
        return (al << 24) | (argb & 0x00FFFFFF);
    }

    /** Linear ARGB blend a→b at t∈[0,1]. */
    static int lerp(int a, int b, float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        // Each channel is interpolated and truncated; e.g. RED to GOLD at 0.5 gives 0xFFFF9653.
        int ra = (int) (aa + (ba - aa) * t), rr = (int) (ar + (br - ar) * t), rg = (int) (ag + (bg - ag) * t), rb = (int) (ab + (bb - ab) * t);
        return (ra << 24) | (rr << 16) | (rg << 8) | rb;
    }

    /**
     * Fractional part in [0,1), also for negative input: -0.25 gives 0.75, which matters because
     * sine values can be negative.
     */
    private static double frac(double v) { return v - Math.floor(v); }
}
