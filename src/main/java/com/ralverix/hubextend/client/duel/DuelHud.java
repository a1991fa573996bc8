/*
 * Draws the duel's 2D overlay each frame and records where its clickable controls landed. render
 * is the single entry point. It clears the hit list and derives a scale so the window is close to
 * 360 units tall whenever that needs at least two pixels per unit. It then paints back to front:
 * weather, trainers, thrown balls, battle log, name plates, turn banner, party ribbons, menus,
 * popups, flash, intro and ending, all timed in wall-clock milliseconds against timestamps held in
 * DuelClient and in menuAt. Static state links the passes: plates write plateAt for popups,
 * trainers write handAt for thrown balls, and menus append to hits for hover checks and for at(),
 * which divides by the k stored during the last render.
 */
package com.ralverix.hubextend.client.duel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3417;

/**
 * The 2D overlay: name plates, the battle log, the turn header, the party rows, the command menu and
 * the move-select screen, plus the intro and ending sequences. Animation runs on wall-clock time.
 * Mouse hits are recorded per frame so clicks can be resolved against what was drawn.
 */
@Environment(EnvType.CLIENT)
final class DuelHud {
    private DuelHud() {}

    // --- The menu ---------------------------------------------------------------------------------------
    // The menu is drawn as part of this HUD and hit-tested against the real cursor.

    @Environment(EnvType.CLIENT)
    enum Menu { NONE, ROOT, FIGHT, PARTY, RUN }

    /**
     * Which panel menus() draws while a request is pending; NONE draws nothing. Change it through
     * openMenu so menuAt is restamped only when the panel really changes, and re-opening the same
     * panel does not replay its entrance.
     */
    static Menu menu = Menu.NONE;
    /** When the current menu opened — every panel measures its entrance from this. */
    static long menuAt;

    /** One clickable rectangle from the last frame, for click resolution. */
    @Environment(EnvType.CLIENT)
    record Hit(String id, float x0, float y0, float x1, float y1) {
        /**
         * Edges are inclusive, so a point on the border shared by two rectangles is inside both;
         * callers that scan the whole list keep the last match.
         */
        boolean in(float x, float y) { return x >= x0 && x <= x1 && y >= y0 && y <= y1; }
    }
    /**
     * Cleared at the start of every render and appended to as controls are drawn, so the list
     * order is the draw order. hover() only sees entries added earlier in the same frame, which is
     * why every control adds its Hit before asking whether it is hovered. at() reads the full list
     * until the next render clears it.
     */
    static final List<Hit> hits = new ArrayList<>();

    /** GL2D scale this frame was drawn at — click coordinates must be divided by it. */
    static float k = 1f;

    /** Open a menu panel (rewinds its entrance animation). */
    static void openMenu(Menu m) { if (m != menu) { menu = m; menuAt = System.currentTimeMillis(); } }

    /**
     * now is wall-clock milliseconds and the mouse arrives in GUI-scale coordinates. With
     * interactive false the command menus are replaced by a hint panel, and no hover sound is
     * played.
     */
    static void render(DuelDraw d, float mouseX, float mouseY, boolean interactive, long now) {
        // Cleared before the active check, so a frame with no duel leaves no click targets behind
        // and at() then returns null.
        hits.clear();
        if (!DuelClient.active) return;
        // Frame time for the HP bar's catch-up: 16 ms on the first frame, when lastFrame is still
        // 0, and capped at 100 ms so a two-second stall advances the bar by only one frame's
        // worth.
        float dt = lastFrame == 0 ? 16 : Math.min(100, now - lastFrame);
        lastFrame = now;

        // Draw the HUD at a fixed pixel scale derived from the window height instead of the GUI scale,
        // so the layout keeps the same proportions at every GUI scale.
        float gui = Math.max(1, d.pixel());
        // Whole device pixels per HUD unit, aimed at a 360-unit-tall layout. With pixel() 2 and
        // height() 540, px = round(1080 / 360) = 3. With pixel() 1 and height() 480 the rounded 1
        // is raised to the floor of 2.
        float px = Math.max(2, Math.round(d.height() * gui / 360f));
        // Ratio from GUI units to HUD units: 3 / 2 = 1.5 in the first example, giving a scaled
        // height of 540 / 1.5 = 360. In the floored example k = 2 and the scaled height is only
        // 240.
        k = px / gui;
        // w and h are the screen size in the scaled space that every drawing pass below works in.
        float w = d.width() / k;
        float h = d.height() / k;
        // Mouse arrives in GUI scale; bring it into the HUD's scaled space.
        mouseX = mouseX / k;
        mouseY = mouseY / k;

        // Milliseconds since the duel started; the intro, trainer slides, banner and party ribbons
        // all key their timing off this value.
        long t = now - DuelClient.startAt;
        d.push();
        d.scale(k);
        // Bundles the already-scaled draw handle with the scaled size so each pass gets one
        // argument.
        Scaled s = new Scaled(d, w, h);
        // A winner index of 0 or above means the result is known; negative means the match is
        // still running.
        boolean ending = DuelClient.winner >= 0;
        // Everything holds until the intro has played out.
        boolean shown = t > 2700;

        // The field layers (weather) are drawn only while a scene is active or a preview is
        // showing.
        boolean field = DuelScene.active() || DuelClient.preview;

        // Live matches hand the body of the HUD to DuelLiveHud and share only weather, flash,
        // intro and ending. Both weather layers are drawn back to back here because the live HUD
        // has no trainers to sit between them.
        if (DuelClient.live) {
            // The live match uses its own HUD; only weather, flash, intro and ending are shared.
            if (field) {
                // Any Throwable from the weather passes is swallowed, so a weather failure never
                // stops the rest of the HUD from drawing.
                try {
                    DuelWeather.back(d, w, h, now);
                    DuelWeather.front(d, w, h, now);
                } catch (Throwable ignored) { /* weather is optional */ }
            }
            // Gets the same Scaled handle and start-relative time t, so its layout uses this
            // frame's scale.
            DuelLiveHud.render(s, now, t);
            flash(s, now);
            intro(s, t, now);
            if (ending) ending(s, now);
            // The early return must pop first, so the push/scale done above is always balanced.
            d.pop();
            return;
        }

        if (field) {
            try { DuelWeather.back(d, w, h, now); } catch (Throwable ignored) { /* weather is optional */ }
        }

        // 2700 ms is when the intro's curtain bands start wiping away, so the trainers and cards
        // appear as the curtains open.
        if (shown) {
            trainers(s, now, t);
        }

        // Weather front layer — drawn over the trainers, under the cards.
        if (field) {
            try { DuelWeather.front(d, w, h, now); } catch (Throwable ignored) { /* weather is optional */ }
        }

        // Order inside this block sets what overlaps what: balls and log under the plates, menus
        // over the plates, popups and flash on top.
        if (shown) {
            thrownBalls(s, now);
            log(s, now, ending);
            plates(s, now, dt);
            corner(s, now, t);
            parties(s, now, t);
            if (!ending) {
                // Menus draw only while interactive; otherwise a pending request (reqKind of 0 or
                // above) shows the nudge panel in the same bottom-right spot.
                if (interactive) menus(s, mouseX, mouseY, now);
                else if (DuelClient.reqKind >= 0) hint(s, now);
                // waiting() returns early whenever a request is pending, so it never shows at the
                // same time as the menus or the hint.
                waiting(s, now);
            }
            // Drawn after plates because it reads plateAt, which plates has just written for this
            // frame.
            popups(s, now);
            flash(s, now);
        }
        // Intro and ending sit outside the shown gate so they can cover the screen while the rest
        // of the HUD is hidden.
        intro(s, t, now);
        if (ending) ending(s, now);
        // The pop comes before the hover check; that check only compares coordinates, and
        // mouseX/mouseY were already divided by k above.
        d.pop();

        // Hover sound — only fires when the hovered id actually changes.
        if (interactive) {
            String hv = "";
            // The last matching hit wins, which is the control drawn latest and so on top.
            for (Hit hit : hits) if (hit.in(mouseX, mouseY)) hv = hit.id();
            // Plays only on a change to a non-empty id, so resting on one button sounds once.
            // Preview frames never play it.
            if (!hv.isEmpty() && !hv.equals(lastHover) && !DuelClient.preview) {
                DuelClient.sound(class_3417.field_15204.comp_349(), 0.12f, 2.0f);
            }
            // Updated every interactive frame, including to "" when nothing is under the cursor,
            // so leaving a button and returning plays the sound again.
            lastHover = hv;
        }
    }

    /**
     * Id hovered on the previous interactive frame; "" means none.
     */
    private static String lastHover = "";

    /** Time of the previous frame, for the HP bar's per-frame catch-up. */
    private static long lastFrame;

    /** The draw handle (already scaled by `k`) with the screen size in that scaled space. */
    @Environment(EnvType.CLIENT)
    record Scaled(DuelDraw d, float w, float h) {}

    /** Id of the control under a mouse position, or null — resolved against what was drawn last frame.
     *  Takes GUI-scale mouse coordinates. */
    static String at(double x, double y) {
        // Divides by the k from the most recent render, so this must be called against the frame
        // that produced hits.
        float vx = (float) (x / k), vy = (float) (y / k);
        String id = null;
        // Scans the whole list and keeps the last match, so an overlapping control drawn later
        // takes the click.
        for (Hit hit : hits) if (hit.in(vx, vy)) id = hit.id();
        return id;
    }

    // --- Art ------------------------------------------------------------------------------------------

    static final int INK = 0xFF16151D, CREAM = 0xFFF7F3E8, CREAM2 = 0xFFE4DCC6;
    static final int PANEL = 0xE0121119, GOLD = 0xFFFFC53D, WHITE = 0xFFFFFFFF, GREY = 0xFFA9A9B8;

    /** Keep a colour, scale its opacity. */
    static int alpha(int argb, float a) {
        // Multiplies the existing alpha byte by a, clamped to 0..1. For example, alpha(0xE0121119,
        // 0.5) turns 0xE0 (224) into 112 (0x70) and keeps the RGB.
        int al = (int) (((argb >>> 24) & 0xFF) * Math.max(0, Math.min(1, a)));
        return (al << 24) | (argb & 0xFFFFFF);
    }

    /** Linear blend of two colours, channel by channel. */
    static int mix(int a, int b, float t) {
        t = Math.max(0, Math.min(1, t));
        // Each of the four channels is interpolated separately and truncated. For example,
        // mix(0xFF000000, 0xFFFFFFFF, 0.5) gives 0xFF7F7F7F, because 255 × 0.5 = 127.5 truncates
        // to 127.
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return ((int) (aa + (ba - aa) * t) << 24) | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }
    /** Blend toward black, keeping the alpha. */
    static int darken(int argb, float f) { return mix(argb, argb & 0xFF000000, f); }

    /** Ease-out cubic. Every panel entrance uses it so motion decelerates into place. */
    static float ease(float x) { x = Math.max(0, Math.min(1, x)); return 1 - (1 - x) * (1 - x) * (1 - x); }

    /** Ease-out with a little overshoot. */
    static float back(float x) {
        // Runs from 0 at x 0 to 1 at x 1 but overshoots in between: at x 0.7 it is 1 − 0.0729 +
        // 0.1531 ≈ 1.08. Plate and popup pop-ins use this overshoot for a springy scale.
        x = Math.max(0, Math.min(1, x));
        float c1 = 1.70158f, c3 = c1 + 1;
        return 1 + c3 * (float) Math.pow(x - 1, 3) + c1 * (float) Math.pow(x - 1, 2);
    }

    /**
     * Returns a when v is below a and b when v is above b; callers always pass a ≤ b.
     */
    static float clamp(float v, float a, float b) { return Math.max(a, Math.min(b, v)); }

    /** Text with a 1px halo in the outline colour, drawn as eight offset copies under the text. */
    static void outlined(DuelDraw d, String s, float x, float y, float sc, int color, boolean bold, int outline) {
        // The halo offset is one unit in HUD space, not one device pixel.
        float o = 1;
        for (int i = 0; i < 8; i++) {
            // Indices 0–7 map to the eight neighbours: 0,1,2 on the row above (x −1, 0, +1), 3 and
            // 4 to the left and right, and 5,6,7 on the row below. The centre is skipped and drawn
            // last in the real colour.
            float ox = i == 0 || i == 3 || i == 5 ? -o : i == 2 || i == 4 || i == 7 ? o : 0;
            float oy = i < 3 ? -o : i > 4 ? o : 0;
            d.text(s, x + ox, y + oy, sc, outline, bold, false);
        }
        d.text(s, x, y, sc, color, bold, false);
    }

    /**
     * Text width in HUD units at scale sc; callers multiply by their own scale elsewhere when they
     * use d.textWidth directly.
     */
    static float width(DuelDraw d, String s, float sc, boolean bold) { return d.textWidth(s, bold) * sc; }

    /** A parallelogram, with an optional border drawn behind it. */
    static void slant(DuelDraw d, float x0, float y0, float x1, float y1, float skew, int fill, int border) {
        // A border whose alpha byte is 0 (callers pass 0) skips the extra quad entirely.
        if (border >>> 24 != 0) {
            // The border quad is the fill grown by one unit on each side, with the slanted corners
            // moved 1.2 further so the edge width looks even along the skew.
            d.quad(x0 + skew - 1.2f, y0 - 1, x1 + 1, y0 - 1, x1 - skew + 1.2f, y1 + 1, x0 - 1, y1 + 1, border);
        }
        // Top edge runs from x0 + skew to x1 and bottom from x0 to x1 − skew, so a positive skew
        // leans the shape right.
        d.quad(x0 + skew, y0, x1, y0, x1 - skew, y1, x0, y1, fill);
    }

    /** Horizontal-gradient parallelogram. */
    static void slantH(DuelDraw d, float x0, float y0, float x1, float y1, float skew, int left, int right) {
        // Same corner layout as slant, with left and right colours passed to quadH for a
        // horizontal gradient.
        d.quadH(x0 + skew, y0, x1, y0, x1 - skew, y1, x0, y1, left, right);
    }

    /** A Pokéball: two half-discs, a band and a hub. State 0 normal, 1 statused, 2 fainted, 3 empty slot. */
    static void ball(DuelDraw d, float cx, float cy, float r, int state, float spin, float a) {
        // An empty slot is only a grey ring one unit thick; none of the ball layers below are
        // drawn.
        if (state == 3) { // empty slot: an outline
            d.ring(cx, cy, r - 1.1f, r, 0, 360, alpha(0xFF6E6E7A, a), alpha(0xFF6E6E7A, a));
            return;
        }
        // Fainted (state 2) greys both halves and the hub and drops the gloss highlight.
        boolean dead = state == 2;
        int top = dead ? 0xFF55555E : 0xFFE8463C, bot = dead ? 0xFF8A8A92 : 0xFFF4F4F4;
        // A dark disc one unit larger than the ball forms its outline.
        d.disc(cx, cy, r + 1, alpha(INK, a));
        // The two half-discs split at spin ± 90 degrees, so spin rotates the colour boundary, and
        // each half shades toward a slightly darker copy of its colour.
        d.ring(cx, cy, 0, r, spin - 90, spin + 90, alpha(top, a), alpha(darken(top, 0.25f), a));
        d.ring(cx, cy, 0, r, spin + 90, spin + 270, alpha(bot, a), alpha(darken(bot, 0.2f), a));
        // The equator band — rotated by spin so the ball visibly tumbles through the arc.
        float rad = (float) Math.toRadians(spin + 90);
        // (bx, by) is the unit direction along the equator for the current spin; at spin 0 it is
        // (1, 0), a horizontal band.
        float bx = (float) Math.sin(rad), by = (float) -Math.cos(rad);
        // (px, py) is perpendicular to the band, and th is its half-thickness: 16% of the radius,
        // but never thinner than 0.6.
        float px = -by, py = bx, th = Math.max(0.6f, r * 0.16f);
        // The four corners are both ends of the equator pushed ± th along the perpendicular,
        // giving a band of width 2·th across the whole ball.
        d.quad(cx - bx * r + px * th, cy - by * r + py * th, cx + bx * r + px * th, cy + by * r + py * th,
                cx + bx * r - px * th, cy + by * r - py * th, cx - bx * r - px * th, cy - by * r - py * th, alpha(INK, a));
        // Dark hub, then a smaller light button inside it.
        d.disc(cx, cy, r * 0.38f, alpha(INK, a));
        d.disc(cx, cy, r * 0.24f, alpha(dead ? 0xFFB0B0B8 : 0xFFFFFFFF, a));
        // A soft gloss spot toward the upper left, fading to transparent at its edge.
        if (!dead) d.ring(cx - r * 0.35f, cy - r * 0.42f, 0, r * 0.22f, 0, 360, alpha(0x90FFFFFF, a), alpha(0x00FFFFFF, a));
        // Statused (state 1) adds an orange dot at the upper right, at least 1.4 in radius so it
        // stays visible on small balls.
        if (state == 1) d.disc(cx + r * 0.75f, cy - r * 0.75f, Math.max(1.4f, r * 0.32f), alpha(0xFFFF9A3D, a));
    }

    /** Colour for each Pokémon type. */
    static int typeColor(String type) {
        // A null type falls through to the default grey, like any unknown name.
        return switch (type == null ? "" : type) {
            case "fire" -> 0xFFFF6B3D;          case "water" -> 0xFF4F9BFF;
            case "electric" -> 0xFFF2C230;      case "grass" -> 0xFF4FB84F;
            case "ice" -> 0xFF5ECFDA;           case "fighting" -> 0xFFD2453C;
            case "poison" -> 0xFFA54FC4;        case "ground" -> 0xFFCF9A48;
            case "flying" -> 0xFF8296E8;        case "psychic" -> 0xFFF2507E;
            case "bug" -> 0xFF95B020;           case "rock" -> 0xFFAE9650;
            case "ghost" -> 0xFF6A55A6;         case "dragon" -> 0xFF6545F0;
            case "dark" -> 0xFF5A4A42;          case "steel" -> 0xFF8F9BB0;
            case "fairy" -> 0xFFEC8ED2;         default -> 0xFFA8A890;
        };
    }

    /**
     * Display-only type effectiveness, so the menu can tag a move before you commit. Only the type
     * chart is considered.
     */
    static double effectiveness(String move, String defTypes) {
        // Starts at neutral 1 and multiplies once per defending type, so dual types stack. For
        // example, ice against "dragon flying" gives 2 × 2 = 4, fire against "water rock" gives
        // 0.5 × 0.5 = 0.25, and fighting against "normal ghost" gives 2 × 0 = 0.
        double m = 1;
        // defTypes must be non-null because split is called on it; blank entries from repeated
        // spaces are skipped.
        for (String t : defTypes.split(" ")) {
            if (t.isBlank()) continue;
            // Immunity is checked first, so an immune pair is 0 even when the same pair also
            // appears in another table.
            if (has(IMMUNE, move, t)) m *= 0;
            else if (has(SUPER, move, t)) m *= 2;
            else if (has(WEAK, move, t)) m *= 0.5;
        }
        return m;
    }

    // Super-effective / resisted / immune, keyed attacker->targets.
    private static final Map<String, String> SUPER = Map.ofEntries(
            Map.entry("fire", "grass ice bug steel"), Map.entry("water", "fire ground rock"),
            Map.entry("electric", "water flying"), Map.entry("grass", "water ground rock"),
            Map.entry("ice", "grass ground flying dragon"), Map.entry("fighting", "normal ice rock dark steel"),
            Map.entry("poison", "grass fairy"), Map.entry("ground", "fire electric poison rock steel"),
            Map.entry("flying", "grass fighting bug"), Map.entry("psychic", "fighting poison"),
            Map.entry("bug", "grass psychic dark"), Map.entry("rock", "fire ice flying bug"),
            Map.entry("ghost", "psychic ghost"), Map.entry("dragon", "dragon"),
            Map.entry("dark", "psychic ghost"), Map.entry("steel", "ice rock fairy"),
            Map.entry("fairy", "fighting dragon dark"));
    /**
     * Each key is an attacking type and each value is a space-separated list of defending types it
     * is resisted by. An attacker missing from a map simply has no entries there; normal, for
     * example, has no super-effective row.
     */
    private static final Map<String, String> WEAK = Map.ofEntries(
            Map.entry("normal", "rock steel"), Map.entry("fire", "fire water rock dragon"),
            Map.entry("water", "water grass dragon"), Map.entry("electric", "electric grass dragon"),
            Map.entry("grass", "fire grass poison flying bug dragon steel"), Map.entry("ice", "fire water ice steel"),
            Map.entry("fighting", "poison flying psychic bug fairy"), Map.entry("poison", "poison ground rock ghost"),
            Map.entry("ground", "grass bug"), Map.entry("flying", "electric rock steel"),
            Map.entry("psychic", "psychic steel"), Map.entry("bug", "fire fighting poison flying ghost steel fairy"),
            Map.entry("rock", "fighting ground steel"), Map.entry("ghost", "dark"),
            Map.entry("dragon", "steel"), Map.entry("dark", "fighting dark fairy"),
            Map.entry("steel", "fire water electric steel"), Map.entry("fairy", "fire poison steel"));
    /**
     * Pairs listed here score 0, which the move card shows as NO EFFECT.
     */
    private static final Map<String, String> IMMUNE = Map.ofEntries(
            Map.entry("normal", "ghost"), Map.entry("electric", "ground"),
            Map.entry("fighting", "ghost"), Map.entry("poison", "steel"),
            Map.entry("ground", "flying"), Map.entry("psychic", "dark"),
            Map.entry("ghost", "normal"), Map.entry("dragon", "fairy"));

    /**
     * Exact word match against the space-separated list, so a partial name such as "ice" never
     * matches "ice2". An absent key means no match.
     */
    private static boolean has(Map<String, String> map, String key, String t) {
        String v = map.get(key);
        if (v == null) return false;
        for (String s : v.split(" ")) if (s.equals(t)) return true;
        return false;
    }

    // --- Plate positions ------------------------------------------------------------------------------

    /** Where each plate sits on screen this frame, by side — popups read it so a number rises out of its
     *  target's card. {-1,-1} until a plate has been drawn. */
    static final float[][] plateAt = {{-1, -1}, {-1, -1}};

    /** Model pose angles for the two trainers. */
    static final float MY_TILT = -16, FOE_YAW = 205, FOE_TILT = -9;

    // --- Name plates ----------------------------------------------------------------------------------

    private static void plates(Scaled s, long now, float dt) {
        // Far first, so the near fighter's plate overlaps the far one's.
        for (int side : new int[]{DuelClient.foe(), DuelClient.mySide}) {
            // Views are indexed by side; a side whose name is empty has nothing to show and is
            // skipped.
            DuelClient.View v = DuelClient.views[side];
            if (v.name.isEmpty()) continue;
            boolean mine = side == DuelClient.mySide;
            // Screen point above the fighter, or the fixed fallback when projection fails.
            float[] p = anchor(side, s);
            float cx = p[0], cy = p[1];
            float W = mine ? 128f : 118f, H = mine ? 35f : 27f;
            // Keeps the whole card on screen. For the own card (W 128) on a 400-wide space, cx
            // stays within 70..330, and cy stays between H + 34 and 50 above the bottom.
            cx = clamp(cx, W / 2 + 6, s.w() - W / 2 - 6);
            cy = clamp(cy, H + 34, s.h() - 50);

            float a = 1, sc = 1, dy = 0;
            // Before appearAt nothing is drawn and plateAt keeps its previous value.
            if (now >= v.appearAt) {
                // For the first 260 ms the card scales from 0.55 with an overshoot and fades in at
                // twice that rate, so it is fully opaque by 130 ms.
                float in = (now - v.appearAt) / 260f;
                if (in < 1) { sc = 0.55f + 0.45f * back(in); a = clamp(in * 2, 0, 1); }
                if (v.goneAt >= 0) {
                    // Once goneAt is set, the card fades over 420 ms while sinking 14 units on a
                    // quadratic curve, then is skipped altogether.
                    float out = (now - v.goneAt) / 420f;
                    if (out >= 1) continue;
                    a *= 1 - out; dy = out * out * 14;
                }
                if (DuelClient.winner >= 0) {
                    // After a result the cards wait 700 ms past endAt and then fade over 400 ms.
                    float out = clamp((now - DuelClient.endAt - 700) / 400f, 0, 1);
                    if (out >= 1) continue;
                    a *= 1 - out;
                }
                float shake = 0;
                long sinceHit = now - v.hitAt;
                // A decaying horizontal wobble of up to ±3 units for 380 ms after the latest hit.
                if (sinceHit < 380) shake = (float) Math.sin(sinceHit / 22.0) * 3 * (1 - sinceHit / 380f);

                // HP catches up smoothly: the visible bar chases the real value at ~0.9 max-HP a second,
                // and the lag layer behind it shows how much was just lost.
                float target = v.hp;
                // A negative shown marks an uninitialised bar, so the first drawn frame snaps
                // straight to the real HP instead of animating from 0.
                if (v.shown < 0) v.shown = target;
                // HP moved per frame. With max 120 and dt 16 ms this is 108 × 0.016 ≈ 1.73, so a
                // 60-HP hit drains in about 35 frames (0.56 s). The 0.6 floor keeps very low
                // max-HP values moving.
                float speed = Math.max(0.6f, v.max * 0.9f) * dt / 1000f;
                if (v.shown > target) v.shown = Math.max(target, v.shown - speed);
                else if (v.shown < target) v.shown = Math.min(target, v.shown + speed);
                // The lag layer never sits below the visible bar, so healing pulls it up at once.
                if (v.lag < v.shown) v.lag = v.shown;
                // The lag layer holds for 450 ms after lagAt, then drains 1.3 times faster than
                // the bar until it meets it.
                if (now - v.lagAt > 450) v.lag = Math.max(v.shown, v.lag - speed * 1.3f);

                // Stores roughly the top centre of the card for popups, including the shake and
                // sink but not the entrance scale.
                plateAt[side][0] = cx + shake;
                plateAt[side][1] = cy - H - 8 + dy;

                DuelDraw d = s.d();
                d.push();
                // Translating before scaling makes the pop-in grow around the stem point (cx, cy),
                // not the card's corner.
                d.translate(cx + shake, cy + dy);
                d.scale(sc);
                plate(d, v, mine, W, H, a, now);
                d.pop();
            }
        }
    }

    /** Where a fighter's plate anchors: projected from just above its position in the world. Falls back
     *  to fixed screen fractions when the point can't be projected. */
    static float[] anchor(int side, Scaled s) {
        class_243 pos = DuelClient.monPos(side, DuelWorld.partial());
        float top = DuelClient.monHeight(side);
        float[] p = DuelWorld.project(pos.method_1031(0, top + 0.3, 0), s.w(), s.h());
        if (p == null || p[3] < 1) {
            boolean mine = side == DuelClient.mySide;
            return new float[]{s.w() * (mine ? 0.42f : 0.6f), s.h() * (mine ? 0.5f : 0.3f)};
        }
        return p;
    }

    private static void plate(DuelDraw d, DuelClient.View v, boolean mine, float W, float H, float a, long now) {
        // Card coordinates are relative to the stem point: the card spans y from −H − 7 to −7,
        // leaving room for the stem below it.
        float x0 = -W / 2, x1 = W / 2, y0 = -H - 7, y1 = -7;
        int accent = mine ? 0xFF7FD8FF : 0xFFFF8A80;

        d.rect(x0 + 2, y0 + 3, x1 + 3, y1 + 3, alpha(0x70000000, a));                    // drop shadow
        // A tapering dark stem points down at the fighter; the cream quad a few lines below fills
        // its inside.
        d.quad(-6, y1, 6, y1, 0.5f, y1 + 7.5f, -0.5f, y1 + 7.5f, alpha(INK, a));         // stem to the battler
        d.rect(x0 - 1, y0 - 1, x1 + 1, y1 + 1, alpha(INK, a));                           // outer rim
        d.rect(x0, y0, x1, y1, alpha(CREAM, a), alpha(CREAM2, a));                       // fill
        d.quad(-4.5f, y1 - 0.5f, 4.5f, y1 - 0.5f, 0.3f, y1 + 5.5f, -0.3f, y1 + 5.5f, alpha(CREAM2, a));
        d.rect(x0, y0, x1, y0 + 1, alpha(WHITE, a));                                     // top highlight
        // The own card gets a light-blue accent bar and the foe's a salmon one.
        d.rect(x0, y0, x0 + 3, y1, alpha(accent, a), alpha(darken(accent, 0.3f), a));    // side bar
        d.rect(x0 - 1, y0 - 1, x0, y0, alpha(0, a));

        // Name, shiny star, and the level number.
        String name = v.name;
        float nx = x0 + 7, ny = y0 + 4;
        // Name in bold ink at the left; nw is measured at scale 1 because the name is drawn at 1.
        d.text(name, nx, ny, 1f, alpha(INK, a), true, false);
        float nw = d.textWidth(name, true);
        // The star follows the measured name width with a two-unit gap.
        if (v.shiny) d.text("★", nx + nw + 2, ny, 1f, alpha(0xFFE0A41E, a), false, false);
        // The level is right-aligned five units from the edge, with a smaller "Lv" tag placed 11
        // units before it.
        String lv = String.valueOf(v.level);
        float lw = d.textWidth(lv, true);
        d.text(lv, x1 - 5 - lw, ny, 1f, alpha(INK, a), true, false);
        d.text("Lv", x1 - 5 - lw - 11, ny + 1.6f, 0.72f, alpha(0xFF5A5866, a), true, false);

        // Type badges.
        float gx = x0 + 7;
        // One 9×1.5 colour bar per listed type, ten units apart; blank entries from extra spaces
        // are skipped.
        for (String ty : v.types.split(" ")) {
            if (ty.isBlank()) continue;
            d.rect(gx, y0 + 13.5f, gx + 9, y0 + 15, alpha(typeColor(ty), a));
            gx += 10;
        }

        // HP row: status chip, HP tag, bar, numbers.
        float by = y0 + 17, bx0 = x0 + 7;
        // When a status is present its chip comes first and pushes the HP tag and bar right by its
        // width plus 3.
        if (!v.status.isEmpty()) {
            String st = DuelClient.statusLabel(v.status);
            int sc = DuelClient.statusColor(v.status);
            float sw = d.textWidth(st, true) * 0.68f + 5;
            d.rect(bx0, by - 0.5f, bx0 + sw, by + 7, alpha(sc, a), alpha(darken(sc, 0.25f), a));
            d.text(st, bx0 + 2.5f, by + 1f, 0.68f, alpha(0xFFFFFFFF, a), true, false);
            bx0 += sw + 3;
        }
        d.rect(bx0, by - 0.5f, bx0 + 13, by + 7, alpha(0xFF2E2C38, a));
        d.text("HP", bx0 + 2, by + 1f, 0.68f, alpha(0xFFFFC53D, a), true, false);
        float bx = bx0 + 14, bxe = x1 - 6;
        // Both fractions divide by at least 1, so a max of 0 cannot divide by zero, and both are
        // clamped to 0..1.
        float pct = clamp(v.shown / Math.max(1, v.max), 0, 1), lag = clamp(v.lag / Math.max(1, v.max), 0, 1);
        d.rect(bx - 1, by - 1, bxe + 1, by + 7.5f, alpha(INK, a));
        d.rect(bx, by, bxe, by + 6.5f, alpha(0xFF3C3A46, a), alpha(0xFF2C2A34, a));
        float fw = bxe - bx;
        // A pale bar drawn to the lag fraction first; the coloured bar on top covers all of it
        // except the just-lost slice.
        d.rect(bx, by, bx + fw * lag, by + 6.5f, alpha(0xFFFFF0E8, a)); // the chunk being lost
        int c1, c2;
        // Green above 50%, yellow above 20%, red otherwise. A living own fighter in the red blinks
        // lighter every 260 ms as a warning.
        if (pct > 0.5f) { c1 = 0xFF5BE07A; c2 = 0xFF2EA04C; }
        else if (pct > 0.2f) { c1 = 0xFFFFD447; c2 = 0xFFD39A1C; }
        else { c1 = 0xFFFF5A50; c2 = 0xFFB82A2A; if (mine && v.hp > 0 && (now / 260) % 2 == 0) { c1 = 0xFFFF8A80; c2 = 0xFFE04040; } }
        // For 500 ms after healAt the top colour fades from pale green back to its normal shade.
        if (now - v.healAt < 500) c1 = mix(c1, 0xFFB8FFC8, 1 - (now - v.healAt) / 500f);
        d.rect(bx, by, bx + fw * pct, by + 6.5f, alpha(c1, a), alpha(c2, a));
        d.rect(bx, by, bx + fw * pct, by + 1.5f, alpha(0x70FFFFFF, a)); // sheen
        // Eleven thin dark ticks split the bar into twelve segments.
        for (int i = 1; i < 12; i++) d.rect(bx + fw * i / 12, by, bx + fw * i / 12 + 0.6f, by + 6.5f, alpha(0x30000000, a));
        // Numbers only on your own card.
        if (mine) {
            // Shows the animated value, rounded and floored at 0, against the max, so the number
            // counts down with the bar.
            String n = Math.round(Math.max(0, v.shown)) + " / " + v.max;
            float tw = d.textWidth(n, true) * 0.85f;
            d.text(n, x1 - 6 - tw, by + 9.5f, 0.85f, alpha(INK, a), true, false);
        }

        // Non-zero stat stages as a row of coloured chips under the plate.
        float sx = x0 + 2, sy = y1 + (mine ? 3 : 3);
        // Only indices 1 to 5 are read; index 0 of stage is never shown, and zero stages are
        // skipped.
        for (int i = 1; i <= 5; i++) {
            int st = v.stage[i];
            if (st == 0) continue;
            // Label plus signed stage, for example "ATK+2" or "SPE-1"; a negative number already
            // carries its own minus sign.
            String lab = new String[]{"", "ATK", "DEF", "SPA", "SPD", "SPE"}[i] + (st > 0 ? "+" : "") + st;
            float lw2 = d.textWidth(lab, true) * 0.62f + 4;
            int col = st > 0 ? 0xFFE8783C : 0xFF3C8CE8;
            d.rect(sx, sy, sx + lw2, sy + 7, alpha(col, a * 0.95f));
            d.text(lab, sx + 2, sy + 1.2f, 0.62f, alpha(WHITE, a), true, false);
            sx += lw2 + 2;
        }
    }


    // --- Floating numbers -----------------------------------------------------------------------------

    private static void popups(Scaled s, long now) {
        DuelDraw d = s.d();
        // Count per side so several popups stack upward instead of overlapping.
        int[] count = new int[2];
        // Each popup lives 1500 ms; ones with a future timestamp or older than that are skipped.
        for (DuelClient.Popup p : DuelClient.popups) {
            long age = now - p.at;
            if (age < 0 || age > 1500) continue;
            // The low bit maps side to 0 or 1 so it indexes plateAt safely.
            int side = p.side & 1;
            float[] at = plateAt[side];
            // A side whose plate has never been drawn still holds −1, so its popups are not shown.
            if (at[0] < 0) continue;
            // Full opacity for the first 75% (1125 ms), then a linear fade over the last 375 ms.
            float t = age / 1500f, a = t < 0.75f ? 1 : 1 - (t - 0.75f) / 0.25f;
            // Rises 10 units on an ease over the first 500 ms, plus a steady 6-unit drift across
            // its whole life.
            float rise = ease(Math.min(1, age / 500f)) * 10 + t * 6;
            // Big popups are drawn at 1.25 and others at 0.95; both pop in from 60% with an
            // overshoot during the first 120 ms.
            float sc = (p.big ? 1.25f : 0.95f) * (age < 120 ? 0.6f + 0.4f * back(age / 120f) : 1f);
            float tw = s.d().textWidth(p.text, true) * sc;
            // count[side] grows by one per popup drawn, so three live popups on one side sit 0, 11
            // and 22 units above the base line in list order.
            float y = at[1] - 12 - rise - count[side]++ * 11;
            outlined(d, p.text, at[0] - tw / 2, y, sc, alpha(p.color, a), true, alpha(0xFF101018, a));
        }
    }

    // --- The two trainers -----------------------------------------------------------------------------
    // Each trainer is drawn as a model when one is available, otherwise as a 2D block figure.

    private static void trainers(Scaled s, long now, long t) {
        DuelDraw d = s.d();
        float h = s.h(), w = s.w();
        // This local k is the block figure's skin-pixel scale and hides the HUD's scale field
        // inside this method; the figure's 32 skin rows span 52% of the screen height.
        float k = h * 0.52f / 32f;                  // block-figure scale for your trainer
        // Yours slides in from the left after the intro.
        float slide = ease(clamp((t - 2900) / 650f, 0, 1));
        // slide runs 0 to 1 between 2900 and 3550 ms. x moves from just off the left edge (−16k −
        // 10) to 3.5% of the width, and y puts the figure's bottom 5.5 skin pixels below the
        // screen edge.
        float x = -16 * k - 10 + (w * 0.035f + 16 * k + 10) * slide, y = h - 26.5f * k;
        int pose = 0;
        float poseT = 0;
        // Pose 1 (throw) lasts 700 ms after this side's throw time, with poseT running 0 to 1.
        if (DuelClient.throwAt[DuelClient.mySide] >= 0) {
            long tt = now - DuelClient.throwAt[DuelClient.mySide];
            if (tt < 700) { pose = 1; poseT = tt / 700f; }
        }
        // A result overrides any throw: pose 2 for the winner, 3 for the loser, with poseT
        // counting seconds since endAt.
        if (DuelClient.winner >= 0) {
            pose = DuelClient.winner == DuelClient.mySide ? 2 : 3;
            poseT = (now - DuelClient.endAt) / 1000f;
        }
        // Model placement: height 0.66h, feet at 1.15h (below the screen edge), and an x that
        // slides in from 34% of the width further left.
        float mh = h * 0.66f, mx = w * 0.115f + (slide - 1f) * w * 0.34f;
        // The yaw sways ±3 degrees around 30 on a slow sine.
        float mfeet = h * 1.15f, myaw = 30 + 3 * (float) Math.sin(now / 2300.0);
        DuelTrainerPose mp = DuelTrainerPose.of(pose, poseT, now, 0);
        // Reset before drawing, so a frame that falls back to the block figure leaves the fixed
        // throw start in use.
        handAt[0] = null;
        // Your trainer as a model; if the model can't be drawn, fall back to the block figure.
        if (d.model(0, mx, mfeet, mh, myaw, MY_TILT, mp, sceneLight(), 1f)) {
            handAt[0] = mp.hand(mx, mfeet, mh, myaw, MY_TILT);
        } else {
            trainer(d, 0, x, y, k, pose, poseT, now, 1f);
        }

        // Theirs slides in from the right, and walks off once their ball has been thrown.
        float k2 = h * 0.22f / 32f;
        // −1 means this side has not thrown; otherwise it is milliseconds since the throw.
        long sinceFoeThrow = DuelClient.throwAt[DuelClient.foe()] >= 0
                ? now - DuelClient.throwAt[DuelClient.foe()] : -1;
        // fin brings the foe in between 3000 and 3650 ms. fout walks them off over 500 ms,
        // starting 650 ms after their throw.
        float fin = ease(clamp((t - 3000) / 650f, 0, 1));
        float fout = sinceFoeThrow < 0 ? 0 : ease(clamp((sinceFoeThrow - 650) / 500f, 0, 1));
        // At a result fout starts at 1 (off-screen) and eases back to 0 between 1200 and 1800 ms
        // after endAt, so the foe trainer returns for the ending.
        if (DuelClient.winner >= 0) fout = 1 - ease(clamp((now - DuelClient.endAt - 1200) / 600f, 0, 1));
        // Fully walked off draws nothing and returns before handAt[1] is touched, so handAt[1]
        // keeps the value from the last frame that drew the foe.
        if (fout >= 1) return;
        // Placed next to their fighter's projected position.
        float[] fa = anchor(DuelClient.foe(), s);
        // Sits 34 units right of the foe fighter's anchor, clamped so the figure stays on screen,
        // then pushed right by up to 45% of the width while sliding in or out.
        float fx = clamp(fa[0] + 34, 0, w - 16 * k2 - 4) + (1 - fin) * w * 0.45f + fout * w * 0.45f;
        float fy = clamp(fa[1] + 10, 40, h * 0.5f);
        int fpose = sinceFoeThrow >= 0 && sinceFoeThrow < 700 ? 1 : 0;
        if (DuelClient.winner >= 0) fpose = DuelClient.winner == DuelClient.foe() ? 2 : 3;
        // During a throw ft is throw progress 0..1; otherwise it is seconds since endAt, as for
        // your trainer.
        float ft = fpose == 1 ? sinceFoeThrow / 700f : (now - DuelClient.endAt) / 1000f;
        float fh = h * 0.25f;
        // Model feet sit at the bottom of the block figure's 32-pixel height and its x at the
        // figure's horizontal centre (8 skin pixels in).
        float ffx = fx + 8 * k2, ffeet = fy + 32 * k2;
        DuelTrainerPose op = DuelTrainerPose.of(fpose, ft, now, 1);
        handAt[1] = null;
        if (d.model(1, ffx, ffeet, fh, FOE_YAW, FOE_TILT, op, sceneLight(), 1f)) {
            handAt[1] = op.hand(ffx, ffeet, fh, FOE_YAW, FOE_TILT);
        } else {
            trainer(d, 1, fx, fy, k2, fpose, ft, now, 1f);
        }
    }

    /** Where each side's thrown ball begins, taken from the model's hand this frame. Null while the
     *  block figure is showing instead — then the ball leaves a fixed point. Index 0 = yours, 1 = theirs. */
    static final float[][] handAt = new float[2][];

    /** A block trainer built from the player's 64x64 skin, following a pose. */
    static void trainer(DuelDraw d, int who, float x, float y, float k, int pose, float t, long now, float a) {
        // Four-way silhouette outline: the figure shifted in each direction in a dark colour, then the
        // real one on top.
        float o = Math.max(0.9f, k * 0.22f);
        // Outline offset in screen units: 22% of a skin pixel, but never under 0.9 so small
        // figures keep a visible edge.
        int ol = alpha(0xE0101018, a);
        // Four shadow passes offset left, right, up and down, then the real pass, give a four-way
        // silhouette outline.
        for (int i = 0; i < 4; i++) {
            float ox = i == 0 ? -o : i == 1 ? o : 0, oy = i == 2 ? -o : i == 3 ? o : 0;
            body(d, who, x + ox, y + oy, k, pose, t, now, ol, true);
        }
        // The visible pass is tinted by the scene light with the caller's opacity.
        body(d, who, x, y, k, pose, t, now, alpha(sceneLight(), a), false);
    }

    /** The scene's lighting as a tint multiplier. White when no scene is active. */
    static int sceneLight() {
        // Outside an active scene or preview the tint is plain white.
        if (!DuelScene.active() && !DuelClient.preview) return 0xFFFFFFFF;
        float[] t = DuelScene.tint();
        // Each channel is 30% base plus 70% of the scene tint, capped at 255. A tint of 0.5 gives
        // 255 × 0.65 ≈ 165, and a tint of 0 still leaves 76, so the figure never goes fully black.
        float k = 0.7f;
        int r = (int) (255 * Math.min(1f, (1 - k) + k * t[0]));
        int g = (int) (255 * Math.min(1f, (1 - k) + k * t[1]));
        int b = (int) (255 * Math.min(1f, (1 - k) + k * t[2]));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static void body(DuelDraw d, int who, float x, float y, float k, int pose, float t, long now,
                             int tint, boolean shadowPass) {
        // Slim (Alex-style) skins have 3-pixel arms.
        boolean slim = d.slim(who);
        // Arm width in skin pixels: 3 for slim skins, 4 otherwise.
        float aw = slim ? 3 : 4;
        float breath = (float) Math.sin(now / 520.0) * 0.22f;     // idle motion, in skin pixels
        // Victory bounces the figure by up to 2.2 skin pixels, using the absolute sine of seconds
        // since the result.
        float jump = pose == 2 ? (float) Math.abs(Math.sin(t * Math.PI * 1.6)) * 2.2f : 0;
        float headDrop = pose == 3 ? 0.9f : 0;                    // defeat: head down

        float by = y - jump * k;
        // In the shadow pass shade and legTint equal the flat outline colour, so the whole
        // silhouette is one colour.
        int shade = shadowPass ? tint : darken(tint, 0.28f);
        int legTint = shadowPass ? tint : darken(tint, 0.12f);

        // The two trainers face opposite ways, so the skin regions used are mirrored between them.
        boolean front = who == 1;
        // Arms: throw, cheering, slack in defeat, or an idle sway.
        float armR = 0, armL = 0;
        if (pose == 1) {
            // The throw arm winds back to −170 degrees by t 0.35, swings to +60 by 0.55, then
            // eases back to 0 by t 1. The three pieces meet at −170 and at 60, so there is no
            // jump.
            armR = t < 0.35f ? -170 * ease(t / 0.35f) : t < 0.55f ? -170 + 230 * ((t - 0.35f) / 0.2f) : 60 * (1 - ease((t - 0.55f) / 0.45f));
        } else if (pose == 2) { armR = -160 + (float) Math.sin(t * 9) * 12; armL = 160 - (float) Math.sin(t * 9 + 1) * 12; } // cheering
        else if (pose == 3) { armR = 6; armL = -6; }                                    // slack in defeat
        else { armR = (float) Math.sin(now / 700.0) * 3; armL = -armR; }               // idle sway
        // Legs start 20 skin pixels below the body's top, under the 8-pixel head and the 12-pixel
        // torso.
        float legsY = by + 20 * k;

        // Legs, with their overlay layer slightly larger on top.
        if (!front) {
            // The near figure uses one set of skin regions for legs and their overlay; the overlay
            // copies are half a skin pixel wider and centred.
            d.skin(who, 28, 52, 4, 12, x + 4 * k, by + 20 * k, 4 * k, 12 * k, legTint, false);
            d.skin(who, 12, 20, 4, 12, x + 8 * k, by + 20 * k, 4 * k, 12 * k, legTint, false);
            d.skin(who, 12, 52, 4, 12, x + 4 * k - 0.25f * k, by + 20 * k, 4.5f * k, 12 * k, legTint, false);
            d.skin(who, 12, 36, 4, 12, x + 8 * k - 0.25f * k, by + 20 * k, 4.5f * k, 12 * k, legTint, false);
            d.skin(who, 24, 52, 4, 12, x + 3 * k, by + 20 * k, 1.1f * k, 12 * k, shade, false); // side strip
        } else {
            // The face-on figure reads the mirrored regions and has no side strip.
            d.skin(who, 4, 20, 4, 12, x + 4 * k, by + 20 * k, 4 * k, 12 * k, legTint, false);
            d.skin(who, 20, 52, 4, 12, x + 8 * k, by + 20 * k, 4 * k, 12 * k, legTint, false);
            d.skin(who, 4, 36, 4, 12, x + 4 * k - 0.25f * k, by + 20 * k, 4.5f * k, 12 * k, legTint, false);
            d.skin(who, 4, 52, 4, 12, x + 8 * k - 0.25f * k, by + 20 * k, 4.5f * k, 12 * k, legTint, false);
        }
        // Shading gradient over the legs, darker toward the feet.
        if (!shadowPass) {
            // Drawn only in the real pass, so the outline copies stay flat.
            d.rect(x + 4 * k, legsY, x + 12 * k, legsY + 12 * k, 0x18000000, 0x70000000);
        }

        // Torso and its overlay layer.
        float bodyY = by + breath * k;
        // The torso bobs with breath, while the legs stay fixed at by.
        if (!front) {
            d.skin(who, 32, 20, 8, 12, x + 4 * k, bodyY + 8 * k, 8 * k, 12 * k, tint, false);
            d.skin(who, 32, 36, 8, 12, x + 3.75f * k, bodyY + 8 * k, 8.5f * k, 12.25f * k, tint, false);
        } else {
            d.skin(who, 20, 20, 8, 12, x + 4 * k, bodyY + 8 * k, 8 * k, 12 * k, tint, false);
            d.skin(who, 20, 36, 8, 12, x + 3.75f * k, bodyY + 8 * k, 8.5f * k, 12.25f * k, tint, false);
        }
        if (!shadowPass) {
            d.rect(x + 4 * k, bodyY + 8 * k, x + 12 * k, bodyY + 20 * k, 0x08000000, 0x58000000);   // shading gradient
            d.rect(x + 11.2f * k, bodyY + 8 * k, x + 12 * k, bodyY + 20 * k, 0x30FFFFFF, 0x06FFFFFF); // edge highlight
        }

        // Arms — the skin regions swap with the facing, and the angles mirror for the front-facing figure.
        float lx = x + (4 - aw) * k, rx = x + 12 * k;
        // The slim and wide skin columns differ by one pixel for the near figure's arms; the
        // face-on figure uses fixed columns.
        if (!front) {
            arm(d, who, slim ? 43 : 44, 52, slim ? 59 : 60, 52, lx, bodyY + 8 * k, aw, k, armL, tint, shadowPass);
            arm(d, who, slim ? 51 : 52, 20, slim ? 51 : 52, 36, rx, bodyY + 8 * k, aw, k, armR, tint, shadowPass);
        } else {
            // The face-on figure swaps the arms and negates their angles, so its throwing arm
            // swings the mirrored way.
            arm(d, who, 44, 20, 44, 36, lx, bodyY + 8 * k, aw, k, -armR, tint, shadowPass);
            arm(d, who, 36, 52, 52, 52, rx, bodyY + 8 * k, aw, k, -armL, tint, shadowPass);
        }

        // Head and hat layer.
        float hy = bodyY + headDrop * k;
        // The near figure shows a shaded side strip, the back of the head and the hat layer;
        // headDrop lowers all of it in defeat.
        if (!front) {
            d.skin(who, 16, 8, 8, 8, x + 2.6f * k, hy, 1.6f * k, 8 * k, shade, false);   // side strip, shaded
            d.skin(who, 24, 8, 8, 8, x + 4 * k, hy, 8 * k, 8 * k, tint, false);          // back of the head
            d.skin(who, 56, 8, 8, 8, x + 3.5f * k, hy - 0.5f * k, 9 * k, 9 * k, tint, false); // hat layer
            if (!shadowPass) {
                d.rect(x + 4 * k, hy, x + 12 * k, hy + 8 * k, 0x00000000, 0x38000000);   // shading gradient
                d.rect(x + 11.2f * k, hy, x + 12 * k, hy + 8 * k, 0x34FFFFFF, 0x0AFFFFFF); // edge highlight
            }
        } else {                                   // face on
            d.skin(who, 8, 8, 8, 8, x + 4 * k, hy, 8 * k, 8 * k, tint, false);
            d.skin(who, 40, 8, 8, 8, x + 3.5f * k, hy - 0.5f * k, 9 * k, 9 * k, tint, false);
        }

        // The ball in hand during the first half of the throw.
        if (pose == 1 && t < 0.5f && !shadowPass) {
            // Uses the same angle as the throwing arm, so the ball follows the hand while it is
            // held.
            float ang = (float) Math.toRadians(armR);
            float py = bodyY + 9 * k;
            // The hand is 11 skin pixels down the arm from the shoulder pivot. The sine term flips
            // sign with facing to match the mirrored arm angle.
            float hx = front ? lx + aw * k / 2 + (float) Math.sin(ang) * 11 * k
                             : rx + aw * k / 2 - (float) Math.sin(ang) * 11 * k;
            float hyy = py + (float) Math.cos(ang) * 11 * k;
            // Radius 1.3 skin pixels, at least 2.5 units, drawn as a normal unspun ball.
            ball(d, hx, hyy, Math.max(2.5f, k * 1.3f), 0, 0, 1);
        }
    }

    /** One arm rotated about its shoulder — limb, sleeve overlay, and a shading band. */
    private static void arm(DuelDraw d, int who, float u, float v, float ou, float ov, float x, float y,
                            float aw, float k, float deg, int tint, boolean shadowPass) {
        // Isolates the rotation so later parts are drawn unrotated.
        d.push();
        // The pivot sits at the arm's horizontal centre, one skin pixel below its top. Translating
        // there, rotating, then translating back turns the limb about that point.
        d.translate(x + aw * k / 2, y + k);       // pivot at the shoulder
        d.rotate(deg);
        d.translate(-aw * k / 2, -k);
        d.skin(who, u, v, aw, 12, 0, 0, aw * k, 12 * k, tint, false);
        // The sleeve overlay is half a skin pixel wider and a quarter taller than the limb, offset
        // left by a quarter, so it covers the limb's edges.
        d.skin(who, ou, ov, aw, 12, -0.25f * k, 0, (aw + 0.5f) * k, 12.25f * k, tint, false);
        if (!shadowPass) d.rect(0, 0, aw * k, 12 * k, 0x10000000, 0x60000000);   // shading band
        d.pop();
    }

    // --- Thrown Pokéballs — the arc, then the burst ---------------------------------------------------

    private static void thrownBalls(Scaled s, long now) {
        DuelDraw d = s.d();
        for (int side = 0; side < 2; side++) {
            // A negative throw time means the side has not thrown, so nothing is drawn.
            long ta = DuelClient.throwAt[side];
            if (ta < 0) continue;
            long t = now - ta;
            // Visible from 150 to 900 ms after the throw: the flight is 150–420 ms and the burst
            // 420–900 ms.
            if (t < 150 || t > 900) continue;

            // Start from the model's hand if known, otherwise from a fixed point.
            boolean mine = side == DuelClient.mySide;
            // Fixed start points are used when the model's hand is unknown; handAt is read from
            // this frame because trainers runs earlier in render.
            float sx = mine ? s.w() * 0.2f : s.w() * 0.78f;
            float sy = mine ? s.h() * 0.45f : s.h() * 0.2f;
            float[] hand = handAt[mine ? 0 : 1];
            if (hand != null) { sx = hand[0]; sy = hand[1]; }
            // Aim just above the fighter's feet.
            class_243 ground = DuelClient.monPos(side, DuelWorld.partial());
            // Aims at a point built from the fighter's ground position plus 0.25, falling back to
            // fixed fractions if projection fails.
            float[] e = DuelWorld.project(ground.method_1031(0, 0.25, 0), s.w(), s.h());
            float ex = e == null ? s.w() * (mine ? 0.42f : 0.6f) : e[0];
            float ey = e == null ? s.h() * (mine ? 0.75f : 0.45f) : e[1];
            if (t <= 420) {
                // f runs 0 to 1 over the 270 ms flight, and x and y lerp from start to target.
                float f = (t - 150) / 270f;
                float x = sx + (ex - sx) * f;
                // Subtracting sin(πf) lifts the path into an arc peaking at 18% of the screen
                // height halfway through.
                float y = sy + (ey - sy) * f - (float) Math.sin(f * Math.PI) * s.h() * 0.18f; // the arc
                // The own ball shrinks from 6.5 to 4 as it flies away; the foe's stays at 3.2.
                // Spin reaches 900 degrees (two and a half turns) by landing.
                float r = mine ? 6.5f - 2.5f * f : 3.2f;
                ball(d, x, y, r, 0, f * 900, 1);
            } else {
                // f runs 0 to 1 over the 480 ms burst; everything fades with 1 − f.
                float f = (t - 420) / 480f;                       // the burst
                if (f >= 1) continue;
                // The ring grows from radius 4 to 38, centred six units above the landing point,
                // while the core disc shrinks from 6 to 0.
                float r = 4 + ease(f) * 34;
                d.ring(ex, ey - 6, r * 0.6f, r, 0, 360, alpha(0x00FFFFFF, 1 - f), alpha(0xFFFFFFFF, (1 - f) * 0.9f));
                d.disc(ex, ey - 6, 6 * (1 - f), alpha(0xFFFFFFFF, 1 - f));
                // Eight sparkles at 45-degree steps, offset 22 degrees, fly out from 8 to 38
                // units.
                for (int i = 0; i < 8; i++) {                     // sparkles
                    double an = Math.toRadians(i * 45 + 22);
                    float rr = 8 + ease(f) * 30;
                    float px = ex + (float) Math.sin(an) * rr, py = ey - 6 - (float) Math.cos(an) * rr;
                    d.rect(px - 1, py - 1, px + 1, py + 1, alpha(0xFFFFF4C0, 1 - f));
                }
            }
        }
    }

    // --- Battle log dialogue box ----------------------------------------------------------------------

    private static void log(Scaled s, long now, boolean ending) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        // Width is 31% of the screen, held between 160 and 220, right-aligned six units from the
        // edge.
        float lw = clamp(w * 0.31f, 160, 220);
        float x1 = w - 6, x0 = x1 - lw;
        // The box stack grows upward from this y, so lowering bottom raises nothing; only smaller
        // values move it up.
        float bottom = h * 0.52f;
        int maxLines = 4;
        if (DuelClient.reqKind >= 0 && menu == Menu.FIGHT) {
            // Keeps the log above the move grid and its info card: 32 bottom margin, 56 for two
            // 28-tall rows, 6 gap, 30 for the card and 8 spare. At h 360 this is 228, so the
            // default 187 is kept.
            bottom = Math.min(bottom, h - 32 - 56 - 6 - 30 - 8);
            maxLines = 2;
        }
        if (DuelClient.reqKind >= 0 && (menu == Menu.PARTY || menu == Menu.RUN)) {
            // The party and run panels are taller, so the log is held above 40% of the height and
            // cut to two lines.
            bottom = Math.min(bottom, h * 0.4f);
            maxLines = 2;
        }
        // During the ending the log moves up to 30% with two lines so it stays clear of the result
        // text.
        if (ending) { bottom = h * 0.3f; maxLines = 2; }

        // Lines to show, newest last; during input a prompt line is appended.
        List<DuelClient.Line> lines = DuelClient.log;
        int n = lines.size();
        List<DuelClient.Line> show = new ArrayList<>();
        // Takes only the last maxLines entries, oldest first; an empty log gives an empty list.
        for (int i = Math.max(0, n - maxLines); i < n; i++) {
            show.add(lines.get(i));
        }
        // While input is awaited a prompt is appended as the newest line: a send-out prompt for
        // reqKind 1 or when no active member is known, otherwise a question naming the active
        // member.
        if (DuelClient.reqKind >= 0 && !ending) {
            List<DuelClient.Run> r = new ArrayList<>();
            DuelClient.TeamMon m = DuelClient.activeMon();
            if (DuelClient.reqKind == 1 || m == null) {
                r.add(new DuelClient.Run("Choose a Pokémon to send out!", GOLD, true));
            } else {
                r.add(new DuelClient.Run("What will ", WHITE, false));
                r.add(new DuelClient.Run(m.name, 0xFF7FD8FF, true));
                r.add(new DuelClient.Run(" do?", WHITE, false));
            }
            // The prompt is stamped with reqAt, so it types out from when the request arrived.
            show.add(new DuelClient.Line(r, GOLD, DuelClient.reqAt));
            // Trims from the front, so the prompt stays and the oldest log line is dropped to keep
            // maxLines.
            while (show.size() > maxLines) {
                show.remove(0);
            }
        }

        // Draw bottom-up.
        float y = bottom;
        float avail = lw - 16;
        // Walks from newest to oldest, moving y up by each box's height.
        for (int i = show.size() - 1; i >= 0; i--) {
            DuelClient.Line line = show.get(i);
            boolean newest = (i == show.size() - 1);
            List<List<DuelClient.Run>> rows = wrap(d, line.runs, avail);
            // Each wrapped row takes 10.5 units plus 4 of padding; a two-row line is 25 units
            // tall.
            float lh2 = 10.5f * rows.size() + 4;
            // Stops once a box would reach above y 30, keeping the log below the turn banner at y
            // 8–31.
            if (y - lh2 < 30) break;
            y -= lh2;
            float age = now - line.at;
            // Older lines dim by 0.16 per step back from 0.92, never below 0.35. With four lines
            // the alphas are 0.44, 0.60, 0.76 and 1.
            float a = newest ? 1 : Math.max(0.35f, 0.92f - (show.size() - 1 - i) * 0.16f);
            // New lines slide in from 14 units right over 180 ms, starting at 30% opacity.
            float slideIn = 1 - ease(clamp(age / 180f, 0, 1));
            float xo = slideIn * 14;
            a *= 1 - slideIn * 0.7f;

            int bg = newest ? 0xE81A1926 : 0xC8101018;
            slant(d, x0 + xo, y, x1 + xo, y + lh2, 5, alpha(bg, a), 0);
            // A thin slanted accent stripe in the line's accent colour along the left edge.
            d.quad(x0 + xo + 1, y + lh2, x0 + xo + 5, y, x0 + xo + 7.5f, y, x0 + xo + 3.5f, y + lh2, alpha(line.accent, a));
            if (newest) d.rect(x0 + xo + 6, y, x1 + xo, y + 0.8f, alpha(0x40FFFFFF, a));

            // Text — the newest line types out, the rest are instant.
            int typed = newest ? (int) Math.min(line.len, Math.max(0f, age) * 0.075f) : line.len;
            float ty = y + 3;
            // left counts the typed characters still to spend across runs and rows; a run is cut
            // with substring once the budget runs short.
            int left = typed;
            for (List<DuelClient.Run> row : rows) {
                float tx = x0 + xo + 10;
                for (DuelClient.Run r : row) {
                    // Once the budget is spent, the remaining runs on this row are skipped; later
                    // rows draw nothing either.
                    if (left <= 0) break;
                    String txt = r.text().length() > left ? r.text().substring(0, left) : r.text();
                    left -= r.text().length();
                    d.text(txt, tx, ty, 1, alpha(r.color(), a), r.bold(), true);
                    tx += d.textWidth(txt, r.bold());
                }
                ty += 10.5f;
            }
            // The advance marker blinks every 400 ms only after the newest line has fully typed
            // out, and never while input is awaited.
            if (newest && typed >= line.len && (now / 400) % 2 == 0 && DuelClient.reqKind < 0) {
                d.text("▼", x1 + xo - 10, y + lh2 - 8.5f, 0.7f, alpha(GOLD, a), false, false);
            }
            y -= 2;
        }
    }

    static List<List<DuelClient.Run>> wrap(DuelDraw d, List<DuelClient.Run> runs, float avail) {
        List<List<DuelClient.Run>> rows = new ArrayList<>();
        List<DuelClient.Run> row = new ArrayList<>();
        float x = 0;
        for (DuelClient.Run r : runs) {
            // The lookbehind split keeps each space attached to the word before it, so "What will
            // " becomes "What " and "will ".
            String[] words = r.text().split("(?<= )");
            StringBuilder cur = new StringBuilder();
            for (String wd : words) {
                float ww = d.textWidth(wd, r.bold());
                // Breaks only when the row already has content (x > 0), so a word wider than avail
                // still sits alone on its own row. With avail 40 and 15-wide words, "aa bb cc "
                // gives "aa bb " then "cc ".
                if (x + ww > avail && x > 0) {
                    if (cur.length() > 0) row.add(new DuelClient.Run(cur.toString(), r.color(), r.bold()));
                    rows.add(row);
                    row = new ArrayList<>();
                    cur = new StringBuilder();
                    x = 0;
                    // The word opening a new row loses its leading whitespace and is re-measured.
                    wd = wd.stripLeading();
                    ww = d.textWidth(wd, r.bold());
                }
                cur.append(wd);
                x += ww;
            }
            if (cur.length() > 0) row.add(new DuelClient.Run(cur.toString(), r.color(), r.bold()));
        }
        // Always returns at least one row, so empty input still yields one empty row for the
        // caller's height sum.
        if (!row.isEmpty() || rows.isEmpty()) rows.add(row);
        return rows;
    }

    // --- Top banner: turn counter ---------------------------------------------------------------------

    private static void corner(Scaled s, long now, long t) {
        DuelDraw d = s.d();
        // Shows "BATTLE START" until the turn counter becomes positive.
        String text = DuelClient.turn > 0 ? "TURN " + DuelClient.turn : "BATTLE START";
        String sub = "vs " + DuelClient.foeName;
        long since = now - DuelClient.bannerAt;
        // For 600 ms after bannerAt a white overlay fades from 35% opacity, flashing the banner
        // when the turn changes.
        float pulse = since < 600 ? 1 - since / 600f : 0;

        // Slides in from the left edge after the intro.
        float slide = ease(clamp((t - 3200) / 500f, 0, 1));
        // Panel width comes from whichever is wider, the 1.1-scale title or the 0.75-scale
        // subtitle.
        float tw = d.textWidth(text, true) * 1.1f, sw = d.textWidth(sub, false) * 0.75f;
        // x0 uses x1 before x1 is shifted, and both move left by the same (1 − slide)(x1 + 20).
        // The panel keeps its width while it slides in between 3200 and 3700 ms.
        float x1 = 22 + Math.max(tw, sw) + 26, x0 = -12 - (1 - slide) * (x1 + 20);
        x1 -= (1 - slide) * (x1 + 20);
        float y0 = 8, y1 = 31;

        slant(d, x0, y0, x1, y1, 9, 0xE6121119, 0);
        d.quad(x1 - 4, y0, x1 + 2, y0, x1 - 7, y1, x1 - 13, y1, WHITE);            // trailing stripes
        d.quad(x1 + 5, y0, x1 + 8, y0, x1 - 1, y1, x1 - 4, y1, WHITE);
        if (pulse > 0) slant(d, x0, y0, x1 - 14, y1, 9, alpha(WHITE, pulse * 0.35f), 0);

        // The ball turns once every 2.88 s, one degree per 8 ms.
        ball(d, x0 + 30 - 12 + 12, (y0 + y1) / 2, 6, 0, (now / 8) % 360, 1);
        float tx = x0 + 42;
        d.text(text, tx, y0 + 4, 1.1f, WHITE, true, true);
        d.text(sub, tx, y0 + 15, 0.75f, GREY, false, false);
    }

    // --- Party ribbons: mine below, theirs above ------------------------------------------------------

    private static void parties(Scaled s, long now, long t) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        // Both ribbons slide in from the right between 3300 and 3800 ms.
        float slide = ease(clamp((t - 3300) / 500f, 0, 1));
        {
            int[] mine = DuelClient.party[DuelClient.mySide];
            float pw = 112, x1 = w + 12, x0 = w - pw + (1 - slide) * (pw + 20), y0 = h - 23, y1 = h - 5;
            slant(d, x0, y0, x1, y1, 8, 0xE6121119, 0);
            for (int i = 0; i < 6; i++) {
                // Party arrays shorter than six fill the remaining slots with state 3, the empty
                // outline.
                int st = i < mine.length ? mine[i] : 3;
                float cx = x0 + 18 + i * 15, cy = (y0 + y1) / 2;
                // The white ring marks the active slot only while the own fighter is out.
                boolean act = i == DuelClient.myActive && DuelClient.mine().out;
                if (act) d.ring(cx, cy, 6.6f, 7.8f, 0, 360, WHITE, WHITE);      // "on the field" marker
                ball(d, cx, cy, 5.2f, st, 0, 1);
            }
        }
        {
            int[] th = DuelClient.party[DuelClient.foe()];
            float fw = 84, fx1 = w + 12, fx0 = w - fw + (1 - slide) * (fw + 20), fy0 = 6, fy1 = 20;
            slant(d, fx0, fy0, fx1, fy1, 6, 0xC8121119, 0);
            for (int i = 0; i < 6; i++) {
                int st = i < th.length ? th[i] : 3;
                ball(d, fx0 + 14 + i * 11, (fy0 + fy1) / 2, 3.8f, st, 0, 1);
            }
        }
    }

    // --- The decision clock ---------------------------------------------------------------------------

    private static void clock(DuelDraw d, float cx, float cy, long now) {
        // left can go negative after the deadline; total is at least 1, so the fraction never
        // divides by zero.
        long left = DuelClient.reqUntil - now;
        float total = Math.max(1, DuelClient.reqUntil - DuelClient.reqAt);
        float f = clamp(left / total, 0, 1);
        // Seconds are rounded up, never below 0. For a 30000 ms window with 4200 ms left, f = 0.14
        // and sec = 5, so the clock is in its red blinking range.
        int sec = (int) Math.max(0, Math.ceil(left / 1000.0));
        // Five seconds or fewer blinks between two reds every 250 ms, ten or fewer is gold, and
        // more is white.
        int col = sec <= 5 ? ((now / 250) % 2 == 0 ? 0xFFFF5050 : 0xFFFFB0B0) : sec <= 10 ? GOLD : WHITE;

        d.disc(cx, cy, 12.5f, 0xE6121119);
        d.ring(cx, cy, 9.5f, 11.5f, 0, 360, 0xFF2C2A36, 0xFF2C2A36);
        // The coloured arc covers the remaining fraction over a full grey track.
        d.ring(cx, cy, 9.5f, 11.5f, 0, 360 * f, col, col);
        String n = String.valueOf(sec);
        float tw = d.textWidth(n, true);
        d.text(n, cx - tw / 2 + 0.5f, cy - 3.5f, 1, col, true, true);
    }

    // --- "Waiting for …" ------------------------------------------------------------------------------

    private static void waiting(Scaled s, long now) {
        if (!DuelClient.waiting || DuelClient.reqKind >= 0) return;
        DuelDraw d = s.d();
        // Zero to three dots, one step every 350 ms.
        String dots = ".".repeat((int) ((now / 350) % 4));
        String text = "Waiting for " + DuelClient.waitFor + dots;
        // Width is measured with three dots, so the panel does not change size as the dots cycle.
        float tw = d.textWidth("Waiting for " + DuelClient.waitFor + "...", false);
        float x1 = s.w() - 8, x0 = x1 - tw - 30, y0 = s.h() - 46, y1 = y0 + 15;
        slant(d, x0, y0, x1, y1, 6, PANEL, 0);
        float sp = (now % 1000) / 1000f * 360;
        // A 260-degree arc that makes one full turn per second.
        d.ring(x0 + 13, (y0 + y1) / 2, 3, 4.6f, sp, sp + 260, WHITE, WHITE);
        d.text(text, x0 + 21, y0 + 4, 1, GREY, false, false);
    }

    // --- "your turn" nudge ----------------------------------------------------------------------------

    private static void hint(Scaled s, long now) {
        DuelDraw d = s.d();
        String t = "Back to the battle to choose your move!";
        float tw = d.textWidth(t, true);
        float x1 = s.w() - 8, x0 = x1 - tw - 20, y0 = s.h() - 46;
        slant(d, x0, y0, x1, y0 + 15, 6, PANEL, 0);
        d.text(t, x0 + 10, y0 + 4, 1, (now / 400) % 2 == 0 ? GOLD : WHITE, true, false);
    }

    // --- The menus ------------------------------------------------------------------------------------

    private static void menus(Scaled s, float mx, float my, long now) {
        // Nothing is drawn or made clickable unless a request is pending.
        if (DuelClient.reqKind < 0) return;
        switch (menu) {
            case ROOT -> root(s, mx, my, now);
            case FIGHT -> fight(s, mx, my, now);
            case PARTY -> party(s, mx, my, now);
            case RUN -> runAsk(s, mx, my, now);
            default -> {}
        }
    }

    private static boolean hover(String id, float mx, float my) {
        // Only finds hits added earlier this frame, so each control must add its Hit before this
        // call.
        for (Hit h : hits) if (h.id().equals(id) && h.in(mx, my)) return true;
        return false;
    }

    /** FIGHT / POKéMON / RUN — three slanted buttons on the right, each in its own colour. */
    private static void root(Scaled s, float mx, float my, long now) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        String[] ids = {"fight", "party", "run"};
        String[] labels = {"FIGHT", "POKéMON", "RUN"};
        int[] c1 = {0xFFEF5A44, 0xFF45C266, 0xFF4F8DFF};
        int[] c2 = {0xFFB4281E, 0xFF23863F, 0xFF2852B8};
        float bw = 124, bh = 25, gap = 6;
        float x1 = w - 10, ytop = h - 34 - 3 * bh - 2 * gap;
        long since = now - menuAt;

        for (int i = 0; i < 3; i++) {
            // FIGHT is always enabled; POKéMON needs canSwitch and RUN needs canRun. A disabled
            // button still adds its Hit, so at() reports its id; only the colours and hover
            // effects change.
            boolean enabled = (i == 0) || (i == 1 && DuelClient.canSwitch) || (i == 2 && DuelClient.canRun);
            // Each button starts 60 ms after the one above and slides in from the right over 260
            // ms.
            float in = ease(clamp((since - i * 60) / 260f, 0, 1));   // staggered entrance
            float y0 = ytop + i * (bh + gap);
            // The Hit uses the sliding position but not the hover push, so the push never moves
            // the click area.
            float bx1 = x1 + (1 - in) * (bw + 30);
            // The first button is ten units wider than the other two.
            float bx0 = bx1 - bw - (i == 0 ? 10 : 0);
            hits.add(new Hit(ids[i], bx0, y0, bx1, y0 + bh));
            boolean hv = enabled && hover(ids[i], mx, my);
            // A hovered button shifts seven units left.
            float push = hv ? -7 : 0;
            int a1 = enabled ? c1[i] : 0xFF55545E, a2 = enabled ? c2[i] : 0xFF3A3942;
            if (hv) {
                a1 = mix(a1, WHITE, 0.18f);
                // Hover glow just past the button's edge.
                slant(d, bx0 + push - 3, y0 - 3, bx1 + push + 3, y0 + bh + 3, 10, alpha(a1, 0.35f), 0);
            }
            slant(d, bx0 + push + 2, y0 + 3, bx1 + push + 2, y0 + bh + 3, 10, 0x80000000, 0); // drop shadow
            slant(d, bx0 + push, y0, bx1 + push, y0 + bh, 10, 0xFF0E0D14, 0);
            slantH(d, bx0 + push + 1.5f, y0 + 1.5f, bx1 + push - 1.5f, y0 + bh - 1.5f, 9, a1, a2);
            d.quad(bx0 + push + 11, y0 + 1.5f, bx1 + push - 1.5f, y0 + 1.5f, bx1 + push - 2, y0 + 4, bx0 + push + 10.5f, y0 + 4, 0x40FFFFFF);

            // Glyph badge.
            float ix = bx0 + push + 22, iy = y0 + bh / 2;
            d.disc(ix, iy, 8.5f, 0xFF0E0D14);
            d.disc(ix, iy, 7.2f, CREAM);
            if (i == 0) swords(d, ix, iy, a2);
            else if (i == 1) ball(d, ix, iy, 5, 0, 0, 1);
            else {
                // Run: an arrow.
                d.quad(ix - 3.5f, iy - 1.5f, ix + 1, iy - 1.5f, ix + 1, iy + 1.5f, ix - 3.5f, iy + 1.5f, a2);
                d.quad(ix + 1, iy - 4.5f, ix + 5, iy, ix + 5, iy, ix + 1, iy + 4.5f, a2);
            }
            outlined(d, labels[i], bx0 + push + 36, y0 + 8.5f, 1.25f, enabled ? WHITE : 0xFF9A9AA6, true, 0xFF101018);
            String key = String.valueOf(i + 1);                        // key number badge
            d.rect(bx1 + push - 22, y0 + 8, bx1 + push - 13, y0 + 17, 0x70000000);
            d.text(key, bx1 + push - 19.5f, y0 + 9, 0.85f, 0xFFE0E0E0, true, false);
        }
        // The decision clock sits left of the button column, near its top.
        clock(d, x1 - bw - 20, ytop + 4, now);
    }

    /** The move grid: four typed cards with PP, type badge, category icon and an effectiveness tag read
     *  off the foe's types. */
    private static void fight(Scaled s, float mx, float my, long now) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        DuelClient.TeamMon m = DuelClient.activeMon();
        if (m == null) return;
        float bw = 128, bh = 28, gap = 6;
        float gx1 = w - 10, gx0 = gx1 - 2 * bw - gap;
        float gy1 = h - 32, gy0 = gy1 - 2 * bh - gap;
        long since = now - menuAt;
        boolean anyPp = false;
        // Only PP is checked here; a disabled move with PP left still counts, so the Struggle
        // target appears only when every move is at 0 PP.
        for (DuelClient.MoveInfo mi : m.moves) if (mi.pp > 0) anyPp = true;

        int hoveredMove = -1;
        for (int i = 0; i < 4; i++) {
            float col = i % 2, row = i / 2;
            float x0 = gx0 + col * (bw + gap), y0 = gy0 + row * (bh + gap);
            float in = ease(clamp((since - i * 45) / 240f, 0, 1));
            float yo = (1 - in) * 30;
            // Slots beyond the known moves draw a dimmed placeholder with a dash and add no Hit.
            if (i >= m.moves.size()) {
                slant(d, x0, y0 + yo, x0 + bw, y0 + bh + yo, 8, alpha(0x80121119, in), 0);
                d.text("—", x0 + bw / 2f - 3, y0 + 11 + yo, 1, alpha(0xFF55545E, in), false, false);
                continue;
            }
            DuelClient.MoveInfo mi = m.moves.get(i);
            // Usable means PP above 0 and not disabled; an unusable move keeps its Hit but gets no
            // hover lift or glow.
            boolean usable = mi.pp > 0 && !mi.disabled;
            String id = "move:" + i;
            // The Hit uses the resting grid position, without the 30-unit entrance offset or the
            // hover lift.
            hits.add(new Hit(id, x0, y0, x0 + bw, y0 + bh));
            boolean hv = usable && hover(id, mx, my);
            // Tracks hover even for unusable moves, so the info card still explains them.
            if (hover(id, mx, my)) hoveredMove = i;

            int tc = typeColor(mi.type);
            int a1 = usable ? mix(tc, WHITE, hv ? 0.22f : 0.06f) : 0xFF4A4952;
            int a2 = usable ? darken(tc, 0.42f) : 0xFF33323A;
            float lift = hv ? -3 : 0, yy = y0 + yo + lift;
            if (hv) {                                   // hover glow just past the button
                slant(d, x0 - 3, yy - 3, x0 + bw + 3, yy + bh + 3, 8, alpha(tc, 0.4f), 0);
            }
            slant(d, x0 + 2, yy + 3, x0 + bw + 2, yy + bh + 3, 8, alpha(0x80000000, in), 0);
            slant(d, x0, yy, x0 + bw, yy + bh, 8, alpha(0xFF0E0D14, in), 0);
            slantH(d, x0 + 1.5f, yy + 1.5f, x0 + bw - 1.5f, yy + bh - 1.5f, 7, alpha(a1, in), alpha(a2, in));
            d.quad(x0 + 9, yy + 1.5f, x0 + bw - 1.5f, yy + 1.5f, x0 + bw - 2, yy + 4, x0 + 8.5f, yy + 4, alpha(0x45FFFFFF, in));

            // The move's name.
            outlined(d, mi.name, x0 + 11, yy + 4, 1f, alpha(usable ? WHITE : 0xFF9A9AA6, in), true, alpha(0xFF101018, in));

            // Type chip + category mark on the base line.
            String tl = mi.type.toUpperCase(Locale.ROOT);
            float tw = d.textWidth(tl, true) * 0.62f + 6;
            d.rect(x0 + 9, yy + bh - 11, x0 + 9 + tw, yy + bh - 4, alpha(0x90000000, in));
            d.text(tl, x0 + 12, yy + bh - 10, 0.62f, alpha(WHITE, in), true, false);
            catIcon(d, mi.cat, x0 + 9 + tw + 7, yy + bh - 7.5f, in);

            // PP as a number.
            String pp = mi.pp + "/" + mi.maxPp;
            // Red at 0 PP and gold at a quarter or less, using integer division: with maxPp 10, PP
            // 2 or below is gold.
            int ppc = mi.pp == 0 ? 0xFFFF6060 : mi.pp <= mi.maxPp / 4 ? GOLD : WHITE;
            float pw = d.textWidth(pp, true) * 0.85f;
            d.text("PP", x0 + bw - 14 - pw - 12, yy + bh - 10.5f, 0.62f, alpha(0xFFDADADA, in), true, false);
            outlined(d, pp, x0 + bw - 12 - pw, yy + bh - 11.5f, 0.85f, alpha(ppc, in), true, alpha(0xFF101018, in));

            // Effectiveness tag in the top-right corner — only while the foe is out, and only for
            // damaging moves.
            if (mi.cat != 'T' && DuelClient.theirs().out) {
                // Works from the foe's listed types with the table above; category 'T' moves are
                // never tagged.
                double e = effectiveness(mi.type, DuelClient.theirs().types);
                // The product is 0, a power of two, or a fraction, so a neutral 1 gets no tag.
                String tag = e == 0 ? "NO EFFECT" : e >= 2 ? "SUPER" : e < 1 ? "WEAK" : null;
                if (tag != null) {
                    int ec = e == 0 ? 0xFF8A8A96 : e >= 2 ? 0xFF6BFF7A : 0xFFFFB04A;
                    float ew = d.textWidth(tag, true) * 0.6f + 5;
                    d.rect(x0 + bw - ew - 8, yy + 4, x0 + bw - 8, yy + 11, alpha(0xC0000000, in));
                    d.text(tag, x0 + bw - ew - 5.5f, yy + 5, 0.6f, alpha(ec, in), true, false);
                }
            }
            // Key number, dimly, bottom-right corner.
            String key = String.valueOf(i + 1);
            d.text(key, x0 + bw - 9, yy + bh - 7, 0.55f, alpha(0xA0FFFFFF, in), true, false);
        }

        // The move-info card: the hovered move, else the first one.
        int show = hoveredMove >= 0 ? hoveredMove : 0;
        // An empty move list leaves show at 0, which is not below the size, so no card is drawn;
        // the Struggle target added below still covers that area.
        if (show < m.moves.size()) {
            moveCard(d, m.moves.get(show), gx0, gy0 - 30, gx1, gy0 - 6, now);
        }
        // With no PP left anywhere, the card area becomes the Struggle click target.
        if (!anyPp) hits.add(new Hit("struggle", gx0, gy0 - 30, gx1, gy0 - 6));

        // The back button sits left of the grid, level with its bottom row, and the clock sits
        // left of its top row.
        backButton(d, gx0 - 6 - 58, gy1 - 18, mx, my);
        clock(d, gx0 - 20, gy0 + 6, now);
    }

    /** Two crossed swords — used for the FIGHT icon. */
    static void swords(DuelDraw d, float cx, float cy, int col) {
        // Draws one sword rotated −45 degrees and one rotated +45 about the centre, each at 1.15
        // scale, to form the cross.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            d.push();
            d.translate(cx, cy);
            d.scale(1.15f);
            d.rotate(45 * sgn);
            d.rect(-1.1f, -5.6f, 1.1f, 2.4f, col);                 // blade
            d.quad(-0.9f, -5.6f, 0.9f, -5.6f, 0, -6.8f, 0, -6.8f, col); // tip
            d.rect(-2.6f, 2.4f, 2.6f, 3.4f, 0xFF2E2C38);           // crossguard
            d.rect(-0.7f, 3.4f, 0.7f, 5.6f, 0xFF5A4030);           // grip
            d.pop();
        }
    }

    /** Physical / special / status as a small pictogram. */
    private static void catIcon(DuelDraw d, char cat, float cx, float cy, float a) {
        // 'P' and 'S' get their own icons; any other category char draws the status ring.
        if (cat == 'P') {                       // burst/impact
            d.disc(cx, cy, 3.6f, alpha(0xFFFF8A3D, a));
            for (int i = 0; i < 6; i++) {
                double an = Math.toRadians(i * 60);
                float px = cx + (float) Math.sin(an) * 4.2f, py = cy - (float) Math.cos(an) * 4.2f;
                d.rect(px - 0.9f, py - 0.9f, px + 0.9f, py + 0.9f, alpha(0xFFFFD27A, a));
            }
        } else if (cat == 'S') {                // orb
            d.ring(cx, cy, 2.6f, 4f, 0, 360, alpha(0xFF6FA8FF, a), alpha(0xFF6FA8FF, a));
            d.disc(cx, cy, 1.4f, alpha(0xFFCFE2FF, a));
        } else {                                // status: a ring with a dot
            d.ring(cx, cy, 2.4f, 3.8f, 0, 360, alpha(0xFFC8C8D0, a), alpha(0xFFC8C8D0, a));
            d.rect(cx - 0.7f, cy - 0.7f, cx + 0.7f, cy + 0.7f, alpha(WHITE, a));
        }
    }

    private static void moveCard(DuelDraw d, DuelClient.MoveInfo mi, float x0, float y0, float x1, float y1, long now) {
        slant(d, x0, y0, x1, y1, 7, 0xEC121119, 0);
        int tc = typeColor(mi.type);
        d.quad(x0 + 1, y1, x0 + 7, y0, x0 + 10, y0, x0 + 4, y1, tc);     // type stripe
        // Category text and its colour follow the same 'P' / 'S' / other rule as catIcon.
        String cat = mi.cat == 'P' ? "PHYSICAL" : mi.cat == 'S' ? "SPECIAL" : "STATUS";
        float x = x0 + 14;
        d.text(cat, x, y0 + 5, 0.75f, mi.cat == 'P' ? 0xFFFF9A4A : mi.cat == 'S' ? 0xFF7FB2FF : GREY, true, false);
        x += d.textWidth(cat, true) * 0.75f + 10;
        // Category 'T' shows a dash for power, and an accuracy of 0 or below shows a dash too.
        String pw = mi.cat == 'T' ? "—" : String.valueOf(mi.power);
        d.text("POWER", x, y0 + 5, 0.75f, GREY, true, false); x += d.textWidth("POWER", true) * 0.75f + 3;
        d.text(pw, x, y0 + 5, 0.75f, WHITE, true, false); x += d.textWidth(pw, true) * 0.75f + 10;
        String acc = mi.acc <= 0 ? "—" : mi.acc + "%";
        d.text("ACC", x, y0 + 5, 0.75f, GREY, true, false); x += d.textWidth("ACC", true) * 0.75f + 3;
        d.text(acc, x, y0 + 5, 0.75f, WHITE, true, false);
        // A positive priority appends a gold "FIRST" after the accuracy value.
        if (mi.prio > 0) { x += d.textWidth(acc, true) * 0.75f + 10; d.text("FIRST", x, y0 + 5, 0.75f, GOLD, true, false); }
        // One line of description, with a fallback.
        String desc = mi.desc != null && !mi.desc.isEmpty() ? mi.desc
                : (mi.cat == 'T' ? "A status move." : "A straight hit.");
        // Never overrun the card — shrink the text rather than spill past the right edge.
        float avail = x1 - x0 - 26;
        float dw = d.textWidth(desc, false);
        // Shrinks the description to fit, never below 0.6. A 300-wide line in 230 of room is drawn
        // at about 0.77; below the floor it can still overrun.
        float sc = dw > avail ? Math.max(0.6f, avail / dw) : 1f;
        d.text(desc, x0 + 14, y0 + 14, sc, 0xFFD8D8E0, false, false);
    }

    private static void backButton(DuelDraw d, float x0, float y0, float mx, float my) {
        float x1 = x0 + 56, y1 = y0 + 16;
        // A fixed 56×16 area; the hit id "back" is what the click handler receives.
        hits.add(new Hit("back", x0, y0, x1, y1));
        boolean hv = hover("back", mx, my);
        slant(d, x0, y0, x1, y1, 5, hv ? 0xF0303040 : PANEL, 0xFF0E0D14);
        d.text("◀ BACK", x0 + 9, y0 + 4.5f, 0.85f, hv ? WHITE : GREY, true, false);
    }

    private static void party(Scaled s, float mx, float my, long now) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        // reqKind 1 is a forced send-out: gold title, no back button, and the clock still runs.
        boolean forced = DuelClient.reqKind == 1;
        int n = Math.max(1, DuelClient.team.size());
        // Up to three members use one wide column; more use two, with rows rounded up. Five
        // members give 2 columns and 3 rows, a block 305 wide and 118 tall.
        int cols = n <= 3 ? 1 : 2, rows = (n + cols - 1) / cols;
        float cw = cols == 1 ? 168 : 150, ch = 36, gap = 5;
        float px1 = w - 10, px0 = px1 - cols * cw - (cols - 1) * gap;
        float py1 = h - 30, py0 = py1 - rows * ch - (rows - 1) * gap;

        String title = forced ? "SEND IN WHICH POKéMON?" : "SWITCH TO WHICH POKéMON?";
        slant(d, px0 - 4, py0 - 22, px0 + d.textWidth(title, true) + 22, py0 - 6, 6, 0xEC121119, 0);
        d.text(title, px0 + 6, py0 - 18, 1, forced ? GOLD : WHITE, true, false);
        long since = now - menuAt;
        // The loop is also bounded by the real team size, because n is raised to 1 for an empty
        // team; an empty team then draws only the title and clock.
        for (int i = 0; i < n && i < DuelClient.team.size(); i++) {
            float col = i % cols, row = i / cols;
            float x0 = px0 + col * (cw + gap), y0 = py0 + row * (ch + gap);
            float in = ease(clamp((since - i * 35) / 240f, 0, 1));
            x0 += (1 - in) * 40;
            DuelClient.TeamMon m = DuelClient.team.get(i);
            boolean isActive = i == DuelClient.myActive && DuelClient.mine().out;
            // A fainted member or the one already out is not selectable: it gets no hover
            // highlight, but its Hit is still added.
            boolean fainted = m.hp <= 0, usable = !fainted && !isActive;
            String id = "mon:" + i;
            hits.add(new Hit(id, x0, y0, x0 + cw, y0 + ch));
            boolean hv = usable && hover(id, mx, my);

            int tc = typeColor(m.types.isEmpty() ? "normal" : m.types.get(0));
            int bg = fainted ? 0xE02A1A1E : isActive ? 0xE81E2430 : hv ? 0xF02A2A3A : 0xE6121119;
            if (hv) slant(d, x0 - 3, y0 - 3, x0 + cw + 3, y0 + ch + 3, 7, alpha(tc, 0.45f), 0);
            slant(d, x0, y0, x0 + cw, y0 + ch, 7, alpha(bg, in), alpha(0xFF0E0D14, in));
            d.quad(x0 + 1, y0 + ch, x0 + 7, y0, x0 + 11, y0, x0 + 5, y0 + ch, alpha(fainted ? 0xFF55545E : tc, in));

            // The small ball shows state 2 when fainted, 1 when statused, 0 otherwise, fading in
            // with the card.
            ball(d, x0 + 20, y0 + 11, 5, fainted ? 2 : m.status.isEmpty() ? 0 : 1, 0, in);
            d.text(m.name, x0 + 30, y0 + 5, 1, alpha(fainted ? 0xFF8A8A96 : WHITE, in), true, true);
            String lv = "Lv" + m.level;
            d.text(lv, x0 + 32 + d.textWidth(m.name, true), y0 + 6, 0.8f, alpha(GREY, in), false, false);
            // HP bar.
            float bx = x0 + 30, bxe = x0 + cw - 12, by = y0 + 17;
            float pct = clamp(m.hp / (float) Math.max(1, m.max), 0, 1);
            d.rect(bx - 0.8f, by - 0.8f, bxe + 0.8f, by + 4.8f, alpha(INK, in));
            d.rect(bx, by, bxe, by + 4, alpha(0xFF3C3A46, in));
            int c1 = pct > 0.5f ? 0xFF5BE07A : pct > 0.2f ? 0xFFFFD447 : 0xFFFF5A50;
            d.rect(bx, by, bx + (bxe - bx) * pct, by + 4, alpha(c1, in), alpha(darken(c1, 0.3f), in));
            String hp = m.hp + "/" + m.max;
            d.text(hp, bxe - d.textWidth(hp, false) * 0.75f, by + 7, 0.75f, alpha(0xFFDADAE2, in), false, false);
            // Type chips + status.
            float tx = x0 + 30;
            for (String ty : m.types) {
                String tl = ty.toUpperCase(Locale.ROOT);
                float tw = d.textWidth(tl, true) * 0.55f + 5;
                d.rect(tx, by + 6.5f, tx + tw, by + 13, alpha(typeColor(ty), in));
                d.text(tl, tx + 2.5f, by + 7.5f, 0.55f, alpha(WHITE, in), true, false);
                tx += tw + 2;
            }
            if (!m.status.isEmpty() && !fainted) {
                String st = DuelClient.statusLabel(m.status);
                float sw = d.textWidth(st, true) * 0.55f + 5;
                d.rect(tx, by + 6.5f, tx + sw, by + 13, alpha(DuelClient.statusColor(m.status), in));
                d.text(st, tx + 2.5f, by + 7.5f, 0.55f, alpha(WHITE, in), true, false);
            }
            if (isActive) {
                float tw = d.textWidth("IN BATTLE", true) * 0.5f + 4;
                d.rect(x0 + cw - 12 - tw, y0 + 15.5f - 9, x0 + cw - 12, y0 + 15.5f - 3.5f, alpha(0xFF7FD8FF, in));
                d.text("IN BATTLE", x0 + cw - 10 - tw, y0 + 15.5f - 8.3f, 0.5f, alpha(INK, in), true, false);
            }
            if (fainted) {
                float tw = d.textWidth("FAINTED", true) * 0.5f + 4;
                d.rect(x0 + cw - 12 - tw, y0 + 15.5f - 9, x0 + cw - 12, y0 + 15.5f - 3.5f, alpha(0xFFB82A2A, in));
                d.text("FAINTED", x0 + cw - 10 - tw, y0 + 15.5f - 8.3f, 0.5f, alpha(WHITE, in), true, false);
            }
        }
        // The back button is added only for a voluntary switch, so a forced send-out has no way
        // back.
        if (!forced) backButton(d, px0 - 64, py1 - 18, mx, my);
        clock(d, px0 - 20, py0 + 6, now);
    }

    private static void runAsk(Scaled s, float mx, float my, long now) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        // Fixed 210×64 box anchored 10 from the right and 34 above the bottom.
        float bw = 210, bh = 64, x0 = w - 10 - bw, y0 = h - 34 - bh, x1 = x0 + bw, y1 = y0 + bh;
        float in = ease(clamp((now - menuAt) / 220f, 0, 1));
        slant(d, x0, y0 + (1 - in) * 20, x1, y1 + (1 - in) * 20, 9, alpha(0xF0121119, in), alpha(0xFF0E0D14, in));
        // Rises 20 units into place over 220 ms; the buttons and their Hits use this moving y.
        float yy = y0 + (1 - in) * 20;
        d.text("Run from the battle?", x0 + 16, yy + 8, 1.1f, alpha(WHITE, in), true, true);
        d.text("Your opponent wins if you run.", x0 + 16, yy + 21, 0.8f, alpha(GREY, in), false, false);
        String[] ids = {"run_yes", "run_no"}, lab = {"RUN", "STAY"};
        int[] col = {0xFF4F8DFF, 0xFF45C266};
        for (int i = 0; i < 2; i++) {
            // RUN and STAY sit side by side, 84 wide with 92 between their left edges.
            float bx0 = x0 + 16 + i * 92, by0 = yy + 36, bx1 = bx0 + 84, by1 = by0 + 19;
            hits.add(new Hit(ids[i], bx0, by0, bx1, by1));
            boolean hv = hover(ids[i], mx, my);
            slant(d, bx0, by0, bx1, by1, 6, 0xFF0E0D14, 0);
            slantH(d, bx0 + 1.5f, by0 + 1.5f, bx1 - 1.5f, by1 - 1.5f, 5, mix(col[i], WHITE, hv ? 0.25f : 0), darken(col[i], 0.35f));
            float tw = d.textWidth(lab[i], true);
            outlined(d, lab[i], (bx0 + bx1) / 2 - tw / 2, by0 + 6, 1, WHITE, true, 0xFF101018);
        }
    }

    // --- Screen flash + the battle intro -------------------------------------------------------------

    private static void flash(Scaled s, long now) {
        // Skipped for flashAt in the future and for anything 160 ms or older.
        long f = now - DuelClient.flashAt;
        if (f >= 0 && f < 160) {
            // Full-screen tint that fades over 160ms, capped well under opaque.
            s.d().rect(0, 0, s.w(), s.h(), alpha(0xFF000000 | DuelClient.flashColor, 0.32f * (1 - f / 160f)));
        }
    }

    private static void intro(Scaled s, long t, long now) {
        // The intro owns only the first 3400 ms after start; negative t (before start) draws
        // nothing.
        if (t > 3400 || t < 0) return;
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();

        // White blink, then alternating curtain bands wipe in and later away.
        int bars = 10;
        float bh = h / bars;
        // A full white blink fades out over the first 120 ms.
        if (t < 120) d.rect(0, 0, w, h, alpha(WHITE, 1 - t / 120f));

        for (int i = 0; i < bars; i++) {
            float y0 = i * bh - 1, y1 = (i + 1) * bh + 1;
            // Band i starts wiping in at 40i ms and covers fully 320 ms later; band 9 is full at
            // 680 ms.
            float in = ease(clamp((t - i * 40) / 320f, 0, 1));     // bands wipe in, staggered
            // Bands wipe away from 2700 ms, 35 ms apart, over 420 ms each; 2700 is also when
            // render begins showing the HUD underneath.
            float out = ease(clamp((t - 2700 - i * 35) / 420f, 0, 1)); // and wipe away
            // Even bands grow from the left and odd bands from the right, alternating.
            boolean left = i % 2 == 0;                              // left and right curtains, alternating bands
            float cover = in * (1 - out);                           // how much of the band is visible
            if (cover <= 0) continue;
            // cover scales the quad's width, reaching the full width plus 40 so the slanted edge
            // clears the screen.
            float cw = (w + 40) * cover;
            if (left) d.quad(-20, y0, -20 + cw, y0, -20 + cw - 14, y1, -20, y1, 0xFF07070B);
            else d.quad(w + 20 - cw + 14, y0, w + 20, y0, w + 20, y1, w + 20 - cw, y1, 0xFF07070B);
        }

        // The name overlay runs only from 650 to 2950 ms; tv counts from its start.
        if (t < 650 || t >= 2950) return;

        float tv = t - 650;
        // bandIn eases in over 380 ms; bandOut eases out from 2500 to 2900 ms, and ta fades every
        // overlay layer together.
        float bandIn = ease(clamp(tv / 380f, 0, 1));
        float bandOut = ease(clamp((t - 2500) / 400f, 0, 1));
        float ta = 1 - bandOut;   // the whole overlay fades together

        // Two diagonal colour halves.
        d.quadH(-20, 0, w * 0.62f, 0, w * 0.38f, h, -20, h, alpha(0xFF0B1A3A, ta * bandIn), alpha(0xFF081022, ta * bandIn));
        d.quadH(w * 0.62f, 0, w + 20, 0, w + 20, h, w * 0.38f, h, alpha(0xFF220808, ta * bandIn), alpha(0xFF3A0B0B, ta * bandIn));

        // Speed lines.
        for (int i = 0; i < 26; i++) {
            // Each line's position, length and speed come from its index alone, so the lines stay
            // consistent from frame to frame.
            long seed = i * 2654435761L;
            float ly = (seed % 1000) / 1000f * h;
            // Lengths fall between 30 and 99 units, and speeds between 0.45 and 0.84 units per
            // millisecond.
            float len = 30 + (seed >> 10) % 70;
            float speed = 0.45f + ((seed >> 4) % 40) / 100f;
            boolean top = ly < h * 0.5f;
            // Lines in the top half travel right and those in the bottom half travel left, each
            // wrapping around over a span of w + len.
            float lx = top ? ((tv * speed + seed % 777) % (w + len)) - len
                           : w - (((tv * speed + seed % 777) % (w + len)) - len);
            d.rect(lx, ly, lx + len, ly + 0.8f, alpha(top ? 0x506FA8FF : 0x50FF7A6A, ta * bandIn));
        }

        // Two slanted name bars sliding in from opposite sides.
        float bandH = h * 0.22f;
        float ya = h * 0.19f, yb = h * 0.59f;
        // Your bar slides in from the left edge and back out the same way; theirs mirrors it from
        // the right.
        float ax = -w + w * bandIn - bandOut * w;            // us: slide in from left, then back off
        float bx = w - w * bandIn + bandOut * w;             // them: from the right

        slantH(d, ax - 30, ya - 2, ax + w * 0.8f + 2, ya + bandH + 2, bandH * 0.4f, WHITE, WHITE);
        slantH(d, ax - 30, ya, ax + w * 0.8f, ya + bandH, bandH * 0.4f, 0xFF2A6FD0, 0xFF0E1A33);
        slantH(d, bx + w * 0.2f - 2, yb - 2, bx + w + 30, yb + bandH + 2, bandH * 0.4f, WHITE, WHITE);
        slantH(d, bx + w * 0.2f, yb, bx + w + 30, yb + bandH, bandH * 0.4f, 0xFF331012, 0xFFD03A2A);
        // Six faint stripes drift across each bar at 0.05 units per millisecond, looping every 34
        // units.
        for (int i = 0; i < 6; i++) {
            float sx = ax + w * 0.05f + i * 34 + (tv * 0.05f % 34);
            d.quad(sx, ya + 3, sx + 3, ya + 3, sx - bandH * 0.4f + 3, ya + bandH - 3, sx - bandH * 0.4f, ya + bandH - 3, 0x18FFFFFF);
            float sx2 = bx + w * 0.95f - i * 34 - (tv * 0.05f % 34);
            d.quad(sx2, yb + 3, sx2 + 3, yb + 3, sx2 - bandH * 0.4f + 3, yb + bandH - 3, sx2 - bandH * 0.4f, yb + bandH - 3, 0x18FFFFFF);
        }

        // us (top-left)
        float face = bandH * 0.78f;
        // The face takes 78% of the bar height and is centred vertically in it.
        float fy = ya + (bandH - face) / 2;
        face(d, 0, ax + w * 0.09f, fy, face);
        outlined(d, DuelClient.myName, ax + w * 0.09f + face + 10, ya + bandH / 2 - 11, 2, WHITE, true, 0xFF0A1428);
        d.text("TRAINER", ax + w * 0.09f + face + 11, ya + bandH / 2 + 9, 0.9f, 0xFF9FC6FF, true, false);

        // them (bottom-right), name right-aligned against the face
        float fy2 = yb + (bandH - face) / 2;
        float fx2 = bx + w * 0.91f - face;
        face(d, 1, fx2, fy2, face);
        // The foe name is drawn at scale 2, so its width is doubled to right-align it ten units
        // before the face.
        float nw = d.textWidth(DuelClient.foeName, true) * 2;
        outlined(d, DuelClient.foeName, fx2 - 10 - nw, yb + bandH / 2 - 11, 2, WHITE, true, 0xFF280A0A);
        // The foe's tag reads CPU for a computer opponent, otherwise TRAINER.
        String tag = DuelClient.cpu ? "CPU" : "TRAINER";
        d.text(tag, fx2 - 11 - d.textWidth(tag, true) * 0.9f, yb + bandH / 2 + 9, 0.9f, 0xFFFFA8A8, true, false);

        // VS slams in at the centre with a shockwave.
        float vsT = (tv - 300) / 260f;
        // VS appears 300 ms into the overlay, at t 950, and lands at vsT 1, at t 1210.
        if (vsT > 0) {
            // Shrinks from scale 11 to 6 as it lands, then holds at 6.
            float sc = vsT < 1 ? 11 - 5 * ease(vsT) : 6;
            // After landing the text shakes by up to ±2.5, decaying to nothing by vsT 1.8, about
            // 208 ms later.
            float shake = vsT > 1 && vsT < 1.8f ? (float) Math.sin(tv / 18.0) * 2.5f * (1.8f - vsT) : 0;
            float cx = w / 2 + shake, cy = h * 0.5f;
            if (vsT > 1) {
                // The burst: revolving beams, an expanding ring, and a white flash that dies fast.
                float spin = (tv / 25f) % 360;
                for (int i = 0; i < 10; i++) {
                    float a0 = spin + i * 36;
                    d.ring(cx, cy, 6, h * 0.42f, a0, a0 + 14, alpha(0x70FFD24A, ta), alpha(0x00FFD24A, ta));
                }
                // A jagged seam between the two colour halves.
                float crack = clamp((vsT - 1) * 3, 0, 1);
                // The crack is fully drawn by vsT ≈ 1.33.
                float[] yFrac = {0, 0.12f, 0.2f, 0.33f, 0.41f, 0.5f, 0.6f, 0.68f, 0.8f, 0.88f, 1}; // y fraction
                float[] xJitter = {0, 0.06f, -0.05f, 0.04f, -0.07f, 0.02f, -0.04f, 0.07f, -0.03f, 0.05f, 0};// x jitter
                float x0c = w * 0.38f, x1c = w * 0.62f;
                // Segment i is drawn once the crack has passed its start fraction, so the seam
                // grows top to bottom.
                for (int i = 0; i + 1 < yFrac.length && yFrac[i] < crack; i++) {
                    // Each vertex lies on the diagonal from x 0.62w at the top toward 0.38w at the
                    // bottom, nudged by its jitter times a tenth of the width.
                    float ax0 = w * 0.62f + (x0c - w * 0.62f) * yFrac[i] + xJitter[i] * (w * 0.1f), ay0 = h * yFrac[i];
                    float ax1 = w * 0.62f + (x0c - w * 0.62f) * yFrac[i + 1] + xJitter[i + 1] * (w * 0.1f), ay1 = h * yFrac[i + 1];
                    d.quad(ax0 - 1.6f, ay0, ax0 + 1.6f, ay0, ax1 + 1.6f, ay1, ax1 - 1.6f, ay1, alpha(0xFFFFF4C0, ta));
                }
                // A shockwave ring expands and fades until vsT 1.6.
                if (vsT < 1.6f) d.ring(cx, cy, 10 + (vsT - 1) * 140, 15 + (vsT - 1) * 160, 0, 360, alpha(0x00FFFFFF, ta), alpha(0xD0FFE08A, ta * (1.6f - vsT) / 0.6f));
                // A white flash at up to 60% dies out by vsT 1.15.
                if (vsT < 1.15f) d.rect(0, 0, w, h, alpha(WHITE, ta * (1.15f - vsT) / 0.15f * 0.6f));
            }
            float vw = d.textWidth("VS", true) * sc;
            float tx = cx - vw / 2, ty = cy - 4 * sc;
            // Twelve dark copies at 30-degree steps, 2.2 units out, form a thick outline behind
            // the gold VS.
            for (int i = 0; i < 12; i++) {
                double an = Math.toRadians(i * 30);
                d.text("VS", tx + (float) Math.cos(an) * 2.2f, ty + (float) Math.sin(an) * 2.2f, sc, alpha(0xFF2A1400, ta), true, false);
            }
            d.text("VS", tx, ty, sc, alpha(GOLD, ta), true, false);
            d.text("VS", tx, ty - sc * 0.6f, sc, alpha(0x70FFF4B0, ta), true, false);
        }
    }

    private static void face(DuelDraw d, int who, float x, float y, float size) {
        // Drop shadow, white border, then a dark frame, each drawn before the face.
        d.rect(x + 2, y + 3, x + size + 4, y + size + 5, 0x90000000);
        d.rect(x - 3, y - 3, x + size + 3, y + size + 3, WHITE);
        d.rect(x - 2, y - 2, x + size + 2, y + size + 2, 0xFF07070B);
        // Both skin layers are drawn at the same size with a white tint, so the overlay sits
        // directly on the face.
        d.skin(who, 8, 8, 8, 8, x, y, size, size, WHITE, false);
        d.skin(who, 40, 8, 8, 8, x, y, size, size, WHITE, false);
    }

    // --- The ending screen ----------------------------------------------------------------------------

    private static void ending(Scaled s, long now) {
        DuelDraw d = s.d();
        float w = s.w(), h = s.h();
        long t = now - DuelClient.endAt;
        // Nothing is drawn for the first 900 ms after the result, and everything then fades in
        // over 450 ms.
        if (t < 900) return;
        float tt = t - 900;
        boolean won = DuelClient.winner == DuelClient.mySide;
        float in = ease(clamp(tt / 450f, 0, 1));

        // Victory: a warm wash and spinning light beams. Defeat: a cold wash.
        d.rect(0, 0, w, h, alpha(won ? 0xFF1A1206 : 0xFF05070F, 0.38f * in));
        float cx = w / 2, cy = h * 0.4f;

        if (won) {
            // Twelve 12-degree beams, 30 degrees apart, long enough to reach past the screen edge,
            // turn one degree every 40 ms.
            float spin = tt / 40f % 360;
            for (int i = 0; i < 12; i++) {
                float a0 = spin + i * 30;
                d.ring(cx, cy, 10, Math.max(w, h), a0, a0 + 12, alpha(0x30FFD24A, in), alpha(0x00FFD24A, in));
            }
            // Falling confetti.
            for (int i = 0; i < 40; i++) {
                // Each confetti piece gets fixed x, speed and colour from its index, so the pieces
                // fall consistently frame to frame.
                long seed = i * 7919L;
                float fx = seed % 997 / 997f * w;
                // Falls at 40 to 89 units per second from a per-piece offset and wraps every h +
                // 20 units, re-entering from 10 above the top.
                float fall = ((tt / 1000f * (40 + seed % 50) + seed % 300) % (h + 20)) - 10;
                float wob = (float) Math.sin(tt / 300.0 + i) * 6;
                int[] cs = {0xFFFF5A50, 0xFFFFD24A, 0xFF5BE07A, 0xFF4F9BFF, 0xFFF29BD9};
                d.rect(fx + wob, fall, fx + wob + 2.5f, fall + 1.5f, alpha(cs[i % cs.length], in));
            }
        }

        String big = won ? "VICTORY!" : "DEFEAT";
        // The result word is drawn at scale 3.2 and pops in from 60% with an overshoot during its
        // first 380 ms.
        float sc = 3.2f * (tt < 380 ? 0.6f + 0.4f * back(tt / 380f) : 1f);
        float bw = d.textWidth(big, true) * sc;
        outlined(d, big, cx - bw / 2, cy - 4 * sc, sc, alpha(won ? 0xFFFFD24A : 0xFF8FA8D8, in), true, alpha(won ? 0xFF3A1E00 : 0xFF0A0E1A, in));

        // The subtitle covers all four cases: winning or losing, by knockout or because one side
        // ran.
        String sub = won ? (DuelClient.forfeit ? DuelClient.foeName + " ran away!"
                : "You defeated " + DuelClient.foeName + "!")
                : (DuelClient.forfeit ? "You ran from the battle." : DuelClient.foeName + " won the battle.");
        float sw = d.textWidth(sub, true) * 1.1f;
        outlined(d, sub, cx - sw / 2, cy + 4 * sc + 4, 1.1f, alpha(WHITE, in), true, alpha(0xFF101018, in));

        // Live matches show elapsed time (turns holds seconds there) instead of a turn count.
        String stats = DuelClient.live
                ? "TIME " + (DuelClient.turns / 60) + ":" + String.format(Locale.ROOT, "%02d", DuelClient.turns % 60)
                + "   ·   KOs " + DuelClient.myKos + (DuelClient.endWhy == 2 ? "   ·   TIME'S UP" : "")
                : "TURNS " + DuelClient.turns + "   ·   KOs " + DuelClient.myKos;
        // The stats line is centred under the subtitle at 0.85 scale.
        float stw = d.textWidth(stats, true) * 0.85f;
        d.text(stats, cx - stw / 2, cy + 4 * sc + 18, 0.85f, alpha(GREY, in), true, false);
    }
}
