/*
 * Shows what one egg can hatch. It draws a paged grid of live 3D creature models, with pity bars,
 * an OPEN button and a close-up popup you can turn. One constructor builds a fixed demo set and
 * leaves eggId null; the other copies slots, counters and pity limits from an EggMenuDataPacket.
 * Both end in finishInit, which sizes the per-slot pool, names and tried arrays that every later
 * method indexes by entry position. Each frame draws the banner, header, grid, pagination and
 * bottom bar, and a slot's entity is created lazily the first time it is drawn. OPEN either sends
 * a request and waits for applyOpenResult, or rolls a local result in demo mode; while previewIdx
 * is non-negative, the popup takes all clicks and wheel input.
 */
package com.ralverix.hubextend.client.eggs;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.ralverix.hubextend.client.utils.PokemonPreview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_437;

/**
 * Vista previa de un huevo: panel con cabecera, cuadricula paginada (10 slots
 * por pagina) con los Pokemon renderizados en vivo, barras de pity, boton OPEN
 * y un popup 3D al hacer clic en un slot.
 *
 * El color del porcentaje de cada slot sigue la rareza.
 */
@Environment(EnvType.CLIENT)
public class EggHatcheryScreen extends class_437 {

    // region Texturas (a 4x el tamaño en pantalla)
    private static class_2960 tex(String n) {
        // Every texture id lives in the hubextend namespace under textures/gui/egg/, so only the
        // file name varies between the constants below and tileTex.
        return class_2960.method_60655("hubextend", "textures/gui/egg/" + n);
    }
    private static final class_2960 TEX_BANNER    = tex("banner_tile.png");
    private static final class_2960 TEX_GLYPH     = tex("glyph.png");
    private static final class_2960 TEX_HEADER    = tex("panel_header.png");
    private static final class_2960 TEX_BODY      = tex("panel_body.png");
    private static final class_2960 TEX_PCT_PILL  = tex("pct_pill.png");
    private static final class_2960 TEX_NEW       = tex("new_badge.png");
    private static final class_2960 TEX_OWN       = tex("own_pill.png");
    private static final class_2960 TEX_RED_DOT   = tex("red_dot.png");
    private static final class_2960 TEX_COIN      = tex("coin.png");
    private static final class_2960 TEX_PITY_GOLD = tex("pity_gold.png");
    private static final class_2960 TEX_PITY_PINK = tex("pity_pink.png");
    private static final class_2960 TEX_OPEN      = tex("open_button.png");
    private static final class_2960 TEX_OPEN_OFF  = tex("open_button_off.png");
    private static final class_2960 TEX_ARROW_L   = tex("arrow_left.png");
    private static final class_2960 TEX_ARROW_R   = tex("arrow_right.png");
    private static final class_2960 TEX_DOT_ON    = tex("page_dot_active.png");
    private static final class_2960 TEX_DOT_OFF   = tex("page_dot.png");
    private static final int TS = 4; // las texturas estan a 4x el tamaño en pantalla
    // endregion

    // region Fuentes. Estilo por defecto con la fuente "alt".
    private static final class_2583 RUNIC =
            class_2583.field_24360.method_27704(
                    class_2960.method_60656("alt"));
    private static final String ENDS_IN = "LIMITED EDITION";
    // endregion

    // region Modelo
    @Environment(EnvType.CLIENT)
    private enum Rarity {
        /**
         * Each rarity carries a legend label, an ARGB colour used for the legend swatch and the
         * slot percentage, a chat colour code used in the demo result message, and a default
         * percentage that only the demo constructor copies into entries, so every demo RARE slot
         * shows "1.8%".
         */
        COMMON   ("Common",    0xFFE8EDF2, "\u00a7f", "3.2%"),
        RARE     ("Rare",      0xFF52D5E8, "\u00a7b", "1.8%"),
        EPIC     ("Epic",      0xFF7E8BFF, "\u00a79", "1.0%"),
        LEGENDARY("Legendary", 0xFFFFD84D, "\u00a7e", "0.35%"),
        MYTHICAL ("Mythical",  0xFFFF6FD8, "\u00a7d", "0.15%");
        final String label; final int color; final String code; final String pct;
        Rarity(String l, int c, String co, String p) { label=l; color=c; code=co; pct=p; }
    }

    /**
     * Exhaustive switch over all five rarities, so adding a constant without a case fails to
     * compile; a fresh id is built on every call.
     */
    private class_2960 tileTex(Rarity r) {
        return switch (r) {
            case COMMON -> tex("tile_common.png");
            case RARE -> tex("tile_rare.png");
            case EPIC -> tex("tile_epic.png");
            case LEGENDARY -> tex("tile_legendary.png");
            case MYTHICAL -> tex("tile_mythical.png");
        };
    }

    /**
     * Ten slots fill two rows of GRID_COLS (5) tiles; renderGrid, the tick handler and the click
     * handler all derive the entry index as page * PER_PAGE + slot.
     */
    private static final int PER_PAGE = 10;

    // Contenido. eggId == null => modo preview/demo (sin red).
    private final String eggId;
    /**
     * Already stripped of colour codes in server mode; shown in the header and in chat messages.
     */
    private final String eggName;
    private final String eggImage;   // clave de la imagen del huevo en EggImageCache
    private final String eggCollection; // nombre de la colleccion ("" = sin boton)
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Set once in finishInit from the entry count and never changed afterwards, so page bounds
     * stay fixed for the life of the screen.
     */
    private int total, pages;
    /**
     * The limits 30 and 100 apply only in demo mode; server mode overwrites them from the packet,
     * and a limit of 0 or less switches that pity bar to its OFF variant.
     */
    private int ownedEggs, legendaryPity, mythicalPity, legPityMax = 30, mythPityMax = 100;
    private int totalOpened = 0;
    private int balance = 140018;
    /**
     * True from the moment an open request is sent until applyOpenResult runs; while set, open()
     * ignores further clicks and the OPEN button shows a dimmed "..." overlay.
     */
    private boolean openPending = false;

    /**
     * These three arrays run in step with entries, one cell per entry index; ensureEntity fills
     * pool and names lazily.
     */
    private PokemonEntity[] pool;          // Pokemon real por slot
    private String[] names;                // nombre visible por slot
    /**
     * Marked before any creation attempt, so a slot whose model could not be built stays null and
     * shows "?" without being retried each frame.
     */
    private boolean[] tried;               // intento de creacion ya hecho

    private int page = 0;
    private final Random random = new Random();

    // Vista previa al hacer clic en un slot: tamaño del popup (px GUI).
    private static final int PV_W = 190;
    private static final int PV_H = 158;

    /**
     * When this is set, it always points at a slot on the current page, because it is only set
     * from a grid click and page changes are blocked while the popup is open.
     */
    private int previewIdx = -1;           // -1 = sin popup
    /**
     * Camera state for the popup model; openPreview resets it to front view, level pitch and zoom
     * 1 every time a slot is opened.
     */
    private float pvYaw = 180f, pvPitch = 0f, pvZoom = 1f;
    private boolean pvDragging = false;
    private double pvLastX, pvLastY;

    /**
     * Species used when the slot's own species cannot be built, picked by entry index modulo 40;
     * for example, entry 43 uses index 3, "squirtle".
     */
    private static final String[] FALLBACK = {
            "pikachu", "eevee", "charmander", "squirtle", "bulbasaur", "gastly",
            "magikarp", "dratini", "snorlax", "riolu", "gible", "ralts",
            "rowlet", "litten", "popplio", "shinx", "starly", "buneary",
            "togepi", "machop", "abra", "growlithe", "vulpix", "meowth",
            "psyduck", "slowpoke", "cubone", "larvitar", "beldum", "bagon",
            "zorua", "axew", "goomy", "fennekin", "froakie", "chespin",
            "mudkip", "torchic", "treecko", "turtwig"
    };
    // endregion

    // region Layout
    // boton "All Eggs" de la cabecera.
    private static final int ALL_EGGS_W = 56, ALL_EGGS_H = 15;

    // boton "View Collection" a la izquierda de "All Eggs". Solo se dibuja si
    // el huevo tiene colleccion y esta esta cacheada.
    private static final int VIEW_COL_W = 64, VIEW_COL_H = 15;
    /**
     * All sizes are GUI pixels; part() reads textures at TS times these values.
     */
    private static final int BANNER_H = 37;
    /**
     * The full panel is 367 by 207 (20 header plus 187 body), which panelX and panelY centre on
     * screen.
     */
    private static final int PANEL_W = 367, HEADER_H = 20, BODY_H = 187, PANEL_H = HEADER_H + BODY_H;
    private static final int TILE_W = 67, TILE_H = 54;
    private static final int GRID_COLS = 5;
    /**
     * A step 4 px larger than the tile leaves 4 px gaps; five columns span 8 + 4*71 + 67 = 359 px,
     * leaving an 8 px right margin, and the second row ends at body top + 132, just above
     * pagination at + 136.
     */
    private static final int TILE_STEP_X = 71, TILE_STEP_Y = 58;
    /**
     * Offsets of the filled bar inside each 110x32 pity card drawn by drawPity.
     */
    private static final int PITY_BAR_X = 6, PITY_BAR_Y = 14, PITY_BAR_W = 98, PITY_BAR_H = 5;

    /**
     * ARGB text and fill colours; DARK and OWN_TEXT sit on the light header and pill textures, the
     * rest on the dark body.
     */
    private static final int WHITE  = 0xFFF2F4FF;
    private static final int MUTED  = 0xFFA8ACD2;
    private static final int DARK   = 0xFF23263A;
    private static final int GOLD   = 0xFFFFD84D;
    private static final int RED    = 0xFFE5484D;
    private static final int OWN_TEXT = 0xFF4A4F3A;
    private static final int LEGEND_TXT = 0xFFC9CCE8;
    // endregion

    // ================= CONSTRUCTORES =================

    /** Modo preview/demo, sin servidor. */
    public EggHatcheryScreen() {
        // Demo mode: no server id, no image and no collection, so the header shows neither an
        // image nor a View Collection button.
        super(class_2561.method_43470("Egg Preview"));
        this.eggId = null;
        this.eggName = "Chrono Egg";
        this.eggImage = "";
        this.eggCollection = "";
        this.ownedEggs = 3; this.legendaryPity = 12; this.mythicalPity = 58;
        // Later checks override earlier ones: i=19 matches i % 4 == 3 (RARE) and then i % 10 == 9
        // (EPIC); i=39 ends as MYTHICAL. This gives 40 entries, so 4 pages.
        for (int i = 0; i < 40; i++) {
            Entry e = new Entry();
            Rarity r = Rarity.COMMON;
            if (i % 4 == 3) r = Rarity.RARE;
            if (i % 10 == 9) r = Rarity.EPIC;
            if (i == 18) r = Rarity.LEGENDARY;
            if (i == 39) r = Rarity.MYTHICAL;
            e.rarity = r; e.pct = r.pct;
            entries.add(e);
        }
        // Must run after entries are filled, since it sizes the per-slot arrays from
        // entries.size().
        finishInit();
    }

    /** Modo real: los slots vienen en el paquete del servidor. */
    public EggHatcheryScreen(com.ralverix.customeggsph.packets.EggMenuDataPacket data) {
        super(class_2561.method_43470("Egg Preview"));
        this.eggId = data.eggId();
        // The egg name and the slot names go through plain(), so colour codes in server strings
        // never reach the drawn text.
        this.eggName = plain(data.eggName());
        this.eggImage = data.image() == null ? "" : data.image();
        // The result is discarded here; the header calls get again each frame and draws the image
        // only once it returns non-null.
        com.ralverix.hubextend.client.eggs.EggImageCache.get(this.eggImage); // precarga la imagen
        // Trimmed, so a blank collection name counts as empty and hasCollection stays false.
        this.eggCollection = data.collection() == null ? "" : data.collection().trim();
        this.ownedEggs = data.ownedEggs();
        this.legendaryPity = data.legendaryPity(); this.mythicalPity = data.mythicalPity();
        this.legPityMax = data.legendaryPityMax(); this.mythPityMax = data.mythicalPityMax();
        this.totalOpened = data.totalOpened();
        // Entries keep packet order, which fixes their grid position and their fallback species.
        // An empty species becomes null, meaning a random species, and an empty display name
        // becomes null, meaning the name comes from the created entity.
        for (com.ralverix.customeggsph.packets.EggMenuDataPacket.PokemonData d : data.pokemons()) {
            Entry e = new Entry();
            e.specie = d.specieName().isEmpty() ? null : d.specieName();
            e.aspects = d.aspects();
            e.shiny = d.shiny();
            e.name = d.displayName().isEmpty() ? null : plain(d.displayName());
            e.rarity = rarityOf(d.mythical(), d.legend(), d.chance());
            e.pct = fmtPct(d.chance());
            entries.add(e);
        }
        finishInit();
    }

    /**
     * The mythical and legend flags win over chance, with mythical first if both are set.
     * Otherwise the chance percentage decides: 0.8 gives EPIC, 2.0 or exactly 2.5 gives RARE, and
     * 3.0 gives COMMON.
     */
    private static Rarity rarityOf(boolean mythical, boolean legend, double chance) {
        if (mythical) return Rarity.MYTHICAL;
        if (legend) return Rarity.LEGENDARY;
        if (chance <= 1.0) return Rarity.EPIC;
        if (chance <= 2.5) return Rarity.RARE;
        return Rarity.COMMON;
    }

    /**
     * Chances below 1 get two decimals and the rest one; Locale.US forces a dot separator. For
     * example, 0.35 gives "0.35%", 3.2 gives "3.2%" and 12.345 gives "12.3%".
     */
    private static String fmtPct(double chance) {
        return String.format(java.util.Locale.US, chance < 1.0 ? "%.2f%%" : "%.1f%%", chance);
    }

    /** Quita codigos de color (&a, §a, &#RRGGBB) del texto. */
    private static String plain(String s) {
        if (s == null) return "";
        // Null becomes "". Hex codes go first, then single-character codes, both case-insensitive;
        // for example, "&#FF00AAEgg" gives "Egg" and "&aHello §lWorld" gives "Hello World".
        return s.replaceAll("(?i)[&\u00a7]#[0-9A-F]{6}", "").replaceAll("(?i)[&\u00a7][0-9A-FK-ORX]", "");
    }

    /**
     * Mutable per-slot data filled by a constructor; aspects defaults to an empty list so demo
     * entries pass the isEmpty checks in ensureEntity and the popup.
     */
    @Environment(EnvType.CLIENT)
    private static final class Entry {
        String specie;          // null = especie aleatoria
        List<String> aspects = List.of();
        boolean shiny;
        String name;            // null = se toma de la especie del Pokemon
        Rarity rarity;
        String pct;
    }

    /**
     * Page count is a ceiling division with a floor of 1: 40 entries give 4 pages, 41 give 5, and
     * 0 give 1, so "Page 1 / 1" still renders with an empty grid.
     */
    private void finishInit() {
        this.total = entries.size();
        this.pages = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        this.pool = new PokemonEntity[total];
        this.names = new String[total];
        this.tried = new boolean[total];
    }

    /**
     * Centres the panel horizontally and vertically, then moves it 6 px down to leave room under
     * the banner.
     */
    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - PANEL_H) / 2 + 6; }

    /**
     * The banner covers 58% of the screen width but never less than 340 px; at a width of 800 it
     * is 464 px.
     */
    private int bannerW() { return Math.max(340, this.field_22789 * 58 / 100); }

    private int pvX() { return (this.field_22789 - PV_W) / 2; }
    private int pvY() { return (this.field_22790 - PV_H) / 2; }
    /**
     * Counted leftward from the panel's right edge: an 8 px margin, the "You own" pill (VIEW_COL_W
     * wide), a 6 px gap, then this button. With panelX = 100 it lands at 333, and View Collection
     * at 263.
     */
    private int allEggsX() { return panelX() + PANEL_W - 8 - VIEW_COL_W - 6 - ALL_EGGS_W; }
    private int allEggsY() { return panelY() + 3; }
    /** A la izquierda de "All Eggs": boton "View Collection". */
    private int viewColX() { return allEggsX() - 6 - VIEW_COL_W; }
    private int viewColY() { return allEggsY(); }
    /** Hay colleccion cacheada para este huevo? (si no, el boton no aparece). */
    private boolean hasCollection() {
        return !eggCollection.isEmpty()
                && com.ralverix.hubextend.client.collections.cache.ClientCollectionCache
                        .get(eggCollection).isPresent();
    }

    /**
     * Scaled text width, used to centre and right-align text drawn by ts.
     */
    private float w(String s, float sc) { return this.field_22793.method_1727(s) * sc; }

    /** Texto a escala; x/y en px de GUI sin escalar. */
    private void ts(net.minecraft.class_332 g, String s, float x, float y, float sc,
                    int color, boolean shadow, boolean bold) {
        net.minecraft.class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        // The pose is scaled, so the target position is divided by the scale. At x=16 and sc=1.6
        // the text is drawn at 10, which lands at 16 on screen. Bold is faked by drawing a second
        // copy 1 unscaled px to the right, and the shadow is drawn first so the text covers it.
        int sx = Math.round(x / sc), sy = Math.round(y / sc);
        if (shadow) {
            g.method_51433(this.field_22793, s, sx + 1, sy + 1, 0x66000000, false);
            if (bold) g.method_51433(this.field_22793, s, sx + 2, sy + 1, 0x66000000, false);
        }
        g.method_51433(this.field_22793, s, sx, sy, color, false);
        if (bold) g.method_51433(this.field_22793, s, sx + 1, sy, color, false);
        // Popping restores the scale, so later draws are not affected by this text's size.
        pose.method_22909();
    }

    private void tsC(net.minecraft.class_332 g, String s, float cx, float y, float sc,
                     int color, boolean shadow, boolean bold) {
        // Shifts left by half the scaled width, so cx is the visual centre at any scale.
        ts(g, s, cx - w(s, sc) / 2f, y, sc, color, shadow, bold);
    }

    /** Componente de texto a escala. */
    private void tsComp(net.minecraft.class_332 g, class_2561 text,
                        float x, float y, float sc, int color) {
        net.minecraft.class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        g.method_51439(this.field_22793, text, Math.round(x / sc), Math.round(y / sc), color, false);
        pose.method_22909();
    }

    /** Pinta la textura entera (de drawW*4 x drawH*4 px) reducida a drawW x drawH. */
    private void part(net.minecraft.class_332 g, class_2960 t,
                      int x, int y, int drawW, int drawH) {
        // The source region is the whole texture at TS times the drawn size, so a 67x54 tile reads
        // a 268x216 image and scales it down by 4.
        g.method_25293(t, x, y, drawW, drawH, 0, 0, drawW * TS, drawH * TS, drawW * TS, drawH * TS);
    }
    // endregion

    // ================= RENDER =================

    @Override
    public void method_25394(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        // Drawn back to front: the banner, close button and panel first, then the popup last,
        // which also lifts itself in z so it covers the grid models.
        super.method_25394(g, mouseX, mouseY, delta);
        renderBanner(g);
        renderTopRight(g, mouseX, mouseY);
        renderPanel(g, mouseX, mouseY, delta);
        renderPreviewPopup(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        this.method_57734(delta);
        // A translucent fill over the whole screen behind everything drawn in the render method.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    // ---- banner: tile repetido a lo ancho, titulo "Egg Preview" a x1.6 ----

    private void renderBanner(net.minecraft.class_332 g) {
        int bw = bannerW();
        // The banner texture is repeated every 64 px. The last piece is cut to the remaining width
        // and its source width is shrunk to match (wSeg * 4 of a 256-wide texture), so the image
        // is not squeezed.
        for (int tx = 0; tx < bw; tx += 64) {
            int wSeg = Math.min(64, bw - tx);
            g.method_25293(TEX_BANNER, tx, 0, wSeg, BANNER_H, 0, 0,
                    wSeg * TS, BANNER_H * TS, 256, 148);
        }
        // Titulo a x1.6.
        ts(g, "Egg Preview", 16, 7, 1.6f, 0xFFFFFFFF, true, true);
        // Small glyph drawn under the scaled title.
        part(g, TEX_GLYPH, 16, 26, 17, 9);
    }

    /** Boton "x" de cerrar arriba a la derecha. */
    private void renderTopRight(net.minecraft.class_332 g, int mouseX, int mouseY) {
        String bal = String.format(java.util.Locale.US, "%,d", balance);
        float balW = w(bal, 1.0f);
        float bx = this.field_22789 - 34 - balW;
        // A 12 px close square 16 px from the right edge; the click handler tests exactly this
        // rectangle.
        int cx = this.field_22789 - 16, cy = 5, cs = 12;
        if (in(mouseX, mouseY, cx, cy, cs, cs)) g.method_25294(cx, cy, cx + cs, cy + cs, 0x40FFFFFF);
        ts(g, "x", cx + 3, cy + 1, 1.0f, 0xFFFFFFFF, true, false);
    }

    // ---- panel ----

    private void renderPanel(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        int px = panelX(), py = panelY();
        // A drop shadow offset 4 px right and down, drawn before the textures so they cover all of
        // it except the offset edge.
        g.method_25294(px + 4, py + 4, px + PANEL_W + 4, py + PANEL_H + 4, 0x44000000); // sombra
        part(g, TEX_HEADER, px, py, PANEL_W, HEADER_H);
        part(g, TEX_BODY,   px, py + HEADER_H, PANEL_W, BODY_H);

        renderPanelHeader(g, px, py, mouseX, mouseY);
        // All body parts below are placed relative to this body top rather than the panel top.
        int by = py + HEADER_H;
        renderBodyTop(g, px, by);
        renderGrid(g, px, by, mouseX, mouseY, delta);
        renderPagination(g, px, by, mouseX, mouseY);
        renderBottom(g, px, by, mouseX, mouseY);
    }

    private void renderPanelHeader(net.minecraft.class_332 g, int px, int py, int mouseX, int mouseY) {
        int nameX = px + 8;
        // Imagen del huevo si ya esta cargada: alto 16, ancho proporcional hasta 20.
        com.ralverix.hubextend.client.eggs.EggImageCache.Img img =
                com.ralverix.hubextend.client.eggs.EggImageCache.get(eggImage);
        if (img != null) {
            int ih = 16;
            // Height is fixed at 16 and width follows the aspect ratio, kept between 1 and 20: a
            // 64x32 image gives 32, which is cut to 20, and a 32x64 image gives 8. The name then
            // starts 4 px after the image.
            int iw = Math.max(1, Math.min(20, Math.round(ih * (float) img.width() / img.height())));
            g.method_25293(img.loc(), px + 7, py + 2, iw, ih, 0, 0, img.width(), img.height(), img.width(), img.height());
            nameX = px + 7 + iw + 4;
        }
        // Nombre del huevo
        ts(g, eggName, nameX, py + 6, 1.0f, DARK, false, true);
        // "You own" a la derecha de la cabecera
        int pillX = px + PANEL_W - 8 - VIEW_COL_W;
        // The "You own" pill takes the rightmost VIEW_COL_W pixels of the header, which is why
        // allEggsX subtracts that width.
        part(g, TEX_OWN, pillX, py + 3, VIEW_COL_W, 15);
        tsC(g, "You own  x" + ownedEggs, pillX + VIEW_COL_W / 2f, py + 8, 0.62f, OWN_TEXT, false, true);

        // "All Eggs" y, a su izquierda, "View Collection".
        int ax = allEggsX(), ay = allEggsY();
        part(g, TEX_OWN, ax, ay, ALL_EGGS_W, ALL_EGGS_H);
        // Hover highlights are suppressed while the popup is open, matching the click handler,
        // which swallows all clicks then.
        if (previewIdx < 0 && in(mouseX, mouseY, ax, ay, ALL_EGGS_W, ALL_EGGS_H)) g.method_25294(ax + 1, ay + 1, ax + ALL_EGGS_W - 1, ay + ALL_EGGS_H - 1, 0x22FFFFFF);
        tsC(g, "\u00AB All Eggs", ax + ALL_EGGS_W / 2f, ay + 5, 0.62f, OWN_TEXT, false, true);
        // Drawn and clickable only when hasCollection finds the collection in the cache.
        if (hasCollection()) {
            int vx = viewColX(), vy = viewColY();
            part(g, TEX_OWN, vx, vy, VIEW_COL_W, VIEW_COL_H);
            if (previewIdx < 0 && in(mouseX, mouseY, vx, vy, VIEW_COL_W, VIEW_COL_H)) g.method_25294(vx + 1, vy + 1, vx + VIEW_COL_W - 1, vy + VIEW_COL_H - 1, 0x22FFFFFF);
            tsC(g, "View Collection", vx + VIEW_COL_W / 2f, vy + 5, 0.62f, OWN_TEXT, false, true);
        }
    }

    private void renderBodyTop(net.minecraft.class_332 g, int px, int by) {
        ts(g, "INSIDE THIS EGG", px + 10, by + 7, 0.62f, WHITE, false, true);
        // The "possible creatures" count is placed 8 px after the measured heading width, so it
        // follows the heading at any font width.
        ts(g, total + " possible creatures", px + 10 + w("INSIDE THIS EGG", 0.62f) + 8, by + 8, 0.55f, MUTED, false, false);

        // Leyenda de rarezas, alineada a la derecha.
        float lx = px + PANEL_W - 10;
        // Walks the rarities backwards from the right edge, so COMMON ends up leftmost. Each step
        // subtracts the label width, 6 px for the 3x3 swatch, then an 8 px gap before the next
        // label.
        Rarity[] vals = Rarity.values();
        for (int i = vals.length - 1; i >= 0; i--) {
            Rarity r = vals[i];
            lx -= w(r.label, 0.5f);
            ts(g, r.label, lx, by + 8, 0.5f, LEGEND_TXT, false, false);
            lx -= 6;
            g.method_25294((int) lx, by + 9, (int) lx + 3, by + 12, r.color);
            lx -= 8;
        }
    }

    private void renderGrid(net.minecraft.class_332 g, int px, int by, int mouseX, int mouseY, float delta) {
        for (int slot = 0; slot < PER_PAGE; slot++) {
            // Global entry index: page 2, slot 3 gives entry 23. The loop stops early on the last,
            // partly filled page.
            int idx = page * PER_PAGE + slot;
            if (idx >= total) break;
            Entry entry = entries.get(idx);

            int col = slot % GRID_COLS, row = slot / GRID_COLS;
            // Column and row come from the slot, using the same step constants that the click
            // handler uses to hit-test tiles.
            int tx = px + 8 + col * TILE_STEP_X, ty = by + HEADER_H + row * TILE_STEP_Y;

            part(g, tileTex(entry.rarity), tx, ty, TILE_W, TILE_H);
            if (previewIdx < 0 && in(mouseX, mouseY, tx, ty, TILE_W, TILE_H)) g.method_25294(tx + 2, ty + 2, tx + TILE_W - 2, ty + TILE_H - 2, 0x12FFFFFF);

            // Models are created lazily, and only for slots that are actually drawn, so pages
            // never viewed never build entities.
            ensureEntity(idx);
            if (pool[idx] != null) {
                renderEntityInTile(g, pool[idx], idx, tx, ty, delta);
            } else {
                // Shown when the world was missing at creation time or both creation attempts
                // failed.
                tsC(g, "?", tx + TILE_W / 2, ty + 16, 1.2f, MUTED, false, true);
            }

            // nombre bajo el modelo y el % en un pill debajo.
            String name = names[idx] != null ? names[idx] : "...";
            // "..." stands in until ensureEntity has stored a name.
            tsC(g, name, tx + TILE_W / 2, ty + 36, 0.55f, WHITE, true, true);
            // The 28 px pill is centred under the tile and holds the percentage text in the rarity
            // colour.
            part(g, TEX_PCT_PILL, tx + TILE_W / 2 - 14, ty + 43, 28, 10);
            tsC(g, entry.pct, tx + TILE_W / 2, ty + 45, 0.5f, entry.rarity.color, false, false);
        }
    }

    private void renderPagination(net.minecraft.class_332 g, int px, int by, int mouseX, int mouseY) {
        int cx = px + PANEL_W / 2;
        // Same arrow row as the click handler's pagY (body top + 57 + 79 = body top + 136).
        int y = by + 136;

        int axL = cx - 40, axR = cx + 26;
        part(g, TEX_ARROW_L, axL, y, 14, 12);
        part(g, TEX_ARROW_R, axR, y, 14, 12);
        if (in(mouseX, mouseY, axL, y, 14, 12)) g.method_25294(axL + 1, y + 1, axL + 13, y + 11, 0x22FFFFFF);
        if (in(mouseX, mouseY, axR, y, 14, 12)) g.method_25294(axR + 1, y + 1, axR + 13, y + 11, 0x22FFFFFF);

        // puntos de pagina tras la flecha izquierda (la activa es un pill 13x5).
        int dx = axL + 20;
        // The active page gets a 13 px pill with a 17 px step, the others 5 px dots with a 9 px
        // step. With 4 pages and page 1 active, the dots start at axL+20, +29, +46 and +55.
        for (int p = 0; p < pages; p++) {
            if (p == page) { part(g, TEX_DOT_ON, dx, y + 4, 13, 5); dx += 17; }
            else           { part(g, TEX_DOT_OFF, dx, y + 4, 5, 5);  dx += 9; }
        }

        // contador junto a la flecha derecha
        ts(g, "Page " + (page + 1) + " / " + pages, axR + 22, y + 3, 0.62f, MUTED, false, false);
    }

    private void renderBottom(net.minecraft.class_332 g, int px, int by, int mouseX, int mouseY) {
        // Same row as the click handler's OPEN check (body top + 57 + 93 = body top + 150).
        int y = by + 150;
        // Each pity card checks its own limit, so an egg can show one live bar and one OFF card.
        if (legPityOn()) {
            drawPity(g, TEX_PITY_GOLD, px + 8, y, "Legendary pity", legendaryPity, legPityMax, 0xFFE8C24A, 0xFFF7DE8C,
                    "guaranteed at " + legPityMax + " opens");
        } else {
            drawNoPity(g, TEX_PITY_GOLD, px + 8, y, "Legendary pity");
        }
        if (mythPityOn()) {
            drawPity(g, TEX_PITY_PINK, px + 126, y, "Mythical pity", mythicalPity, mythPityMax, 0xFFEE7FB2, 0xFFF7B4D4,
                    "guaranteed at " + mythPityMax + " opens");
        } else {
            drawNoPity(g, TEX_PITY_PINK, px + 126, y, "Mythical pity");
        }

        // Boton OPEN: "OPEN" arriba y abajo el coste; apagado si no quedan huevos.
        int ox = px + PANEL_W - 8 - 100, oy = y + 2;
        // The texture depends only on eggs owned, but the hover highlight also needs no request in
        // flight.
        boolean canOpen = ownedEggs > 0 && !openPending;
        part(g, ownedEggs > 0 ? TEX_OPEN : TEX_OPEN_OFF, ox, oy, 100, 28);
        if (canOpen && in(mouseX, mouseY, ox, oy, 100, 28))
            g.method_25294(ox + 2, oy + 2, ox + 98, oy + 26, 0x22FFFFFF);
        // While a request is pending, the labels are replaced by a dark overlay and "...".
        if (openPending) {
            g.method_25294(ox + 2, oy + 2, ox + 98, oy + 26, 0x66000000);
            tsC(g, "...", ox + 50, oy + 11, 1.0f, 0xFFFFFFFF, false, true);
        } else {
            tsC(g, "OPEN", ox + 50, oy + 7, 1.0f, ownedEggs > 0 ? 0xFF17400F : 0xFF3A3F45, false, true);
            tsC(g, "uses 1 egg", ox + 50, oy + 18, 0.5f, ownedEggs > 0 ? 0xFF2C5E1D : 0xFF565C66, false, false);
        }
    }

    /** true si el egg tiene pity de leyenda (0 = off). */
    private boolean legPityOn() { return legPityMax > 0; }
    /** true si el egg tiene pity de mitico (0 = off). */
    private boolean mythPityOn() { return mythPityMax > 0; }

    private void drawPity(net.minecraft.class_332 g, class_2960 t, int bx, int y, String label,
                          int value, int max, int fillColor, int fillLight, String caption) {
        part(g, t, bx, y, 110, 32);
        ts(g, label, bx + 6, y + 5, 0.5f, WHITE, false, true);
        String v = value + "/" + max;
        ts(g, v, bx + 104 - w(v, 0.55f), y + 4, 0.55f, WHITE, false, true);
        // The fraction is capped at 1 and the divisor is at least 1: 12/30 fills 98 * 0.4 = 39 px,
        // and a value above the limit fills the full 98 px.
        int fill = (int) (PITY_BAR_W * Math.min(1f, (float) value / Math.max(1, max)));
        if (fill > 0) {
            g.method_25294(bx + PITY_BAR_X, y + PITY_BAR_Y, bx + PITY_BAR_X + fill, y + PITY_BAR_Y + PITY_BAR_H, fillColor);
            // A 2 px lighter strip over the top of the fill.
            g.method_25294(bx + PITY_BAR_X, y + PITY_BAR_Y, bx + PITY_BAR_X + fill, y + PITY_BAR_Y + 2, fillLight);
        }
        ts(g, caption, bx + 6, y + 23, 0.5f, MUTED, false, false);
    }

    /** Variante para eggs SIN pity de esa rareza: textos en gris + OFF. */
    private void drawNoPity(net.minecraft.class_332 g, class_2960 t, int bx, int y, String label) {
        part(g, t, bx, y, 110, 32);
        ts(g, label, bx + 6, y + 5, 0.5f, MUTED, false, true);
        String v = "OFF";
        ts(g, v, bx + 104 - w(v, 0.55f), y + 4, 0.55f, MUTED, false, true);
        tsC(g, "no pity on this egg", bx + 55, y + 13, 0.5f, MUTED, false, false);
        ts(g, "every open has the same odds", bx + 6, y + 23, 0.5f, MUTED, false, false);
    }

    /**
     * Every popup opens with a front view, level pitch and zoom 1, and no drag carried over.
     */
    private void openPreview(int idx) {
        this.previewIdx = idx;
        this.pvYaw = 180f; this.pvPitch = 0f; this.pvZoom = 1f;
        this.pvDragging = false;
        playSound(CobblemonSounds.PC_CLICK);
    }

    private void closePreview() {
        this.previewIdx = -1;
        this.pvDragging = false;
        playSound(CobblemonSounds.PC_CLICK);
    }

    private void renderPreviewPopup(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        // The bounds check guards against an index past the entries before any array access.
        if (previewIdx < 0 || previewIdx >= total) return;
        Entry entry = entries.get(previewIdx);

        net.minecraft.class_4587 pose = g.method_51448();
        pose.method_22903();
        // Lifts everything by 300 in z, so the dark overlay covers the grid models, which render
        // at z 100.
        pose.method_46416(0, 0, 300);   // por delante de la cuadricula
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);

        int x = pvX(), y = pvY();
        g.method_25294(x + 4, y + 4, x + PV_W + 4, y + PV_H + 4, 0x55000000); // sombra
        part(g, TEX_HEADER, x, y, PV_W, 16);
        part(g, TEX_BODY,   x, y + 16, PV_W, PV_H - 16);

        // Nombre en la cabecera + X para cerrar
        String name = names[previewIdx] != null ? names[previewIdx] : "...";
        ts(g, name, x + 7, y + 4, 0.80f, DARK, false, true);
        // Same 10x10 rectangle the click handler tests for closing.
        boolean hovClose = in(mouseX, mouseY, x + PV_W - 14, y + 3, 10, 10);
        if (hovClose) g.method_25294(x + PV_W - 14, y + 3, x + PV_W - 4, y + 13, 0x22000000);
        ts(g, "x", x + PV_W - 12, y + 4, 0.80f, DARK, false, true);

        // Marco de la tile + el Pokemon en 3D (arrastrar = girar, rueda = zoom).
        int sx = x + 8, sy = y + 20, sw = PV_W - 16, sh = 88;
        part(g, tileTex(entry.rarity), sx, sy, sw, sh);
        ensureEntity(previewIdx);
        if (pool[previewIdx] != null) {
            PokemonEntity e = pool[previewIdx];
            // Scale is 52 divided by the larger box dimension (at least 0.4), kept between 10 and
            // 45, then multiplied by zoom. A box of 2 gives 26; a box of 0.5 gives 104, cut to 45,
            // which at zoom 2.5 becomes 112.5.
            float bb = Math.max(0.4f, Math.max(e.method_17681(), e.method_17682()));
            float scale = Math.max(10f, Math.min(45f, 52f / bb)) * pvZoom;
            // Clips the model to the frame minus 2 px; the finally block removes the clip even if
            // rendering throws.
            g.method_44379(sx + 2, sy + 2, sx + sw - 2, sy + sh - 2);
            try {
                renderEntity(g, e, sx + sw / 2, sy + sh - 10, scale, pvYaw, pvPitch, delta);
            } finally {
                g.method_44380();
            }
        } else {
            tsC(g, "?", sx + sw / 2, sy + sh / 2 - 4, 1.5f, MUTED, false, true);
        }

        // Rareza + porcentaje + tags (shiny / aspectos)
        int iy = y + 112;
        tsC(g, entry.rarity.label + "  -  " + entry.pct, x + PV_W / 2f, iy, 0.62f, entry.rarity.color, false, true);
        // Gives "SHINY", the joined aspects, or both separated by "  -  "; the line is gold when
        // the entry is shiny.
        String extra = (entry.shiny ? "SHINY" : "")
                + (entry.aspects.isEmpty() ? "" : (entry.shiny ? "  -  " : "") + String.join(", ", entry.aspects));
        if (!extra.isEmpty())
            tsC(g, extra, x + PV_W / 2f, iy + 10, 0.5f, entry.shiny ? GOLD : MUTED, false, false);

        tsC(g, "Drag: rotate  -  Wheel: zoom", x + PV_W / 2f, y + PV_H - 10, 0.5f, MUTED, false, false);
        // Pops the z lift pushed at the start of the popup.
        pose.method_22909();
    }
    // endregion

    // ================= MODELOS REALES EN LAS TILES =================

    private void ensureEntity(int idx) {
        // Marked tried before any attempt, so each slot gets at most one creation attempt for this
        // screen instance, whatever the outcome.
        if (tried[idx]) return;
        tried[idx] = true;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // With no world loaded the slot stays empty for good, because tried is already set.
        if (mc.field_1687 == null) return; // sin world: el slot se queda sin modelo

        Entry entry = entries.get(idx);
        PokemonEntity entity = null;

        // Intento principal: la especie + aspectos + shiny (sin especie => "random")
        try {
            PokemonProperties props = new PokemonProperties();
            if (entry.specie != null) {
                // The species is lower-cased with Locale.ROOT so the result does not depend on the
                // user's locale; shiny and aspects are applied only when a species is given.
                props.setSpecies(entry.specie.toLowerCase(java.util.Locale.ROOT));
                props.setShiny(entry.shiny);
                if (!entry.aspects.isEmpty()) props.setAspects(new HashSet<>(entry.aspects));
            } else {
                props.setSpecies("random");
            }
            // Every preview is built at level 5.
            props.setLevel(5);
            entity = PokemonPreview.create(props, mc.field_1687);
        } catch (Throwable ignored) {
            // se intenta con el fallback
        }

        // Fallback: una especie fija de la lista para que siempre haya modelo
        if (entity == null) {
            // Uses the entry index into FALLBACK; aspects and shiny are not applied here, and the
            // name later comes from this species unless the entry has its own.
            try {
                PokemonProperties props = new PokemonProperties();
                props.setSpecies(FALLBACK[idx % FALLBACK.length]);
                props.setLevel(5);
                entity = PokemonPreview.create(props, mc.field_1687);
            } catch (Throwable ignored) {
                return; // no hay forma de renderizar: el slot muestra "?"
            }
        }
        if (entity == null) return;

        // Mirando al frente (yaw 180) y con los aspectos de la entrada.
        java.util.Set<String> aspectsNew = new HashSet<>(entry.aspects);
        // Both current and previous rotation are set, so interpolation on the first frame does not
        // swing the model.
        entity.method_36456(180f);
        entity.field_5982 = 180f;
        entity.method_36457(0f);
        entity.field_6004 = 0f;
        try {
            // The spawn direction and aspects also go into the entity's tracked data; a failure
            // here is ignored and the entity is still kept.
            entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180f);
            entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), aspectsNew);
        } catch (Throwable ignored) {}
        // One update pass before storing, so the model is in a ready pose the first time it is
        // drawn.
        entity.method_18382();
        entity.method_5773();
        entity.method_5670();

        this.pool[idx] = entity;
        // The entry's own display name wins; otherwise the species name is read from the entity,
        // with "???" if that read throws.
        if (entry.name != null) {
            this.names[idx] = entry.name;
        } else {
            try { this.names[idx] = entity.getPokemon().getSpecies().getName(); }
            catch (Throwable t) { this.names[idx] = "???"; }
        }
    }

    /** Por tile: escala segun el tamaño del modelo (26 / bb, entre 7 y 20), con un
     * leve balanceo de yaw; se recorta al hueco por encima del nombre. */
    private void renderEntityInTile(net.minecraft.class_332 g, PokemonEntity entity, int idx, int tx, int ty, float delta) {
        // A box of 1.3 gives 26/1.3 = 20, the maximum, and a box of 2.6 gives 10. The yaw swings
        // ±14 degrees around the front view on a sine of a time value divided by 1200, offset by
        // idx * 0.9 so neighbouring tiles do not move together.
        float bb = Math.max(0.4f, Math.max(entity.method_17681(), entity.method_17682()));
        float scale = Math.max(7f, Math.min(20f, 26f / bb));
        float yaw = 180f + (float) Math.sin(net.minecraft.class_156.method_658() / 1200.0 + idx * 0.9) * 14f;
        // The clip ends at ty+36, where the name text starts, so a tall model never covers the
        // name.
        g.method_44379(tx + 2, ty + 2, tx + TILE_W - 2, ty + 36);
        try {
            renderEntity(g, entity, tx + TILE_W / 2, ty + 34, scale, yaw, 0f, delta);
        } finally {
            g.method_44380();
        }
    }

    private void renderEntity(net.minecraft.class_332 g, net.minecraft.class_1297 entity,
                              int centerX, int centerY, float scale, float yaw, float pitch, float delta) {
        net.minecraft.class_4587 pose = g.method_51448();
        pose.method_22903();
        // The origin moves to the tile point at z 100, and the scale is negated on z. The half
        // turn about Z stands the model upright in GUI space before pitch and yaw are applied.
        pose.method_46416(centerX, centerY, 100);
        pose.method_22905(scale, scale, -scale);
        org.joml.Quaternionf rotation = new org.joml.Quaternionf().rotateZ((float) Math.PI);
        rotation.rotateX((float) Math.toRadians(pitch));
        rotation.rotateY((float) Math.toRadians(yaw));
        // The inverse of the model rotation, turned half a turn, is given to the dispatcher as the
        // camera so the render matches the model's orientation.
        org.joml.Quaternionf cameraOrientation = rotation.conjugate(new org.joml.Quaternionf());
        cameraOrientation.rotateY((float) Math.PI);
        pose.method_22907(rotation);

        net.minecraft.class_308.method_34742();
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_898 dispatcher = mc.method_1561();
        dispatcher.method_24196(cameraOrientation);
        dispatcher.method_3948(false);

        // Pose con el yaw/pitch pedidos.
        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_5982 = yaw;
        entity.field_6004 = pitch;

        // Buffers are flushed right away, then the dispatcher flag and lighting are set back so
        // later GUI drawing is not affected.
        dispatcher.method_3954(entity, 0, 0, 0, 0, delta, pose, g.method_51450(), 0xF000F0);
        g.method_51452();
        dispatcher.method_3948(true);
        pose.method_22909();
        net.minecraft.class_308.method_24211();
    }

    // ================= VIDA DE LOS MODELOS =================

    /** Hace avanzar los modelos de la pagina visible. */
    @Override
    public void method_25393() {
        // Only the current page's entities are updated, so models on other pages freeze until
        // shown; the popup model is always among them, since it comes from the visible page.
        super.method_25393();
        int start = page * PER_PAGE;
        for (int i = start; i < Math.min(total, start + PER_PAGE); i++) {
            PokemonEntity e = pool[i];
            if (e != null) { e.method_5773(); e.method_5670(); }
        }
    }

    // ================= ACCIONES =================

    /** Boton OPEN: en modo real pide la apertura al servidor; en demo la simula. */
    private void open() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Nothing happens without a client player, since the messages below need one.
        if (mc.field_1724 == null) return;

        // Checked before the mode split, so both modes refuse with a chat message and a sound when
        // no eggs are left.
        if (ownedEggs <= 0) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "§8[§d" + eggName + "§8] §cYou don't have eggs anymore."), false);
            playSound(net.minecraft.class_3417.field_15008);
            return;
        }

        if (eggId != null) {
            // Modo real: el SERVIDOR decide y manda el resultado por red.
            if (openPending) return;
            // Set before sending, so a second click before the answer is ignored; only
            // applyOpenResult clears it.
            openPending = true;
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .send(new com.ralverix.customeggsph.packets.EggOpenRequestPacket(eggId));
            playSound(CobblemonSounds.PC_CLICK);
            return;
        }
        // Modo preview/demo: simulacion local (demo sin servidor).
        ownedEggs -= 1;
        // Pity counts go up before the checks: with legendary pity at 29 and a limit of 30, this
        // open reaches 30 and forces a legendary. Mythical is checked first, and a limit of 0
        // never forces anything.
        legendaryPity += 1; mythicalPity += 1;
        int idx;
        if (mythPityOn() && mythicalPity >= mythPityMax) idx = indexOfRarity(Rarity.MYTHICAL);
        else if (legPityOn() && legendaryPity >= legPityMax) idx = indexOfRarity(Rarity.LEGENDARY);
        else idx = random.nextInt(total);

        Rarity r = entries.get(idx).rarity;
        if (r == Rarity.LEGENDARY) legendaryPity = 0;
        // A mythical result resets both counters, a legendary only its own.
        if (r == Rarity.MYTHICAL) { mythicalPity = 0; legendaryPity = 0; }

        // Builds the model if needed so its name is available for the chat message; "???" is used
        // if it still has none.
        ensureEntity(idx);
        String name = names[idx] != null ? names[idx] : "???";
        mc.field_1724.method_7353(class_2561.method_43470(
                        "§8[§d" + eggName + "§8] §7Del huevo salio: " + r.code + name +
                                " §8(" + r.code + r.label + " " + entries.get(idx).pct + "§8)§7. §oDEMO: aqui darias el Pokemon real."), false);

        boolean big = r == Rarity.LEGENDARY || r == Rarity.MYTHICAL;
        playSound(big ? net.minecraft.class_3417.field_15195 : net.minecraft.class_3417.field_14709);
    }

    /** Resultado de la apertura enviado por el servidor: actualiza los contadores
     *  y reproduce el sonido correspondiente. */
    public void applyOpenResult(com.ralverix.customeggsph.packets.EggOpenResultPacket p) {
        // Cleared before the success check, so a failed open unlocks the button too.
        this.openPending = false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (!p.success()) {
            if (!p.message().isEmpty() && mc.field_1724 != null)
                mc.field_1724.method_7353(class_2561.method_43470(p.message()), false);
            playSound(net.minecraft.class_3417.field_15008);
            return;
        }
        // Server values replace the local counters outright; nothing is added up on the client.
        this.ownedEggs = p.ownedEggs();
        this.legendaryPity = p.legendaryPity();
        this.mythicalPity = p.mythicalPity();
        this.totalOpened = p.totalOpened();

        // Legendary or mythical rewards get the bigger sound; ordinary rewards and opens with no
        // reward get the other one.
        if (p.hasReward()) {
            boolean big = p.legend() || p.mythical();
            String code = p.mythical() ? "§d" : p.legend() ? "§e" : "§f";
            plain(p.displayName().isEmpty() ? p.specieName() : p.displayName());
            if (mc.field_1724 != null) {}
            playSound(big ? net.minecraft.class_3417.field_15195 : net.minecraft.class_3417.field_14709);
        } else {
            playSound(net.minecraft.class_3417.field_14709);
        }
    }

    /**
     * Returns the first entry of that rarity, or a random entry if none exists; in the demo set
     * that is 18 for legendary and 39 for mythical.
     */
    private int indexOfRarity(Rarity r) {
        for (int i = 0; i < total; i++) if (entries.get(i).rarity == r) return i;
        return random.nextInt(total);
    }

    /** Cabecera: vuelve al menu principal de huevos. */
    private void goToMainMenu() {
        playSound(CobblemonSounds.PC_CLICK);
        com.ralverix.hubextend.client.eggs.EggMenuClient.openEggMenu();
    }

    /** Cabecera: abre la colleccion del huevo (modo lectura). Si no esta
     *  cacheada, no hace nada. */
    private void openCollection() {
        // Does nothing if the collection is no longer cached; when it is, the detail screen is
        // opened with false as its second argument.
        com.ralverix.hubextend.client.collections.cache.ClientCollectionCache.get(eggCollection)
                .ifPresent(col -> {
                    playSound(CobblemonSounds.PC_CLICK);
                    net.minecraft.class_310.method_1551().method_1507(
                            new com.ralverix.hubextend.client.collections.screen.CollectionDetailScreen(col, false));
                });
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Popup de vista previa: X o clic fuera cierra; dentro del marco empieza a arrastrar
        if (previewIdx >= 0) {
            // Only the left button acts on the popup, but every button is swallowed below while it
            // is open.
            if (button == 0) {
                int x = pvX(), y = pvY();
                // The X or any click outside the popup closes it; a click inside starts a drag
                // only within the model frame, the same x+8, y+20, 172x88 area drawn there.
                if (in(mouseX, mouseY, x + PV_W - 14, y + 3, 10, 10)
                        || !in(mouseX, mouseY, x, y, PV_W, PV_H)) {
                    closePreview();
                } else if (in(mouseX, mouseY, x + 8, y + 20, PV_W - 16, 88)) {
                    pvDragging = true; pvLastX = mouseX; pvLastY = mouseY;
                }
            }
            return true; // nada detras mientras el popup esta abierto
        }
        if (button == 0) {
            // The same 12 px close square drawn by renderTopRight.
            if (in(mouseX, mouseY, this.field_22789 - 16, 5, 12, 12)) { method_25419(); return true; } // x
            // ALL EGGS y VIEW COLLECTION (este solo si hay colleccion cacheada).
            if (in(mouseX, mouseY, allEggsX(), allEggsY(), ALL_EGGS_W, ALL_EGGS_H)) {
                goToMainMenu();
                return true;
            }
            if (hasCollection() && in(mouseX, mouseY, viewColX(), viewColY(), VIEW_COL_W, VIEW_COL_H)) {
                openCollection();
                return true;
            }

            int px = panelX(), by = panelY() + HEADER_H;
            // pagY works out to body top + 136, the arrow row used by renderPagination; a click on
            // an arrow at the first or last page is still consumed.
            int cx = px + PANEL_W / 2, pagY = by + 57 + 79;
            if (in(mouseX, mouseY, cx - 40, pagY, 14, 12)) { if (page > 0) { page--; playSound(CobblemonSounds.PC_CLICK); } return true; }
            if (in(mouseX, mouseY, cx + 26, pagY, 14, 12)) { if (page < pages - 1) { page++; playSound(CobblemonSounds.PC_CLICK); } return true; }
            // The body top + 150 row of the OPEN button; open() itself checks eggs owned and
            // pending state.
            int y = by + 57 + 93;
            if (in(mouseX, mouseY, px + PANEL_W - 8 - 100, y + 2, 100, 28)) { open(); return true; }
            for (int slot = 0; slot < PER_PAGE; slot++) {
                int idx = page * PER_PAGE + slot;
                if (idx >= total) break;
                // Same tile layout as renderGrid, so a click lands on the tile drawn there.
                int tx = px + 8 + (slot % GRID_COLS) * TILE_STEP_X, ty = by + HEADER_H + (slot / GRID_COLS) * TILE_STEP_Y;
                // The first tile under the pointer opens its preview; empty slots past the last
                // entry were already skipped.
                if (in(mouseX, mouseY, tx, ty, TILE_W, TILE_H)) { openPreview(idx); return true; }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (previewIdx >= 0 && pvDragging && button == 0) {
            // Yaw turns 0.8 degrees per pixel with no limit; pitch turns 0.5 degrees per pixel and
            // is held within ±60. A 50 px drag to the right adds 40 degrees.
            pvYaw += (float) (mouseX - pvLastX) * 0.8f;
            pvPitch += (float) (mouseY - pvLastY) * 0.5f;
            pvPitch = Math.max(-60f, Math.min(60f, pvPitch));
            pvLastX = mouseX; pvLastY = mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any left release ends a drag, even outside the popup.
        if (button == 0) pvDragging = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (previewIdx >= 0) {
            // Each wheel notch changes zoom by 0.15, kept within 0.4 to 2.5: three notches up from
            // 1 give 1.45.
            pvZoom = Math.max(0.4f, Math.min(2.5f, pvZoom + (float) verticalAmount * 0.15f));
            return true;
        }
        int px = panelX(), by = panelY() + HEADER_H;
        // The 351x116 area matches both grid rows. signum moves exactly one page per event
        // whatever the scroll size, scrolling up goes back, and scrolling past either end is
        // consumed without a sound.
        if (in(mouseX, mouseY, px + 8, by + 20, 351, 116)) {
            int next = page - (int) Math.signum(verticalAmount);
            if (next >= 0 && next < pages && next != page) { page = next; playSound(CobblemonSounds.PC_CLICK); }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (previewIdx >= 0 && keyCode == 256) { closePreview(); return true; } // ESC cierra el popup
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Every created entity is discarded when the screen closes; a failure on one does not stop
        // the rest or the parent close.
        for (PokemonEntity e : pool) {
            if (e != null) {
                try { e.method_31472(); } catch (Throwable ignored) {}
            }
        }
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void playSound(net.minecraft.class_3414 soundEvent) {
        net.minecraft.class_310.method_1551().method_1483()
                .method_4873(net.minecraft.class_1109.method_4758(soundEvent, 1.0f));
    }

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open rectangle: with x=10 and w=5, the points 10 to 14.99 are inside and 15 is not.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
