/*
 * Client-side popup that describes one win from the spin feed and can flip to a second page
 * listing every feed row won by the same player. Callers drive it in order: open with a feed and
 * row, rebind on each fresh feed poll, tick and render every frame, and pass clicks to click.
 * click only reports that the popup should close; the caller then calls close, and tick finishes
 * the exit once EXIT_MS has passed. The open, closing and timestamp fields drive the motion, while
 * win, feed, index and playerPage decide the content each frame.
 */
package com.ralverix.hubextend.client.slots;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.spins.SpinProgressPacket;
import com.ralverix.hubextend.slots.SlotsRarity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_640;
import net.minecraft.class_7532;

/**
 * The full-screen reward-drop panel: details of one feed row, with a second
 * page listing the winner's other drops from the same feed.
 * <p>
 * Page swap is an instant content replace; only the popup open/close motion
 * animates.
 */
@Environment(EnvType.CLIENT)
public final class SlotsDropCard {

    /** Nine-slice and glow sprites used by the card. */
    private static final SlotsTex TEX_CARD = SlotsTex.of("panel_round", 96, 96);
    /**
     * Each box is drawn twice on the same rectangle: TEX_CARD as the fill, then TEX_EDGE as the
     * rim in its own colour.
     */
    private static final SlotsTex TEX_EDGE = SlotsTex.of("cell_glow", 96, 96);
    private static final SlotsTex TEX_GLOW = SlotsTex.of("glow_soft", 128, 128);
    private static final SlotsTex TEX_SHADOW = SlotsTex.of("shadow_soft", 128, 128);

    /** Card size. */
    public static final float W = 202.40F;
    /**
     * Public so callers can place the card; click uses W and H for its outside test and render
     * scales around their midpoint.
     */
    public static final float H = 150.80F;

    /** Card padding x. */
    private static final float PAD = 7.75F;

    /** Inner width (card - 2·pad). */
    private static final float INNER_W = 186.90F;

    /** Title y. */
    private static final float TITLE_Y = 10.30F;

    /** Close X button. */
    private static final float CLOSE_S = 11.00F;
    /**
     * The X ends at 183.65 + 11 = 194.65, which equals W - PAD, so it lines up with the inner
     * right edge.
     */
    private static final float CLOSE_X = 183.65F;
    private static final float CLOSE_Y = 8.50F;

    /** Drop hero box. */
    private static final float ITEM_Y = 24.03F;
    /**
     * The hero box spans 24.03 to 59.70, leaving a gap of about 5.4 before the who-box at 65.13.
     */
    private static final float ITEM_H = 35.67F;
    private static final float SLOT_S = 24.81F;
    private static final float SLOT_PAD = 5.43F;
    /** Who-box. */
    private static final float WHO_Y = 65.13F;
    private static final float WHO_H = 26.36F;
    private static final float HEAD_S = 14.74F;
    /** Stats. */
    private static final float STAT_Y = 96.92F;
    private static final float STAT_H = 22.87F;
    private static final float STAT_W = 90.72F;
    private static final float STAT2_X = 102.34F;
    private static final float STAT2_W = 91.50F;
    /** Buttons. */
    private static final float BTN_Y = 125.22F;
    private static final float BTN_H = 18.61F;
    /**
     * View runs from PAD to 153.13 and Close from 157.01 to 193.84, leaving a gap of about 3.9
     * between them.
     */
    private static final float VIEW_W = 145.38F;
    private static final float BACK_X = 157.01F;
    private static final float BACK_W = 36.83F;

    /** Player page rows. */
    private static final float ROW_H = 21.00F;
    /**
     * On the player page rows start at WHO_Y - 8 = 57.13, so three rows end at 57.13 + 46 + 21 =
     * 124.13, just above BTN_Y.
     */
    private static final float ROW_STEP = 23.00F;
    private static final int ROWS = 3;

    /**
     * ENTER_MS sets the length of the open motion; EXIT_MS sets both the fade-out and when tick
     * drops the popup.
     */
    private static final float ENTER_MS = 320f;
    private static final float EXIT_MS = 180f;

    /**
     * Opaque ARGB colours; each draw sets its alpha through SlotsDraw.withAlpha, mostly scaled by
     * the master fade.
     */
    private static final int CARD_BG = 0xFF232A5E;
    private static final int CARD_EDGE = 0xFF8B8BD6;
    private static final int BOX_BG = 0xFF181E45;
    private static final int BOX_EDGE = 0xFF4A55A0;
    private static final int WHITE = 0xFFF2F1FA;
    private static final int MUTED = 0xFF8E93C4;
    private static final int GOLD = 0xFFF5C842;
    private static final int GREEN = 0xFF91D03E;
    private static final int GREEN_DARK = 0xFF4D820F;
    private static final int GREEN_TEXT = 0xFF1D3D0B;

    /**
     * Applies smoothing to the sprites SlotsDropCard samples.
     */
    public static void smoothAll() {
        TEX_CARD.smooth();
        TEX_EDGE.smooth();
        TEX_GLOW.smooth();
        TEX_SHADOW.smooth();
    }

    /**
     * Stays true through the exit animation; only tick clears it.
     */
    private boolean open = false;
    private boolean closing = false;
    /**
     * startMs times the open motion and closeMs times the exit; clock is the last tick time and
     * only drives the hero glow pulse.
     */
    private long startMs = 0;
    private long closeMs = 0;
    private long clock = 0;

    /**
     * Snapshot of the described win; after a failed rebind it is still drawn although it no longer
     * has a feed row.
     */
    private SpinProgressPacket.Win win = null;
    private List<SpinProgressPacket.Win> feed = List.of();
    private int index = -1;
    private boolean playerPage = false;

    public boolean isOpen() {
        return open;
    }

    /**
     * Feed row the popup is describing, or {@code -1} when closing/closed.
     */
    public int index() {
        // Reports -1 as soon as close starts, so callers stop treating a row as selected during
        // the exit.
        return open && !closing ? index : -1;
    }

    /**
     * Open on feed row {@code index}: caches the win record and its full feed
     * (for the player page). Replaces any older popup.
     */
    public void open(List<SpinProgressPacket.Win> feed, int index, long now) {
        // Bad arguments are ignored and leave any current popup exactly as it was.
        if (feed == null || index < 0 || index >= feed.size()) {
            return;
        }
        this.feed = feed;
        this.index = index;
        this.win = feed.get(index);
        // Reopening always starts on the drop page and restarts the entrance motion from now.
        this.playerPage = false;
        this.open = true;
        this.closing = false;
        this.startMs = now;
        this.closeMs = 0;
    }

    /**
     * Re-point the popup at a freshly polled feed.
     * Finds the same drop by (time, player, rewardId) so it keeps describing it;
     * if it is no longer in the feed the snapshot is kept but unlinked
     * ({@link #index()} -&gt; -1). No-op while closed.
     */
    public void rebind(List<SpinProgressPacket.Win> wins) {
        if (!open || win == null || wins == null) {
            return;
        }
        for (int i = 0; i < wins.size(); i++) {
            SpinProgressPacket.Win w = wins.get(i);
            // String.valueOf makes null player or rewardId fields compare equal to each other
            // instead of throwing.
            if (w.time() == win.time() && String.valueOf(w.player()).equals(String.valueOf(win.player()))
                    && String.valueOf(w.rewardId()).equals(String.valueOf(win.rewardId()))) {
                this.feed = wins;
                this.index = i;
                this.win = w;
                return;
            }
        }
        // Not found: the feed still updates, so the player page counts against the new list, but
        // the row link is dropped.
        this.feed = wins;
        this.index = -1;
    }

    public void close(long now) {
        // A second close during the exit does not restart the exit timer.
        if (!open || closing) {
            return;
        }
        closing = true;
        closeMs = now;
    }

    public void tick(long now) {
        clock = now;

        // Without regular tick calls a closing popup stays open; render then returns early because
        // master has dropped to zero.
        if (open && closing && now - closeMs >= EXIT_MS) {
            open = false;
            closing = false;
            // Clearing win makes render a no-op even before the next open.
            win = null;
            index = -1;
            playerPage = false;
        }
    }

    /**
     * @return true when the click closes the popup.
     */
    public boolean click(float mx, float my, float x, float y) {
        // Clicks during the exit are swallowed and report no close.
        if (!open || closing) {
            return false;
        }

        float rx = mx - x;
        float ry = my - y;

        // Order matters: the X and both buttons lie inside the card, so they must be tested before
        // the outside check.
        if (in(rx, ry, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
            return true;
        }
        // Toggling returns false so the popup stays open; the button label switches to BACK on the
        // player page.
        if (in(rx, ry, PAD, BTN_Y, VIEW_W, BTN_H)) { // View Player -> flip page
            playerPage = !playerPage;
            return false;
        }
        if (in(rx, ry, BACK_X, BTN_Y, BACK_W, BTN_H)) {
            return true;
        }
        // A click inside the card that misses every control returns false and does nothing.
        return !(rx >= 0 && rx < W && ry >= 0 && ry < H); // click outside the card: close
    }

    private static boolean in(float mx, float my, float x, float y, float w, float h) {
        // Half-open ranges, so a point on the right or bottom edge is outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Render over the full veil. Content is replaced instantly on page swap;
     * only the open/close motion animates.
     */
    public void render(class_332 g, class_327 font, long now, float mx, float my,
            float x, float y, float veilW, float veilH) {
        if (!open || win == null) {
            return;
        }

        // t is elapsed ms since open; dividing by ENTER_MS gives in from 0 to 1, and out rises
        // from 0 to 1 over EXIT_MS once closing.
        long t = now - startMs;
        float in = SlotsDraw.clamp01(t / ENTER_MS);
        float out = closing ? SlotsDraw.clamp01((now - closeMs) / EXIT_MS) : 0f;
        // The fade reaches full at 112 ms, well before the motion ends at 320 ms; at t = 56 master
        // is 0.5, and during the exit it falls with 1 - out.
        float master = SlotsDraw.clamp01(t / 112f) * (1f - out);

        // Skips all drawing when nearly transparent, including the first frame at t = 0.
        if (master <= 0.005f) {
            return;
        }

        class_4587 root = g.method_51448();
        root.method_22903();
        // A second translate, 420 in z, is pushed so the dim and card layer over content drawn at
        // lower depth; popped last at the end.
        root.method_46416(0f, 0f, 420f);

        // Dim over the whole veil.
        RenderSystem.enableBlend();
        // The dim overshoots the veil by 2000 on every side; the cast happens before the shift, so
        // master 1 gives alpha 158 on black.
        g.method_25294(-2000, -2000, Math.round(veilW) + 2000, Math.round(veilH) + 2000,
                (int) (158.1f * master) << 24);

        // Open: slide up while scaling slightly past 1, then settle;
        // close: shrink a little and sink.
        float scale;
        float ty;
        // First 62% of the entrance is an ease-out; at in = 0.31, s = 0.5 and e = 0.75, giving
        // scale 0.9275 and ty 3, and at in = 0.62 it reaches scale 1.03 and ty -2.
        if (in < 0.62f) {
            float s = in / 0.62f;
            float e = s * (2f - s); // ease-out
            scale = 0.62f + 0.41f * e;
            ty = 18f - 20f * e;
        } else {
            // The remaining 38% settles from 1.03 and -2 back to exactly scale 1 and offset 0 at
            // in = 1.
            float e = SlotsDraw.easeInOut((in - 0.62f) / 0.38f);
            scale = 1.03f - 0.03f * e;
            ty = -2f + 2f * e;
        }
        if (closing) {
            // Exit is applied on top: at out = 1 the card is 90% of its size and 5 units lower.
            scale *= 1f - 0.10f * SlotsDraw.easeOutCubic(out);
            ty += 5f * SlotsDraw.easeOutCubic(out);
        }

        class_4587 pose = g.method_51448();
        pose.method_22903();
        float cx = x + W * 0.5f;
        float cy = y + H * 0.5f;
        // Translate to the card centre, scale, translate back, so the card scales around its own
        // centre while ty shifts it vertically.
        pose.method_46416(cx, cy + ty, 0f);
        pose.method_22905(scale, scale, 1f);
        pose.method_46416(-cx, -cy, 0f);

        // Card shadow, then body + rim + title row.
        TEX_SHADOW.draw9(g, x - 9f, y + 7f, W + 18f, H + 14f, 34, 15f,
                SlotsDraw.withAlpha(0xFF000000, 0.48f * master));
        // The shadow spreads 9 past each side and sits 7 lower, so it shows mostly below the card.
        TEX_CARD.draw9(g, x, y, W, H, 30, 9f, SlotsDraw.withAlpha(CARD_BG, master));
        TEX_EDGE.draw9(g, x, y, W, H, 30, 9f, SlotsDraw.withAlpha(CARD_EDGE, 0.90f * master));

        SlotsDraw.text(g, font, SlotsDraw.pixel(playerPage ? "PLAYER DROPS" : "REWARD DROP"),
                x + PAD, y + TITLE_Y, 0.82f, SlotsDraw.withAlpha(GOLD, master), false, true);

        // Close X: color swap on hover, no enlarge.
        boolean closeHover = in(mx - x, my - y, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S);

        // closeHover uses the same rectangle as click, so the glow matches the hit area.
        if (closeHover) {
            // Soft hover glow behind the X.
            TEX_GLOW.drawCentered(g, x + CLOSE_X + CLOSE_S * 0.5f, y + CLOSE_Y + CLOSE_S * 0.5f,
                    18f, 18f, SlotsDraw.withAlpha(0xFFFFFFFF, 0.25f * master));
        }

        // With CLOSE_S of 11 the centring term is zero, leaving only the 1.5 downward nudge.
        SlotsDraw.textCentered(g, font, "X", x + CLOSE_X + CLOSE_S * 0.5f,
                y + CLOSE_Y + (CLOSE_S - 11f) * 0.5f + 1.5f, 0.66f,
                SlotsDraw.withAlpha(closeHover ? WHITE : MUTED, master), true, false);

        // Page content (instant swap).
        if (playerPage) {
            // Page content is chosen fresh each frame from playerPage, so a flip shows on the next
            // render with no transition.
            renderPlayerPage(g, font, x, y, master);
        } else {
            renderDrop(g, font, x, y, master);
        }

        // Both buttons are drawn on either page; only the left label changes.
        buttons(g, font, x, y, mx, my, master);

        // Pops the scale transform first, then the z lift pushed before it.
        pose.method_22909();
        root.method_22909();
    }

    /**
     * Drop detail: rarity-tinted hero box with the item, who-box, two stats.
     */
    private void renderDrop(class_332 g, class_327 font, float x, float y, float master) {
        // Rarity comes from the win's ordinal and supplies the tint for the hero rim, glow, name
        // and label.
        SlotsRarity rarity = SlotsRarity.byOrdinal(win.rarity());
        int tone = rarity.color();

        // Hero box: dark bg fill with the rarity tone edge around it.
        float iy = y + ITEM_Y;
        TEX_CARD.draw9(g, x + PAD, iy, INNER_W, ITEM_H, 30, 8f, SlotsDraw.withAlpha(BOX_BG, master));
        TEX_EDGE.draw9(g, x + PAD, iy, INNER_W, ITEM_H, 30, 8f, SlotsDraw.withAlpha(tone, 0.95f * master));

        float sx = x + PAD + SLOT_PAD;
        float sy = iy + SLOT_PAD;
        TEX_CARD.draw9(g, sx, sy, SLOT_S, SLOT_S, 30, 7f, SlotsDraw.withAlpha(0xFF10142F, master));
        TEX_EDGE.draw9(g, sx, sy, SLOT_S, SLOT_S, 30, 7f, SlotsDraw.withAlpha(BOX_EDGE, 0.80f * master));

        // The pulse swings between 0.30 and 0.48 alpha; abs of sin repeats every π·520 ≈ 1634 ms
        // of clock.
        float beat = 0.30f + 0.18f * (float) Math.abs(Math.sin(clock / 520.0));
        TEX_GLOW.drawCentered(g, sx + SLOT_S * 0.5f, sy + SLOT_S * 0.5f, SLOT_S + 12f,
                SLOT_S + 12f, SlotsDraw.withAlpha(tone, beat * master));
        SlotsDraw.item(g, icon(win), sx + SLOT_S * 0.5f, sy + SLOT_S * 0.5f, 1.35f);

        float tx = sx + SLOT_S + 6f;
        // Text runs from after the slot to 6 short of the inner right edge, about 144.7 wide, and
        // longer names shrink to fit.
        float textW = x + PAD + INNER_W - 6f - tx;
        fitted(g, font, SlotsTicker.rewardName(win), tx, iy + 9f, 0.86f, textW, SlotsDraw.withAlpha(tone, master));
        SlotsDraw.text(g, font, SlotsDraw.pixel(rarity.label()), tx, iy + 22f, 0.60f,
                SlotsDraw.withAlpha(tone, 0.85f * master), false, false);

        // Who box: head + name → won-from, relative time right.
        float wy = y + WHO_Y;
        TEX_CARD.draw9(g, x + PAD, wy, INNER_W, WHO_H, 30, 8f, SlotsDraw.withAlpha(BOX_BG, master));
        TEX_EDGE.draw9(g, x + PAD, wy, INNER_W, WHO_H, 30, 8f, SlotsDraw.withAlpha(BOX_EDGE, 0.85f * master));

        float hx = x + PAD + SLOT_PAD;
        float hy = wy + (WHO_H - HEAD_S) * 0.5f;

        // head may draw nothing when no skin can be found; the name still starts after the head
        // space.
        head(g, win.player(), hx, hy, HEAD_S);

        boolean me = isMe(win.player());
        float nx = hx + HEAD_S + 5f;

        SlotsDraw.text(g, font, SlotsDraw.pixelSafe(me ? "YOU" : up(win.player())), nx, wy + 5.5f, 0.72f,
                SlotsDraw.withAlpha(me ? GOLD : WHITE, master), false, true);
        // The won-from line is capped at INNER_W - 78 = 108.9 so it stays clear of the relative
        // time drawn at the right.
        fitted(g, font, SlotsDraw.pixelSafe("WON FROM " + up(machine(win))), nx, wy + 16f, 0.58f,
                INNER_W - 78f, SlotsDraw.withAlpha(MUTED, master));
        SlotsDraw.textRight(g, font, SlotsDraw.pixel(ago(win.time())), x + PAD + INNER_W - 6f,
                wy + 10f, 0.58f, SlotsDraw.withAlpha(MUTED, master), false, false);

        // Stats: drop chance + times dropped today.
        stat(g, font, x + PAD, y + STAT_Y, STAT_W, "DROP CHANCE", SlotsDraw.percent(win.chance()), master);
        // A count of one reads "1 TIME"; zero and larger counts read "TIMES".
        stat(g, font, x + STAT2_X, y + STAT_Y, STAT2_W, "DROPPED TODAY",
                win.today() + (win.today() == 1 ? " TIME" : " TIMES"), master);
    }

    /**
     * Label sits 4 below the box top and the gold value 12.5 below, both inset 6 from the left.
     */
    private void stat(class_332 g, class_327 font, float x, float y, float w, String label,
            String value, float master) {
        TEX_CARD.draw9(g, x, y, w, STAT_H, 30, 8f, SlotsDraw.withAlpha(BOX_BG, master));
        TEX_EDGE.draw9(g, x, y, w, STAT_H, 30, 8f, SlotsDraw.withAlpha(BOX_EDGE, 0.85f * master));
        SlotsDraw.text(g, font, SlotsDraw.pixel(label), x + 6f, y + 4f, 0.58f,
                SlotsDraw.withAlpha(MUTED, master), false, false);
        SlotsDraw.text(g, font, SlotsDraw.pixel(value), x + 6f, y + 12.5f, 0.72f,
                SlotsDraw.withAlpha(GOLD, master), false, true);
    }

    /**
     * "Drops from this player" — the player's feed rows, 3 max,
     * overflow as "+N MORE" in the last row slot.
     */
    private void renderPlayerPage(class_332 g, class_327 font, float x, float y, float master) {
        List<SpinProgressPacket.Win> mine = new ArrayList<>();

        // Case-insensitive name match; rows with a null player are skipped, and a null win player
        // matches nothing, giving "0 DROPS".
        for (SpinProgressPacket.Win w : feed) {
            if (w.player() != null && w.player().equalsIgnoreCase(win.player())) {
                mine.add(w);
            }
        }

        // Header: who + N DROPS IN THE LAST <feed size>.
        float hy = y + ITEM_Y;
        TEX_CARD.draw9(g, x + PAD, hy, INNER_W, WHO_H, 30, 8f, SlotsDraw.withAlpha(BOX_BG, master));
        TEX_EDGE.draw9(g, x + PAD, hy, INNER_W, WHO_H, 30, 8f, SlotsDraw.withAlpha(BOX_EDGE, 0.85f * master));
        float hx = x + PAD + SLOT_PAD;
        head(g, win.player(), hx, hy + (WHO_H - HEAD_S) * 0.5f, HEAD_S);

        boolean me = isMe(win.player());

        SlotsDraw.text(g, font, SlotsDraw.pixelSafe(me ? "YOU" : up(win.player())),
                hx + HEAD_S + 5f, hy + 5.5f, 0.72f, SlotsDraw.withAlpha(me ? GOLD : WHITE, master), false, true);
        // Counts only the player's rows, but the window size is the whole feed size.
        SlotsDraw.text(g, font,
                SlotsDraw.pixel(mine.size() == 1
                        ? "1 DROP IN THE LAST " + feed.size()
                        : mine.size() + " DROPS IN THE LAST " + feed.size()),
                hx + HEAD_S + 5f, hy + 16f, 0.58f, SlotsDraw.withAlpha(MUTED, master), false, false);

        // Rows.
        float ry = y + WHO_Y - 8f;
        // With more than three matches one row slot is given up for the "+N MORE" line; for
        // example 4 matches show 2 rows and "+2 MORE", while exactly 3 show all three.
        int shown = mine.size() > ROWS ? ROWS - 1 : ROWS;

        for (int i = 0; i < shown && i < mine.size(); i++) {
            SpinProgressPacket.Win w = mine.get(i);
            // Rows step by 23 with height 21, leaving a 2-unit gap between row boxes.
            float ry0 = ry + i * ROW_STEP;
            int tone = SlotsRarity.byOrdinal(w.rarity()).color();
            TEX_CARD.draw9(g, x + PAD, ry0, INNER_W, ROW_H, 30, 7f, SlotsDraw.withAlpha(BOX_BG, master));
            TEX_EDGE.draw9(g, x + PAD, ry0, INNER_W, ROW_H, 30, 7f, SlotsDraw.withAlpha(tone, 0.70f * master));
            SlotsDraw.item(g, icon(w), x + PAD + 12f, ry0 + ROW_H * 0.5f, 0.85f);

            fitted(g, font, SlotsTicker.rewardName(w), x + PAD + 23f, ry0 + 3.5f, 0.64f,
                    INNER_W - 70f, SlotsDraw.withAlpha(tone, master));
            fitted(g, font, SlotsDraw.pixelSafe(up(machine(w))), x + PAD + 23f, ry0 + 12.5f, 0.58f,
                    INNER_W - 70f, SlotsDraw.withAlpha(MUTED, master));
            SlotsDraw.textRight(g, font, SlotsDraw.pixel(ago(w.time())), x + PAD + INNER_W - 6f,
                    ry0 + 8f, 0.58f, SlotsDraw.withAlpha(MUTED, master), false, false);
        }

        if (mine.size() > ROWS) {
            // N is the count past the shown rows; it takes the last row slot. For example, 6 drops
            // show 2 rows and "+4 MORE".
            SlotsDraw.textCentered(g, font, SlotsDraw.pixel("+" + (mine.size() - shown) + " MORE"),
                    x + W * 0.5f, ry + shown * ROW_STEP + 8f, 0.58f, SlotsDraw.withAlpha(MUTED, master), false, false);
        }
    }

    private void buttons(class_332 g, class_327 font, float x, float y, float mx, float my, float master) {
        float rx = mx - x;
        float ry = my - y;

        boolean viewHover = in(rx, ry, PAD, BTN_Y, VIEW_W, BTN_H);
        // Hovering grows View by 2%; shifting by half the extra size, 1.45 across for the width,
        // keeps it grown around its centre.
        float vs = viewHover ? 1.02f : 1f;
        float vx = x + PAD - VIEW_W * (vs - 1) * 0.5f;
        float vy = y + BTN_Y - BTN_H * (vs - 1) * 0.5f;
        TEX_CARD.draw9(g, vx, vy, VIEW_W * vs, BTN_H * vs, 30, 7f, SlotsDraw.withAlpha(GREEN, master));
        TEX_EDGE.draw9(g, vx, vy, VIEW_W * vs, BTN_H * vs, 30, 7f, SlotsDraw.withAlpha(GREEN_DARK, master));

        SlotsDraw.textCentered(g, font, SlotsDraw.pixel(playerPage ? "BACK" : "VIEW PLAYER"),
                vx + VIEW_W * vs * 0.5f, vy + BTN_H * vs * 0.5f - 3.6f, 0.72f,
                SlotsDraw.withAlpha(GREEN_TEXT, master), false, false);

        // Close only changes colour on hover: gold rim and white label instead of the default rim
        // and gold label.
        boolean backHover = in(rx, ry, BACK_X, BTN_Y, BACK_W, BTN_H);
        TEX_CARD.draw9(g, x + BACK_X, y + BTN_Y, BACK_W, BTN_H, 30, 7f, SlotsDraw.withAlpha(BOX_BG, master));
        TEX_EDGE.draw9(g, x + BACK_X, y + BTN_Y, BACK_W, BTN_H, 30, 7f,
                SlotsDraw.withAlpha(backHover ? GOLD : BOX_EDGE, master));

        SlotsDraw.textCentered(g, font, SlotsDraw.pixel("CLOSE"),
                x + BACK_X + BACK_W * 0.5f, y + BTN_Y + BTN_H * 0.5f - 3.6f, 0.66f,
                SlotsDraw.withAlpha(backHover ? WHITE : GOLD, master), false, false);
    }

    private static class_1799 icon(SpinProgressPacket.Win w) {
        // A null icon is swapped for class_1799.field_8037 so item drawing always gets a stack.
        return w.icon() == null ? class_1799.field_8037 : w.icon();
    }

    private static String machine(SpinProgressPacket.Win w) {
        String title = w.machineTitle() == null ? "" : w.machineTitle();
        // Uses the machine title unless it is null or blank, then the machine id, then an empty
        // string.
        return title.isBlank() ? (w.machineId() == null ? "" : w.machineId()) : title;
    }

    private static String up(String s) {
        // Locale.ROOT keeps upper-casing independent of the user's locale.
        return s == null ? "" : s.toUpperCase(Locale.ROOT);
    }

    private static boolean isMe(String player) {
        try {
            // True only when a local player exists and its profile name matches
            // case-insensitively; any exception counts as not me.
            class_310 mc = class_310.method_1551();
            return mc.field_1724 != null && player != null
                    && player.equalsIgnoreCase(mc.field_1724.method_7334().getName());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Relative-time buckets (NOW < 10s).
     */
    static String ago(long time) {
        // A future timestamp clamps to 0 seconds, so clock skew reads "NOW".
        long secs = (System.currentTimeMillis() - time) / 1000L;

        if (secs < 0) {
            secs = 0;
        }
        // Integer division floors each bucket: 90 s gives "1M AGO" and 4000 s gives "1H AGO".
        if (secs < 10) {
            return "NOW";
        }
        if (secs < 60) {
            return secs + "S AGO";
        }
        if (secs < 3600) {
            return (secs / 60) + "M AGO";
        }
        if (secs < 86400) {
            return (secs / 3600) + "H AGO";
        }
        return (secs / 86400) + "D AGO";
    }

    /**
     * Draws text, shrinking it to fit maxWidth (pixel faces are never wrapped).
     */
    private static void fitted(class_332 g, class_327 font, class_2561 text,
            float x, float y, float scale, float maxWidth, int color) {
        if (text == null) {
            return;
        }

        float width = SlotsDraw.width(font, text, scale);
        // Over-wide text scales down by the ratio; width 120 against max 100 at scale 0.8 gives
        // 0.667. Zero width keeps the scale, avoiding division by zero.
        float used = width > maxWidth && width > 0 ? scale * (maxWidth / width) : scale;

        SlotsDraw.text(g, font, text, x, y, used, color, false, true);
    }

    /**
     * Player head by name — the tab-list skin when known, else the default skin.
     */
    private static void head(class_332 g, String player, float x, float y, float size) {
        // A null skin skips drawing so no transform is pushed.
        class_2960 skin = skinOf(player);

        if (skin == null) {
            return;
        }

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        // The head is drawn 16 units square, so scaling by size/16 gives the requested size; 14.74
        // becomes 0.921.
        pose.method_22905(size / 16f, size / 16f, 1f);

        try {
            // Drawing failures are swallowed, and the pop below still runs so the stack stays
            // balanced.
            class_7532.method_44445(g, skin, 0, 0, 16, true, false);
        } catch (Throwable ignored) {
        }

        pose.method_22909();
    }

    private static class_2960 skinOf(String player) {
        // A null or blank player falls back to the name "Steve" for both lookups.
        String name = player == null || player.isBlank() ? "Steve" : player;

        try {
            class_310 mc = class_310.method_1551();

            // First choice is the live tab-list entry for that name; any failure falls through to
            // the default skin.
            if (mc.method_1562() != null) {
                class_640 info = mc.method_1562().method_2874(name);

                if (info != null && info.method_52810() != null) {
                    return info.method_52810().comp_1626();
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            // A name-based UUID from the prefixed name, so the same name always picks the same
            // default skin.
            UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            return class_1068.method_4648(offline).comp_1626();
        } catch (Throwable ignored) {
            // Returning null tells head to draw nothing.
            return null;
        }
    }
}
