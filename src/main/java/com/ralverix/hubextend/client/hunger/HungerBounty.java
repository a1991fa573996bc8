package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * The bounty signs: a gold diamond with the kill count, name and distance over the
 * player carrying a bounty (or an arrow at the screen edge when they are off-screen),
 * and a vignette with a warning banner for the player who carries it. A packet with a
 * negative id clears it.
 */
@Environment(EnvType.CLIENT)
final class HungerBounty {

    private HungerBounty() {
    }

    static final int GOLD = 0xFFFFC53D;
    static final int GOLD2 = 0xFFE07A1F;

    private static int entityId = -1;
    private static int kills;
    private static int color = 0xFFD23F;   // the mark's colour, as sent
    private static boolean mine;
    private static String name = "";
    private static String mon = "";
    private static double sx;
    private static double sy;
    private static double sz;
    private static long seenAt;
    private static long since;

    /** Takes a bounty packet; a negative id clears the bounty. */
    static void apply(final HungerPacket p) {
        // A negative value here clears the bounty.
        if (p.a() < 0) {
            clear();
            return;
        }
        final long now = System.currentTimeMillis();
        // The intro replays only for a new bounty or a different name; updates to the same one
        // keep it steady.
        if (entityId < 0 || !name.equals(p.text())) {
            since = now;
        }
        entityId = p.a();
        kills = p.b();
        mine = p.c() == 1;
        name = p.text() == null ? "" : p.text();
        mon = p.str(0, "");
        // Coordinates arrive in tenths: 1234 becomes 123.4.
        sx = p.at(0, 0) / 10.0;
        sy = p.at(1, 0) / 10.0;
        sz = p.at(2, 0) / 10.0;
        color = p.at(3, 0xFFD23F) & 0xFFFFFF;
        seenAt = now;
    }

    static void clear() {
        entityId = -1;
        // Only the id and name are reset; active() turns false through the negative id.
        name = "";
    }

    static boolean active() {
        // A bounty not refreshed within 3.5 s stops drawing, though its fields stay until cleared.
        return entityId >= 0 && System.currentTimeMillis() - seenAt < 3500;
    }

    /** The in-world marker or edge arrow, or the hunted treatment when the bounty is ours. */
    static void render(final Canvas c, final long now) {
        if (!active()) {
            return;
        }
        if (mine) {
            hunted(c, now);
            return;
        }
        final class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        final class_1297 e = mc.field_1687.method_8469(entityId);
        if (e == mc.method_1560()) {
            return;   // never on ourselves
        }
        final class_243 top = e != null
                ? e.method_30950(HungerHeads.partial()).method_1031(0, e.method_17682() + 1.1, 0)
                // Not loaded (distant): the sent coordinates keep it placed.
                : new class_243(sx, sy + 2.4, sz);
        final int w = c.width();
        final int h = c.height();
        final float[] s = HungerHeads.projectAny(top, w, h);
        if (s == null) {
            return;
        }
        // The intro runs over 350 ms.
        final float in = HungerWheel.clamp((now - since) / 350f, 0, 1);
        // The marker only when in front and clear of the screen margins; otherwise the edge arrow.
        final boolean onScreen = s[3] > 0 && s[0] > 14 && s[0] < w - 14
                && s[1] > 22 && s[1] < h - 30;
        if (onScreen) {
            marker(c, s[0], s[1], s[2], in, now);
        } else {
            edge(c, s[0], s[1], s[2], in, now);
        }
    }

    /** On-screen: the diamond over the mark, its banner and a pulsing ring. */
    static void marker(final Canvas c, final float x, final float y, final float dist, final float in, final long now) {
        // Shrinks with distance, grows in with the intro.
        final float k = HungerWheel.clamp(1.4f - dist / 150f, 0.85f, 1.35f) * (0.6f + 0.4f * in);
        // Pulse runs 0 to 1 to 0 once every 1.2 s.
        final float pulse = 0.5f + 0.5f * (float) Math.sin(now % 1200 / 1200.0 * Math.PI * 2);
        c.push();
        c.translate(x, y);
        c.scale(k);
        final float r = 7f;
        // Pulse ring around the diamond.
        c.ring(0, 0, r + 2f, r + 7f + 3f * pulse, 0, 360,
                HungerWheel.alpha(GOLD, 0.35f * in), 0xFFC53D);
        // The diamond: shadow, body, inner face.
        c.quad(0, -r - 1.6f, r + 1.6f, 0, 0, r + 1.6f, -r - 1.6f, 0, HungerWheel.alpha(0xE0000000, in));
        c.quad(0, -r, r, 0, 0, r, -r, 0, HungerWheel.alpha(0xFFFFE08A, in));
        c.quad(0, -r + 1.6f, r - 1.6f, 0, 0, r - 1.6f, -r + 1.6f, 0, HungerWheel.alpha(0xFFE0A030, in));
        final String flag = "\u2691";
        final float fs = 0.9f;
        c.text(flag, -c.textWidth(flag, false) * fs / 2 + 0.3f, -3.6f, fs,
                HungerWheel.alpha(0xFF2A1A00, in), false, false);
        // Bounty banner with the kill count.
        final String head = "BOUNTY \u00b7 " + kills;
        final float hs = 0.62f;
        final float hw = c.textWidth(head, true) * hs;
        c.rect(-hw / 2 - 3, r + 3, hw / 2 + 3, r + 9.6f, HungerWheel.alpha(0xC0140C00, in));
        c.rect(-hw / 2 - 3, r + 9.6f, hw / 2 + 3, r + 10.3f, HungerWheel.alpha(GOLD, in));
        c.text(head, -hw / 2, r + 4, hs, HungerWheel.alpha(GOLD, in), true, true);
        // Name · mon · distance.
        final String sub = name + (mon.isEmpty() ? "" : " \u00b7 " + mon) + " \u00b7 " + (int) dist + "m";
        final float ss = 0.55f;
        final float sw = c.textWidth(sub, false) * ss;
        c.text(sub, -sw / 2, r + 12f, ss, HungerWheel.alpha(0xFFFFFFFF, in), false, true);
        c.pop();
    }

    /** Off-screen: an arrow at the edge, placed along the mark's bearing. */
    static void edge(final Canvas c, final float px, final float py, final float dist, final float in, final long now) {
        final int w = c.width();
        final int h = c.height();
        final float cx = w / 2f;
        final float cy = h / 2f;
        float dx = px - cx;
        float dy = py - cy;
        if (Math.abs(dx) < 0.01f && Math.abs(dy) < 0.01f) {
            // A point at the exact centre gets an upward bearing instead of atan2(0, 0), which
            // would point right.
            dy = -1;
        }
        // Slide along the bearing to an inset rectangle's edge.
        final float mx = cx - 26;
        final float my = cy - 30;
        // The scale always lands the arrow on the inset border, inside or outside: 400x300 with dx
        // 300, dy 0 gives t = 0.58 and x = 374.
        final float t = Math.min(mx / Math.max(0.001f, Math.abs(dx)), my / Math.max(0.001f, Math.abs(dy)));
        final float x = cx + dx * t;
        final float y = cy + dy * t;
        final double ang = Math.atan2(dy, dx);
        final float ca = (float) Math.cos(ang);
        final float sa = (float) Math.sin(ang);
        final float pulse = 0.5f + 0.5f * (float) Math.sin(now % 900 / 900.0 * Math.PI * 2);
        final float a = in;
        // Arrowhead along the bearing, glowing.
        final float tipX = x + ca * 10, tipY = y + sa * 10;
        final float bx = x + ca * 1, by = y + sa * 1;
        final float lx = bx - sa * 5.5f, ly = by + ca * 5.5f;
        final float rx = bx + sa * 5.5f, ry = by - ca * 5.5f;
        final float nx = x + ca * 3.5f, ny = y + sa * 3.5f;
        // Underglow.
        c.quad(tipX + ca, tipY + sa, lx - ca * 0.8f - sa * 0.8f, ly - sa * 0.8f + ca * 0.8f,
                nx, ny, rx - ca * 0.8f + sa * 0.8f, ry - sa * 0.8f - ca * 0.8f,
                HungerWheel.alpha(0xD0000000, a));
        c.quad(tipX, tipY, lx, ly, nx, ny, rx, ry,
                HungerWheel.alpha(HungerWheel.mix(GOLD, 0xFFFFFFFF, 0.3f * pulse), a));
        // Distance pill just inward.
        final String txt = "\u2691 " + (int) dist + "m";
        final float ts = 0.62f;
        final float tw = c.textWidth(txt, true) * ts;
        // The pill sits inward from the arrow, 14 px across and 10 px up or down.
        final float bxc = x - ca * 14, byc = y - sa * 10;
        c.rect(bxc - tw / 2 - 3, byc - 4.2f, bxc + tw / 2 + 3, byc + 4.2f, HungerWheel.alpha(0xC0140C00, a));
        c.rect(bxc - tw / 2 - 3, byc + 4.2f, bxc + tw / 2 + 3, byc + 4.9f, HungerWheel.alpha(GOLD, a));
        c.text(txt, bxc - tw / 2, byc - 3.1f, ts, HungerWheel.alpha(GOLD, a), true, true);
    }

    /**
     * The treatment for the one carrying the bounty: a vignette at the screen edges,
     * the warning banner, no marker on themselves.
     */
    static void hunted(final Canvas c, final long now) {
        final int w = c.width();
        final int h = c.height();
        final float pulse = 0.5f + 0.5f * (float) Math.sin(now % 1800 / 1800.0 * Math.PI * 2);
        // The vignette — bands in from every edge, breathing under the pulse.
        final int col = HungerWheel.alpha(GOLD2, 0.22f + 0.18f * pulse);
        // The bands breathe between 10 and 16 px deep.
        final float d = 10 + 6 * pulse;
        c.rect(0, 0, w, d, col, GOLD2 & 0x00FFFFFF);
        c.rect(0, h - d, w, h, GOLD2 & 0x00FFFFFF, col);
        for (int i = 0; i < 8; i++) {
            // Side strips fade in eight steps, from full at the edge to 1/8 innermost.
            final float k = 1 - i / 8f;
            final int ci = HungerWheel.alpha(col, k);
            c.rect(i * d / 8f, 0, (i + 1) * d / 8f, h, ci);
            c.rect(w - (i + 1) * d / 8f, 0, w - i * d / 8f, h, ci);
        }
        // The banner near the top of the screen.
        final String txt = "\u2691 You have a bounty \u00b7 "
                + kills + " kills \u00b7 everyone sees you";
        final float ts = 0.6f;
        // Width is measured on the uppercased text that is drawn, so the plate fits it.
        final float tw = c.textWidth(txt.toUpperCase(Locale.ROOT), true) * ts;
        // At least 44 px down, lower on tall screens at 16% of the height.
        final float y = Math.max(44f, h * 0.16f);
        c.rect(w / 2f - tw / 2 - 4, y - 2, w / 2f + tw / 2 + 4, y + 6.4f, 0xB0140C00);
        c.rect(w / 2f - tw / 2 - 4, y + 6.4f, w / 2f + tw / 2 + 4, y + 7.1f, HungerWheel.alpha(GOLD, 0.6f + 0.4f * pulse));
        c.text(txt.toUpperCase(Locale.ROOT), w / 2f - tw / 2, y - 0.6f, ts,
                HungerWheel.alpha(GOLD, 0.7f + 0.3f * pulse), true, true);
    }
}
