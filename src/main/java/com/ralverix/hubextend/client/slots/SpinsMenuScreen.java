/*
 * Builds a client menu of spin entries received from the server and draws them as a paged grid of
 * cards above a console strip, all laid out in a fixed 340 by 232 design space. Each frame,
 * layout() computes a scale and origin that centre that space on screen; clicks are mapped back
 * through the same transform into design coordinates. apply() installs a SpinsListPacket and keeps
 * the current choice by id. Mouse, scroll and arrow-key input move the shared selected index and
 * page; opening hands the selected id to SlotsClient.openSpin, and the buy button sends a
 * BuyRequest. Card entry animations restart from pageAt whenever the page changes.
 */
package com.ralverix.hubextend.client.slots;

import com.cobblemon.mod.common.CobblemonSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.spins.SpinsListPacket;
import com.ralverix.hubextend.packets.spins.SpinsListRequestPacket;
import com.ralverix.hubextend.spins.SpinBuyServer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import org.lwjgl.glfw.GLFW;

/**
 * Client menu listing the configured spins with their current amounts,
 * eight cards per page, with buy and open controls in the bottom console.
 */
@Environment(EnvType.CLIENT)
public final class SpinsMenuScreen extends class_437 {
    private static final SlotsTex TEX_ROW = SlotsTex.of("panel_round", 96, 96);
    private static final SlotsTex TEX_FRAME = SlotsTex.of("cell_glow", 96, 96);
    private static final SlotsTex TEX_GLOW = SlotsTex.of("glow_soft", 128, 128);
    private static final SlotsTex TEX_SHADOW = SlotsTex.of("shadow_soft", 128, 128);

    /**
     * The design canvas is DW by DH units. The panel fills the top 188, and the console runs from
     * 192 to 192 + 40 = 232, which ends exactly at DH.
     */
    private static final int DW = 340;
    private static final int DH = 232;
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 188;
    private static final int CONSOLE_Y = 192;
    private static final int CONSOLE_H = 40;
    private static final int BULBS = 7;
    private static final float BULB_SIZE = 5f;
    private static final float BULB_STEP = 13f;
    private static final float BULB_Y = 7f;
    private static final int CLOSE_X = 320;
    private static final int CLOSE_Y = 3;
    private static final int CLOSE_S = 13;

    /**
     * With 4 columns and 2 rows a page holds 8 cards. Card slot i goes to column i % COLS and row
     * i / COLS, so each column step is CARD_W + CARD_GAP = 83 units and each row step is CARD_H +
     * CARD_GAP = 70 units.
     */
    private static final int COLS = 4;
    private static final int ROWS = 2;
    private static final int PER_PAGE = COLS * ROWS;
    private static final int CARD_W = 77;
    private static final int CARD_H = 64;
    private static final int CARD_GAP = 6;
    private static final int GRID_X = 7;
    private static final int GRID_Y = 24;
    private static final float PAGE_Y = 166f;
    private static final float ARROW_W = 16f;
    private static final float ARROW_H = 14f;
    private static final float PREV_X = 124f;
    private static final float NEXT_X = 200f;
    private static final int BUY_X = 10;
    private static final int BUY_Y = 213;
    private static final int BUY_W = 64;
    private static final int BUY_H = 13;
    private static final int OPEN_X = 239;
    private static final int OPEN_Y = 198;
    private static final int OPEN_W = 94;
    private static final int OPEN_H = 28;

    private static final int WHITE = 0xFFF2F1FA;
    private static final int MUTED = 0xFF8E93C4;
    private static final int GOLD = 0xFFF5C842;
    private static final int RED = 0xFFE0654A;
    private static final int GREEN_D = 0xFF1D3D0B;
    private static final int ROW_BG = 0xFF1A2049;
    private static final int CARD_EDGE = 0xFF3E4894;

    /**
     * selected is an absolute index into entries, not a slot on the page. loaded tells
     * "LOADING..." apart from an empty list. pageAt is the class_156.method_658 value that the
     * card entry animation counts from.
     */
    private List<SpinsListPacket.Entry> entries = new ArrayList<>();
    private int selected = 0;
    private int page = 0;
    private boolean loaded = false;
    private long pageAt = 0L;

    /**
     * These are recomputed by layout() before every draw and every click, so they always match the
     * current field_22789 and field_22790.
     */
    private float uiScale = 1f;
    private float originX = 0f;
    private float originY = 0f;

    public SpinsMenuScreen() {
        super(class_2561.method_43470("Spins"));
    }

    /**
     * Building the screen from a packet marks it loaded, so method_25426 sends no list request for
     * it.
     */
    public SpinsMenuScreen(SpinsListPacket packet) {
        this();
        apply(packet);
    }

    /**
     * Keeps the same spin selected across refreshes by matching its id. If that id is gone, or
     * nothing was selected before, the selection falls back to index 0. The page then jumps to the
     * one holding the selection: for example, a kept id at index 10 gives page 10 / 8 = 1. A null
     * packet is ignored, while a packet with null spins becomes an empty list that still counts as
     * loaded.
     */
    public void apply(SpinsListPacket packet) {
        if (packet == null) return;
        // The old id must be read before entries is replaced, because current() reads the list.
        String keep = current() == null ? null : current().id();
        this.entries = packet.spins() == null ? List.of() : packet.spins();
        this.loaded = true;
        this.selected = 0;
        if (keep != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id().equals(keep)) {
                    selected = i;
                    break;
                }
            }
        }
        this.page = Math.max(0, Math.min(lastPage(), selected / PER_PAGE));
        this.pageAt = class_156.method_658();
    }

    /**
     * Clamps selected into range, so an index left over from a longer list still resolves to the
     * last entry. Returns null only when the list is empty.
     */
    private SpinsListPacket.Entry current() {
        if (entries.isEmpty()) return null;
        return entries.get(Math.max(0, Math.min(entries.size() - 1, selected)));
    }

    /**
     * Integer division truncates toward zero, so 0 entries gives (-1)/8 = 0 and 8 entries gives 0,
     * while 9 entries gives 1.
     */
    private int lastPage() {
        return Math.max(0, (entries.size() - 1) / PER_PAGE);
    }

    /**
     * Negative amounts add nothing, so the console total never goes below zero.
     */
    private int totalSpins() {
        int total = 0;
        for (SpinsListPacket.Entry e : entries) total += Math.max(0, e.amount());
        return total;
    }

    /**
     * Clamps the target to the valid pages. Returning early when the page is unchanged keeps
     * pageAt from being reset, so the cards do not replay their entry animation.
     */
    private void turnPage(int target) {
        int next = Math.max(0, Math.min(lastPage(), target));
        if (next == page) return;
        page = next;
        pageAt = class_156.method_658();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Switches these textures and the shared SlotsScreen textures to smooth sampling before
        // anything is drawn scaled.
        SlotsScreen.smoothAllTextures();
        TEX_ROW.smooth();
        TEX_FRAME.smooth();
        TEX_GLOW.smooth();
        TEX_SHADOW.smooth();
        pageAt = class_156.method_658();
        // Only a screen that has had no packet asks the server for the list. Any failure while
        // sending is swallowed, so the screen then stays on "LOADING..." until apply() is called.
        if (!loaded) {
            try { ClientPlayNetworking.send(new SpinsListRequestPacket()); } catch (Throwable ignored) {}
        }
    }

    /**
     * Fits the design box plus a 16-unit margin into the screen, never scaling above 1.35, and
     * centres it. For example, with field_22789 = 427 and field_22790 = 240: s = min(427/356 ≈
     * 1.199, 240/248 ≈ 0.968) ≈ 0.968, and originX = (427 − 340 × 0.968)/2 ≈ 48.9.
     */
    private void layout() {
        float s = Math.min((float) this.field_22789 / (DW + 16f), (float) this.field_22790 / (DH + 16f));
        this.uiScale = Math.min(s, 1.35f);
        this.originX = (this.field_22789 - DW * uiScale) / 2f;
        this.originY = (this.field_22790 - DH * uiScale) / 2f;
    }

    /**
     * Undo the translate and scale that method_25394 applies, turning screen mouse positions into
     * design units.
     */
    private float mouseDX(double mouseX) { return (float) ((mouseX - originX) / uiScale); }
    private float mouseDY(double mouseY) { return (float) ((mouseY - originY) / uiScale); }
    /**
     * Left and top edges count as inside, while right and bottom edges do not.
     */
    private static boolean inRect(float mx, float my, float x, float y, float w, float h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_57734(delta);
        RenderSystem.enableBlend();
        // Covers the whole area with translucent black behind the menu.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        layout();
        long now = class_156.method_658();
        float mx = mouseDX(mouseX);
        float my = mouseDY(mouseY);

        // Everything drawn between the push and the pop uses design coordinates. The translate has
        // to come before the scale so that originX and originY stay in screen units.
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(originX, originY, 0);
        pose.method_22905(uiScale, uiScale, 1f);
        RenderSystem.enableBlend();

        renderPanel(g, now);
        renderCards(g, now, mx, my);
        renderConsole(g, now, mx, my);
        renderCloseButton(g, mx, my);
        pose.method_22909();
    }

    private void renderPanel(class_332 g, long now) {
        TEX_SHADOW.draw9(g, -6f, 4f, PANEL_W + 12f, PANEL_H + 10f, 34, 12f, 0x59000000);
        SlotsScreen.TEX_PANEL.draw(g, 0f, 0f, PANEL_W, PANEL_H);

        // A lit bulb steps along the row every 230 time units and wraps after 7. Its two
        // neighbours glow cream, using floorMod so they also wrap: head 0 lights bulbs 6 and 1.
        int head = (int) ((now / 230L) % BULBS);
        float totalW = (BULBS - 1) * BULB_STEP;
        // The row spans 6 × 13 = 78 units, and the extra −2.5 is half a bulb. This puts the bulb
        // centres from 131 to 209, which is symmetric about 170.
        float x0 = (PANEL_W / 2f) - totalW / 2f - 2.5f;
        for (int i = 0; i < BULBS; i++) {
            float bx = x0 + i * BULB_STEP;
            if (i == head) {
                SlotsScreen.TEX_BULB_GOLD.draw(g, bx, BULB_Y, BULB_SIZE, BULB_SIZE);
            } else if (i == Math.floorMod(head - 1, BULBS) || i == Math.floorMod(head + 1, BULBS)) {
                SlotsScreen.TEX_BULB_CREAM.draw(g, bx, BULB_Y, BULB_SIZE, BULB_SIZE, 0x99FFFFFF);
            } else {
                SlotsScreen.TEX_BULB_OFF.draw(g, bx, BULB_Y, BULB_SIZE, BULB_SIZE);
            }
        }
    }

    private void renderCards(class_332 g, long now, float mx, float my) {
        if (entries.isEmpty()) {
            SlotsDraw.textCentered(g, this.field_22793,
                    SlotsDraw.pixel(loaded ? "NO SPINS CONFIGURED" : "LOADING..."),
                    PANEL_W / 2f, 90f, 0.9f, MUTED, false, true);
            return;
        }
        // Clamps the page again in case entries shrank since the last page change.
        page = Math.max(0, Math.min(lastPage(), page));
        int first = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int idx = first + i;
            if (idx >= entries.size()) break;
            drawCard(g, entries.get(idx), idx, i, cardX(i), cardY(i), now, mx, my);
        }
        if (lastPage() > 0) {
            boolean prevOn = page > 0;
            boolean nextOn = page < lastPage();
            arrow(g, "<", PREV_X, prevOn, inRect(mx, my, PREV_X, PAGE_Y, ARROW_W, ARROW_H));
            arrow(g, ">", NEXT_X, nextOn, inRect(mx, my, NEXT_X, PAGE_Y, ARROW_W, ARROW_H));
            SlotsDraw.textCentered(g, this.field_22793,
                    SlotsDraw.pixel((page + 1) + "/" + (lastPage() + 1)),
                    PANEL_W / 2f, 167f, 0.72f, GOLD, false, true);
        }
    }

    /**
     * Slot 5, for example, sits at x = 7 + 1 × 83 = 90 and y = 24 + 1 × 70 = 94.
     */
    private static float cardX(int slot) { return GRID_X + (slot % COLS) * (CARD_W + CARD_GAP); }
    private static float cardY(int slot) { return GRID_Y + (slot / COLS) * (CARD_H + CARD_GAP); }

    private void drawCard(class_332 g, SpinsListPacket.Entry e, int index, int slot,
                          float x, float y, long now, float mx, float my) {
        boolean on = index == selected;
        boolean hover = inRect(mx, my, x, y, CARD_W, CARD_H);
        boolean empty = e.amount() <= 0;
        // Each slot starts 45 time units after the one before and finishes over 300, so slot 7
        // begins 315 units after pageAt. Cards whose time has not yet come are skipped entirely.
        float in = SlotsDraw.clamp01((now - pageAt - slot * 45f) / 300f);
        if (in <= 0f) return;
        float sc;
        float ty;
        // During the first 62% of its entry, the card eases out from scale 0.72 to 1.06 and rises
        // from 10 units below its place to 1 unit above it. The rest of the entry settles it back
        // to scale 1 and offset 0. Alpha is already full by 30% of the entry.
        if (in < 0.62f) {
            float q = in / 0.62f;
            float ease = q * (2f - q);
            sc = 0.72f + 0.34f * ease;
            ty = 10f - 11f * ease;
        } else {
            float ease = SlotsDraw.easeInOut((in - 0.62f) / 0.38f);
            sc = 1.06f - 0.06f * ease;
            ty = -1f + 1f * ease;
        }
        float alpha = SlotsDraw.clamp01(in / 0.30f);

        class_4587 pose = g.method_51448();
        pose.method_22903();
        float ccx = x + CARD_W / 2f;
        float ccy = y + CARD_H / 2f;
        // Translating to the card centre, scaling, and then translating back makes the card grow
        // about its own centre rather than about the panel corner.
        pose.method_46416(ccx, ccy + ty, 0);
        pose.method_22905(sc, sc, 1f);
        pose.method_46416(-ccx, -ccy, 0);

        TEX_SHADOW.draw9(g, x - 4f, y + 4f, CARD_W + 8f, CARD_H + 8f, 34, 12f,
                SlotsDraw.withAlpha(0xFF000000, 0.40f * alpha));
        TEX_ROW.draw9(g, x, y, CARD_W, CARD_H, 30, 8f,
                SlotsDraw.withAlpha(ROW_BG, (hover || on ? 1.0f : 0.85f) * alpha));
        TEX_FRAME.draw9(g, x, y, CARD_W, CARD_H, 30, 8f,
                SlotsDraw.withAlpha(on ? GOLD : CARD_EDGE, (hover ? 0.55f : 0.28f) * alpha));
        if (on) {
            // The selected card gets a second gold frame whose alpha pulses between 0.10 and 0.60.
            float beat = 0.35f + 0.25f * (float) Math.sin(now / 140.0);
            TEX_FRAME.draw9(g, x - 1f, y - 1f, CARD_W + 2f, CARD_H + 2f, 30, 8f,
                    SlotsDraw.withAlpha(GOLD, beat * alpha));
        }

        float midX = x + CARD_W / 2f;
        float icy = y + 22f;
        TEX_GLOW.drawCentered(g, midX, icy, 34f, 34f,
                SlotsDraw.withAlpha(on ? GOLD : CARD_EDGE, (on ? 0.34f : 0.22f) * alpha));
        // A null icon falls back to class_1799.field_8037.
        SlotsDraw.item(g, e.icon() == null ? class_1799.field_8037 : e.icon(), midX, icy, 1.6f);
        drawFitted(g, this.field_22793, class_2561.method_43470(e.title()), midX, y + 39f, 0.62f, CARD_W - 8f,
                SlotsDraw.withAlpha(empty ? MUTED : WHITE, alpha));
        SlotsDraw.textCentered(g, this.field_22793, SlotsDraw.pixel("x" + e.amount()), midX, y + 49f, 0.70f,
                SlotsDraw.withAlpha(empty ? MUTED : GOLD, alpha), false, true);
        pose.method_22909();
    }

    /**
     * Draws the text at the requested scale, shrinking it proportionally when its measured width
     * would pass maxWidth. For example, a title 100 units wide at 0.62 inside 69 units is drawn at
     * 0.62 × 0.69 ≈ 0.428. The w > 0 check guards the division.
     */
    private static void drawFitted(class_332 g, class_327 font, class_2561 text,
                                   float cx, float y, float scale, float maxWidth, int color) {
        if (text == null) return;
        float w = SlotsDraw.width(font, text, scale);
        float used = w > maxWidth && w > 0f ? scale * (maxWidth / w) : scale;
        SlotsDraw.textCentered(g, font, text, cx, y, used, color, false, true);
    }

    /**
     * Uses the same fitting rule as drawFitted, but anchors the text at its left edge instead of
     * its centre.
     */
    private static void drawFittedLeft(class_332 g, class_327 font, class_2561 text,
                                       float x, float y, float scale, float maxWidth, int color) {
        if (text == null) return;
        float w = SlotsDraw.width(font, text, scale);
        float used = w > maxWidth && w > 0f ? scale * (maxWidth / w) : scale;
        SlotsDraw.text(g, font, text, x, y, used, color, false, true);
    }

    private void arrow(class_332 g, String glyph, float x, boolean enabled, boolean hover) {
        if (hover && enabled) {
            TEX_GLOW.drawCentered(g, x + ARROW_W / 2f, 171f, 26f, 22f,
                    SlotsDraw.withAlpha(GOLD, 0.30f));
        }
        // A disabled arrow is always drawn faint and muted, even when hovered.
        int color = !enabled
                ? SlotsDraw.withAlpha(MUTED, 0.35f)
                : (hover ? WHITE : GOLD);
        SlotsDraw.textCentered(g, this.field_22793, SlotsDraw.pixel(glyph), x + ARROW_W / 2f,
                PAGE_Y + 1f, 0.80f, color, false, true);
    }

    private void renderConsole(class_332 g, long now, float mx, float my) {
        TEX_SHADOW.draw9(g, -6f, CONSOLE_Y + 4f, PANEL_W + 12f, CONSOLE_H + 8f, 34, 12f, 0x4D000000);
        SlotsScreen.TEX_CONSOLE.draw(g, 0f, CONSOLE_Y, PANEL_W, CONSOLE_H);

        class_2561 label = SlotsDraw.pixel("SPINS");
        class_2561 count = SlotsDraw.pixel("x" + totalSpins());
        SlotsDraw.text(g, this.field_22793, label, 11f, CONSOLE_Y + 11f, 0.80f, MUTED, false, false);
        // The count is placed 6 units after the label's measured width, so it follows the label at
        // any text width.
        float lw = SlotsDraw.width(this.field_22793, label, 0.80f);
        SlotsDraw.text(g, this.field_22793, count, 11f + lw + 6f, CONSOLE_Y + 8f, 1.25f,
                totalSpins() > 0 ? GOLD : RED, false, true);

        boolean buyHover = inRect(mx, my, BUY_X, BUY_Y, BUY_W, BUY_H);
        float bs = buyHover ? 1.04f : 1f;
        // Hovering enlarges the buy button by 4%. Shifting it by half the extra size keeps it
        // centred: 64 × 0.04 / 2 = 1.28 units to the left.
        SlotsScreen.TEX_BUY.draw(g, BUY_X - BUY_W * (bs - 1f) / 2f, BUY_Y - BUY_H * (bs - 1f) / 2f,
                BUY_W * bs, BUY_H * bs, buyHover ? 0xFFFFFFFF : 0xE6FFFFFF);

        SpinsListPacket.Entry sel = current();
        if (sel != null) {
            drawFittedLeft(g, this.field_22793, class_2561.method_43470(sel.title()), 86f, CONSOLE_Y + 7f, 0.95f, 147f, WHITE);
            SlotsDraw.text(g, this.field_22793,
                    SlotsDraw.pixel(sel.rewards() + (sel.rewards() == 1 ? " REWARD" : " REWARDS")),
                    86f, CONSOLE_Y + 21f, 0.80f, MUTED, false, false);
        }

        boolean canOpen = sel != null;
        boolean openHover = canOpen && inRect(mx, my, OPEN_X, OPEN_Y, OPEN_W, OPEN_H);
        float os = openHover ? 1.035f : 1f;
        // While a spin is selected, the open button also pulses by ±0.8%, on top of the hover
        // enlargement.
        if (canOpen) os *= (1f + 0.008f * (float) Math.sin(now / 420.0));
        float ow = OPEN_W * os;
        float oh = OPEN_H * os;
        float ox = OPEN_X - (ow - OPEN_W) / 2f;
        float oy = OPEN_Y - (oh - OPEN_H) / 2f;
        SlotsScreen.TEX_SPIN_BLANK.draw(g, ox, oy, ow, oh, canOpen ? 0xFFFFFFFF : 0x80FFFFFF);
        SlotsDraw.textCentered(g, this.field_22793, SlotsDraw.pixel("OPEN"), ox + ow / 2f, oy + oh / 2f - 4.6f,
                0.95f, canOpen ? GREEN_D : 0xFF4A5A38, false, false);
    }

    private void renderCloseButton(class_332 g, float mx, float my) {
        boolean hover = inRect(mx, my, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S);
        if (hover) TEX_GLOW.drawCentered(g, CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f, 20f, 20f,
                0x40FFFFFF);
        SlotsDraw.textCentered(g, this.field_22793, "X", CLOSE_X + CLOSE_S / 2f, CLOSE_Y + 3.5f, 0.62f,
                hover ? WHITE : MUTED, true, false);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; all other buttons go to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        // Re-runs layout() because a click may arrive with screen dimensions newer than the last
        // drawn frame.
        layout();
        float mx = mouseDX(mouseX);
        float my = mouseDY(mouseY);

        // Hits are tested in this order: close, cards, page arrows, buy, open. The first match
        // consumes the click.
        if (inRect(mx, my, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
            click(1.0f);
            this.method_25419();
            return true;
        }

        int first = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int idx = first + i;
            if (idx >= entries.size()) break;
            if (inRect(mx, my, cardX(i), cardY(i), CARD_W, CARD_H)) {
                // The first click on a card selects it, and a second click on the same card opens
                // it.
                if (idx == selected) openSelected();
                else {
                    selected = idx;
                    click(1.05f);
                }
                return true;
            }
        }

        if (lastPage() > 0) {
            // An arrow only responds when a page exists in its direction, which matches how it is
            // drawn.
            if (page > 0 && inRect(mx, my, PREV_X, PAGE_Y, ARROW_W, ARROW_H)) {
                turnPage(page - 1);
                click(0.95f);
                return true;
            }
            if (page < lastPage() && inRect(mx, my, NEXT_X, PAGE_Y, ARROW_W, ARROW_H)) {
                turnPage(page + 1);
                click(1.05f);
                return true;
            }
        }

        if (inRect(mx, my, BUY_X, BUY_Y, BUY_W, BUY_H)) {
            click(0.9f);
            // Send failures are swallowed, so the click sound still plays even if nothing reaches
            // the server.
            try { ClientPlayNetworking.send(new SpinBuyServer.BuyRequest()); } catch (Throwable ignored) {}
            return true;
        }

        if (inRect(mx, my, OPEN_X, OPEN_Y, OPEN_W, OPEN_H)) {
            openSelected();
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Does nothing when the list is empty. Otherwise it plays a sound and passes the selected id
     * to SlotsClient.openSpin.
     */
    private void openSelected() {
        SpinsListPacket.Entry sel = current();
        if (sel == null) return;
        click(1.15f);
        SlotsClient.openSpin(sel.id(), true);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A negative scrollY turns to the next page, and any other value turns to the previous
        // one. When there is more than one page, the scroll is consumed even at the first or last
        // page, but the click sound plays only if the page actually changed.
        if (lastPage() > 0) {
            int before = page;
            turnPage(page + (scrollY < 0 ? 1 : -1));
            if (page != before) click(1.0f);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            openSelected();
            return true;
        }
        // Left and right move the selection by one, while up and down move it by a full row of
        // COLS. Each move first checks that the new index stays inside entries. The page then
        // follows the selection, so pressing down from index 6 lands on 10 and turns to page 1.
        if (keyCode == GLFW.GLFW_KEY_LEFT && selected > 0) {
            selected--;
            turnPage(selected / PER_PAGE);
            click(0.95f);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT && selected < entries.size() - 1) {
            selected++;
            turnPage(selected / PER_PAGE);
            click(1.05f);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN && selected + COLS < entries.size()) {
            selected += COLS;
            turnPage(selected / PER_PAGE);
            click(1.0f);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP && selected - COLS >= 0) {
            selected -= COLS;
            turnPage(selected / PER_PAGE);
            click(1.0f);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void click(float pitch) {
        playSound(CobblemonSounds.PC_CLICK, pitch);
    }

    /**
     * Sound failures are swallowed, so a missing sound never interrupts the input handling that
     * called it.
     */
    private void playSound(class_3414 event, float pitch) {
        try {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4758(event, pitch));
        } catch (Throwable ignored) {}
    }
}
