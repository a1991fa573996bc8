/*
 * Shows a paged grid of lootbox crates, eight per page, with a footer for the selected crate and a
 * button that asks for its reward preview. Either constructor fills the shared cards list, from
 * fabricated demo crates or from a LootBoxListDataPacket, and then finishInit works out the page
 * count. On each frame, method_25394 draws the banner, panel, tiles, pagination and footer from
 * the fields page, selected and inspectPending, and takes back the hovered tile for a lore
 * tooltip. The mouse, scroll and key handlers change page and selected using the same geometry as
 * the renderer. inspect either opens a LootBoxPreviewScreen in demo mode or sends a
 * LootBoxMenuRequestPacket, guarded by a pending flag that expires after 8000.
 */
package com.ralverix.hubextend.client.lootbox;

import com.cobblemon.mod.common.CobblemonSounds;
import com.ralverix.hubextend.packets.lootbox.LootBoxListDataPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxMenuRequestPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Lootbox main menu: a paged grid of crate tiles with a footer showing the
 * selected crate and an INSPECT button.
 * <p>
 * Two data sources behind one renderer:
 * <ul>
 *   <li>demo   — the no-arg constructor fabricates a set of varied crates with
 *                vanilla item faces so the whole UI is visible without a server.</li>
 *   <li>server — {@code LootBoxMainMenuScreen(LootBoxListDataPacket)} builds
 *                the grid from {@link LootBoxListDataPacket.Entry}s.
 *                INSPECT sends a {@link LootBoxMenuRequestPacket} for the
 *                selected crate.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class LootBoxMainMenuScreen extends class_437 {

    // ---- textures ----------------------------------------------------------
    private static final class_2960 TEX_BANNER    = LootBoxDraw.eggmenu("banner.png");
    private static final class_2960 TEX_HEADER    = LootBoxDraw.eggmenu("panel_header.png");
    private static final class_2960 TEX_BODY      = LootBoxDraw.eggmenu("panel_body.png");
    private static final class_2960 TEX_FOOTER    = LootBoxDraw.eggmenu("footer_bar.png");
    private static final class_2960 TEX_TILE_STD  = LootBoxDraw.eggmenu("tile_standard.png");
    private static final class_2960 TEX_TILE_EVT  = LootBoxDraw.eggmenu("tile_event.png");
    private static final class_2960 TEX_TILE_PRE  = LootBoxDraw.eggmenu("tile_premium.png");
    private static final class_2960 TEX_TILE_LEG  = LootBoxDraw.eggmenu("tile_legacy.png");
    private static final class_2960 TEX_OWN       = LootBoxDraw.eggmenu("own_pill.png");
    private static final class_2960 TEX_NEW       = LootBoxDraw.eggmenu("new_badge.png");
    private static final class_2960 TEX_INSPECT   = LootBoxDraw.eggmenu("inspect_button.png");
    private static final class_2960 TEX_ARROW_L   = LootBoxDraw.eggmenu("arrow_left.png");
    private static final class_2960 TEX_ARROW_R   = LootBoxDraw.eggmenu("arrow_right.png");
    private static final class_2960 TEX_DOT_ON    = LootBoxDraw.eggmenu("page_dot_active.png");
    private static final class_2960 TEX_DOT_OFF   = LootBoxDraw.eggmenu("page_dot.png");
    /**
     * TEX_GLOW comes from LootBoxDraw.slots, unlike the other textures here, which all come from
     * LootBoxDraw.eggmenu.
     */
    private static final class_2960 TEX_GLOW      = LootBoxDraw.slots("glow_soft.png");

    /**
     * Tiles per page; with GRID_COLS of 4 this makes two rows, and the page count, the index
     * arithmetic in renderCards and method_25402, and the height of the scroll hit area (PER_PAGE
     * / GRID_COLS rows) all derive from it.
     */
    private static final int PER_PAGE = 8;
    /**
     * True only for the no-arg constructor; inspect then opens a local preview instead of sending
     * a packet.
     */
    private final boolean demo;

    /** Crate category with its glow tint colour. */
    @Environment(EnvType.CLIENT)
    private enum Cat {
        STANDARD(0xFFB8C0D8),
        EVENT   (0xFF4FD8C8),
        PREMIUM (0xFFB48CFF),
        LEGACY  (0xFFE8C558);

        final int color;
        Cat(int color) { this.color = color; }

        /**
         * Matches the server category string without regard to case, using Locale.ROOT so
         * lower-casing does not depend on the user's locale; null and any unrecognised value fall
         * back to STANDARD, so "Premium" gives PREMIUM while "seasonal" gives STANDARD.
         */
        static Cat of(String s) {
            if (s == null) return STANDARD;
            return switch (s.toLowerCase(Locale.ROOT)) {
                case "event" -> EVENT;
                case "premium" -> PREMIUM;
                case "legacy" -> LEGACY;
                default -> STANDARD;
            };
        }
    }

    /**
     * Picks the tile background for a category; STANDARD and any other value share TEX_TILE_STD.
     */
    private class_2960 tileTex(Cat c) {
        return switch (c) {
            case EVENT -> TEX_TILE_EVT;
            case PREMIUM -> TEX_TILE_PRE;
            case LEGACY -> TEX_TILE_LEG;
            default -> TEX_TILE_STD;
        };
    }

    /** One crate tile, normalised from either demo seed or a server Entry. */
    @Environment(EnvType.CLIENT)
    private static final class Card {
        /**
         * The defaults keep every field non-null, so the renderer can read any card without
         * checks; the server constructor replaces null entry values with the same kinds of
         * defaults.
         */
        String      id = "";
        class_2561  name = class_2561.method_43473();
        /**
         * The unstyled text of name, used only to measure width and to build a trimmed fallback
         * when the styled name is too wide.
         */
        String      plainName = "";
        Cat         cat = Cat.STANDARD;
        String      description = "";
        boolean     isNew;
        int         owned;
        int         totalOpened;
        int         rewardCount;
        class_1799  icon = class_1799.field_8037;
        List<class_2561>  lore = List.of();
        List<class_1799>  featured = List.of();
    }

    /**
     * All crates in display order; tile slot s on page p shows cards.get(p * PER_PAGE + s).
     */
    private final List<Card> cards = new ArrayList<>();
    /**
     * Shown in the header pill; the demo constructor sums each crate's owned count (15 for the
     * nine demo crates), while the server constructor takes the packet's total as it is.
     */
    private int totalOwned;
    /**
     * Zero-based current page, kept within 0..pages-1 by every handler that changes it.
     */
    private int page = 0;
    /**
     * Never below 1; set once by finishInit after the cards list is filled.
     */
    private int pages = 1;
    private int selected = 0;          // the tile with the highlighted border
    /**
     * Set when a request packet goes out, and it blocks further requests; inside this class only
     * the timeout check in method_25393 clears it, and while it is set the INSPECT button shows
     * "...".
     */
    private boolean inspectPending = false;
    /**
     * The class_156.method_658() value taken when the last request was sent, compared against the
     * 8000 limit.
     */
    private long inspectSentMs = 0L;

    // ---- geometry ----------------------------------------------------------
    private static final int PANEL_W = 372, HEADER_H = 20;
    /**
     * Four 86-wide tiles with three 4-pixel gaps span 356 pixels, which is exactly PANEL_W minus
     * the 8-pixel margin on each side.
     */
    private static final int CARD_W = 86, CARD_H = 76, CARD_GAP = 4;
    private static final int GRID_COLS = 4, GRID_TOP = 6;
    /**
     * PAG_Y and FOOTER_Y are offsets from the body top; the two tile rows end at 6 + 80 + 76 =
     * 162, which leaves room for the pagination row at 186 and the footer from 200 to 228 inside
     * the 236-high body.
     */
    private static final int PAG_Y = 186, FOOTER_Y = 200, FOOTER_H = 28;
    private static final int BODY_H = 236;
    /**
     * 256 in total; panelY centres this height.
     */
    private static final int PANEL_H = HEADER_H + BODY_H;

    // ----------------------------------------------------------------------
    public LootBoxMainMenuScreen() {
        super(class_2561.method_43470("LootBox Main Menu"));
        this.demo = true;
        // The nine demo crates give two pages: eight on page one and Ember Crate alone on page
        // two.
        addDemo("starter", "Starter Crate", Cat.STANDARD, class_1802.field_8106, 6, 14, false,
                "Basic supplies for every trainer.");
        addDemo("ocean", "Ocean Crate", Cat.STANDARD, class_1802.field_8662, 3, 18, false,
                "Salvaged from the deep sea.");
        addDemo("festival", "Festival Crate", Cat.EVENT, class_1802.field_8639, 2, 20, true,
                "Event-only goodies. Limited time!");
        addDemo("storm", "Storm Crate", Cat.EVENT, class_1802.field_27051, 0, 16, true,
                "Charged with event energy.");
        addDemo("vault", "Vault Crate", Cat.PREMIUM, class_1802.field_8466, 1, 24, false,
                "Premium loot behind a heavy lock.");
        addDemo("void", "Void Crate", Cat.PREMIUM, class_1802.field_8301, 0, 12, false,
                "Humming with dark matter.");
        addDemo("chrono", "Chrono Crate", Cat.LEGACY, class_1802.field_8557, 1, 16, true,
                "Time-lost crate from season one.");
        addDemo("gilded", "Gilded Crate", Cat.LEGACY, class_1802.field_8494, 0, 22, false,
                "A golden classic.");
        addDemo("ember", "Ember Crate", Cat.STANDARD, class_1802.field_8183, 2, 15, false,
                "Warm to the touch.");
        // Must follow the last addDemo so the page count sees every card.
        finishInit();
    }

    /**
     * Builds one demo card and appends it; totalOpened is cards.size() * 3 taken before the add,
     * so the first crate reports 0 opened and the ninth reports 24.
     */
    private void addDemo(String id, String name, Cat cat, class_1792 item,
                         int owned, int rewards, boolean isNew, String description) {
        Card c = new Card();
        c.id = id;
        c.name = class_2561.method_43470(name);
        c.plainName = name;
        c.cat = cat;
        c.icon = new class_1799(item);
        c.owned = owned;
        c.totalOpened = cards.size() * 3;
        c.rewardCount = rewards;
        c.isNew = isNew;
        c.description = description;
        // The lore repeats the description and the opened count, so the hover tooltip has content
        // for every demo crate.
        c.lore = List.of(class_2561.method_43470("§7" + description),
                class_2561.method_43470("§7Opened: §f" + c.totalOpened));
        // Every demo crate shows the same three featured items in the footer.
        c.featured = List.of(new class_1799(class_1802.field_8137), new class_1799(class_1802.field_8477),
                new class_1799(class_1802.field_8687));
        cards.add(c);
        totalOwned += owned;
    }

    /** Real server data. */
    public LootBoxMainMenuScreen(LootBoxListDataPacket data) {
        super(class_2561.method_43470("LootBox Main Menu"));
        this.demo = false;
        // Taken directly from the packet rather than summed from the entries, so it can differ
        // from the sum of the per-card owned counts.
        this.totalOwned = data.totalOwned();
        for (var e : data.entries()) {
            Card c = new Card();
            c.id = e.id();
            // A null name falls back to the crate id as literal text; plainName is then read from
            // whichever component was chosen.
            c.name = e.name() == null ? class_2561.method_43470(e.id()) : e.name();
            c.plainName = c.name.getString();
            c.cat = Cat.of(e.category());
            // A null description becomes empty, and the footer then shows the reward-count
            // sentence in its place.
            c.description = e.description() == null ? "" : LootBoxDraw.plain(e.description());
            c.isNew = e.isNew();
            c.owned = e.owned();
            c.totalOpened = e.totalOpened();
            c.rewardCount = e.rewardCount();
            // Null icon, lore and featured values become the same defaults as a fresh Card; the
            // tile draws "?" when the icon's method_7960 is true, and empty lists skip the tooltip
            // and the featured strip.
            c.icon = e.icon() == null ? class_1799.field_8037 : e.icon();
            c.lore = e.lore() == null ? List.of() : e.lore();
            c.featured = e.featured() == null ? List.of() : e.featured();
            cards.add(c);
        }
        // Runs after the loop so the page count includes every entry.
        finishInit();
    }

    private void finishInit() {
        // Ceiling division with a floor of one: 9 cards give (9 + 7) / 8 = 2 pages, 8 cards give
        // 1, and an empty list still gives 1 so page 0 stays valid.
        this.pages = Math.max(1, (cards.size() + PER_PAGE - 1) / PER_PAGE);
    }

    // ---- layout ------------------------------------------------------------
    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    /**
     * Centres the panel vertically, shifted 4 pixels down and never above y 14; for a height of
     * 300, (300 - 256) / 2 + 4 = 26. panelX centres horizontally with no clamp.
     */
    private int panelY() { return Math.max(14, (this.field_22790 - PANEL_H) / 2 + 4); }
    /**
     * The banner is 58 percent of the screen width but at least 340 wide: a width of 480 gives 340
     * and 1000 gives 580.
     */
    private int bannerW() { return Math.max(340, this.field_22789 * 58 / 100); }
    /**
     * Maps a slot to its tile position, filling each row left to right; slot 5 is column 1, row 1,
     * so x = panelX + 8 + 90.
     */
    private int cardX(int slot) { return panelX() + 8 + (slot % GRID_COLS) * (CARD_W + CARD_GAP); }
    /**
     * by is the body top; slot 5 lands at by + 6 + 80 = by + 86. The click handler uses these same
     * helpers, so hit boxes follow any change here.
     */
    private int cardY(int by, int slot) { return by + GRID_TOP + (slot / GRID_COLS) * (CARD_H + CARD_GAP); }

    // ---- rendering ---------------------------------------------------------
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The superclass call comes first, so everything below draws over it.
        super.method_25394(graphics, mouseX, mouseY, delta);
        renderBanner(graphics);
        renderTopRight(graphics, mouseX, mouseY);

        int px = panelX(), py = panelY();
        // soft panel shadow
        graphics.method_25294(px + 4, py + 4, px + PANEL_W + 4, py + PANEL_H + 4, 0x44000000);
        // --- panel: header strip + vertically sliced body ---
        LootBoxDraw.pf(graphics, TEX_HEADER, px, py, PANEL_W, HEADER_H, 2200, 116);
        LootBoxDraw.pvs(graphics, TEX_BODY, px, py + HEADER_H, PANEL_W, BODY_H,
                14, 2200, 840, 90);
        // header: title + "You own" pill
        renderHeader(graphics, px, py);

        // by, the body top, is the origin for the grid, pagination and footer offsets.
        int by = py + HEADER_H;
        // renderCards returns the absolute index of the hovered tile, or -1, so the tooltip can be
        // drawn after everything else.
        int hovered = renderCards(graphics, px, by, mouseX, mouseY);
        renderPagination(graphics, px, by, mouseX, mouseY);
        renderFooter(graphics, px, by, mouseX, mouseY);

        // hover tooltip for lore
        if (hovered >= 0) {
            // Drawn last so it sits above the tiles and footer; the card name heads the lines, and
            // a card with no lore gets no tooltip.
            Card c = cards.get(hovered);
            if (!c.lore.isEmpty()) {
                List<class_2561> lines = new ArrayList<>(c.lore.size() + 1);
                lines.add(c.name);
                lines.addAll(c.lore);
                graphics.method_51434(this.field_22793, lines, mouseX, mouseY);
            }
        }
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // blurred backdrop, lightly dimmed
        method_57734(delta);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    // ---- internals ---------------------------------------------------------
    private void renderBanner(class_332 graphics) {
        int bw = bannerW();
        // The height keeps the ratio 212 : 2528 to the width; a width of 340 gives round(28.51) =
        // 29.
        int bh = Math.round(bw * 212f / 2528f);
        LootBoxDraw.pf(graphics, TEX_BANNER, 0, 0, bw, bh, 2528, 212);
        LootBoxDraw.ts(graphics, this.field_22793, "LootBox Main Menu", 16f, 7f, 1.6f, 0xFFFFFFFF, true, true);
    }

    private void renderTopRight(class_332 graphics, int mouseX, int mouseY) {
        // A 12-pixel close box 16 pixels from the right edge; method_25402 tests the same
        // rectangle, so the two must change together.
        int cx = this.field_22789 - 16, cy = 5, cs = 12;
        if (LootBoxDraw.in(mouseX, mouseY, cx, cy, cs, cs)) graphics.method_25294(cx, cy, cx + cs, cy + cs, 0x40FFFFFF);
        LootBoxDraw.ts(graphics, this.field_22793, "x", cx + 3, cy + 1, 1.0f, 0xFFFFFFFF, true, false);
    }

    private void renderHeader(class_332 graphics, int px, int py) {
        LootBoxDraw.ts(graphics, this.field_22793, "LOOTBOX MAIN MENU", px + 8, py + 6,
                0.9f, 0xFF23263A, false, true);
        int pillW = 69, pillH = 12;
        // Right-aligns the pill 8 pixels inside the panel edge.
        int pillX = px + PANEL_W - 8 - pillW;
        LootBoxDraw.pf(graphics, TEX_OWN, pillX, py + 4, pillW, pillH, 460, 80);
        LootBoxDraw.tsC(graphics, this.field_22793, "You own  x" + totalOwned + " boxes",
                pillX + pillW / 2f, py + 4 + 4, 0.55f, 0xFF3C6B2E, false, true);
    }

    /** @return absolute index under the cursor, or -1. */
    private int renderCards(class_332 graphics, int px, int by, int mouseX, int mouseY) {
        // Stays -1 when the cursor is over no tile, including when the list is empty.
        int hovered = -1;
        for (int slot = 0; slot < PER_PAGE; slot++) {
            int idx = page * PER_PAGE + slot;
            // The last page may be only partly filled; stopping at the end of the list leaves the
            // remaining slots blank.
            if (idx >= cards.size()) break;
            Card c = cards.get(idx);
            int tx = cardX(slot), ty = cardY(by, slot);
            LootBoxDraw.pf(graphics, tileTex(c.cat), tx, ty, CARD_W, CARD_H, 524, 464);
            boolean hov = LootBoxDraw.in(mouseX, mouseY, tx, ty, CARD_W, CARD_H);
            if (hov) {
                hovered = idx;
                graphics.method_25294(tx + 2, ty + 2, tx + CARD_W - 2, ty + CARD_H - 2, 0x10FFFFFF);
            }
            // selection border
            if (idx == selected) {
                // selected is an absolute index, so the border appears only on the page that holds
                // it.
                graphics.method_25294(tx, ty, tx + CARD_W, ty + 1, 0xFFFFD84D);
                graphics.method_25294(tx, ty + CARD_H - 1, tx + CARD_W, ty + CARD_H, 0xFFFFD84D);
                graphics.method_25294(tx, ty, tx + 1, ty + CARD_H, 0xFFFFD84D);
                graphics.method_25294(tx + CARD_W - 1, ty, tx + CARD_W, ty + CARD_H, 0xFFFFD84D);
            }
            // tinted glow behind the bobbing item
            float bob = (float) Math.sin(class_156.method_658() / 650.0 + idx * 0.8) * 1.5f;
            // bob swings within 1.5 pixels either way, and the idx * 0.8 phase shift keeps
            // neighbouring tiles out of step.
            float icx = tx + CARD_W / 2f;
            float icy = ty + 26 + bob;
            // Owned crates get a stronger glow, with alpha 0.35 against 0.18.
            float glowA = c.owned > 0 ? 0.35f : 0.18f;
            LootBoxDraw.pfTintCentered(graphics, TEX_GLOW, icx, icy, 60, 60, 128, 128,
                    LootBoxDraw.withAlpha(c.cat.color, glowA), 0f);
            // An icon for which method_7960 is true is replaced by a "?" glyph; otherwise the icon
            // grows from scale 2.5 to 2.7 while hovered.
            if (!c.icon.method_7960()) {
                LootBoxDraw.item(graphics, c.icon, icx, icy, hov ? 2.7f : 2.5f);
            } else {
                LootBoxDraw.tsC(graphics, this.field_22793, "?", icx, ty + 20, 1.4f, 0xFFA8ACD2, false, true);
            }
            // NEW badge
            if (c.isNew) LootBoxDraw.pf(graphics, TEX_NEW, tx + CARD_W - 27, ty + 3, 25, 11, 132, 58);
            // name + owned count
            int maxW = CARD_W - 6;
            // Names that fit in 80 pixels at scale 0.58 keep their styled component; longer names
            // are drawn as trimmed plain text, so they lose any styling.
            if (LootBoxDraw.w(this.field_22793, c.plainName, 0.58f) <= maxW) {
                LootBoxDraw.tsCompC(graphics, this.field_22793, c.name, tx + CARD_W / 2f, ty + CARD_H - 24,
                        0.58f, 0xFFF2F4FF, true, true);
            } else {
                LootBoxDraw.tsC(graphics, this.field_22793, LootBoxDraw.trim(this.field_22793, c.plainName, 0.58f, maxW),
                        tx + CARD_W / 2f, ty + CARD_H - 24, 0.58f, 0xFFF2F4FF, true, true);
            }
            // A crate with none owned shows its count in the dimmer colour.
            LootBoxDraw.tsC(graphics, this.field_22793, "x" + c.owned, tx + CARD_W / 2f, ty + CARD_H - 12,
                    0.62f, c.owned > 0 ? 0xFFF2F4FF : 0xFFA8ACD2, false, true);
        }
        // With no cards the loop draws nothing, and this message fills the grid area instead.
        if (cards.isEmpty()) {
            LootBoxDraw.tsC(graphics, this.field_22793, "No lootboxes configured on this server.",
                    px + PANEL_W / 2f, by + 70, 0.7f, 0xFFA8ACD2, false, false);
        }
        return hovered;
    }

    private void renderPagination(class_332 graphics, int px, int by, int mouseX, int mouseY) {
        // These arrow positions, cx - 44 and cx + 30 at by + PAG_Y, are repeated in method_25402
        // and must match.
        int cx = px + PANEL_W / 2, y = by + PAG_Y;
        int axL = cx - 44, axR = cx + 30;
        LootBoxDraw.pf(graphics, TEX_ARROW_L, axL, y, 14, 12, 112, 96);
        LootBoxDraw.pf(graphics, TEX_ARROW_R, axR, y, 14, 12, 112, 96);
        if (LootBoxDraw.in(mouseX, mouseY, axL, y, 14, 12)) graphics.method_25294(axL + 1, y + 1, axL + 13, y + 11, 0x22FFFFFF);
        if (LootBoxDraw.in(mouseX, mouseY, axR, y, 14, 12)) graphics.method_25294(axR + 1, y + 1, axR + 13, y + 11, 0x22FFFFFF);
        // page dots (active = pill sprite, inactive = tiny square)
        int dx = axL + 20;
        // The dots run left to right from axL + 20; the active dot is 13 wide and each inactive
        // one is 5, each followed by a 4-pixel gap, so two pages take 13 + 4 + 5 pixels of dots.
        for (int p = 0; p < pages; p++) {
            if (p == page) {
                LootBoxDraw.pf(graphics, TEX_DOT_ON, dx, y + 4, 13, 5, 104, 40);
                dx += 13 + 4;
            } else {
                LootBoxDraw.pf(graphics, TEX_DOT_OFF, dx, y + 4, 5, 5, 40, 40);
                dx += 5 + 4;
            }
        }
        // Shows the page one-based, for example "Page 1 / 2".
        LootBoxDraw.ts(graphics, this.field_22793, "Page " + (page + 1) + " / " + pages, axR + 22, y + 3,
                0.6f, 0xFFA8ACD2, false, false);
    }

    private void renderFooter(class_332 graphics, int px, int by, int mouseX, int mouseY) {
        int fx = px + 8, fy = by + FOOTER_Y, fw = PANEL_W - 16;
        LootBoxDraw.phs(graphics, TEX_FOOTER, fx, fy, fw, FOOTER_H, 10, 2200, 172, 80);
        // The footer background is drawn before this check, so it still appears when selected is
        // out of range, as with an empty list where selected stays 0.
        if (selected < 0 || selected >= cards.size()) return;
        Card c = cards.get(selected);

        // name
        int nameMaxW = 150;
        // Makes the same styled-or-trimmed choice as the tile names, with a 150-pixel limit at
        // scale 0.72.
        if (LootBoxDraw.w(this.field_22793, c.plainName, 0.72f) <= nameMaxW) {
            LootBoxDraw.tsComp(graphics, this.field_22793, c.name, fx + 6, fy + 5,
                    0.72f, 0xFFF2F4FF, true, true);
        } else {
            LootBoxDraw.ts(graphics, this.field_22793, LootBoxDraw.trim(this.field_22793, c.plainName, 0.72f, nameMaxW),
                    fx + 6, fy + 5, 0.72f, 0xFFF2F4FF, true, true);
        }
        // description
        String desc = (c.description != null && !c.description.isEmpty()) ? c.description
                : c.rewardCount + " rewards wait inside this box.";
        // An empty description is replaced by the reward-count sentence, and either text is
        // trimmed to 156 pixels.
        LootBoxDraw.ts(graphics, this.field_22793, LootBoxDraw.trim(this.field_22793, desc, 0.5f, 156),
                fx + 6, fy + 5 + 11, 0.5f, 0xFFA8ACD2, false, false);

        // --- featured items strip ---
        if (!c.featured.isEmpty()) {
            // The strip starts 168 pixels into the footer, with items 15 pixels apart; every item
            // in the list is drawn, with no cap on the count.
            int fxI = fx + 168;
            LootBoxDraw.ts(graphics, this.field_22793, "TOP REWARDS", fxI, fy + 4,
                    0.4f, 0xFFA8ACD2, false, true);
            for (int i = 0; i < c.featured.size(); i++) {
                LootBoxDraw.item(graphics, c.featured.get(i), fxI + 7 + i * 15, fy + 18, 0.85f);
            }
        }

        // --- "Rewards inside: N" ---
        int insX = fx + fw - 74 - 60;
        // insX sits 134 pixels before the footer's right end, to the left of the 64-wide button
        // and its 6-pixel margin.
        LootBoxDraw.ts(graphics, this.field_22793, "REWARDS INSIDE", insX, fy + 6,
                0.45f, 0xFFA8ACD2, false, true);
        // The count is centred under the label using half of the label's scaled width.
        LootBoxDraw.tsC(graphics, this.field_22793, String.valueOf(c.rewardCount),
                insX + LootBoxDraw.w(this.field_22793, "REWARDS INSIDE", 0.45f) / 2f, fy + 13,
                0.85f, 0xFFF2F4FF, true, true);

        // --- INSPECT button ---
        int bx = fx + fw - 64 - 6, bw = 64, bh = 20;
        // Centres the 20-high button in the 28-high footer, 4 pixels down; method_25402 recomputes
        // this rectangle from the same constants.
        int bY = fy + (FOOTER_H - bh) / 2;
        LootBoxDraw.pf(graphics, TEX_INSPECT, bx, bY, bw, bh, 500, 132);
        if (LootBoxDraw.in(mouseX, mouseY, bx, bY, bw, bh))
            graphics.method_25294(bx + 1, bY + 1, bx + bw - 1, bY + bh - 1, 0x22FFFFFF);
        // While a request is pending, the label becomes "..." to show that the click registered.
        if (inspectPending) {
            LootBoxDraw.tsC(graphics, this.field_22793, "...", bx + bw / 2f, bY + 6, 0.9f, 0xFF17400F, false, true);
        } else {
            LootBoxDraw.tsC(graphics, this.field_22793, "INSPECT", bx + bw / 2f, bY + 5, 0.72f, 0xFF17400F, false, true);
            LootBoxDraw.tsC(graphics, this.field_22793, "See possible rewards", bx + bw / 2f, bY + 13,
                    0.4f, 0xFF2C5E1D, false, false);
        }
    }

    // ---- interaction -------------------------------------------------------
    private void inspect(int idx) {
        // Ignores an out-of-range index, which covers an empty card list where selected is still
        // 0.
        if (idx < 0 || idx >= cards.size()) return;
        // The sound plays before the pending check, so a repeated request while pending still
        // clicks but sends nothing.
        LootBoxDraw.sound(CobblemonSounds.PC_CLICK);
        if (demo) {
            // Demo mode skips the pending flag and opens a LootBoxPreviewScreen directly, without
            // a packet.
            class_310.method_1551().method_1507(new LootBoxPreviewScreen());
            return;
        }
        // Allows only one request in flight until the timeout clears the flag.
        if (inspectPending) return;
        inspectPending = true;
        inspectSentMs = class_156.method_658();
        // Only the crate id is sent.
        ClientPlayNetworking.send(new LootBoxMenuRequestPacket(cards.get(idx).id));
    }

    @Override
    public void method_25393() {
        // The timeout is checked only here, so a pending request can expire only when this method
        // runs.
        super.method_25393();
        // give up waiting for the server after 8 seconds
        if (inspectPending && class_156.method_658() - inspectSentMs > 8000) inspectPending = false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; other buttons, and clicks that hit no target, go to the
        // superclass.
        if (button == 0) {
            // close X
            if (LootBoxDraw.in(mouseX, mouseY, this.field_22789 - 16, 5, 12, 12)) { this.method_25419(); return true; }
            int px = panelX(), by = panelY() + HEADER_H;
            // page arrows + footer INSPECT are checked before the grid
            int cx = px + PANEL_W / 2, pagY = by + PAG_Y;
            if (LootBoxDraw.in(mouseX, mouseY, cx - 44, pagY, 14, 12)) {
                // A click on an arrow at the first or last page is still consumed, just without a
                // page change or a sound.
                if (page > 0) { page--; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); }
                return true;
            }
            if (LootBoxDraw.in(mouseX, mouseY, cx + 30, pagY, 14, 12)) {
                if (page < pages - 1) { page++; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); }
                return true;
            }
            int fx = px + 8, fy = by + FOOTER_Y, fw = PANEL_W - 16;
            int bx = fx + fw - 64 - 6, bY = fy + (FOOTER_H - 20) / 2;
            // The button acts on the selected crate even when that crate is on another page.
            if (LootBoxDraw.in(mouseX, mouseY, bx, bY, 64, 20)) { inspect(selected); return true; }
            // grid card click: select (and second click of selected -> inspect)
            for (int slot = 0; slot < PER_PAGE; slot++) {
                int idx = page * PER_PAGE + slot;
                if (idx >= cards.size()) break;
                int tx = cardX(slot), ty = cardY(by, slot);
                if (LootBoxDraw.in(mouseX, mouseY, tx, ty, CARD_W, CARD_H)) {
                    // A first click on a tile selects it, and a click on the tile already selected
                    // inspects it; with selected = 3, clicking slot 3 on page 0 sends the request.
                    if (idx == selected) inspect(idx);
                    else { selected = idx; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); }
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int px = panelX(), by = panelY() + HEADER_H;
        // The hit area covers both tile rows: 356 wide and 8 / 4 * 80 = 160 high, starting at the
        // grid top.
        if (LootBoxDraw.in(mouseX, mouseY, px + 8, by + GRID_TOP, PANEL_W - 16, PER_PAGE / GRID_COLS * (CARD_H + CARD_GAP))) {
            // A positive verticalAmount moves back a page and a negative one moves forward; only
            // the sign counts.
            int next = page - (int) Math.signum(verticalAmount);
            if (next >= 0 && next < pages && next != page) {
                page = next;
                LootBoxDraw.sound(CobblemonSounds.PC_CLICK);
            }
            // Scrolls inside the grid are consumed even when the page cannot change.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The arrow keys change page only when a neighbouring page exists; at the first or last
        // page the key falls through to the superclass. Unlike mouse paging, no sound plays here.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT && page > 0) { page--; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT && page < pages - 1) { page++; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE) {
            // Enter and Space always consume the key, even when inspect ignores an invalid
            // selection.
            inspect(selected);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() { return false; }
}
