/*
 * Shows one GTS listing in detail and lets the player buy it. The constructor sends a sale-history
 * request, and the caller passes the reply to applySaleHistory; a buy click sends a request whose
 * reply goes to applyBuyResponse. The saleHistory list feeds both the price chart and the
 * scrollable sale table. Each draw rebuilds chartPoints and caches the buy-button bounds, and the
 * hover and click logic read those values afterwards, so the buy button reacts only after one
 * frame has been drawn. The scroll handler repeats the sale table's layout arithmetic so its hit
 * area matches what is drawn.
 */
package com.ralverix.hubextend.client.gts;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.JsonOps;
import com.ralverix.customgts.packets.GtsBuyRequestPacket;
import com.ralverix.customgts.packets.GtsBuyResponsePacket;
import com.ralverix.customgts.packets.GtsSaleHistoryResponsePacket;
import com.ralverix.customgts.packets.RequestGtsListingsPacket;
import com.ralverix.customgts.packets.RequestGtsSaleHistoryPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7923;
import net.minecraft.class_898;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class GtsListingDetailScreen extends class_437 {
    /**
     * Panel size in GUI pixels; the CONTENT_* values are offsets from guiTop or guiLeft, so the
     * sale table spans CONTENT_R - MARGIN_X pixels and ends CONTENT_BOT below the panel top.
     */
    private static final int GUI_W = 432;
    private static final int GUI_H = 270;
    private static final int MARGIN_X = 22;
    private static final int CONTENT_TOP = 54;
    private static final int CONTENT_BOT = 239;
    private static final int CONTENT_R = 410;

    /**
     * Each texture is drawn through drawTexture, which stretches the whole image (UV 0..1) over
     * the requested rectangle.
     */
    private static final class_2960 GTS_PANEL_TEXTURE = new class_2960("hubextend", "textures/gui/gts_panel_navy.png");
    private static final class_2960 BUTTON_BUY_TEXTURE = new class_2960("hubextend", "textures/gui/auction_button_buy_text.png");
    private static final class_2960 CLOCK_ICON_TEXTURE = new class_2960("hubextend", "textures/gui/clock_icon.png");

    /**
     * ARGB colours; the high byte is alpha, so CLR_GLOW_TOP at 0x55 is partly transparent while
     * the others are opaque.
     */
    private static final int CLR_PANEL_TOP = 0xFF16284D;
    private static final int CLR_PANEL_BOT = 0xFF0E1D3A;
    private static final int CLR_BORDER_SOFT = 0xFF3F6FA5;
    private static final int CLR_BORDER_SOFT2 = 0xFF5A93CC;
    private static final int CLR_BORDER_LO = 0xFF0C1A30;
    private static final int CLR_GLOW_TOP = 0x55224A78;
    private static final int CLR_SUNKEN_TOP = 0xFF0B1830;
    private static final int CLR_SUNKEN_BOT = 0xFF112646;
    private static final int CLR_PREVIEW_TOP = 0xFF0E1D38;
    private static final int CLR_PREVIEW_BOT = 0xFF0A1730;
    private static final int CLR_TEXT_LIGHT = 0xFFEAF7FF;
    private static final int CLR_TEXT_CYAN = 0xFF6EC6FF;
    private static final int CLR_TEXT_GOLD = 0xFFFFD84D;
    private static final int CLR_TEXT_MUTE = 0xFF9AA7B8;
    private static final int CLR_TEXT_RED = 0xFFFF5A5A;
    private static final int CLR_TEXT_EXPIRED = 0xFFFF3030;
    private static final int CLR_TEXT_GREEN = 0xFF55E580;

    /**
     * The back click returns here, and so does a successful buy when this is not an
     * AuctionHouseScreen.
     */
    private final class_437 parent;
    private final AuctionHouseScreen.AuctionEntry entry;
    /**
     * Kept in the order the server sent it for the table; drawChart sorts its own copy by soldAt.
     */
    private final List<SaleEntry> saleHistory = new ArrayList<>();
    private static final int SALE_ROW_H = 13;
    /**
     * Index of the first visible table row; it is clamped on every draw and every scroll, so it
     * stays valid when the history shrinks.
     */
    private int saleScroll = 0;
    /**
     * Rebuilt by every drawChart call and read by getHoveredChartPoint in that same call, so it
     * always holds the positions from the current frame.
     */
    private final List<ChartPoint> chartPoints = new ArrayList<>();
    private int guiLeft, guiTop;
    /**
     * Stays null when there is no species string or decoding fails; drawPreview then shows the
     * item stack.
     */
    private PokemonEntity previewEntity;

    //  Buy state 
    private boolean buyPending = false;
    /**
     * Message shown by drawBuyFeedback until buyFeedbackUntil (epoch milliseconds); null hides it.
     */
    private String buyFeedback = null;
    private int buyFeedbackColor = CLR_TEXT_LIGHT;
    private long buyFeedbackUntil = 0;
    // Cached buy-button screen bounds (set during drawInfo)
    private int buyBtnX = -1, buyBtnY = -1, buyBtnW = 34, buyBtnH = 16;

    /**
     * The history request is sent here, once per screen instance, before any layout has run.
     */
    public GtsListingDetailScreen(class_437 parent, AuctionHouseScreen.AuctionEntry entry) {
        super(class_2561.method_43470("GTS Detail"));
        this.parent = parent;
        this.entry = entry;
        requestSaleHistory();
    }

    @Override
    protected void method_25426() {
        // Centres the panel: with field_22789 at 854, guiLeft is (854 - 432) / 2 = 211. The
        // preview entity is created again on every run of this method.
        this.guiLeft = (this.field_22789 - GUI_W) / 2;
        this.guiTop  = (this.field_22790 - GUI_H) / 2;
        if (entry.pokemonSpecies != null) {
            this.previewEntity = createPokemonPreview(entry.pokemonSpecies);
        }
    }

    /**
     * Picks the history key by listing kind: Pokemon listings send the same pokemonSpecies string
     * the preview decodes, item listings send a string derived from the stack's item through the
     * registry, and empty stacks fall back to the listing name. The kind test ignores case.
     */
    private void requestSaleHistory() {
        String target;
        if ("pokemon".equalsIgnoreCase(entry.kind)) {
            target = entry.pokemonSpecies;
        } else if (!entry.stack.method_7960()) {
            target = class_7923.field_41178.method_10221(entry.stack.method_7909()).method_12832();
        } else {
            target = entry.name;
        }
        ClientPlayNetworking.send(new RequestGtsSaleHistoryPacket(entry.kind, target, 30));
    }

    /**
     * Replaces the history rather than appending to it; saleScroll is left as it is, and the next
     * draw clamps it.
     */
    public void applySaleHistory(GtsSaleHistoryResponsePacket packet) {
        saleHistory.clear();
        for (GtsSaleHistoryResponsePacket.Entry e : packet.entries()) {
            saleHistory.add(new SaleEntry(e.time(), e.seller(), e.buyer(), e.price(), e.soldAt()));
        }
    }

    /**
     * Any reply ends the pending state and shows the server message for 4 s, green on success and
     * red on failure. On failure the screen stays open, so the player can try again.
     */
    public void applyBuyResponse(GtsBuyResponsePacket packet) {
        buyPending = false;
        buyFeedback = packet.message();
        buyFeedbackColor = packet.success() ? CLR_TEXT_GREEN : CLR_TEXT_RED;
        buyFeedbackUntil = System.currentTimeMillis() + 4000;
        if (packet.success()) {
            // The screen switch is handed to the client's executor. An AuctionHouseScreen parent
            // gets the new balance only when it is non-negative, then reloads page 0 of the
            // listings with fixed filter arguments.
            class_310.method_1551().execute(() -> {
                if (parent instanceof AuctionHouseScreen ah) {
                    if (packet.newBalance() >= 0) ah.applyBalance(packet.newBalance());
                    class_310.method_1551().method_1507(ah);
                    ClientPlayNetworking.send(new RequestGtsListingsPacket(0, "All Types", "Time Remaining", ""));
                } else {
                    class_310.method_1551().method_1507(parent);
                }
            });
        }
    }

    /**
     * Returns null when mc.field_1687 is null or the input is null or blank. Only the species,
     * aspects and shiny flag are copied from the decoded Pokemon, and the level is fixed at 1.
     */
    private PokemonEntity createPokemonPreview(String speciesJson) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && speciesJson != null && !speciesJson.isBlank()) {
            try {
                // speciesJson is decoded with the Pokemon codec, and any parse or decode failure
                // is printed and returns null.
                // The screen then falls back to drawing the item stack.
                JsonElement element = JsonParser.parseString(speciesJson);
                Pokemon pokemon = Pokemon.getCODEC().decode(JsonOps.INSTANCE, element).getOrThrow().getFirst();
                PokemonProperties props = new PokemonProperties();
                props.setSpecies(pokemon.getSpecies().getResourceIdentifier().method_12832());
                props.setLevel(1);
                props.setAspects(pokemon.getAspects());
                props.setShiny(pokemon.getShiny());
                PokemonEntity entity = props.createEntity(mc.field_1687);
                // Species, spawn direction and aspects are also written into the entity's tracked
                // data, and yaw 180 with pitch 0 sets the facing used by renderEntity.
                entity.method_5841().method_12778(PokemonEntity.Companion.getSPECIES(), pokemon.getSpecies().getResourceIdentifier().method_12832());
                entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180f);
                entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), pokemon.getAspects());
                entity.method_36456(180f);
                entity.method_36457(0f);
                entity.method_18382();
                return entity;
            } catch (Exception ex) { ex.printStackTrace(); return null; }
        }
        return null;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Advances the preview entity through its two update calls each time this runs.
        if (previewEntity != null) { previewEntity.method_5773(); previewEntity.method_5670(); }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draw order sets the layering: drawInfo must run before any click so the buy bounds
        // exist, and feedback is drawn last so it covers everything else.
        super.method_25394(g, mouseX, mouseY, delta);
        drawTexture(g, GTS_PANEL_TEXTURE, guiLeft, guiTop, GUI_W, GUI_H);
        drawTop(g, mouseX, mouseY);
        drawPreview(g, delta);
        drawInfo(g, mouseX, mouseY);
        drawChart(g, mouseX, mouseY);
        drawSaleHistory(g);
        drawBuyFeedback(g);
    }

    /**
     * The message expires lazily here, when a frame finds the deadline passed. Example: text 100
     * px wide gives a 116 px box, centred, whose top sits at guiTop + 270 - 16 - 10 = guiTop +
     * 244.
     */
    private void drawBuyFeedback(class_332 g) {
        if (buyFeedback == null) return;
        if (System.currentTimeMillis() >= buyFeedbackUntil) { buyFeedback = null; return; }
        int tw = field_22793.method_1727(buyFeedback) + 16;
        int th = 16;
        int tx = guiLeft + (GUI_W - tw) / 2;
        int ty = guiTop + GUI_H - th - 10;
        g.method_25296(tx, ty, tx + tw, ty + th, 0xEE0E1D3A, 0xEE0A1424);
        g.method_25294(tx, ty, tx + tw, ty + 1, buyFeedbackColor);
        g.method_25294(tx, ty + th - 1, tx + tw, ty + th, buyFeedbackColor);
        g.method_25294(tx, ty, tx + 1, ty + th, buyFeedbackColor);
        g.method_25294(tx + tw - 1, ty, tx + tw, ty + th, buyFeedbackColor);
        g.method_51433(field_22793, buyFeedback, tx + 8, ty + 4, buyFeedbackColor, false);
    }

    /**
     * Raised panel: gradient fill, light top and left edges, dark bottom and right edges, plus a
     * translucent glow line just inside the top.
     */
    private void softPanel(class_332 g, int x, int y, int w, int h, int top, int bottom, int borderHi) {
        g.method_25296(x, y, x + w, y + h, top, bottom);
        g.method_25294(x, y, x + w, y + 1, borderHi);
        g.method_25294(x, y, x + 1, y + h, borderHi);
        g.method_25294(x, y + h - 1, x + w, y + h, CLR_BORDER_LO);
        g.method_25294(x + w - 1, y, x + w, y + h, CLR_BORDER_LO);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, CLR_GLOW_TOP);
    }

    /**
     * Inset panel, the mirror of softPanel: dark top and left edges, soft-blue bottom and right
     * edges.
     */
    private void sunkenPanel(class_332 g, int x, int y, int w, int h) {
        g.method_25296(x, y, x + w, y + h, CLR_SUNKEN_TOP, CLR_SUNKEN_BOT);
        g.method_25294(x, y, x + w, y + 1, CLR_BORDER_LO);
        g.method_25294(x, y, x + 1, y + h, CLR_BORDER_LO);
        g.method_25294(x, y + h - 1, x + w, y + h, CLR_BORDER_SOFT);
        g.method_25294(x + w - 1, y, x + w, y + h, CLR_BORDER_SOFT);
    }

    private void drawTop(class_332 g, int mouseX, int mouseY) {
        // The hover area is 20×16, while the click handler tests a 24×16 area at the same origin.
        boolean hoverBack = inside(mouseX, mouseY, guiLeft + 12, guiTop + 20, 20, 16);
        int arrowColor = hoverBack ? CLR_TEXT_CYAN : CLR_TEXT_LIGHT;
        drawBackArrow(g, guiLeft + 14, guiTop + 25, arrowColor);
        // trimToWidth measures at full font scale, so 150 px becomes about 93 px once drawn at
        // 0.62.
        drawScaledText(g, trimToWidth(entry.name, 150), guiLeft + MARGIN_X + 8, guiTop + 38, 0.62f, CLR_TEXT_GOLD);
    }

    /**
     * Squares 2, 6 and 10 px tall form a left-pointing head, and a 5×4 bar to their right forms
     * the shaft.
     */
    private void drawBackArrow(class_332 g, int x, int y, int color) {
        g.method_25294(x, y, x + 2, y + 2, color);
        g.method_25294(x + 2, y - 2, x + 4, y + 4, color);
        g.method_25294(x + 4, y - 4, x + 6, y + 6, color);
        g.method_25294(x + 6, y - 1, x + 11, y + 3, color);
    }

    /**
     * 120×102 box; the info column starts 128 px right of the margin, which leaves an 8 px gap.
     */
    private void drawPreview(class_332 g, float delta) {
        int x = guiLeft + MARGIN_X, y = guiTop + CONTENT_TOP, w = 120, h = 102;
        g.method_25296(x, y, x + w, y + h, CLR_PREVIEW_TOP, CLR_PREVIEW_BOT);
        g.method_25294(x, y, x + w, y + 1, CLR_BORDER_LO);
        g.method_25294(x, y, x + 1, y + h, CLR_BORDER_LO);
        g.method_25294(x, y + h - 1, x + w, y + h, CLR_BORDER_SOFT);
        g.method_25294(x + w - 1, y, x + w, y + h, CLR_BORDER_SOFT);

        if (previewEntity != null) {
            renderEntityClipped(g, previewEntity, x, y, w, h, delta);
        } else if (!entry.stack.method_7960()) {
            // The stack is centred horizontally and drawn 14 px above the box's vertical middle.
            g.method_51427(entry.stack, x + w / 2 - 8, y + h / 2 - 14);
            g.method_51431(field_22793, entry.stack, x + w / 2 - 8, y + h / 2 - 14);
        }
        drawScaledText(g, "Drag to rotate - Scroll to zoom", x + 6, y + h - 11, 0.50f, CLR_TEXT_MUTE);
    }

    /**
     * The right column is CONTENT_R - MARGIN_X - 128 = 260 px wide; row 1 spans 18 px, then a 4 px
     * gap, row 2 at y + 22, and the chart starts at y + 44.
     */
    private void drawInfo(class_332 g, int mouseX, int mouseY) {
        int x = guiLeft + MARGIN_X + 128, y = guiTop + CONTENT_TOP;
        int w = guiLeft + CONTENT_R - x;

        //  Row 1: Seller  Time Remaining 
        sunkenPanel(g, x, y, w, 18);
        drawScaledText(g, "Seller: " + sellerName(), x + 8, y + 6, 0.62f, CLR_TEXT_LIGHT);

        long secondsLeft = entry.secondsLeft();
        boolean expired = secondsLeft <= 0;
        // Any non-positive remaining time shows EXPIRED in the brighter red.
        String endsText = expired ? "EXPIRED" : AuctionHouseScreen.TimeUtil.formatRemaining(secondsLeft);
        int endsColor = expired ? CLR_TEXT_EXPIRED : CLR_TEXT_RED;
        int clockSize = 10, clockGap = 3;
        float endsW = field_22793.method_1727(endsText) * 0.62f;
        // The clock and text are right-aligned together: text 50 px wide at 0.62 becomes 31 px,
        // totalW is 10 + 3 + 31 = 44, and the group starts at x + 260 - 8 - 44 = x + 208.
        int totalW  = clockSize + clockGap + (int) Math.ceil(endsW);
        int endsStartX = x + w - 8 - totalW;
        int clockY = y + (18 - clockSize) / 2;
        drawTexture(g, CLOCK_ICON_TEXTURE, endsStartX, clockY, clockSize, clockSize);
        drawScaledText(g, endsText, endsStartX + clockSize + clockGap, y + 6, 0.62f, endsColor);

        // Row 2: Price  Buy button 
        int y2 = y + 22;
        sunkenPanel(g, x, y2, w, 18);
        drawScaledText(g, "Price: " + entry.price + " Coins", x + 8, y2 + 6, 0.62f, CLR_TEXT_GOLD);
        // Buy button  keep texture, draw feedback/state on top
        buyBtnX = x + w - 40 ;
        buyBtnY = y2 + 1 ;
        buyBtnW = 34;
        buyBtnH = 16;
        drawTexture(g, BUTTON_BUY_TEXTURE, buyBtnX, buyBtnY, buyBtnW, buyBtnH);

        // Pending and hover are exclusive: while pending, the button is dimmed and gets no hover
        // outline.
        if (buyPending) {
            // Dim overlay + spinner text
            g.method_25294(buyBtnX, buyBtnY, buyBtnX + buyBtnW, buyBtnY + buyBtnH, 0x88000000);
            // Centres the dots using their width scaled by 0.7; vertically (16 - 6) / 2 = 5 px
            // from the top.
            drawScaledText(g, "...", buyBtnX + (buyBtnW - (int)(field_22793.method_1727("...") * 0.7f)) / 2f,
                    buyBtnY + (buyBtnH - 6) / 2f, 0.7f, CLR_TEXT_LIGHT);
        } else if (inside(mouseX, mouseY, buyBtnX, buyBtnY, buyBtnW, buyBtnH)) {
            // Hover highlight
            g.method_25294(buyBtnX - 1, buyBtnY, buyBtnX, buyBtnY + buyBtnH, 0x66FFD84D);
            g.method_25294(buyBtnX + buyBtnW, buyBtnY, buyBtnX + buyBtnW + 1, buyBtnY + buyBtnH, 0x66FFD84D);
            g.method_25294(buyBtnX, buyBtnY - 1, buyBtnX + buyBtnW, buyBtnY, 0x66FFD84D);
            g.method_25294(buyBtnX, buyBtnY + buyBtnH, buyBtnX + buyBtnW, buyBtnY + buyBtnH + 1, 0x66FFD84D);
        }
    }

    /**
     * Graph area is inset 28 px for the price labels: with w = 260 it is 222 × 34 px.
     */
    private void drawChart(class_332 g, int mouseX, int mouseY) {
        int x = guiLeft + MARGIN_X + 128, y = guiTop + CONTENT_TOP + 44;
        int w = guiLeft + CONTENT_R - x, h = 58;

        sunkenPanel(g, x, y, w, h);
        drawScaledText(g, "Price History", x + 6, y + 5, 0.58f, CLR_TEXT_LIGHT);
        chartPoints.clear();

        int graphX = x + 28, graphY = y + 17;
        int graphW = w - 38, graphH = h - 24;
        int graphBottom = graphY + graphH;

        if (saleHistory.isEmpty()) {
            drawScaledText(g, "No sales yet", graphX + 70, graphY + 10, 0.62f, CLR_TEXT_MUTE);
            return;
        }

        List<SaleEntry> sales = new ArrayList<>(saleHistory);
        // Sorting a copy puts the oldest sale at the left without reordering the table.
        sales.sort(Comparator.comparingLong(SaleEntry::soldAt));
        int minPrice = sales.stream().mapToInt(SaleEntry::price).min().orElse(0);
        int maxPrice = sales.stream().mapToInt(SaleEntry::price).max().orElse(1);
        // A flat history widens the range so priceToY never divides by zero: a single price 50
        // becomes 49..51, then padding 1 gives 48..52.
        if (minPrice == maxPrice) { minPrice = Math.max(0, minPrice - 1); maxPrice++; }
        // Pads one eighth of the span, at least 1: prices 100..180 have span 80, padding 10, so
        // the range becomes 90..190. The minimum never drops below 0.
        int padding = Math.max(1, (maxPrice - minPrice) / 8);
        minPrice = Math.max(0, minPrice - padding);
        maxPrice = maxPrice + padding;
        drawChartGrid(g, graphX, graphY, graphW, graphH);

        int count = sales.size(); int lastX = -1, lastY = -1;
        for (int i = 0; i < count; i++) {
            SaleEntry sale = sales.get(i);
            // Points are spaced by sale index, not by time: three sales over 222 px land at
            // offsets 0, 111 and 222, and a lone sale is centred.
            int px = count == 1 ? graphX + graphW / 2 : graphX + Math.round((float) i / (count - 1) * graphW);
            int py = priceToY(sale.price(), minPrice, maxPrice, graphY, graphH);
            chartPoints.add(new ChartPoint(px, py, sale.price(), sale.time(), sale.seller(), sale.buyer()));
            if (lastX != -1) drawThickLine(g, lastX, lastY, px, py, 0xFFFFD02E);
            lastX = px; lastY = py;
        }
        // Markers are drawn after all the line segments so they sit on top of them.
        for (ChartPoint point : chartPoints) drawChartPoint(g, point.x(), point.y(), false);

        // The labels show the padded range, not the raw lowest and highest sale.
        drawScaledText(g, compactPrice(maxPrice), x + 6, graphY - 2, 0.50f, CLR_TEXT_MUTE);
        drawScaledText(g, compactPrice(minPrice), x + 6, graphBottom - 4, 0.50f, CLR_TEXT_MUTE);

        ChartPoint hovered = getHoveredChartPoint(mouseX, mouseY, graphX, graphY, graphW, graphH);
        if (hovered != null) {
            g.method_25294(hovered.x() - 1, graphY, hovered.x() + 1, graphBottom, 0x66FFFFFF);
            drawChartPoint(g, hovered.x(), hovered.y(), true);
            drawChartTooltip(g, hovered, mouseX, mouseY);
        }
    }

    private void drawChartGrid(class_332 g, int x, int y, int w, int h) {
        int grid = 0x22174573;
        // Three horizontal lines at quarter heights (for h = 34: offsets 8, 17, 25) and five
        // fainter vertical lines at sixths.
        for (int i = 1; i < 4; i++) { int gy = y + i * h / 4; g.method_25294(x, gy, x + w, gy + 1, grid); }
        for (int i = 1; i < 6; i++) { int gx = x + i * w / 6; g.method_25294(gx, y, gx + 1, y + h, 0x15174573); }
    }

    /**
     * Normal marker is a 5×5 blue square with a 3×3 gold centre; the hovered one is 9×9 white, 7×7
     * gold and a 3×3 dark core.
     */
    private void drawChartPoint(class_332 g, int x, int y, boolean hover) {
        if (hover) {
            g.method_25294(x - 4, y - 4, x + 5, y + 5, 0xAAFFFFFF);
            g.method_25294(x - 3, y - 3, x + 4, y + 4, 0xFFFFD02E);
            g.method_25294(x - 1, y - 1, x + 2, y + 2, 0xFF090A18);
        } else {
            g.method_25294(x - 2, y - 2, x + 3, y + 3, 0xFF2B7DB5);
            g.method_25294(x - 1, y - 1, x + 2, y + 2, 0xFFFFD02E);
        }
    }

    private void drawThickLine(class_332 g, int x1, int y1, int x2, int y2, int color) {
        drawLine(g, x1, y1, x2, y2, color);
        drawLine(g, x1, y1 + 1, x2, y2 + 1, 0xCCB58F1C);
    }

    private int priceToY(int price, int minPrice, int maxPrice, int graphY, int graphH) {
        // drawChart guarantees maxPrice > minPrice. Example 90..190 and price 140: t = 0.5, so
        // with height 34 the point is 17 px above the bottom; higher prices sit higher.
        float t = (float)(price - minPrice) / (float)(maxPrice - minPrice);
        t = Math.max(0f, Math.min(1f, t));
        return graphY + graphH - (int) (t * graphH);
    }

    private ChartPoint getHoveredChartPoint(int mouseX, int mouseY, int graphX, int graphY, int graphW, int graphH) {
        // Hovering is tested only inside the graph grown by 5 px sideways and 8 px vertically.
        if (!inside(mouseX, mouseY, graphX - 5, graphY - 8, graphW + 10, graphH + 16)) return null;
        ChartPoint closest = null; int closestScore = Integer.MAX_VALUE;
        for (ChartPoint point : chartPoints) {
            int dx = Math.abs(mouseX - point.x()); int dy = Math.abs(mouseY - point.y());
            // A point counts only within 7 px horizontally and 14 px vertically of the cursor.
            if (dx > 7 || dy > 14) continue;
            // Horizontal distance weighs three times as much: dx 2, dy 10 scores 16 and loses to
            // dx 5, dy 0 at 15. On equal scores the earlier point is kept.
            int score = dx * 3 + dy;
            if (score < closestScore) { closest = point; closestScore = score; }
        }
        return closest;
    }

    private void drawChartTooltip(class_332 g, ChartPoint point, int mouseX, int mouseY) {
        String priceLine = String.format(Locale.US, "%,d Coins", point.price());
        String timeLine  = point.ago();
        String sellerLine = "Seller: " + point.seller();
        // Widths are measured at full scale while the lines are drawn at 0.62 and 0.55, so the box
        // is wider than the text it holds.
        int w = Math.max(Math.max(field_22793.method_1727(priceLine), field_22793.method_1727(timeLine)), field_22793.method_1727(sellerLine)) + 12;
        int h = 34, x = mouseX + 8, y = mouseY - 38;
        // Flips to the cursor's left when the box would pass 12 px before the panel's right edge,
        // and below the cursor when it would rise above guiTop + 12.
        if (x + w > guiLeft + GUI_W - 12) x = mouseX - w - 8;
        if (y < guiTop + 12) y = mouseY + 8;
        g.method_25296(x, y, x + w, y + h, CLR_SUNKEN_TOP, CLR_SUNKEN_BOT);
        g.method_25294(x, y, x + w, y + 1, CLR_TEXT_GOLD); g.method_25294(x, y + h - 1, x + w, y + h, CLR_TEXT_GOLD);
        g.method_25294(x, y, x + 1, y + h, CLR_TEXT_GOLD); g.method_25294(x + w - 1, y, x + w, y + h, CLR_TEXT_GOLD);
        drawScaledText(g, priceLine, x + 5, y + 5,  0.62f, CLR_TEXT_GOLD);
        drawScaledText(g, timeLine,  x + 5, y + 15, 0.55f, CLR_TEXT_MUTE);
        drawScaledText(g, sellerLine, x + 5, y + 24, 0.55f, CLR_TEXT_LIGHT);
    }

    private String compactPrice(int value) {
        // Examples: 1,500,000 gives "1.5m", 2,400 gives "2.4k", 950 gives "950"; negative values
        // take the last branch.
        if (value >= 1_000_000) return String.format(Locale.US, "%.1fm", value / 1_000_000.0);
        if (value >= 1_000) return String.format(Locale.US, "%.1fk", value / 1_000.0);
        return String.format(Locale.US, "%,d", value);
    }

    private void drawSaleHistory(class_332 g) {
        // ---  layout constants ---------------------------------------------
        int x     = guiLeft + MARGIN_X;
        // With the constants, the table starts 160 px below guiTop and h is 239 - 160 = 79.
        int y     = guiTop + CONTENT_TOP + 106;
        int w     = CONTENT_R - MARGIN_X;            // 388
        int h     = guiTop + CONTENT_BOT - y;         // fill to bottom of content area
        int titleH  = 16;
        int headerH = 12;
        int rowH    = SALE_ROW_H;
        int rowsY   = y + titleH + headerH;
        int rowsH   = h - titleH - headerH - 3;
        // rowsH is 79 - 16 - 12 - 3 = 48, so 48 / 13 gives 3 visible rows; with 10 sales maxScroll
        // is 7.
        int visibleRows = Math.max(1, rowsH / rowH);
        int maxScroll   = Math.max(0, saleHistory.size() - visibleRows);
        saleScroll      = Math.max(0, Math.min(saleScroll, maxScroll));

        // ---  outer panel --------------------------------------------------
        sunkenPanel(g, x, y, w, h);

        // ---  title row ----------------------------------------------------
        drawScaledText(g, "Sale History", x + 7, y + 5, 0.58f, CLR_TEXT_LIGHT);
        g.method_25294(x + 7, y + titleH - 2, x + 90, y + titleH - 1, CLR_BORDER_SOFT);

        // ---  column header ------------------------------------------------
        int headerY = y + titleH;
        g.method_25294(x + 1, headerY, x + w - 1, headerY + headerH, 0xFF0D1A33);
        g.method_25294(x + 1, headerY + headerH - 1, x + w - 1, headerY + headerH, 0x882B7DB5);

        int cTime   = x + 16;
        int cSeller = x + 96;
        // Columns for w = 388: Time at +16, Seller at +96, Buyer at +214, Price at +318.
        int cBuyer  = x + w / 2 + 20;
        int cPrice  = x + w - 70;
        int hdrClr  = 0xFF9FD9FF;

        drawScaledText(g, "Time",   cTime,   headerY + 4, 0.55f, hdrClr);
        drawScaledText(g, "Seller", cSeller, headerY + 4, 0.55f, hdrClr);
        drawScaledText(g, "Buyer",  cBuyer,  headerY + 4, 0.55f, hdrClr);
        drawScaledText(g, "Price",  cPrice,  headerY + 4, 0.55f, hdrClr);

        // ---  empty state --------------------------------------------------
        if (saleHistory.isEmpty()) {
            drawScaledText(g, "No recent sales found", x + w / 2 - 40, rowsY + 14, 0.62f, 0xFF7F8EA3);
            return;
        }

        // ---  rows (clipped) -----------------------------------------------
        g.method_44379(x + 1, rowsY, x + w - 1, rowsY + rowsH);
        try {
            for (int row = 0; row < visibleRows; row++) {
                int index = saleScroll + row;
                if (index >= saleHistory.size()) break;
                SaleEntry sale = saleHistory.get(index);
                int rowY = rowsY + row * rowH;
                // Stripes follow the visible row, not the sale index, so the pattern stays still
                // while scrolling.
                int bg   = row % 2 == 0 ? 0xFF0A111F : 0xFF070C17;
                g.method_25294(x + 2, rowY, x + w - 2, rowY + rowH, bg);
                if (row > 0) g.method_25294(x + 8, rowY, x + w - 8, rowY + 1, 0x22174573);
                drawScaledText(g, sale.time(),   cTime,   rowY + 4, 0.55f, CLR_TEXT_LIGHT);
                // Seller is trimmed to 214 - 96 - 6 = 112 px and buyer to 318 - 214 - 6 = 98 px,
                // measured at full scale while drawn at 0.55.
                drawScaledText(g, trimToWidth(sale.seller(), cBuyer  - cSeller - 6), cSeller, rowY + 4, 0.55f, CLR_TEXT_LIGHT);
                drawScaledText(g, trimToWidth(sale.buyer(),  cPrice  - cBuyer  - 6), cBuyer,  rowY + 4, 0.55f, CLR_TEXT_LIGHT);
                drawScaledText(g, String.format(Locale.US, "%,d", sale.price()), cPrice, rowY + 4, 0.55f, CLR_TEXT_GOLD);
            }
        } finally {
            g.method_44380();
        }

        // ---  scrollbar ----------------------------------------------------
        if (maxScroll > 0) {
            // Only drawn when there is something to scroll, which also keeps the scrollbar's
            // division by maxScroll away from zero.
            drawSaleScrollbar(g, x + w - 8, rowsY + 2, rowsH - 4, saleScroll, maxScroll, visibleRows);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Mirror the exact layout math from drawSaleHistory so hit-test matches rendering.
        int x     = guiLeft + MARGIN_X;
        // These values must stay equal to drawSaleHistory's, or the scroll area and the drawn
        // table diverge.
        int y     = guiTop + CONTENT_TOP + 106;
        int w     = CONTENT_R - MARGIN_X;
        int h     = guiTop + CONTENT_BOT - y;
        int titleH  = 16;
        int headerH = 12;
        int rowH    = SALE_ROW_H;
        int rowsH   = h - titleH - headerH - 3;
        int visibleRows = Math.max(1, rowsH / rowH);

        // The scroll is consumed only over the table; anywhere else it goes to the superclass.
        if (inside(mouseX, mouseY, x, y, w, h)) {
            int maxScroll = Math.max(0, saleHistory.size() - visibleRows);
            // Positive verticalAmount (scroll up) moves towards the first row
            saleScroll -= (int) Math.signum(verticalAmount);
            saleScroll = Math.max(0, Math.min(saleScroll, maxScroll));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void drawSaleScrollbar(class_332 g, int x, int y, int h, int scroll, int maxScroll, int visibleRows) {
        g.method_25294(x, y, x + 3, y + h, 0x66174573);
        // Thumb height matches the visible share, at least 12: track 44, 3 visible of 10 gives 13.
        int thumbH = Math.max(12, h * visibleRows / Math.max(visibleRows, saleHistory.size()));
        int travel = Math.max(1, h - thumbH);
        // Continuing that example, travel is 31, so scroll 7 of 7 puts the thumb at the bottom, y
        // + 31.
        int thumbY = y + Math.round((scroll / (float) maxScroll) * travel);
        g.method_25294(x - 1, thumbY, x + 4, thumbY + thumbH, 0xFF2B7DB5);
        g.method_25294(x, thumbY + 1, x + 3, thumbY + thumbH - 1, CLR_TEXT_CYAN);
    }

    private String trimToWidth(String text, int maxWidth) {
        // Null text becomes an empty string, so callers can pass missing names.
        if (text == null) return "";
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String result = text;
        // Removes one character at a time until the text plus "..." fits; if nothing fits, "..."
        // alone is returned, even when it is wider than maxWidth.
        while (!result.isEmpty() && field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    private String sellerName() {
        // Only owner is checked here; the name itself comes from entry.sellerName.
        if (entry.owner == null) return "Unknown";
        return entry.sellerName;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        // Back area is 24×16 from guiLeft + 12, guiTop + 20, tested before the buy button.
        if (inside(mouseX, mouseY, guiLeft + 12, guiTop + 20, 24, 16)) {
            class_310.method_1551().method_1507(parent); return true;
        }
        // The click is consumed inside the button even when pending or expired, so it never
        // reaches the superclass.
        if (buyBtnX >= 0 && inside(mouseX, mouseY, buyBtnX, buyBtnY, buyBtnW, buyBtnH)) {
            if (!buyPending && !entry.isExpired()) {
                // Pending blocks repeat requests until applyBuyResponse clears it; the
                // "Sending..." text expires on its own after 8 s.
                buyPending = true;
                buyFeedback = "Sending...";
                buyFeedbackColor = CLR_TEXT_CYAN;
                buyFeedbackUntil = System.currentTimeMillis() + 8000;
                // The request names the listing by its owner, putInMerch and kind values.
                ClientPlayNetworking.send(new GtsBuyRequestPacket(entry.owner, entry.putInMerch, entry.kind));
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void renderEntityClipped(class_332 g, class_1297 entity, int x, int y, int w, int h, float delta) {
        g.method_44379(x, y, x + w, y + h);
        // Anchors the entity at the box's horizontal centre, 14 px above its bottom, at scale 22
        // with yaw 180 and pitch 0.
        try { renderEntity(g, entity, x + w / 2, y + h - 14, 22f, 180f, 0f, delta); }
        finally { g.method_44380(); }
    }

    private void renderEntity(class_332 g, class_1297 entity, int centerX, int centerY, float scale, float yaw, float pitch, float delta) {
        class_4587 matrices = g.method_51448();
        matrices.method_22903();
        // Moves the origin to the anchor at depth 100; the negative z scale flips depth for
        // drawing.
        matrices.method_46416(centerX, centerY, 100.0F);
        matrices.method_22905(scale, scale, -scale);
        // The Z turn by pi puts the model upright on screen, then pitch and yaw are applied in
        // that order.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw));
        // The camera orientation passed to the dispatcher is the inverse of the model rotation
        // turned half a revolution about Y.
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        matrices.method_22907(rotation);
        class_308.method_34742();
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_898 dispatcher = mc.method_1561();
            dispatcher.method_24196(cameraOrientation);
            dispatcher.method_3948(false);
            // Yaw and pitch are written to the entity on every frame, so the pose stays fixed
            // whatever its update calls change.
            entity.method_36456(yaw); entity.method_36457(pitch);
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, delta, matrices, g.method_51450(), 15728880);
            g.method_51452(); dispatcher.method_3948(true);
        }
        // The matrix pop and the class_308 call run even when mc is null, keeping the push/pop
        // pairs balanced.
        matrices.method_22909();
        class_308.method_24211();
    }

    private void drawTexture(class_332 g, class_2960 id, int x, int y, int w, int h) {
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, id);
        RenderSystem.enableBlend();
        // Uses the current pose matrix, so any translation or scale in effect also moves the quad.
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // Corners go bottom-left, bottom-right, top-right, top-left with UVs mapping the whole
        // texture once.
        b.method_22918(m, x, y + h, 0.0F).method_22913(0.0F, 1.0F);
        b.method_22918(m, x + w, y + h, 0.0F).method_22913(1.0F, 1.0F);
        b.method_22918(m, x + w, y, 0.0F).method_22913(1.0F, 0.0F);
        b.method_22918(m, x, y, 0.0F).method_22913(0.0F, 0.0F);
        class_286.method_43433(b.method_60800());
        RenderSystem.disableBlend();
    }

    /**
     * Integer Bresenham line made of 1×1 fills, both ends included: (0,0) to (3,1) plots (0,0),
     * (1,0), (2,1), (3,1).
     */
    private void drawLine(class_332 g, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1, err = dx - dy;
        while (true) {
            g.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) return;
            int e2 = 2 * err;
            // Both steps can happen in one pass, which gives a diagonal move.
            if (e2 > -dy) { err -= dy; x1 += sx; }
            if (e2 < dx)  { err += dx; y1 += sy; }
        }
    }

    private void drawScaledText(class_332 g, String text, float x, float y, float scale, int color) {
        class_4587 m = g.method_51448();
        m.method_22903();
        m.method_22905(scale, scale, scale);
        // Coordinates are divided by the scale so text lands where the caller asked: x = 100 at
        // 0.62 gives 161, drawn at about 99.8; the int cast can shift it by up to one scaled
        // pixel.
        int sx = (int) (x / scale), sy = (int) (y / scale);
        // The translucent black copy one scaled pixel down and right is drawn first, so the
        // coloured text sits over its shadow.
        g.method_51433(field_22793, text, sx + 1, sy + 1, 0x66000000, false);
        g.method_51433(field_22793, text, sx, sy, color, false);
        m.method_22909();
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges fall outside the rectangle.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * time is the display string shown in the table and tooltip; soldAt only orders the chart.
     */
    @Environment(EnvType.CLIENT) private record SaleEntry(String time, String seller, String buyer, int price, long soldAt) {}
    /**
     * x and y are screen positions from the current frame; ago holds the sale's time string, and
     * buyer is carried along but not shown in the tooltip.
     */
    @Environment(EnvType.CLIENT) private record ChartPoint(int x, int y, int price, String ago, String seller, String buyer) {}
}
