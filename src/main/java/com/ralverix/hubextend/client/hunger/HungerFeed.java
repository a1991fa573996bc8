/*
 * Keeps a short list of recent event rows sent by the server and draws each as a small card
 * stacked at the top right of the screen. add turns a HungerPacket into an Entry, puts it first in
 * the list, caps the list and may play a chime. render is called each frame with the current time;
 * it drops expired entries, eases each shown row toward its slot and passes it to row. row builds
 * text and chip Pieces, measures them, scales the card to fit, then draws the background, accent
 * bar and pieces with a slide-in and fade. The static entries list is the only shared state,
 * touched by add, clear and render.
 */
package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * The event feed: each event row is a flat tinted card at the top right holding
 * names, small coloured mon chips and a slim icon
 * (☠ out · ⛓ capture · ★ boss · ⚑ bounty), with an XP-orb chime on your own events.
 * Every name/mon carries its own colour from the server.
 */
@Environment(EnvType.CLIENT)
final class HungerFeed {
    /**
     * Event kinds, compared against the packet's first integer; any kind not matched in row uses
     * the default crossed-swords icon and layout.
     */
    static final int FAINT = 1, OUT = 2, BOSS = 3, EVO = 4, TAME = 5, BOUNTY = 6, CLAIM = 7;
    /**
     * Only the first MAX entries, which are the newest, are drawn each frame, although add keeps
     * up to seven.
     */
    private static final int MAX = 5;
    /**
     * Lifetime in ms, counted from Entry.at; render removes entries past it and row times the
     * fade-out against it.
     */
    private static final long LIFE = 6200;
    /**
     * Slide-in length and fade-out window in ms; with LIFE 6200 the fade begins at 5550 ms and
     * reaches zero at 6200.
     */
    private static final long IN_MS = 260, OUT_MS = 650;

    @Environment(EnvType.CLIENT)
    private static final class Entry {
        /**
         * In flags, bit value 1 sets mine in row and bit value 2 sets me; both choose colours, the
         * accent edge and the hairlines.
         */
        int kind, flags, left, byColor, vColor;
        String with, byName, byMon, vName, vMon;
        long at;
        /**
         * A negative y means the row has not been placed yet, so render snaps it straight to its
         * slot on the first frame.
         */
        float y = -1;
    }

    /**
     * Newest first: add inserts at index 0, so a list index is also the slot order.
     */
    private static final List<Entry> entries = new ArrayList<>();

    private HungerFeed() {}

    static void add(HungerPacket p) {
        Entry e = new Entry();
        e.kind = p.a();
        e.flags = p.b();
        e.left = p.c();
        // A null text becomes empty, so row's isEmpty checks and string joins never see null.
        e.with = p.text() == null ? "" : p.text();
        // Alpha is masked off here, and row ORs 0xFF000000 back wherever it needs an opaque
        // colour.
        e.byColor = p.at(0, 0xE8E8E8) & 0xFFFFFF;
        e.vColor = p.at(1, 0xE8E8E8) & 0xFFFFFF;
        e.byName = p.str(0, "");
        e.byMon = p.str(1, "");
        e.vName = p.str(2, "");
        e.vMon = p.str(3, "");
        e.at = System.currentTimeMillis();
        entries.add(0, e);
        while (entries.size() > 7) entries.remove(entries.size() - 1);
        // a soft orb chime for your own events, except evolutions
        if ((e.flags & 1) != 0 && e.kind != EVO)
            HungerHud.uiSound("entity.experience_orb.pickup", 0.35f, 1.6f);
    }

    static void clear() { entries.clear(); }

    static void render(Canvas c, long now) {
        if (entries.isEmpty()) return;
        // Expired rows are removed before layout, so the remaining rows take lower slot numbers
        // and slide up.
        entries.removeIf(e -> now - e.at > LIFE);
        int w = c.width();
        float right = w - 5, y0 = 4 + effectsOffset();
        // Width a card may fill before it shrinks: half the screen width minus 116, but never
        // below 60; for example, width 480 gives 124.
        float avail = Math.max(60, w / 2f - 116);
        int shown = 0;
        for (Entry e : entries) {
            if (shown >= MAX) break;
            float targetY = y0 + shown * 13.5f;
            if (e.y < 0) e.y = targetY;
            // Each frame closes a quarter of the gap to the target; a row moving up one slot
            // (13.5) is 10.125 away after one frame.
            e.y += (targetY - e.y) * 0.25f;
            row(c, e, right, e.y, avail, now);
            shown++;
        }
    }

    /** Pushes the feed below the status-effect icons at the top right; any
     *  failure falls back to no offset. */
    private static float effectsOffset() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null || HungerClient.cinematic()) return 0;
            boolean good = false, bad = false;
            for (var ef : mc.field_1724.method_6026()) {
                if (!ef.method_5592()) continue;
                if (ef.method_5579().comp_349().method_5573()) good = true; else bad = true;
            }
            // 52 when any counted effect is not beneficial, 26 when all are beneficial, 0 when
            // none are counted.
            return bad ? 52 : good ? 26 : 0;
        } catch (Throwable ignored) { return 0; }
    }

    private static void row(Canvas c, Entry e, float right, float y, float avail, long now) {
        long t = now - e.at;
        // in runs from 0 to 1 over the first 260 ms of the row's life.
        float in = HungerWheel.clamp(t / (float) IN_MS, 0, 1);
        // The card starts 60 units right of its slot; easeBack overshoots 1, so slide briefly goes
        // negative and the card passes its slot before settling.
        float slide = (1f - easeBack(in)) * 60f;
        // The fade-in reaches 1 at in = 0.625 (about 163 ms); after that, fade falls linearly
        // across the last 650 ms of LIFE.
        float fade = Math.min(in * 1.6f, t > LIFE - OUT_MS ? (LIFE - t) / (float) OUT_MS : 1f);
        // Nearly invisible rows are skipped entirely.
        if (fade <= 0.02f) return;
        boolean mine = (e.flags & 1) != 0, me = (e.flags & 2) != 0;

        List<Piece> ps = new ArrayList<>();
        String icon; int iconCol;
        switch (e.kind) {
            case OUT   -> { icon = "\u2620"; iconCol = 0xFFFF4B4B; }   // ☠
            case BOSS  -> { icon = "\u2605"; iconCol = 0xFFFFC53D; }   // ★
            case EVO   -> { icon = "\u279C"; iconCol = 0xFFFF8BD8; }   // ➜
            case TAME  -> { icon = "\u26D3"; iconCol = 0xFFD9B6FF; }   // ⛓
            case BOUNTY, CLAIM -> { icon = "\u2691"; iconCol = 0xFFFFC53D; } // ⚑
            default    -> { icon = "\u2694"; iconCol = 0xFFE8E8EE; }    // ⚔
        }

        // Bounty rows show a fixed chip, the holder and mon, and the kill count carried in with.
        if (e.kind == BOUNTY) {
            ps.add(Piece.chip("\u2691 BOUNTY", 0xFFC53D));
            ps.add(Piece.text(e.byName, mine ? 0xFFFFE08A : 0xFFFFFFFF, 0.78f, true));
            if (!e.byMon.isEmpty()) ps.add(Piece.chip(e.byMon, e.byColor));
            ps.add(Piece.text("\u00B7 " + e.with + " kills", 0xFFFFD36E, 0.64f, false));
        } else if (e.kind == CLAIM) {
            ps.add(Piece.text(e.byName, mine ? 0xFFFFE08A : 0xFFFFFFFF, 0.78f, mine));
            if (!e.byMon.isEmpty()) ps.add(Piece.chip(e.byMon, e.byColor));
            ps.add(Piece.text(icon, iconCol, 0.78f, true));
            ps.add(Piece.text(e.vName, me ? 0xFFFF8080 : 0xFFFFD36E, 0.78f, true));
            ps.add(Piece.text("\u00B7 bounty +" + e.with + " items", 0xFFFFD36E, 0.64f, false));
        } else if (e.kind == TAME) {
            // trainer ⛓ ☠ [captured mon]
            ps.add(Piece.text(e.byName, mine ? 0xFFFFE08A : 0xFFFFFFFF, 0.78f, mine));
            ps.add(Piece.text(icon, iconCol, 0.78f, true));
            ps.add(Piece.chip("\u2620 " + e.vMon, e.vColor));
        } else if (e.kind == EVO) {
            // ✦ trainer [Mon] ➜ [NewMon]
            ps.add(Piece.text("\u2726", 0xFFFF8BD8, 0.78f, true));                 // ✦
            ps.add(Piece.text(e.byName, mine ? 0xFFFFE08A : 0xFFFFFFFF, 0.78f, mine));
            if (!e.byMon.isEmpty()) ps.add(Piece.chip(e.byMon, e.byColor));
            ps.add(Piece.text(icon, iconCol, 0.78f, true));                        // ➜
            ps.add(Piece.chip(e.vMon, e.vColor));
        } else {
            // trainer [Mon] ⚔ victim [Mon] · with · left
            if (!e.byName.isEmpty()) {
                ps.add(Piece.text(e.byName, mine ? 0xFFFFE08A : 0xFFFFFFFF, 0.78f, mine));
                if (!e.byMon.isEmpty()) ps.add(Piece.chip(e.byMon, e.byColor));
            }
            ps.add(Piece.text(icon, iconCol, 0.78f, true));
            if (e.kind == BOSS) {
                // The boss name is shown in upper case with a skull, using the victim colour
                // lightened by a quarter.
                ps.add(Piece.text("\u2620 " + e.vName.toUpperCase(Locale.ROOT),
                    0xFF000000 | HungerWheel.lighten(0xFF000000 | e.vColor, 0.25f), 0.78f, true));
            } else {
                boolean faint = e.kind == FAINT;
                if (!e.vName.isEmpty())
                    ps.add(Piece.text(e.vName, me ? 0xFFFF8080 : faint ? 0xFFE0E0E8 : 0xFFFF9A9A, 0.78f, me));
                if (!e.vMon.isEmpty()) ps.add(Piece.chip(e.vMon, e.vColor));
            }
            if (!e.with.isEmpty()) ps.add(Piece.text("\u00B7 " + e.with, 0xFFA9A9B8, 0.64f, false));
            // The remaining count is shown only for OUT, and only when left is zero or more.
            if (e.kind == OUT && e.left >= 0)
                ps.add(Piece.text("\u00B7 " + e.left + " left", 0xFF7A7A88, 0.64f, false));
        }
        // The sum adds a 3.2 gap after every piece, then takes one back so no gap trails the last
        // piece.
        float width = 0; for (Piece p : ps) width += p.width(c) + 3.2f; width -= 3.2f;
        float pad = 4.5f;
        float total = width + pad * 2;
        // Scales the card down to fit avail, never below 0.62; for example, avail 124 and total
        // 160 give 0.775.
        float s = Math.min(1f, Math.max(0.62f, avail / total));

        c.push();
        // The card spans x from -total to 0, so it grows leftward from the right edge.
        c.translate(right + slide, y);
        c.scale(s);
        float x0 = -total, x1 = 0, h = 11.5f;
        int bg = me ? 0xC0301016 : mine ? 0xC8221C10 : 0xB00C0C12; // clean tinted glass
        c.rect(x0 - 0.8f, -0.8f, x1 + 0.8f, h + 0.8f, HungerWheel.alpha(0x60000000, fade)); // soft drop edge
        c.rect(x0, 0, x1, h, HungerWheel.alpha(bg, fade),
            HungerWheel.alpha(HungerWheel.mix(bg, 0xFF000000, 0.25f), fade)); // gentle vertical fade
        // the event colour lives on a clean right accent bar
        int edge = mine ? 0xFFFFC53D : me ? 0xFFFF4B4B
            : e.kind == BOUNTY || e.kind == CLAIM ? 0xFFFFC53D : 0xFF000000 | (e.kind == EVO ? 0xFF8BD8 : e.byName.isEmpty() ? e.vColor : e.byColor);
        c.rect(x1 - 1.6f, 0, x1, h, HungerWheel.alpha(edge, fade));
        if (mine || me) { // a faint coloured top/bottom hairline for your own events
            c.rect(x0, 0, x1, 0.6f, HungerWheel.alpha(edge, fade * 0.8f));
            c.rect(x0, h - 0.6f, x1, h, HungerWheel.alpha(edge, fade * 0.8f));
        }
        // A white overlay that fades from 0.25 to 0 over the first 220 ms.
        if (t < 220) c.rect(x0, 0, x1, h, HungerWheel.alpha(0xFFFFFFFF, 0.25f * (1f - t / 220f))); // arrival flash

        float x = x0 + pad;
        // Pieces use the same width and 3.2 gap as the measurement above, so they fill the card
        // exactly between the pads.
        for (Piece p : ps) { p.draw(c, x, h, fade); x += p.width(c) + 3.2f; }
        c.pop();
    }

    /** One text run, or a coloured mon chip (a small pill holding the upper-cased name). */
    @Environment(EnvType.CLIENT)
    private static final class Piece {
        /**
         * chip switches width and draw to the pill form.
         */
        String s; int color; float scale; boolean bold, chip;
        static Piece text(String s, int color, float scale, boolean bold) {
            Piece p = new Piece(); p.s = s == null ? "" : s; p.color = color; p.scale = scale; p.bold = bold; return p;
        }
        static Piece chip(String mon, int rgb) {
            Piece p = text(mon == null ? "" : mon.toUpperCase(Locale.ROOT), 0xFF000000 | rgb, 0.60f, true);
            p.chip = true;
            return p;
        }
        /**
         * Chips add 5 units for the padding around the pill text.
         */
        float width(Canvas c) { return c.textWidth(s, bold) * scale + (chip ? 5 : 0); }
        void draw(Canvas c, float x, float h, float a) {
            if (chip) {
                // The pill is 7.2 units tall, centred on the row height h.
                float w = width(c), cy0 = h / 2f - 3.6f, cy1 = h / 2f + 3.6f;
                int dark = HungerWheel.mix(color, 0xFF0B0B10, 0.62f);
                c.rect(x, cy0, x + w, cy1, HungerWheel.alpha(HungerWheel.lighten(dark, 0.08f), a),
                       HungerWheel.alpha(dark, a)); // body gradient
                c.rect(x, cy0, x + 0.8f, cy1, HungerWheel.alpha(color, a));     // coloured accent bar
                c.rect(x, cy1 - 0.5f, x + w, cy1, HungerWheel.alpha(color, a * 0.7f));
                c.text(s, x + 2.9f, h / 2f - 2.5f, scale,
                    HungerWheel.alpha(HungerWheel.lighten(color, 0.35f), a), true, false);
                return;
            }
            // vertically centred on the row
            float ty = h / 2f - 4.5f * scale + 0.4f;
            c.text(s, x, ty, scale, HungerWheel.alpha(color, a), bold, true);
        }
    }

    /**
     * Back-out curve with overshoot k = 1.4: easeBack(0) = 0 and easeBack(1) = 1; at t = 0.8, u =
     * -0.2 gives 1 + 0.04 * 0.92 = 1.0368.
     */
    private static float easeBack(float t) { float k = 1.4f, u = t - 1; return 1 + u * u * ((k + 1) * u + k); }
}
