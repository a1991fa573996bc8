package com.ralverix.hubextend.client.hunger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The "ITEMS" tray: a bottom-of-screen row of item coins, each fired by its own number
 * key. An accented title tab over a soft plate, the slot key, count and effect tag on each
 * coin, a punch and flash when a key is struck, a "+n" float on pickups, and a callout with
 * the name of the last item used.
 */
@Environment(EnvType.CLIENT)
final class HungerBag {

    /**
     * Holds only static state and helpers; never instantiated.
     */
    private HungerBag() {
    }

    /**
     * One item entry: the lowercased kind ('oran' / 'potion' / 'lum' …), its display
     * name, how many are held and its resolved icon.
     */
    @Environment(EnvType.CLIENT)
    static final class Entry {
        String kind = "";
        String name = "";
        int count;
        int icon;
    }

    /** The model behind {@link HungerBag#render}: the entries plus how the keys map. */
    @Environment(EnvType.CLIENT)
    static final class Model {
        /** Entries in slot-key order. */
        final List<Entry> items = new ArrayList<>();
        /** The key number shown on the first entry. */
        int firstKey = 5;
        /** The accent on the plate's top edge, as 0xRRGGBB. */
        int color = 0xFFFFFF;
        /** When this bag was (re)formed; a change marks a fresh bag, whose counts are not pickups. */
        long formAt;
    }

    /** Item order: heals · boosters · candies. */
    static final String[] ORDER = {
            "hyper_potion", "super_potion", "potion", "sitrus", "oran", "lum",
            "x_attack", "x_defense", "x_speed", "candy",
    };

    private static final float R = 10.5F;        // coin disc radius, px
    private static final float GAP = 25.0F;      // center-to-center spacing
    private static final float PAD = 7.0F;       // tray padding on each side
    private static final float H = 34.0F;        // tray height
    private static final int PLATE_TOP = 0x9007070C;     // tray plate top
    private static final int PLATE_BOTTOM = 0x7007070C;  // tray plate bottom

    /** Per-kind press instants, for the punch and flash. */
    private static final Map<String, Long> pressedAt = new HashMap<>();
    /** Last-seen counts per kind — how pickups are detected and sized. */
    private static final Map<String, Integer> lastCount = new HashMap<>();
    /** Per kind the recent grab: when and how many (for the +n float). */
    private static final Map<String, long[]> gained = new HashMap<>();
    /** The most recent strike's kind and instant, for the top callout. */
    private static String calloutKind = "";
    private static long calloutAt;
    /** When the tray first showed, for the intro (negative = hidden). */
    private static long shownSince = -1;
    /** Last formAt seen, so a fresh bag reads as "no pickups". */
    private static long lastFormAt;

    /** How many items get a number key, from firstKey through 9. */
    static int keys(final Model m) {
        // Keys run from firstKey through 9, so firstKey 5 gives keys 5 to 9, five keyed items.
        return 10 - m.firstKey;
    }

    /**
     * A key press at visible-item position {@code n}: records the press for that
     * item's kind and shows its callout.
     */
    static void press(final Model m, final int n, final long now) {
        // Positions past the keyed range or the item list are ignored, so a key with no coin
        // records nothing.
        if (n < 0 || n >= m.items.size() || n >= keys(m)) {
            return;
        }
        final Entry e = m.items.get(n);
        pressedAt.put(e.kind, now);
        calloutKind = e.kind;
        calloutAt = now;
    }

    /** Detect pickups — a kind's count rising since the last call plays its +n float. */
    static void counts(final Model m, final long now) {
        // When formAt changes, every count is taken as the new baseline and no float plays.
        final boolean fresh = m.formAt != lastFormAt;
        lastFormAt = m.formAt;
        final Map<String, Integer> seen = new HashMap<>();
        for (final Entry e : m.items) {
            seen.put(e.kind, e.count);
            final Integer was = lastCount.get(e.kind);
            // A kind not seen last call counts from 0, so a kind that appears reads as a pickup of
            // its whole count.
            final int before = was == null ? 0 : was;
            // Only rises play a float; a drop from using an item changes nothing here.
            if (!fresh && e.count > before) {
                final long[] g = gained.get(e.kind);
                // Grabs close together add up into one float.
                final int add = e.count - before
                        + (g != null && now - g[0] < 900 ? (int) g[1] : 0);
                // The timestamp is reset on each grab: +2 at 0 ms, then +3 at 500 ms, shows one
                // "+5" that restarts its 1300 ms run at 500 ms.
                gained.put(e.kind, new long[]{now, add});
            }
        }
        // The map is replaced, not merged, so kinds no longer in the bag are forgotten and count
        // from 0 if they return.
        lastCount.clear();
        lastCount.putAll(seen);
    }

    static void render(final Canvas c, final Model m, final long now) {
        // Only keyed items get coins; the rest are summed into the "+n" label.
        final int n = Math.min(m.items.size(), keys(m));
        if (n == 0) {
            // An empty tray resets the intro so the next showing plays it again.
            shownSince = -1;
            return;
        }
        if (shownSince < 0) {
            shownSince = now;
        }
        final int w = c.width();
        final int h = c.height();
        // Smaller screens get a smaller tray.
        final float s = h < 200 ? 0.8F : (h < 260 ? 0.9F : 1.0F);
        final int more = m.items.size() - n;
        // Coin row width, plus room for the "+n" overflow label.
        final float innerW = (n - 1) * GAP + R * 2
                + (more > 0 ? 14 : 0);
        // With five coins and no overflow: innerW = 4 * 25 + 21 = 121, wrapW = 121 + 14 = 135.
        final float wrapW = innerW + PAD * 2;
        // Centered, unless that would run into the space kept free at the right edge.
        final float cx = Math.min(w / 2f, w - 8 - 102 * s - wrapW * s / 2f - 4);
        // The tray's bottom edge sits 3 px above the screen bottom; everything is drawn upward
        // from there.
        final float y = h - 3;
        final float in = WheelMath.clamp((now - shownSince) / 260f, 0, 1);
        // Scale grows from 0.85s to s over 260 ms; the overshoot in backOut briefly takes it above
        // s.
        final float k = s * (0.85F + 0.15F * WheelMath.backOut(in));
        // Fade follows the intro, so icons (drawn above alpha 0.5) appear after about 130 ms.
        final float alpha = in;

        c.push();
        c.translate(cx, y);
        c.scale(k);
        final float wx = -wrapW / 2;
        final float wy = -H;
        final float wx2 = wrapW / 2;
        final float wy2 = 0F;
        // The plate, with rounded top corners.
        final float rr = 5f;
        // The model colour has no alpha byte, so it is forced opaque here.
        final int accent = 0xFF000000 | m.color;
        c.rect(wx + rr, wy, wx2 - rr, wy2, HungerWheel.alpha(PLATE_TOP, alpha), HungerWheel.alpha(PLATE_BOTTOM, alpha));
        c.rect(wx, wy + rr, wx + rr, wy2, HungerWheel.alpha(PLATE_TOP, alpha), HungerWheel.alpha(PLATE_BOTTOM, alpha));
        c.rect(wx2 - rr, wy + rr, wx2, wy2, HungerWheel.alpha(PLATE_TOP, alpha), HungerWheel.alpha(PLATE_BOTTOM, alpha));
        c.ring(wx + rr, wy + rr, 0, rr, 270, 360, HungerWheel.alpha(PLATE_TOP, alpha), HungerWheel.alpha(PLATE_TOP, alpha));
        c.ring(wx2 - rr, wy + rr, 0, rr, 0, 90, HungerWheel.alpha(PLATE_TOP, alpha), HungerWheel.alpha(PLATE_TOP, alpha));
        // The accent strip spans only between the rounded corners, so it does not cross the corner
        // discs.
        c.rect(wx + rr, wy, wx2 - rr, wy + 0.8f, HungerWheel.alpha(accent, 0.85f * alpha));

        // The "ITEMS" tab over the plate.
        final String title = "ITEMS";
        final float ts = 0.5f;
        final float tw = c.textWidth(title, true) * ts;
        c.rect(wx + 4, wy - 5.2f, wx + 7 + tw, wy, HungerWheel.alpha(PLATE_TOP, alpha));
        c.text(title, wx + 5.5f, wy - 4.4f, ts, HungerWheel.alpha(0xFFB9B9C8, alpha), true, false);

        // The callout for the last used item sits above the plate.
        callout(c, m, wy - 8, now);

        // Coin centres sit 3.5 px below the plate top plus one radius.
        final float base = wy + 3.5f + R;
        for (int i = 0; i < n; i++) {
            final Entry e = m.items.get(i);
            // The first centre is one radius in from the row's left; the 14 px overflow room stays
            // at the right end.
            final float col = -innerW / 2 + R + i * GAP;
            coin(c, e, col, base, String.valueOf(m.firstKey + i), alpha, now);
        }
        if (more > 0) {
            final String t = "+" + more;
            final float ms = 0.62f;
            final float mx = innerW / 2 - PAD - c.textWidth(t, true) * ms / 2;
            c.text(t, mx, base - 2.8f, ms, HungerWheel.alpha(0xFF9A9AAA, alpha), true, true);
        }
        c.pop();
    }

    /** One coin: punch on a press, the lit disc, slot key, count and effect tag. */
    private static void coin(final Canvas c, final Entry e, final float x, final float y,
                             final String key, final float alpha, final long now) {
        final int col = color(e.kind);
        final Long pa = pressedAt.get(e.kind);
        // Never pressed reads as endlessly long ago, so punch and flash both stay off.
        final long used = pa == null ? Long.MAX_VALUE : now - pa;
        // Scale is 1.18 at the press, easing linearly to 1 at 260 ms; at 130 ms it is 1.09.
        final float punch = used < 260 ? 1F + 0.18F * (1 - used / 260f) : 1F;

        c.push();
        c.translate(x, y);
        c.scale(punch);
        // Drop shadow around the disc.
        c.ring(0, 0, R, 13.1f, 0, 360, HungerWheel.alpha(0x78000000, alpha), 0);
        // The body: the kind's colour, darker toward the rim.
        final int hi = HungerWheel.mix(HungerWheel.lighten(col, 0.12f), 0xFF14141B, 0.38f);
        final int lo = HungerWheel.mix(col, 0xFF0B0B10, 0.62f);
        c.ring(0, 0, 0, R, 0, 360, HungerWheel.alpha(hi, alpha), HungerWheel.alpha(lo, alpha));
        // A faint inner ring.
        c.ring(0, 0, 7.3f, 7.9f, 0, 360, HungerWheel.alpha(0x46000000, alpha), HungerWheel.alpha(0x46000000, alpha));
        // Rim, outer glow and a soft highlight arc.
        c.ring(0, 0, 9.1f, R, 0, 360, HungerWheel.alpha(HungerWheel.lighten(col, 0.45f), alpha), HungerWheel.alpha(col, alpha));
        c.ring(0, 0, R, 11.2f, 0, 360, HungerWheel.alpha(col, 0.55f * alpha), col & 0xFFFFFF);
        c.ring(0, 0, 6.2f, 9.1f, 300, 405, 0x00FFFFFF, HungerWheel.alpha(0x30FFFFFF, alpha));
        // The icon itself, once the tray is mostly faded in.
        if (alpha > 0.5f) {
            c.bagIcon(e.icon, 0, 0, 14.91f);
        }
        c.overIcons();
        // Press flash: a white wash over the disc that fades out.
        if (used < 240) {
            final float p = used / 240f;
            c.ring(0, 0, 0, R, 0, 360, HungerWheel.alpha(0xFFFFFFFF, 0.6f * (1 - p)), HungerWheel.alpha(0xFFFFFFFF, 0.2f * (1 - p)));
        }
        // Slot key pill on the upper-left rim.
        final float ks = 0.58f;
        // The 5.8 px floor keeps the pill from shrinking below that width for narrow key text.
        final float kw = Math.max(5.8f, c.textWidth(key, true) * ks + 2.6f);
        final float kx = -R - 1.2f;
        final float ky = -R - 1.2f;
        c.rect(kx - 0.6f, ky - 0.6f, kx + kw + 0.6f, ky + 6f, HungerWheel.alpha(0xE0000000, alpha));
        c.rect(kx, ky, kx + kw, ky + 5.4f, HungerWheel.alpha(0xFFF4F4F8, alpha), HungerWheel.alpha(0xFFCFCFD8, alpha));
        c.text(key, kx + kw / 2 - c.textWidth(key, true) * ks / 2f + 0.25f, ky + 0.55f, ks, HungerWheel.alpha(0xFF15151C, alpha), true, false);
        // Count at the lower right.
        if (e.count > 1) {
            final String cnt = String.valueOf(e.count);
            final float cs = 0.66f;
            c.text(cnt, R + 1.2f - c.textWidth(cnt, true) * cs, 5.1f, cs, HungerWheel.alpha(0xFFFFFFFF, alpha), true, true);
        }
        // Effect tag under the coin, in the effect's tint.
        final String tag = tag(e.kind);
        final float gs = 0.5f;
        c.text(tag, -c.textWidth(tag, true) * gs / 2 + 0.2f, R + 1.6f, gs, HungerWheel.alpha(HungerWheel.lighten(effect(e.kind), 0.2f), alpha), true, true);
        // The +n grab float, rising out of the coin.
        final long[] g = gained.get(e.kind);
        // The float lasts 1300 ms and rises 7 px over that time.
        if (g != null && now - g[0] < 1300) {
            final float t = (now - g[0]) / 1300f;
            // Fades in over the first 15% (195 ms) and out over the last 30% (390 ms); at t = 0.85
            // alpha is 0.5.
            final float a = t < 0.15f ? t / 0.15f : (t > 0.7f ? (1 - t) / 0.3f : 1f);
            final String plus = "+" + g[1];
            final float ps = 0.72f;
            c.text(plus, 3.675f, -13.5f - 7 * t, ps, HungerWheel.alpha(0xFF7CFF8E, a * alpha), true, true);
        }
        c.pop();
    }

    /** The callout above the plate — the last used item's name, tinted, rising into place. */
    private static void callout(final Canvas c, final Model m, final float y, final long now) {
        final long t = now - calloutAt;
        // The callout lasts 1100 ms after a press.
        if (calloutKind.isEmpty() || t > 1100) {
            return;
        }
        String nm = "";
        // No break: with repeated kinds the last entry's name is used.
        for (final Entry e : m.items) {
            if (e.kind.equals(calloutKind)) {
                nm = e.name;
            }
        }
        if (nm.isEmpty()) {
            // A kind no longer in the bag falls back to its id, so "x_attack" shows as "X ATTACK".
            nm = calloutKind.replace('_', ' ');
        }
        final String txt = nm.toUpperCase(Locale.ROOT);
        final int col = HungerWheel.lighten(color(calloutKind), 0.25f);
        // Fades in over 90 ms and out from 800 to 1100 ms; at 950 ms alpha is 0.5.
        final float a = t < 90 ? t / 90f : (t > 800 ? (1100 - t) / 300f : 1f);
        // Starts 3 px low and settles into place within 160 ms.
        final float rise = (1 - WheelMath.clamp(t / 160f, 0, 1)) * 3f;
        final float ts = 0.7f;
        final float tw = c.textWidth(txt, true) * ts;
        c.rect(-tw / 2 - 4, y - 1.5f + rise, tw / 2 + 4, y + 7f + rise, HungerWheel.alpha(0xC007070C, a), HungerWheel.alpha(PLATE_TOP, a));
        c.rect(-tw / 2 - 4, y + 7f + rise, tw / 2 + 4, y + 7.7f + rise, HungerWheel.alpha(col, a));
        c.text(txt, -tw / 2, y + rise, ts, HungerWheel.alpha(col, a), true, true);
    }

    /** A kind's colour, opaque. */
    static int color(final String kind) {
        final int rgb = switch (kind == null ? "" : kind) {
            case "hyper_potion" -> 0xE05AB0;
            case "super_potion" -> 0xE0604A;
            case "potion" -> 0x9B6BE0;
            case "lum" -> 0x4FC27A;
            case "oran" -> 0x4A8BE8;
            case "sitrus" -> 0xE0CC3A;
            case "x_attack" -> 0xE04848;
            case "x_defense" -> 0x4A6FE0;
            case "x_speed" -> 0x3FC6E0;
            case "candy" -> 0x6FA8FF;
            default -> 0xA8A8B8;
        };
        return 0xFF000000 | rgb;
    }

    /** A kind's effect tint for the coin tag. */
    private static int effect(final String kind) {
        return switch (kind == null ? "" : kind) {
            case "lum" -> 0xFF7FE3C8;
            case "x_attack" -> 0xFFFF6B5E;
            case "x_defense" -> 0xFF7FA8FF;
            case "x_speed" -> 0xFF7FE3FF;
            case "candy" -> 0xFFFF8BD8;
            default -> 0xFF5BE07A;
        };
    }

    /** A kind's effect tag (empty for the unmapped). */
    static String tag(final String kind) {
        return switch (kind == null ? "" : kind) {
            case "hyper_potion" -> "+80%";
            case "super_potion" -> "+50%";
            case "potion" -> "+30%";
            case "sitrus" -> "+35%";
            case "oran" -> "+20%";
            case "lum" -> "CURE";
            case "x_attack" -> "ATK+";
            case "x_defense" -> "DEF+";
            case "x_speed" -> "SPD+";
            case "candy" -> "EXP";
            default -> "";
        };
    }

    /** A kind's rank in {@link #ORDER} (-1 for the unmapped). */
    static int order(final String kind) {
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i].equals(kind)) {
                return i;
            }
        }
        // A null or unknown kind ranks -1.
        return -1;
    }

    /** Drop every per-kind memory and reset the intro. */
    static void clear() {
        pressedAt.clear();
        lastCount.clear();
        gained.clear();
        calloutKind = "";
        shownSince = -1;
    }

    /** Scalar helpers for the tray. */
    @Environment(EnvType.CLIENT)
    static final class WheelMath {
        static float clamp(final float v, final float lo, final float hi) {
            return v < lo ? lo : (v > hi ? hi : v);
        }

        /** Ease-out with a slight overshoot. */
        static float backOut(final float t) {
            final float k = 1.70158F;
            final float u = t - 1.0F;
            // backOut(0) = 0 and backOut(1) = 1, peaking a little above 1 in between.
            return 1.0F + u * u * ((k + 1.0F) * u + k);
        }
    }
}
