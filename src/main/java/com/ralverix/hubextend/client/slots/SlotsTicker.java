/*
 * Draws a one-row ticker: a framed box, a fixed badge on the left, and a clipped viewport where
 * chips for recent wins scroll sideways over time when they overflow. render places the badge with
 * labelWidth, derives the viewport from trackX and trackW, measures every chip with chipWidth,
 * then draws each visible one through chip and fitted. While drawing, it reports each chip's
 * visible rectangle to the caller's Hits. The caller's Clip is switched on just before the chips
 * and off right after them. The three textures are static and shared by every draw, and smoothAll
 * sets smoothing on all three.
 */
package com.ralverix.hubextend.client.slots;

import com.ralverix.hubextend.packets.spins.SpinProgressPacket;
import com.ralverix.hubextend.slots.SlotsRarity;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Ticker with a label badge pinned left ("LAST REWARDS") and the scrolling row
 * of the latest wins beside it. Chip hit areas are reported while drawing.
 */
@Environment(EnvType.CLIENT)
public final class SlotsTicker {

    private SlotsTicker() {}

    private static final SlotsTex TEX_BOX = SlotsTex.of("panel_round", 96, 96);
    private static final SlotsTex TEX_EDGE = SlotsTex.of("cell_glow", 96, 96);
    private static final SlotsTex TEX_GLOW = SlotsTex.of("glow_soft", 128, 128);

    public static void smoothAll() {
        TEX_BOX.smooth();
        TEX_EDGE.smooth();
        TEX_GLOW.smooth();
    }

    /**
     * H is the full strip height, and chips are centred in it: (24 - 14) / 2 leaves a 5 px margin,
     * which matches the badge's y + 5 offset.
     */
    public static final float H       = 24f;
    private static final float PAD       = 4.65f;
    private static final float CHIP_H    = 14f;
    private static final float CHIP_GAP  = 2.32f;
    private static final float LABEL_MIN_W = 61.3f;
    private static final float MARK        = 3.88f;
    private static final float TRACK_GAP   = 3.87f;
    private static final float TEXT        = 0.60f;
    private static final float SPEED       = 26f;

    private static final int BOX_BG  = 0xFF232A5E;
    private static final int LABEL_BG  = 0xFF2E3775;
    private static final int CHIP_BG = 0xFF181E45;
    private static final int WHITE   = 0xFFF2F1FA;
    private static final int MUTED   = 0xFF8E93C4;
    private static final int GOLD    = 0xFFF5C842;

    /** Width the badge label needs, fitted to the text plus padding. */
    public static float labelWidth(class_327 f) {
        float textW = SlotsDraw.width(f, SlotsDraw.pixel("LAST REWARDS"), TEXT);
        // The sum is the left pad, the marker square, a 3.5 gap, the text and 5 of right padding.
        // Short text is held at LABEL_MIN_W, so the badge is never narrower than 61.3.
        return Math.max(LABEL_MIN_W, PAD + MARK + 3.5f + textW + 5f);
    }

    /** Local x of the scroll viewport, measured from the ticker's left edge. */
    public static float trackX(class_327 f) {
        // With the minimum badge this is 4.65 + 61.3 + 3.87 = 69.82.
        return PAD + labelWidth(f) + TRACK_GAP;
    }

    public static float trackW(class_327 f, float w) {
        // This can be zero or negative on a narrow strip, and render stops drawing chips when the
        // result is 12 or less.
        return w - PAD - trackX(f);
    }

    /** Clips drawing to the scroll viewport. */
    @Environment(EnvType.CLIENT)
    public interface Clip {
        void on(float absX, float y, float w, float h);
        void off();
    }

    /** Collects a chip's visible hit area while drawing it. */
    @Environment(EnvType.CLIENT)
    public interface Hits {
        void add(int index, float absX, float y, float w, float h);
    }

    /** Chip width from its name plus icon area, clamped between 40 and 110. */
    private static float chipWidth(class_327 f, SpinProgressPacket.Win win) {
        float nameW = SlotsDraw.width(f, rewardName(win), TEXT);
        float iconArea = 18f;
        float pad = 6f;
        // A 100-wide name gives 124, clamped to 110. A 5-wide name gives 29, raised to 40.
        return Math.min(110f, Math.max(40f, iconArea + nameW + pad));
    }

    public static class_2561 rewardName(SpinProgressPacket.Win win) {
        // Fallback order: a non-blank name, then the non-empty icon's name, then the reward id in
        // upper case, or an empty string if the id is null.
        if (win.name() != null && !win.name().getString().isBlank()) return win.name();
        if (win.icon() != null && !win.icon().method_7960()) return win.icon().method_7964();
        String id = win.rewardId() == null ? "" : win.rewardId();
        return SlotsDraw.pixelSafe(id.toUpperCase(Locale.ROOT));
    }

    public static void render(class_332 g, class_327 f, List<SpinProgressPacket.Win> wins,
                              float x, float y, float w, float mx, float my, int selected,
                              Hits hits, Clip clip) {
        TEX_BOX.draw9(g, x, y, w, H, 30, 7f, BOX_BG);
        TEX_EDGE.draw9(g, x, y, w, H, 30, 7f, SlotsDraw.withAlpha(GOLD, 0.55f));

        float lw = labelWidth(f);
        float lx = x + PAD;
        float ly = y + 5f;
        TEX_BOX.draw9(g, lx, ly, lw, CHIP_H, 30, 6f, LABEL_BG);
        TEX_EDGE.draw9(g, lx, ly, lw, CHIP_H, 30, 6f, SlotsDraw.withAlpha(GOLD, 0.75f));
        fill(g, lx + PAD, ly + 5.06f, MARK, MARK, GOLD);
        SlotsDraw.text(g, f, SlotsDraw.pixel("LAST REWARDS"), lx + PAD + MARK + 3.5f, ly + CHIP_H / 2f - 3.2f, TEXT, WHITE, false, false);

        float tx = x + trackX(f);
        float tw = trackW(f, w);
        // This returns before clip.on, so no matching clip.off is needed here.
        if (tw <= 12f) return;

        if (wins == null || wins.isEmpty()) {
            SlotsDraw.text(g, f, SlotsDraw.pixel("NOBODY HAS WON ANYTHING YET"), tx + 3f,
                    y + H / 2f - 3.4f, TEXT, MUTED, false, false);
            return;
        }

        // The total includes a gap after the last chip, so the second copy's first chip keeps the
        // normal spacing from the first copy's last chip.
        float total = 0;
        float[] widths = new float[wins.size()];
        for (int i = 0; i < wins.size(); i++) {
            widths[i] = chipWidth(f, wins.get(i));
            total += widths[i] + CHIP_GAP;
        }

        //  The track scrolls whenever its wins do not fit; a second copy of
        // the row follows the first so the loop wraps without a gap.
        boolean scroll = total > tw;
        // The clock value is divided by 1000, multiplied by SPEED and taken modulo total, so the
        // offset stays within [0, total). With total 300 and a time term of 520, the offset is
        // 220.
        float scrollX = scroll ? (float) (((class_156.method_658() / 1000.0) * SPEED) % total) : 0;
        float cy = y + (H - CHIP_H) / 2f;
        clip.on(tx, y, tw, H);
        // The second copy starts one total to the right of the first. Scrolling happens only when
        // total exceeds tw, and the offset is below total, so the two copies together always cover
        // the viewport.
        int copies = scroll ? 2 : 1;
        for (int copy = 0; copy < copies; copy++) {
            float cx = tx - scrollX + copy * total;
            for (int i = 0; i < wins.size(); i++) {
                float wdt = widths[i];
                // Chips wholly outside the viewport, with 1 px of slack, are skipped.
                if (cx + wdt >= tx - 1f && cx <= tx + tw + 1f) {
                    chip(g, f, wins.get(i), cx, cy, wdt, mx, my, i == selected);
                    // only the part inside the viewport is clickable
                    float hx = Math.max(tx, cx);
                    // If a chip starts 30 left of tx and is 50 wide, then hx = tx and hw = 20.
                    float hw = Math.min(cx + wdt, tx + tw) - hx;
                    // Both copies report the same index i, so Hits can receive one win twice in a
                    // frame.
                    if (hw > 2f) hits.add(i, hx, cy, hw, CHIP_H);
                }
                cx += wdt + CHIP_GAP;
            }
        }
        clip.off();
    }

    private static void chip(class_332 g, class_327 f, SpinProgressPacket.Win win,
                             float x, float y, float w, float mx, float my, boolean sticky) {
        // The rarity ordinal picks the accent colour used for the edge, glow and name.
        int accent = SlotsRarity.byOrdinal(win.rarity()).color();
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + CHIP_H;
        boolean lit = hover || sticky;

        TEX_BOX.draw9(g, x, y, w, CHIP_H, 30, 6f, CHIP_BG);
        if (lit) {
            TEX_GLOW.drawCentered(g, x + w / 2f, y + CHIP_H / 2f, w + 12f, CHIP_H + 12f,
                    SlotsDraw.withAlpha(accent, 0.25f));
        }
        // A hovered or selected chip gets a fully opaque gold edge. Others use their accent colour
        // at 0.75 alpha.
        TEX_EDGE.draw9(g, x, y, w, CHIP_H, 30, 6f,
                SlotsDraw.withAlpha(lit ? GOLD : accent, lit ? 1f : 0.75f));

        class_1799 icon = win.icon();
        if (icon != null && !icon.method_7960()) {
            SlotsDraw.item(g, icon, x + 9f, y + CHIP_H / 2f, 0.68f);
        }
        // scales the name down so it never touches the right edge
        fitted(g, f, rewardName(win), x + 18f, y + CHIP_H / 2f - 3.2f, TEXT, w - 24f,
                lit ? WHITE : accent);
    }

    static void fitted(class_332 g, class_327 f, class_2561 text, float x, float y, float scale, float maxW, int color) {
        if (text == null) return;
        float w = SlotsDraw.width(f, text, scale);
        // The scale shrinks in proportion to the overflow: a width of 80 with maxW 60 turns scale
        // 0.6 into 0.45. The w > 0 check keeps the division away from zero.
        float s = w > maxW && w > 0 ? scale * (maxW / w) : scale;
        SlotsDraw.text(g, f, text, x, y, s, color, false, false);
    }

    static void fill(class_332 g, float x, float y, float w, float h, int c) {
        // Each edge is rounded on its own, so width and height can differ by a pixel from the
        // rounded w and h.
        g.method_25294(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), c);
    }
}
