/*
 * Runs a paged, client-side browser of player warps that the server fills and refreshes: applyData
 * copies the server payload into the full warp list and category list, and rebuild turns them into
 * the filtered, sorted view that the grid pages through. Every drawing pass maps the window onto a
 * fixed 860×700 design space, so the drawing code and the click, scroll and key handlers all work
 * in the same design coordinates. The handlers check the confirm popup first, then the category
 * dropdown, then the top bar, the page arrows and the grid. Teleport and rating requests are sent
 * as packets, and a counter re-requests the data so the screen stays current.
 */
package com.ralverix.hubextend.client.playerwarps;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsDataPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsOpenRequestPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsRatePacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsTeleportPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Player Warps browser.
 *
 * Fixed 860×700 design space scaled to fit the window and centered.
 *
 *   - 9×5 grid, 45 per page; pagination by arrows, pill, dots, wheel and ← →
 *   - Click a warp → confirm popup, then TELEPORT
 *   - Blocked warps get a red tint, a red name and a red tooltip line
 *   - Category dropdown (select-only) + a rating sort toggle: Bayesian score,
 *     then vote count, then name
 *   - Live data: the screen re-requests every 5s
 */
@Environment(EnvType.CLIENT)
public class PlayerWarpsScreen extends class_437 {

    // ── Textures ──
    static final WarpsTex TEX_PANEL = WarpsTex.of("panel_shell_empty", 1720, 1400);
    /**
     * Most of the listed sizes are exactly twice the size these parts are drawn at. The panel,
     * slots, buttons, chips, row highlight, arrows and pill all follow this; the dots and stars do
     * not.
     */
    static final WarpsTex TEX_SLOT = WarpsTex.of("slot_normal", 168, 168);
    static final WarpsTex TEX_SLOT_HOVER = WarpsTex.of("slot_hover", 168, 168);
    static final WarpsTex TEX_BTN_CATEGORY = WarpsTex.of("btn_category_base", 500, 80);
    static final WarpsTex TEX_BTN_RATING = WarpsTex.of("btn_rating_base", 440, 80);
    static final WarpsTex TEX_CHIP_ON = WarpsTex.of("chip_green_empty", 104, 52);
    static final WarpsTex TEX_CHIP_OFF = WarpsTex.of("chip_gray_empty", 104, 52);
    static final WarpsTex TEX_DROPDOWN = WarpsTex.of("dropdown_shell_empty", 460, 680);
    static final WarpsTex TEX_ROW_HL = WarpsTex.of("row_highlight", 420, 68);
    static final WarpsTex TEX_NAV_PREV = WarpsTex.of("nav_prev", 106, 96);
    static final WarpsTex TEX_NAV_NEXT = WarpsTex.of("nav_next", 106, 96);
    static final WarpsTex TEX_NAV_PILL = WarpsTex.of("nav_pill_empty", 400, 96);
    static final WarpsTex TEX_DOT_ON = WarpsTex.of("page_dot_on", 36, 36);
    static final WarpsTex TEX_DOT_OFF = WarpsTex.of("page_dot_off", 36, 36);
    static final WarpsTex TEX_STAR_FULL = WarpsTex.of("star_full", 56, 56);
    static final WarpsTex TEX_STAR_EMPTY = WarpsTex.of("star_empty", 56, 56);

    /**
     * enableSmoothing walks this array once, so every TEX_ constant above has to be listed here
     * too.
     */
    private static final WarpsTex[] ALL_TEX = {
            TEX_PANEL, TEX_SLOT, TEX_SLOT_HOVER, TEX_BTN_CATEGORY, TEX_BTN_RATING,
            TEX_CHIP_ON, TEX_CHIP_OFF, TEX_DROPDOWN, TEX_ROW_HL, TEX_NAV_PREV,
            TEX_NAV_NEXT, TEX_NAV_PILL, TEX_DOT_ON, TEX_DOT_OFF, TEX_STAR_FULL,
            TEX_STAR_EMPTY
    };

    // ── Fixed canvas + geometry ──
    public static final int DW = 860;
    public static final int DH = 700;

    /**
     * Top-bar rectangles in design units. The banner centre is (430, 42), which is the horizontal
     * middle of the 860-wide canvas.
     */
    private static final float BANNER_X = 265, BANNER_Y = 19, BANNER_W = 330, BANNER_H = 46;
    private static final float CAT_X = 14, CAT_Y = 22, CAT_W = 250, CAT_H = 40;
    private static final float RATE_X = 626, RATE_Y = 22, RATE_W = 220, RATE_H = 40;
    private static final float CHIP_W = 52, CHIP_H = 26;
    /**
     * The close box is 16×16 at the top-right, and its right edge lands at 846.
     */
    private static final float CLOSE_X = 830, CLOSE_Y = 5, CLOSE_S = 16;

    private static final int COLS = 9, ROWS = 5;
    /** Warps shown per page. */
    public static final int PER_PAGE = COLS * ROWS;
    /**
     * The 9 columns span 9·84 + 8·7 = 812 units, from x 24 to 836. The 5 rows span 448 units, from
     * y 91 to 539, which ends above the footer at 572 and the nav at 600.
     */
    private static final float CELL = 84, GAP = 7;
    private static final float GRID_X = 24, GRID_Y = 91;

    private static final float DD_X = 14, DD_Y = 66, DD_W = 230;
    /**
     * Shell height is 46 + rows·34 + 14. At the 15-row cap that is 570, so the shell ends at 66 +
     * 570 = 636, still inside the 700 canvas.
     */
    private static final float DD_ROW_H = 34, DD_ROW_Y0 = 46, DD_ROW_W = 210, DD_PAD_BOTTOM = 14;
    private static final int DD_MAX_ROWS = 15;

    private static final float NAV_Y = 600, NAV_H = 48;
    private static final float NAV_PREV_X = 267, NAV_ARROW_W = 53;
    private static final float NAV_PILL_X = 330, NAV_PILL_W = 200;
    private static final float NAV_NEXT_X = 540;

    /** Slot item scale, drawn centered slightly above the cell's middle. */
    private static final float ITEM_SCALE = 2.2f;

    /** Rating stars on each slot, centered horizontally, sitting just above the divider. */
    private static final float SLOT_STAR_S = 11;
    /**
     * Five 11-unit stars on a 12.5 step leave a 1.5-unit gap and a row 4·12.5 + 11 = 61 units
     * wide.
     */
    private static final float SLOT_STAR_STEP = 12.5f;
    private static final float SLOT_STAR_Y = 63;

    private static final float FOOTER_Y = 572;
    private static final float TOOLTIP_MAX_W = 300;

    /** Slot labels, footer, dropdown and tooltip draw at this z, above the items. */
    private static final float Z_OVER_ITEMS = 250;
    /** The confirm popup draws above everything else. */
    private static final float Z_POPUP = 400;

    /** Re-request warp data this often so moderation changes appear without reopening. */
    private static final int REFRESH_TICKS = 100; // 5s

    /**
     * Sentinel label kept at index 0 of categories. rebuild treats index 0 as no filter, not as a
     * category name to match.
     */
    private static final String ALL = "ALL";

    // ── State ──
    /** Every loaded warp, as last sent by the server. */
    private final List<PlayerWarpsDataPacket.Entry> all = new ArrayList<>();
    /** What the grid displays: `all` filtered by category and sorted per the toggle. */
    private final List<PlayerWarpsDataPacket.Entry> view = new ArrayList<>();
    /** Categories for the dropdown — "ALL" followed by the server's categories. */
    private final List<String> categories = new ArrayList<>();
    /**
     * Replaced only when the server sends a non-null title; otherwise the last one is kept.
     */
    private class_2561 menuTitle = class_2561.method_43470("PLAYER WARPS");
    /**
     * Taken from each payload and handed to the popup on open and on refresh.
     */
    private boolean canRate;
    /**
     * Stays false until the first ok payload, which switches the empty-state text from loading to
     * no results.
     */
    private boolean loaded;

    /**
     * Index into categories. It can point past the end after a refresh shrinks the list, so reads
     * go through clampIndex.
     */
    private int categoryIndex;
    private boolean sortByRating = true;
    /** 0-based page within `view`; always ≤ lastPage(). */
    private int page;

    private boolean dropdownOpen;
    /**
     * Open progress from 0 to 1, advanced by frame time. The dropdown keeps drawing while this is
     * above 0.001, so it fades out after dropdownOpen turns false.
     */
    private float dropdownAnim;

    private final WarpConfirmPopup popup = new WarpConfirmPopup();

    /** Window → design-space transform, recomputed every frame. */
    private float uiScale = 1f, originX, originY;
    /**
     * Zero means no frame has been drawn yet. The first frame then assumes a 16 ms step.
     */
    private long lastFrameMs;
    private int refreshCounter;
    /**
     * Set the first time drawing starts, so texture smoothing runs once per screen instance.
     */
    private boolean smoothed;

    /** Minimal feedback line under the grid (send errors, etc.). */
    private String message = "";
    /**
     * Timestamp from the same clock as lastFrameMs; the message clears 3500 after it.
     */
    private long messageAt;
    private int messageColor = WarpsDraw.DIM;

    /**
     * The base title given to super stays fixed. The heading drawn on the panel comes from
     * menuTitle instead.
     */
    public PlayerWarpsScreen() {
        super(class_2561.method_43470("Player Warps"));
        // "ALL" always leads the dropdown; server categories follow.
        categories.add(ALL);
    }

    /**
     * Lets a screen open already filled, without waiting for the first refresh.
     */
    public PlayerWarpsScreen(PlayerWarpsDataPacket data) {
        this();
        applyData(data);
    }

    /** Server payload (first open or 5s refresh) → live state. */
    public void applyData(PlayerWarpsDataPacket data) {
        // A null or failed payload leaves every field as it was, including the loaded flag.
        if (data == null || !data.ok()) return;
        loaded = true;
        menuTitle = data.title() == null ? menuTitle : data.title();
        canRate = data.canRate();

        // Dropdown = "ALL" + the server's categories.
        // Matching by the raw category name keeps the selection across a refresh.
        String selected = categories.isEmpty() ? ALL : categories.get(clampIndex());
        categories.clear();
        categories.add(ALL);
        categories.addAll(data.categories());
        int resumed = categories.indexOf(selected);
        categoryIndex = resumed >= 0 ? resumed : 0;

        all.clear();
        all.addAll(data.warps());

        // Runs after all is replaced, so the view, the sort and the page clamp reflect the new
        // data.
        rebuild();

        // Keep an open popup's warp live through refreshes (moderation flag,
        // your own vote reflected back). Matched by name — the index shifts
        // whenever the data or sort reorders.
        if (popup.isOpen() && popup.warp() != null) {
            // If no warp with that name is left, no refresh call is made and the popup keeps the
            // entry it had.
            for (PlayerWarpsDataPacket.Entry e : all) {
                if (e.name().equals(popup.warp().name())) {
                    popup.refresh(e, canRate);
                    break;
                }
            }
        }
    }

    private int clampIndex() {
        // For example, categoryIndex 7 with 3 categories gives 2, and an empty list gives max(0,
        // −1) = 0.
        return Math.max(0, Math.min(categoryIndex, categories.size() - 1));
    }

    private void rebuild() {
        view.clear();
        // Filter by the selected category; "ALL" (index 0) shows everything.
        String category = categoryIndex <= 0 ? null : categories.get(clampIndex());
        for (PlayerWarpsDataPacket.Entry e : all) {
            // equalsIgnoreCase returns false for a null category, so warps without a category only
            // show under ALL.
            if (category != null && !category.equalsIgnoreCase(e.category())) {
                continue;
            }
            view.add(e);
        }
        if (sortByRating) {
            // Bayesian score (WarpRanking) against the global average, then
            // vote count breaks ties, then name — deterministic across re-sorts.
            double globalAvg = globalAverage();
            // The score is negated to sort it in descending order. For example, scores 4.2 and 3.9
            // become keys −4.2 and −3.9, so the 4.2 warp comes first.
            view.sort(Comparator
                    .comparingDouble((PlayerWarpsDataPacket.Entry e) -> -WarpRanking.score(e.rating(), e.ratingCount(), globalAvg))
                    .thenComparingInt(e -> -e.ratingCount())
                    .thenComparing(PlayerWarpsDataPacket.Entry::name, String.CASE_INSENSITIVE_ORDER));
        } else {
            view.sort(Comparator.comparing(PlayerWarpsDataPacket.Entry::name, String.CASE_INSENSITIVE_ORDER));
        }
        // A filter or refresh that shrinks the view would otherwise leave page past the last page
        // and show an empty grid.
        page = Math.max(0, Math.min(page, lastPage()));
    }

    /** Mean rating over the RATED warps in `all` — the Bayesian prior. */
    private double globalAverage() {
        double sum = 0;
        int rated = 0;
        for (PlayerWarpsDataPacket.Entry e : all) {
            // Unrated warps are left out, so their zero rating does not pull the prior down.
            if (e.ratingCount() > 0) {
                sum += e.rating();
                rated++;
            }
        }
        return WarpRanking.globalAverage(sum, rated);
    }

    private int lastPage() {
        // Integer division truncates toward zero. Size 0 gives −1/45 = 0, size 45 gives 0 (one
        // page), and size 46 gives 1 (two pages).
        return Math.max(0, (view.size() - 1) / PER_PAGE);
    }

    private int pageCount() {
        return lastPage() + 1;
    }

    /** Keep warp state live by re-requesting every REFRESH_TICKS ticks. */
    @Override
    public void method_25393() {
        super.method_25393();
        // The counter resets on each request, so requests go out every 100 calls here whether or
        // not replies arrive.
        if (++refreshCounter >= REFRESH_TICKS) {
            refreshCounter = 0;
            request(false);
        }
    }

    private void request(boolean opening) {
        // Without a value from method_1562() nothing is sent. Send failures here are swallowed
        // silently, unlike in sendTeleport and sendRate.
        if (class_310.method_1551().method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new PlayerWarpsOpenRequestPacket(opening));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Background pass plus a flat dim. */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTicks) {
        method_57734(partialTicks);
        RenderSystem.enableBlend();
        g.method_25294(0, 0, field_22789, field_22790, 0x66000000);
    }

    private void layout() {
        // A 24-unit margin is kept around the canvas. In a 1920×1080 window, min(1920/884,
        // 1080/724) ≈ 1.49, which is capped to 1.25, giving origin (422.5, 102.5).
        float s = Math.min(field_22789 / (DW + 24f), field_22790 / (DH + 24f));
        uiScale = Math.min(s, 1.25f);
        originX = (field_22789 - DW * uiScale) / 2f;
        originY = (field_22790 - DH * uiScale) / 2f;
    }

    /** Window → design-space mouse X. */
    private float mouseDX(double mouseX) {
        // Undoes the translate-then-scale that the drawing pass applies, so hit tests compare
        // against the design constants directly.
        return (float) ((mouseX - originX) / uiScale);
    }

    private float mouseDY(double mouseY) {
        return (float) ((mouseY - originY) / uiScale);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTicks) {
        super.method_25394(g, mouseX, mouseY, partialTicks);
        enableSmoothing();
        layout();

        long now = class_156.method_658();
        // Clamping to 90 ms stops a long stall from jumping the dropdown and popup animations
        // straight to their end.
        float dt = lastFrameMs == 0 ? 16f : Math.min(90f, now - lastFrameMs);
        lastFrameMs = now;
        float aStep = dt / 175f;
        // Each step is dt/175, so a full open or close takes about 175 ms of frame time.
        dropdownAnim = WarpsDraw.clamp01(dropdownAnim + (dropdownOpen ? aStep : -aStep));
        popup.tick(dt);
        if (!message.isEmpty() && now - messageAt > 3500) message = "";

        float mx = mouseDX(mouseX), my = mouseDY(mouseY);
        // Every hover check below gets this flag, so nothing behind the popup highlights.
        boolean modal = popup.isOpen(); // popup captures all hover while open

        class_4587 pose = g.method_51448();
        // From here on all coordinates are design units; the matching pop is the last line of this
        // method.
        pose.method_22903();
        pose.method_46416(originX, originY, 0);
        pose.method_22905(uiScale, uiScale, 1f);

        RenderSystem.enableBlend();
        // The panel art covers the whole canvas and is drawn first, so every later part lands on
        // top of it.
        TEX_PANEL.draw(g, 0, 0, DW, DH);

        renderTopBar(g, mx, my, modal);
        renderNav(g, mx, my, modal);
        renderSlots(g, mx, my, modal);

        // Slot names + rating stars over the items, inside the panel's local z.
        // The hover tooltip only shows while the dropdown is fully closed.
        pose.method_22903();
        pose.method_46416(0, 0, Z_OVER_ITEMS);
        renderSlotLabels(g, mx, my, modal);
        renderEmptyState(g);
        renderFooterLine(g);
        // Hover tooltip and dropdown never draw together; the tooltip waits until the fade-out is
        // fully done.
        if (dropdownAnim > 0.001f) {
            renderDropdown(g, mx, my, modal);
        } else {
            renderWarpTooltip(g, mx, my, modal);
        }
        pose.method_22909();

        if (popup.isOpen()) {
            pose.method_22903();
            pose.method_46416(0, 0, Z_POPUP);
            // The popup gets design-space mouse coordinates, the same ones mouseClicked later
            // hands it.
            popup.render(g, field_22793, now, mx, my);
            pose.method_22909();
        }

        pose.method_22909();
    }

    // ── Top bar ──

    private void renderTopBar(class_332 g, float mx, float my, boolean modal) {
        // Centred on the banner rectangle, at (430, 42).
        WarpsDraw.centeredFlat(g, field_22793, menuTitle.getString(), BANNER_X + BANNER_W / 2f,
                BANNER_Y + BANNER_H / 2f, 1.0f, WarpsDraw.ON_GOLD);

        boolean hCat = !modal && WarpsDraw.inRect(mx, my, CAT_X, CAT_Y, CAT_W, CAT_H);
        // The button is tinted slightly grey unless hovered, and hovering is off while the popup
        // is open.
        TEX_BTN_CATEGORY.draw(g, CAT_X, CAT_Y, CAT_W, CAT_H, hCat ? 0xFFFFFFFF : 0xFFE2E2E2);
        String cat = categories.isEmpty() ? ALL : pretty(categories.get(clampIndex()));
        WarpsDraw.centered(g, field_22793, "CATEGORY: §f" + cat, CAT_X + CAT_W / 2f, CAT_Y + CAT_H / 2f, 0.90f, WarpsDraw.DIM);

        boolean hRate = !modal && WarpsDraw.inRect(mx, my, RATE_X, RATE_Y, RATE_W, RATE_H);
        TEX_BTN_RATING.draw(g, RATE_X, RATE_Y, RATE_W, RATE_H, hRate ? 0xFFFFFFFF : 0xFFE2E2E2);
        WarpsDraw.text(g, field_22793, "RATING", RATE_X + 42, RATE_Y + RATE_H / 2f, 0.95f, WarpsDraw.DIM);
        // The chip sits 14 units in from the right edge and is centred vertically: x = 626 + 220 −
        // 52 − 14 = 780, y = 22 + 7 = 29.
        float chipX = RATE_X + RATE_W - CHIP_W - 14, chipY = RATE_Y + (RATE_H - CHIP_H) / 2f;
        (sortByRating ? TEX_CHIP_ON : TEX_CHIP_OFF).draw(g, chipX, chipY, CHIP_W, CHIP_H);
        WarpsDraw.centeredFlat(g, field_22793, sortByRating ? "ON" : "OFF", chipX + CHIP_W / 2f, chipY + CHIP_H / 2f,
                0.85f, sortByRating ? 0xFF1C2B08 : 0xFFD8DCEA);

        boolean hX = !modal && WarpsDraw.inRect(mx, my, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S);
        if (hX) {
            WarpsDraw.fill(g, CLOSE_X + 1, CLOSE_Y + 1, CLOSE_S - 2, CLOSE_S - 2, 0x28FF6B6B);
        }
        WarpsDraw.centered(g, field_22793, "X", CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f + 0.5f, 1.15f,
                hX ? WarpsDraw.WHITE : WarpsDraw.DIM);
    }

    // ── Grid ──

    private float cellX(int index) {
        // Slot 10 is column 1, row 1, giving x = 24 + 91 = 115 and y = 91 + 91 = 182.
        return GRID_X + (index % COLS) * (CELL + GAP);
    }

    private float cellY(int index) {
        return GRID_Y + (index / COLS) * (CELL + GAP);
    }

    private int hoveredSlot(float mx, float my, boolean modal) {
        // This checks dropdownOpen rather than the animation, so slot hover stops at once when the
        // dropdown opens and resumes while it is still fading out.
        if (modal || dropdownOpen) return -1;
        for (int i = 0; i < PER_PAGE; i++) {
            if (WarpsDraw.inRect(mx, my, cellX(i), cellY(i), CELL, CELL)) return i;
        }
        return -1;
    }

    private PlayerWarpsDataPacket.Entry entryAt(int slot) {
        // Slot 3 on page 2 maps to view index 2·45 + 3 = 93. Indices past the view's end give
        // null.
        int idx = page * PER_PAGE + slot;
        return (idx >= 0 && idx < view.size()) ? view.get(idx) : null;
    }

    private void renderSlots(class_332 g, float mx, float my, boolean modal) {
        int hovered = hoveredSlot(mx, my, modal);
        for (int i = 0; i < PER_PAGE; i++) {
            PlayerWarpsDataPacket.Entry e = entryAt(i);
            if (e == null) {
                continue; // empty slots are just the untouched base art
            }
            float cx = cellX(i), cy = cellY(i);
            boolean hover = i == hovered;
            (hover ? TEX_SLOT_HOVER : TEX_SLOT).draw(g, cx, cy, CELL, CELL);
            // The icon lifts 3 units on hover.
            WarpsDraw.item(g, e.icon(), cx + CELL / 2f, cy + CELL / 2f - 2f - (hover ? 3f : 0), ITEM_SCALE);
        }
    }

    /** Name + rating stars over the items — after the item pass so they land on top. */
    private void renderSlotLabels(class_332 g, float mx, float my, boolean modal) {
        int hovered = hoveredSlot(mx, my, modal);
        for (int i = 0; i < PER_PAGE; i++) {
            PlayerWarpsDataPacket.Entry e = entryAt(i);
            if (e == null) continue;
            float cx = cellX(i), cy = cellY(i);

            // Drawn at the raised z, so the tint also covers the item icon.
            if (e.blocked()) {
                // Red tint over a blocked warp's slot.
                WarpsDraw.fill(g, cx + 3, cy + 3, CELL - 6, CELL - 6, 0x33FF3B3B);
            }
            // The name is trimmed to the cell width minus 8 at the same 0.75 scale it is drawn at.
            String name = WarpsDraw.fit(field_22793, e.name(), CELL - 8, 0.75f);
            WarpsDraw.centered(g, field_22793, name, cx + CELL / 2f, cy + 9, 0.75f,
                    e.blocked() ? WarpsDraw.RED : i == hovered ? WarpsDraw.GOLD : WarpsDraw.WHITE);

            // Math.round rounds half up, so 3.5 fills 4 stars and 2.4 fills 2.
            int filled = Math.round(e.rating());
            // Centres the 61-unit star row in the 84-unit cell, starting at cx + 11.5.
            float sx = cx + (CELL - (4 * SLOT_STAR_STEP + SLOT_STAR_S)) / 2f;
            for (int s = 0; s < 5; s++) {
                (s < filled ? TEX_STAR_FULL : TEX_STAR_EMPTY).draw(g, sx + s * SLOT_STAR_STEP, cy + SLOT_STAR_Y,
                        SLOT_STAR_S, SLOT_STAR_S);
            }
        }
    }

    // ── Footer line ──

    private void renderFooterLine(class_332 g) {
        // A pending message replaces the hint until it expires or showMessage clears it.
        if (!message.isEmpty()) {
            WarpsDraw.centered(g, field_22793, message, DW / 2f, FOOTER_Y, 0.9f, messageColor);
            return;
        }
        WarpsDraw.centered(g, field_22793, "Click a warp to teleport  \u00a78\u00b7  \u00a77Scroll or \u2190 \u2192 to change page",
                DW / 2f, FOOTER_Y, 0.80f, WarpsDraw.DIMMER);
    }

    // ── Hover tooltip ──

    private void renderWarpTooltip(class_332 g, float mx, float my, boolean modal) {
        int hovered = hoveredSlot(mx, my, modal);
        // A hovered but empty slot gives null, and then no tooltip is drawn.
        PlayerWarpsDataPacket.Entry e = hovered < 0 ? null : entryAt(hovered);
        if (e == null) return;

        float ts = 0.80f;
        List<String> lines = new ArrayList<>();
        lines.add("\u00a7f" + e.name());
        // A blocked warp still gets a tooltip — it tells you WHY you can't go
        // (the tint alone is easy to miss).
        lines.add(e.blocked() ? "\u00a7c\u2716 You can't teleport to this warp" : "\u00a77Click to teleport");
        lines.add("\u00a77Owner: \u00a7f" + e.owner());

        // ★★★☆☆ x/5 (N votes)
        int filled = Math.round(e.rating());
        StringBuilder stars = new StringBuilder("\u00a7e");
        for (int s = 0; s < 5; s++) {
            // Switches colour once, at the first empty star. A rating of 3 gives three full stars,
            // then two dim empty ones; a rating of 5 never switches.
            if (s == filled) stars.append("\u00a78");
            stars.append(s < filled ? "\u2605" : "\u2606");
        }
        String votes = e.ratingCount() == 1 ? "1 vote" : e.ratingCount() + " votes";
        // Locale.ROOT keeps the decimal point a dot in every client locale.
        lines.add(stars + " \u00a77" + String.format(Locale.ROOT, "%.1f", e.rating()) + "/5 (" + votes + ")");

        // Blank description lines are dropped, and the rest are trimmed to 300 units at tooltip
        // scale.
        for (class_2561 dl : e.description()) {
            String s = dl.getString();
            if (!s.isBlank()) lines.add(WarpsDraw.fit(field_22793, s, TOOLTIP_MAX_W, ts));
        }
        if (!e.server().isEmpty()) {
            lines.add("\u00a78" + e.server());
        }

        float w = 0;
        // The width is the widest line's pixel width times the 0.8 scale, plus 8 units of padding
        // on each side.
        for (String l : lines) w = Math.max(w, field_22793.method_1727(l) * ts);
        w += 16;
        float lineH = 11f, h = lines.size() * lineH + 10f;

        // The tooltip flips to the cursor's left when it would cross the right margin and shifts
        // up at the bottom. The final max keeps it at least 6 units inside the top-left.
        float tx = mx + 12, ty = my + 12;
        if (tx + w > DW - 6) tx = mx - 12 - w;
        if (ty + h > DH - 6) ty = DH - 6 - h;
        tx = Math.max(6, tx);
        ty = Math.max(6, ty);

        // Dark box, then four 1-unit border edges.
        WarpsDraw.fill(g, tx, ty, w, h, 0xF00B0F1C);
        WarpsDraw.fill(g, tx, ty, w, 1, 0x66F5C542);
        WarpsDraw.fill(g, tx, ty + h - 1, w, 1, 0x66F5C542);
        WarpsDraw.fill(g, tx, ty, 1, h, 0x66F5C542);
        WarpsDraw.fill(g, tx + w - 1, ty, 1, h, 0x66F5C542);

        for (int i = 0; i < lines.size(); i++) {
            // Only the name line uses gold; the other lines rely on their own colour codes.
            int color = i == 0 ? WarpsDraw.GOLD : WarpsDraw.WHITE;
            WarpsDraw.text(g, field_22793, lines.get(i), tx + 8, ty + 5 + lineH / 2f + i * lineH, ts, color);
        }
    }

    // ── Empty state ──

    private void renderEmptyState(class_332 g) {
        if (!view.isEmpty()) return;
        // An empty view before any payload means data is still loading. After a payload it means
        // the filter matched nothing.
        String main = loaded ? "No warps in this category" : "Loading warps...";
        WarpsDraw.centered(g, field_22793, main, DW / 2f, 300, 1.10f, WarpsDraw.DIM);
        if (loaded) {
            WarpsDraw.centered(g, field_22793, "Try another category, or create yours with /pw create <name>",
                    DW / 2f, 322, 0.80f, WarpsDraw.DIMMER);
        }
    }

    // ── Dropdown (CATEGORY opens it — select-only) ──

    private void renderDropdown(class_332 g, float mx, float my, boolean modal) {
        float a = WarpsDraw.easeOut(dropdownAnim);
        // The panel slides down 10 units and fades in as eased progress goes from 0 to 1.
        float slide = 10f * (1f - a);
        float dy = DD_Y - slide;
        int ca = WarpsDraw.white(a);

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, 0, 20f); // above slots, below popup
        TEX_DROPDOWN.draw(g, DD_X, dy, DD_W, dropdownHeight(), ca);
        WarpsDraw.centered(g, field_22793, "CATEGORY", DD_X + DD_W / 2f, dy + DD_ROW_Y0 - 22, 0.90f,
                WarpsDraw.withAlpha(WarpsDraw.GOLD, a));

        for (int i = 0; i < dropdownRows(); i++) {
            float ry = dy + DD_ROW_Y0 + i * DD_ROW_H;
            boolean selected = i == clampIndex();
            // Row hover only shows once the dropdown is past 0.6 of its open animation.
            boolean hover = !modal && dropdownAnim > 0.6f
                    && WarpsDraw.inRect(mx, my, DD_X + ((DD_W - DD_ROW_W) / 2f), ry, DD_ROW_W, DD_ROW_H);
            if (selected || hover) {
                TEX_ROW_HL.draw(g, DD_X + ((DD_W - DD_ROW_W) / 2f), ry, DD_ROW_W, DD_ROW_H,
                        WarpsDraw.white(a * (selected ? 1f : 0.55f)));
            }
            String label = pretty(categories.get(i));
            String text = selected ? "> " + label + " <" : label;
            int color = selected ? WarpsDraw.GOLD : hover ? WarpsDraw.WHITE : WarpsDraw.DIM;
            WarpsDraw.centered(g, field_22793, text, DD_X + DD_W / 2f, ry + DD_ROW_H / 2f, 0.90f,
                    WarpsDraw.withAlpha(color, a));
        }
        pose.method_22909();
    }

    /**
     * Only the first 15 categories get rows, and the shell height follows this count.
     */
    private int dropdownRows() {
        return Math.min(categories.size(), DD_MAX_ROWS);
    }

    private float dropdownHeight() {
        return DD_ROW_Y0 + dropdownRows() * DD_ROW_H + DD_PAD_BOTTOM;
    }

    // ── Navigation ──

    private void renderNav(class_332 g, float mx, float my, boolean modal) {
        // The arrows dim to a faint tint at either end and only highlight when a move is possible.
        boolean hasPrev = page > 0, hasNext = page < lastPage();
        boolean hPrev = !modal && hasPrev && WarpsDraw.inRect(mx, my, NAV_PREV_X, NAV_Y, NAV_ARROW_W, NAV_H);
        boolean hNext = !modal && hasNext && WarpsDraw.inRect(mx, my, NAV_NEXT_X, NAV_Y, NAV_ARROW_W, NAV_H);

        TEX_NAV_PREV.draw(g, NAV_PREV_X, NAV_Y, NAV_ARROW_W, NAV_H,
                hasPrev ? (hPrev ? 0xFFFFFFFF : 0xFFDCDCDC) : 0x66FFFFFF);
        TEX_NAV_NEXT.draw(g, NAV_NEXT_X, NAV_Y, NAV_ARROW_W, NAV_H,
                hasNext ? (hNext ? 0xFFFFFFFF : 0xFFDCDCDC) : 0x66FFFFFF);
        TEX_NAV_PILL.draw(g, NAV_PILL_X, NAV_Y, NAV_PILL_W, NAV_H);

        float midX = NAV_PILL_X + NAV_PILL_W / 2f;
        WarpsDraw.centered(g, field_22793, "PAGE " + (page + 1) + " / " + pageCount(), midX, NAV_Y + 15, 0.90f, WarpsDraw.WHITE);

        // Up to 9 dots form a window kept around the current page. With 20 pages, page 15 gives
        // first = min(11, 11) = 11, so dots cover pages 11–19 with the current page at position 4.
        int pages = pageCount(), shown = Math.min(pages, 9);
        int first = Math.max(0, Math.min(page - shown / 2, pages - shown));
        float step = 12, dot = 10;
        // Centres a row whose width is shown·12 − 2, so 9 dots span 106 units starting at midX −
        // 53.
        float dotsX = midX - (shown * step - (step - dot)) / 2f;
        for (int i = 0; i < shown; i++) {
            (first + i == page ? TEX_DOT_ON : TEX_DOT_OFF).draw(g, dotsX + i * step, NAV_Y + NAV_H - 18, dot, dot);
        }

        // The count is of the filtered view, not of all loaded warps.
        WarpsDraw.centered(g, field_22793, view.size() + (view.size() == 1 ? " warp" : " warps"),
                midX, NAV_Y + NAV_H + 12, 0.75f, WarpsDraw.DIMMER);
    }

    // ── Input ──

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here; any other button goes to super untouched.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        float mx = mouseDX(mouseX), my = mouseDY(mouseY);

        // While the popup is open it takes every click, and the screen behind gets none.
        if (popup.isOpen()) {
            // Star clicks inside the popup go straight to sendRate.
            switch (popup.mouseClicked(mx, my, this::sendRate)) {
                case CANCEL -> {
                    play(class_3417.field_15015.comp_349(), 0.9f);
                    popup.close();
                }
                case TELEPORT -> {
                    play(class_3417.field_15015.comp_349(), 1.2f);
                    // The warp name is read before close() is called.
                    sendTeleport(popup.warp().name());
                    popup.close();
                }
                default -> {
                    // The popup handled it, nothing to close.
                }
            }
            return true;
        }

        if (dropdownOpen) {
            // Uses the same slide offset as renderDropdown, so hit rows line up with drawn rows
            // even mid-animation. Unlike hover, clicks are not gated on 0.6.
            float dy = DD_Y - 10f * (1f - WarpsDraw.easeOut(dropdownAnim));
            for (int i = 0; i < dropdownRows(); i++) {
                float ry = dy + DD_ROW_Y0 + i * DD_ROW_H;
                if (WarpsDraw.inRect(mx, my, DD_X + ((DD_W - DD_ROW_W) / 2f), ry, DD_ROW_W, DD_ROW_H)) {
                    categoryIndex = i;
                    page = 0;
                    rebuild();
                    dropdownOpen = false;
                    play(class_3417.field_15015.comp_349(), 1.1f);
                    return true;
                }
            }
            // Any click outside the rows just closes the dropdown and is consumed.
            dropdownOpen = false;
            play(class_3417.field_15015.comp_349(), 0.9f);
            return true;
        }

        // Hits are tested in this order: close, category, rating, arrows, then grid. Overlapping
        // rectangles resolve to the first match.
        if (WarpsDraw.inRect(mx, my, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
            play(class_3417.field_15015.comp_349(), 0.9f);
            method_25419();
            return true;
        }
        if (WarpsDraw.inRect(mx, my, CAT_X, CAT_Y, CAT_W, CAT_H)) {
            dropdownOpen = true;
            play(class_3417.field_15015.comp_349(), 1.0f);
            return true;
        }
        if (WarpsDraw.inRect(mx, my, RATE_X, RATE_Y, RATE_W, RATE_H)) {
            sortByRating = !sortByRating;
            // Both the sort toggle and a category pick reset to page 0, because the old page
            // position means nothing in a re-sorted view.
            page = 0;
            rebuild();
            play(class_3417.field_15015.comp_349(), sortByRating ? 1.2f : 0.8f);
            return true;
        }
        if (WarpsDraw.inRect(mx, my, NAV_PREV_X, NAV_Y, NAV_ARROW_W, NAV_H)) {
            return turnPage(-1);
        }
        if (WarpsDraw.inRect(mx, my, NAV_NEXT_X, NAV_Y, NAV_ARROW_W, NAV_H)) {
            return turnPage(1);
        }

        // modal is passed as false because the popup and dropdown cases have already returned
        // above.
        int slot = hoveredSlot(mx, my, false);
        if (slot >= 0) {
            PlayerWarpsDataPacket.Entry e = entryAt(slot);
            if (e != null) {
                // Blocked warps open the popup too.
                popup.open(e, canRate, class_156.method_658());
                play(class_3417.field_15015.comp_349(), 1.15f);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean turnPage(int delta) {
        // At either end target equals page, so the input is still consumed but no sound plays.
        int target = Math.max(0, Math.min(page + delta, lastPage()));
        if (target == page) return true;
        page = target;
        play(class_3417.field_15015.comp_349(), delta > 0 ? 1.1f : 0.95f);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is swallowed while either menu is open, so pages never change behind it.
        if (popup.isOpen() || dropdownOpen) return true; // nothing else scrolls under a menu
        if (scrollY != 0) {
            // Scrolling up goes to the previous page and scrolling down to the next.
            turnPage(scrollY > 0 ? -1 : 1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESC — close the open menu, not the whole screen
            if (popup.isOpen()) {
                popup.close();
                return true;
            }
            if (dropdownOpen) {
                dropdownOpen = false;
                return true;
            }
        }
        // Arrow keys page only when no menu is open; every other key goes to super.
        if (!popup.isOpen() && !dropdownOpen) {
            if (keyCode == 263) return turnPage(-1); // ←
            if (keyCode == 262) return turnPage(1); // →
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // ── Actions ──

    private void sendTeleport(String warpName) {
        // With no value from method_1562() nothing is sent and no message is shown.
        if (class_310.method_1551().method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new PlayerWarpsTeleportPacket(warpName));
        } catch (Throwable t) {
            showMessage("\u00a7cCould not reach the server.", WarpsDraw.RED);
        }
    }

    /**
     * Passed to the popup as its star-click callback. The refresh request after the send brings
     * back the updated rating and order.
     */
    private void sendRate(String warpName, int stars) {
        if (class_310.method_1551().method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new PlayerWarpsRatePacket(warpName, stars));
            play(class_3417.field_14793.comp_349(), 1.4f);
            // Nudge a refresh so your own vote + any ordering comes back.
            request(false);
        } catch (Throwable t) {
            showMessage("\u00a7cCould not send your rating.", WarpsDraw.RED);
        }
    }

    /**
     * Public, so code outside this class can post a line. A null text clears the current message.
     */
    public void showMessage(String text, int color) {
        this.message = text == null ? "" : text;
        this.messageColor = color;
        this.messageAt = class_156.method_658();
    }

    /**
     * For example, "NETHER_HUB" becomes "nether hub" and then "Nether hub". Null or empty input
     * gives "".
     */
    private static String pretty(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        String lower = raw.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Any failure while playing is swallowed, so a sound problem never interrupts input handling.
     */
    private void play(class_3414 event, float pitch) {
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(event, pitch));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs on the first drawing pass and then never again for this instance. It also smooths the
     * popup's own textures.
     */
    private void enableSmoothing() {
        if (smoothed) return;
        smoothed = true;
        for (WarpsTex t : ALL_TEX) {
            t.smooth();
        }
        WarpConfirmPopup.smoothAll();
    }
}
