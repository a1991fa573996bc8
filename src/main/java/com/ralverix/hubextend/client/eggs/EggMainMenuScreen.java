/*
 * Builds a paged, client-side menu of egg cards and draws it as a banner, a header with the
 * owned-egg total, a grid of up to eight cards per page, page controls and a footer for the
 * selected card. The cards come either from an EggListDataPacket or from built-in demo entries.
 * Both constructors fill the cards list and then call finishInit, which sizes the page count and
 * the preview arrays that drawing, tick and click code all index by card position. A card gets one
 * preview PokemonEntity the first time it is drawn; it is advanced while its page is shown and
 * cleaned up when the screen closes. Clicking a card selects it, and clicking it again or the
 * inspect button either opens the demo hatchery or sends an EggMenuRequestPacket with the egg id.
 */
package com.ralverix.hubextend.client.eggs;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.ralverix.customeggsph.packets.EggListDataPacket;
import com.ralverix.customeggsph.packets.EggMenuRequestPacket;
import com.ralverix.hubextend.client.utils.PokemonPreview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.joml.Quaternionf;

/**
 * Custom egg "Main menu": a panel with a header, the paged egg grid and the
 * inspect footer. Pokemon previews are scissored to the egg-card slot.
 */
@Environment(EnvType.CLIENT)
public class EggMainMenuScreen extends class_437 {

    // ---- textures ----
    private static class_2960 tex(String name) { return class_2960.method_60655("hubextend", "textures/gui/eggmenu/" + name); }
    /**
     * The pixel sizes passed with these textures at draw time are used as each texture's full
     * width and height, so they must match the real PNG dimensions or the image is cropped or
     * tiled wrongly.
     */
    private static final class_2960 TEX_BANNER    = tex("banner.png");
    private static final class_2960 TEX_HEADER    = tex("panel_header.png");
    private static final class_2960 TEX_BODY      = tex("panel_body.png");
    private static final class_2960 TEX_FOOTER    = tex("footer_bar.png");
    private static final class_2960 TEX_TILE      = tex("tile.png");
    private static final class_2960 TEX_TILE_STD  = tex("tile_standard.png");
    private static final class_2960 TEX_TILE_EVT  = tex("tile_event.png");
    private static final class_2960 TEX_TILE_PRE  = tex("tile_premium.png");
    private static final class_2960 TEX_TILE_LEG  = tex("tile_legacy.png");
    private static final class_2960 TEX_OWN       = tex("own_pill.png");
    private static final class_2960 TEX_NEW       = tex("new_badge.png");
    private static final class_2960 TEX_INSPECT   = tex("inspect_button.png");
    private static final class_2960 TEX_ARROW_L   = tex("arrow_left.png");
    private static final class_2960 TEX_ARROW_R   = tex("arrow_right.png");
    private static final class_2960 TEX_DOT_ON    = tex("page_dot_active.png");
    private static final class_2960 TEX_DOT_OFF   = tex("page_dot.png");
    private static final class_2960 TEX_COIN      = tex("coin.png");

    /**
     * Eight cards over GRID_COLS of 4 gives two rows; cardY and the two-row scroll hit area in the
     * scroll handler both depend on this.
     */
    private static final int PER_PAGE = 8;

    // ---- categories (mapped to the 4 tiles) ----
    @Environment(EnvType.CLIENT) private enum Cat {
        STANDARD("STANDARD", 0xFFB8C0D8), EVENT("EVENT", 0xFF4FD8C8), PREMIUM("PREMIUM", 0xFFB48CFF), LEGACY("LEGACY", 0xFFE8C558);
        final String label; final int color;
        Cat(String label, int color) { this.label = label; this.color = color; }
        /**
         * Matches case-insensitively, so "Event" and "EVENT" both map to EVENT; null or any
         * unknown value falls back to STANDARD, so every card has a category and tileTex always
         * finds a texture.
         */
        static Cat of(String s) {
            if (s == null) return STANDARD;
            return switch (s.toLowerCase(Locale.ROOT)) {
                case "event" -> EVENT; case "premium" -> PREMIUM; case "legacy" -> LEGACY; default -> STANDARD;
            };
        }
    }
    /**
     * A switch expression over an enum must cover every constant, so adding a Cat value without a
     * case here stops compilation.
     */
    private class_2960 tileTex(Cat c) {
        return switch (c) { case STANDARD -> TEX_TILE_STD; case EVENT -> TEX_TILE_EVT; case PREMIUM -> TEX_TILE_PRE; case LEGACY -> TEX_TILE_LEG; };
    }

    // Strip legacy color codes (&#RRGGBB, §x) so panel text is clean.
    private static String plain(String s) {
        // The first pass removes hex codes and the second removes single-character codes, e.g.
        // "&#FF00AA&lTide Egg" becomes "&lTide Egg" and then "Tide Egg"; null yields an empty
        // string.
        if (s == null) return "";
        return s.replaceAll("(?i)[&§]#[0-9A-F]{6}", "").replaceAll("(?i)[&§][0-9A-FK-ORX]", "");
    }

    @Environment(EnvType.CLIENT)
    private static final class Card {
        /**
         * specie stays null when there is no sample, which makes ensureEntity request a random
         * species; aspects and image start empty so checks on them need no null test in demo mode.
         */
        String eggId; String name; Cat cat; String description=""; boolean isNew; int owned; int creatures; String specie; List<String> aspects=List.of(); boolean shiny; String image="";
    }

    /**
     * True only for the no-argument constructor; inspect uses it to choose between opening the
     * local hatchery screen and asking the server.
     */
    private final boolean demo;
    private final List<Card> cards = new ArrayList<>();
    /**
     * In demo mode this is the sum of the demo owned counts; from a packet it is the server's
     * total and is not recomputed from the cards.
     */
    private int totalOwned;
    private int page = 0;
    private int pages = 1;
    /**
     * An absolute index into cards, not a grid slot, so the selection survives page turns; it
     * stays 0 even with no cards, which renderFooter guards against.
     */
    private int selected = 0;

    /**
     * pool and tried run parallel to cards and are sized together in finishInit; a null pool entry
     * with tried set means creation failed and will not be attempted again.
     */
    private PokemonEntity[] pool;
    private boolean[] tried;
    private final Random random = new Random();

    /**
     * Cycled through by index both to give demo cards a species and as the fallback species when a
     * card's own sample cannot be built.
     */
    private static final String[] DEMO_SPECIES = {"pikachu","eevee","charmander","squirtle","bulbasaur","gastly","magikarp","dratini","snorlax","riolu","gible","ralts","rowlet","litten","shinx"};

    // ---- layout (panel 372 wide, 256 tall) ----
    private static final int PANEL_W = 372, HEADER_H = 20, CARD_W = 86, CARD_H = 76, CARD_GAP = 4, GRID_COLS = 4;
    /**
     * Four 86-wide cards with three 4-px gaps take 356 px, plus 8 px margins on both sides gives
     * the 372 panel width; body offsets place the two card rows at 6..162, pagination at 186 and
     * the 28-tall footer at 200..228 inside the 236-tall body.
     */
    private static final int GRID_TOP = 6, PAG_Y = 186, FOOTER_Y = 200, FOOTER_H = 28, BODY_H = 236, PANEL_H = HEADER_H + BODY_H;

    // ---- colors ----
    private static final int WHITE = 0xFFF2F4FF, MUTED = 0xFFA8ACD2, DARK = 0xFF23263A, GOLD = 0xFFFFD84D, GREEN_DARK = 0xFF17400F;

    public EggMainMenuScreen() {
        super(class_2561.method_43470("Egg Main Menu")); demo = true;
        // Eleven demo entries give two pages: eight cards on the first, three on the second.
        addDemo("meadow","Meadow Egg",Cat.STANDARD,6,24,false,"A gentle egg found in sunny fields.");
        addDemo("tide","Tide Egg",Cat.STANDARD,3,22,false,"Washed ashore with the morning tide.");
        addDemo("magma","Magma Egg",Cat.EVENT,2,18,true,"Forged in the volcano festival event.");
        addDemo("storm","Storm Egg",Cat.EVENT,0,20,true,"Crackling with event-only energy.");
        addDemo("verdant","Verdant Relic",Cat.PREMIUM,1,26,false,"An ancient relic wrapped in vines.");
        addDemo("void","Void Shard",Cat.PREMIUM,0,15,false,"A shard humming with dark matter.");
        addDemo("chrono","Chrono Egg",Cat.LEGACY,1,30,true,"Time-lost capsule with 30 hatches - the Chrono Owl waits inside.");
        addDemo("gilded","Gilded Legacy",Cat.LEGACY,0,28,false,"A golden classic from season one.");
        addDemo("ember","Ember Egg",Cat.STANDARD,2,19,false,"Warm to the touch, smells of ash.");
        addDemo("frost","Frost Egg",Cat.EVENT,1,21,false,"Frozen solid during the winter event.");
        addDemo("mystic","Mystic Egg",Cat.PREMIUM,1,17,false,"Whispers strange lullabies at night.");
        finishInit();
    }

    private void addDemo(String id, String name, Cat cat, int owned, int creatures, boolean isNew, String description) {
        Card c = new Card(); c.eggId=id; c.name=name; c.cat=cat; c.owned=owned; c.creatures=creatures; c.isNew=isNew; c.description=description;
        // Read before cards.add, so cards.size() is the new card's own index; card 0 gets the
        // first species and card 15 would wrap back to it.
        c.specie = DEMO_SPECIES[cards.size() % DEMO_SPECIES.length];
        cards.add(c); totalOwned += owned;
    }

    public EggMainMenuScreen(EggListDataPacket data) {
        super(class_2561.method_43470("Egg Main Menu")); demo = false;
        this.totalOwned = data.totalOwned();
        for (EggListDataPacket.EggEntry e : data.eggs()) {
            // Names and descriptions are stripped of colour codes for display, while eggId is kept
            // as received because inspect sends it back to the server.
            Card c = new Card(); c.eggId=e.eggId(); c.name=plain(e.eggName()); c.cat=Cat.of(e.category());
            c.description = plain(e.description()); c.isNew = e.isNew(); c.owned = e.owned(); c.creatures = e.creatures();
            // An empty sample species is stored as null so ensureEntity falls back to a random
            // species.
            c.specie = e.sampleSpecie().isEmpty() ? null : e.sampleSpecie(); c.aspects = e.sampleAspects(); c.shiny = e.sampleShiny();
            c.image = e.image() == null ? "" : e.image();
            EggImageCache.get(c.image); // warm the image cache
            cards.add(c);
        }
        finishInit();
    }

    private void finishInit() {
        // Ceiling division: 11 cards gives (11 + 7) / 8 = 2 pages; 0 cards gives 0, raised to 1 so
        // pagination reads "Page 1 / 1".
        pages = Math.max(1, (cards.size() + PER_PAGE - 1) / PER_PAGE);
        // Must run after every card is added, since the array lengths are fixed here and later
        // indexed by card position.
        pool = new PokemonEntity[cards.size()]; tried = new boolean[cards.size()];
    }

    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    /**
     * Centred vertically and nudged down 4 px, but never closer than 14 px to the top; a
     * 240-px-tall window gives (240 - 256) / 2 + 4 = -4, clamped to 14.
     */
    private int panelY() { return Math.max(14, (this.field_22790 - PANEL_H) / 2 + 4); }

    // banner width relative to the screen; height derives from the fixed source aspect.
    private int bannerW() {
        // 58% of the window width with a 340 floor: width 480 gives 278, raised to 340; width 1000
        // gives 580.
        return Math.max(340, this.field_22789 * 58 / 100);
    }

    // ---- text helpers (scaled, optional shadow and faux bold) ----
    private float w(String s, float sc) { return this.field_22793.method_1727(s) * sc; }

    /**
     * Coordinates are divided by the scale so x and y stay in screen pixels, e.g. x = 16 at scale
     * 1.6 is drawn at 10 in scaled space, landing at 16; bold is a second copy one scaled pixel
     * right, and when shadowed the shadow is doubled the same way.
     */
    private void ts(class_332 g, String s, float x, float y, float sc, int color, boolean shadow, boolean bold) {
        class_4587 pose = g.method_51448(); pose.method_22903(); pose.method_22905(sc, sc, 1f);
        int sx = Math.round(x / sc), sy = Math.round(y / sc);
        if (shadow) {
            g.method_51433(this.field_22793, s, sx + 1, sy + 1, 0x66000000, false);
            if (bold) g.method_51433(this.field_22793, s, sx + 2, sy + 1, 0x66000000, false);
        }
        g.method_51433(this.field_22793, s, sx, sy, color, false);
        if (bold) g.method_51433(this.field_22793, s, sx + 1, sy, color, false);
        pose.method_22909();
    }
    private void tsC(class_332 g, String s, float cx, float y, float sc, int color, boolean shadow, boolean bold) {
        // Shifts left by half the scaled text width so cx is the centre.
        ts(g, s, cx - w(s, sc) / 2f, y, sc, color, shadow, bold);
    }

    // ---- texture drawing helpers ----
    private void pf(class_332 g, class_2960 t, int x, int y, int drawW, int drawH, int pxW, int pxH) {
        // Draws the whole pxW by pxH texture stretched into the drawW by drawH rectangle.
        g.method_25293(t, x, y, drawW, drawH, 0f, 0f, pxW, pxH, pxW, pxH);
    }
    // horizontal 3-slice: fixed left/right caps, stretched middle
    private void phs(class_332 g, class_2960 t, int x, int y, int drawW, int drawH, int capDraw, int pxW, int pxH, int capPx) {
        // The footer uses a 2200 by 172 texture with 80-px caps drawn 10 px wide, so the middle
        // 2040 source pixels stretch across fw - 20 = 336 px while the rounded ends stay
        // undistorted.
        g.method_25293(t, x, y, capDraw, drawH, 0f, 0f, capPx, pxH, pxW, pxH);
        g.method_25293(t, x + capDraw, y, drawW - 2 * capDraw, drawH, capPx, 0f, pxW - 2 * capPx, pxH, pxW, pxH);
        g.method_25293(t, x + drawW - capDraw, y, capDraw, drawH, pxW - capPx, 0f, capPx, pxH, pxW, pxH);
    }
    // vertical 3-slice: fixed top/bottom caps, stretched middle
    private void pvs(class_332 g, class_2960 t, int x, int y, int drawW, int drawH, int capDraw, int pxW, int pxH, int capPx) {
        // The body uses 90-px caps drawn 14 px tall, so the middle 660 source rows stretch across
        // 236 - 28 = 208 px.
        g.method_25293(t, x, y, drawW, capDraw, 0f, 0f, pxW, capPx, pxW, pxH);
        g.method_25293(t, x, y + capDraw, drawW, drawH - 2 * capDraw, 0f, capPx, pxW, pxH - 2 * capPx, pxW, pxH);
        g.method_25293(t, x, y + drawH - capDraw, drawW, capDraw, 0f, pxH - capPx, pxW, capPx, pxW, pxH);
    }

    // ---- render ----
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draw order sets layering: each later call paints over the earlier ones, so the panel
        // textures go down before the header, cards, pagination and footer drawn on them.
        super.method_25394(g, mouseX, mouseY, delta);
        renderBanner(g);
        renderTopRight(g, mouseX, mouseY);

        int px = panelX(), py = panelY();
        // Offset 4 px right and down behind the panel for a soft drop shadow.
        g.method_25294(px + 4, py + 4, px + PANEL_W + 4, py + PANEL_H + 4, 0x44000000); // soft shadow
        pf(g, TEX_HEADER, px, py, PANEL_W, HEADER_H, 2200, 116);
        pvs(g, TEX_BODY, px, py + HEADER_H, PANEL_W, BODY_H, 14, 2200, 840, 90);

        renderHeader(g, px, py);
        int by = py + HEADER_H;
        renderCards(g, px, by, mouseX, mouseY, delta);
        renderPagination(g, px, by, mouseX, mouseY);
        renderFooter(g, px, by, mouseX, mouseY);

        ts(g, "eggmenu v3", 6, this.field_22790 - 10, 0.5f, 0x44FFFFFF, false, false);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_57734(delta);
        // Dims the whole window with a translucent black fill.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    // ----- banner (top-left) -----
    private void renderBanner(class_332 g) {
        int bw = bannerW();
        // Keeps the source 2528:212 aspect ratio, e.g. a 580-wide banner is round(580 * 212 /
        // 2528) = 49 px tall.
        int bh = Math.round(bw * 212f / 2528f);
        pf(g, TEX_BANNER, 0, 0, bw, bh, 2528, 212);
        ts(g, "Egg Main Menu", 16, 7, 1.6f, 0xFFFFFFFF, true, true);
    }

    // ----- top right (close button) -----
    private void renderTopRight(class_332 g, int mouseX, int mouseY) {
        String bal = String.format(Locale.US, "%,d", 140018);
        float balW = w(bal, 1f);
        float bx = this.field_22789 - 34 - balW;

        // This 12-px square at (width - 16, 5) is also the close hit box in the click handler; the
        // two must move together.
        int cx = this.field_22789 - 16, cy = 5, cs = 12;
        if (in(mouseX, mouseY, cx, cy, cs, cs)) g.method_25294(cx, cy, cx + cs, cy + cs, 0x40FFFFFF);
        ts(g, "x", cx + 3, cy + 1, 1f, 0xFFFFFFFF, true, false);
    }

    // ----- header -----
    private void renderHeader(class_332 g, int px, int py) {
        ts(g, "EGG MAIN MENU", px + 8, py + 6, 0.9f, DARK, false, true);
        // Right-aligned 8 px inside the panel's right edge.
        int pillW = 69, pillH = 12, pillX = px + PANEL_W - 8 - pillW;
        pf(g, TEX_OWN, pillX, py + 4, pillW, pillH, 460, 80);
        tsC(g, "You own  x" + totalOwned + " eggs", pillX + pillW / 2f, py + 8, 0.55f, 0xFF3C6B2E, false, true);
    }

    // ----- cards -----
    private int cardX(int slot) { return panelX() + 8 + (slot % GRID_COLS) * (CARD_W + CARD_GAP); }
    /**
     * Slot 0..7 maps to column slot % 4 and row slot / 4; slot 5 is column 1, row 1, at x = panelX
     * + 98 and y = by + 86.
     */
    private int cardY(int by, int slot) { return by + GRID_TOP + (slot / GRID_COLS) * (CARD_H + CARD_GAP); }

    private void renderCards(class_332 g, int px, int by, int mouseX, int mouseY, float delta) {
        for (int slot = 0; slot < PER_PAGE; slot++) {
            // Absolute card index for this slot; the loop stops at the first slot past the end,
            // leaving the last page partly empty.
            int idx = page * PER_PAGE + slot;
            if (idx >= cards.size()) break;
            Card c = cards.get(idx);
            int tx = cardX(slot), ty = cardY(by, slot);
            pf(g, tileTex(c.cat), tx, ty, CARD_W, CARD_H, 524, 464);
            boolean hov = in(mouseX, mouseY, tx, ty, CARD_W, CARD_H);
            if (hov) g.method_25294(tx + 2, ty + 2, tx + CARD_W - 2, ty + CARD_H - 2, 0x10FFFFFF);
            // The gold 1-px border is four thin rectangles and only shows on the page that
            // contains the selected card.
            if (idx == selected) {
                g.method_25294(tx, ty, tx + CARD_W, ty + 1, GOLD);
                g.method_25294(tx, ty + CARD_H - 1, tx + CARD_W, ty + CARD_H, GOLD);
                g.method_25294(tx, ty, tx + 1, ty + CARD_H, GOLD);
                g.method_25294(tx + CARD_W - 1, ty, tx + CARD_W, ty + CARD_H, GOLD);
            }
            // Called while drawing, so previews are built only for cards actually shown, one
            // attempt per card.
            ensureEntity(idx);
            if (pool[idx] != null) {
                renderEntityInCard(g, pool[idx], idx, tx, ty, delta);
            } else {
                tsC(g, "?", tx + CARD_W / 2f, ty + 20, 1.4f, MUTED, false, true);
            }
            if (c.isNew) pf(g, TEX_NEW, tx + CARD_W - 25 - 2, ty + 3, 25, 11, 132, 58);
            tsC(g, c.name, tx + CARD_W / 2f, ty + CARD_H - 24, 0.58f, WHITE, true, true);
            // ownership line: the egg's image + count
            String count = "x" + c.owned;
            float sc = 0.62f; int ih = 11;
            EggImageCache.Img img = EggImageCache.get(c.image);
            // Icon width follows the image aspect at an 11-px height, e.g. a 32 by 16 image gives
            // 22 px, never below 1; with no image the count is centred alone.
            int iw = img == null ? 0 : Math.max(1, Math.round(ih * img.width() / (float) img.height()));
            // Total row width is icon width plus a 3-px gap plus the scaled count width, used to
            // centre icon and text together.
            float rw = (img == null ? 0 : iw + 3) + w(count, sc);
            int sx = Math.round(tx + (CARD_W - rw) / 2f);
            if (img != null) {
                pf(g, img.loc(), sx, ty + CARD_H - 14, iw, ih, img.width(), img.height());
                sx += iw + 3;
            }
            ts(g, count, sx, ty + CARD_H - 12, sc, c.owned > 0 ? WHITE : MUTED, false, true);
        }
    }

    // ----- pagination -----
    private void renderPagination(class_332 g, int px, int by, int mouseX, int mouseY) {
        int cx = px + PANEL_W / 2, y = by + PAG_Y;
        // These arrow rectangles are repeated in the click handler, so both places must change
        // together.
        int axL = cx - 44, axR = cx + 30;
        pf(g, TEX_ARROW_L, axL, y, 14, 12, 112, 96);
        pf(g, TEX_ARROW_R, axR, y, 14, 12, 112, 96);
        if (in(mouseX, mouseY, axL, y, 14, 12)) g.method_25294(axL + 1, y + 1, axL + 13, y + 11, 0x22FFFFFF);
        if (in(mouseX, mouseY, axR, y, 14, 12)) g.method_25294(axR + 1, y + 1, axR + 13, y + 11, 0x22FFFFFF);

        // dots between arrows
        int dx = axL + 20;
        // Dots start 20 px right of the left arrow; the active dot takes 13 px plus a 4-px gap and
        // each inactive dot 5 px plus 4.
        for (int p = 0; p < pages; p++) {
            if (p == page) { pf(g, TEX_DOT_ON, dx, y + 4, 13, 5, 104, 40); dx += 17; }
            else { pf(g, TEX_DOT_OFF, dx, y + 4, 5, 5, 40, 40); dx += 9; }
        }
        ts(g, "Page " + (page + 1) + " / " + pages, axR + 22, y + 3, 0.6f, MUTED, false, false);
    }

    // ----- footer -----
    private void renderFooter(class_332 g, int px, int by, int mouseX, int mouseY) {
        int fx = px + 8, fy = by + FOOTER_Y, fw = PANEL_W - 16;
        phs(g, TEX_FOOTER, fx, fy, fw, FOOTER_H, 10, 2200, 172, 80);

        // With no cards the footer bar is still drawn but stays empty.
        if (selected < 0 || selected >= cards.size()) return;
        Card c = cards.get(selected);
        ts(g, c.name, fx + 6, fy + 5, 0.72f, WHITE, true, true);
        // Falls back to a creature-count sentence when the description is null or empty.
        String desc = c.description != null && !c.description.isEmpty() ? c.description : c.creatures + " aspects wait inside this egg.";
        // The description may use fw - 160 = 196 px before it is cut with an ellipsis.
        ts(g, trim(desc, 0.5f, fw - 160), fx + 6, fy + 16, 0.5f, MUTED, false, false);

        int insX = fx + fw - 74 - 60;
        ts(g, "POKEMONS INSIDE", insX, fy + 6, 0.45f, MUTED, false, true);
        tsC(g, String.valueOf(c.creatures), insX + w("POKEMONS INSIDE", 0.45f) / 2f, fy + 13, 0.85f, WHITE, true, true);

        // The button is centred vertically: (28 - 20) / 2 = 4, matching the fy + 4 used by the
        // click handler.
        int bx = fx + fw - 70, bw = 64, bh = 20, bY = fy + (FOOTER_H - bh) / 2;
        pf(g, TEX_INSPECT, bx, bY, bw, bh, 500, 132);
        if (in(mouseX, mouseY, bx, bY, bw, bh)) g.method_25294(bx + 1, bY + 1, bx + bw - 1, bY + bh - 1, 0x22FFFFFF);
        tsC(g, "INSPECT", bx + bw / 2f, bY + 5, 0.72f, GREEN_DARK, false, true);
        tsC(g, "See possible pokemons", bx + bw / 2f, bY + 13, 0.4f, 0xFF2C5E1D, false, false);
    }

    /**
     * Removes one character at a time until text plus "..." fits, but never below three
     * characters, so a very narrow limit can still be exceeded.
     */
    private String trim(String s, float sc, int maxW) {
        if (w(s, sc) <= maxW) return s;
        String t = s; while (t.length() > 3 && w(t + "...", sc) > maxW) t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    // ----- pokemon (one per card) + animation, scissored to the egg slot -----
    private void ensureEntity(int idx) {
        // tried is set before any work, so a species that throws or a world that is not loaded yet
        // is not tried again on later frames.
        if (tried[idx]) return; tried[idx] = true;
        class_310 mc = class_310.method_1551(); if (mc.field_1687 == null) return;
        Card c = cards.get(idx); PokemonEntity entity = null;
        // First tries the card's own sample with its shiny flag and aspects; any error is
        // swallowed and treated as no entity.
        try {
            PokemonProperties props = new PokemonProperties();
            if (c.specie != null && !c.specie.isEmpty()) {
                props.setSpecies(c.specie.toLowerCase(Locale.ROOT)); props.setShiny(c.shiny);
                if (!c.aspects.isEmpty()) props.setAspects(new HashSet<>(c.aspects));
            } else props.setSpecies("random");
            entity = PokemonPreview.create(props, mc.field_1687);
        } catch (Throwable ignored) {}
        // Falls back to a level-5 entity of a fixed species chosen by card index.
        if (entity == null) {
            try {
                PokemonProperties props = new PokemonProperties();
                props.setSpecies(DEMO_SPECIES[idx % DEMO_SPECIES.length]); props.setLevel(5);
                entity = PokemonPreview.create(props, mc.field_1687);
            } catch (Throwable ignored) {}
        }
        if (entity == null) return;
        // Faces the preview toward the viewer at yaw 180 and pitch 0, setting both the setters and
        // the fields to the same values.
        entity.method_36456(180f); entity.field_5982 = 180f; entity.method_36457(0f); entity.field_6004 = 0f;
        try {
            // Writes spawn direction and aspects into the entity's tracked data; if this throws,
            // the entity is still kept.
            entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180f);
            if (!c.aspects.isEmpty()) entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), new HashSet<>(c.aspects));
        } catch (Throwable ignored) {}
        entity.method_18382(); entity.method_5773(); entity.method_5670();
        pool[idx] = entity;
    }

    private void renderEntityInCard(class_332 g, PokemonEntity entity, int idx, int tx, int ty, float delta) {
        // Scale comes from the larger bounding-box side, floored at 0.4, then 30 / size clamped to
        // 9..24: size 0.4 gives 24, size 2 gives 15, size 4 gives 9.
        float bb = Math.max(0.4f, Math.max(entity.method_17681(), entity.method_17682()));
        float scale = Math.max(9f, Math.min(24f, 30f / bb));
        // Sways the preview up to 16 degrees either side of 180 on a sine of the time value
        // divided by 1300; idx * 0.8 offsets the phase so cards do not move in step.
        float yaw = 180f + (float) Math.sin(class_156.method_658() / 1300.0 + idx * 0.8) * 16f;
        // scissor to the egg slot (interior above the name) so the animation never leaks
        g.method_44379(tx + 2, ty + 2, tx + CARD_W - 2, ty + CARD_H - 26);
        // The finally block removes the scissor even if rendering throws, so later UI is not
        // clipped.
        try { renderEntity(g, entity, tx + CARD_W / 2, ty + CARD_H - 28, scale, yaw, 0f, delta); }
        finally { g.method_44380(); }
    }

    private void renderEntity(class_332 g, class_1297 entity, int centerX, int centerY, float scale, float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448(); pose.method_22903();
        pose.method_46416(centerX, centerY, 100.0F);
        pose.method_22905(scale, scale, -scale);
        // Turning 180 degrees about Z flips the model upright under the GUI's downward y axis; the
        // camera orientation is the inverse of the model rotation turned 180 degrees about Y.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw));
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        pose.method_22907(rotation);
        class_308.method_34742();
        class_310 mc = class_310.method_1551();
        class_898 dispatcher = mc.method_1561();
        dispatcher.method_24196(cameraOrientation);
        dispatcher.method_3948(false);
        // The sway yaw and pitch are written to the entity each frame so the renderer draws it at
        // this angle.
        entity.method_36456(yaw); entity.method_36457(pitch); entity.field_5982 = yaw; entity.field_6004 = pitch;
        dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, delta, pose, g.method_51450(), 15728880);
        g.method_51452();
        dispatcher.method_3948(true);
        pose.method_22909(); class_308.method_24211();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Only cards on the current page are advanced; previews on other pages stay frozen until
        // their page is shown.
        int start = page * PER_PAGE;
        for (int i = start; i < Math.min(cards.size(), start + PER_PAGE); i++) {
            PokemonEntity e = pool[i]; if (e != null) { e.method_5773(); e.method_5670(); }
        }
    }

    private void inspect(int idx) {
        // Ignores out-of-range indices, which can happen when there are no cards and selected is
        // 0.
        if (idx < 0 || idx >= cards.size()) return;
        playSound(CobblemonSounds.PC_CLICK);
        if (demo) { // preview: abre direto o hatchery demo
            class_310.method_1551().method_1507(new EggHatcheryScreen());
            return;
        }
        // Sends the raw egg id; what follows depends on the server's reply.
        ClientPlayNetworking.send(new EggMenuRequestPacket(cards.get(idx).eggId));
    }

    // ----- input -----
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled; checks run in order close, arrows, inspect, cards, and
        // the first hit consumes the click.
        if (button == 0) {
            if (in(mouseX, mouseY, this.field_22789 - 16, 5, 12, 12)) { method_25419(); return true; }

            int px = panelX(), by = panelY() + HEADER_H;
            int cx = px + PANEL_W / 2, pagY = by + PAG_Y;
            // An arrow click is consumed even on the first or last page, but the page and sound
            // change only when a move is possible.
            if (in(mouseX, mouseY, cx - 44, pagY, 14, 12)) { if (page>0){page--; playSound(CobblemonSounds.PC_CLICK);} return true; }
            if (in(mouseX, mouseY, cx + 30, pagY, 14, 12)) { if (page<pages-1){page++; playSound(CobblemonSounds.PC_CLICK);} return true; }

            int fx = px + 8, fy = by + FOOTER_Y, fw = PANEL_W - 16;
            // Matches the inspect button rectangle drawn by renderFooter.
            int bx = fx + fw - 70, bY = fy + 4;
            if (in(mouseX, mouseY, bx, bY, 64, 20)) { inspect(selected); return true; }

            for (int slot = 0; slot < PER_PAGE; slot++) {
                int idx = page * PER_PAGE + slot; if (idx >= cards.size()) break;
                int tx = cardX(slot), ty = cardY(by, slot);
                if (in(mouseX, mouseY, tx, ty, CARD_W, CARD_H)) {
                    // The first click on a card selects it; a second click on the already selected
                    // card inspects it.
                    if (idx == selected) inspect(idx);
                    else { selected = idx; playSound(CobblemonSounds.PC_CLICK); }
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int px = panelX(), by = panelY() + HEADER_H;
        // The hit area covers the two card rows; next = page - sign(amount), so scrolling up goes
        // back and scrolling down goes forward, e.g. page 1 with amount -1 becomes page 2 if it
        // exists.
        if (in(mouseX, mouseY, px + 8, by + GRID_TOP, PANEL_W - 16, 2 * (CARD_H + CARD_GAP))) {
            int next = page - (int) Math.signum(verticalAmount);
            if (next >= 0 && next < pages && next != page) { page = next; playSound(CobblemonSounds.PC_CLICK); }
            // The scroll is consumed over the grid even when the page cannot change.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key paging plays no sound, and at the first or last page the key is passed on to the
        // base handler.
        if (keyCode == 263 && page > 0) { page--; return true; }      // LEFT
        if (keyCode == 262 && page < pages - 1) { page++; return true; } // RIGHT
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        // Every preview created by ensureEntity is cleaned up before the screen closes; a failure
        // on one does not stop the others.
        for (PokemonEntity e : pool) {
            if (e != null) try { e.method_31472(); } catch (Throwable ignored) {}
        }
        super.method_25419();
    }

    private void playSound(class_3414 soundEvent) {
        // Plays the sound through the client sound manager at pitch 1.0.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(soundEvent, 1.0F));
    }

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges are excluded, so with x = 10 and w = 14 only
        // 10 <= mx < 24 hits.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
