package com.ralverix.hubextend.client.hunger;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The in-match HUD: the held Pokéball with its four ability coins, the boss
 * compass, the status and the small hud. Everything is self-animating, so the
 * HUD module calls this per frame with the latest snapshot.
 */
@Environment(EnvType.CLIENT)
final class HungerWheel {

    private HungerWheel() {}

    /** One frame's worth of state. */
    @Environment(EnvType.CLIENT)
    static final class Model {
        String name = "";
        int color = 0xFFFFFF;
        float hp, maxHp = 1, ult;
        /**
         * casting = -1 means no slot is mid-cast, so no coin strobes.
         */
        int shield, status, casting = -1;
        boolean ultReady, ultByRightClick;
        final String[] moves = {"", "", "", ""};
        final String[] types = {"normal", "normal", "normal", "normal"};
        /**
         * Only slots 0 to 2 have cooldowns. The totals default to 1 so an unset model never
         * divides by zero.
         */
        final float[] cdLeft = new float[3], cdTotal = {1, 1, 1};
        final long[] usedAt = new long[4];
        long formAt, ultReadyAt;
        int kills, alive, sidebarBottom;
        boolean recallOn, recallBlocked;
        float recallHold;
        String recallKey = "R";                 // the "back to ball" bind shown in the intro
        int stage, stages = 1;                  // evolution stage 0.. of stages (1 form = 1 pip)
        float xp;                               // XP toward the next stage, 0..1
        boolean evolving;                       // true while the evolution animation plays
        long evolvedAt;                         // when the last stage change landed

        String nextName = "";                   // shown next to locked slots 0-2
        String finalName = "";                  // ... and next to a locked ultimate
        int lockMask;                           // bit i == slot i not usable yet

        /**
         * A bossDist of -1 hides the compass.
         */
        String boss = ""; int bossDist = -1, bossAngle, bossHp;
        boolean showBoss = true;
        /**
         * A tameLeft of -1 hides the tamed badge.
         */
        int tameLeft = -1;
        boolean spectating;
        float ultLock, ultLockTotal = 1;
    }

    // Slot anchors, centre-relative, diamond: 3 top, 1 left, 2 right, LMB bottom.
    private static final float ORBIT_R = 25f;   // centre -> slot coin
    private static final float WHEEL_R = 42f;   // half-extent of the backing diamond
    // Slot coins. Slot 3 is the ultimate, drawn bigger.
    private static final float[] RADII = {11.5f, 13, 13, 15};
    /**
     * The index is the slot number. y grows downward, so slot 3 at -ORBIT_R sits on top and slot 0
     * (LMB) sits at the bottom.
     */
    private static final float[][] ANCHORS = {
        {0, ORBIT_R}, {-ORBIT_R, 0}, {ORBIT_R, 0}, {0, -ORBIT_R}
    };
    private static final float KEY = 9.5f;      // centre -> key badge
    private static final float KEY_R = 4.1f;    // key badge face radius
    private static final float PLATE_W = 94, PLATE_H = 24.5f;// name plate size

    private static final int EVO = 0xFFFF8BD8;   // evolution pink
    private static final int EVO2 = 0xFFB06BFF;  // evolution violet
    private static final float NATURAL_H = 135.5f;   // HUD height the 1.0 scale is tuned for
    private static final int GOLD = 0xFFFFC53D, GOLD2 = 0xFFE07A1F;
    // Status pills: label and colour for bits 0.. of Model.status.
    private static final String[][] STATUS = {
        {"BRN", "FF7A2E"}, {"PSN", "B04FD6"}, {"PAR", "F2D23C"}, {"FRZ", "7FE3FF"},
        {"SLW", "8C8C99"}, {"BLD", "55556A"}, {"SHD", "6FE7FF"}, {"BST", "FF5E7E"},
        {"ROOT", "9C7B4A"}, {"LIFT", "C08BFF"}, {"TIRED", "777788"}
    };
    private static final String[][] STATUS2 = {     // bit index, label, colour
        {"17", "WEAK", "C9A27A"},
        {"18", "MUTE", "B8B8D8"},
        {"19", "PIN", "8F7BFF"},
        {"20", "DOOM", "B04FD6"}
    };

    // temporal state — the HUD animates between frames instead of snapping
    private static float shownHp = -1, lagHp = -1, shownUlt;
    private static long lagHpAt, hurtAt;
    private static final boolean[] cooling = new boolean[3];
    private static final long[] readyAt = new long[3];
    private static long lastForm;
    private static int callSlot = -1;       // slot of the last used ability, for the callout
    private static long callAt, ultCallAt;
    private static long seenUltReadyAt;
    private static final long[] seenUsed = new long[4];
    private static int seenLock;
    private static final long[] unlockAt = new long[4];   // when each slot was last unlocked
    private static long seenEvolvedAt, evoCallAt;
    private static float shownXp;

    /**
     * Holds a wide default until the first render() computes it from the screen.
     */
    private static float edgeRight = 1000;  // right screen edge in wheel coordinates

    static void render(Canvas g, Model m, long ms) {
        // A new formAt means a different form is out. All frame-to-frame animation state is reset
        // so the new form does not inherit the old HP ghost, ready pops or callouts.
        if (m.formAt != lastForm) {
            lastForm = m.formAt;
            shownHp = -1; lagHp = -1; shownUlt = m.ult;
            Arrays.fill(cooling, false);
            Arrays.fill(readyAt, 0);
            callSlot = -1;
            seenUltReadyAt = m.ultReadyAt;
            // Adopting the new form's press times stops track() from treating them as fresh
            // presses on the next call.
            System.arraycopy(m.usedAt, 0, seenUsed, 0, 4);
            // A plain form switch resyncs lock and XP state; after an evolution they
            // are left as they were so the unlock and XP animations still play.
            if (m.evolvedAt < m.formAt) { seenLock = m.lockMask; shownXp = m.xp; }
        }
        // Must run before the coins are drawn, because coin() reads readyAt and unlockAt, which
        // this call stamps.
        track(m, ms);
        int sw = g.width(), sh = g.height();
        // Scale to the room actually left below the sidebar.
        float top = Math.max(4, m.sidebarBottom + 4);
        float room = sh - 4 - top;
        // The wheel shrinks to fit the room below the sidebar. For example, sh 300 with
        // sidebarBottom 200 gives top 204 and room 92, so 92 / 135.5 ≈ 0.68. A large room is
        // capped at 1, and a tiny one is floored at 0.62.
        float scale = clamp(Math.min(1f, room / NATURAL_H), 0.62f, 1f);  // 62% = the floor
        if (sh < 200) scale = Math.min(scale, 0.8f);      // short windows: smaller wheel
        // The plate is PLATE_W wide and centred on cx, so its right edge lands 8 px from the
        // screen edge at any scale.
        float cx = sw - 8 - PLATE_W / 2 * scale;
        float bot = sh - 5 - 70.5f * scale;
        // born goes from 0 to 1 over 380 ms after formAt. backOut maps it to 0..1 with a short
        // overshoot, so the wheel grows from 55% to slightly past 100% and then settles.
        float born = clamp((ms - m.formAt) / 380f, 0, 1);
        float s = backOut(born);
        // the wheel pops in when a form appears
        g.push();
        g.translate(cx, bot);
        g.scale(scale * (0.55f + 0.45f * s));
        // The screen's right edge, minus a 3 px margin, expressed in wheel-local units by dividing
        // by the same combined scale. callout() and tameBadge() use it to shift left. The 0.01
        // floor guards the division.
        edgeRight = (sw - 3 - cx) / Math.max(0.01f, scale * (0.55f + 0.45f * s));

        backing(g, m, ms);       // backing diamond, outlines, corner studs
        for (int i = 0; i < 4; i++) coin(g, m, i, ms);
        keyHubs(g, m, ms);       // key badges + LMB mouse glyph
        if (m.recallOn && !m.spectating) recall(g, m, ms);
        plate(g, m, ms);
        // status strip stacks upward so boss / tamed / callout never collide
        float y = -45;
        // A bossDist of -1 means there is no boss to point at, so the compass is hidden.
        if (m.showBoss && !m.boss.isEmpty() && m.bossDist >= 0) { boss(g, m, y - 9, ms); y -= 12; }
        if (m.tameLeft >= 0) { tameBadge(g, m, y - 9, ms); y -= 12; }
        callout(g, m, y - 9, ms);               // evolution, ultimate ready or the last used ability
        intro(g, m, ms);
        g.pop();
    }

    /** Backing diamond: dark fill, three outlines, corner studs and a few sparkles. */
    private static void backing(Canvas g, Model m, long ms) {
        // m.color is RGB only, so full alpha is forced on before it is used as a stud colour.
        int a = 0xFF000000 | m.color;
        g.quad(0, -WHEEL_R, WHEEL_R, 0, 0, WHEEL_R, -WHEEL_R, 0, 0x7007070C);
        diamond(g, WHEEL_R, 0x55FFFFFF, 0.8f);
        diamond(g, WHEEL_R - 4f, 0x22FFFFFF, 0.6f);
        diamond(g, 15.1f, 0x40FFFFFF, 0.6f);
        float[][] brackets = {{0, -WHEEL_R}, {WHEEL_R, 0}, {0, WHEEL_R}, {-WHEEL_R, 0}};
        for (float[] brack : brackets) {
            g.disc(brack[0], brack[1], 1.6f, 0xCC000000);
            g.disc(brack[0], brack[1], 1.0f, 0xE0000000 | (a & 0xFFFFFF));
        }
        for (float[] spark : new float[][]{{25, -17}, {28, -14}, {25, 17}})
            g.disc(spark[0], spark[1], 0.7f, 0x66FFFFFF);
    }

    private static void diamond(Canvas g, float e, int c, float t) {
        line(g, 0, -e, e, 0, t, c); line(g, e, 0, 0, e, t, c);
        line(g, 0, e, -e, 0, t, c); line(g, -e, 0, 0, -e, t, c);
    }

    /**
     * Draws a segment as a quad by offsetting both ends by half the thickness along the unit
     * normal. A horizontal 0 to 10 line with t = 1 becomes a 10 by 1 strip. Near-zero lengths are
     * skipped to avoid dividing by zero.
     */
    private static void line(Canvas g, float x1, float y1, float x2, float y2, float t, int c) {
        float dx = x2 - x1, dy = y2 - y1, len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.01f) return;
        float nx = -dy / len * t / 2f, ny = dx / len * t / 2f;
        g.quad(x1 - nx, y1 - ny, x2 - nx, y2 - ny, x2 + nx, y2 + ny, x1 + nx, y1 + ny, c);
    }

    private static void track(Model m, long ms) {
        for (int i = 0; i < 4; i++)
            if (m.usedAt[i] != seenUsed[i]) {
                seenUsed[i] = m.usedAt[i];
                // Only a press less than 1 s old raises the callout. A zero or old usedAt just
                // updates the seen value.
                if (m.usedAt[i] > 0 && ms - m.usedAt[i] < 1000) {   // a real local press, not a reset
                    callSlot = i; callAt = m.usedAt[i];
                }
            }
        for (int i = 0; i < 3; i++) {
            boolean cool = m.cdLeft[i] > 0.05f;
            // The falling edge from cooling to ready stamps readyAt, which drives the expanding
            // "ready pop" ring in coin(). The 0.05 threshold matches the rdy test in coin() and
            // keyHubs().
            if (cooling[i] && !cool) readyAt[i] = ms;
            cooling[i] = cool;
        }
        if (m.ultReadyAt != seenUltReadyAt) {
            seenUltReadyAt = m.ultReadyAt;
            // only a charge that just landed gets a callout
            if (m.ultReady && ms - m.ultReadyAt < 1500) ultCallAt = m.ultReadyAt;
        }
        // evolution just landed — queue the EVOLVED callout
        if (m.evolvedAt != seenEvolvedAt) {
            seenEvolvedAt = m.evolvedAt;
            if (m.evolvedAt > 0 && ms - m.evolvedAt < 1500) evoCallAt = m.evolvedAt;
        }
        // a move just became usable after an evolution — flash its coin ("NEW")
        int cleared = seenLock & ~m.lockMask;
        // Only within 5 s of the last evolution. An unlock caused by switching forms gets no "NEW"
        // flash, and render already resyncs seenLock for a plain switch.
        if (cleared != 0 && ms - m.evolvedAt < 5000L)   // not a form switch
            for (int i = 0; i < 4; i++)
                if ((cleared & (1 << i)) != 0) unlockAt[i] = ms;
        // Always updated, even outside the window, so a bit cleared earlier can never flash on a
        // later frame.
        seenLock = m.lockMask;
    }

    private static boolean locked(Model m, int i) { return (m.lockMask & (1 << i)) != 0; }

    /** The move name this locked slot is waiting on. */
    private static String unlockName(Model m, int slot) {
        // Slot 3 waits on finalName and the others on nextName. null becomes "" so callers can
        // test isEmpty().
        String n = slot == 3 ? m.finalName : m.nextName;
        return n == null ? "" : n;
    }

    /** One ability coin with its cooldown, lock and flash overlays. */
    private static void coin(Canvas g, Model m, int i, long ms) {
        float x = ANCHORS[i][0], y = ANCHORS[i][1], r = RADII[i];
        boolean ult = i == 3, lock = locked(m, i);
        int ink = type(m.types[i]);
        // The ultimate has no cooldown. total is floored at 0.05, so left / total never divides by
        // zero.
        float left = ult ? 0 : m.cdLeft[i], total = ult ? 1 : Math.max(0.05f, m.cdTotal[i]);
        // A locked slot is never ready. The ultimate uses its own flag, and the others are ready
        // once the cooldown is within 0.05.
        boolean rdy = !lock && (ult ? m.ultReady : left <= 0.05f);
        // press punch: the coin pulses out and snaps back when you fire
        long ago = ms - m.usedAt[i];
        // The press punch starts at 1.16x and falls linearly to 1 over 260 ms, so it is 1.08x at
        // 130 ms.
        float punch = m.usedAt[i] > 0 && ago < 260 ? 1 + 0.16f * (1 - ago / 260f) : 1f;
        // The charge ring eases 20% of the gap per frame. This runs once per frame because
        // render() draws every coin, slot 3 included.
        if (ult) shownUlt += (clamp(m.ult, 0, 1) - shownUlt) * 0.2f;

        g.push();
        g.translate(x, y);
        g.scale(punch);

        // dark backing ring
        g.ring(0, 0, r, r + 2.8f, 0, 360, 0x78000000, 0);
        // coin face: type-tinted, ultimate is gold; locked = dark padlock slot
        int hi, lo;
        if (ult) { hi = 0xFFD9A43A; lo = 0xFF7A4A0E; }
        else { hi = mix(lighten(ink, 0.12f), 0xFF14141B, 0.28f); lo = mix(ink, 0xFF0B0B10, 0.55f); }
        if (!rdy) { hi = mix(hi, 0xFF1C1C24, 0.58f); lo = mix(lo, 0xFF101016, 0.58f); }
        // Lock colours are applied last, so they override both the type tint and the not-ready
        // dimming.
        if (lock) { hi = 0xFF1C1C25; lo = 0xFF0C0C11; }
        g.ring(0, 0, 0, r, 0, 360, hi, lo);
        // inner shadow ring
        g.ring(0, 0, r - 3.4f, r - 2.7f, 0, 360, 0x46000000, 0x46000000);
        // type-coloured inner bezel, ultimate only
        if (ult) g.ring(0, 0, r - 2.7f, r - 1.9f, 0, 360,
                alpha(ink, rdy ? 0.9f : 0.4f), alpha(ink, rdy ? 0.9f : 0.4f));
        // ready aura (ult only, slow)
        if (ult && rdy) {
            float p = 0.5f + 0.5f * (float) Math.sin(ms % 1400 / 1400.0 * Math.PI * 2);
            g.ring(0, 0, r + 1.5f, r + 7.5f, 0, 360, alpha(GOLD, 0.25f + 0.3f * p), 0xFFC53D);
        }
        // rim: type-ink if ready, slate if cooling, gold for ult, dark for lock
        int ri, ro;
        if (lock) { ri = 0xFF3C3C48; ro = 0xFF25252E; }
        else if (ult) { ri = rdy ? 0xFFFFE9A8 : 0xFF6B5A2E; ro = rdy ? GOLD : 0xFF3E3522; }
        else { ri = rdy ? lighten(ink, 0.45f) : 0xFF4A4A56; ro = rdy ? ink : 0xFF2C2C36; }
        // quick white strobe while this slot is mid-cast
        if (m.casting == i && ms / 110 % 2 == 0) { ri = 0xFFFFFFFF; ro = 0xFFFFFFFF; }
        g.ring(0, 0, r - 1.5f, r, 0, 360, ri, ro);
        g.ring(0, 0, r, r + 0.7f, 0, 360, alpha(ro, 0.6f), ro & 0xFFFFFF);
        g.ring(0, 0, r - 4.5f, r - 1.5f, 300, 405, 0x00FFFFFF, 0x30FFFFFF);   // specular
        // glyph, the ultimate's slightly larger
        g.icon(i, 0, 0, r * (ult ? 1.32f : 1.24f));
        g.overIcons();

        // A locked coin skips every overlay below it. It must pop here to balance the push above
        // before returning.
        if (lock) {
            // a slot you have not unlocked yet reads as a dark padlock
            g.ring(0, 0, 0, r - 1.5f, 0, 360, 0xC00A0A0F, 0xB00A0A0F);
            if (ult) {   // the ultimate keeps its charge bar, dimmed
                float u = clamp(shownUlt, 0, 1);
                g.ring(0, 0, r + 1.2f, r + 3.4f, 0, 360, 0xB0000000, 0xB0000000);
                if (u > 0.002f) g.ring(0, 0, r + 1.6f, r + 3.0f, 0, 360 * u,
                    alpha(GOLD, 0.45f), alpha(GOLD2, 0.45f));
            }
            padlock(g, 0, -0.8f, r / 11f, 0xFF9A9AA8);
            g.pop();
            return;
        }
        // The unlock animation runs for 1600 ms. The first 45% is a flash, a burst ring and a
        // falling padlock. The "NEW" tag holds to 80% and then fades, so at k = 0.9 it is at half
        // opacity.
        if (unlockAt[i] > 0 && ms - unlockAt[i] < 1600) {   // just unlocked
            float k = (ms - unlockAt[i]) / 1600f;
            if (k < 0.45f) {                       // white flash + a burst ring out
                float f = k / 0.45f;
                g.ring(0, 0, 0, r, 0, 360, alpha(0xFFFFFFFF, 0.75f * (1 - f)), alpha(EVO, 0.4f * (1 - f)));
                float pr = r + 1 + 12 * f;
                g.ring(0, 0, pr - 1.8f, pr, 0, 360, alpha(EVO, 0.9f * (1 - f)), alpha(0xFFFFFFFF, 0.5f * (1 - f)));
                // the padlock wobbles, drops and fades
                padlock(g, (float) Math.sin(f * 9) * 0.6f, -0.8f + f * 6, r / 11f, alpha(0xFF9A9AA8, 1 - f));
            }
            float fade = k < 0.8f ? 1f : (1 - k) / 0.2f;   // tag holds, then fades out
            float ts = 0.55f; String t = "NEW";
            g.rect(-g.textWidth(t, true) * ts / 2 - 1.6f, -r - 7.4f,
                g.textWidth(t, true) * ts / 2 + 1.6f, -r - 2.2f, alpha(EVO, fade));
            g.text(t, -g.textWidth(t, true) * ts / 2 + 0.3f, -r - 6.6f,
                ts, alpha(0xFF15151C, fade), true, false);
        }

        // ultimate locked: blue sweep and a countdown
        if (ult && m.ultLock > 0.05f) {
            float frac = clamp(m.ultLock / Math.max(0.05f, m.ultLockTotal), 0, 1);
            g.ring(0, 0, 0, r - 1.5f, 0, 360, 0xB0060A12, 0xA0060A12);
            g.ring(0, 0, 0, r - 1.5f, 360 * (1 - frac), 360, 0x9000040A, 0x8000040A);
            g.ring(0, 0, r + 1.2f, r + 3.4f, 0, 360, 0xB0000000, 0xB0000000);
            g.ring(0, 0, r + 1.6f, r + 3.0f, 0, 360 * (1 - frac), 0xFF7FD6FF, 0xFF3A8FD0);
            String s = String.valueOf((int) Math.ceil(m.ultLock));
            float ts = 0.86f;
            g.text(s, -g.textWidth(s, true) * ts / 2 + 0.4f, -3.8f, ts, 0xFFBFE8FF, true, true);
        } else if (ult) {
            // ultimate: a charge ring that fills, and sparks when it is ready
            if (!rdy) g.ring(0, 0, 0, r - 1.5f, 0, 360, 0x78000000, 0x60000000);  // darken
            float u = clamp(shownUlt, 0, 1);
            g.ring(0, 0, r + 1.2f, r + 3.4f, 0, 360, 0xB0000000, 0xB0000000);   // charge track
            if (u > 0.002f)
                g.ring(0, 0, r + 1.6f, r + 3.0f, 0, 360 * u,
                    rdy ? 0xFFFFE08A : GOLD, rdy ? GOLD : GOLD2);
            // charged: three bright sparks orbit the ring
            if (rdy) {
                float spin = (ms % 2400) / 2400f * 360;
                for (int k = 0; k < 3; k++) {
                    float s = spin + k * 120;
                    g.ring(0, 0, r + 1.1f, r + 3.5f, s, s + 16, 0xFFFFFFFF, 0xFFFFF4C2);
                }
            }
        } else if (!rdy) {
            // cooldown: a darkening sweep whose remaining arc is the timer
            float frac = clamp(left / total, 0, 1);
            // The darkened arc runs from 360 * (1 - frac) to 360, so with a quarter of the
            // cooldown left only the last 90 degrees are dark.
            g.ring(0, 0, 0, r - 1.5f, 360 * (1 - frac), 360, 0xA0000000, 0x90000000);
            // the rim refills in the type colour as the cooldown runs out
            g.ring(0, 0, r - 1.5f, r, 0, 360 * (1 - frac),
                alpha(lighten(ink, 0.3f), 0.95f), alpha(ink, 0.95f));
            // LMB (slot 0) gets no number, only the sweep
            if (i != 0) {
                // At 10 or more the number is rounded up to a whole; below 10 it shows one
                // decimal. Locale.ROOT keeps a dot separator in every locale.
                String ts = left >= 10 ? String.valueOf((int) Math.ceil(left))
                    : String.format(Locale.ROOT, "%.1f", left);
                float sc = 0.78f;
                g.text(ts, -g.textWidth(ts, true) * sc / 2 + 0.4f, -3.4f,
                    sc, 0xFFFFFFFF, true, true);
            }
        }

        // recent-use flash
        if (m.usedAt[i] > 0 && ago < 240)
            g.ring(0, 0, 0, r, 0, 360, alpha(0xFFFFFFFF, 0.55f * (1 - ago / 240f)),
                alpha(0xFFFFFFFF, 0.2f * (1 - ago / 240f)));
        // ready pop — an expanding ring when the cooldown ends
        if (!ult && readyAt[i] > 0 && ms - readyAt[i] < 450) {
            float f = (ms - readyAt[i]) / 450f;
            // The ready ring grows from r + 1 to r + 7 over 450 ms while fading out.
            float pr = r + 1 + 6 * f;
            g.ring(0, 0, pr - 1.4f, pr, 0, 360, alpha(lighten(ink, 0.5f), 0.9f * (1 - f)), alpha(0xFFFFFFFF, 0.6f * (1 - f)));
        }
        g.pop();
    }

    /** A padlock: shackle, body, keyhole. Centred at (x, y); s scales it. */
    private static void padlock(Canvas g, float x, float y, float s, int color) {
        g.ring(x, y - 1.0f * s, 1.45f * s, 2.35f * s, 270, 450, color, color);   // shackle
        g.rect(x - 2.35f * s, y - 1.0f * s, x - 1.45f * s, y + 0.4f * s, color);
        g.rect(x + 1.45f * s, y - 1.0f * s, x + 2.35f * s, y + 0.4f * s, color);
        g.rect(x - 3.2f * s, y + 0.2f * s, x + 3.2f * s, y + 4.2f * s,
            lighten(color, 0.15f), darken(color));   // body
        g.disc(x, y + 1.7f * s, 0.7f * s, 0xFF15151C);   // keyhole
        g.rect(x - 0.32f * s, y + 1.7f * s, x + 0.32f * s, y + 3.1f * s, 0xFF15151C);
    }

    /** Key badges for slots 3, 1 and 2, and a small mouse glyph for LMB. Drawn
     *  above the coin icons. */
    private static void keyHubs(Canvas g, Model m, long ms) {
        float e = KEY;
        keyHub(g, 0, -e, "3", !locked(m, 3) && m.ultReady);
        keyHub(g, -e, 0, "1", !locked(m, 1) && m.cdLeft[1] <= 0.05f);
        keyHub(g, e, 0, "2", !locked(m, 2) && m.cdLeft[2] <= 0.05f);
        // LMB badge at +y
        float bx = 0, by = e;
        boolean lrdy = m.cdLeft[0] <= 0.05f;
        g.overIcons();
        g.disc(bx, by, 4.9f, 0xE0000000);        // drop shadow
        g.disc(bx, by, KEY_R, lrdy ? 0xFFE9E9EF : 0xFF8A8A96);       // badge face
        // the mouse: dark outline, light body, left button highlighted
        float mw = 1.9f, mh = 2.7f;
        g.rect(bx - mw, by - mh, bx + mw, by + mh, 0xFF2A2A33);
        g.rect(bx - mw + 0.5f, by - mh + 0.5f, bx + mw - 0.5f, by + mh - 0.5f,
            lrdy ? 0xFFE9E9EF : 0xFF8A8A96);
        g.rect(bx - mw + 0.5f, by - mh + 0.5f, bx - 0.2f, by - 0.3f, 0xFFE0443C);  // left button
        g.rect(bx - 0.2f, by - mh + 0.5f, bx + 0.2f, by - 0.3f, 0xFF2A2A33);       // divider
    }

    /** One key badge: drop shadow, light face, dark key label. */
    private static void keyHub(Canvas g, float x, float y, String k, boolean ready) {
        g.push();
        g.overIcons();   // the badges sit above the coin glyphs
        g.disc(x, y, 4.9f, 0xE0000000);   // drop shadow
        g.ring(x, y, 0, KEY_R, 0, 360, ready ? 0xFFF4F4F8 : 0xFF9A9AA6,
            ready ? 0xFFCFCFD8 : 0xFF6E6E7A);
        float ks = 0.66f;
        g.text(k, x - g.textWidth(k, true) * ks / 2 + 0.3f, y - 2.9f, ks, 0xFF15151C, true, false);
        g.pop();
    }

    /** Recall button at the lower left of the wheel, with its key bind tag. */
    private static void recall(Canvas g, Model m, long ms) {
        float x = -33f, y = 32f, r = 7f;
        float hold = clamp(m.recallHold, 0, 1);
        boolean blocked = m.recallBlocked;
        g.push();
        g.translate(x, y);
        // Holding grows the button by up to 12%.
        if (hold > 0) g.scale(1 + 0.12f * hold);
        // drop shadow
        g.ring(0, 0, r, r + 2.2f, 0, 360, 0x70000000, 0);
        // ball halves: red top, white bottom, dulled when blocked
        g.ring(0, 0, 0, r, 270, 450, blocked ? 0xFF7A3A3E : 0xFFFF5A5F, blocked ? 0xFF4A2226 : 0xFFC2222B);
        g.ring(0, 0, 0, r, 90, 270, blocked ? 0xFF8A8A94 : 0xFFF7F7FA, blocked ? 0xFF5C5C66 : 0xFFC9C9D3);
        g.rect(-r + 0.3f, -0.75f, r - 0.3f, 0.75f, 0xFF15151C);   // equator
        g.ring(0, 0, r - 0.8f, r, 0, 360, 0xFF15151C, 0xFF15151C);
        g.ring(0, 0, r, r + 0.6f, 0, 360, 0xAA15151C, 0x0015151C);
        g.disc(0, 0, 2.5f, 0xFF15151C);   // centre button
        g.ring(0, 0, 0, 1.6f, 0, 360, hold > 0 ? 0xFFFFF4C2 : 0xFFF7F7FA, hold > 0 ? GOLD : 0xFFC9C9D3);
        g.ring(0, 0, r - 4.2f, r - 1.6f, 300, 360, 0x00FFFFFF, 0x55FFFFFF);   // glossy shine
        if (hold > 0) {
            g.overIcons();
            g.ring(0, 0, r + 1.2f, r + 3.0f, 0, 360, 0xB0000000, 0xB0000000);
            g.ring(0, 0, r + 1.5f, r + 2.7f, 0, 360 * hold, 0xFFFFFFFF, 0xFFFFE08A);
            // a faint red pulse radiates from the button while held
            float pp = 0.5f + 0.5f * (float) Math.sin(ms % 300 / 300.0 * Math.PI * 2);
            g.ring(0, 0, r + 3.0f, r + 6.0f, 0, 360, alpha(0xFFFF5A5F, 0.25f * hold * (0.6f + 0.4f * pp)), 0xFF5A5F);
        }
        g.pop();
        // the bind, as a small keycap
        String k = (m.recallKey == null || m.recallKey.isEmpty()) ? "R" : m.recallKey;
        float ts = 0.55f;
        // The keycap is at least 5.6 wide, so a single narrow character still gets a full cap.
        float kw = Math.max(5.6f, g.textWidth(k, true) * ts + 2.6f);
        float kx = x - r - 1.6f, ky = y - r - 1.2f;
        g.push();
        g.overIcons();
        g.rect(kx - 0.6f, ky - 0.6f, kx + kw + 0.6f, ky + 5.6f, 0xE0000000);
        g.rect(kx, ky, kx + kw, ky + 5, blocked ? 0xFF9A9AA6 : 0xFFF4F4F8, blocked ? 0xFF6E6E7A : 0xFFCFCFD8);
        g.text(k, kx + kw / 2f - g.textWidth(k, true) * ts / 2 + 0.2f, ky + 0.5f, ts, 0xFF15151C, true, false);
        g.pop();
    }

    /**
     * Bottom-right "SEND OUT" prompt: a small ball, the "4" key and the name.
     * While pressed the badge grows slightly and brightens.
     */
    static void sendOut(Canvas g, String name, int color, float press, long ms) {
        int sw = g.width(), sh = g.height();
        String head = "SEND OUT", who = name == null ? "" : name.toUpperCase(Locale.ROOT);
        float hs = 0.55f, ws = 0.82f;
        // Sized to the wider of the heading and the name, plus 34 for the ball and the key badge.
        float wide = Math.max(g.textWidth(head, true) * hs, g.textWidth(who, true) * ws);
        float w = wide + 34, h = 22;
        float x1 = sw - 8, x0 = x1 - w, y1 = sh - 8, y0 = y1 - h;
        int a = 0xFF000000 | (color & 0xFFFFFF);
        float live = 0.5f + 0.5f * (float) Math.sin(ms % 1400 / 1400.0 * Math.PI * 2);
        // key-down: the whole badge grows around its centre
        g.push();
        // Scales about the badge centre by translating there, scaling and translating back. A full
        // press makes it 6% larger.
        if (press > 0) { g.translate((x0 + x1) / 2, (y0 + y1) / 2); g.scale(1 + 0.06f * press);
            g.translate(-(x0 + x1) / 2, -(y0 + y1) / 2); }
        // dark plate; the form's colour rides its top and right edges
        g.rect(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0x90000000);
        g.rect(x0, y0, x1, y1, 0xD80D0D13, 0xD806060A);
        g.rect(x0, y0, x1, y0 + 0.8f, alpha(a, 0.9f));
        g.rect(x1 - 1.4f, y0, x1, y1, alpha(a, 0.9f));
        if (press > 0) g.rect(x0, y0, x1, y1, alpha(0xFFFFFFFF, 0.3f * press));
        // the miniature ball with a pulsing glow
        float cx = x0 + 12, cy = y0 + h / 2f, r = 7.5f;
        g.ring(cx, cy, r + 1, r + 4.5f, 0, 360, alpha(0xFFFF5A5F, 0.18f + 0.18f * live), 0xFF5A5F);
        g.ring(cx, cy, 0, r, 270, 450, 0xFFFF5A5F, 0xFFC2222B);
        g.ring(cx, cy, 0, r, 90, 270, 0xFFF7F7FA, 0xFFC9C9D3);
        g.rect(cx - r + 0.3f, cy - 0.75f, cx + r - 0.3f, cy + 0.75f, 0xFF15151C);
        g.ring(cx, cy, r - 0.8f, r, 0, 360, 0xFF15151C, 0xFF15151C);
        g.disc(cx, cy, 2.5f, 0xFF15151C);   // centre button
        g.ring(cx, cy, 0, 1.6f, 0, 360, 0xFFF7F7FA, 0xFFC9C9D3);
        g.ring(cx, cy, r - 4.2f, r - 1.6f, 300, 360, 0x00FFFFFF, 0x55FFFFFF);
        float ks = 0.62f, kw = 6.4f;
        float kx = x0 + 3, ky = y0 + 2;
        g.rect(kx - 0.6f, ky - 0.6f, kx + kw + 0.6f, ky + 6.4f, 0xE0000000);
        g.rect(kx, ky, kx + kw, ky + 5.8f, 0xFFF4F4F8, 0xFFCFCFD8);
        g.text("4", kx + kw / 2f - g.textWidth("4", true) * ks / 2 + 0.3f,
            ky + 0.6f, ks, 0xFF15151C, true, false);
        // heading and the form's name in its colour
        float tx = x0 + 24;
        g.text(head, tx, y0 + 3.6f, hs, 0xFF9A9AAA, true, false);
        g.text(who, tx, y0 + 10.4f, ws, lighten(a, 0.25f), true, true);
        g.pop();
    }

    /** The nameplate under the wheel: name, HP bar, shield, XP and stage pips, statuses, kills. */
    private static void plate(Canvas g, Model m, long ms) {
        // max is at least 1, so the percentage division never divides by zero.
        float hp = m.hp, max = Math.max(1, m.maxHp);
        // hurt flash: a lagging ghost bar + flash
        if (shownHp < 0) { shownHp = hp; lagHp = hp; }
        // Any drop of more than 0.01 below the displayed HP counts as a hit. The ghost is raised
        // to the pre-hit displayed value and both timers restart.
        if (hp < shownHp - 0.01f) {
            if (lagHp < shownHp) lagHp = shownHp;
            lagHpAt = ms; hurtAt = ms;
        }
        // The bar eases 30% of the gap per frame. The ghost holds for 450 ms, then eases 8% per
        // frame, and is never allowed below the bar.
        shownHp += (hp - shownHp) * 0.3f;
        if (ms - lagHpAt > 450) lagHp += (shownHp - lagHp) * 0.08f;
        if (lagHp < shownHp) lagHp = shownHp;

        float x0 = -47, y0 = WHEEL_R + 4, x1 = 47;
        int a = 0xFF000000 | m.color;
        long hurt = ms - hurtAt;
        g.rect(x0, y0, x1, y0 + PLATE_H, 0x8A07070C, 0x6607070C);
        g.rect(x0, y0, x1, y0 + 0.8f, alpha(a, 0.9f));
        // hurt: a red pulse over the whole plate
        if (hurtAt > 0 && hurt < 220)
            g.rect(x0, y0, x1, y0 + PLATE_H, alpha(0xFFFF3030, 0.35f * (1 - hurt / 220f)));

        // top line: name (tinted) … heart + HP count (right)
        float ts = 0.68f; String hpTxt = (int) Math.ceil(hp) + "/" + (int) max;
        float hpW = g.textWidth(hpTxt, false) * ts, heartW = g.textWidth("❤ ", false) * ts;
        // Plate inner width (94 - 8 = 86) minus the HP text, the heart and a 4 px gap. For
        // example, hpW 20 and heartW 6 leave 56 for the name.
        float nameMax = (x1 - x0 - 8) - hpW - heartW - 4;   // the name fills every spare pixel
        String who = m.name.toUpperCase(Locale.ROOT);
        // shrink to keep the whole name on one line
        float ns = clamp(nameMax / Math.max(1, g.textWidth(who, true)), 0.56f, ts);
        // cut() measures unscaled text, so the limit is divided by the scale the name will be
        // drawn at.
        String name = cut(g, who, nameMax / ns, true);
        // Smaller name text is nudged down by (ts - ns) * 4.5 to stay level with the HP text. At
        // ns 0.56 that is 0.54.
        g.text(name, x0 + 3, y0 + 2.6f + (ts - ns) * 4.5f, ns, a, true, true);
        g.text("❤ ", x1 - 3 - hpW - heartW, y0 + 2.6f, ts, 0xFFFF5A6E, false, true);
        g.text(hpTxt, x1 - 3 - hpW, y0 + 2.6f, ts, 0xFFF2F2F2, false, true);

        // hp bar (ghost + bar + chunk stripes)
        float bx = x0 + 3, by = y0 + 9.5f, bw = 88, bh = 3.6f;
        float pct = clamp(shownHp / max, 0, 1), lagPct = clamp(lagHp / max, 0, 1);
        int col = pct > 0.5f ? 0xFF4CD964 : pct > 0.2f ? 0xFFF5C542 : 0xFFFF4B4B;
        g.rect(bx - 0.6f, by - 0.6f, bx + bw + 0.6f, by + bh + 0.6f, 0xFF000000);
        g.rect(bx, by, bx + bw, by + bh, 0xFF22222B);
        g.rect(bx, by, bx + bw * lagPct, by + bh, 0xFFF2F2F2);        // ghost
        g.rect(bx, by, bx + bw * pct, by + bh, lighten(col, 0.15f), darken(col));
        for (int i = 1; i < 10; i++)
            g.rect(bx + bw * i / 10f, by, bx + bw * i / 10f + 0.5f, by + bh, 0x38000000);
        if (pct < 0.25f) {   // low-hp heartbeat
            float al = 0.5f + 0.5f * (float) Math.sin(ms % 700 / 700.0 * Math.PI * 2);
            g.rect(bx, by, bx + bw * pct, by + bh, alpha(0xFFFFFFFF, 0.25f * al));
        }
        // shield strip over the bar
        if (m.shield > 0)
            g.rect(bx, by - 1.4f, bx + bw * clamp(m.shield / 1000f, 0, 1), by - 0.4f, 0xFF6FE7FF);

        // XP bar and stage pips, only for forms that can evolve
        float xy = by + bh + 1.3f;
        if (m.stages > 1) {
            // 4.2 units per pip matches the spacing in pips(), plus 1.5 of padding. The XP bar
            // gets whatever width is left.
            float pipsW = m.stages * 4.2f + 1.5f;
            pips(g, m, bx + bw - pipsW + 2.6f, xy + 0.7f, ms);
            float xw = bw - pipsW - 1.5f;
            // Until the last stage (stage == stages - 1) an XP bar is shown. At the final stage
            // there is no further XP to show.
            if (m.stage < m.stages - 1) {
                // The displayed XP eases 12% per frame. While evolving, the bar is drawn full
                // regardless of XP.
                shownXp += (clamp(m.xp, 0, 1) - shownXp) * 0.12f;
                float xv = m.evolving ? 1f : clamp(shownXp, 0, 1);
                g.rect(bx - 0.5f, xy - 0.5f, bx + xw + 0.5f, xy + 1.9f, 0xFF000000);
                g.rect(bx, xy, bx + xw, xy + 1.4f, 0xFF1E1A26);
                g.rect(bx, xy, bx + xw * xv, xy + 1.4f, EVO, EVO2);
                if (xv >= 0.995f || m.evolving) {   // a shine runs along the full bar
                    float sweep = (ms % 900) / 900f;
                    float mx = bx + xw * sweep;
                    g.rect(Math.max(bx, mx - 9), xy, Math.min(bx + xw, mx), xy + 1.4f, alpha(0xFFFFFFFF, 0.65f));
                }
            } else {
                // final stage: a thin gold line instead of the bar
                g.rect(bx, xy + 0.3f, bx + xw, xy + 1.1f, alpha(GOLD, 0.55f), alpha(GOLD2, 0.55f));
            }
        }

        // status pills, stopping before they reach the kill counter
        float sy = xy + 3.3f, ss = 0.55f, sx = bx;
        // STATUS covers bits 0 to 10 and STATUS2 covers bits 17 to 20. A pill that would come
        // within 40 units of the right edge stops its loop, leaving room for the kill counter. The
        // first loop's break does not end the second loop, which still tries its pills at the same
        // sx.
        for (int i = 0; i < STATUS.length; i++)
            if ((m.status & (1 << i)) != 0) {
                // The hex colour is parsed every frame, and full alpha is ORed in because the
                // table holds RGB only.
                int col2 = 0xFF000000 | Integer.parseInt(STATUS[i][1], 16);
                float pw = g.textWidth(STATUS[i][0], true) * ss;
                if (sx + pw + 3 > x1 - 40) break;
                g.rect(sx, sy - 0.5f, sx + pw + 2.4f, sy + 5.2f, alpha(col2, 0.4f));
                g.text(STATUS[i][0], sx + 1.2f, sy, ss, 0xFFFFFFFF, true, false);
                sx += pw + 3.4f;
            }
        for (String[] row : STATUS2)
            if ((m.status & (1 << Integer.parseInt(row[0]))) != 0) {
                int col2 = 0xFF000000 | Integer.parseInt(row[2], 16);
                float pw = g.textWidth(row[1], true) * ss;
                if (sx + pw + 3 > x1 - 40) break;
                g.rect(sx, sy - 0.5f, sx + pw + 2.4f, sy + 5.2f, alpha(col2, 0.45f));
                g.text(row[1], sx + 1.2f, sy, ss, 0xFFFFFFFF, true, false);
                sx += pw + 3.4f;
            }

        String foot = "⚔ " + m.kills + " · " + m.alive + " alive";
        g.text(foot, x1 - 3 - g.textWidth(foot, false) * ss, sy, ss, 0xFFA9A9B8, false, true);
    }

    /** Diamond stage pips; the next one pulses as the XP nears full. */
    private static void pips(Canvas g, Model m, float x, float y, long ms) {
        int a = 0xFF000000 | m.color;
        for (int i = 0; i < m.stages; i++) {
            float t = x + i * 4.2f, r = 1.45f;
            // Every stage up to and including the current one is filled. The next pip pulses once
            // XP passes 0.85 or while evolving.
            boolean done = i <= m.stage;
            int col = done ? lighten(a, 0.2f) : 0xFF3E3E4A;
            // the next diamond pulses pink as the XP fills
            if (i == m.stage + 1 && (m.xp > 0.85f || m.evolving)) {
                float p = 0.5f + 0.5f * (float) Math.sin(ms % 600 / 600.0 * Math.PI * 2);
                col = mix(0xFF3E3E4A, EVO, 0.35f + 0.65f * p);
            }
            // A slightly larger dark diamond under each pip acts as its outline.
            g.quad(t, y - r - 0.7f, t + r + 0.7f, y, t, y + r + 0.7f, t - r - 0.7f, y, 0xC0000000);
            g.quad(t, y - r, t + r, y, t, y + r, t - r, y, col);
        }
    }

    /** Short-lived banner above the wheel: evolution, ultimate ready, or the
     *  ability just used, in its type colour. */
    private static void callout(Canvas g, Model m, float y, long ms) {
        String txt = null; int col = 0xFFFFFFFF; long dt = 0, life = 1100;
        // Priority is evolution, then ultimate ready, then the last used ability. dt is assigned
        // inside each test, so it holds the age of whichever branch wins.
        if (evoCallAt > 0 && (dt = ms - evoCallAt) < 2600) {
            txt = "✦ EVOLVED · " + m.name.toUpperCase(Locale.ROOT);
            col = EVO; life = 2600;
        } else if (ultCallAt > 0 && (dt = ms - ultCallAt) < 1900) {
            txt = "★ ULTIMATE READY"; col = GOLD; life = 1900;
        } else if (callSlot < 0 || (dt = ms - callAt) >= 1100) return;
        else {
            txt = callSlot == 3 ? "★ " + m.moves[3].toUpperCase(Locale.ROOT) : m.moves[callSlot];
            col = callSlot == 3 ? GOLD
                : lighten(type(m.types[callSlot]), 0.2f);
        }
        if (txt == null || txt.isEmpty()) return;
        // life curve: fast in, a hold, fade out
        float a = dt < 90 ? dt / 90f : dt > life - 300 ? (life - dt) / 300f : 1f;
        float rise = (1 - clamp(dt / 160f, 0, 1)) * 3;   // lifts into place as it lands
        float ts = 0.72f;
        float tw = g.textWidth(txt, true) * ts;
        // never spill off the right edge of the screen
        float shift = Math.min(0, edgeRight - (tw / 2 + 4));
        g.push();
        g.translate(shift, 0);
        g.rect(-tw / 2 - 4, y - 1.5f + rise, tw / 2 + 4, y + 7 + rise, alpha(0xC007070C, a), alpha(0x9007070C, a));
        g.rect(-tw / 2 - 4, y + 7 + rise, tw / 2 + 4, y + 7.7f + rise, alpha(col, a));
        g.text(txt, -tw / 2, y + rise, ts, alpha(col, a), true, true);
        g.pop();
    }

    /** Key help list to the left of the wheel, shown for a few seconds after a
     *  form appears (not after an evolution). */
    private static void intro(Canvas g, Model m, long ms) {
        long dt = ms - m.formAt;
        // Hidden when formAt is unset, after 5.2 s, or when this form came from an evolution
        // (evolvedAt ≥ formAt).
        if (m.formAt <= 0 || dt > 5200 || m.evolvedAt >= m.formAt) return;
        // Fades in over 250 ms, holds, then fades out from 4400 to 5200 ms.
        float a = dt < 250 ? dt / 250f : dt > 4400 ? 1 - (dt - 4400) / 800f : 1f;
        if (a < 0.04f) return;
        float slide = (1 - clamp(dt / 300f, 0, 1)) * 10;
        float right = -WHEEL_R - 6 + slide;
        float ts = 0.68f, row = 9.5f;
        // rows: ultimate, 1, 2, LMB, then recall
        int[] slot = {3, 1, 2, 0, 4}; String[] key = {"3", "1", "2", "LMB", m.recallKey};
        int n = m.recallOn && !m.spectating ? 5 : 4;
        // Starting two rows up makes the four ability rows straddle the wheel's centre line.
        float y = -row * 2f;
        for (int i = 0; i < n; i++) {
            int sidx = slot[i];
            if (sidx == 4) {
                String name = "Back to the ball"; int col = 0xFFFF6B6B;
                float kw = g.textWidth(key[i], true) * ts + 4, nw = g.textWidth(name, false) * ts;
                float x = right - kw - 3 - nw;
                g.rect(x - 3, y - 1.4f, right, y + 6.9f, alpha(0xB007070C, a), alpha(0x8807070C, a));
                g.rect(x - 3, y - 1.4f, x - 2.2f, y + 6.9f, alpha(col, a));
                g.text(name, x, y, ts, alpha(0xFFE9E9EF, a), false, true);
                g.rect(right - kw, y - 0.6f, right - 0.8f, y + 6.1f, alpha(0xFFE9E9EF, a));
                g.text(key[i], right - kw + 2, y + 0.2f, ts, alpha(0xFF15151C, a), true, false);
                y += row; continue;
            }
            String name = sidx == 3 ? "★ " + m.moves[3].toUpperCase(Locale.ROOT) : m.moves[sidx];
            // A slot with no move name is skipped but keeps its row, so the other rows stay
            // aligned.
            if (name == null || name.isEmpty()) { y += row; continue; }
            int col = sidx == 3 ? GOLD : lighten(type(m.types[sidx]), 0.15f);
            if (locked(m, sidx)) {   // say what waiting unlocks, by name
                col = 0xFF6E6E7A;
                String into = unlockName(m, sidx);
                if (!into.isEmpty()) name += "  ✦ " + into.toUpperCase(Locale.ROOT);
            }
            // Only the ultimate's name is drawn bold, so only it is measured bold.
            float kw = g.textWidth(key[i], true) * ts + 4, nw = g.textWidth(name, sidx == 3) * ts;
            float x = right - kw - 3 - nw;
            g.rect(x - 3, y - 1.4f, right, y + 6.9f, alpha(0xB007070C, a), alpha(0x8807070C, a));
            g.rect(x - 3, y - 1.4f, x - 2.2f, y + 6.9f, alpha(col, a));
            g.text(name, x, y, ts, alpha(col, a), sidx == 3, true);
            g.rect(right - kw, y - 0.6f, right - 0.8f, y + 6.1f, alpha(0xFFE9E9EF, a));
            g.text(key[i], right - kw + 2, y + 0.2f, ts, alpha(0xFF15151C, a), true, false);
            y += row;
        }
        if (m.ultByRightClick) {
            String t = "right click: ultimate too"; float fs = 0.55f;
            g.text(t, right - g.textWidth(t, false) * fs, y + 1, fs, alpha(0xFF8A8A99, a), false, true);
        }
    }

    private static final Map<String, Integer> TYPE = Map.ofEntries(
        Map.entry("normal", 0xA8A77A), Map.entry("fire", 0xEE8130),
        Map.entry("water", 0x6390F0), Map.entry("electric", 0xF7D02C),
        Map.entry("grass", 0x7AC74C), Map.entry("ice", 0x96D9D6),
        Map.entry("fighting", 0xC22E28), Map.entry("poison", 0xA33EA1),
        Map.entry("ground", 0xE2BF65), Map.entry("flying", 0xA98FF3),
        Map.entry("psychic", 0xF95587), Map.entry("bug", 0xA6B91A),
        Map.entry("rock", 0xB6A136), Map.entry("ghost", 0x735797),
        Map.entry("dragon", 0x6F35FC), Map.entry("dark", 0x8A6E5A),
        Map.entry("steel", 0xB7B7CE), Map.entry("fairy", 0xD685AD));

    /** Opaque colour for a move type; unknown types fall back to normal. */
    static int type(String t) {
        // A null type becomes "", which is not a key. Null and unknown names therefore fall back
        // to the normal colour.
        Integer c = TYPE.get(t == null ? "" : t.toLowerCase(Locale.ROOT));
        return 0xFF000000 | (c == null ? 0xA8A77A : c);
    }

    private static void tameBadge(Canvas g, Model m, float y, long ms) {
        // Formatted as minutes and seconds, so 125 shows as 2:05.
        String t = String.format(Locale.ROOT, "%d:%02d", m.tameLeft / 60, m.tameLeft % 60);
        String txt = "⛓ TAMED · " + t;
        float ts = 0.66f, tw = g.textWidth(txt, true) * ts;
        // The badge blinks at 10 or less, toggling every 300 ms.
        boolean low = m.tameLeft <= 10 && ms / 300 % 2 == 0;   // last-seconds blink
        // never spill off the screen edge
        float shift = Math.min(0, edgeRight - (tw / 2 + 4));
        g.rect(shift - tw / 2 - 4, y - 1.5f, shift + tw / 2 + 4, y + 6.8f, 0xC0140A1C, 0x9007070C);
        g.rect(shift - tw / 2 - 4, y + 6.8f, shift + tw / 2 + 4, y + 7.5f, low ? 0xFFFF4B4B : EVO2);
        g.text(txt, shift - tw / 2, y, ts, low ? 0xFFFF6B6B : 0xFFD9B6FF, true, true);
    }

    // ---- Boss compass ---------------------------------------------------

    private static void boss(Canvas g, Model m, float y, long ms) {
        float ts = 0.62f;
        float live = 0.5f + 0.5f * (float) Math.sin(ms % 1600 / 1600.0 * Math.PI * 2);
        String dist = m.bossDist + "m";
        // The boss name is capped at 70 units wide after scaling.
        String name = cut(g, m.boss.toUpperCase(Locale.ROOT), 70 / ts, true);
        float w = (g.textWidth("☠ ", false) + g.textWidth(name, true) + g.textWidth("  " + dist, false)) * ts + 10;
        float x = -w / 2;
        g.rect(x - 3, y - 2, x + w + 3, y + 7.6f, 0x8A07070C, 0x6607070C);
        // boss hp bar
        float hp = clamp(m.bossHp / 1000f, 0, 1);
        g.rect(x - 3, y + 7.6f, x + w + 3, y + 8.8f, 0xFF22222B);
        g.rect(x - 3, y + 7.6f, x - 3 + (w + 6) * hp, y + 8.8f, EVO2, 0xFFFF5E7E);
        // pulsing skull
        g.text("☠ ", x, y, ts, live > 0.5f ? 0xFFFF5E7E : EVO2, false, true);
        float tx = x + g.textWidth("☠ ", false) * ts;
        g.text(name, tx, y, ts, 0xFFD9B6FF, true, true);
        tx += g.textWidth(name, true) * ts;
        g.text("  " + dist, tx, y, ts, 0xFFFFFFFF, false, true);
        // the heading pointer
        float ax = x + w - 3, ay = y + 2.6f;
        double ang = Math.toRadians(m.bossAngle);
        // bossAngle is in degrees. 0 points the arrow up (y grows downward) and 90 points right.
        // The two wings sit 2.5 radians either side of the heading.
        float dx = (float) Math.sin(ang), dz = (float) -Math.cos(ang);
        float tipX = ax + dx * 3.4f, tipY = ay + dz * 3.4f;
        float lx = ax + (float) Math.sin(ang + 2.5) * 2.6f, ly = ay - (float) Math.cos(ang + 2.5) * 2.6f;
        float rx = ax + (float) Math.sin(ang - 2.5) * 2.6f, ry = ay - (float) Math.cos(ang - 2.5) * 2.6f;
        g.quad(tipX, tipY, lx, ly, ax, ay, rx, ry, 0xFFFFD36E);
    }

    // ---- Palette --------------------------------------------------------

    private static String cut(Canvas g, String s, float maxW, boolean bold) {
        if (s == null) return "";
        if (g.textWidth(s, bold) <= maxW) return s;
        String out = s;
        // Drops characters until the text plus the ellipsis fits, but always keeps at least one. A
        // very narrow limit can still yield text wider than maxW.
        while (out.length() > 1 && g.textWidth(out + "…", bold) > maxW)
            out = out.substring(0, out.length() - 1);
        return out + "…";
    }

    // ---- Helpers ---------------------------------------------------------

    static float clamp(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }


    /**
     * Ease-out-back: 0 maps to 0 and 1 maps to 1, with a brief overshoot above 1 in between.
     */
    private static float backOut(float t) {
        float c = 1.70158f, x = t - 1;
        return 1 + x * x * ((c + 1) * x + c);
    }

    static int alpha(int argb, float a) {
        // Scales the existing alpha rather than replacing it, so 0x80 with a = 0.5 becomes 0x40.
        int aa = (int) (((argb >>> 24) & 0xFF) * clamp(a, 0, 1));
        return (aa << 24) | (argb & 0xFFFFFF);
    }

    /** Mix two 0xAARRGGBB colours. */
    static int mix(int a, int b, float t) {
        // Interpolates each channel, alpha included, and truncates toward zero. t is not clamped.
        int ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        int aa = a >>> 24, ba = b >>> 24;
        return ((int) (aa + (ba - aa) * t) << 24)
            | ((int) (ar + (br - ar) * t) << 16)
            | ((int) (ag + (bg - ag) * t) << 8)
            | (int) (ab + (bb - ab) * t);
    }

    static int lighten(int c, float t) {
        // Mixes the RGB toward white and keeps the original alpha. darken() does the same toward
        // black at a fixed 40%.
        return (c & 0xFF000000) | (mix(c | 0xFF000000, 0xFFFFFFFF, t) & 0xFFFFFF);
    }

    static int darken(int c) {
        return (c & 0xFF000000) | (mix(c | 0xFF000000, 0xFF000000, 0.4f) & 0xFFFFFF);
    }
}
