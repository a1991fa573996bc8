package com.ralverix.hubextend.client.shop;

import com.cobblemon.mod.common.CobblemonSounds;
import com.ralverix.hubextend.client.mainmenu.MainMenuScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

/**
 * Pixel-art shop: header strip with title/subtitle and currency balances,
 * scrollable item list, a sell panel for the held item, and a buy panel
 * ([-] qty [+] and BUY) for the selected item. Without a BuyHandler,
 * purchases are a local demo.
 */
@Environment(EnvType.CLIENT)
public class ShopScreen extends class_437 {

    /**
     * Shop GUI texture under textures/gui/shop/.
     */
    private static class_2960 tex(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/shop/" + name);
    }
    private static final class_2960 TEX_HEADER = tex("header_strip.png");
    private static final class_2960 TEX_ROW = tex("row.png");
    private static final class_2960 TEX_ROW_SEL = tex("row_selected.png");
    private static final class_2960 TEX_ARROW = tex("arrow.png");
    private static final class_2960 TEX_PANEL = tex("panel.png");
    private static final class_2960 TEX_MINUS = tex("btn_minus.png");
    private static final class_2960 TEX_PLUS = tex("btn_plus.png");
    private static final class_2960 TEX_BUY = tex("btn_buy.png");
    private static final class_2960 TEX_BUY_OFF = tex("btn_buy_off.png");
    private static final int HEADER_TILE_W = 64; // horizontally repeated header tile width
    private static final int HEADER_H = 40;    // header panel height
    private static final int MARGIN = 16;
    private static final int LIST_LABEL_Y = 50; // "Shop Inventory" label
    private static final int LIST_TOP = 66;
    private static final int LIST_X = 24;
    private static final int ROW_W = 196;
    private static final int ROW_H = 24;
    private static final int ROW_STEP = 27;    // row height + 3px gap
    private static final int PANEL_W = 196;
    private static final int PANEL_H = 96;
    private static final int MAX_QTY = 9999;

    // Ranked pixel font. //

    private static final class_2960 FONT_ID = class_2960.method_60655("hubextend", "ranked");
    private static final class_2583 FONT_STYLE = class_2583.field_24360.method_27704(FONT_ID);


    // Colors. //

    private static final int WHITE = -854017;
    private static final int MUTED = -7363652;
    private static final int HINT = -9733486;
    private static final int LINE = -14011838;

    // Selection and panel colors. //

    private static final int SEL_TEXT = -15460062;
    private static final int PAN_TEXT = -15460321;
    private static final int PAN_MUTED = -10722192;
    private static final int TOTAL_OK = -4224482;
    private static final int TOTAL_BAD = -4179669;

    // Hover overlays. //

    private static final int HOVER_ROW = 0x14FFFFFF;
    private static final int HOVER_BTN = 0x28FFFFFF;
    private static final int HOVER_BUY = 0x20FFFFFF;

    private final ShopData data;
    private int selected = 0;
    private int scroll = 0;
    private int quantity = 1;

    // Sell section state (hand item) //

    private int sellQty = 1;

    // Open/close slide animation timers + deferred action //

    private static final long OPEN_MS = 220;
    private static final long CLOSE_MS = 150;
    private final long openedAt = class_156.method_658();
    private boolean closing = false;
    private long closeStart = 0;
    private Runnable pendingAction = null;

    private static float clamp01(float f) { return f < 0f ? 0f : Math.min(f, 1f); }
    private static float easeOutC(float t) { float u = 1f - t; return 1f - u * u * u; } // cubic ease-out
    private static float easeInC(float t) { return t * t * t; }                          // cubic ease-in

    private float openP() { return clamp01((class_156.method_658() - openedAt) / (float) OPEN_MS); }
    private float closeP() {
        return closing ? clamp01((class_156.method_658() - closeStart) / (float) CLOSE_MS) : 0f;
    }
    /** 1 = fully off-screen (initial position), 0 = fully in place (resting). */
    private float slideK() { return (1f - easeOutC(openP())) + easeInC(closeP()); }

    /** Start the exit animation; the action runs when it ends. */
    private void transitionTo(Runnable action) {
        // A second close request while one is running is ignored, so the first pending action is
        // kept and the animation doesn't restart.
        if (closing) return;
        closing = true;
        closeStart = class_156.method_658();
        pendingAction = action;
    }

    /** Delegate for real purchases instead of the local demo. */
    @Environment(EnvType.CLIENT)
    public interface BuyHandler {
        void requestBuy(ShopEntry entry, int quantity);
    }

    private final BuyHandler buyHandler;
    private long serverBalance = -1;   // real balance cached; -1 = not reported yet

    public ShopScreen(ShopData data) {
        this(data, null);
    }

    public ShopScreen(ShopData data, BuyHandler buyHandler) {
        super(class_2561.method_43470(data.title()));
        this.data = data;
        this.buyHandler = buyHandler;
    }

    /** Coins balance reported by the server; used for the header/affordability. */
    public void setServerBalance(long balance) {
        this.serverBalance = balance;
    }

    /**
     * Result of a real purchase: shows the server message (if any) and updates
     * the cached balance so the header/affordability refresh.
     */
    public void applyBuyResult(boolean ok, String message, long newBalance) {
        // The cached balance is replaced on success and on failure alike, so the caller must send
        // the current balance either way.
        this.serverBalance = newBalance;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && message != null && !message.isEmpty()) {
            mc.field_1724.method_7353(class_2561.method_43470(message), false);
        }
        // Local feedback sound for success or failure.
        playClickSound(ok ? class_3417.field_14815 : class_3417.field_15008);
    }

    /** Returns a text with the ranked font and colorized (&c -> §c). */
    private class_2561 t(String s) {
        return class_2561.method_43470(colorize(s)).method_10862(FONT_STYLE);
    }

    /** Converts & color codes into § codes. */
    private static String colorize(String s) {
        // Only valid color and format letters are converted, so other '&' characters are left as
        // they are. Null becomes an empty string.
        return s == null ? "" : s.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    private int tw(String s) {
        return this.field_22793.method_27525(t(s));
    }

    /** Draws text (shadow) with ranked font. */
    private void txt(class_332 g, String s, int x, int y, int color) {
        g.method_51439(this.field_22793, t(s), x, y, color, true);
    }

    private void txtNS(class_332 g, String s, int x, int y, int color) {
        g.method_51439(this.field_22793, t(s), x, y, color, false);
    }

    private void txtC(class_332 g, String s, int centerX, int y, int color) {
        txt(g, s, centerX - tw(s) / 2, y, color);
    }

    private void txtCNS(class_332 g, String s, int centerX, int y, int color) {
        txtNS(g, s, centerX - tw(s) / 2, y, color);
    }

    private void txtScaled(class_332 g, String s, int x, int y, int color, float sc) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        // The pose is scaled, so coordinates are divided by the scale to land at the same screen
        // position. Example: x 16 at 2x is drawn at 8.
        g.method_51439(this.field_22793, t(s), Math.round(x / sc), Math.round(y / sc), color, true);
        pose.method_22909();
    }

    private void part(class_332 g, class_2960 texture, int x, int y, int w, int h) {
        g.method_25290(texture, x, y, 0f, 0f, w, h, w, h);
    }

    // Renders the main screen with header, list, preview, and details. //

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Background first (drawn by super).
        super.method_25394(g, mouseX, mouseY, delta);

        // Open/close animation: header slides down from above, list from the left, panel from the right.
        // k ~0 = resting; 1 = start of the open / end of the close.
        float k = slideK();

        // Sections with animated y translation (slide from above). //
        class_4587 scenePose = g.method_51448();
        scenePose.method_22903();
        // The header and the sell panel slide up together, so the sell panel's hit rects only line
        // up with its drawing once k reaches 0.
        scenePose.method_46416(0f, -60f * k, 0f);
        renderHeader(g, mouseX, mouseY);
        renderSellPanel(g, mouseX, mouseY);
        scenePose.method_22909();

        // Sections with animated x translation (slide from the left). //
        scenePose.method_22903();
        scenePose.method_46416(-260f * k, 0f, 0f);
        txt(g, "Shop Inventory", LIST_X - 8, LIST_LABEL_Y, WHITE);
        // Separator line below the label
        g.method_25294(LIST_X - 8, LIST_LABEL_Y + 10, LIST_X - 8 + 220, LIST_LABEL_Y + 11, LINE);

        List<ShopEntry> entries = data.entries();
        if (entries.isEmpty()) {
            txtC(g, "Tienda vacia", this.field_22789 / 2, this.field_22790 / 2, MUTED);
        } else {
            renderList(g, mouseX, mouseY, entries);
            int shown = Math.min(visibleRows(), entries.size());
            int hy = LIST_TOP + shown * ROW_STEP + 6;
            txt(g, "SHIFT +-10 | CTRL +-100", LIST_X - 8, hy, HINT);
        }

        // Back to main menu
        String backLbl = "< MAIN MENU";
        // The hover rect starts at 14 while the label is drawn at MARGIN (16). Its size must match
        // the click test in method_25402.
        if (!closing && in(mouseX, mouseY, 14, this.field_22790 - 18, tw(backLbl) + 6, 14)) {
            g.method_25294(14, this.field_22790 - 18, MARGIN + tw(backLbl) + 4, this.field_22790 - 4, HOVER_BTN);
        }
        txt(g, backLbl, MARGIN, this.field_22790 - 15, MUTED);
        scenePose.method_22909();

        if (!entries.isEmpty()) {
            // The index is clamped in case the entry list is shorter than the stored selection.
            ShopEntry sel = entries.get(Math.min(selected, entries.size() - 1));
            renderPreview(g, sel);
            scenePose.method_22903();
            scenePose.method_46416(236f * k, 0f, 0f);
            renderPanel(g, mouseX, mouseY, sel);
            scenePose.method_22909();
        }

        // The dim uses whichever is stronger, opening or closing. At fade 1 the alpha is 180 in
        // the top byte, so the overlay is black at about 70% opacity.
        float fade = Math.max(1f - easeOutC(openP()), easeInC(closeP()));
        if (fade > 0.01f) {
            g.method_25294(0, 0, this.field_22789, this.field_22790, ((int) (fade * 180f)) << 24);
        }

        // This runs at the end of a render pass once the close has fully played. The action is
        // cleared before it runs so it fires only once, even if it opens another screen.
        if (closing && closeP() >= 1f && pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Blur plus a light dim instead of the default background.
        this.method_57734(delta);
        // A light dim of alpha 0x30 is drawn over the blur.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    private void renderHeader(class_332 g, int mouseX, int mouseY) {
        // Header sprite tiled horizontally (64x40 tiles).
        int headerW = headerWidth();
        for (int hx = 0; hx < headerW; hx += HEADER_TILE_W) {
            // The last tile is cropped, not stretched, because the texture size passed stays 64x40
            // while the drawn width shrinks.
            int w = Math.min(HEADER_TILE_W, headerW - hx);
            g.method_25290(TEX_HEADER, hx, 0, 0f, 0f, w, HEADER_H, HEADER_TILE_W, HEADER_H);
        }

        txtScaled(g, data.title(), MARGIN, 8, WHITE, 2f);    // title at 2x scale

        int[][] diamond = {{2, 0, 1}, {1, 1, 3}, {0, 2, 5}, {1, 3, 3}, {2, 4, 1}};
        for (int[] d : diamond) {
            int dx = MARGIN + d[0], dy = 29 + d[1];
            g.method_25294(dx, dy, dx + d[2], dy + 1, MUTED);
        }
        txt(g, data.subtitle(), MARGIN + 10, 28, MUTED);
        g.method_25294(MARGIN + 16 + tw(data.subtitle()), 31, headerW - 12, 32, LINE);

        // Balances (right, before the X) from ONLY the currencies used by
        // this shop (declared in the items). If the entries don't declare
        // any, it falls back to emerald and diamond.
        int bxRight = this.field_22789 - MARGIN - 14; // leave room for the close button
        // A LinkedHashSet drops duplicate currencies while keeping first-seen order.
        LinkedHashSet<ShopCurrency> used = new LinkedHashSet<>();
        for (ShopEntry e : data.entries()) used.add(e.currency());
        if (used.isEmpty()) {
            used.add(ShopCurrency.EMERALD);
            used.add(ShopCurrency.DIAMOND);
        }
        // Right-to-left draws; reverse so they appear in order of use.
        List<ShopCurrency> order = new ArrayList<>(used);
        Collections.reverse(order);
        for (ShopCurrency c : order) {
            String amt = fmt(balanceOf(c));
            bxRight -= tw(amt);
            txt(g, amt, bxRight, 10, c.color());
            bxRight -= 11;
            drawCurrencyIcon(g, c, bxRight, 9);
            bxRight -= 12;
        }

        int cx = this.field_22789 - MARGIN;
        int cy = 5, cs = 12;
        if (in(mouseX, mouseY, cx, cy, cs, cs)) g.method_25294(cx, cy, cx + cs, cy + cs, 0x40FFFFFF);
        txt(g, "x", cx + 3, cy + 1, WHITE);
    }

    private void renderList(class_332 g, int mouseX, int mouseY, List<ShopEntry> entries) {
        int visible = visibleRows();
        // Keep scroll in range when the window grows and more rows fit.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - visible)));
        for (int i = 0; i < visible && scroll + i < entries.size(); i++) {
            int idx = scroll + i;
            ShopEntry e = entries.get(idx);
            int rx = LIST_X, ry = LIST_TOP + i * ROW_STEP;
            boolean sel = idx == selected;
            boolean hov = in(mouseX, mouseY, rx, ry, ROW_W, ROW_H);

            if (sel) {
                g.method_25294(rx + 2, ry + 2, rx + ROW_W + 2, ry + ROW_H + 2, 0x66000000); // sombra
                part(g, TEX_ROW_SEL, rx, ry, ROW_W, ROW_H);
                part(g, TEX_ARROW, rx - 8, ry + ROW_H / 2 - 4, 6, 9); // arrow just left of the row
            } else {
                part(g, TEX_ROW, rx, ry, ROW_W, ROW_H);
                if (hov) g.method_25294(rx + 1, ry + 1, rx + ROW_W - 1, ry + ROW_H - 1, HOVER_ROW);  // row hover
            }

            g.method_51427(e.display(), rx + 4, ry + 4);
            if (sel) txtNS(g, e.name(), rx + 26, ry + 8, SEL_TEXT);
            else txt(g, e.name(), rx + 26, ry + 8, WHITE);

            String price = fmt(e.price());
            int px = rx + ROW_W - 6 - tw(price);
            if (sel) txtNS(g, price, px, ry + 8, SEL_TEXT);
            else txt(g, price, px, ry + 8, WHITE);
            drawCurrencyIcon(g, e.currency(), px - 11, ry + 7);
        }

        if (entries.size() > visible) {   // thin scrollbar
            int trackX = LIST_X + ROW_W + 4, trackY = LIST_TOP;
            int trackH = visible * ROW_STEP - 3;
            g.method_25294(trackX, trackY, trackX + 3, trackY + trackH, -1441127890);
            // Thumb height is proportional with a 12px floor. Example: 5 visible of 10 entries
            // gives trackH 5*27-3 = 132, thumbH 66, maxScroll 5. At scroll 5, thumbY = trackY +
            // 66, so the thumb sits flush with the bottom.
            int thumbH = Math.max(12, trackH * visible / entries.size());
            int maxScroll = entries.size() - visible;
            // Math.max(1, …) guards the division, although this branch only runs when maxScroll is
            // at least 1.
            int thumbY = trackY + (trackH - thumbH) * scroll / Math.max(1, maxScroll);
            g.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbH, -12759968);
        }
    }

    /**
     * Large bobbing preview of the selected item, between the list and the panel.
     * Pixelated shadow: two stepped rects as the base.
     */
    private void renderPreview(class_332 g, ShopEntry e) {
        int cx = (LIST_X + ROW_W + 4 + panelX()) / 2;
        int cy = this.field_22790 / 2 - 30;
        float bob = (float) Math.sin(class_156.method_658() / 320.0) * 3f;

        g.method_25294(cx - 25, cy + 44, cx + 25, cy + 44 + 4, 0x2E000000);
        g.method_25294(cx - 15, cy + 48, cx + 15, cy + 48 + 2, 0x2E000000);

        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The translate comes before the scale, so the offset stays in screen pixels. The 16px
        // item scaled by 5 is 80px, hence the -40 offsets.
        pose.method_46416(cx - 40, cy - 40 + bob, 0f); // centre the 16*5 = 80px item
        pose.method_22905(5f, 5f, 1f);
        g.method_51427(e.display(), 0, 0);
        pose.method_22909();
    }

    private void renderPanel(class_332 g, int mouseX, int mouseY, ShopEntry e) {
        int px = panelX(), py = panelY();

        g.method_25294(px + 3, py + 3, px + PANEL_W + 3, py + PANEL_H + 3, 0x66000000);   // sombra
        part(g, TEX_PANEL, px, py, PANEL_W, PANEL_H);

        txtNS(g, e.name(), px + 8, py + 7, PAN_TEXT);
        String owned = String.valueOf(countOwned(e));
        int ovX = px + PANEL_W - 8 - tw(owned);
        txtNS(g, owned, ovX, py + 7, PAN_TEXT);
        txtNS(g, "Owned", ovX - 4 - tw("Owned"), py + 7, PAN_MUTED);

        List<class_5481> lines = this.field_22793.method_1728(t(e.description()), PANEL_W - 16);
        // Only the first 4 wrapped lines fit the panel; the rest of the description is dropped.
        int maxLines = Math.min(lines.size(), 4);
        for (int i = 0; i < maxLines; i++) {
            g.method_51430(this.field_22793, lines.get(i), px + 8, py + 23 + i * 10, PAN_MUTED, false);
        }

        // Qty controls.
        int qy = py + PANEL_H - 22;
        boolean hovMinus = in(mouseX, mouseY, px + 8, qy, 12, 12);
        boolean hovPlus = in(mouseX, mouseY, px + 48, qy, 12, 12);
        part(g, TEX_MINUS, px + 8, qy, 12, 12);
        if (hovMinus) g.method_25294(px + 9, qy + 1, px + 19, qy + 11, HOVER_BTN);
        txtCNS(g, String.valueOf(quantity), px + 34, qy + 2, PAN_TEXT);
        part(g, TEX_PLUS, px + 48, qy, 12, 12);
        if (hovPlus) g.method_25294(px + 49, qy + 1, px + 59, qy + 11, HOVER_BTN);

        // BUY button + total, colored by whether it's affordable.
        long total = (long) e.price() * quantity;
        // Affordability here is only a display hint. In real mode the BUY click goes to the
        // handler whatever this shows.
        boolean ok = total <= balanceOf(e.currency());
        int bx = px + PANEL_W - 8 - 46, by = qy - 2;
        boolean hovBuy = in(mouseX, mouseY, bx, by, 46, 16);
        part(g, ok ? TEX_BUY : TEX_BUY_OFF, bx, by, 46, 16);
        if (hovBuy) g.method_25294(bx + 1, by + 1, bx + 45, by + 15, HOVER_BUY);

        //  Total <currency icon> <value>; the label only if there is room.
        String totalStr = fmt(total);
        int numX = bx - 8 - tw(totalStr);
        txtNS(g, totalStr, numX, qy + 2, ok ? TOTAL_OK : TOTAL_BAD);
        drawCurrencyIcon(g, e.currency(), numX - 11, qy + 1);
        int lblX = numX - 11 - 4 - tw("Total");
        // The label is skipped if it would start left of px+64, since the plus button ends at
        // px+60.
        if (lblX >= px + 64) txtNS(g, "Total", lblX, qy + 2, PAN_MUTED);
    }

    /**
     * Small currency icon: customizable texture if the currency declares it,
     * if not, the vanilla item scaled down.
     */
    private void drawCurrencyIcon(class_332 g, ShopCurrency c, int x, int y) {
        if (c.iconTexture() != null) {
            g.method_25290(c.iconTexture(), x, y, 0f, 0f, 8, 8, 8, 8);
        } else {
            // A 0.5 scale turns the 16px item into 8px, matching the 8x8 texture icons.
            itemScaled(g, c.icon(), x, y, 0.5f);
        }
    }

    private void itemScaled(class_332 g, class_1799 stack, int x, int y, float sc) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        pose.method_22905(sc, sc, 1f);
        g.method_51427(stack, 0, 0);
        pose.method_22909();
    }

    // Buy and change. //

    private void buy(ShopEntry e) {
        // With a handler, the local balance check and demo messages are skipped entirely.
        if (buyHandler != null) {
            // Real mode: delegate the purchase; no local preview.
            buyHandler.requestBuy(e, quantity);
            return;
        }
        class_310 mc = class_310.method_1551();
        // Without a player there is no one to send the demo message to, so the click does nothing.
        if (mc.field_1724 == null) return;
        long total = (long) e.price() * quantity;
        long bal = balanceOf(e.currency());
        String what = "x" + quantity + " " + e.name();
        if (total <= bal) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "§8[§a" + data.title() + "§8] §7Compra §fDEMO§7: §f" + what
                            + "§7 por §a" + fmt(total) + " " + e.currency().display() + "§7. (Aqui iria la logica real de compra)"), false);
            playClickSound(class_3417.field_14815);
        } else {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "§8[§a" + data.title() + "§8] §cDEMO: te faltan §f" + fmt(total - bal)
                            + " " + e.currency().display() + "§c para comprar §f" + what + "§c."), false);
            playClickSound(class_3417.field_15008);
        }
    }

    private int balanceOf(ShopCurrency c) {
        // Coins: real balance from the server (if cached).
        if (c == ShopCurrency.COIN && serverBalance >= 0) {
            // The long server balance is capped at Integer.MAX_VALUE instead of wrapping to a
            // negative int. Only COIN uses it, and only after a value of 0 or more has been
            // reported.
            return (int) Math.min(Integer.MAX_VALUE, serverBalance);
        }
        // Otherwise: demo balance if the shop declares it, and if not, the real inventory.
        int demo = data.demoBalance(c);
        if (demo >= 0) return demo;
        class_1657 p = class_310.method_1551().field_1724;
        if (p == null) return 0;
        int total = 0;
        for (class_1799 s : p.method_31548().field_7547) {
            if (s.method_31574(c.item())) total += s.method_7947();
        }
        return total;
    }

    /** Counts how many units of this item the player holds in the main inventory. */
    private int countOwned(ShopEntry e) {
        class_1657 p = class_310.method_1551().field_1724;
        if (p == null) return 0;
        int total = 0;
        for (class_1799 s : p.method_31548().field_7547) {
            if (class_1799.method_7984(s, e.display())) total += s.method_7947();
        }
        return total;
    }

    // Helper functions. //

    /** SHIFT speeds up 10x; CTRL 100x. */
    private int step() {
        // CTRL is checked first, so holding both CTRL and SHIFT gives 100.
        if (class_437.method_25441()) return 100;
        if (class_437.method_25442()) return 10;
        return 1;
    }

    private void changeQuantity(int dir) {
        quantity = Math.max(1, Math.min(MAX_QTY, quantity + dir * step()));
        playClickSound(CobblemonSounds.PC_CLICK);
    }

    /** Number with thousands separators (US locale). */
    private static String fmt(long n) {
        // Locale.US keeps comma grouping on every client, e.g. 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", n);
    }

    /** Header width: 58% of the screen, at least 340px. */
    private int headerWidth() {
        // Example: width 854 gives 854*58/100 = 495. Below about 587px wide, the 340 floor
        // applies.
        return Math.max(340, this.field_22789 * 58 / 100);
    }

    private int visibleRows() {
        // Rows that fit between LIST_TOP and a 44px bottom reserve, at least 1. Example: height
        // 300 gives (300-66-44)/27 = 7.
        return Math.max(1, (this.field_22790 - LIST_TOP - 44) / ROW_STEP);
    }

    /** Bottom-right panel. */
    private int panelX() {
        return this.field_22789 - PANEL_W - MARGIN;
    }

    private int panelY() {
        return this.field_22790 - PANEL_H - MARGIN;
    }

    // GUI/Sounds Clicks & Scrolls. //

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        //  Sell hand panel takes priority (its rect is top-right, away from the rest).
        if (button == 0 && clickSellPanel(mouseX, mouseY)) return true;

        // During the closing animation, ignore clicks (not counting the sell, above).
        if (closing) {
            return true;
        }

        // x button
        if (button == 0 && in(mouseX, mouseY, this.field_22789 - MARGIN, 5, 12, 12)) {
            playClickSound(CobblemonSounds.PC_CLICK);
            transitionTo(this::method_25419);
            return true;
        }
        if (button == 0 && in(mouseX, mouseY, 14, this.field_22790 - 18, tw("< MAIN MENU") + 6, 14)) {
            playClickSound(CobblemonSounds.PC_CLICK);
            // Replace with the Main Menu.
            transitionTo(() ->
                    class_310.method_1551().method_1507(new MainMenuScreen()));
            return true;
        }

        List<ShopEntry> entries = data.entries();
        if (button != 0 || entries.isEmpty()) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // Click a row → select it.
        int visible = visibleRows();
        for (int i = 0; i < visible && scroll + i < entries.size(); i++) {
            int ry = LIST_TOP + i * ROW_STEP;
            if (in(mouseX, mouseY, LIST_X, ry, ROW_W, ROW_H)) {
                int idx = scroll + i;
                if (idx != selected) {
                    // Switching rows resets the quantity to 1. Clicking the already selected row
                    // is consumed without a sound.
                    selected = idx;
                    quantity = 1;
                    playClickSound(CobblemonSounds.PC_CLICK);
                }
                return true;
            }
        }

        // Panel buttons.
        int px = panelX(), py = panelY();
        int qy = py + PANEL_H - 22;
        // Minus and plus keep quantity in 1..MAX_QTY through changeQuantity.
        if (in(mouseX, mouseY, px + 8, qy, 12, 12)) { changeQuantity(-1); return true; }
        if (in(mouseX, mouseY, px + 48, qy, 12, 12)) { changeQuantity(1); return true; }
        if (in(mouseX, mouseY, px + PANEL_W - 8 - 46, qy - 2, 46, 16)) {
            buy(entries.get(Math.min(selected, entries.size() - 1)));
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Hovering the sell panel, the scroll adjusts the amount to sell.
        class_1799 sh = sellHand();
        // The sell panel takes wheel input first, but only while it is showing controls: a
        // non-empty hand with a positive sell price.
        if (!sh.method_7960() && ShopClientNetwork.sellPriceOf(sh) > 0
                && in(mouseX, mouseY, sellX(), sellY(), SELL_W, SELL_H)) {
            changeSellQty(verticalAmount > 0 ? 1 : -1, sh.method_7947());
            return true;
        }
        List<ShopEntry> entries = data.entries();
        int visible = visibleRows();
        if (in(mouseX, mouseY, LIST_X - 8, LIST_TOP, ROW_W + 8, visible * ROW_STEP)) {
            if (entries.size() > visible) {
                int maxScroll = entries.size() - visible;
                // Wheel up (positive amount) lowers scroll, moving toward the top. The result is
                // kept in 0..entries-visible.
                scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(verticalAmount)));
            }
            return true;
        }
        // Scrolling over the buy panel steps the quantity with the same SHIFT/CTRL multipliers as
        // the buttons.
        if (in(mouseX, mouseY, panelX(), panelY(), PANEL_W, PANEL_H)) {
            changeQuantity(verticalAmount > 0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Returning true keeps super from closing the screen at once, so the animation plays
        // first.
        if (keyCode == 256 && !closing) {   // Escape -> exit with animation.
            transitionTo(this::method_25419);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // Sell panel renderer.

    private static final int SELL_W = 160, SELL_H = 42;

    private int sellX() { return this.field_22789 - MARGIN - SELL_W; }
    private int sellY() { return 48; } // below the X (12px, y=5)

    private class_1799 sellHand() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6047() : class_1799.field_8037;
    }

    private void renderSellPanel(class_332 g, int mouseX, int mouseY) {
        class_1799 hand = sellHand();
        if (hand.method_7960()) {
            drawSellHint(g, "Hold an item to sell it", HINT);
            return;
        }
        int sell = ShopClientNetwork.sellPriceOf(hand);
        if (sell <= 0) {
            drawSellHint(g, "Can't sell " + hand.method_7964().getString(), TOTAL_BAD);
            return;
        }

        int available = hand.method_7947();
        // sellQty is re-clamped every frame to 1..stack size, so it follows the held stack when
        // that changes.
        sellQty = Math.max(1, Math.min(sellQty, available));
        long total = (long) sell * sellQty;
        int sx = sellX(), sy = sellY();

        // Box with the usual border + shadow.
        g.method_25294(sx + 3, sy + 3, sx + SELL_W + 3, sy + SELL_H + 3, 0x66000000);
        g.method_25294(sx, sy, sx + SELL_W, sy + SELL_H, -266986457);
        g.method_25294(sx, sy, sx + SELL_W, sy + 1, LINE);
        g.method_25294(sx, sy + SELL_H - 1, sx + SELL_W, sy + SELL_H, LINE);
        g.method_25294(sx, sy, sx + 1, sy + SELL_H, LINE);
        g.method_25294(sx + SELL_W - 1, sy, sx + SELL_W, sy + SELL_H, LINE);

        // Icon + name + available.
        g.method_51427(hand, sx + 5, sy + 4);
        txt(g, ellipsize(hand.method_7964().getString(), 98), sx + 24, sy + 6, WHITE);
        String avail = "x" + available;
        txt(g, avail, sx + SELL_W - 6 - tw(avail), sy + 6, MUTED);

        // Controls: [-] qty [+] SELL
        int qy = sy + SELL_H - 15;
        boolean hovMinus = in(mouseX, mouseY, sx + 6, qy, 12, 12);
        boolean hovPlus = in(mouseX, mouseY, sx + 44, qy, 12, 12);
        part(g, TEX_MINUS, sx + 6, qy, 12, 12);
        if (hovMinus) g.method_25294(sx + 7, qy + 1, sx + 17, qy + 11, HOVER_BTN);
        txtC(g, String.valueOf(sellQty), sx + 31, qy + 2, WHITE);
        part(g, TEX_PLUS, sx + 44, qy, 12, 12);
        if (hovPlus) g.method_25294(sx + 45, qy + 1, sx + 55, qy + 11, HOVER_BTN);

        int bw = 46, bx = sx + SELL_W - 6 - bw, by = qy - 2;
        boolean hovSell = in(mouseX, mouseY, bx, by, bw, 16);
        g.method_25294(bx, by, bx + bw, by + 16, hovSell ? -4176070 : -6671576);
        g.method_25294(bx, by, bx + bw, by + 1, -2527140);
        g.method_25294(bx, by + 15, bx + bw, by + 16, -11267058);
        txtC(g, "SELL", bx + bw / 2, by + 4, -4118);

        // Total to earn (before the SELL button).
        String totalStr = "$" + fmt(total);
        txt(g, totalStr, bx - 6 - tw(totalStr), qy + 2, TOTAL_OK);
    }

    /** Small pill hint shown when there is nothing sellable in hand. */
    private void drawSellHint(class_332 g, String s, int color) {
        int wpx = tw(s) + 14, x = this.field_22789 - MARGIN - wpx, y = 48, h = 15;
        g.method_25294(x, y, x + wpx, y + h, -1072424670);
        g.method_25294(x, y, x + wpx, y + 1, LINE);
        g.method_25294(x, y + h - 1, x + wpx, y + h, LINE);
        g.method_25294(x, y, x + 1, y + h, LINE);
        g.method_25294(x + wpx - 1, y, x + wpx, y + h, LINE);
        txt(g, s, x + 7, y + 4, color);
    }

    private String ellipsize(String s, int maxW) {
        if (tw(s) <= maxW) return s;
        while (s.length() > 1 && tw(s + "..") > maxW) s = s.substring(0, s.length() - 1);
        return s + "..";
    }

    private void changeSellQty(int dir, int available) {
        // The clamp is 1..available. Callers only reach this with a non-empty, sellable stack, so
        // available is at least 1.
        sellQty = Math.max(1, Math.min(available, sellQty + dir * step()));
        playClickSound(CobblemonSounds.PC_CLICK);
    }

    /** Returns true if it clicked the sell panel and it intercepted the click. */
    private boolean clickSellPanel(double mx, double my) {
        class_1799 hand = sellHand();
        if (hand.method_7960()) return false;
        int sell = ShopClientNetwork.sellPriceOf(hand);
        if (sell <= 0) return false;
        int available = hand.method_7947();
        int sx = sellX(), sy = sellY();
        int qy = sy + SELL_H - 15;
        // These hit rects mirror the ones in renderSellPanel and must be kept in sync with them.
        if (in(mx, my, sx + 6, qy, 12, 12)) { changeSellQty(-1, available); return true; }
        if (in(mx, my, sx + 44, qy, 12, 12)) { changeSellQty(1, available); return true; }
        int bw = 46, bx = sx + SELL_W - 6 - bw, by = qy - 2;
        if (in(mx, my, bx, by, bw, 16)) {
            // The stack may have shrunk since the last frame, so the quantity is clamped again to
            // what is held before sending.
            int qty = Math.max(1, Math.min(sellQty, available));
            playClickSound(CobblemonSounds.PC_CLICK);
            ShopClientNetwork.sendSellHand(qty);
            return true;
        }
        return false;
    }

    private void playClickSound(class_3414 soundEvent) {
        class_310 mc = class_310.method_1551();
        mc.method_1483().method_4873(class_1109.method_4758(soundEvent, 1.0F));
    }

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so touching rectangles never both report a hit.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
