/*
 * Shows a paged auction board of server listings and keeps it in step with the server through
 * request and response packets. Each request sends the current page, type filter, sort and search
 * text. The server's answer comes back through applyListings, which replaces the entries and
 * builds one preview entity per Pokémon listing; applyBalance fills in the coin readout. Each tick
 * drops listings whose locally computed end time has passed and advances the preview animations.
 * Rendering and click handling share the same hard-coded rectangles for buttons, dropdowns and
 * grid cells, so a change to one must be made in the other. TimeUtil turns the server's time
 * strings into seconds and back, and AuctionEntry holds one listing together with its wall-clock
 * expiry.
 */
package com.ralverix.hubextend.client.gts;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.JsonOps;
import com.ralverix.customgts.packets.GtsListingsResponsePacket;
import com.ralverix.customgts.packets.RequestGtsListingsPacket;
import com.ralverix.customgts.packets.RequestPlayerBalancePacket;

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
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_898;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Client-only screen; all positions below are offsets from guiLeft/guiTop, which are recomputed
 * each time the screen lays itself out.
 */
@Environment(EnvType.CLIENT)
public class AuctionHouseScreen extends class_437 {

    /**
     * The panel texture is stretched over exactly this 432x270 rectangle, centered in the window.
     */
    private static final int GUI_W = 432;
    private static final int GUI_H = 270;

    /**
     * Left inset of the card grid and right inset of the coin readout: 22 + (3*124 + 2*8) = 410,
     * leaving the same 22 px on the right of the 432-wide panel.
     */
    private static final int MARGIN_X = 22;

    /**
     * Rows start at 54, 97, 140 and 183 (step CARD_H + GAP_Y = 43), so the last card ends at 222,
     * just above the footer row at 228.
     */
    private static final int GRID_TOP = 54;
    private static final int FOOTER_Y = 228;

    private static final int CARD_W = 124;
    private static final int CARD_H = 39;
    private static final int COLS = 3;
    private static final int ROWS = 4;
    private static final int GAP_X = 8;
    // Keep vertical spacing aligned with CARD_H + 4px visual gap.
    private static final int GAP_Y = 4;
    /**
     * Caps how many entries are drawn and hit-tested (12), because the server sends a single page
     * at a time.
     */
    private static final int PER_PAGE = COLS * ROWS;
    private static final class_2960 BUTTON_BID_TEXTURE =
            new class_2960("hubextend", "textures/gui/auction_button_bid_text.png");
    private static final class_2960 GTS_PANEL_TEXTURE =
            new class_2960("hubextend", "textures/gui/gts_panel_navy.png");
    private static final class_2960 COIN_ICON_TEXTURE =
            new class_2960("hubextend", "textures/gui/coin_icon.png");

    /**
     * Zero-based page index; it is shown as page + 1, sent with each request, and overwritten by
     * the page the server reports back.
     */
    private int page;
    /**
     * Kept at 1 or more by applyListings, so getMaxPage never goes below 0.
     */
    private int totalPages = 1;

    private int guiLeft;
    private int guiTop;

    // Navy light palette
    private static final int CLR_PANEL_TOP = -15325107;
    private static final int CLR_PANEL_BOT = -15852230;
    private static final int CLR_PANEL_TOP_H = -14662274;
    private static final int CLR_PANEL_BOT_H = -15455150;
    private static final int CLR_BORDER_SOFT = -12619867;
    private static final int CLR_BORDER_SOFT2 = -10841140;
    private static final int CLR_BORDER_LO = -15984080;
    private static final int CLR_GLOW_TOP = 1428310648;
    private static final int CLR_TEXT_LIGHT = -1378305;
    // Cyan accent text
    private static final int CLR_TEXT_CYAN = -9517313;
    private static final int CLR_TEXT_GOLD = -10163;

    private static final int CLR_PREVIEW_TOP = -15852232;
    private static final int CLR_PREVIEW_BOT = -16115920;

    private static final int CLR_DROP_TOP = -15456694;
    private static final int CLR_DROP_BOT = -15983818;

    /**
     * Frame of the search field relative to the panel; the text widget itself sits inset inside
     * this frame.
     */
    private static final int SEARCH_X = 290;
    private static final int SEARCH_Y = 20;
    private static final int SEARCH_W = 131;
    private static final int SEARCH_H = 16;

    /**
     * Null until the layout method runs, which is why requestListings falls back to an empty
     * query.
     */
    private class_342 searchBox;

    /**
     * Sent verbatim to the server, and compared with equals against the option lists to pick the
     * highlighted dropdown row.
     */
    private String selectedSort = "Time Remaining";
    private String selectedType = "All Types";

    /**
     * Click handling closes one dropdown whenever it opens the other, so at most one of these is
     * true at a time.
     */
    private boolean sortDropdownOpen = false;
    private boolean typeDropdownOpen = false;

    private long playerBalance = 0L;
    /**
     * Until the first balance arrives, the footer shows "..." instead of a number.
     */
    private boolean balanceLoaded = false;

    /**
     * Counts ticks up to 20 so that expiry purging runs once per 20 ticks rather than every tick.
     */
    private int purgeTickCounter = 0;

    private boolean isTickingPreviews = false;

    /**
     * The list order is the row order in the dropdown; getDropdownOption returns an index into
     * this list.
     */
    private final List<String> sortOptions = List.of(
            "Time Remaining",
            "Price: Low",
            "Price: High",
            "Newest"
    );

    private final List<String> typeOptions = List.of(
            "All Types",
            "Pokemon",
            "Pokemon Skins",
            "Items",
            "Pokeballs",
            "Enchants",
            "Blocks",
            "Tools/Armor"
    );

    /**
     * Holds only the current page, in server order; the list index decides the grid cell (index 7
     * goes to column 1, row 2).
     */
    private final List<AuctionEntry> entries = new ArrayList<>();
    // No cycling: keep a single live preview entity per entry.
    private final IdentityHashMap<AuctionEntry, PokemonEntity> pokemonPreviewCache = new IdentityHashMap<>();

    public AuctionHouseScreen() {
        super(class_2561.method_43470("Auction House"));
    }

    @Override
    protected void method_25426() {
        // Centers the panel, for example a 854-wide window gives (854 - 432) / 2 = 211.
        guiLeft = (this.field_22789 - GUI_W) / 2;
        guiTop = (this.field_22790 - GUI_H) / 2;

        // Inset so the magnifier icon doesn't touch the border.
        searchBox = new class_342(
                this.field_22793,
                guiLeft + SEARCH_X + 14,
                guiTop + SEARCH_Y + 4,
                SEARCH_W - 20,
                10,
                class_2561.method_43470("Search")
        );

        searchBox.method_1858(false);
        searchBox.method_1880(32);
        searchBox.method_1868(-1);
        searchBox.method_1860(0xFF8FB8E0);

        searchBox.method_47404(class_2561.method_43470("Search..."));
        // Registering the box as a child lets the base render draw it and route keyboard and mouse
        // input to it.
        this.method_37063(searchBox);

        // Reopening the screen starts empty until the server's fresh answer arrives, so no stale
        // preview entities are left over.
        entries.clear();
        pokemonPreviewCache.clear();

        // Every text change resets to the first page and sends a new request, so typing produces
        // one request per keystroke.
        searchBox.method_1863(value -> {
            page = 0;
            requestListings();
        });

        requestListings();
        requestBalance();
    }

    /**
     * Nothing changes locally here; the displayed entries change only when the response reaches
     * applyListings.
     */
    private void requestListings() {
        ClientPlayNetworking.send(new RequestGtsListingsPacket(
                page,
                selectedType,
                selectedSort,
                searchBox == null ? "" : searchBox.method_1882()
        ));
    }

    private void requestBalance() {
        ClientPlayNetworking.send(new RequestPlayerBalancePacket());
    }

    /**
     * Called from outside when the balance response arrives; after it, the footer shows the
     * formatted value.
     */
    public void applyBalance(long balance) {
        playerBalance = balance;
        balanceLoaded = true;
    }

    /**
     * Builds entities only for entries carrying species JSON; a null result from
     * createPokemonPreview leaves that entry uncached, so its card draws the stack icon instead.
     */
    private void rebuildPokemonPreviewCache() {
        pokemonPreviewCache.clear();

        for (AuctionEntry entry : entries) {
            if (entry.pokemonSpecies == null) {
                continue;
            }

            PokemonEntity entity = createPokemonPreview(entry.pokemonSpecies);
            if (entity != null) {
                pokemonPreviewCache.put(entry, entity);
            }
        }
    }

    /**
     * Accepts an entry only if it has a name and a positive remaining time, plus species JSON when
     * its kind is "pokemon" (in any case) or a non-empty stack otherwise. For example "expired"
     * parses to 0 and is rejected, and a Pokémon entry without species is rejected even if it has
     * a stack.
     */
    private boolean isValidServerEntry(GtsListingsResponsePacket.Entry e) {
        if (e == null) return false;

        if (e.displayName() == null || e.displayName().isBlank()) return false;
        if (e.timeLeft() == null || e.timeLeft().isBlank()) return false;

        int secondsLeft = TimeUtil.parseTimeLeft(e.timeLeft());
        if (secondsLeft <= 0) return false;

        boolean isPokemon = "pokemon".equalsIgnoreCase(e.kind());
        boolean hasSpecies = e.species() != null && !e.species().isBlank();
        boolean hasStack = e.stack() != null && !e.stack().method_7960();

        if (isPokemon && hasSpecies) return true;
        if (!isPokemon && hasStack) return true;

        return false;
    }

    /**
     * Replaces the whole page with the server's data. A reported totalPages of 0 becomes 1, so the
     * footer still reads "Page 1/1". The preview cache is rebuilt only after every entry has been
     * added.
     */
    public void applyListings(GtsListingsResponsePacket packet) {
        entries.clear();
        pokemonPreviewCache.clear();

        page = packet.page();
        totalPages = Math.max(1, packet.totalPages());

        // One timestamp is taken for the whole batch, so entries with equal server times also
        // expire together.
        long now = System.currentTimeMillis();

        for (GtsListingsResponsePacket.Entry e : packet.entries()) {
            if (!isValidServerEntry(e)) {
                continue; // don't even add broken / expired entries
            }

            // For "2h 5m" this gives 7500 s, so expiresAt = now + 7,500,000 ms; the price 1234567
            // is rendered as "1,234,567".
            int secondsLeft = TimeUtil.parseTimeLeft(e.timeLeft());
            // Item entries get a blank IV string, which makes the card skip its IV line.
            String ivs = "";
            String price = String.format(Locale.US, "%,d", e.price());
            long expiresAt = now + (secondsLeft * 1000L);

            if (e.kind().equalsIgnoreCase("pokemon")) {
                // Pokémon entries also keep the stack, which the card draws if the preview entity
                // is missing or fails to render.
                entries.add(AuctionEntry.pokemon(
                        e.owner(),
                        e.sellerName(),
                        e.putInMerch(),
                        e.displayName(),
                        e.species(),
                        price,
                        e.ivs(),
                        e.timeLeft(),
                        e.buyable(),
                        e.stack(),
                        expiresAt
                ));
            } else {
                entries.add(AuctionEntry.item(
                        e.owner(),
                        e.sellerName(),
                        e.putInMerch(),
                        e.displayName(),
                        price,
                        ivs,
                        e.timeLeft(),
                        e.buyable(),
                        e.stack(),
                        expiresAt
                ));
            }
        }

        rebuildPokemonPreviewCache();
    }

    /**
     * Removes each expired entry from both the list and the cache, so its preview entity also
     * stops being ticked; the iterator's remove avoids a concurrent-modification failure.
     */
    private void purgeExpiredEntries() {
        Iterator<AuctionEntry> it = entries.iterator();
        while (it.hasNext()) {
            AuctionEntry entry = it.next();
            if (entry.isExpired()) {
                it.remove();
                pokemonPreviewCache.remove(entry);
            }
        }
    }

    /**
     * Returns null when there is no client world or the JSON is blank. Otherwise it decodes the
     * full Pokémon with its codec and copies only the species, aspects and shiny flag into fresh
     * level-1 properties. It then creates the entity, writes the species, a 180° spawn direction
     * and the aspects into the entity's synced data, and turns it to 180° with zero pitch. Any
     * failure is logged and gives null.
     */
    private PokemonEntity createPokemonPreview(String speciesJson) {
        class_310 mc = class_310.method_1551();

        if (mc.field_1687 == null || speciesJson == null || speciesJson.isBlank()) {
            return null;
        }

        try {
            JsonElement element =
                    JsonParser.parseString(speciesJson);

            Pokemon pokemon = Pokemon.getCODEC().decode(
                    JsonOps.INSTANCE,
                    element
            ).getOrThrow().getFirst();

            PokemonProperties props = new PokemonProperties();
            // The properties take the species as a plain string taken from the species identifier
            // rather than the species object.
            props.setSpecies(pokemon.getSpecies().getResourceIdentifier().method_12832());
            props.setLevel(1);
            props.setAspects(pokemon.getAspects());
            props.setShiny(pokemon.getShiny());

            PokemonEntity entity = props.createEntity(mc.field_1687);

            if (entity == null) {
                return null;
            }

            entity.method_5841().method_12778(
                    PokemonEntity.Companion.getSPECIES(),
                    pokemon.getSpecies().getResourceIdentifier().method_12832()
            );

            entity.method_5841().method_12778(
                    PokemonEntity.Companion.getSPAWN_DIRECTION(),
                    180.0F
            );

            entity.method_5841().method_12778(
                    PokemonEntity.Companion.getASPECTS(),
                    pokemon.getAspects()
            );

            entity.method_36456(180.0F);
            entity.method_36457(0.0F);
            entity.method_18382();

            return entity;
        } catch (Throwable t) {
            System.err.println("[AuctionHouseScreen] Failed to create Pokemon preview: " + t.getMessage());
            return null;
        }
    }

    /**
     * Runs the expiry purge every 20th call, then advances every cached preview. A preview that
     * throws is removed through the iterator, so later ticks and renders skip it.
     */
    @Override
    public void method_25393() {
        super.method_25393();

        // Purge expired listings once every 20 ticks.
        if (++purgeTickCounter >= 20) {
            purgeTickCounter = 0;
            purgeExpiredEntries();
        }

        // Keep every preview entity ticking so its animation advances.
        isTickingPreviews = true;
        // The finally block resets the flag even if a preview throws something outside the inner
        // catch.
        try {
            // Use entrySet iterator so we can safely remove broken entries mid-tick.
            Iterator<Map.Entry<AuctionEntry, PokemonEntity>> it =
                    pokemonPreviewCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<AuctionEntry, PokemonEntity> mapEntry = it.next();
                PokemonEntity entity = mapEntry.getValue();
                try {
                    // Both calls run on each cached entity every tick so that its animation state
                    // keeps advancing while it is shown.
                    entity.method_5773();
                    entity.method_5670();
                } catch (Throwable t) {
                    System.err.println("[AuctionHouseScreen] Removing broken Pokemon preview: " + t.getMessage());
                    it.remove();
                }
            }
        } finally {
            isTickingPreviews = false;
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Calls the parent's background drawing directly, because this class's own override is
        // empty.
        super.method_25420(g, mouseX, mouseY, delta);

        // The panel goes first so the filters, cards and footer all layer on top of it.
        drawTexture(g, GTS_PANEL_TEXTURE, guiLeft, guiTop, GUI_W, GUI_H);

        drawFilters(g, mouseX, mouseY);
        drawAuctionGrid(g, mouseX, mouseY, delta);
        drawFooter(g, mouseX, mouseY);

        // Open dropdown popups are drawn after the grid/footer so they layer over them.
        drawDropdownOverlays(g, mouseX, mouseY);

        // The base render runs last and draws the registered search box over the custom field
        // frame.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    // The background is drawn once, under the panel; super's render then draws only the search box.
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
    }

    /**
     * The positions and widths must match drawFilters, openDropdownRect and the dropdown checks in
     * the click handler: x offsets 22 and 102, widths 77 and 72, top at filter y + 16.
     */
    private void drawDropdownOverlays(class_332 g, int mouseX, int mouseY) {
        int y = guiTop + 20;
        if (sortDropdownOpen) {
            drawDropdown(g, guiLeft + 22, y + 16, 77, sortOptions, selectedSort, mouseX, mouseY);
        }
        if (typeDropdownOpen) {
            drawDropdown(g, guiLeft + 22 + 80, y + 16, 72, typeOptions, selectedType, mouseX, mouseY);
        }
    }

    /**
     * Draws a vertical gradient with a highlight edge on top and left and the dark edge on bottom
     * and right. The optional glow is a 1-px line just inside the top edge.
     */
    private void softPanel(class_332 g, int x, int y, int w, int h, int top, int bottom, int borderHi, boolean glow) {
        g.method_25296(x, y, x + w, y + h, top, bottom);

        g.method_25294(x, y, x + w, y + 1, borderHi);
        g.method_25294(x, y, x + 1, y + h, borderHi);
        g.method_25294(x, y + h - 1, x + w, y + h, CLR_BORDER_LO);
        g.method_25294(x + w - 1, y, x + w, y + h, CLR_BORDER_LO);

        if (glow) {
            g.method_25294(x + 1, y + 1, x + w - 1, y + 2, CLR_GLOW_TOP);
        }
    }

    /**
     * Hover uses the same inside() test as clicks. The text is drawn at 0.58 scale, so the width
     * budget is converted to unscaled font pixels: a 77-wide button gives (77 - 6) / 0.58 ≈ 122.
     */
    private void softButton(class_332 g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);

        softPanel(
                g,
                x,
                y,
                w,
                h,
                hover ? CLR_PANEL_TOP_H : CLR_PANEL_TOP,
                hover ? CLR_PANEL_BOT_H : CLR_PANEL_BOT,
                hover ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT,
                true
        );

        int color = hover ? CLR_TEXT_LIGHT : CLR_TEXT_CYAN;
        String t = trim(text, (int)((w - 6) / 0.58f));
        float tw = this.field_22793.method_1727(t) * 0.58f;
        // Centers the text using its scaled width, and places it vertically with a 6-px allowance
        // for the scaled glyph height.
        drawScaledText(g, t, x + (w - tw) / 2.0f, y + (h - 6) / 2.0f + 1, 0.58f, color);
    }

    /**
     * These rectangles are the same ones the click handler tests to toggle the sort and type
     * dropdowns.
     */
    private void drawFilters(class_332 g, int mouseX, int mouseY) {
        int y = guiTop + 20;

        // The selected label gets a down-arrow suffix, and the trim in softButton shortens the
        // label together with the arrow.
        softButton(g, guiLeft + 22, y, 77, 16, selectedSort + " \u25bc", mouseX, mouseY);

        softButton(g, guiLeft + 22 + 80, y, 72, 16, selectedType + " \u25bc", mouseX, mouseY);

        drawSearchField(g, mouseX, mouseY);
    }

    /**
     * Draws a recessed frame: dark top and left edges, softer bottom and right edges, brightened
     * when focused.
     */
    private void drawSearchField(class_332 g, int mouseX, int mouseY) {
        int x = guiLeft + SEARCH_X;
        int y = guiTop + SEARCH_Y;
        int w = SEARCH_W;
        int h = SEARCH_H;

        boolean focused = searchBox != null && searchBox.method_25370();

        g.method_25296(x, y, x + w, y + h, -16050128, -15653306);
        g.method_25294(x, y, x + w, y + 1, CLR_BORDER_LO);
        g.method_25294(x, y, x + 1, y + h, CLR_BORDER_LO);
        g.method_25294(x, y + h - 1, x + w, y + h, focused ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT);
        g.method_25294(x + w - 1, y, x + w, y + h, focused ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT);

        // When focused, the top and left edges also switch to the bright colour, which gives a
        // full bright outline.
        if (focused) {
            g.method_25294(x, y, x + w, y + 1, CLR_BORDER_SOFT2);
            g.method_25294(x, y, x + 1, y + h, CLR_BORDER_SOFT2);
        }

        // Drawn magnifier glyph that scales cleanly.
        drawMagnifier(g, x + 4, y + 4, focused ? CLR_TEXT_LIGHT : CLR_TEXT_CYAN);
    }

    /**
     * Pixel magnifier icon (8x8 footprint). Built from filled rects so it scales at any GUI scale.
     */
    private void drawMagnifier(class_332 g, int x, int y, int color) {
        // Lens ring (open at bottom-right where the handle attaches)
        g.method_25294(x + 2, y,     x + 5, y + 1, color); // top arc
        g.method_25294(x + 1, y + 1, x + 2, y + 4, color); // left arc
        g.method_25294(x + 5, y + 1, x + 6, y + 4, color); // right arc
        g.method_25294(x + 2, y + 4, x + 5, y + 5, color); // bottom arc
        // Handle running toward bottom-right
        g.method_25294(x + 5, y + 5, x + 7, y + 7, color);
        // Overlaps the previous 2x2 square by one pixel, so the handle runs diagonally out to the
        // 8x8 corner.
        g.method_25294(x + 6, y + 6, x + 8, y + 8, color);
    }

    /**
     * Each option takes a 13-px row, so the 4 sort options make a 52-px popup and the 8 type
     * options a 104-px one. A hovered or selected row gets a gradient and a 1-px left accent (gold
     * when selected). Labels are trimmed to (w - 8) / 0.58 unscaled pixels, for example 110 for
     * the 72-wide type list.
     */
    private void drawDropdown(class_332 g, int x, int y, int w, List<String> options, String selected, int mouseX, int mouseY) {
        int rowH = 13;
        int totalH = options.size() * rowH;

        g.method_25296(x, y, x + w, y + totalH, CLR_DROP_TOP, CLR_DROP_BOT);
        g.method_25294(x, y, x + w, y + 1, CLR_BORDER_SOFT);
        g.method_25294(x, y, x + 1, y + totalH, CLR_BORDER_SOFT);
        g.method_25294(x, y + totalH - 1, x + w, y + totalH, CLR_BORDER_LO);
        g.method_25294(x + w - 1, y, x + w, y + totalH, CLR_BORDER_LO);

        for (int i = 0; i < options.size(); i++) {
            int rowY = y + i * rowH;
            String option = options.get(i);

            boolean hover = inside(mouseX, mouseY, x, rowY, w, rowH);
            boolean active = option.equals(selected);

            if (hover || active) {
                g.method_25296(
                        x + 1,
                        rowY + 1,
                        x + w - 1,
                        rowY + rowH - 1,
                        active ? -14461806 : -15060136,
                        active ? -15453352 : -15720648
                );
                g.method_25294(x + 1, rowY + 1, x + 2, rowY + rowH - 1, active ? CLR_TEXT_GOLD : CLR_TEXT_CYAN);
            }

            // The first row needs no separator because the popup's top border already sits there.
            if (i > 0) {
                g.method_25294(x + 1, rowY, x + w - 1, rowY + 1, 0x22000000);
            }

            int color = active ? CLR_TEXT_GOLD : CLR_TEXT_LIGHT;
            drawScaledText(g, trim(option, (int)((w - 8) / 0.58f)), x + 5, rowY + 4, 0.58f, color);
        }
    }

    /**
     * Returns the screen-space rect {x, y, w, h} of whichever filter dropdown is currently open
     * (sort or type), or null if none is open. Used to stop cards drawing on top of the popup.
     */
    private int[] openDropdownRect() {
        // The 13-px row height and the widths must match drawDropdown, or cards would be hidden or
        // left showing in the wrong area.
        int y = guiTop + 20 + 16;
        if (sortDropdownOpen) {
            return new int[] { guiLeft + 22, y, 77, sortOptions.size() * 13 };
        }
        if (typeDropdownOpen) {
            return new int[] { guiLeft + 22 + 80, y, 72, typeOptions.size() * 13 };
        }
        return null;
    }

    /**
     * Uses strict comparisons, so rectangles that only share an edge (for example, one ending at
     * x=100 and one starting at x=100) do not count as overlapping.
     */
    private boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }

    /**
     * Expired entries are skipped but keep their slot, which leaves a gap until the next purge
     * removes them and later entries move up.
     */
    private void drawAuctionGrid(class_332 g, int mouseX, int mouseY, float delta) {
        // The server already sends only the current page.
        int end = Math.min(PER_PAGE, entries.size());

        int baseX = guiLeft + MARGIN_X;
        int baseY = guiTop + GRID_TOP;

        for (int i = 0; i < end; i++) {
            AuctionEntry entry = entries.get(i);

            if (entry.isExpired()) {
                continue;
            }

            int col = i % COLS;
            int row = i / COLS;
            // For index 7: column 1 and row 2, so x = baseX + 132 and y = baseY + 86.
            int x = baseX + col * (CARD_W + GAP_X);
            int y = baseY + row * (CARD_H + GAP_Y);

            drawAuctionCard(g, entry, x, y, mouseX, mouseY, delta);
        }
    }

    /**
     * Draws one card: a panel that lights up on hover, a recessed 34x33 preview frame inset 3 px,
     * then a text column with name, price, optional IVs and a live countdown.
     */
    private void drawAuctionCard(class_332 g, AuctionEntry entry, int x, int y, int mouseX, int mouseY, float delta) {
        boolean hover = inside(mouseX, mouseY, x, y, CARD_W, CARD_H);

        softPanel(
                g,
                x,
                y,
                CARD_W,
                CARD_H,
                hover ? CLR_PANEL_TOP_H : CLR_PANEL_TOP,
                hover ? CLR_PANEL_BOT_H : CLR_PANEL_BOT,
                hover ? CLR_BORDER_SOFT2 : CLR_BORDER_SOFT,
                true
        );

        int previewX = x + 3;
        int previewY = y + 3;
        int previewW = 34;
        int previewH = 33;

        g.method_25296(
                previewX,
                previewY,
                previewX + previewW,
                previewY + previewH,
                CLR_PREVIEW_TOP,
                CLR_PREVIEW_BOT
        );

        // The border colours are the reverse of softPanel's (dark on top and left), so the preview
        // frame looks sunken.
        g.method_25294(previewX, previewY, previewX + previewW, previewY + 1, CLR_BORDER_LO);
        g.method_25294(previewX, previewY, previewX + 1, previewY + previewH, CLR_BORDER_LO);
        g.method_25294(previewX, previewY + previewH - 1, previewX + previewW, previewY + previewH, CLR_BORDER_SOFT);
        g.method_25294(previewX + previewW - 1, previewY, previewX + previewW, previewY + previewH, CLR_BORDER_SOFT);

        PokemonEntity pokemonPreview = pokemonPreviewCache.get(entry);

        // When a dropdown popup is open and overlaps this card, skip the preview render
        // so it doesn't show through the popup.
        boolean coveredByDropdown = false;
        int[] dd = openDropdownRect();
        if (dd != null) {
            coveredByDropdown = overlaps(x, y, CARD_W, CARD_H, dd[0], dd[1], dd[2], dd[3]);
        }

        if (!coveredByDropdown) {
            if (pokemonPreview != null) {
                try {
                    // If rendering throws, the entry's entity is dropped from the cache, so later
                    // frames go straight to the item-icon fallback.
                    renderEntityClipped(g, pokemonPreview, previewX, previewY, previewW, previewH, delta);
                } catch (Throwable t) {
                    System.err.println("[AuctionHouseScreen] Render preview failed: " + t.getMessage());
                    pokemonPreviewCache.remove(entry);
                    if (!entry.stack.method_7960()) {
                        // The 16-px item icon at +9,+8 sits roughly centered in the 34x33 frame:
                        // (34 - 16) / 2 = 9 and (33 - 16) / 2 ≈ 8.
                        g.method_51427(entry.stack, previewX + 9, previewY + 8);
                        g.method_51431(this.field_22793, entry.stack, previewX + 9, previewY + 8);
                    }
                }
            } else if (!entry.stack.method_7960()) {
                g.method_51427(entry.stack, previewX + 9, previewY + 8);
                g.method_51431(this.field_22793, entry.stack, previewX + 9, previewY + 8);
            }
        }

        // The text column starts 8 px right of the preview frame, at x + 42.
        int textX = x + previewW + 8;

        // The name budget of 86 is in unscaled font pixels, which is about 50 screen pixels at
        // 0.58 scale.
        drawScaledText(g, trim(entry.name, 86), textX, y + 4, 0.58f, CLR_TEXT_CYAN);
        drawScaledText(g, entry.price, textX, y + 14, 0.58f, CLR_TEXT_GOLD);

        if (!entry.ivs.isBlank()) {
            drawScaledText(g, entry.ivs, textX, y + 24, 0.58f, -11665542);
        }

        // Recomputed every frame from the local clock, so the countdown moves without any new
        // server data.
        String live = entry.liveTimeText();
        int statusColor = 0xFFFF5A5A;

        drawScaledText(g, live, textX, y + 32, 0.55f, statusColor);
    }

    /**
     * The button rectangles here must match the click handler. center = guiLeft + 216 is the
     * middle of the 432-wide panel, and the page plate spans center-25 to center+25, between the
     * arrow buttons.
     */
    private void drawFooter(class_332 g, int mouseX, int mouseY) {
        int y = guiTop + FOOTER_Y;

        softButton(g, guiLeft + 22, y, 50, 14, "Refresh", mouseX, mouseY);

        softButton(g, guiLeft + 22 + 54, y, 64, 14, "My Listings", mouseX, mouseY);

        int maxPage = getMaxPage();

        int center = guiLeft + 216;

        softButton(g, center - 44, y, 16, 14, "<", mouseX, mouseY);
        softButton(g, center + 28, y, 16, 14, ">", mouseX, mouseY);

        int plateX = center - 25;
        int plateW = 50;

        g.method_25296(
                plateX,
                y,
                plateX + plateW,
                y + 14,
                -16050128,
                -15653306
        );

        g.method_25294(plateX, y, plateX + plateW, y + 1, CLR_BORDER_LO);
        g.method_25294(plateX, y + 13, plateX + plateW, y + 14, CLR_BORDER_SOFT);

        // The zero-based page and maxPage are shown 1-based, for example page 2 of totalPages 5
        // reads "Page 3/5".
        String pageText = "Page " + (page + 1) + "/" + (maxPage + 1);
        float ptw = this.field_22793.method_1727(pageText) * 0.65f;
        drawScaledText(g, pageText, plateX + (plateW - ptw) / 2.0f, y + 4, 0.65f, CLR_TEXT_LIGHT);

        String coins = balanceLoaded ? String.format(Locale.US, "%,d", playerBalance) : "...";
        float cw = this.field_22793.method_1727(coins) * 0.65f;
        int iconSize = 10;
        int iconGap = 3;
        // The coin readout is right-aligned: a text width of 20.4 rounds up to 21, so totalW = 34
        // and startX = guiLeft + 432 - 22 - 34 = guiLeft + 376.
        int totalW = iconSize + iconGap + (int) Math.ceil(cw);
        int startX = guiLeft + GUI_W - MARGIN_X - totalW;
        int iconY = y + (14 - iconSize) / 2;
        drawTexture(g, COIN_ICON_TEXTURE, startX, iconY, iconSize, iconSize);
        drawScaledText(g, coins, startX + iconSize + iconGap, y + 4, 0.65f, CLR_TEXT_GOLD);

        softButton(g, center + 48, y, 64, 14, "Claim Sales", mouseX, mouseY);
    }

    /**
     * Stretches the whole texture (UV 0 to 1) over the rectangle as one quad. It uses the pose's
     * current matrix, so pushed transforms apply to it, and turns blending on only for the
     * duration of the draw.
     */
    private void drawTexture(class_332 g, class_2960 texture, int x, int y, int width, int height) {
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();

        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1585);

        buffer.method_22918(matrix, x, y + height, 0.0f).method_22913(0.0f, 1.0f);
        buffer.method_22918(matrix, x + width, y + height, 0.0f).method_22913(1.0f, 1.0f);
        buffer.method_22918(matrix, x + width, y, 0.0f).method_22913(1.0f, 0.0f);
        buffer.method_22918(matrix, x, y, 0.0f).method_22913(0.0f, 0.0f);

        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    /**
     * Scales the pose and divides the target position by the same factor, so x and y stay in
     * screen space. For example x = 100 at 0.58 gives sx = 172, which lands back at about 99.8
     * after scaling. The shadow copy is drawn first so the text covers it.
     */
    private void drawScaledText(class_332 g, String text, float x, float y, float scale, int color) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(scale, scale, scale);

        int sx = (int) (x / scale);
        int sy = (int) (y / scale);

        // Soft drop shadow offset by one pixel.
        g.method_51433(this.field_22793, text, sx + 1, sy + 1, 0x66000000, false);
        g.method_51433(this.field_22793, text, sx, sy, color, false);

        pose.method_22909();
    }

    /**
     * Only the left button is handled here. Open dropdown rows are checked first, so a click on a
     * popup row never reaches the card or button beneath it. A left click that misses every
     * control closes both dropdowns and then still reaches any button or card under it. The
     * footer's screen-switch buttons come before that close.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int filterY = guiTop + 20;
        int footerY = guiTop + FOOTER_Y;
        int center = guiLeft + 216;

        if (sortDropdownOpen) {
            int option = getDropdownOption(
                    mouseX,
                    mouseY,
                    guiLeft + 22,
                    filterY + 16,
                    77,
                    sortOptions.size()
            );

            if (option != -1) {
                selectedSort = sortOptions.get(option);
                sortDropdownOpen = false;
                // A new sort changes the ordering, so the request restarts from the first page.
                page = 0;
                requestListings();
                return true;
            }
        }

        if (typeDropdownOpen) {
            int option = getDropdownOption(
                    mouseX,
                    mouseY,
                    guiLeft + 22 + 80,
                    filterY + 16,
                    72,
                    typeOptions.size()
            );

            if (option != -1) {
                selectedType = typeOptions.get(option);
                typeDropdownOpen = false;
                sortDropdownOpen = false;
                page = 0;
                requestListings();
                return true;
            }
        }

        if (inside(mouseX, mouseY, guiLeft + 22 + 54, footerY, 64, 14)) {
            class_310.method_1551().method_1507(new MyAuctionsScreen(this));
            return true;
        }

        if (inside(mouseX, mouseY, center + 48, footerY, 64, 14)) {
            class_310.method_1551().method_1507(new ClaimSalesScreen(this));
            return true;
        }

        if (inside(mouseX, mouseY, guiLeft + 22, filterY, 77, 16)) {
            sortDropdownOpen = !sortDropdownOpen;
            typeDropdownOpen = false;
            return true;
        }

        if (inside(mouseX, mouseY, guiLeft + 22 + 80, filterY, 72, 16)) {
            typeDropdownOpen = !typeDropdownOpen;
            sortDropdownOpen = false;
            return true;
        }

        sortDropdownOpen = false;
        typeDropdownOpen = false;

        if (inside(mouseX, mouseY, guiLeft + 22, footerY, 50, 14)) {
            page = 0;
            requestListings();
            requestBalance();
            return true;
        }

        // Wraps around: from page 0 the previous button goes to maxPage (4 when there are 5
        // pages), and next past the last page returns to 0. The server's reply then sets the page
        // for real.
        if (inside(mouseX, mouseY, center - 44, footerY, 16, 14)) {
            page--;
            if (page < 0) {
                page = getMaxPage();
            }
            requestListings();
            return true;
        }

        if (inside(mouseX, mouseY, center + 28, footerY, 16, 14)) {
            page++;
            if (page > getMaxPage()) {
                page = 0;
            }
            requestListings();
            return true;
        }

        AuctionEntry clickedEntry = getClickedEntry(mouseX, mouseY);
        if (clickedEntry != null) {
            // The detail screen receives this screen as its parent together with the clicked entry
            // instance.
            class_310.method_1551().method_1507(new GtsListingDetailScreen(this, clickedEntry));
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Returns the zero-based row under the mouse, or -1 outside the popup. For example mouseY = y
     * + 30 gives (int)(30 / 13) = 2; inside the popup the result is always between 0 and count -
     * 1.
     */
    private int getDropdownOption(double mouseX, double mouseY, int x, int y, int w, int count) {
        int rowH = 13;

        if (!inside(mouseX, mouseY, x, y, w, count * rowH)) {
            return -1;
        }

        return (int) ((mouseY - y) / rowH);
    }

    /**
     * Repeats the layout of drawAuctionGrid, including skipping expired entries, so the hit areas
     * match the drawn cards exactly.
     */
    private AuctionEntry getClickedEntry(double mouseX, double mouseY) {
        int end = Math.min(PER_PAGE, entries.size());

        int baseX = guiLeft + MARGIN_X;
        int baseY = guiTop + GRID_TOP;

        for (int i = 0; i < end; i++) {
            AuctionEntry entry = entries.get(i);

            if (entry.isExpired()) {
                continue;
            }

            int col = i % COLS;
            int row = i / COLS;
            int x = baseX + col * (CARD_W + GAP_X);
            int y = baseY + row * (CARD_H + GAP_Y);

            if (inside(mouseX, mouseY, x, y, CARD_W, CARD_H)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Renders an entity thumbnail scissored to the preview frame so it never
     * bleeds outside the frame.
     */
    private void renderEntityClipped(class_332 g, class_1297 entity, int x, int y, int w, int h, float delta) {
        // Anchors the entity at the frame's horizontal center, 5 px above its bottom edge: for the
        // 34x33 frame that is (x + 17, y + 28).
        int cx = x + w / 2;
        int cy = y + h - 5;
        g.method_44379(x, y, x + w, y + h);
        // The finally block turns the scissor off even if rendering throws, otherwise the clip
        // would stay on and cut off the rest of the screen.
        try {
            renderEntity(g, entity, cx, cy, 11.0f, 180f, 0.0f, delta);
        } finally {
            g.method_44380();
        }
    }

    /**
     * Moves to the anchor at depth 100 and scales with a negated z. The model is rotated by π
     * about Z, which turns it the right way up in screen coordinates, then by pitch and yaw. The
     * inverse of that rotation, turned by π about Y, is passed to the dispatcher as the camera
     * orientation. The entity's yaw and pitch are set to the given values, then it is drawn at its
     * origin, buffered drawing is flushed, and the pose and lighting are restored.
     */
    private void renderEntity(class_332 g, class_1297 entity, int centerX, int centerY, float scale, float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448();
        pose.method_22903();

        pose.method_46416(centerX, centerY, 100.0f);
        pose.method_22905(scale, scale, -scale);

        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI)
                .rotateX((float)Math.toRadians(pitch))
                .rotateY((float)Math.toRadians(yaw));
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);

        pose.method_22907(rotation);

        class_308.method_34742();

        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_898 dispatcher = mc.method_1561();
            dispatcher.method_24196(cameraOrientation);
            dispatcher.method_3948(false);

            entity.method_36456(yaw);
            entity.method_36457(pitch);

            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, delta, pose, g.method_51450(), 15728880);
            g.method_51452();
            dispatcher.method_3948(true);
        }

        pose.method_22909();
        class_308.method_24211();

    }

    /**
     * The last valid zero-based page index, never negative.
     */
    private int getMaxPage() {
        return Math.max(0, totalPages - 1);
    }

    /**
     * Half-open bounds: the left and top edges count, the right and bottom edges do not, so two
     * touching rectangles never both claim the same pixel.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Returns "" for null and the text unchanged if it fits. Otherwise it drops characters from
     * the end until the text plus "..." fits, which can leave just "..." when even that is too
     * wide. Widths are unscaled font pixels.
     */
    private String trim(String text, int maxWidth) {
        if (text == null) {
            return "";
        }

        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String s = text;

        while (!s.isEmpty() && this.field_22793.method_1727(s + "...") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }

        return s + "...";
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    public static final class TimeUtil {
        private TimeUtil() {
        }

        // Accepts formats like "2d 3h", "2d", "16h", "44m", "3600s" and bare numbers.
        public static int parseTimeLeft(String s) {
            // Blank input, "expired", "0s" and "0" all give 0. Otherwise each run of digits is
            // read and multiplied by the unit letter that follows, with any spaces skipped. For
            // example "2d 3h" = 2*86400 + 3*3600 = 183600. A run too long for an int stops parsing
            // and keeps the total so far, and a negative total is clamped to 0.
            if (s == null || s.isBlank()) return 0;
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (t.equals("expired") || t.equals("0s") || t.equals("0")) return 0;

            int total = 0;
            int i = 0;
            int n = t.length();

            while (i < n) {
                while (i < n && !Character.isDigit(t.charAt(i))) i++;
                if (i >= n) break;

                int start = i;
                while (i < n && Character.isDigit(t.charAt(i))) i++;
                if (start == i) break;

                int value;
                try {
                    value = Integer.parseInt(t.substring(start, i));
                } catch (NumberFormatException e) {
                    break;
                }

                while (i < n && t.charAt(i) == ' ') i++;
                // With no letter after the number, or a letter other than d, h or m, the value
                // counts as seconds, so "90" and "1h30" give 90 and 3630.
                char unit = i < n ? t.charAt(i) : 's';

                switch (unit) {
                    case 'd' -> total += value * 86400;
                    case 'h' -> total += value * 3600;
                    case 'm' -> total += value * 60;
                    default -> total += value;
                }

                // Consumes the unit character; for a longer unit such as "min", the leftover
                // letters are skipped by the non-digit scan at the top of the loop.
                if (i < n) i++;
            }

            return Math.max(0, total);
        }

        /**
         * Shows only the two largest non-zero units: 90061 gives "1d 1h", 3725 gives "1h 2m", 125
         * gives "2m 5s", and 0 or less gives "EXPIRED".
         */
        public static String formatRemaining(long seconds) {
            if (seconds <= 0) {
                return "EXPIRED";
            }

            long d = seconds / 86400;
            long h = (seconds % 86400) / 3600;
            long m = (seconds % 3600) / 60;
            long s = seconds % 60;

            if (d > 0) {
                return d + "d " + h + "h";
            }

            if (h > 0) {
                return h + "h " + m + "m";
            }

            if (m > 0) {
                return m + "m " + s + "s";
            }

            return s + "s";
        }
    }

    @Environment(EnvType.CLIENT)
    public static class AuctionEntry {
        public final UUID owner;
        public final String sellerName;
        public final long putInMerch;

        public final String kind;
        public final String name;
        public final String pokemonSpecies;
        /**
         * Already formatted with digit grouping for display, so it is not a number.
         */
        public final String price;
        public final String ivs;
        /**
         * Holds the server's raw time string as received; the countdown uses expiresAt instead.
         */
        public final String status;
        public final boolean buyable;
        /**
         * May be empty for Pokémon listings; a card draws it only when it is non-empty.
         */
        public final class_1799 stack;

        // Wall-clock end time (System ms), back-computed from the seconds the
        // server reported, so the countdown is driven by the local clock.
        public final long expiresAt;

        private AuctionEntry(
                UUID owner,
                String sellerName,
                long putInMerch,
                String kind,
                String name,
                String pokemonSpecies,
                String price,
                String ivs,
                String status,
                boolean buyable,
                class_1799 stack,
                long expiresAt
        ) {
            this.owner = owner;
            this.sellerName = sellerName;
            this.putInMerch = putInMerch;
            this.kind = kind;
            this.name = name;
            this.pokemonSpecies = pokemonSpecies;
            this.price = price;
            this.ivs = ivs;
            this.status = status;
            this.buyable = buyable;
            this.stack = stack;
            this.expiresAt = expiresAt;
        }

        /**
         * Floors the milliseconds to seconds and clamps at 0. With 1999 ms left this is 1, and
         * with 999 ms it is 0, so an entry counts as expired during its last partial second.
         */
        public long secondsLeft() {
            long ms = expiresAt - System.currentTimeMillis();
            return Math.max(0, ms / 1000L);
        }

        public boolean isExpired() {
            return secondsLeft() <= 0;
        }

        public String liveTimeText() {
            return TimeUtil.formatRemaining(secondsLeft());
        }

        /**
         * Tags the entry with kind "pokemon" and keeps the species JSON that
         * rebuildPokemonPreviewCache turns into a preview entity.
         */
        public static AuctionEntry pokemon(
                UUID owner,
                String sellerName,
                long putInMerch,
                String name,
                String species,
                String price,
                String ivs,
                String status,
                boolean buyable,
                class_1799 stack,
                long expiresAt
        ) {
            return new AuctionEntry(
                    owner,
                    sellerName,
                    putInMerch,
                    "pokemon",
                    name,
                    species,
                    price,
                    ivs,
                    status,
                    buyable,
                    stack,
                    expiresAt
            );
        }

        /**
         * Tags the entry with kind "item" and a null species, so no preview entity is ever built
         * for it.
         */
        public static AuctionEntry item(
                UUID owner,
                String sellerName,
                long putInMerch,
                String name,
                String price,
                String ivs,
                String status,
                boolean buyable,
                class_1799 stack,
                long expiresAt
        ) {
            return new AuctionEntry(
                    owner,
                    sellerName,
                    putInMerch,
                    "item",
                    name,
                    null,
                    price,
                    ivs,
                    status,
                    buyable,
                    stack,
                    expiresAt
            );
        }
    }
}
