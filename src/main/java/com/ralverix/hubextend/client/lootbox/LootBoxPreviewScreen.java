/*
 * Shows one loot box's contents as a centered panel: a tiled banner, a header with the box icon,
 * name, owned count and a back button, a paged grid of reward tiles, two rate boxes and an OPEN
 * button, plus a detail popup for one reward and a reveal overlay after opening. Data comes from
 * applyData or from the no-arg constructor's demo set, and finishInit then derives total and
 * pages, which drawing, clicks, scrolling and keys all read. Opening either sends a request and
 * waits on openPending for applyOpenResult, or in demo mode rolls rewards locally; both paths end
 * in startReveal. While the reveal or popup is up, modal() turns off hover effects and input goes
 * to the overlay first.
 */
package com.ralverix.hubextend.client.lootbox;

import com.cobblemon.mod.common.CobblemonSounds;
import com.ralverix.hubextend.packets.lootbox.LootBoxMenuDataPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxMenuRequestPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxOpenRequestPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxOpenResultPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxRarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * "LootBox Preview" — a tiled banner title with a glyph, below a framed panel with the box
 * name and item icon, a "You own xN" pill, an "N possible rewards - per open - opened N times"
 * info row, a paged five-column grid of rarity tiles (each with an item, name and % pill),
 * and a footer with the Legendary+ rate, the Mythical rate and an OPEN button.
 *
 * Data-driven from {@link LootBoxMenuDataPacket}; clicking OPEN sends
 * {@link LootBoxOpenRequestPacket} and the {@link LootBoxReveal} cutscene plays off the
 * authoritative {@link LootBoxOpenResultPacket}. The no-arg constructor builds local demo
 * data for previewing the visuals without a server.
 */
@Environment(EnvType.CLIENT)
public class LootBoxPreviewScreen extends class_437 {

    // ----- Textures -------------------------------------------------------------------

    private static final class_2960 TEX_BANNER    = LootBoxDraw.egg("banner_tile.png");
    private static final class_2960 TEX_GLYPH     = LootBoxDraw.egg("glyph.png");
    private static final class_2960 TEX_HEADER    = LootBoxDraw.egg("panel_header.png");
    private static final class_2960 TEX_BODY      = LootBoxDraw.egg("panel_body.png");
    private static final class_2960 TEX_PCT_PILL  = LootBoxDraw.egg("pct_pill.png");
    private static final class_2960 TEX_OWN       = LootBoxDraw.egg("own_pill.png");
    private static final class_2960 TEX_RATE_GOLD = LootBoxDraw.egg("pity_gold.png");
    private static final class_2960 TEX_RATE_PINK = LootBoxDraw.egg("pity_pink.png");
    private static final class_2960 TEX_OPEN      = LootBoxDraw.egg("open_button.png");
    private static final class_2960 TEX_OPEN_OFF  = LootBoxDraw.egg("open_button_off.png");
    private static final class_2960 TEX_ARROW_L   = LootBoxDraw.egg("arrow_left.png");
    private static final class_2960 TEX_ARROW_R   = LootBoxDraw.egg("arrow_right.png");
    private static final class_2960 TEX_DOT_ON    = LootBoxDraw.egg("page_dot_active.png");
    private static final class_2960 TEX_DOT_OFF   = LootBoxDraw.egg("page_dot.png");
    /**
     * Unlike the other textures, this one comes from LootBoxDraw.slots; it is the tinted glow
     * drawn behind icons in both the grid and the popup.
     */
    private static final class_2960 TEX_GLOW      = LootBoxDraw.slots("glow_soft.png");

    /** Rarity tile frame. */
    private static class_2960 tileTex(LootBoxRarity r) {
        // A switch expression over an enum must cover every constant, so adding a rarity to
        // LootBoxRarity will not compile until it gets a tile here. The identifier is rebuilt on
        // each call.
        return switch (r) {
            case COMMON    -> LootBoxDraw.egg("tile_common.png");
            case RARE      -> LootBoxDraw.egg("tile_rare.png");
            case EPIC      -> LootBoxDraw.egg("tile_epic.png");
            case LEGENDARY -> LootBoxDraw.egg("tile_legendary.png");
            case MYTHICAL  -> LootBoxDraw.egg("tile_mythical.png");
        };
    }

    // ----- Layout (GUI px) ------------------------------------------------------------

    /** Banner height. The title sits at y~7, the glyph at y~26. */
    private static final int BANNER_H = 37;

    /** The framed panel widget (the header+body sprites both use this width). */
    private static final int PANEL_W = 367, HEADER_H = 20, BODY_H = 187;
    private static final int PANEL_H = HEADER_H + BODY_H;                // 207

    /** Grid tiles. */
    private static final int TILE_W = 67, TILE_H = 54;
    /**
     * Ten per page with five columns gives exactly two rows.
     */
    private static final int GRID_COLS = 5, PER_PAGE = 10;
    /**
     * Steps are tile size plus a 4 px gap (67+4, 54+4). Five columns span 8 + 4*71 + 67 = 359 px,
     * which leaves 8 px before the 367 px panel edge.
     */
    private static final int TILE_STEP_X = 71, TILE_STEP_Y = 58;

    /** Fill bar inside the rate boxes. */
    private static final int RATE_BAR_X = 6, RATE_BAR_Y = 14, RATE_BAR_W = 98, RATE_BAR_H = 5;

    // ----- State ----------------------------------------------------------------------

    private final String lootboxId;
    /**
     * name is the styled text drawn when it fits; plainName is its string form, used for width
     * measurement and trimming. applyData keeps the two in step.
     */
    private class_2561 name = class_2561.method_43470("LootBox");
    private String plainName = "LootBox";
    private String description = "";
    private class_1799 icon = class_1799.field_8037;
    private final List<Entry> entries = new ArrayList<>();
    private int total;
    private int pages;
    private int owned;
    private int totalOpened;                       // "opened N times"
    /**
     * At least 1 on the server path because applyData clamps it; in demo mode it is how many
     * distinct rewards one open draws.
     */
    private int amountReward = 1;

    /**
     * openPending blocks repeat open requests, and openSentMs is when the last one was sent, for
     * the timeout check in method_25393.
     */
    private boolean openPending = false;
    private long openSentMs = 0L;
    /**
     * The notice is drawn only while the class_156.method_658 clock is below noticeUntil.
     */
    private String notice = "";
    private long noticeUntil = 0L;

    /**
     * Zero-based page, kept within 0..pages-1 by the arrows, scroll, keys and the clamp in
     * applyData.
     */
    private int page = 0;

    /**
     * Read only by rollDemo.
     */
    private final Random random = new Random();
    /**
     * Non-null while the reveal overlay owns drawing and input; cleared in method_25394 once it
     * reports dismissal.
     */
    private LootBoxReveal reveal = null;
    /** Index of the reward currently shown in the detail popup, or -1 for none. */
    private int previewIdx = -1;

    // Preview / detail popup (GUI px)
    private static final int PV_W = 190, PV_H = 158;

    /** Zero-arg constructor for the DEMO (no box context). */
    public LootBoxPreviewScreen() {
        // A null lootboxId marks demo mode: open() rolls locally, refreshFromServer does nothing
        // and goToMainMenu builds LootBoxMainMenuScreen directly.
        super(class_2561.method_43470("LootBox Preview"));
        this.lootboxId = null;
        this.name = class_2561.method_43470("Chrono Crate");
        this.plainName = "Chrono Crate";
        this.description = "Time-lost crate. Demo data, nothing is real here.";
        this.icon = new class_1799(class_1802.field_8466);
        this.owned = 3;
        this.totalOpened = 12;
        this.amountReward = 2;

        // Fabricated rewards spanning every rarity, with real icons + chances + counts.
        class_1799[] stacks = {
                new class_1799(class_1802.field_8620, 8),
                new class_1799(class_1802.field_8695, 4),
                new class_1799(class_1802.field_8687, 3),
                new class_1799(class_1802.field_8477, 2),
                new class_1799(class_1802.field_22020),
                new class_1799(class_1802.field_8367),
                new class_1799(class_1802.field_8137),
                new class_1799(class_1802.field_8833),
                new class_1799(class_1802.field_8288),
                new class_1799(class_1802.field_8840),
                new class_1799(class_1802.field_8668),
                new class_1799(class_1802.field_8547),
                new class_1799(class_1802.field_8463, 2),
                new class_1799(class_1802.field_8287, 16),
                new class_1799(class_1802.field_27063, 12),
                new class_1799(class_1802.field_8634, 4)
        };
        // Matched by index with stacks (16 each). The values add up to exactly 100.
        float[] chances = {30f, 20f, 12f, 9f, 4f, 3f, 1.5f, 1.2f, 0.9f, 0.15f, 0.6f, 2f, 6f, 5f, 3.5f, 1.15f};
        for (int i = 0; i < stacks.length; i++) {
            Entry e = new Entry();
            e.id = "demo_" + i;
            e.stack = stacks[i];
            e.plainName = stacks[i].method_7964().getString();
            e.name = class_2561.method_43470(e.plainName);
            e.chance = chances[i];
            // Index 9 is forced MYTHICAL and indices 6, 8 and 10 LEGENDARY; the rest go by chance.
            // For example, index 7 at 1.2 becomes EPIC, index 12 at 6 becomes RARE and index 0 at
            // 30 becomes COMMON.
            e.rarity = (i == 9) ? LootBoxRarity.MYTHICAL
                    : (i == 6 || i == 8 || i == 10) ? LootBoxRarity.LEGENDARY
                    : (e.chance <= 2f) ? LootBoxRarity.EPIC
                    : (e.chance <= 6f) ? LootBoxRarity.RARE : LootBoxRarity.COMMON;
            // Only index 9 has a limit, so it is the one tile with a "3 left" badge and a "3 / 5
            // left" popup line.
            e.limit = (i == 9) ? 5 : 0;
            e.remaining = (i == 9) ? 3 : 0;
            // Built after chance is assigned, because pct() reads it.
            e.lore = List.of(class_2561.method_43470("§7Demo reward"), class_2561.method_43470("§7Chance: §e" + e.pct()));
            entries.add(e);
        }
        // Sixteen entries give total 16 and pages 2.
        finishInit();
    }

    public LootBoxPreviewScreen(LootBoxMenuDataPacket data) {
        super(class_2561.method_43470("LootBox Preview"));
        // The id is fixed at construction; later applyData calls refresh everything except it.
        this.lootboxId = data.lootboxId();
        applyData(data);
    }

    /** Fill the screen from server data. */
    public void applyData(LootBoxMenuDataPacket data) {
        // With no name from the server, the box id is shown as literal text instead.
        this.name = data.name() == null ? class_2561.method_43470(data.lootboxId()) : data.name();
        this.plainName = this.name.getString();
        this.description = data.description() == null ? "" : data.description();
        this.icon = data.icon() == null ? class_1799.field_8037 : data.icon();
        this.owned = data.owned();
        this.totalOpened = data.totalOpened();
        // Clamped, so a packet value of 0 or below still reads "1 per open".
        this.amountReward = Math.max(1, data.amountReward());
        // Entries are replaced wholesale, so a refresh never keeps stale rewards.
        entries.clear();
        for (LootBoxMenuDataPacket.Entry d : data.rewards()) {
            Entry e = new Entry();
            e.id = d.id();
            e.stack = d.stack() == null ? class_1799.field_8037 : d.stack();
            e.name = d.name() == null ? class_2561.method_43473() : d.name();
            e.plainName = e.name.getString();
            e.chance = d.chance();
            e.rarity = LootBoxRarity.byId(d.rarity());
            e.limit = d.limit();
            e.remaining = d.remaining();
            e.lore = d.lore() == null ? List.of() : d.lore();
            entries.add(e);
        }
        finishInit();
        // A refresh can shrink the list. For example, on page 1 of 2 with only 8 rewards left,
        // pages becomes 1 and page drops to 0. Since pages is at least 1, the clamp never goes
        // below 0.
        if (this.page >= pages) this.page = pages - 1;
        // Closes the detail popup if its reward index no longer exists.
        if (previewIdx >= total) previewIdx = -1;
    }

    private void finishInit() {
        total = entries.size();
        // Ceiling division with a floor of one page: 0 and 10 rewards give 1 page, 11 and 16 give
        // 2.
        pages = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
    }

    /**
     * Returns an empty string in demo mode rather than null.
     */
    public String lootboxId() { return lootboxId == null ? "" : lootboxId; }

    /** Percentage text; two decimals below 1%, one otherwise. */
    private static String fmtPct(float chance) {
        // Locale.US keeps a dot as the decimal mark. For example, 0.15 gives "0.15%" and 12 gives
        // "12.0%".
        return String.format(java.util.Locale.US, chance < 1f ? "%.2f%%" : "%.1f%%", chance);
    }

    /**
     * Centered from field_22789 and field_22790, recomputed on each call; the panel sits 6 px
     * below true vertical center.
     */
    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - PANEL_H) / 2 + 6; }

    /** Banner fills 58% of the screen width (at least 340px). */
    private int bannerW() {
        // For example, a width of 800 gives 464, while 480 would give 278 and is raised to 340.
        return Math.max(340, this.field_22789 * 58 / 100);
    }

    /**
     * Unlike the panel, the popup is centered with no vertical offset.
     */
    private int pvX() { return (this.field_22789 - PV_W) / 2; }
    private int pvY() { return (this.field_22790 - PV_H) / 2; }

    // ----- Render ---------------------------------------------------------------------

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draw order sets stacking: banner, close box, panel, popup, then the reveal last so it
        // covers everything.
        super.method_25394(g, mouseX, mouseY, delta);

        // Reveal dismissed → hand control back to the menu and refresh its data.
        if (reveal != null && reveal.isDismissed()) { reveal = null; refreshFromServer(); }

        renderBanner(g);
        renderTopRight(g, mouseX, mouseY);
        renderPanel(g, mouseX, mouseY);

        renderPreviewPopup(g, mouseX, mouseY);
        if (reveal != null) reveal.render(g, this.field_22793, this.field_22789, this.field_22790, mouseX, mouseY);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Keep the world visible — the menu is a floating windowed panel.
        this.method_57734(delta);
        // Only a faint translucent wash (alpha 0x30) is laid over the full area.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    private void renderBanner(class_332 g) {
        int bw = bannerW();
        // Tile the banner in 64px-wide segments across the banner width, last one cropped to fit.
        for (int bx = 0; bx < bw; bx += 64) {
            int wSeg = Math.min(64, bw - bx);
            // The source width is four times the segment width, and the full 148-texel height maps
            // onto 37 px, so both axes scale by 4. For example, a final 20 px segment reads 80
            // texels.
            g.method_25293(TEX_BANNER, bx, 0, wSeg, BANNER_H, 0f, 0f,
                    wSeg * 4, 148, 256, 148);
        }
        // "LootBox Preview" — big, white, shadowed.
        LootBoxDraw.ts(g, this.field_22793, "LootBox Preview", 16, 7, 1.6f, 0xFFFFFFFF, true, true);
        // Glyph under the title.
        LootBoxDraw.part(g, TEX_GLYPH, 16, 26, 17, 9);
    }

    private void renderTopRight(class_332 g, int mouseX, int mouseY) {
        // This 12x12 box at the right edge is the same rectangle method_25402 tests for closing.
        int cx = this.field_22789 - 16, cy = 5, cs = 12;
        if (!modal() && LootBoxDraw.in(mouseX, mouseY, cx, cy, cs, cs))
            g.method_25294(cx, cy, cx + cs, cy + cs, 0x40FFFFFF);
        LootBoxDraw.ts(g, this.field_22793, "x", cx + 3, cy + 1, 1f, 0xFFFFFFFF, true, false);
    }

    private void renderPanel(class_332 g, int mouseX, int mouseY) {
        int px = panelX(), py = panelY();

        // Drop shadow.
        g.method_25294(px + 4, py + 4, px + PANEL_W + 4, py + PANEL_H + 4, 0x44000000);

        // Frame = header strip + body sprites.
        LootBoxDraw.part(g, TEX_HEADER, px, py, PANEL_W, HEADER_H);
        LootBoxDraw.part(g, TEX_BODY, px, py + HEADER_H, PANEL_W, BODY_H);

        renderPanelHeader(g, px, py, mouseX, mouseY);

        int by = py + HEADER_H;                 // body top (lines up with the header's bottom)
        renderBodyTop(g, px, by);
        renderGrid(g, px, by, mouseX, mouseY);
        renderPagination(g, px, by, mouseX, mouseY);
        renderBottom(g, px, by, mouseX, mouseY);
    }

    private void renderPanelHeader(class_332 g, int px, int py, int mouseX, int mouseY) {
        // Item icon + name at top-left (over the header sprite).
        int nameX = px + 8;
        if (!icon.method_7960()) {
            LootBoxDraw.item(g, icon, px + 7 + 8, py + 2 + 8, 1f);
            // With an icon, the name starts after the 16 px icon plus a 4 px gap; without one, it
            // starts at px + 8.
            nameX = px + 7 + 16 + 4;
        }
        LootBoxDraw.tsComp(g, field_22793, name, nameX, py + 6, 1f, 0xFF23263A, false, true);

        // Right: "You own xN" pill (64x15).
        int pillX = px + PANEL_W - 8 - 64;
        LootBoxDraw.part(g, TEX_OWN, pillX, py + 3, 64, 15);
        // The text is centered on the pill's midpoint, 32 px into its 64 px width.
        LootBoxDraw.tsC(g, field_22793, "You own  x" + owned, pillX + 32, py + 8, 0.62f, 0xFF4A4F3A, false, true);

        // To the LEFT of the own pill: "« All Boxes" button → back to the LootBox menu.
        int ax = allX(), ay = allY();
        // The 64x15 pill art is stretched to 56x15 here.
        LootBoxDraw.part(g, TEX_OWN, ax, ay, ALL_W, ALL_H);    // reuse the pill art, scaled
        if (!modal() && LootBoxDraw.in(mouseX, mouseY, ax, ay, ALL_W, ALL_H))
            g.method_25294(ax + 1, ay + 1, ax + ALL_W - 1, ay + ALL_H - 1, 0x22FFFFFF);
        LootBoxDraw.tsC(g, field_22793, "« All Boxes", ax + ALL_W / 2f, ay + 5, 0.62f, 0xFF4A4F3A, false, true);
    }

    // "Back to lootbox menu" button metrics — kept on the RIGHT of the header, left of OWN.
    private static final int ALL_W = 56, ALL_H = 15;
    /**
     * Works out to px + 233, so the button ends at px + 289, 6 px left of the owned pill.
     * method_25402 uses these same helpers for its hit test.
     */
    private int allX() { return panelX() + PANEL_W - 8 - 64 - 6 - ALL_W; }     // left of the own pill
    private int allY() { return panelY() + 3; }

    /**
     * True while the reveal or the popup is open. Hover highlights and the scroll handler check it
     * so the panel underneath stays inert.
     */
    private boolean modal() { return reveal != null || previewIdx >= 0; }

    private void renderBodyTop(class_332 g, int px, int by) {
        // Left: "INSIDE THIS BOX  N possible rewards - N per open - opened N times".
        LootBoxDraw.ts(g, this.field_22793, "INSIDE THIS BOX", px + 10, by + 7, 0.62f, 0xFFF2F4FF, false, true);
        // "time" is singular only when totalOpened is exactly 1.
        String sub = total + " possible rewards  -  " + amountReward + " per open  -  opened "
                + totalOpened + (totalOpened == 1 ? " time" : " times");
        // The summary starts 8 px after the measured width of the label, so it follows the label
        // at any font width.
        LootBoxDraw.ts(g, this.field_22793, sub,
                px + 10 + LootBoxDraw.w(this.field_22793, "INSIDE THIS BOX", 0.62f) + 8, by + 8,
                0.55f, 0xFFA8ACD2, false, false);

        // Right: rarity legend, right-aligned.
        float lx = px + PANEL_W - 10;
        LootBoxRarity[] vals = LootBoxRarity.values();
        // Walks the rarities from last to first while moving left. Each step subtracts the label
        // width, then 6 px for the 3x3 swatch, then an 8 px gap, which leaves the last rarity
        // rightmost.
        for (int i = vals.length - 1; i >= 0; i--) {
            LootBoxRarity r = vals[i];
            lx -= LootBoxDraw.w(this.field_22793, r.label, 0.5f);
            LootBoxDraw.ts(g, this.field_22793, r.label, lx, by + 8, 0.5f, 0xFFC9CCE8, false, false);
            lx -= 6;
            g.method_25294((int) lx, by + 9, (int) lx + 3, by + 12, r.color);
            lx -= 8;
        }
    }

    private void renderGrid(class_332 g, int px, int by, int mouseX, int mouseY) {
        for (int slot = 0; slot < PER_PAGE; slot++) {
            // For example, page 1, slot 3 shows entry 13 in column 3, row 0. The loop stops early
            // on a partly filled last page.
            int idx = page * PER_PAGE + slot;
            if (idx >= total) break;
            Entry e = entries.get(idx);
            int col = slot % GRID_COLS, row = slot / GRID_COLS;
            int tx = px + 8 + col * TILE_STEP_X;
            // These positions must match the tile hit test in method_25402, or clicks would open
            // the wrong reward.
            int ty = by + 20 + row * TILE_STEP_Y;

            // Whole rounded tile = the rarity-frame sprite.
            LootBoxDraw.part(g, tileTex(e.rarity), tx, ty, TILE_W, TILE_H);

            boolean hov = !modal() && LootBoxDraw.in(mouseX, mouseY, tx, ty, TILE_W, TILE_H);
            if (hov) g.method_25294(tx + 2, ty + 2, tx + TILE_W - 2, ty + TILE_H - 2, 0x12FFFFFF);

            // Bobbing item icon.
            float bob = (float) Math.sin(class_156.method_658() / 700.0 + idx * 0.9) * 1.2f;
            float icx = tx + TILE_W / 2f, icy = ty + 19 + bob;
            // Pulsing rarity glow behind the icon for rarities with a cutscene.
            if (e.rarity.hasCutscene()) {
                // Alpha swings between 0.13 and 0.37 on a faster cycle than the bob.
                float pulse = 0.25f + 0.12f * (float) Math.sin(class_156.method_658() / 350.0 + idx);
                LootBoxDraw.pfTintCentered(g, TEX_GLOW, icx, icy, 44, 44, 128, 128,
                        LootBoxDraw.withAlpha(e.rarity.color, pulse), 0f);
            }
            if (!e.stack.method_7960()) {
                // A hovered tile enlarges its icon from 2.0 to 2.2 scale.
                LootBoxDraw.itemWithCount(g, this.field_22793, e.stack, icx, icy, hov ? 2.2f : 2.0f);
            } else {
                LootBoxDraw.tsC(g, field_22793, "?", icx, ty + 12, 1.2f, 0xFFA8ACD2, false, true);
            }

            // "X left" badge, top-left of the tile.
            if (e.limit > 0)
                LootBoxDraw.ts(g, this.field_22793, e.remaining + " left", tx + 3, ty + 3, 0.45f,
                        e.remaining > 0 ? 0xFFFFD84D : 0xFFE5484D, true, true);

            // Reward name (one line, trimmed) under the icon.
            int maxW = TILE_W - 4;
            // Width is measured on plainName. If it fits, the styled component is drawn; otherwise
            // a trimmed plain string is drawn and the styling is lost.
            if (LootBoxDraw.w(this.field_22793, e.plainName, 0.55f) <= maxW) {
                LootBoxDraw.tsCompC(g, field_22793, e.name, tx + TILE_W / 2f, ty + 36, 0.55f, 0xFFF2F4FF, true, true);
            } else {
                LootBoxDraw.tsC(g, field_22793, LootBoxDraw.trim(field_22793, e.plainName, 0.55f, maxW),
                        tx + TILE_W / 2f, ty + 36, 0.55f, 0xFFF2F4FF, true, true);
            }

            // % pill (centered) + its value.
            LootBoxDraw.part(g, TEX_PCT_PILL, tx + TILE_W / 2 - 14, ty + 43, 28, 10);
            // The percent text takes its color from the rarity.
            LootBoxDraw.tsC(g, field_22793, e.pct(), tx + TILE_W / 2f, ty + 45, 0.5f, e.rarity.color, false, false);
        }
        // Drawn after the empty loop, so an empty box shows this text in place of tiles.
        if (total == 0)
            LootBoxDraw.tsC(g, field_22793, "This lootbox has no rewards configured.",
                    px + PANEL_W / 2f, by + 60, 0.7f, 0xFFA8ACD2, false, false);
    }

    private void renderPagination(class_332 g, int px, int by, int mouseX, int mouseY) {
        // Arrows sit at cx - 40 and cx + 26 at body top + 136; method_25402 repeats these offsets.
        int cx = px + PANEL_W / 2, y = by + 136;
        int axL = cx - 40, axR = cx + 26;
        LootBoxDraw.part(g, TEX_ARROW_L, axL, y, 14, 12);
        LootBoxDraw.part(g, TEX_ARROW_R, axR, y, 14, 12);
        if (!modal() && LootBoxDraw.in(mouseX, mouseY, axL, y, 14, 12))
            g.method_25294(axL + 1, y + 1, axL + 13, y + 11, 0x22FFFFFF);
        if (!modal() && LootBoxDraw.in(mouseX, mouseY, axR, y, 14, 12))
            g.method_25294(axR + 1, y + 1, axR + 13, y + 11, 0x22FFFFFF);

        // Page dots: active (13x5) or inactive (5x5), laid out in a row.
        int dx = axL + 20;
        // Active dots take 13 px plus a 4 px gap and inactive ones 5 px plus 4, so the row's width
        // depends on which page is active.
        for (int p = 0; p < pages; p++) {
            if (p == page) {
                LootBoxDraw.part(g, TEX_DOT_ON, dx, y + 4, 13, 5);
                dx += 17;
            } else {
                LootBoxDraw.part(g, TEX_DOT_OFF, dx, y + 4, 5, 5);
                dx += 9;
            }
        }
        // Shows the zero-based page as one-based, for example "Page 2 / 2".
        LootBoxDraw.ts(g, this.field_22793, "Page " + (page + 1) + " / " + pages, axR + 22, y + 3, 0.62f,
                0xFFA8ACD2, false, false);
    }

    /** Sum of chances over every reward at or above the given rarity. */
    private float rateOf(LootBoxRarity min) {
        float s = 0f;
        // Compares LootBoxRarity.id() values, so the rarity ids decide what counts as "above".
        // Chances are added as given, without normalizing.
        for (Entry e : entries) if (e.rarity.id() >= min.id()) s += e.chance;
        return s;
    }

    /** Per-rarity count for the boxed rate caption. */
    private int countOf(LootBoxRarity r) {
        int n = 0;
        // Counts only exact matches; unlike rateOf, MYTHICAL entries are not counted as legendary
        // here.
        for (Entry e : entries) if (e.rarity == r) n++;
        return n;
    }

    private void renderBottom(class_332 g, int px, int by, int mouseX, int mouseY) {
        int y = by + 150;

        float legRate = rateOf(LootBoxRarity.LEGENDARY);
        float mythRate = rateOf(LootBoxRarity.MYTHICAL);
        drawRate(g, TEX_RATE_GOLD, px + 8, y, "Legendary+ rate", legRate, 0xFFE8C24A, 0xFFF7DE8C,
                countOf(LootBoxRarity.LEGENDARY) + " legendary rewards inside");
        drawRate(g, TEX_RATE_PINK, px + 126, y, "Mythical rate", mythRate, 0xFFEE7FB2, 0xFFF7B4D4,
                countOf(LootBoxRarity.MYTHICAL) + " mythical rewards inside");

        // OPEN button (right, 100x28) — right edge flush with the panel's right inset.
        int ox = px + PANEL_W - 8 - 100, oy = y + 2;
        // Art and label only check owned and total. A pending open keeps the lit art but adds a
        // dark overlay with "...", and hover is shown only when canOpen.
        boolean canOpen = owned > 0 && !openPending && total > 0;
        LootBoxDraw.part(g, (owned > 0 && total > 0) ? TEX_OPEN : TEX_OPEN_OFF, ox, oy, 100, 28);
        if (canOpen && !modal() && LootBoxDraw.in(mouseX, mouseY, ox, oy, 100, 28))
            g.method_25294(ox + 2, oy + 2, ox + 100 - 2, oy + 28 - 2, 0x22FFFFFF);
        if (openPending) {
            g.method_25294(ox + 2, oy + 2, ox + 100 - 2, oy + 28 - 2, 0x66000000);
            LootBoxDraw.tsC(g, field_22793, "...", ox + 50, oy + 11, 1f, 0xFFFFFFFF, false, true);
        } else {
            boolean on = owned > 0 && total > 0;
            LootBoxDraw.tsC(g, field_22793, "OPEN", ox + 50, oy + 7, 1f, on ? 0xFF17400F : 0xFF3A3F45, false, true);
            LootBoxDraw.tsC(g, field_22793, "uses 1 box", ox + 50, oy + 18, 0.5f, on ? 0xFF2C5E1D : 0xFF565C66, false, false);
        }

        // The notice floats 9 px above the button until its expiry time.
        if (!notice.isEmpty() && class_156.method_658() < noticeUntil)
            LootBoxDraw.tsC(g, field_22793, notice, ox + 50, oy - 9, 0.5f, 0xFFE5484D, true, false);
    }

    private void drawRate(class_332 g, class_2960 texture, int bx, int y, String label, float rate,
            int fillColor, int fillLight, String caption) {
        LootBoxDraw.part(g, texture, bx, y, 110, 32);
        LootBoxDraw.ts(g, this.field_22793, label, bx + 6, y + 5, 0.5f, 0xFFF2F4FF, false, true);
        String v = fmtPct(rate);
        // Right-aligned so the value ends at bx + 104, whatever its length.
        LootBoxDraw.ts(g, this.field_22793, v, bx + 104 - LootBoxDraw.w(this.field_22793, v, 0.55f), y + 4, 0.55f, 0xFFF2F4FF, false, true);
        // Bar is full at a 25% rate.
        int fill = (int) (RATE_BAR_W * Math.min(1f, rate / 25f));
        if (fill > 0) {
            g.method_25294(bx + RATE_BAR_X, y + RATE_BAR_Y, bx + RATE_BAR_X + fill, y + RATE_BAR_Y + RATE_BAR_H, fillColor);
            // The top 2 px are drawn again in the lighter color as a highlight over the fill.
            g.method_25294(bx + RATE_BAR_X, y + RATE_BAR_Y, bx + RATE_BAR_X + fill, y + RATE_BAR_Y + 2, fillLight);
        }
        LootBoxDraw.ts(g, this.field_22793, caption, bx + 6, y + 23, 0.5f, 0xFFA8ACD2, false, false);
    }

    // ----- Detail popup ----------------------------------------------------------------

    private void openPreview(int idx) {
        // Setting previewIdx is all it takes to open the popup; modal() then reads it.
        previewIdx = idx;
        LootBoxDraw.sound(CobblemonSounds.PC_CLICK);
    }

    private void closePreview() { previewIdx = -1; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); }

    /**
     * Per-reward detail popup: the framed header strip + body panel, the reward's name in
     * the title bar, the item + glow + rarity frame centered in the body, then the
     * chance/info and lore below.
     */
    private void renderPreviewPopup(class_332 g, int mouseX, int mouseY) {
        // Guards against an index left stale by a data refresh.
        if (previewIdx < 0 || previewIdx >= total) return;
        Entry e = entries.get(previewIdx);

        class_4587 pose = g.method_51448();
        // The pose is pushed and shifted 300 along z before drawing, then popped at the end, so
        // the shift does not carry over to the reveal drawn next.
        pose.method_22903();
        pose.method_46416(0, 0, 300);
        // Dims the whole area behind the popup.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);

        int x = pvX(), y = pvY();
        g.method_25294(x + 4, y + 4, x + PV_W + 4, y + PV_H + 4, 0x55000000);
        // Compact title strip + body = two halves of the shared frame.
        int HH = 16; // popup header height
        LootBoxDraw.part(g, TEX_HEADER, x, y, PV_W, HH);
        // The body takes the remaining 142 px below the 16 px title strip.
        LootBoxDraw.part(g, TEX_BODY, x, y + HH, PV_W, PV_H - HH);

        // Reward name in the title strip.
        int maxW = PV_W - 30;
        if (LootBoxDraw.w(field_22793, e.plainName, 0.8f) <= maxW) {
            LootBoxDraw.tsComp(g, field_22793, e.name, x + 7, y + 4, 0.8f, 0xFF23263A, false, true);
        } else {
            LootBoxDraw.ts(g, field_22793, LootBoxDraw.trim(field_22793, e.plainName, 0.8f, maxW), x + 7, y + 4, 0.8f, 0xFF23263A, false, true);
        }

        // Close x on the title strip.
        boolean hovClose = LootBoxDraw.in(mouseX, mouseY, x + PV_W - 14, y + 3, 10, 10);
        if (hovClose) g.method_25294(x + PV_W - 14, y + 3, x + PV_W - 4, y + 13, 0x22000000);
        LootBoxDraw.ts(g, field_22793, "x", x + PV_W - 12, y + 4, 0.8f, 0xFF23263A, false, true);

        // Body: rarity-framed icon stage, centered above the chance line.
        int sx = x + 8, sy = y + HH + 4, sw = PV_W - 16, sh = 88;
        LootBoxDraw.part(g, tileTex(e.rarity), sx, sy, sw, sh);
        float icx = sx + sw / 2f, icy = sy + sh / 2f;
        LootBoxDraw.pfTintCentered(g, TEX_GLOW, icx, icy, 80, 80, 128, 128,
                LootBoxDraw.withAlpha(e.rarity.color, 0.35f), 0f);
        if (!e.stack.method_7960()) {
            float bob = (float) Math.sin(class_156.method_658() / 600.0) * 1.5f;
            LootBoxDraw.itemWithCount(g, field_22793, e.stack, icx, icy + bob, 3.5f);
        } else {
            LootBoxDraw.tsC(g, field_22793, "?", icx, icy - 6, 1.5f, 0xFFA8ACD2, false, true);
        }

        // Info under the body: rarity  -  chance  -  stock.
        int iy = y + PV_H - 46;
        String info = e.rarity.label + "  -  " + e.pct();
        // Stock is added only for limited rewards, for example "3 / 5 left".
        if (e.limit > 0) info += "  -  " + e.remaining + " / " + e.limit + " left";
        LootBoxDraw.tsC(g, field_22793, info, x + PV_W / 2f, iy, 0.62f, e.rarity.color, false, true);
        // Reward lore: up to three non-blank lines, each trimmed to fit.
        int ly = iy + 10, loreMaxW = PV_W - 16, shown = 0;
        for (class_2561 line : e.lore) {
            if (shown >= 3) break;
            String plain = line.getString();
            if (plain.isBlank()) continue;
            if (LootBoxDraw.w(field_22793, plain, 0.5f) <= loreMaxW) {
                LootBoxDraw.tsCompC(g, field_22793, line, x + PV_W / 2f, ly, 0.5f, 0xFFC9CCE8, false, false);
            } else {
                LootBoxDraw.tsC(g, field_22793, LootBoxDraw.trim(field_22793, plain, 0.5f, loreMaxW), x + PV_W / 2f, ly, 0.5f, 0xFFC9CCE8, false, false);
            }
            ly += 8;
            shown++;
        }
        // A left click anywhere outside the popup closes it in method_25402.
        LootBoxDraw.tsC(g, field_22793, "Click outside to close", x + PV_W / 2f, y + PV_H - 10, 0.5f, 0xFFA8ACD2, false, false);

        // Pops the pose pushed at the top of this method.
        pose.method_22909();
    }

    // ----- Actions --------------------------------------------------------------------

    private void open() {
        class_310 mc = class_310.method_1551();
        // Nothing happens while mc.field_1724 is null.
        if (mc.field_1724 == null) return;
        // The owned check comes first, so a player with no boxes always gets a notice and a sound,
        // even if the box has no rewards.
        if (owned <= 0) { showNotice("You don't have any of this box."); LootBoxDraw.sound(class_3417.field_15008); return; }
        // An empty box does nothing, with no notice.
        if (total == 0) return;
        if (lootboxId != null) {
            if (openPending) return;
            // Marks the request as pending before sending, so a second click cannot send a
            // duplicate; the time is kept for the 8000 timeout.
            openPending = true; openSentMs = class_156.method_658();
            ClientPlayNetworking.send(new LootBoxOpenRequestPacket(lootboxId));
            LootBoxDraw.sound(CobblemonSounds.PC_CLICK);
        } else {
            // Local demo: roll N rewards, run the reveal.
            owned--;
            totalOpened++;
            List<LootBoxOpenResultPacket.Won> won = new ArrayList<>();
            // Draws from a copy and removes each pick, so one open never repeats a reward; it
            // stops at amountReward picks or when the pool runs out.
            List<Entry> pool = new ArrayList<>(entries);
            for (int i = 0; i < amountReward && !pool.isEmpty(); i++) {
                Entry e = rollDemo(pool);
                pool.remove(e);
                won.add(new LootBoxOpenResultPacket.Won(e.id, e.stack, e.name, e.chance, e.rarity.id()));
            }
            // Every second open swaps in a legendary (mythical every fourth) so those reveals are testable locally.
            if (!won.isEmpty() && (totalOpened % 2 == 0)) {
                Entry big = null;
                for (Entry e : entries) if (e.rarity == (totalOpened % 4 == 0 ? LootBoxRarity.MYTHICAL : LootBoxRarity.LEGENDARY)) { big = e; break; }
                if (big != null) won.set(0, new LootBoxOpenResultPacket.Won(big.id, big.stack, big.name, big.chance, big.rarity.id()));
            }
            startReveal(won);
        }
    }

    private Entry rollDemo(List<Entry> pool) {
        // Each weight has a floor of 1e-4, so zero or negative chances keep a tiny weight and the
        // sum stays positive.
        float sum = 0; for (Entry e : pool) sum += Math.max(1e-4f, e.chance);
        // For example, with weights 30 and 20, r falls in [0, 50); r = 35 passes 30 and returns
        // the second entry.
        float r = random.nextFloat() * sum, acc = 0;
        for (Entry e : pool) { acc += Math.max(1e-4f, e.chance); if (r <= acc) return e; }
        // Reached only if float rounding leaves r above the final total; the last entry is
        // returned.
        return pool.get(pool.size() - 1);
    }

    private void startReveal(List<LootBoxOpenResultPacket.Won> won) {
        // Closes any open popup, so the reveal is the only overlay.
        previewIdx = -1;
        reveal = new LootBoxReveal(won);
    }

    /** Called from the client receiver with the authoritative result. */
    public void applyOpenResult(LootBoxOpenResultPacket p) {
        // Cleared on every reply, success or failure, so the button is usable again.
        openPending = false;
        // A failure still syncs owned and totalOpened from the packet, and plays the error sound
        // with an optional notice.
        if (!p.ok()) {
            if (p.message() != null && !p.message().isEmpty()) showNotice(LootBoxDraw.plain(p.message()));
            this.owned = p.owned();
            this.totalOpened = p.totalOpened();
            LootBoxDraw.sound(class_3417.field_15008);
            return;
        }
        this.owned = p.owned();
        this.totalOpened = p.totalOpened();
        // A successful reply with no rewards shows a notice instead of starting a reveal.
        if (p.rewards().isEmpty()) { showNotice("Opened, but nothing came out?"); return; }
        startReveal(p.rewards());
    }

    /**
     * The notice lasts 3500 on the class_156.method_658 clock.
     */
    private void showNotice(String msg) { notice = msg; noticeUntil = class_156.method_658() + 3500; }

    private void refreshFromServer() {
        // Does nothing in demo mode or when mc.method_1562() is null. Any error from sending is
        // swallowed, so a refresh failure never breaks drawing.
        if (lootboxId == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) return;
        try { ClientPlayNetworking.send(new LootBoxMenuRequestPacket(lootboxId, true)); } catch (Throwable ignored) {}
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // If no reply arrives within 8000 of sending, the pending flag is dropped and a notice is
        // shown. A reply that arrives later still goes through applyOpenResult.
        if (openPending && class_156.method_658() - openSentMs > 8000) {
            openPending = false;
            showNotice("No response from the server.");
        }
    }

    private void goToMainMenu() {
        LootBoxDraw.sound(CobblemonSounds.PC_CLICK);
        if (lootboxId == null) {
            // Demo mode builds the main menu screen locally; otherwise LootBoxClient.openMenu
            // handles the navigation.
            class_310.method_1551().method_1507(new LootBoxMainMenuScreen());
            return;
        }
        LootBoxClient.openMenu();
    }

    // ----- Input ----------------------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An active reveal takes every click, and the click is consumed.
        if (reveal != null) { reveal.mouseClicked(mouseX, mouseY, button, this.field_22789, this.field_22790); return true; }

        // With the popup open, a left click on its close box or outside it closes it. Every click
        // is consumed either way, so nothing behind the popup reacts.
        if (previewIdx >= 0) {
            if (button == 0) {
                int x = pvX(), y = pvY();
                if (LootBoxDraw.in(mouseX, mouseY, x + PV_W - 14, y + 3, 10, 10)
                        || !LootBoxDraw.in(mouseX, mouseY, x, y, PV_W, PV_H)) closePreview();
            }
            return true;
        }

        // Hit tests run in a fixed order: close, back, arrows, OPEN, then tiles. The regions do
        // not overlap, so the first match wins.
        if (button == 0) {
            // Top-right X → close.
            if (LootBoxDraw.in(mouseX, mouseY, this.field_22789 - 16, 5, 12, 12)) { method_25419(); return true; }
            // « All Boxes → back to the LootBox menu.
            if (LootBoxDraw.in(mouseX, mouseY, allX(), allY(), ALL_W, ALL_H)) { goToMainMenu(); return true; }

            int px = panelX(), by = panelY() + HEADER_H;
            int cx = px + PANEL_W / 2;
            // Pagination arrows.
            int pagY = by + 136;
            // Arrow clicks are consumed even at the first or last page, where they change nothing.
            if (LootBoxDraw.in(mouseX, mouseY, cx - 40, pagY, 14, 12)) { if (page > 0) { page--; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); } return true; }
            if (LootBoxDraw.in(mouseX, mouseY, cx + 26, pagY, 14, 12)) { if (page < pages - 1) { page++; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); } return true; }
            // OPEN (footer right).
            int y = by + 150;
            // open() does its own checks on owned, total and pending, so this only finds the
            // rectangle.
            if (LootBoxDraw.in(mouseX, mouseY, px + PANEL_W - 8 - 100, y + 2, 100, 28)) { open(); return true; }
            // Grid tile -> detail popup.
            for (int slot = 0; slot < PER_PAGE; slot++) {
                int idx = page * PER_PAGE + slot;
                if (idx >= total) break;
                int tx = px + 8 + (slot % GRID_COLS) * TILE_STEP_X;
                int ty = by + 20 + (slot / GRID_COLS) * TILE_STEP_Y;
                if (LootBoxDraw.in(mouseX, mouseY, tx, ty, TILE_W, TILE_H)) { openPreview(idx); return true; }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (modal()) return true;
        int px = panelX(), by = panelY() + HEADER_H;
        // The scroll area covers both tile rows: 351 px wide and 10 / 5 * 58 = 116 px tall.
        if (LootBoxDraw.in(mouseX, mouseY, px + 8, by + 20, PANEL_W - 16, PER_PAGE / GRID_COLS * TILE_STEP_Y)) {
            // A positive verticalAmount moves back a page and a negative one moves forward; an
            // out-of-range result is ignored but the scroll is still consumed.
            int next = page - (int) Math.signum(verticalAmount);
            if (next >= 0 && next < pages && next != page) { page = next; LootBoxDraw.sound(CobblemonSounds.PC_CLICK); }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the reveal is up, its keyPressed decides every key.
        if (reveal != null) return reveal.keyPressed(keyCode);
        // keyCode 256 closes the popup; other keys fall through, so paging keys still work under
        // it.
        if (previewIdx >= 0 && keyCode == 256) { closePreview(); return true; }
        // keyCode 263 steps back and 262 steps forward. At either end the key falls through to
        // super.
        if (keyCode == 263) { if (page > 0) { page--; return true; } }
        if (keyCode == 262) { if (page < pages - 1) { page++; return true; } }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Returns false while a reveal is active.
     */
    @Override public boolean method_25422() { return reveal == null; }
    @Override public boolean method_25421() { return false; }

    // ----- Internal types -------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private static final class Entry {
        /**
         * Every field starts empty rather than null, so an entry built with missing data can still
         * be drawn and measured.
         */
        String id = ""; class_1799 stack = class_1799.field_8037; class_2561 name = class_2561.method_43473();
        String plainName = ""; float chance; LootBoxRarity rarity = LootBoxRarity.COMMON;
        int limit; int remaining; List<class_2561> lore = List.of();
        String pct() { return fmtPct(chance); }
    }
}
