/*
 * Draws a stack of centred, capsule-shaped banners at the top of a Canvas, one per Line, each
 * built from coloured text Runs and an optional distance tag with a direction arrow. render walks
 * the lines from top to bottom. It springs each capsule's width toward its measured content width
 * and eases new lines in, tracking both in a static map keyed by Line.key that drops keys absent
 * from the current list. The static alpha is set per line during render and read by withAlpha, so
 * every colour of a line fades together; it is reset to 1 afterwards. Boss lines use smaller text
 * and a shorter capsule with a tinted progress fill.
 */
package com.ralverix.hubextend.client.hunger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class HungerTop {
    private HungerTop() {}

    /**
     * One styled text piece; color is ARGB and is faded through withAlpha when drawn.
     */
    @Environment(EnvType.CLIENT)
    static final class Run {
        final String text;
        final int color;
        final boolean bold;
        Run(String text, int color, boolean bold) { this.text = text; this.color = color; this.bold = bold; }
    }

    @Environment(EnvType.CLIENT)
    static final class Line {
        final String key;             // stable id for animation continuity
        final List<Run> runs = new ArrayList<>();
        final int accent;
        final boolean boss;
        final float progress;
        /**
         * A negative dist means no distance tag is drawn; angle is in degrees, where 0 points the
         * arrow up and 90 points it right.
         */
        int dist = -1;
        int angle;
        Line(String key, int accent, boolean boss, float progress) {
            this.key = key; this.accent = accent; this.boss = boss; this.progress = progress;
        }
    }

    /**
     * Lines sharing a key share one entry; a new entry is created the first frame its key appears.
     */
    private static final Map<String, double[]> anim = new HashMap<>(); // key -> [width, enterMs]
    private static float alpha = 1f;

    /**
     * Returns the y just below the last capsule: it starts at 4 and adds height plus a 3-pixel gap
     * per line, e.g. two normal lines give 4 + 17 + 17 = 38.
     */
    static float render(Canvas c, List<Line> lines, long now) {
        anim.keySet().removeIf(k -> lines.stream().noneMatch(l -> l.key.equals(k)));
        float y = 4;
        float cx = c.width() / 2f;
        for (Line l : lines) {
            float ts = l.boss ? 0.88f : 1f;
            // measure natural width
            float tw = 0;
            for (Run r : l.runs) tw += c.textWidth(r.text, r.bold) * ts;
            String dist = l.dist >= 0 ? l.dist + "m" : null;
            // 8 covers the 3 + 5 gap before the distance text, and 9 covers the 5 after it plus
            // the arrow.
            float extra = (dist == null ? 0 : 8 + c.textWidth(dist, false) * ts + 9);
            tw += extra;

            float w0 = tw;
            // Seeding with the measured width makes a new capsule start at full size rather than
            // growing from zero.
            double[] st = anim.computeIfAbsent(l.key, k -> new double[]{w0, now});
            // Each frame closes a quarter of the gap, so the spring speed depends on frame rate: a
            // width of 100 chasing 140 becomes 110, then 117.5.
            st[0] += (tw - st[0]) * 0.25f;           // width spring
            // Fade-in runs linearly over 320 ms; ease is its cubic ease-out, e.g. at 160 ms in =
            // 0.5 and ease = 0.875.
            float in = HungerWheel.clamp((float) (now - st[1]) / 320f, 0, 1);
            float ease = 1 - (1 - in) * (1 - in) * (1 - in);
            alpha = in;

            float h = l.boss ? 12.5f : 14f;
            // A new capsule slides down from 7 pixels above its slot as ease reaches 1.
            float y0 = y - (1 - ease) * 7f;
            float w = (float) st[0] + 18;
            float x0 = cx - w / 2, x1 = cx + w / 2;

            capsule(c, x0, y0, x1, y0 + h, l);

            // Text is centred on the measured width, not the sprung width, so it stays centred
            // while the capsule resizes around it.
            float tx = cx - tw / 2, ty = y0 + (h - 7f * ts) / 2f;
            for (Run r : l.runs) {
                c.text(r.text, tx, ty, ts, withAlpha(r.color), r.bold, true);
                tx += c.textWidth(r.text, r.bold) * ts;
            }
            if (dist != null) {
                tx += 3; c.rect(tx, ty - 0.5f, tx + 0.6f, ty + 7f * ts, withAlpha(0x40FFFFFF));
                tx += 5; c.text(dist, tx, ty, ts, withAlpha(-1), false, true);
                tx += c.textWidth(dist, false) * ts + 5;
                arrow(c, tx, ty + 3.4f * ts, l.angle);
            }
            y += h + 3;
        }
        alpha = 1f;
        return y;
    }

    private static void capsule(Canvas c, float x0, float y0, float x1, float y1, Line l) {
        // The radius is half the height, so the ends are semicircles exactly as tall as the body.
        float r = (y1 - y0) / 2f, cy = (y0 + y1) / 2f;
        int bg = l.boss ? 0xB2120A18 : 0xB20B0B11;
        // body with rounded ends, then a thin fading edge
        c.rect(x0 + r, y0, x1 - r, y1, withAlpha(bg));
        c.ring(x0 + r, cy, 0, r, 180, 360, withAlpha(bg), withAlpha(bg));
        c.ring(x1 - r, cy, 0, r, 0, 180, withAlpha(bg), withAlpha(bg));
        // The outer colour keeps only the RGB bits (alpha 0), giving the 0.7-pixel edge its fade.
        c.ring(x0 + r, cy, r, r + 0.7f, 180, 360, withAlpha(bg), bg & 0xFFFFFF);
        c.ring(x1 - r, cy, r, r + 0.7f, 0, 180, withAlpha(bg), bg & 0xFFFFFF);
        // boss health fill, clipped to the capsule shape
        if (l.boss && l.progress > 0.002f) {
            int tint = HungerWheel.alpha(l.accent, 0.30f);
            // The fill edge spans the full capsule width, e.g. progress 0.5 puts it halfway
            // between x0 and x1.
            float fill = x0 + (x1 - x0) * HungerWheel.clamp(l.progress, 0, 1);
            c.ring(x0 + r, cy, 0, r, 180, 360, withAlpha(tint), withAlpha(tint));
            // The body is tinted only once the fill passes the left cap, and never beyond the
            // start of the right cap.
            if (fill > x0 + r) c.rect(x0 + r, y0, Math.min(fill, x1 - r), y1, withAlpha(tint));
            // The right cap fills only near full health, as a partial half-disc could not follow
            // the fill edge.
            if (l.progress >= 0.995f)
                c.ring(x1 - r, cy, 0, r, 0, 180, withAlpha(tint), withAlpha(tint));
        }
        // top rim highlight
        c.rect(x0 + r, y0, x1 - r, y0 + 0.6f, withAlpha(0x26FFFFFF));
        // diamond accents
        diamond(c, x0 - 4.5f, cy, 2.4f, l.accent);
        diamond(c, x1 + 4.5f, cy, 2.4f, l.accent);
    }

    /**
     * The tip lies 3.6 from the anchor along the heading; the two back corners lie 2.8 away at
     * ±2.5 radians. The anchor is the fourth corner, which gives the notched shape.
     */
    private static void arrow(Canvas c, float ax, float ay, int deg) {
        double rad = Math.toRadians(deg);
        float s = 3.6f;
        float tipX = ax + (float) Math.sin(rad) * s, tipY = ay - (float) Math.cos(rad) * s;
        float rx = ax + (float) Math.sin(rad + 2.5) * 2.8f, ry = ay - (float) Math.cos(rad + 2.5) * 2.8f;
        float lx = ax + (float) Math.sin(rad - 2.5) * 2.8f, ly = ay - (float) Math.cos(rad - 2.5) * 2.8f;
        c.quad(tipX, tipY, rx, ry, ax, ay, lx, ly, withAlpha(0xFFFFD36E));
    }

    private static void diamond(Canvas c, float x, float y, float s, int col) {
        // Three nested diamonds: a dark outline 0.7 larger, the accent colour, and a lightened
        // core at 45% size.
        c.quad(x, y - s - 0.7f, x + s + 0.7f, y, x, y + s + 0.7f, x - s - 0.7f, y, withAlpha(0xC0000000));
        c.quad(x, y - s, x + s, y, x, y + s, x - s, y, withAlpha(col));
        c.quad(x, y - s * 0.45f, x + s * 0.45f, y, x, y + s * 0.45f, x - s * 0.45f, y, withAlpha(HungerWheel.lighten(col, 0.55f)));
    }

    private static int withAlpha(int argb) { return HungerWheel.alpha(argb, alpha); }

    // boss bar color name to ARGB
    static int barColor(String name) {
        // A null name falls back to the default colour; names are matched case-sensitively.
        return switch (name == null ? "" : name) {
            case "RED" -> 0xFFFF4B4B;
            case "PURPLE" -> 0xFFB06BFF;
            case "GREEN" -> 0xFF4CD964;
            case "PINK" -> 0xFFFF6FC8;
            case "YELLOW" -> 0xFFFFD23F;
            case "BLUE" -> 0xFF4FB4FF;
            default -> 0xFFE8E8EE;
        };
    }
}
