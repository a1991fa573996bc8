package com.ralverix.hubextend.client.slots;

import com.ralverix.hubextend.packets.spins.SpinProgressPacket;
import com.ralverix.hubextend.slots.SlotsRarity;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Milestone progression panel — a header with the machine chip and spin
 *  count, a progress bar, and a row of milestone nodes for the active track,
 *  sliding a page at a time with the prev/next arrows.
 *
 *  Each node shows the reward item and spin goal; the node matching the
 *  player's next milestone glows, earned ones go green with a check, and ones
 *  not yet reached recede. The active track auto-jumps to the relevant page
 *  when it first opens. */
@Environment(EnvType.CLIENT)
public final class SlotsProgression {
    private static final SlotsTex TEX_BOX = SlotsTex.of("panel_round", 96, 96);
    private static final SlotsTex TEX_EDGE = SlotsTex.of("cell_glow", 96, 96);
    private static final SlotsTex TEX_GLOW = SlotsTex.of("glow_soft", 128, 128);

    /** Total panel height. */
    public static final float H = 58f;

    private static final float PAD = 5.43f;
    private static final float TAB_Y = 5.81f;
    private static final float TAB_H = 10.08f;
    private static final float BAR_Y = 20.16f;
    private static final float BAR_H = 6.98f;
    private static final float NODE_Y = 31.01f;
    private static final float NODE_H = 21.7f;
    private static final float NODE_GAP = 3.5f;
    private static final float SLOT_S = 13.18f;
    private static final float SLOT_PAD = 4.27f;

    public static final int PER_PAGE = 4;
    private static final float ARROW_W = 11f;

    private static final int BOX_BG = 0xFF181E45;
    private static final int BOX_EDGE = 0xFF4A55A0;
    private static final int NODE_BG = 0xFF161B40;
    private static final int NODE_EDGE = 0xFF333C73;
    private static final int BAR_BG = 0xFF10142F;
    private static final int BAR_FILL = 0xFF85D33C;
    private static final int BAR_SHINE = 0xFFADDC6B;
    private static final int SEG = 0xFF6A6B78;
    private static final int WHITE = 0xFFF2F1FA;
    private static final int MUTED = 0xFF8E93C4;
    private static final int GOLD = 0xFFF5C842;
    private static final int DONE = 0xFF5DC46B;

    /** Column count: capped by how many tiers exist and by PER_PAGE so a page
     *  always fits, and never below 1. */
    private static int columns(SpinProgressPacket.Track track) {
        int t = track == null || track.tiers() == null ? 0 : track.tiers().size();
        // Result is in 1..PER_PAGE. Zero tiers still gives 1, so the column-width division in
        // nodes and hovered never divides by zero.
        return Math.max(1, Math.min(PER_PAGE, Math.min(t, PER_PAGE)));
    }

    /** Cross-frame state. The panel defaults to the page holding the next
     *  milestone, and a click can override it. */
    private int page = 0;
    /**
     * machineId of the track whose page was last auto-selected. The auto-jump repeats only when
     * the active track changes, so manual paging sticks.
     */
    private String jumped = null;

    /** Active track: the open machine's, else the first one. */
    public SpinProgressPacket.Track track(SpinProgressPacket data, String openMachine) {
        if (data == null || data.tracks() == null || data.tracks().isEmpty()) return null;
        SpinProgressPacket.Track t = data.track(openMachine);
        return t != null ? t : data.tracks().get(0);
    }

    private void syncPage(SpinProgressPacket.Track track) {
        if (track == null) return;
        String key = track.machineId();
        // Assumes machineId is non-null; a null id would throw here.
        if (key.equals(jumped)) return;
        jumped = key;
        int next = nextIndex(track);
        // With PER_PAGE 4, a next milestone at index 5 opens page 1. When every milestone is
        // earned, page 0 opens.
        page = next < 0 ? 0 : next / PER_PAGE;
    }

    /** Index of the player's next unearned milestone, or -1 when all are
     *  earned or there are none. */
    private static int nextIndex(SpinProgressPacket.Track track) {
        List<SpinProgressPacket.Tier> tiers = track.tiers();
        for (int i = 0; i < tiers.size(); i++) {
            // A tier counts as earned once opens >= spins, matching the done test in node.
            if (tiers.get(i).spins() > track.opens()) return i;
        }
        return -1;
    }

    private static int pages(SpinProgressPacket.Track track) {
        int n = track == null || track.tiers() == null ? 0 : track.tiers().size();
        // Ceiling division with a floor of one page: 9 tiers give 3 pages, and 0 tiers give 1.
        return Math.max(1, (n + PER_PAGE - 1) / PER_PAGE);
    }

    // ----------------------------------------------------------- interaction

    /** Handle a panel button; returns true when consumed. */
    public boolean click(String id, SpinProgressPacket data, String openMachine) {
        if (id == null) return false;
        SpinProgressPacket.Track track = track(data, openMachine);
        switch (id) {
            // Both buttons report the click as consumed even when the page is already at an end.
            case "page:prev" -> { page = Math.max(0, page - 1); return true; }
            case "page:next" -> { page = Math.min(pages(track) - 1, page + 1); return true; }
            default -> { return false; }
        }
    }

    /** Scroll pages the node row. Each scroll steps one page, clamped to the
     *  track's last page (no wrapping). Returns true when consumed. */
    public boolean scrolled(double dy, SpinProgressPacket data, String openMachine) {
        SpinProgressPacket.Track track = track(data, openMachine);
        int last = pages(track) - 1;
        // With a single page the scroll is not consumed, so the owning screen can use it.
        if (last <= 0) return false;
        // Scrolling down (dy < 0) moves to the next page.
        page = Math.max(0, Math.min(last, page + (dy < 0 ? 1 : -1)));
        return true;
    }

    // ---------------------------------------------------------------- render

    /** Click-region recorder supplied by the owning screen. */
    @Environment(EnvType.CLIENT)
    public interface Hits { void add(String id, float x, float y, float w, float h); }

    /** Draw the panel at world rect (x, y, w). */
    public void render(class_332 g, class_327 font, SpinProgressPacket data, String openMachine,
                       float x, float y, float w, float mx, float my, long now, Hits hits) {
        TEX_BOX.draw9(g, x, y, w, H, 30, 8f, BOX_BG);
        TEX_EDGE.draw9(g, x, y, w, H, 30, 8f, SlotsDraw.withAlpha(BOX_EDGE, 0.90f));

        SpinProgressPacket.Track track = track(data, openMachine);
        if (track == null || track.tiers() == null || track.tiers().isEmpty()) {
            SlotsDraw.textCentered(g, font, SlotsDraw.pixel("NO MILESTONES CONFIGURED"),
                    x + w / 2f, y + H * 0.5f - 4f, 0.62f, MUTED, false, false);
            return;
        }

        syncPage(track);                                  // jump once per machine open
        // Clamp after syncing, because a stored page can lie past the end when the tier list
        // shrinks or the track changes.
        page = Math.max(0, Math.min(pages(track) - 1, page));
        header(g, font, data, track, x, y, w);
        bar(g, track, x + PAD, y + BAR_Y, w - PAD * 2, now);
        nodes(g, font, track, x, y, w, mx, my, now, hits);
    }

    /** Header: "SPIN PROGRESSION" with an inline machine chip after it at the
     *  left, and the spins-so-far readout at the right. */
    private void header(class_332 g, class_327 font, SpinProgressPacket data, SpinProgressPacket.Track track, float x, float y, float w) {
        float ty = y + TAB_Y;
        class_2561 title = SlotsDraw.pixel("SPIN PROGRESSION");
        SlotsDraw.text(g, font, title, x + PAD + 0.8f, ty + 2.4f, 0.62f, GOLD, false, false);

        // Machine chip, just after the title.
        float chipX = x + PAD + 0.8f + SlotsDraw.width(font, title, 0.62f) + 6f;
        class_2561 count = SlotsDraw.pixel(
                (track.last() <= 0 || track.opens() >= track.last())
                        ? track.opens() + " SPINS - " + data.totalOpens() + " TOTAL"
                        : track.opens() + " / " + track.last() + " SPINS - " + data.totalOpens() + " TOTAL");
        float countW = SlotsDraw.width(font, count, 0.62f);
        SlotsDraw.textRight(g, font, count, x + w - PAD, ty + 2.4f, 0.62f, WHITE, false, false);

        // Space between the chip start and the right-hand count, minus a 6-unit gap. The chip is
        // omitted when 24 or less remains.
        float room = x + w - PAD - countW - 6f - chipX;
        if (room <= 24f) return;
        class_2561 label = tabLabel(track);
        float textW = SlotsDraw.width(font, label, 0.60f);
        float cw = Math.min(room, textW + 12f);
        TEX_BOX.draw9(g, chipX, ty, cw, TAB_H, 30, 6f, 0xFF262E66);
        TEX_EDGE.draw9(g, chipX, ty, cw, TAB_H, 30, 6f, GOLD);
        SlotsTicker.fitted(g, font, label, chipX + 6f, ty + 2.2f, 0.60f, cw - 12f, GOLD);
    }

    private static class_2561 tabLabel(SpinProgressPacket.Track t) {
        String title = t.title() == null || t.title().isBlank() ? t.machineId() : t.title();
        int n = t.tiers() == null ? 0 : t.tiers().size();
        return SlotsDraw.pixelSafe(title.toUpperCase(Locale.ROOT) + " - " + n);
    }

    private static void arrow(class_332 g, class_327 font, String glyph, float x, float y, float h, boolean on, float mx, float my) {
        boolean hover = on && mx >= x && mx < x + ARROW_W && my >= y && my < y + h;
        if (hover) TEX_GLOW.drawCentered(g, x + ARROW_W / 2f, y + h / 2f, 18f, 18f, SlotsDraw.withAlpha(GOLD, 0.30f));
        SlotsDraw.textCentered(g, font, SlotsDraw.pixel(glyph), x + ARROW_W / 2f, y + h / 2f - 3.4f, 0.62f,
                on ? (hover ? WHITE : GOLD) : SlotsDraw.withAlpha(MUTED, 0.35f), false, false);
    }

    /** Progress bar: a fill block with a scrolling diagonal shine that sweeps
     *  left-to-right so it reads as alive rather than static. */
    private static void bar(class_332 g, SpinProgressPacket.Track track, float x, float y, float w, long now) {
        TEX_BOX.draw9(g, x, y, w, BAR_H, 30, 4f, BAR_BG);
        TEX_EDGE.draw9(g, x, y, w, BAR_H, 30, 4f, SlotsDraw.withAlpha(BOX_EDGE, 0.90f));
        // A floor of 1 avoids division by zero when last is unset, and the fraction is clamped to
        // [0, 1].
        int last = Math.max(1, track.last());
        float frac = SlotsDraw.clamp01((float) track.opens() / last);
        float inner = w - 2f;
        float fill = inner * frac;
        if (fill > 0.5f) {
            // Solid base.
            SlotsTicker.fill(g, x + 1f, y + 1f, fill, BAR_H - 2f, BAR_FILL);
            // Diagonal shine strips flowing rightward, clipped to the fill.
            int rows = Math.max(1, Math.round(BAR_H - 2f));
            float step = 18f;
            // The shine moves 14 units per second. It is wrapped by the strip spacing so the
            // pattern repeats without a jump.
            float scroll = (now / 1000f) * 14f;
            scroll %= step;
            for (int r = 0; r < rows; r++) {
                float ry = y + 1f + r;
                // Upper rows shift further right, giving each 4-wide strip a diagonal lean.
                float slant = rows - 1 - r;
                // Starting one step to the left ensures strips sliding in from the left edge still
                // cover it. Every strip is clipped to the filled width.
                for (float sx = -step; sx < fill + step; sx += step) {
                    float bx = x + 1f + sx + slant + scroll;
                    float bw = 4f;
                    float x0 = Math.max(x + 1f, bx);
                    float x1 = Math.min(x + 1f + fill, bx + bw);
                    if (x1 > x0) SlotsTicker.fill(g, x0, ry, x1 - x0, 1f, SlotsDraw.withAlpha(BAR_SHINE, 0.45f));
                }
            }
            // The bright leading edge appears only while the bar is not full.
            if (frac < 1f) SlotsTicker.fill(g, x + 1f + fill - 1.5f, y + 1f, 1.5f, BAR_H - 2f, 0xFFECEEEE);
        }

        // Dividers are spaced evenly by tier count, not by spin goals. With 4 tiers they fall at
        // 25, 50 and 75 percent.
        int tiers = Math.max(1, track.tiers().size());
        for (int i = 1; i < tiers; i++) {
            float sx = x + 1f + inner * i / tiers;
            SlotsTicker.fill(g, sx, y + 1f, 1f, BAR_H - 2f, SlotsDraw.withAlpha(SEG, 0.85f));
        }
    }

    /** The visible page of milestone nodes, with arrows flanking when paged. */
    private void nodes(class_332 g, class_327 font, SpinProgressPacket.Track track,
                       float x, float y, float w, float mx, float my, long now, Hits hits) {
        int pages = pages(track);
        float ny = y + NODE_Y;
        float rowX = x + PAD;
        float rowW = w - PAD * 2;

        // Arrows take ARROW_W from each side of the row. hovered repeats this exact layout, so the
        // two must change together.
        if (pages > 1) {
            boolean prevOn = page > 0;                   // fixed position; dims at the ends
            boolean nextOn = page < pages - 1;
            arrow(g, font, "<", rowX, ny + (NODE_H - TAB_H) / 2f, TAB_H, prevOn, mx, my);
            arrow(g, font, ">", rowX + rowW - ARROW_W, ny + (NODE_H - TAB_H) / 2f, TAB_H, nextOn, mx, my);
            if (prevOn) hits.add("page:prev", rowX, ny, ARROW_W, NODE_H);
            if (nextOn) hits.add("page:next", rowX + rowW - ARROW_W, ny, ARROW_W, NODE_H);
            SlotsDraw.textCentered(g, font, SlotsDraw.pixel((page + 1) + "/" + pages),
                    rowX + rowW - ARROW_W / 2f, ny + NODE_H - 7.5f, 0.55f, SlotsDraw.withAlpha(MUTED, 0.9f), false, false);
            rowX += ARROW_W;
            rowW -= ARROW_W * 2;
        }

        int cols = columns(track);
        // Columns share the row evenly after the gaps. For example, rowW 100 with 4 columns gives
        // (100 - 10.5) / 4 = 22.375.
        float cw = (rowW - NODE_GAP * (cols - 1)) / cols;
        List<SpinProgressPacket.Tier> tiers = track.tiers();
        int next = nextIndex(track);
        int first = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int idx = first + i;
            if (idx >= tiers.size()) break;
            node(g, font, tiers.get(idx), track.opens(), idx == next, rowX + i * (cw + NODE_GAP), ny, cw, mx, my, now);
        }
    }

    private static void node(class_332 g, class_327 font, SpinProgressPacket.Tier tier, int opens,
                             boolean isNext, float x, float y, float w, float mx, float my, long now) {
        boolean done = opens >= tier.spins();
        // tier.rarity() is treated as an ordinal into SlotsRarity.
        int tone = SlotsRarity.byOrdinal(tier.rarity()).color();
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + NODE_H;

        int edge = done ? DONE : isNext ? GOLD : NODE_EDGE;
        TEX_BOX.draw9(g, x, y, w, NODE_H, 30, 7f, NODE_BG);
        if (isNext) {
            // Breathing gold aura behind the next milestone.
            float beat = 0.35f + 0.35f * (float) Math.abs(Math.sin(now / 480.0));
            TEX_GLOW.drawCentered(g, x + w / 2f, y + NODE_H / 2f, w + 12f, NODE_H + 12f,
                    SlotsDraw.withAlpha(GOLD, beat * 0.35f));
        }
        TEX_EDGE.draw9(g, x, y, w, NODE_H, 30, 7f, SlotsDraw.withAlpha(edge, hover ? 1.0f : 0.85f));

        // Reward item slot.
        float sx = x + SLOT_PAD;
        float sy = y + SLOT_PAD;
        TEX_BOX.draw9(g, sx, sy, SLOT_S, SLOT_S, 30, 5f, BAR_BG);
        TEX_EDGE.draw9(g, sx, sy, SLOT_S, SLOT_S, 30, 5f, SlotsDraw.withAlpha(BOX_EDGE, 0.90f));
        // A null icon is treated as the empty stack, which skips the glow and item draw.
        class_1799 icon = tier.icon() == null ? class_1799.field_8037 : tier.icon();
        if (!icon.method_7960()) {
            TEX_GLOW.drawCentered(g, sx + SLOT_S / 2f, sy + SLOT_S / 2f, SLOT_S + 8f, SLOT_S + 8f,
                    SlotsDraw.withAlpha(tone, 0.32f));
            SlotsDraw.item(g, icon, sx + SLOT_S / 2f, sy + SLOT_S / 2f, 0.72f);
        }

        // Spin goal, with the earned mark or the spins left below it.
        float tx = sx + SLOT_S + 4.5f;
        float room = x + w - 4f - tx;
        fitted(g, font, SlotsDraw.pixel(tier.spins() + " SPINS"), tx, y + 4.5f, 0.62f, room, GOLD);
        if (done) {
            // Earned: a check mark and OK.
            check(g, x + w - 4f - 16f, y + NODE_H - 8.5f);
            SlotsDraw.textRight(g, font, SlotsDraw.pixel("OK"), x + w - 4f, y + NODE_H - 10f, 0.58f, DONE, false, false);
        } else {
            // Always positive here, because done is false.
            int left = tier.spins() - opens;
            SlotsDraw.textRight(g, font, SlotsDraw.pixel(left + " LEFT"), x + w - 4f, y + NODE_H - 10f, 0.58f,
                    isNext ? WHITE : MUTED, false, false);
        }
    }

    private static void check(class_332 g, float x, float y) {
        // Two pixels for the short stroke and four rising pixels for the long one form the check
        // mark.
        for (int i = 0; i < 2; i++) SlotsTicker.fill(g, x + i, y + 2 + i, 1, 1, DONE);
        for (int i = 0; i < 4; i++) SlotsTicker.fill(g, x + 2 + i, y + 3 - i, 1, 1, DONE);
    }

    private static void fitted(class_332 g, class_327 font, class_2561 text, float x, float y, float scale, float maxWidth, int color) {
        SlotsTicker.fitted(g, font, text, x, y, scale, maxWidth, color);
    }

    /**
     * Returns the tier under the mouse on the current page, or null. The row geometry must match
     * nodes, including the arrow inset when there is more than one page.
     */
    public SpinProgressPacket.Tier hovered(SpinProgressPacket data, String openMachine, float x, float y, float w, float mx, float my) {
        SpinProgressPacket.Track track = track(data, openMachine);
        if (track == null || track.tiers() == null || track.tiers().isEmpty()) return null;
        float ny = y + NODE_Y;
        if (my < ny || my >= ny + NODE_H) return null;
        float rowX = x + PAD;
        float rowW = w - PAD * 2;
        if (pages(track) > 1) { rowX += ARROW_W; rowW -= ARROW_W * 2; }
        int cols = columns(track);
        float cw = (rowW - NODE_GAP * (cols - 1)) / cols;
        for (int i = 0; i < PER_PAGE; i++) {
            // Uses the stored page without the clamp applied in render, so it assumes render ran
            // first this frame.
            int idx = page * PER_PAGE + i;
            if (idx >= track.tiers().size()) break;
            float cx = rowX + i * (cw + NODE_GAP);
            if (mx >= cx && mx < cx + cw) return track.tiers().get(idx);
        }
        return null;
    }

    /** Upload each progression texture's mips now that they're registered. */
    public static void smoothAll() { TEX_BOX.smooth(); TEX_EDGE.smooth(); TEX_GLOW.smooth(); }
}
