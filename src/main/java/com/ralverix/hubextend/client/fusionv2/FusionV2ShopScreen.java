package com.ralverix.hubextend.client.fusionv2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopDataPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1060;
import net.minecraft.class_1109;
import net.minecraft.class_156;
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

@Environment(EnvType.CLIENT)
public class FusionV2ShopScreen extends class_437 {

    /* ===================== Textures ===================== */
    private static class_2960 tex(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/demon_shop/" + name + ".png");
    }

    private static final class_2960 BANNER = tex("title_banner");
    private static final class_2960 LIST_PANEL = tex("list_panel");
    private static final class_2960 DETAIL = tex("detail_card");
    private static final class_2960 ROW = tex("row_normal");
    private static final class_2960 ROW_HOVER = tex("row_hover");
    private static final class_2960 ROW_SEL = tex("row_selected");
    private static final class_2960 ARROW = tex("arrow");
    private static final class_2960 ICON_BOX = tex("icon_box");
    private static final class_2960 ICON_BOX_SEL = tex("icon_box_selected");
    private static final class_2960 BALANCE = tex("balance_chip");
    private static final class_2960 HINT = tex("hint_box");
    private static final class_2960 OWNED = tex("owned_tag");
    private static final class_2960 DP = tex("demon_point");
    private static final class_2960 DP_ANIM = tex("demon_point_anim");
    private static final class_2960 MINUS = tex("btn_minus");
    private static final class_2960 MINUS_H = tex("btn_minus_hover");
    private static final class_2960 MINUS_P = tex("btn_minus_pressed");
    private static final class_2960 PLUS = tex("btn_plus");
    private static final class_2960 PLUS_H = tex("btn_plus_hover");
    private static final class_2960 PLUS_P = tex("btn_plus_pressed");
    private static final class_2960 BUY = tex("buy");
    private static final class_2960 BUY_H = tex("buy_hover");
    private static final class_2960 BUY_P = tex("buy_pressed");
    private static final class_2960 BUY_OFF = tex("buy_disabled");
    private static final class_2960 BUY_OK = tex("buy_success");
    private static final class_2960 TRACK = tex("scrollbar_track");
    private static final class_2960 THUMB = tex("scrollbar_thumb");
    private static final class_2960 CLOSE = tex("close_x");
    private static final class_2960 PREVIEW_GLOW = tex("preview_glow");
    private static final class_2960 BG_GLOW = class_2960.method_60655("hubextend",
            "textures/gui/fusion_chamber/glow.png");
    /** Style using the "ranked" pixel font. */
    private static final class_2583 PIXEL = class_2583.field_24360.method_27704(class_2960.method_60655("hubextend",
            "ranked"));

    /* ===================== Layout (composition px) ===================== */
    private static final int COMP_W = 360;
    private static final int COMP_H = 226;
    private static final int LIST_X = 8;
    private static final int LIST_Y = 41;
    private static final int ROW_X = 11, ROW_Y = 19, ROW_STEP = 22, ROWS = 6;
    private static final int CARD_Y = 141;
    private static final int PREVIEW_CY = 99;   // item center y

    /* ===================== Typography =====================
     * Two font systems:
     *  - MC (Minecraft font) for body text: description, hint, subtitle, counters.
     *  - PIXEL (the "ranked" font) for the title, names, prices, amounts and labels. */
    private static final float MICRO = 0.3f, BODY = 0.34f, NAME = 0.42f, TITLE = 0.5f;
    /** Menu title size. */
    private static final float MENU = 0.95f;

    /* ===================== Palette ===================== */
    private static final int CREAM     = 0xFFF4E4CC;
    private static final int INK       = 0xFF2A1512;
    private static final int SHADOW    = 0xFF12080B;
    private static final int MUTED     = 0xFFA07D6E;
    private static final int ORANGE    = 0xFFFF9A1F;   // menu title, names, balance
    private static final int PRICE_RED = 0xFFD9480F;   // affordable total
    private static final int GREEN     = 0xFF9BD67E;   // buy: OK
    private static final int RED       = 0xFFFF6B5B;   // no money / server error

    /* ===================== State ===================== */
    private FusionV2ShopDataPacket data;
    private int selected = 0;
    /**
     * Index of the first visible row.
     */
    private int scroll = 0;
    private int quantity = 1;
    private boolean buying = false;
    private long buyingSince = 0, successUntil = 0;
    /**
     * Timestamps until which each button shows its pressed texture.
     */
    private long pressedMinus = 0, pressedPlus = 0, pressedBuy = 0;
    private String message = null;
    private int messageColor = MUTED;
    private long messageUntil = 0;
    private final long openedAt = class_156.method_658();
    private int refreshTicks = 0;
    /* Recomputed every frame so the UI always fills the window. */
    private int k = 0;            // physical px per GUI pixel (0 = window too small for integer scaling)
    private double gs = 1, unit = 1;
    private int screenW = COMP_W;
    /** Pushes the body down by a third of the spare vertical space. */
    private double offY = 0;

    public FusionV2ShopScreen(FusionV2ShopDataPacket packet) {
        super(class_2561.method_43470("Demon Shop"));
        this.data = packet;
    }

    /* ===================== Server updates ===================== */

    public void apply(FusionV2ShopDataPacket packet) {
        // The selection is remembered by id so that a refresh which reorders the list keeps the
        // same item. If that id is gone, the old index is kept and clamped below.
        String keep = current() == null ? null : current().id();
        this.data = packet;
        if (keep != null) {
            for (int i = 0; i < packet.items().size(); i++) {
                if (packet.items().get(i).id().equals(keep)) { selected = i; break; }
            }
        }
        // Selection ends up in [0, size-1], or 0 on an empty list. Quantity stays at least 1 even
        // when maxQty is below 1.
        selected = Math.max(0, Math.min(selected, Math.max(0, packet.items().size() - 1)));
        quantity = Math.max(1, Math.min(quantity, packet.maxQty()));
        clampScroll();
    }

    public void onResult(FusionV2ShopResultPacket packet) {
        buying = false;
        // A negative balance in the result leaves the snapshot untouched. Otherwise only the
        // balance is replaced and every other field is carried over.
        if (packet.balance() >= 0 && data != null) {
            data = new FusionV2ShopDataPacket(false, packet.balance(), data.title(), data.subtitle(),
                    data.hint(), data.currency(), data.maxQty(), data.items());
        }
        if (packet.success()) {
            // For this 1s window the BUY button shows OK! and further buy clicks are ignored.
            successUntil = class_156.method_658() + 1000;
            flash(packet.message(), GREEN, 3000);
            play(class_3417.field_14709, 1.4f);
        } else {
            // The server message explains the failure.
            flash(packet.message(), RED, 3000);
            play(class_3417.field_15008, 1.0f);
        }
    }

    private FusionV2ShopDataPacket.Entry current() {
        // Returns null when there is no data or no items. The index is clamped, so a stale
        // selection never throws.
        if (data == null || data.items().isEmpty()) return null;
        return data.items().get(Math.max(0, Math.min(selected, data.items().size() - 1)));
    }

    private void flash(String text, int color, long ms) {
        message = text; messageColor = color; messageUntil = class_156.method_658() + ms;
    }

    /**
     * Range is [0, size-ROWS]: 10 items allow 0..4, and six or fewer pin scroll at 0.
     */
    private void clampScroll() {
        int n = data == null ? 0 : data.items().size();
        scroll = Math.max(0, Math.min(scroll, Math.max(0, n - ROWS)));
    }

    private void ensureVisible() {
        if (selected < scroll) scroll = selected;
        // Example: selected 8 with scroll 0 sets scroll to 3, so rows 3..8 are visible.
        if (selected >= scroll + ROWS) scroll = selected - ROWS + 1;
        clampScroll();
    }

    /* ===================== Lifecycle ===================== */

    @Override
    protected void method_25426() {
        super.method_25426();
        layout();
        // Nearest filtering for all pixel-art textures.
        class_1060 tm = class_310.method_1551().method_1531();
        for (class_2960 loc : new class_2960[]{ BANNER, LIST_PANEL, DETAIL, ROW, ROW_HOVER, ROW_SEL, ARROW,
                ICON_BOX, ICON_BOX_SEL, BALANCE, HINT, OWNED, DP, DP_ANIM, MINUS, MINUS_H, MINUS_P,
                PLUS, PLUS_H, PLUS_P, BUY, BUY_H, BUY_P, BUY_OFF, BUY_OK, TRACK, THUMB, CLOSE,
                PREVIEW_GLOW }) {
            // Each texture has its own try, so a failure skips only that one.
            try { tm.method_4619(loc).method_4527(false, false); } catch (Throwable ignored) { }
        }
        // Bilinear only for the backdrop glow, so the UI stays crisp while the glow is smooth.
        try { tm.method_4619(BG_GLOW).method_4527(true, false); } catch (Throwable ignored) { }
    }

    /** Picks an integer physical-pixel scale so textures and text stay crisp. */
    private void layout() {
        class_1041 win = class_310.method_1551().method_22683();
        gs = win.method_4495();
        int physW = win.method_4489(), physH = win.method_4506();
        // Largest integer scale at which the composition plus a small margin fits.
        k = (int) Math.floor(Math.min(physW / (double) (COMP_W + 4), physH / (double) (COMP_H + 4)));
        if (k >= 1) {
            // unit converts GUI coordinates into composition px. A 1920x1080 window gives k =
            // floor(min(1920/364, 1080/230)) = 4, screenW = 480, screenH = 270 and offY =
            // floor(44/3) = 14. With GUI scale 3, unit = 4/3, so one composition px is exactly 4
            // physical px.
            unit = k / gs;
            screenW = physW / k;
            int screenH = physH / k;
            offY = Math.max(0, Math.floor(((screenH - COMP_H) / 3.0)));
        } else {
            // Window too small: shrink the fixed-size composition to fit.
            k = 0;
            unit = Math.min(field_22789 / (double) COMP_W, field_22790 / (double) COMP_H);
            screenW = COMP_W;
            offY = 0;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Give up on a purchase the server never answered.
        if (buying && class_156.method_658() - buyingSince > 6000) {
            buying = false;
            flash("No response from the server.", RED, 3000);
        }
        // Re-request the shop data every ~3s so the balance stays current.
        if (++refreshTicks >= 60 && !buying) {
            refreshTicks = 0;
            FusionV2Client.sendShop(0, "", 0);
        }
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        method_57734(delta);
        // Blur plus a dark tint over the world; the backdrop glow is drawn in render().
        g.method_25294(0, 0, field_22789, field_22790, 0xE8140A0D);
    }

    /** Components are addressed as right-relative so the layout hugs the real edge. */
    private int right(int fromRight) { return screenW - fromRight; }

    private int cardX() { return right(178); }
    /**
     * 178 is the list panel's right edge (8 + 170). With screenW 480, cardX is 302 and the preview
     * centre is (178 + 472) / 2 = 325.
     */
    private float previewCx() { return (178 + cardX() + 170) / 2f; }   // centered over the open space

    /* ===================== Render ===================== */

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // Layout is recomputed every frame, so a window resize applies without re-init.
        layout();
        if (data == null) return;
        long now = class_156.method_658();
        float t = (now - openedAt) / 1000f;

        // Backdrop glow, centered on the screen and overscanned by 20% so it covers
        // the whole screen at any resolution.
        {
            class_4587 bgPose = g.method_51448();
            bgPose.method_22903();
            // The glow texture is 128 px, hence the big/128 scale. A 480x270 screen gives big =
            // 576.
            float big = (float) (Math.max(field_22789, field_22790) * 1.2);
            bgPose.method_46416(field_22789 / 2f - big / 2f, field_22790 / 2f - big / 2f, 0f);
            bgPose.method_22905(big / 128f, big / 128f, 1f);
            RenderSystem.enableBlend();
            g.method_51422(0.6f, 0.12f, 0.10f, 0.28f);
            g.method_25290(BG_GLOW, 0, 0, 0, 0, 128, 128, 128, 128);
            g.method_51422(1, 1, 1, 1);
            bgPose.method_22909();
        }

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905((float) unit, (float) unit, 1f);
        // Mouse position in composition px. my is shifted once the top bar is done, as in the
        // click handler.
        double mx = mouseX / unit, my = mouseY / unit;

        // Top bar (never shifted): banner, title, subtitle rule, balance chip. The banner
        // caps are copied 1:1 and only the middle is tiled to the requested width.
        int bw = Math.max(256, (int) Math.ceil(screenW * 0.32));
        drawBanner(g, bw);
        pixel(g, data.title().toUpperCase(Locale.ROOT), 8, 12, MENU, ORANGE, true, 1);
        // Subtitle: separator + text on a dark rule.
        String sub = "\u2726 " + data.subtitle().toUpperCase(Locale.ROOT);
        float subW = field_22793.method_1727(sub) * ts(MICRO);
        g.method_25294(6, 24, (int) Math.ceil(8 + subW + 3), 29, 0xFF1A0C10);
        mc(g, sub, 8, 26.5f, MICRO, MUTED);
        // Balance chip: amount in the pixel font, animated dp icon, currency in the MC font.
        int chipX = right(86);
        blit(g, BALANCE, chipX, 7, 64, 16);
        dpIcon(g, chipX + 3, 9, true, now);
        String bal = data.balance() < 0 ? "..." : fmt(data.balance());
        // Keep balance+currency inside the 44px chip: full size when it fits, else the
        // smaller size.
        float balSize = pixelWidth(bal, NAME, 1) + field_22793.method_1727(data.currency()) * ts(MICRO) + 3 <= 44 ? NAME : MICRO;
        pixel(g, bal, chipX + 18, 15, balSize, ORANGE, true, 1);
        mc(g, data.currency(), chipX + 18 + pixelWidth(bal, balSize, 1) + 2, 15.5f, MICRO, MUTED);
        boolean closeHover = in(mx, my, right(18), 9, 11, 11);
        if (closeHover) g.method_51422(1f, 0.55f, 0.35f, 1f);
        blit(g, CLOSE, right(17), 10, 9, 9);
        g.method_51422(1, 1, 1, 1);

        // Shift everything below the top bar by offY.
        pose.method_46416(0, (float) offY, 0);
        my -= offY;

        // Hint box.
        int hintX = right(138);
        blit(g, HINT, hintX, 41, 130, 12);
        mcCentered(g, fitMc(data.hint().toUpperCase(Locale.ROOT), 124, MICRO), hintX + 65, 47, MICRO, 0xFFC9A993);

        int hoveredRow = renderList(g, mx, my, now);

        // Preview of the selected item.
        FusionV2ShopDataPacket.Entry cur = current();
        float pcx = previewCx();
        // Glow behind the item, breathing between 0.7 and 1.0 alpha with a 2.4s period.
        float glowA = 0.85f + 0.15f * (float) Math.sin(t * Math.PI * 2.0 / 2.4);
        RenderSystem.enableBlend();
        g.method_51422(1, 1, 1, glowA);
        g.method_25290(PREVIEW_GLOW, Math.round(pcx - 48), PREVIEW_CY - 48, 0, 0, 96, 96, 96, 96);
        g.method_51422(1, 1, 1, 1);
        boolean previewHover = false;
        if (cur != null && !cur.icon().method_7960()) {
            // The item bobs gently on top of the glow: 4px each way, period 3.2s.
            float s = snapItem(3.0f);
            float size = 16f * s;
            float bob = snapPos((float) Math.sin(t * Math.PI * 2.0 / 3.2) * 4f);
            float ix = snapPos(pcx - size / 2f);
            float iy = snapPos(PREVIEW_CY - size / 2f) + bob; // base and bob both on the pixel grid
            item(g, cur.icon(), ix, iy, s);
            RenderSystem.enableBlend();
            previewHover = in(mx, my, ix, iy, size, size);
        } else if (cur == null) {
            mcCentered(g, "The shop is empty", pcx, PREVIEW_CY, BODY, MUTED);
        }

        // Card below.
        int[] hover = renderCard(g, cur, mx, my, now);

        pose.method_22909();

        // Tooltips, drawn in screen coordinates over everything.
        class_1799 tip = class_1799.field_8037;
        // An item tooltip takes priority over the +/- hint.
        if (hoveredRow >= 0) tip = data.items().get(hoveredRow).icon();
        else if (previewHover && cur != null) tip = cur.icon();
        if (!tip.method_7960()) {
            g.method_51434(field_22793, class_437.method_25408(class_310.method_1551(), tip), mouseX, mouseY);
        } else if (hover[0] == 1) {
            g.method_51434(field_22793, List.of(
                    class_2561.method_43470("\u00a77Click: \u00b11  \u00a78\u00b7  \u00a77Shift: \u00b110  \u00a78\u00b7  \u00a77Ctrl: \u00b1100")),
                    mouseX, mouseY);
        }
    }

    /** Banner with pixel-perfect caps: left and right halves copied 1:1, the middle
     *  filled with up to 128px wide slices taken from the texture's center. */
    private void drawBanner(class_332 g, int w) {
        RenderSystem.enableBlend();
        if (w <= 256) {
            // Any width up to 256 draws the full 256 px texture, so the banner is never narrower
            // than that.
            g.method_25290(BANNER, 0, 0, 0, 0, 256, 34, 256, 34);
            return;
        }
        g.method_25290(BANNER, 0, 0, 0, 0, 128, 34, 256, 34);
        int end = w - 128;
        // Example w=400: the left cap covers 0..128 and end = 272. The loop draws 128..256, then a
        // 16 px slice 256..272, both taken from u=64. The right cap fills 272..400.
        for (int x = 128; x < end; x += 128) {
            int seg = Math.min(128, end - x);
            g.method_25290(BANNER, x, 0, 64, 0, seg, 34, 256, 34);
        }
        g.method_25290(BANNER, end, 0, 128, 0, 128, 34, 256, 34);
    }

    /* ===================== List panel ===================== */

    /** Draws the shop panel. Returns the index of the item whose icon is hovered, or -1. */
    private int renderList(class_332 g, double mx, double my, long now) {
        blit(g, LIST_PANEL, LIST_X, LIST_Y, 170, 178);
        pixel(g, "SHOP INVENTORY", LIST_X + 8, LIST_Y + 8.5f, NAME, CREAM, true, 1);
        String count = data.items().size() + " ITEMS";
        mc(g, count, LIST_X + 162 - field_22793.method_1727(count) * ts(MICRO), LIST_Y + 9, MICRO, MUTED);

        int hovered = -1;
        List<FusionV2ShopDataPacket.Entry> items = data.items();
        for (int r = 0; r < ROWS; r++) {
            int i = scroll + r;
            if (i >= items.size()) break;
            FusionV2ShopDataPacket.Entry e = items.get(i);
            int rx = LIST_X + ROW_X, ry = LIST_Y + ROW_Y + r * ROW_STEP;
            boolean sel = (i == selected);
            boolean hov = in(mx, my, rx, ry, 150, 20);
            // Only the 16 px icon box triggers the item tooltip, not the whole row.
            if (hov && in(mx, my, rx + 2, ry + 2, 16, 16)) hovered = i;

            blit(g, sel ? ROW_SEL : hov ? ROW_HOVER : ROW, rx, ry, 150, 20);
            if (sel) {
                // Arrow nudges forward 1px every 400ms.
                int nudge = ((now / 400) % 2) == 0 ? 0 : 1;
                blit(g, ARROW, rx - 7 + nudge, ry + 6, 5, 8);
            }
            blit(g, sel ? ICON_BOX_SEL : ICON_BOX, rx + 2, ry + 2, 16, 16);
            // Price, right aligned, with dp icon.
            String price = fmt(e.price());
            float pw = pixelWidth(price, NAME, 1);
            float px = rx + 146 - pw;
            pixel(g, price, px, ry + 10.5f, NAME, sel ? INK : CREAM, !sel, 1);
            dpIcon(g, (int) Math.floor(px - 14), ry + 4, false, now);
            // Name bounded so it never reaches the price/icon.
            float maxName = px - 16 - (rx + 22) - 2;
            pixel(g, fitPixel(e.name().toUpperCase(Locale.ROOT), maxName, NAME), rx + 22, ry + 10.5f, NAME, sel ? INK : CREAM, !sel, 1);
        }
        // Row icons at 0.75 scale, centered in their 16px boxes on the pixel grid.
        float s = snapItem(0.75f);
        for (int r = 0; r < ROWS; r++) {
            int i = scroll + r;
            if (i >= items.size()) break;
            class_1799 icon = items.get(i).icon();
            if (!icon.method_7960()) {
                int rx = LIST_X + ROW_X, ry = LIST_Y + ROW_Y + r * ROW_STEP;
                float size = 16f * s;
                item(g, icon, rx + 2 + snapPos((16f - size) / 2f), ry + 2 + snapPos((16f - size) / 2f), s);
            }
        }
        // Scrollbar.
        RenderSystem.enableBlend();
        if (items.size() > ROWS) {
            int tx = LIST_X + 163, ty = LIST_Y + 24;
            blit(g, TRACK, tx, ty, 4, 120);
            int maxScroll = items.size() - ROWS;
            // Thumb travel is the 120 px track minus the 30 px thumb. maxScroll is at least 1 here
            // because of the size check. Example: 10 items give maxScroll 4, and scroll 2 gives
            // thumbY = ty + 45.
            int thumbY = ty + Math.round(90f * ((float) scroll / maxScroll));
            blit(g, THUMB, tx, thumbY, 4, 30);
        }
        mc(g, "SHIFT \u00b110  |  CTRL \u00b1100", LIST_X + 8, LIST_Y + 170, MICRO, MUTED);

        return hovered;
    }

    /* ===================== Detail card ===================== */

    /** Returns {0} or {1} where 1 = mouse over +/-. */
    private int[] renderCard(class_332 g, FusionV2ShopDataPacket.Entry cur, double mx, double my, long now) {
        int cx = cardX(), cy = CARD_Y;
        blit(g, DETAIL, cx, cy, 170, 64);
        int[] out = {0};

        if (cur == null) {
            pixel(g, "NO ITEMS", cx + 6, cy + 9, NAME, ORANGE, true, 1);
            mc(g, "Ask an admin: /fusionv2 shop add <id> <price>", cx + 6, cy + 24, BODY, INK);
            return out;
        }
        // Name: pixel font, bounded box. Owned badge: top-right of the card.
        pixel(g, fitPixel(cur.name().toUpperCase(Locale.ROOT), 112, NAME), cx + 6, cy + 9, NAME, ORANGE, true, 1);
        blit(g, OWNED, cx + 124, cy + 4, 40, 9);
        mcCentered(g, "OWNED " + cur.owned(), cx + 144, cy + 8.5f, MICRO, CREAM);

        // Description block: up to 3 lines, MC; message shows in its place with darker ink.
        String text = (message != null && now < messageUntil) ? message : cur.description();
        int textColor = (message != null && now < messageUntil) ? darker(messageColor) : INK;
        List<String> lines = wrap(text, 158, BODY);
        float lh = 9 * ts(BODY) + 1;                      // scaled 9px MC line height + 1px leading
        // Only the first three wrapped lines are drawn; the rest are dropped.
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            mc(g, lines.get(i), cx + 6, cy + 22 + i * lh, BODY, textColor);
        }

        // Quantity row.
        int by = cy + 48;
        boolean hm = in(mx, my, cx + 6, by, 10, 10), hp = in(mx, my, cx + 40, by, 10, 10);
        if (hm || hp) out[0] = 1;
        blit(g, now < pressedMinus ? MINUS_P : (hm ? MINUS_H : MINUS), cx + 6, by, 10, 10);
        blit(g, now < pressedPlus ? PLUS_P : (hp ? PLUS_H : PLUS), cx + 40, by, 10, 10);
        pixelCentered(g, String.valueOf(quantity), cx + 28, by + 5, NAME, INK, false, 1);

        // Total price: red when the player can pay, otherwise dim. Drawn smaller when
        // wider than 40px; the dp icon sits to the price's left.
        long total = cur.price() * quantity;
        // An unknown (negative) balance never counts as affordable.
        boolean canPay = data.balance() >= 0 && data.balance() >= total;
        String tot = fmt(total);
        // Totals wider than 40 px drop to MICRO so they stay left of the BUY button.
        float tsz = pixelWidth(tot, NAME, 1) <= 40 ? NAME : MICRO;
        float tw = pixelWidth(tot, tsz, 1);
        float tx = cx + 122 - tw;
        pixel(g, tot, tx, by + 5.5f, tsz, canPay ? PRICE_RED : 0xFF9A7A70, false, 1);
        dpIcon(g, (int) Math.floor(tx - 14), by - 1, true, now);

        // BUY button, state-aware: success, pending, unaffordable or normal.
        int bx = cx + 126, bby = cy + 47;
        boolean hb = in(mx, my, bx, bby, 38, 13);
        class_2960 btn;
        String label;
        if (now < successUntil) {
            btn = BUY_OK; label = "OK!";
        } else if (buying || now < pressedBuy) {
            btn = BUY_P; label = "...";
        } else {
            if (!canPay) { btn = BUY_OFF; label = data.balance() < 0 ? "..." : "NO " + data.currency().toUpperCase(Locale.ROOT); }
            else { btn = hb ? BUY_H : BUY; label = "BUY"; }
        }
        blit(g, btn, bx, bby, 38, 13);
        pixelCentered(g, label, bx + 19, bby + 6, NAME, btn == BUY_OFF ? 0xFFD8C8BC : 0xFFFFF4E4, true, 1);
        return out;
    }

    /* ===================== Input ===================== */

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || data == null) return super.method_25402(mouseX, mouseY, button);
        // Converts to composition px. The close button sits in the unshifted top bar, so it is
        // tested before offY is subtracted. Everything after it uses the shifted y, matching
        // render.
        double mx = mouseX / unit, myTop = mouseY / unit;
        if (in(mx, myTop, right(18), 9, 11, 11)) { click(); method_25419(); return true; }
        double my = myTop - offY;           // everything below the top bar is shifted

        for (int r = 0; r < ROWS; r++) {
            int i = scroll + r;
            if (i >= data.items().size()) break;
            int rx = LIST_X + ROW_X, ry = LIST_Y + ROW_Y + r * ROW_STEP;
            if (in(mx, my, rx, ry, 150, 20)) {
                // Clicking another row resets quantity and clears the message. Clicking the
                // selected row changes nothing but still consumes the click.
                if (i != selected) { selected = i; quantity = 1; message = null; click(); }
                return true;
            }
        }
        FusionV2ShopDataPacket.Entry cur = current();
        if (cur == null) return super.method_25402(mouseX, mouseY, button);
        int cx = cardX(), by = CARD_Y + 48;
        // Ctrl takes precedence over Shift when both are held.
        int step = method_25441() ? 100 : (method_25442() ? 10 : 1);
        long now = class_156.method_658();
        if (in(mx, my, cx + 6, by, 10, 10)) { quantity = Math.max(1, quantity - step); pressedMinus = now + 120; click(); return true; }
        // Plus is capped at maxQty; minus never goes below 1.
        if (in(mx, my, cx + 40, by, 10, 10)) { quantity = Math.max(1, Math.min(data.maxQty(), quantity + step)); pressedPlus = now + 120; click(); return true; }
        if (in(mx, my, cx + 126, CARD_Y + 47, 38, 13)) {
            long total = cur.price() * quantity;
            // Clicks while a purchase is pending or during the success window are swallowed and
            // send nothing.
            if (buying || now < successUntil) return true;
            if (data.balance() < 0 || data.balance() < total) {
                // Client-side check, no packet: instant feedback.
                play(class_3417.field_15008, 1.0f);
                flash("You need " + fmt(total) + " " + data.currency()
                        + " (you have " + fmt(Math.max(0, data.balance())) + ").", RED, 2500);
                return true;
            }
            click();
            // buying blocks further buys and the periodic refresh until onResult or the 6s timeout
            // in the tick clears it.
            buying = true; buyingSince = now; pressedBuy = now + 150;
            FusionV2Client.sendShop(1, cur.id(), quantity);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (data == null || data.items().size() <= ROWS || scrollY == 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        // Moves one row per wheel event regardless of the amount. The event is only handled when
        // there are more items than visible rows. The selection is not moved.
        scroll += scrollY > 0 ? -1 : 1;
        clampScroll();
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (data != null && !data.items().isEmpty()) {
            // GLFW key codes: 265 (Up) and 87 (W) move up, 264 (Down) and 83 (S) move down. Moving
            // resets quantity to 1 and scrolls the selection into view. The message is left as is.
            if (keyCode == 265 || keyCode == 87) { selected = Math.max(0, selected - 1); quantity = 1; ensureVisible(); return true; }
            if (keyCode == 264 || keyCode == 83) { selected = Math.min(data.items().size() - 1, selected + 1); quantity = 1; ensureVisible(); return true; }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /* ===================== Helpers ===================== */

    private static String fmt(long v) { return String.format(Locale.US, "%,d", v); }
    /**
     * Only GREEN and RED have darker variants; any other colour maps to INK.
     */
    private static int darker(int argb) { return argb == GREEN ? 0xFF2E6B1E : argb == RED ? 0xFFA3261A : INK; }

    /** The dp coin: 24x24 cells, 16 frames of 100ms for the animated variant.
     *  Rendered 12 GUI px tall, with the scale snapped so each texel covers a whole
     *  number of physical pixels. */
    private void dpIcon(class_332 g, int x, int y, boolean animated, long now) {
        float size = 12f;
        if (k > 0) {
            // Each coin texel covers a whole number of physical pixels, about k/2. At k=4 that is
            // 2, giving 24*2/4 = 12 GUI px. At k=3 it is 2, giving 16 px, and off = -2 keeps it
            // centred in the 12 px slot. At k=5 it is 3, giving 14.4 px.
            int texel = Math.max(1, Math.round(k / 2f));
            size = 24f * texel / k;
        }
        float off = snapPos((12f - size) / 2f);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x + off, y + off, 0);
        pose.method_22905(size / 24f, size / 24f, 1f);
        RenderSystem.enableBlend();
        if (animated) {
            // The cycle repeats every 1.6s. Frame n is the 24 px cell at v = n*24 in a 24x384
            // sheet.
            int frame = (int) ((now / 100) % 16);
            g.method_25290(DP_ANIM, 0, 0, 0, frame * 24, 24, 24, 24, 24 * 16);
        } else {
            g.method_25290(DP, 0, 0, 0, 0, 24, 24, 24, 24);
        }
        pose.method_22909();
    }

    /**
     * Half-open: the right and bottom edges are outside, so touching rectangles never both report
     * a hit.
     */
    private static boolean in(double x, double y, double rx, double ry, double rw, double rh) {
        return x >= rx && y >= ry && x < rx + rw && y < ry + rh;
    }

    /** Draws a whole texture at its native size. */
    private static void blit(class_332 g, class_2960 loc, int x, int y, int w, int h) {
        // The region and texture size are both w x h, so the PNG must be exactly that size.
        RenderSystem.enableBlend();
        g.method_25290(loc, x, y, 0, 0, w, h, w, h);
    }

    private void item(class_332 g, class_1799 stack, float x, float y, float s) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        pose.method_22905(s, s, 1f);
        g.method_51427(stack, 0, 0);
        pose.method_22909();
    }

    // Physical-pixel positioning: layout coordinates snap to the pixel grid at the current
    // integer scale, so shapes never split between two pixels.
    //  - snapItem: item scale, floored so it renders at most the intended size.
    //  - snapPos: x/y origins and offsets, rounded to the physical grid.
    //  - ts: text scale (rounded, never below 1 physical px).
    private float snapItem(float desired) {
        if (k <= 0) return desired;
        // At least one physical px per item pixel, and never larger than desired.
        return Math.max(1, (int) Math.floor(desired * k)) / (float) k;
    }
    private float snapPos(float v) {
        if (k <= 0) return v;
        return Math.round(v * k) / (float) k;
    }
    private float ts(float desired) {
        if (k <= 0) return Math.max(0.2f, desired);
        // Example at k=4: NAME 0.42 gives round(1.68) = 2, so 0.5. MICRO 0.3 and BODY 0.34 both
        // give 1, so 0.25.
        return Math.max(1, Math.round(desired * k)) / (float) k;
    }

    private static boolean ascii(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only printable ASCII 0x20..0x7E passes; any other character, tabs and newlines
            // included, fails.
            if (c < 0x20 || c > 0x7E) return false;
        }
        return true;
    }

    /** Pixel font only for printable ASCII; anything else falls back to the default font. */
    private static class_2561 pixelComp(String s) {
        return ascii(s) ? class_2561.method_43470(s).method_10862(PIXEL) : class_2561.method_43470(s);
    }

    private float pixelWidth(String s, float size, int spacing) {
        float w = 0;
        for (int i = 0; i < s.length(); i++) {
            // Uses the same per-glyph widths and spacing as pixel(), with no spacing after the
            // last glyph. That keeps centred and right-aligned text matching what is drawn.
            w += field_22793.method_27525(pixelComp(String.valueOf(s.charAt(i)))) + (i < s.length() - 1 ? spacing : 0);
        }
        return w * ts(size);
    }

    /** Draws text in the pixel font glyph by glyph with extra spacing, vertically
     *  centered on yCenter. Position snaps to the physical grid. */
    private void pixel(class_332 g, String s, float x, float yCenter, float size, int color, boolean shadow, int spacing) {
        float sc = ts(size);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The top is 3.5 scaled px above yCenter so the line straddles it.
        pose.method_46416(snapPos(x), snapPos(yCenter - 3.5f * sc), 0);
        pose.method_22905(sc, sc, 1f);
        int cx = 0;
        for (int i = 0; i < s.length(); i++) {
            class_2561 ch = pixelComp(String.valueOf(s.charAt(i)));
            // The shadow is drawn first, one glyph px right and down, so the glyph covers it.
            if (shadow) g.method_51439(field_22793, ch, cx + 1, 1, SHADOW, false);
            g.method_51439(field_22793, ch, cx, 0, color, false);
            cx += field_22793.method_27525(ch) + spacing;
        }
        pose.method_22909();
    }

    private void pixelCentered(class_332 g, String s, float cx, float yCenter, float size, int color, boolean shadow, int spacing) {
        pixel(g, s, cx - pixelWidth(s, size, spacing) / 2f, yCenter, size, color, shadow, spacing);
    }

    private void mc(class_332 g, String s, float x, float yCenter, float size, int color) {
        float sc = ts(size);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(snapPos(x), snapPos(yCenter - 3 * sc), 0);
        pose.method_22905(sc, sc, 1f);
        g.method_51433(field_22793, s, 0, 0, color, false);
        pose.method_22909();
    }

    private void mcCentered(class_332 g, String s, float cx, float yCenter, float size, int color) {
        mc(g, s, cx - field_22793.method_1727(s) * ts(size) / 2f, yCenter, size, color);
    }

    private String fitMc(String s, float maxW, float size) {
        if (s == null) return "";
        float sc = ts(size);
        if (field_22793.method_1727(s) * sc <= maxW) return s;
        // Trims one character at a time until the text plus "..." fits. It can end as "..." alone
        // when nothing fits.
        String out = s;
        while (!out.isEmpty() && field_22793.method_1727(out + "...") * sc > maxW) out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    private String fitPixel(String s, float maxW, float size) {
        if (s == null) return "";
        if (pixelWidth(s, size, 1) <= maxW) return s;
        String out = s;
        while (!out.isEmpty() && pixelWidth(out + "...", size, 1) > maxW) out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    private List<String> wrap(String text, float maxW, float size) {
        List<String> out = new ArrayList<>();
        // Null or empty text gives no lines.
        if (text == null || text.isEmpty()) return out;
        float sc = ts(size);
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The first word of a line is always taken, even if too wide. It is ellipsized after
            // wrapping.
            if (field_22793.method_1727(candidate) * sc <= maxW || line.isEmpty()) {
                line.setLength(0); line.append(candidate);
            } else {
                out.add(line.toString()); line.setLength(0); line.append(word);
            }
        }
        if (!line.isEmpty()) out.add(line.toString());
        // A single word wider than the box gets ellipsized.
        for (int i = 0; i < out.size(); i++) out.set(i, fitMc(out.get(i), maxW, size));
        return out;
    }

    private void click() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
    }

    private void play(class_3414 event, float pitch) {
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(event, pitch)); }
        catch (Throwable ignored) { }
    }
}
