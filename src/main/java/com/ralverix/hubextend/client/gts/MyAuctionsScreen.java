/*
 * Shows the player's own GTS listings in a fixed 432×270 panel and lets them withdraw one at a
 * time. When the screen initialises it sends a request packet and clears its state.
 * applyMyAuctions then fills `entries`, turning each remaining-time string into an absolute expiry
 * timestamp, and builds Pokémon preview entities into `previewCache`. Each tick purges expired
 * entries and advances the preview entities. Rendering and click handling compute the same card
 * and button rectangles independently. A withdraw click sets `removePending` until
 * applyRemoveResponse clears it, and a successful result triggers a full refetch.
 */
package com.ralverix.hubextend.client.gts;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.JsonOps;
import com.ralverix.customgts.packets.GtsRemoveListingRequestPacket;
import com.ralverix.customgts.packets.GtsRemoveListingResponsePacket;
import com.ralverix.customgts.packets.MyAuctionsResponsePacket;
import com.ralverix.customgts.packets.RequestMyAuctionsPacket;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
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
import net.minecraft.class_898;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * All drawing and hit-testing coordinates are offsets from guiLeft/guiTop, so the whole layout
 * moves together when the window size changes.
 */
@Environment(EnvType.CLIENT)
public class MyAuctionsScreen extends class_437 {
    private static final int GUI_W = 432;
    private static final int GUI_H = 270;
    private static final int MARGIN_X = 22;
    private static final int GRID_TOP = 54;
    private static final int FOOTER_Y = 228;

    /**
     * The grid fits inside the panel: horizontally 22 + 190 + 8 + 190 = 410, leaving 22 px on the
     * right, and vertically 54 + 4×39 + 3×4 = 222, which ends just above FOOTER_Y at 228.
     */
    private static final int CARD_W = 190;
    private static final int CARD_H = 39;
    private static final int COLS = 2;
    private static final int ROWS = 4;
    private static final int GAP_X = 8;
    private static final int GAP_Y = 4;
    /**
     * Eight cards per page; page p shows entries from index 8p up to, but not including, 8p + 8.
     */
    private static final int PER_PAGE = COLS * ROWS;

    private static final class_2960 GTS_PANEL_TEXTURE =
            new class_2960("hubextend", "textures/gui/gts_panel_navy.png");
    private static final class_2960 COIN_ICON_TEXTURE =
            new class_2960("hubextend", "textures/gui/coin_icon.png");

    /**
     * Colours are ARGB with alpha in the top byte, so the 0x55-prefixed glow is partly transparent
     * while the 0xFF ones are opaque.
     */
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
    private static final int CLR_RED_DIM = 0xFF8E2A2A;
    private static final int CLR_GREEN = 0xFF55E580;

    /**
     * Restored by both the header back arrow and the footer Back button.
     */
    private final class_437 parent;

    private int guiLeft;
    private int guiTop;
    /**
     * Zero-based page index; drawGrid clamps it down when the list shrinks, and the arrow buttons
     * wrap it around.
     */
    private int page = 0;

    private final List<MyEntry> entries = new ArrayList<>();
    /**
     * Keyed by object identity, and MyEntry defines no equals, so every rebuild of `entries`
     * creates new keys; the cache must therefore be cleared whenever `entries` is.
     */
    private final IdentityHashMap<MyEntry, PokemonEntity> previewCache = new IdentityHashMap<>();

    /**
     * While true, drawGrid shows only the loading message, and the cards and withdraw buttons are
     * neither drawn nor clickable until a response arrives.
     */
    private boolean loading = true;

    /**
     * Only one withdraw is in flight at a time; while this is set, grid clicks are swallowed and
     * button hover is suppressed.
     */
    private boolean removePending = false;
    /**
     * The exact entry object clicked, used to show "..." on its button and to remove it locally on
     * a successful response.
     */
    private MyEntry pendingRemoval = null;

    private String feedback = null;
    private int feedbackColor = CLR_TEXT_LIGHT;
    /**
     * Absolute wall-clock deadline in milliseconds; drawFeedback compares against it and drops the
     * toast once it has passed.
     */
    private long feedbackUntil = 0L;

    /**
     * Counts ticks so the expiry purge runs on every 20th tick instead of on every tick.
     */
    private int purgeTickCounter = 0;

    public MyAuctionsScreen(class_437 parent) {
        super(class_2561.method_43470("My Auctions"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Centres the panel with integer division; for example, a width of 854 gives (854 − 432) /
        // 2 = 211.
        this.guiLeft = (this.field_22789 - GUI_W) / 2;
        this.guiTop = (this.field_22790 - GUI_H) / 2;
        requestMyAuctions();
    }

    /**
     * Clearing before sending makes stale cards vanish and shows the loading message until
     * applyMyAuctions replaces the list.
     */
    private void requestMyAuctions() {
        loading = true;
        entries.clear();
        previewCache.clear();
        ClientPlayNetworking.send(new RequestMyAuctionsPacket());
    }

    /**
     * Replaces the whole list from a response packet and computes expiry locally so the countdown
     * keeps moving without further packets.
     */
    public void applyMyAuctions(MyAuctionsResponsePacket packet) {
        entries.clear();
        previewCache.clear();
        loading = false;
        long now = System.currentTimeMillis();
        for (var e : packet.entries()) {
            int seconds = AuctionHouseScreen.TimeUtil.parseTimeLeft(e.timeLeft());
            // The 1000L promotes the product to long; for example, a timeLeft parsing to 3600 s at
            // time N gives expiresAt = N + 3,600,000.
            long expiresAt = now + (seconds * 1000L);
            entries.add(new MyEntry(e.owner(), e.sellerName(), e.putInMerch(),
                    e.kind(), e.displayName(), e.species(), e.price(), e.stack(), expiresAt));
        }
        // Runs after the list is filled because the previews are keyed by the new entry objects.
        rebuildPreviewCache();
    }

    /**
     * Shows the server's message for 4 s in green or red and releases the withdraw lock whatever
     * the outcome.
     */
    public void applyRemoveResponse(GtsRemoveListingResponsePacket packet) {
        removePending = false;
        feedback = packet.message();
        feedbackColor = packet.success() ? CLR_GREEN : CLR_RED;
        feedbackUntil = System.currentTimeMillis() + 4000;
        // List.remove uses equals, which falls back to identity here, so only the clicked object
        // is dropped; on failure the list is left as it was.
        if (packet.success() && pendingRemoval != null) {
            entries.remove(pendingRemoval);
            previewCache.remove(pendingRemoval);
        }
        pendingRemoval = null;
        // Queued on the client executor rather than run inline; a success still reloads the full
        // list from the server even when no local entry was pending.
        class_310.method_1551().execute(() -> {
            if (packet.success()) {
                requestMyAuctions();
            }
        });
    }

    /**
     * Only "pokemon" entries with a non-blank species string get an entity; the others, and any
     * whose creation returns null, fall back to their item stack icon in drawCard.
     */
    private void rebuildPreviewCache() {
        previewCache.clear();
        for (MyEntry entry : entries) {
            if (!"pokemon".equalsIgnoreCase(entry.kind)) continue;
            if (entry.species == null || entry.species.isBlank()) continue;
            PokemonEntity ent = createPokemonPreview(entry.species);
            if (ent != null) {
                previewCache.put(entry, ent);
            }
        }
    }

    /**
     * The species field holds a JSON-encoded Pokemon, which is decoded with the Pokemon codec,
     * rebuilt at level 1 with the same species, aspects and shininess, and spawned into the client
     * world. Returns null if there is no world, if createEntity yields nothing, or if any step
     * throws, such as bad JSON or a failed decode.
     */
    private PokemonEntity createPokemonPreview(String speciesJson) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        try {
            JsonElement element = JsonParser.parseString(speciesJson);
            Pokemon pokemon = Pokemon.getCODEC().decode(JsonOps.INSTANCE, element).getOrThrow().getFirst();
            PokemonProperties props = new PokemonProperties();
            props.setSpecies(pokemon.getSpecies().getResourceIdentifier().method_12832());
            props.setLevel(1);
            props.setAspects(pokemon.getAspects());
            props.setShiny(pokemon.getShiny());
            PokemonEntity entity = props.createEntity(mc.field_1687);
            if (entity == null) return null;
            // Species, spawn direction and aspects are also written into the entity's tracked data
            // after creation, alongside the properties used to create it.
            entity.method_5841().method_12778(
                    PokemonEntity.Companion.getSPECIES(),
                    pokemon.getSpecies().getResourceIdentifier().method_12832()
            );
            entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180.0f);
            entity.method_5841().method_12778(
                    PokemonEntity.Companion.getASPECTS(),
                    pokemon.getAspects()
            );
            // Turns the model to yaw 180 with level pitch; renderEntity sets yaw and pitch again
            // on every frame.
            entity.method_36456(180.0f);
            entity.method_36457(0.0f);
            entity.method_18382();
            return entity;
        } catch (Throwable t) {
            System.err.println("[MyAuctionsScreen] Failed to create preview: " + t.getMessage());
            return null;
        }
    }

    /**
     * Once per 20 ticks, expired entries are dropped from both the list and the cache. Every tick,
     * each cached preview entity is advanced so its animation runs, and any entity whose tick
     * throws is discarded.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        // Pre-increment: the purge fires on the 20th call, then the counter restarts from zero.
        if (++purgeTickCounter >= 20) {
            purgeTickCounter = 0;
            Iterator<MyEntry> it = entries.iterator();
            while (it.hasNext()) {
                MyEntry e = it.next();
                if (e.isExpired()) {
                    it.remove();
                    previewCache.remove(e);
                }
            }
        }
        // Removing through the iterator is what allows a broken preview to be dropped in the
        // middle of the loop without a concurrent-modification error.
        Iterator<Map.Entry<MyEntry, PokemonEntity>> it = previewCache.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            PokemonEntity ent = entry.getValue();
            try {
                ent.method_5773();
                ent.method_5670();
            } catch (Throwable t) {
                System.err.println("[MyAuctionsScreen] Removing broken preview: " + t.getMessage());
                it.remove();
            }
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draw order matters: later calls paint over earlier ones. The feedback toast comes after
        // the grid so it overlaps the cards, and super runs first, drawing the background.
        super.method_25394(g, mouseX, mouseY, delta);
        // Stretches the whole panel image to exactly GUI_W × GUI_H.
        drawTexture(g, GTS_PANEL_TEXTURE, guiLeft, guiTop, GUI_W, GUI_H);
        drawHeader(g, mouseX, mouseY);
        drawGrid(g, mouseX, mouseY, delta);
        drawFooter(g, mouseX, mouseY);
        drawFeedback(g);
    }

    private void drawHeader(class_332 g, int mouseX, int mouseY) {
        // This hover box is 20 px wide, while the click box in method_25402 is 24 px wide.
        boolean hoverBack = inside(mouseX, mouseY, guiLeft + 12, guiTop + 20, 20, 16);
        int arrowColor = hoverBack ? CLR_TEXT_CYAN : CLR_TEXT_LIGHT;
        drawBackArrow(g, guiLeft + 14, guiTop + 25, arrowColor);

        drawScaledText(g, "§b§lMY AUCTIONS", guiLeft + MARGIN_X + 8, guiTop + 36, 0.78f, CLR_TEXT_GOLD);

        // Pluralises by count: 1 gives "1 listing", and 0 or 2 give "0 listings" and "2 listings".
        String count = entries.size() + " listing" + (entries.size() == 1 ? "" : "s");
        // The width is multiplied by the draw scale so the text's right edge lands at GUI_W −
        // MARGIN_X.
        float cw = this.field_22793.method_1727(count) * 0.6f;
        drawScaledText(g, count, guiLeft + GUI_W - MARGIN_X - cw, guiTop + 40, 0.6f, CLR_TEXT_CYAN);
    }

    private void drawBackArrow(class_332 g, int x, int y, int color) {
        g.method_25294(x, y, x + 2, y + 2, color);
        g.method_25294(x + 2, y - 2, x + 4, y + 4, color);
        g.method_25294(x + 4, y - 4, x + 6, y + 6, color);
        g.method_25294(x + 6, y - 1, x + 11, y + 3, color);
    }

    private void drawGrid(class_332 g, int mouseX, int mouseY, float delta) {
        if (loading) {
            String msg = "§bLoading your auctions...";
            // The regex removes each § plus the character after it, so only the visible characters
            // are measured for centring.
            float w = this.field_22793.method_1727(msg.replaceAll("§.", "")) * 0.80f;
            drawScaledText(g, msg, guiLeft + GUI_W / 2.0f - w / 2, guiTop + GUI_H / 2.0f - 6, 0.80f, CLR_TEXT_CYAN);
            return;
        }
        // If the list shrinks below page * PER_PAGE, the page is pulled back to the last one so
        // the range is never empty.
        if (page > getMaxPage()) page = getMaxPage();
        if (entries.isEmpty()) {
            String msg = "§7You have no active listings.";
            float w = this.field_22793.method_1727(msg.replaceAll("§.", "")) * 0.78f;
            drawScaledText(g, msg, guiLeft + GUI_W / 2.0f - w / 2, guiTop + GUI_H / 2.0f - 6, 0.78f, CLR_TEXT_LIGHT);
            return;
        }

        // For example, 11 entries on page 1 give start 8 and end min(16, 11) = 11, so three cards
        // are drawn.
        int start = page * PER_PAGE;
        int end = Math.min(start + PER_PAGE, entries.size());

        int baseX = guiLeft + MARGIN_X;
        int baseY = guiTop + GRID_TOP;

        for (int i = start; i < end; i++) {
            MyEntry entry = entries.get(i);
            int local = i - start;
            // Fills row by row; local index 5 gives column 1 and row 2, so x = baseX + 198 and y =
            // baseY + 86.
            int col = local % COLS;
            int row = local / COLS;
            int x = baseX + col * (CARD_W + GAP_X);
            int y = baseY + row * (CARD_H + GAP_Y);
            drawCard(g, entry, x, y, mouseX, mouseY, delta);
        }
    }

    private void drawCard(class_332 g, MyEntry entry, int x, int y, int mouseX, int mouseY, float delta) {
        // Hover switches all three panel colours to their brighter variants.
        boolean hover = inside(mouseX, mouseY, x, y, CARD_W, CARD_H);
        softPanel(g, x, y, CARD_W, CARD_H,
                hover ? CLR_PANEL_TOP_H : CLR_PANEL_TOP,
                hover ? CLR_PANEL_BOT_H : CLR_PANEL_BOT,
                hover ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT);

        int previewX = x + 3;
        int previewY = y + 3;
        int previewW = 34;
        int previewH = 33;
        // Preview well: a vertical gradient with a dark top and left edge and a lighter bottom and
        // right edge, so it looks inset.
        g.method_25296(previewX, previewY, previewX + previewW, previewY + previewH,
                CLR_PREVIEW_TOP, CLR_PREVIEW_BOT);
        g.method_25294(previewX, previewY, previewX + previewW, previewY + 1, CLR_BORDER_LO);
        g.method_25294(previewX, previewY, previewX + 1, previewY + previewH, CLR_BORDER_LO);
        g.method_25294(previewX, previewY + previewH - 1, previewX + previewW, previewY + previewH, CLR_BORDER_SOFT);
        g.method_25294(previewX + previewW - 1, previewY, previewX + previewW, previewY + previewH, CLR_BORDER_SOFT);

        // If rendering the entity throws, its cache entry is removed so later frames go straight
        // to the item fallback, and the stack icon is drawn for this frame.
        PokemonEntity pokemon = previewCache.get(entry);
        if (pokemon != null) {
            try {
                renderEntityClipped(g, pokemon, previewX, previewY, previewW, previewH, delta);
            } catch (Throwable t) {
                previewCache.remove(entry);
                if (!entry.stack.method_7960()) {
                    g.method_51427(entry.stack, previewX + 9, previewY + 8);
                }
            }
        } else if (!entry.stack.method_7960()) {
            g.method_51427(entry.stack, previewX + 9, previewY + 8);
            // Only this fallback branch also draws the stack's decoration with the font.
            g.method_51431(this.field_22793, entry.stack, previewX + 9, previewY + 8);
        }

        int textX = x + 42;
        // Trimmed to 100 px at full size before drawing at 0.62 scale.
        drawScaledText(g, trim(entry.name, 100), textX, y + 4, 0.62f, CLR_TEXT_CYAN);

        // Locale.US fixes comma grouping, so 1234567 becomes "1,234,567 coins" whatever the system
        // locale.
        String coinText = String.format(Locale.US, "%,d coins", entry.price);
        drawScaledText(g, coinText, textX, y + 14, 0.60f, CLR_TEXT_GOLD);

        // Recomputed every frame from expiresAt, so the text counts down between ticks.
        String live = entry.liveTimeText();
        drawScaledText(g, "§7" + live, textX, y + 24, 0.55f, 0xFFB0C8E0);

        String kindBadge = "pokemon".equalsIgnoreCase(entry.kind) ? "POKEMON" : "ITEM";
        drawScaledText(g, "§8" + kindBadge, textX, y + 32, 0.50f, 0xFF7F8EA3);

        int btnW = 52;
        int btnH = 31;
        int btnX = x + CARD_W - btnW - 4;
        int btnY = y + 4;
        // Hover is off on every card while a withdraw is pending; the "..." state applies only to
        // the card whose request is in flight.
        boolean btnHover = !removePending && inside(mouseX, mouseY, btnX, btnY, btnW, btnH);
        drawWithdrawButton(g, btnX, btnY, btnW, btnH, btnHover,
                removePending && pendingRemoval == entry);
    }

    /**
     * A translucent one-pixel line under the button acts as a drop shadow. The pending state
     * replaces the red styling with grey and shows "...".
     */
    private void drawWithdrawButton(class_332 g, int x, int y, int w, int h, boolean hover, boolean pending) {
        g.method_25294(x + 1, y + h, x + w, y + h + 1, 0x66000000);
        if (pending) {
            g.method_25296(x, y, x + w, y + h, 0xFF3A3A3A, 0xFF1A1A1A);
            drawBorder(g, x, y, w, h, 0xFF666666);
            drawScaledTextCentered(g, "...", x, y, w, h, 0.70f, CLR_TEXT_LIGHT);
            return;
        }
        int top = hover ? 0xFFB04040 : 0xFF6E2020;
        int bot = hover ? 0xFF6E2020 : 0xFF3A0A0A;
        g.method_25296(x, y, x + w, y + h, top, bot);
        int hi = hover ? 0xFFFF7070 : CLR_RED;
        int lo = 0xFF3A0A0A;
        g.method_25294(x, y, x + w, y + 1, hi);
        g.method_25294(x, y, x + 1, y + h, hi);
        g.method_25294(x, y + h - 1, x + w, y + h, lo);
        g.method_25294(x + w - 1, y, x + w, y + h, lo);
        // A translucent white line just inside the top edge gives a highlight.
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0x55FFFFFF);
        if (hover) {
            int glow = 0x44FF5A5A;
            g.method_25294(x - 1, y, x, y + h, glow);
            g.method_25294(x + w, y, x + w + 1, y + h, glow);
        }
        drawScaledTextCentered(g, "✕ WITHDRAW", x, y, w, h, 0.62f, 0xFFFFFFFF);
    }

    private void drawFooter(class_332 g, int mouseX, int mouseY) {
        int y = guiTop + FOOTER_Y;
        int center = guiLeft + GUI_W / 2;
        // These rectangles must match the hit tests in method_25402; moving a button here without
        // changing that method leaves it unclickable.
        softButton(g, guiLeft + MARGIN_X, y, 60, 14, "Back", mouseX, mouseY);
        softButton(g, guiLeft + MARGIN_X + 64, y, 60, 14, "Refresh", mouseX, mouseY);
        int maxPage = getMaxPage();
        // "<" spans center−44 to center−28 and ">" spans center+28 to center+44, so the 50 px page
        // plate at center−25 sits between them with 3 px gaps.
        softButton(g, center - 44, y, 16, 14, "<", mouseX, mouseY);
        softButton(g, center + 28, y, 16, 14, ">", mouseX, mouseY);
        int plateX = center - 25;
        int plateW = 50;
        g.method_25296(plateX, y, plateX + plateW, y + 14, 0xFF0B1830, 0xFF112646);
        g.method_25294(plateX, y, plateX + plateW, y + 1, CLR_BORDER_LO);
        g.method_25294(plateX, y + 13, plateX + plateW, y + 14, CLR_BORDER_SOFT);
        // Shown one-based; with no entries getMaxPage is 0, so the plate reads "Page 1/1".
        String pageText = "Page " + (page + 1) + "/" + (maxPage + 1);
        float ptw = this.field_22793.method_1727(pageText) * 0.65f;
        drawScaledText(g, pageText, plateX + (plateW - ptw) / 2.0f, y + 4, 0.65f, CLR_TEXT_LIGHT);
    }

    private void drawFeedback(class_332 g) {
        if (feedback == null) return;
        // Expiry is handled lazily here during rendering, not in the tick method.
        if (System.currentTimeMillis() >= feedbackUntil) {
            feedback = null;
            return;
        }
        // Sized to the text plus 8 px of padding on each side, centred horizontally and placed 10
        // px above the panel's bottom edge.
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

    /**
     * Handles the left button only. Checks run in order: back arrow, footer buttons, then withdraw
     * buttons. The grid geometry below repeats drawGrid and drawCard, so any layout change must be
     * made in both places.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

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
        if (inside(mouseX, mouseY, guiLeft + MARGIN_X + 64, footerY, 60, 14)) {
            requestMyAuctions();
            return true;
        }
        if (inside(mouseX, mouseY, center - 44, footerY, 16, 14)) {
            // Going back from page 0 wraps to the last page.
            page--;
            if (page < 0) page = getMaxPage();
            return true;
        }
        if (inside(mouseX, mouseY, center + 28, footerY, 16, 14)) {
            // Going forward past the last page wraps to page 0.
            page++;
            if (page > getMaxPage()) page = 0;
            return true;
        }
        // Navigation above still works during a pending withdraw, but further withdraw clicks are
        // consumed without effect.
        if (removePending) return true;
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
            // Owner, putInMerch and kind are sent to identify the listing. The 8 s
            // "Withdrawing..." toast is normally replaced by applyRemoveResponse's 4 s result
            // message.
            if (inside(mouseX, mouseY, btnX, btnY, btnW, btnH)) {
                MyEntry entry = entries.get(i);
                removePending = true;
                pendingRemoval = entry;
                feedback = "Withdrawing...";
                feedbackColor = CLR_TEXT_CYAN;
                feedbackUntil = System.currentTimeMillis() + 8000;
                ClientPlayNetworking.send(
                        new GtsRemoveListingRequestPacket(entry.owner, entry.putInMerch, entry.kind));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Zero-based index of the last page: 8 entries give 7 / 8 = 0, and 9 entries give 8 / 8 = 1.
     */
    private int getMaxPage() {
        if (entries.isEmpty()) return 0;
        return Math.max(0, (entries.size() - 1) / PER_PAGE);
    }

    /**
     * Draws a gradient panel with a highlighted top and left edge, a dark bottom and right edge,
     * and a faint glow line just under the top edge.
     */
    private void softPanel(class_332 g, int x, int y, int w, int h, int top, int bottom, int borderHi) {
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
        // allows (60 − 6) / 0.58 ≈ 93 units.
        String t = trim(text, (int) ((w - 6) / 0.58f));
        float tw = this.field_22793.method_1727(t) * 0.58f;
        // For a 14 px button the text sits at y + (14 − 6) / 2 + 1 = y + 5.
        drawScaledText(g, t, x + (w - tw) / 2.0f, y + (h - 6) / 2.0f + 1f, 0.58f, color);
    }

    private void drawBorder(class_332 g, int x, int y, int w, int h, int c) {
        g.method_25294(x, y, x + w, y + 1, c);
        g.method_25294(x, y + h - 1, x + w, y + h, c);
        g.method_25294(x, y, x + 1, y + h, c);
        g.method_25294(x + w - 1, y, x + w, y + h, c);
    }

    /**
     * Clips the entity to the preview well. The finally block ends the clip even when rendering
     * throws, which drawCard relies on when it catches the error.
     */
    private void renderEntityClipped(class_332 g, class_1297 entity,
                                     int x, int y, int w, int h, float delta) {
        g.method_44379(x, y, x + w, y + h);
        try {
            // The model's anchor is at the box's horizontal centre, 5 px above its bottom edge,
            // drawn at scale 11 facing yaw 180.
            renderEntity(g, entity, x + w / 2, y + h - 5, 11f, 180f, 0f, delta);
        } finally {
            g.method_44380();
        }
    }

    /**
     * Renders an entity into the GUI. The pose is translated 100 forward in z and scaled with a
     * negated z axis, then rotated by π about Z to flip the model upright for screen coordinates,
     * followed by the requested pitch and yaw. The conjugate of that rotation, turned another π,
     * is given to the dispatcher as the camera orientation. Shadows are turned off for the draw
     * and back on afterwards.
     */
    private void renderEntity(class_332 g, class_1297 entity,
                              int centerX, int centerY, float scale, float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416((float) centerX, (float) centerY, 100f);
        pose.method_22905(scale, scale, -scale);

        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        pose.method_22907(rotation);

        // These two class_308 calls bracket the entity draw and must stay paired so lighting state
        // does not leak into later GUI drawing.
        class_308.method_34742();
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_898 dispatcher = mc.method_1561();
            dispatcher.method_24196(cameraOrientation);
            dispatcher.method_3948(false);
            entity.method_36456(yaw);
            entity.method_36457(pitch);
            // 15728880 is full brightness
            dispatcher.method_3954(entity, 0, 0, 0, 0f, delta, pose, g.method_51450(), 15728880);
            // Flushes the buffered entity geometry while this pose and lighting are still in
            // effect, before they are popped and restored.
            g.method_51452();
            dispatcher.method_3948(true);
        }
        pose.method_22909();
        class_308.method_24211();
    }

    /**
     * Draws the texture as one quad with the full 0–1 UV range on the current pose matrix.
     * Blending is enabled for the draw and disabled after it.
     */
    private void drawTexture(class_332 g, class_2960 texture, int x, int y, int width, int height) {
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1585);
        // The vertices go bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom
        // so the image is not flipped.
        buffer.method_22918(matrix, (float) x, (float) (y + height), 0f).method_22913(0f, 1f);
        buffer.method_22918(matrix, (float) (x + width), (float) (y + height), 0f).method_22913(1f, 1f);
        buffer.method_22918(matrix, (float) (x + width), (float) y, 0f).method_22913(1f, 0f);
        buffer.method_22918(matrix, (float) x, (float) y, 0f).method_22913(0f, 0f);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    /**
     * The pose is scaled and the position divided by the scale so the text lands at the requested
     * unscaled point; x = 100 at scale 0.5 gives sx = 200, which draws at 100. A translucent black
     * copy offset by one scaled pixel is drawn first as a shadow.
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
        String plain = text.replaceAll("§.", "");
        float tw = this.field_22793.method_1727(plain) * scale;
        // Vertical centring treats the glyph height as 6 × scale.
        drawScaledText(g, text, bx + (bw - tw) / 2f, by + (bh - 6f * scale) / 2f, scale, color);
    }

    /**
     * The right and bottom edges are excluded, so touching rectangles never both match the same
     * point.
     */
    private boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Null gives an empty string. Otherwise, characters are dropped from the end until the text
     * plus "..." fits; if nothing fits, "..." alone is returned.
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
    public boolean method_25421() {
        return false;
    }

    /**
     * An immutable snapshot of one listing from a response, with expiry held as absolute
     * wall-clock milliseconds.
     */
    @Environment(EnvType.CLIENT)
    public static class MyEntry {
        public final UUID owner;
        public final String sellerName;
        /**
         * Sent back together with owner and kind in the remove request to identify the listing.
         */
        public final long putInMerch;
        public final String kind;
        public final String name;
        public final String species;
        public final int price;
        public final class_1799 stack;
        public final long expiresAt;

        public MyEntry(UUID owner, String sellerName, long putInMerch, String kind,
                       String name, String species, int price, class_1799 stack, long expiresAt) {
            this.owner = owner;
            this.sellerName = sellerName;
            this.putInMerch = putInMerch;
            this.kind = kind;
            this.name = name;
            this.species = species;
            this.price = price;
            this.stack = stack;
            this.expiresAt = expiresAt;
        }

        public long secondsLeft() {
            // Integer division truncates, so 1999 ms left gives 1 s, and a past deadline is
            // clamped to 0.
            return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000L);
        }

        public boolean isExpired() {
            // True once less than a full second remains, since secondsLeft rounds down to 0 at
            // that point.
            return secondsLeft() <= 0;
        }

        public String liveTimeText() {
            return AuctionHouseScreen.TimeUtil.formatRemaining(secondsLeft());
        }
    }
}
