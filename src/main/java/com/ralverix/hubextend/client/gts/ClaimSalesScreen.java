/*
 * Shows the player's unclaimed sales as pages of cards and lets them claim one sale at a time over
 * the network. Opening the screen sends a request and shows a loading message until applySales
 * fills the list. Clicking a card's CLAIM button sends a claim request and blocks further claims
 * until applyClaimResponse arrives, which shows a timed toast, drops the sale on success and asks
 * for the list again. Each frame draws the panel, header, grid, footer and toast in that order,
 * and the click handler recomputes the same geometry the drawing code uses, so the two must be
 * changed together.
 */
package com.ralverix.hubextend.client.gts;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.customgts.packets.ClaimSaleRequestPacket;
import com.ralverix.customgts.packets.ClaimSaleResponsePacket;
import com.ralverix.customgts.packets.ClaimSalesResponsePacket;
import com.ralverix.customgts.packets.RequestClaimSalesPacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Grid of the player's pending sales with a tinted-green CLAIM button per card.
 */
@Environment(EnvType.CLIENT)
public class ClaimSalesScreen extends class_437 {
    /**
     * The panel is centered in method_25426, and every other position in this screen is an offset
     * from guiLeft and guiTop.
     */
    private static final int GUI_W = 432;
    private static final int GUI_H = 270;
    private static final int MARGIN_X = 22;

    private static final int GRID_TOP = 54;
    private static final int FOOTER_Y = 228;

    /**
     * Two columns fill the width exactly: 22 + 190 + 8 + 190 = 410, which leaves a 22 px right
     * margin on the 432 px panel.
     */
    private static final int CARD_W = 190;
    private static final int CARD_H = 39;
    private static final int COLS = 2;
    /**
     * Four rows end at 54 + 4×39 + 3×4 = 222, just above the footer at 228.
     */
    private static final int ROWS = 4;
    private static final int GAP_X = 8;
    private static final int GAP_Y = 4;
    /**
     * Eight cards per page, so page p shows entries p*8 through p*8+7.
     */
    private static final int PER_PAGE = COLS * ROWS;

    private static final class_2960 GTS_PANEL_TEXTURE =
            new class_2960("hubextend", "textures/gui/gts_panel_navy.png");
    private static final class_2960 COIN_ICON_TEXTURE =
            new class_2960("hubextend", "textures/gui/coin_icon.png");

    private static final int CLR_PANEL_TOP = 0xFF16284D;
    private static final int CLR_PANEL_BOT = 0xFF0E1D3A;
    private static final int CLR_PANEL_TOP_H = 0xFF20457E;
    private static final int CLR_PANEL_BOT_H = 0xFF142C52;
    private static final int CLR_BORDER_SOFT = 0xFF3F6FA5;
    private static final int CLR_BORDER_SOFT2 = 0xFF5A93CC;
    private static final int CLR_BORDER_LO = 0xFF0C1A30;
    private static final int CLR_GLOW_TOP = 0x55224A78;
    private static final int CLR_TEXT_LIGHT = 0xFFEAF7FF;
    private static final int CLR_TEXT_CYAN = 0xFF6EC6FF;
    private static final int CLR_TEXT_GOLD = 0xFFFFD84D;
    private static final int CLR_PREVIEW_TOP = 0xFF0E1D38;
    private static final int CLR_PREVIEW_BOT = 0xFF0A1730;
    private static final int CLR_RED = 0xFFFF5A5A;
    private static final int CLR_GREEN = 0xFF55E580;

    private final class_437 parent;
    private int guiLeft;
    private int guiTop;

    /**
     * Zero-based, and kept within 0..getMaxPage() by applySales and by the wrap-around in the
     * pager clicks.
     */
    private int page = 0;
    private final List<SaleEntry> entries = new ArrayList<>();
    /**
     * True from requestSales until applySales runs; while it is set, drawGrid shows a loading
     * message instead of cards.
     */
    private boolean loading = true;
    /**
     * Set by a CLAIM click and cleared by applyClaimResponse; while it is true, card clicks are
     * swallowed and no CLAIM button shows hover.
     */
    private boolean claimPending = false;
    /**
     * The entry being claimed, compared by reference in drawCard to show its button as "...";
     * applyClaimResponse removes a sale only when this is non-null.
     */
    private SaleEntry pendingClaim = null;
    private String feedback = null;
    private int feedbackColor = CLR_TEXT_LIGHT;
    /**
     * Wall-clock millis after which drawFeedback drops the toast.
     */
    private long feedbackUntil = 0L;

    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public ClaimSalesScreen(class_437 parent) {
        super(class_2561.method_43470("Claim Sales"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Re-centers the panel on each init, and each init also refetches the list.
        guiLeft = (field_22789 - GUI_W) / 2;
        guiTop = (field_22790 - GUI_H) / 2;
        requestSales();
    }

    private void requestSales() {
        // Clearing the list before the reply arrives makes the grid show the loading message
        // rather than stale cards.
        loading = true;
        entries.clear();
        ClientPlayNetworking.send(new RequestClaimSalesPacket());
    }

    /**
     * Replaces the list with the server's entries and clamps the page. For example, if the list
     * shrinks from 9 entries (2 pages) to 8 (1 page) while page 1 is shown, the page drops to 0.
     */
    public void applySales(ClaimSalesResponsePacket packet) {
        entries.clear();
        loading = false;
        for (ClaimSalesResponsePacket.Entry e : packet.entries()) {
            entries.add(new SaleEntry(e.logId(), e.amount(), e.createdAt()));
        }
        if (page > getMaxPage()) page = getMaxPage();
    }

    /**
     * Shows the server's message for 4 seconds, in green on success and red on failure. On success
     * the sale with the packet's logId is removed at once, then a fresh list is requested through
     * the client's task queue, which also turns loading back on.
     */
    public void applyClaimResponse(ClaimSaleResponsePacket packet) {
        claimPending = false;
        feedback = packet.message();
        feedbackColor = packet.success() ? CLR_GREEN : CLR_RED;
        feedbackUntil = System.currentTimeMillis() + 4000L;
        if (packet.success() && pendingClaim != null) {
            entries.removeIf(s -> s.logId == packet.logId());
        }
        pendingClaim = null;
        class_310.method_1551().execute(() -> {
            if (packet.success()) requestSales();
        });
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Feedback is drawn after the grid and footer so the toast covers them; super runs first
        // and draws the background, so the panel lands on top of it.
        super.method_25394(g, mouseX, mouseY, delta);
        // The panel texture is stretched across the whole 432×270 area.
        drawTexture(g, GTS_PANEL_TEXTURE, guiLeft, guiTop, GUI_W, GUI_H);

        drawHeader(g, mouseX, mouseY);
        drawGrid(g, mouseX, mouseY);
        drawFooter(g, mouseX, mouseY);
        drawFeedback(g);
    }

    // ── Header ──────────────────────────────────────────────────────────

    private void drawHeader(class_332 g, int mouseX, int mouseY) {
        // Hover box for the back arrow; the click test in method_25402 uses a 24 px wide box at
        // the same spot.
        boolean hoverBack = inside(mouseX, mouseY, guiLeft + 12, guiTop + 20, 20, 16);
        int arrowColor = hoverBack ? CLR_TEXT_CYAN : CLR_TEXT_LIGHT;
        drawBackArrow(g, guiLeft + 14, guiTop + 25, arrowColor);

        drawScaledText(g, "§b§lCLAIM SALES", guiLeft + MARGIN_X + 8, guiTop + 36, 0.78f, CLR_TEXT_GOLD);

        // Produces "1 sale" for one entry and "N sales" otherwise.
        String count = entries.size() + " sale" + (entries.size() == 1 ? "" : "s");
        float cw = this.field_22793.method_1727(count) * 0.6f;
        // Right-aligned: the width is measured at full size and scaled by 0.6, so the text ends
        // MARGIN_X from the panel's right edge.
        drawScaledText(g, count, guiLeft + GUI_W - MARGIN_X - cw, guiTop + 40, 0.6f, CLR_TEXT_CYAN);
    }

    /**
     * Four fills make a left-pointing tip that widens step by step, followed by a stem to the
     * right.
     */
    private void drawBackArrow(class_332 g, int x, int y, int color) {
        g.method_25294(x,     y,     x + 2,  y + 2,  color);
        g.method_25294(x + 2, y - 2, x + 4,  y + 4,  color);
        g.method_25294(x + 4, y - 4, x + 6,  y + 6,  color);
        g.method_25294(x + 6, y - 1, x + 11, y + 3,  color);
    }

    // ── Grid ────────────────────────────────────────────────────────────

    private void drawGrid(class_332 g, int mouseX, int mouseY) {
        if (loading) {
            String msg = "§bLoading your sales...";
            // The width is measured without the § codes because they are not drawn; 135 is half
            // the panel height, so the message sits near the vertical center.
            float w = this.field_22793.method_1727(msg.replaceAll("§.", "")) * 0.8f;
            drawScaledText(g, msg, guiLeft + GUI_W / 2f - w / 2f, guiTop + 135 - 6f, 0.8f, CLR_TEXT_CYAN);
            return;
        }
        if (entries.isEmpty()) {
            String msg = "§7You have no sales to claim.";
            float w = this.field_22793.method_1727(msg.replaceAll("§.", "")) * 0.78f;
            drawScaledText(g, msg, guiLeft + GUI_W / 2f - w / 2f, guiTop + 135 - 6f, 0.78f, CLR_TEXT_LIGHT);
            return;
        }

        // Draws only this page's slice; for example, page 1 with 11 entries draws indices 8 to 10.
        int start = page * PER_PAGE;
        int end = Math.min(start + PER_PAGE, entries.size());
        int baseX = guiLeft + MARGIN_X;
        int baseY = guiTop + GRID_TOP;

        for (int i = start; i < end; i++) {
            SaleEntry entry = entries.get(i);
            // Turns the position on the page into a cell. Local index 5 gives col 1, row 2, so x =
            // baseX + 198 and y = baseY + 86.
            int local = i - start;
            int col = local % COLS;
            int row = local / COLS;
            int x = baseX + col * (CARD_W + GAP_X);
            int y = baseY + row * (CARD_H + GAP_Y);
            drawCard(g, entry, x, y, mouseX, mouseY);
        }
    }

    private void drawCard(class_332 g, SaleEntry entry, int x, int y, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, CARD_W, CARD_H);
        softPanel(g, x, y, CARD_W, CARD_H,
                hover ? CLR_PANEL_TOP_H : CLR_PANEL_TOP,
                hover ? CLR_PANEL_BOT_H : CLR_PANEL_BOT,
                hover ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT);

        // Coin icon on the left
        int iconX = x + 8;
        int iconY = y + 11;
        drawTexture(g, COIN_ICON_TEXTURE, iconX, iconY, 16, 16);

        int textX = x + 32;
        drawScaledText(g, "§aSale", textX, y + 5, 0.62f, CLR_TEXT_CYAN);
        // Locale.US fixes the grouping and rounding, so 12345.6 becomes "12,346 coins".
        drawScaledText(g, String.format(Locale.US, "%,.0f", entry.amount) + " coins",
                textX, y + 15, 0.62f, CLR_TEXT_GOLD);
        drawScaledText(g, "§7" + sdf.format(new Date(entry.createdAt)),
                textX, y + 26, 0.5f, 0xFFB0C8E0);

        // Claim button on the right
        int btnW = 52;
        int btnH = 31;
        // Places the button 4 px in from the card's right and top edges: 190 - 52 - 4 = 134 from
        // the card's left, and 4 + 31 = 35 leaves 4 px below it. method_25402 repeats these
        // numbers.
        int btnX = x + CARD_W - btnW - 4;
        int btnY = y + 4;
        // Hover is suppressed on every card while any claim is pending.
        boolean btnHover = !claimPending && inside(mouseX, mouseY, btnX, btnY, btnW, btnH);
        drawClaimButton(g, btnX, btnY, btnW, btnH, btnHover, claimPending && pendingClaim == entry);
    }

    private void drawClaimButton(class_332 g, int x, int y, int w, int h, boolean hover, boolean pending) {
        // Draws a one-pixel drop shadow just below the button.
        g.method_25294(x + 1, y + h, x + w, y + h + 1, 0x66000000);

        // The pending button is grey with "..." and has no hover effects.
        if (pending) {
            g.method_25296(x, y, x + w, y + h, 0xFF3A3A3A, 0xFF1A1A1A);
            drawBorder(g, x, y, w, h, 0xFF666666);
            drawScaledTextCentered(g, "...", x, y, w, h, 0.7f, CLR_TEXT_LIGHT);
            return;
        }

        int top = hover ? 0xFF3FB060 : 0xFF206E30;
        int bot = hover ? 0xFF206E30 : 0xFF0A3A14;
        g.method_25296(x, y, x + w, y + h, top, bot);
        int hi = hover ? 0xFF70FF90 : CLR_GREEN;
        int lo = 0xFF0A3A0A;
        // Bevel: light top and left edges, dark bottom and right edges, then a translucent sheen
        // line just inside the top.
        g.method_25294(x,         y,         x + w,     y + 1,     hi);
        g.method_25294(x,         y,         x + 1,     y + h,     hi);
        g.method_25294(x,         y + h - 1, x + w,     y + h,     lo);
        g.method_25294(x + w - 1, y,         x + w,     y + h,     lo);
        g.method_25294(x + 1,     y + 1,     x + w - 1, y + 2,     0x55FFFFFF);

        if (hover) {
            int glow = 0x4455E580;
            // Glow strips are drawn one pixel outside the left and right edges.
            g.method_25294(x - 1, y, x,     y + h, glow);
            g.method_25294(x + w, y, x + w + 1, y + h, glow);
        }

        drawScaledTextCentered(g, "✔ CLAIM", x, y, w, h, 0.62f, 0xFFFFFFFF);
    }

    // ── Footer ──────────────────────────────────────────────────────────

    private void drawFooter(class_332 g, int mouseX, int mouseY) {
        int y = guiTop + FOOTER_Y;
        int center = guiLeft + GUI_W / 2;

        softButton(g, guiLeft + MARGIN_X, y, 60, 14, "Back", mouseX, mouseY);
        softButton(g, guiLeft + MARGIN_X + 64, y, 60, 14, "Refresh", mouseX, mouseY);

        int maxPage = getMaxPage();
        // The pager arrows flank a 50 px plate centered on `center`: "<" spans -44..-28, the plate
        // -25..+25, and ">" +28..+44.
        softButton(g, center - 44, y, 16, 14, "<", mouseX, mouseY);
        softButton(g, center + 28, y, 16, 14, ">", mouseX, mouseY);

        int plateX = center - 25;
        int plateW = 50;
        g.method_25296(plateX, y, plateX + plateW, y + 14, 0xFF0B1830, 0xFF112646);
        g.method_25294(plateX, y, plateX + plateW, y + 1,  CLR_BORDER_LO);
        g.method_25294(plateX, y + 13, plateX + plateW, y + 14, CLR_BORDER_SOFT);
        // Shown 1-based; an empty list shows "Page 1/1" because getMaxPage returns 0.
        String pageText = "Page " + (page + 1) + "/" + (maxPage + 1);
        float ptw = this.field_22793.method_1727(pageText) * 0.65f;
        drawScaledText(g, pageText, plateX + (plateW - ptw) / 2f, y + 4, 0.65f, CLR_TEXT_LIGHT);
    }

    // ── Feedback toast ──────────────────────────────────────────────────

    private void drawFeedback(class_332 g) {
        if (feedback == null) return;
        // Expiry is checked at draw time, and the message is cleared here once it has passed.
        if (System.currentTimeMillis() >= feedbackUntil) {
            feedback = null;
            return;
        }
        // The toast is the text width plus 8 px padding on each side, centered horizontally, with
        // its bottom edge 10 px above the panel's bottom.
        int tw = this.field_22793.method_1727(feedback) + 16;
        int th = 16;
        int tx = guiLeft + (GUI_W - tw) / 2;
        int ty = guiTop + GUI_H - th - 10;
        g.method_25296(tx, ty, tx + tw, ty + th, 0xEE0E1D3A, 0xEE0A1424);
        g.method_25294(tx, ty, tx + tw, ty + 1, feedbackColor);
        g.method_25294(tx, ty + th - 1, tx + tw, ty + th, feedbackColor);
        g.method_25294(tx, ty, tx + 1, ty + th, feedbackColor);
        g.method_25294(tx + tw - 1, ty, tx + tw, ty + th, feedbackColor);
        g.method_51433(this.field_22793, feedback, tx + 8, ty + 4, feedbackColor, false);
    }

    // ── Input ───────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Buttons other than the left button go to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        // The back arrow and the Back footer button both return to the parent screen.
        if (inside(mouseX, mouseY, guiLeft + 12, guiTop + 20, 24, 16)) {
            class_310.method_1551().method_1507(parent);
            return true;
        }

        int footerY = guiTop + FOOTER_Y;
        int center = guiLeft + GUI_W / 2;
        if (inside(mouseX, mouseY, guiLeft + MARGIN_X, footerY, 60, 14)) {
            class_310.method_1551().method_1507(parent);
            return true;
        }
        // Refresh clears the list and refetches it.
        if (inside(mouseX, mouseY, guiLeft + MARGIN_X + 64, footerY, 60, 14)) {
            requestSales();
            return true;
        }
        // The pager wraps: "<" on page 0 goes to the last page, and ">" on the last page goes to
        // page 0.
        if (inside(mouseX, mouseY, center - 44, footerY, 16, 14)) {
            page--;
            if (page < 0) page = getMaxPage();
            return true;
        }
        if (inside(mouseX, mouseY, center + 28, footerY, 16, 14)) {
            page++;
            if (page > getMaxPage()) page = 0;
            return true;
        }

        // Footer buttons are tested before this check, so navigation still works while a claim is
        // pending; only card clicks are ignored.
        if (claimPending) return true;

        // Must match the geometry in drawGrid and drawCard, or clicks would land on different
        // buttons than the ones drawn.
        int start = page * PER_PAGE;
        int endIdx = Math.min(start + PER_PAGE, entries.size());
        int baseX = guiLeft + MARGIN_X;
        int baseY = guiTop + GRID_TOP;

        for (int i = start; i < endIdx; i++) {
            int local = i - start;
            int col = local % COLS;
            int row = local / COLS;
            int x = baseX + col * (CARD_W + GAP_X);
            int y = baseY + row * (CARD_H + GAP_Y);
            int btnW = 52;
            int btnH = 31;
            int btnX = x + CARD_W - btnW - 4;
            int btnY = y + 4;
            if (inside(mouseX, mouseY, btnX, btnY, btnW, btnH)) {
                SaleEntry entry = entries.get(i);
                // Marks the claim as pending and shows "Claiming..." for up to 8 seconds;
                // applyClaimResponse replaces that toast when the reply arrives.
                claimPending = true;
                pendingClaim = entry;
                feedback = "Claiming...";
                feedbackColor = CLR_TEXT_CYAN;
                feedbackUntil = System.currentTimeMillis() + 8000L;
                ClientPlayNetworking.send(new ClaimSaleRequestPacket(entry.logId));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Returns the index of the last page as (size - 1) / 8: 8 entries give 0 and 9 give 1, and an
     * empty list still has one page.
     */
    private int getMaxPage() {
        if (entries.isEmpty()) return 0;
        return Math.max(0, (entries.size() - 1) / PER_PAGE);
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private void softPanel(class_332 g, int x, int y, int w, int h, int top, int bottom, int borderHi) {
        // Vertical gradient with light top and left edges, dark bottom and right edges, and a
        // faint glow line inside the top; cards and footer buttons both use it.
        g.method_25296(x, y, x + w, y + h, top, bottom);
        g.method_25294(x, y, x + w, y + 1, borderHi);
        g.method_25294(x, y, x + 1, y + h, borderHi);
        g.method_25294(x, y + h - 1, x + w, y + h, CLR_BORDER_LO);
        g.method_25294(x + w - 1, y, x + w, y + h, CLR_BORDER_LO);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, CLR_GLOW_TOP);
    }

    private void softButton(class_332 g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        softPanel(g, x, y, w, h,
                hover ? CLR_PANEL_TOP_H : CLR_PANEL_TOP,
                hover ? CLR_PANEL_BOT_H : CLR_PANEL_BOT,
                hover ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT);
        int color = hover ? CLR_TEXT_LIGHT : CLR_TEXT_CYAN;
        // The limit is in unscaled font units because the text is drawn at 0.58; a 60 px button
        // allows (60 - 6) / 0.58 = 93 units.
        String t = trim(text, (int) ((w - 6) / 0.58f));
        float tw = this.field_22793.method_1727(t) * 0.58f;
        // Centers horizontally from the scaled width, and vertically treats the text as 6 px tall,
        // plus a 1 px nudge down.
        drawScaledText(g, t, x + (w - tw) / 2f, y + (h - 6) / 2f + 1, 0.58f, color);
    }

    private void drawBorder(class_332 g, int x, int y, int w, int h, int c) {
        g.method_25294(x, y,         x + w, y + 1,     c);
        g.method_25294(x, y + h - 1, x + w, y + h,     c);
        g.method_25294(x, y,         x + 1, y + h,     c);
        g.method_25294(x + w - 1, y, x + w, y + h,     c);
    }

    /**
     * Draws the whole texture stretched into the given rectangle as one quad with UVs 0..1.
     * Blending is enabled so transparent pixels show what is underneath, and disabled again
     * afterwards.
     */
    private void drawTexture(class_332 g, class_2960 texture, int x, int y, int width, int height) {
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1585
        );
        // Corners go bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom so
        // the image is upright.
        buffer.method_22918(matrix, x, y + height, 0).method_22913(0.0f, 1.0f);
        buffer.method_22918(matrix, x + width, y + height, 0).method_22913(1.0f, 1.0f);
        buffer.method_22918(matrix, x + width, y, 0).method_22913(1.0f, 0.0f);
        buffer.method_22918(matrix, x, y, 0).method_22913(0.0f, 0.0f);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    /**
     * x and y are screen coordinates, divided by scale inside the scaled pose. For example, x =
     * 100 at scale 0.5 becomes 200, which lands back at 100 on screen. The int cast snaps
     * positions to whole scaled units, and a translucent black copy drawn one scaled unit down and
     * right serves as a shadow.
     */
    private void drawScaledText(class_332 g, String text, float x, float y, float scale, int color) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(scale, scale, scale);
        int sx = (int) (x / scale);
        int sy = (int) (y / scale);
        g.method_51433(this.field_22793, text, sx + 1, sy + 1, 0x66000000, false);
        g.method_51433(this.field_22793, text, sx, sy, color, false);
        pose.method_22909();
    }

    private void drawScaledTextCentered(class_332 g, String text, int bx, int by, int bw, int bh, float scale, int color) {
        // § codes are stripped before measuring, and 6 × scale is used as the text height for
        // vertical centering.
        String plain = text.replaceAll("§.", "");
        float tw = this.field_22793.method_1727(plain) * scale;
        drawScaledText(g, text, bx + (bw - tw) / 2f, by + (bh - 6f * scale) / 2f, scale, color);
    }

    private boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open box: the left and top edges count as inside, but x + w and y + h do not.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Drops one trailing character at a time until the text plus "..." fits. Returns "" for null,
     * and may return just "..." when nothing fits.
     */
    private String trim(String text, int maxWidth) {
        if (text == null) return "";
        if (this.field_22793.method_1727(text) <= maxWidth) return text;
        String result = text;
        while (!result.isEmpty() && this.field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    @Override
    public boolean method_25421() { return false; }

    @Environment(EnvType.CLIENT)
    public static class SaleEntry {
        public final long logId;
        public final double amount;
        public final long createdAt;

        public SaleEntry(long logId, double amount, long createdAt) {
            this.logId = logId;
            this.amount = amount;
            this.createdAt = createdAt;
        }
    }
}
