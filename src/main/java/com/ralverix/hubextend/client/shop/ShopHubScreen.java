/*
 * Implements the shop hub screen, which draws a title banner, a paged grid of category cards, a
 * page selector and a deals bar, all taken from one immutable HubData. Each frame, the render
 * override first clamps the current page to the layout, then draws each part under its own
 * vertical offset. The offsets come from the open and close animation clocks, so the parts slide
 * in on open and slide out on close. Clicks, scrolls and key presses change the page directly, but
 * leaving the screen always goes through transitionTo. That method starts the close animation and
 * queues a Runnable, and the render method runs it only after the slide-out has finished. The
 * layout math in cols, rows and cell is shared by drawing and hit testing, so both always agree on
 * where each card is.
 */
package com.ralverix.hubextend.client.shop;

import com.cobblemon.mod.common.CobblemonSounds;
import com.ralverix.hubextend.client.mainmenu.MainMenuScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import org.lwjgl.glfw.GLFW;

/**
 * The main shop hub. Slides in on open and shows a paged grid of category
 * cards, each drawn from its own texture. Categories open the item shop
 * screens. The X or Escape closes the hub; "< Menu" returns to the main menu.
 */
@Environment(EnvType.CLIENT)
public class ShopHubScreen extends class_437 {

    /** Card color styles. */
    @Environment(EnvType.CLIENT)
    public enum CardStyle {
        /**
         * The constant order matters: render uses ordinal() to index TEX_CARDS, so the Nth
         * constant always draws the Nth card texture.
         */
        GREEN(-8396710), TEAL(-11018040), ORANGE(-1007568),
        PINK(-1017688), PURPLE(-5213968), BLUE(-10648846);

        /**
         * ARGB color used for the card name while the card is hovered.
         */
        public final int accent;
        CardStyle(int accent) { this.accent = accent; }
    }

    /** Optional corner ribbon on a card. */
    @Environment(EnvType.CLIENT)
    public enum Badge { GREEN, TEAL, PINK }

    /** One category card in the grid. */
    @Environment(EnvType.CLIENT)
    public record Category(String name, String tagline, class_1799 icon, CardStyle style,
                           Badge badge, String badgeText, Runnable action) {
        /**
         * Passes a null style, so the card's color is picked by its list index when it is drawn.
         */
        public static Category of(String name, String tagline, class_1799 icon,
                                  Runnable action) {
            return new Category(name, tagline, icon, null, null, null, action);
        }
        /**
         * Like of(), but also sets a corner ribbon and its text; the style is still null, so it
         * too gets an index-based color.
         */
        public static Category tagged(String name, String tagline, class_1799 icon,
                                      Badge badge, String badgeText, Runnable action) {
            return new Category(name, tagline, icon, null, badge, badgeText, action);
        }
    }

    /** Everything needed to render the hub. */
    @Environment(EnvType.CLIENT)
    public record HubData(String title, String subtitle, List<Category> categories,
                          String dealsText) {

        /** Demo data. */
        public static HubData demo() {
            // Each category's action swaps to a ShopScreen built from ShopData.demo() or from a
            // small two-item list made by mini().
            return new HubData("Grand Market", "CHOOSE A CATEGORY", List.of(
                Category.tagged("Block Bazaar", "Rare gear & supplies",
                    new class_1799(class_1802.field_8802), Badge.GREEN, "HOT",
                    () -> open(ShopData.demo())),
                Category.of("Hatchery", "Eggs & incubators", new class_1799(class_1802.field_8618),
                    () -> open(mini("Hatchery", "EGGS & INCUBATORS",
                        entry(class_1802.field_8618, "Turtle Egg", "A cozy egg. Who knows what hatches", 80, ShopCurrency.EMERALD),
                        entry(class_1802.field_43193, "Sniffer Egg", "Ancient creature egg, very rare", 240, ShopCurrency.DIAMOND)))),
                Category.of("Forge", "Weapons & armor", new class_1799(class_1802.field_8782),
                    () -> open(mini("Forge", "WEAPONS & ARMOR",
                        entry(class_1802.field_22022, "Netherite Sword", "The final word in melee combat", 96, ShopCurrency.DIAMOND),
                        entry(class_1802.field_8782, "Anvil", "For repairs and renames", 60, ShopCurrency.EMERALD)))),
                Category.tagged("Atelier", "Cosmetics & style", new class_1799(class_1802.field_42716),
                    Badge.PINK, "NEW", () -> open(mini("Atelier", "COSMETICS & STYLE",
                        entry(class_1802.field_42716, "Brush", "For the finest details", 35, ShopCurrency.EMERALD),
                        entry(class_1802.field_8330, "Pink Dye", "The most fashionable color", 12, ShopCurrency.EMERALD)))),
                Category.of("Cellar", "Potions & brews", new class_1799(class_1802.field_8613),
                    () -> open(mini("Cellar", "POTIONS & BREWS",
                        entry(class_1802.field_8613, "Dragon Breath", "Essential for lingering potions", 90, ShopCurrency.EMERALD),
                        entry(class_1802.field_8183, "Blaze Powder", "Fuel for your brewing stand", 22, ShopCurrency.EMERALD)))),
                Category.of("Trade Post", "Exchange & barter", new class_1799(class_1802.field_8687),
                    () -> open(mini("Trade Post", "EXCHANGE & BARTER",
                        entry(class_1802.field_8687, "Emerald", "The universal currency", 4, ShopCurrency.DIAMOND),
                        entry(class_1802.field_8477, "Diamond", "Shiny and valuable", 16, ShopCurrency.EMERALD)))),
                Category.of("Redstone Lab", "Tech & contraptions", new class_1799(class_1802.field_8725),
                    () -> open(mini("Redstone Lab", "TECH & CONTRAPTIONS",
                        entry(class_1802.field_8725, "Redstone Dust", "The blood of every machine", 8, ShopCurrency.EMERALD),
                        entry(class_1802.field_8537, "Observer", "It sees everything", 30, ShopCurrency.EMERALD)))),
                Category.tagged("Farmers Corner", "Seeds & produce", new class_1799(class_1802.field_8071),
                    Badge.TEAL, "SALE", () -> open(mini("Farmers Corner", "SEEDS & PRODUCE",
                        entry(class_1802.field_8071, "Golden Carrot", "Top tier food for top tier players", 18, ShopCurrency.EMERALD),
                        entry(class_1802.field_46249, "Pumpkin Seeds", "Grow your own jack o lanterns", 6, ShopCurrency.EMERALD)))))
            , "DAILY DEALS - Elytra -20% today | New stock every 24h | /shop help");
        }

        /**
         * Replaces the current screen with a new ShopScreen; it runs only as a queued action,
         * after the hub's close animation.
         */
        private static void open(ShopData data) {
            class_310.method_1551().method_1507(new ShopScreen(data));
        }
        /**
         * Every mini shop gets the same two fixed trailing numbers and keeps its entries in the
         * given order.
         */
        private static ShopData mini(String title, String subtitle, ShopEntry... entries) {
            return new ShopData(title, subtitle, List.of(entries), 1250, 200);
        }
        /**
         * Wraps the item in a fresh stack, so each entry gets its own stack object.
         */
        private static ShopEntry entry(class_1792 item, String name,
                                       String desc, int price, ShopCurrency cur) {
            return new ShopEntry(new class_1799(item), name, desc, price, cur);
        }
    }

    // ---- textures (stored at 4x the GUI size) ----
    private static class_2960 tex(String n) {
        // All textures share the hubextend namespace and the textures/gui/shophub/ folder, so only
        // file names are needed.
        return class_2960.method_60655("hubextend", "textures/gui/shophub/" + n);
    }
    /**
     * Indexed by CardStyle.ordinal(), so this order must match the enum order.
     */
    private static final class_2960[] TEX_CARDS = new class_2960[] {
        tex("card_green.png"), tex("card_teal.png"), tex("card_orange.png"),
        tex("card_pink.png"), tex("card_purple.png"), tex("card_blue.png")
    };
    /**
     * Indexed by Badge.ordinal(), so this order must match the enum order.
     */
    private static final class_2960[] TEX_BADGES = new class_2960[] {
        tex("badge_green.png"), tex("badge_teal.png"), tex("badge_pink.png")
    };
    private static final class_2960 TEX_BANNER = tex("banner.png");
    private static final class_2960 TEX_DEALS = tex("deals_bar.png");

    /**
     * Texture files hold TS pixels per GUI unit; for example, a 96 by 66 card reads a 384 by 264
     * texture region.
     */
    private static final int TS = 4;                       // texture scale factor
    private static final class_2960 FONT_ID = class_2960.method_60655("hubextend", "ranked");
    private static final class_2583 FONT_STYLE = class_2583.field_24360.method_27704(FONT_ID);
    private static final int WHITE = -854017, MUTED = -7363652, HINT = -9733486;
    private static final int DARKT = -15460321, VEIL = 0x30000000;

    /**
     * Horizontal margin used for the header text, the X button, the deals bar and the grid width
     * budget.
     */
    private static final int M = 16;
    private static final int BANNER_H = 25, GRID_TOP = 46;
    private static final int CARD_W = 96, CARD_H = 66, GAP = 8;
    private static final int PAGER_H = 14, DEALS_H = 17;

    /**
     * Set once in the constructor; the render and input code only ever read it.
     */
    private final HubData data;
    /**
     * Zero-based index of the page being shown; render clamps it each frame in case the layout
     * shrinks.
     */
    private int page = 0;

    // ---- animation: slide-in open, slide-out close ----
    private static final long OPEN_MS = 220L;
    private static final long CLOSE_MS = 150L;
    private static final long CARD_STAGGER_MS = 26L;
    /**
     * Captured when the screen is built, so the open animation is timed from construction, not
     * from the first frame drawn.
     */
    private final long openedAt = class_156.method_658();
    /**
     * Once true, it never resets on this instance; it disables hover, blocks clicks and makes
     * transitionTo ignore later calls.
     */
    private boolean closing = false;
    private long closeStart = 0L;
    /**
     * Holds the action to run after the slide-out; render clears it before running it, so it runs
     * at most once.
     */
    private Runnable pendingAction = null;

    /**
     * Clamps progress into 0 to 1, so negative elapsed times (staggered cards not yet started)
     * count as 0.
     */
    private static float clamp01(float v) { return v < 0 ? 0 : Math.min(v, 1); }
    /**
     * Example: t = 0.5 gives u = 0.5 and 1 - 0.125 = 0.875, so motion is fast at first and slows
     * near the end.
     */
    private static float easeOut(float t) { float u = 1 - t; return 1 - u * u * u; }  // ease-out-cubic
    private static float easeIn(float t) { return t * t * t; }                        // ease-in-cubic

    /** progress of the open slide-in (0 -> 1) */
    private float openP() { return clamp01((class_156.method_658() - openedAt) / (float) OPEN_MS); }
    /** progress of the close slide-out (0 -> 1) */
    private float closeP() { return closing ? clamp01((class_156.method_658() - closeStart) / (float) CLOSE_MS) : 0f; }

    /**
     * 0 = at rest. Drops from 1 to 0 during the open and climbs from 0 back
     * to 1 during the close.
     */
    private float slideK() { return (1f - easeOut(openP())) + easeIn(closeP()); }

    /** Play the close animation, then run the action (close / menu return / open sub-shop). */
    private void transitionTo(Runnable action) {
        // The first requested transition wins; later clicks or Escape presses during the slide-out
        // cannot replace the queued action.
        if (closing) return;
        closing = true;
        closeStart = class_156.method_658();
        pendingAction = action;
    }

    /**
     * The screen title text is the hub title, while the banner draws data.title() itself.
     */
    public ShopHubScreen(HubData data) {
        super(class_2561.method_43470(data.title()));
        this.data = data;
    }

    /**
     * With no arguments, the screen shows the built-in demo catalogue.
     */
    public ShopHubScreen() { this(HubData.demo()); }

    // ================= font helpers =================
    private class_2561 t(String s) { return class_2561.method_43470(colorize(s)).method_10862(FONT_STYLE); }

    /** Convert &-style color codes (&e) into vanilla section codes. */
    private static String colorize(String s) {
        // A null string renders as empty text instead of failing in replaceAll.
        if (s == null) return "";
        return s.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
    /**
     * Width is measured on the styled text, so it uses the custom font and matches what txt draws.
     */
    private int tw(String s) { return field_22793.method_27525(t(s)); }
    private void txt(class_332 g, String s, int x, int y, int col) {
        g.method_51439(field_22793, t(s), x, y, col, true);
    }
    private void txtC(class_332 g, String s, int cx, int y, int col) {
        // Centers by shifting left half the measured width; odd widths round toward the left by
        // integer division.
        txt(g, s, cx - tw(s) / 2, y, col);
    }
    private void txtScaled(class_332 g, String s, float x, float y, int col, float sc) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1.0F);
        // The pose is scaled, so the coordinates are divided by sc to land the text's top-left
        // corner at (x, y); for example, x = 16 at 1.6 draws at 10 in scaled space.
        g.method_51439(field_22793, t(s), Math.round(x / sc), Math.round(y / sc), col, true);
        pose.method_22909();
    }

    /** Draw a whole texture that is stored at TS times the drawn size. */
    private void part(class_332 g, class_2960 t, int x, int y, int w, int h) {
        // Samples the whole texture, TS times w by h in size, into a w by h rectangle, so each
        // file must be exactly TS times the drawn size.
        g.method_25293(t, x, y, w, h, 0.0F, 0.0F, w * TS, h * TS, w * TS, h * TS);
    }

    /** Horizontally 3-sliced texture, with uniform left/right caps. */
    private void partHSliced(class_332 g, class_2960 t, int x, int y,
                             int drawW, int drawH, int capGui, int texGuiW, int texGuiH) {
        // Example for the banner: 350 by 25 GUI units with a cap of 20 gives a 1400 by 100 texture
        // with 80-pixel caps.
        int texW = texGuiW * TS, texH = texGuiH * TS, capTex = capGui * TS;
        // The left cap is drawn at its natural width, so the corners never stretch.
        g.method_25293(t, x, y, capGui, drawH, 0.0F, 0.0F, capTex, texH, texW, texH);
        // The middle strip of the texture is stretched across whatever width is left between the
        // two caps.
        g.method_25293(t, x + capGui, y, drawW - 2 * capGui, drawH, capTex, 0.0F,
                texW - 2 * capTex, texH, texW, texH);
        // The right cap reads the last capTex texture columns and is placed flush with the right
        // edge of drawW.
        g.method_25293(t, x + drawW - capGui, y, capGui, drawH, texW - capTex, 0.0F,
                capTex, texH, texW, texH);
    }

    /** Render an item scaled from its top-left corner. */
    private void itemScaled(class_332 g, class_1799 stack, float x, float y, float sc) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Translate first, then scale, so the item scales around (x, y) instead of around the
        // origin.
        pose.method_46416(x, y, 0.0F);
        pose.method_22905(sc, sc, 1.0F);
        g.method_51427(stack, 0, 0);
        pose.method_22909();
    }

    /** Force linear filtering on our textures so they scale smoothly (no blocky pixels). */
    private boolean smoothed = false;
    /**
     * The smoothed flag keeps this to one pass per screen instance, even though render calls it
     * every frame.
     */
    private void enableSmoothing() {
        if (smoothed) return;
        smoothed = true;
        class_310 mc = class_310.method_1551();
        // Lists every texture the hub draws; a texture added to the arrays must also be added here
        // to be smoothed.
        class_2960[] all = { TEX_BANNER, TEX_DEALS,
            TEX_CARDS[0], TEX_CARDS[1], TEX_CARDS[2], TEX_CARDS[3], TEX_CARDS[4], TEX_CARDS[5],
            TEX_BADGES[0], TEX_BADGES[1], TEX_BADGES[2] };
        for (class_2960 t : all) {
            // Each texture is wrapped on its own, so a failure on one still lets the rest be
            // processed.
            try { mc.method_1531().method_4619(t).method_4527(true, false); }
            catch (Throwable ignored) { }
        }
    }

    // ================= layout =================
    private int cols() {
        // Width budget for the grid after removing the margin M on both sides.
        int avail = field_22789 - 2 * M;
        // Each extra card needs CARD_W plus GAP, and adding one GAP accounts for the missing
        // trailing gap; for example, width 480 gives (448 + 8) / 104 = 4 columns, and there is
        // never less than 1.
        return Math.max(1, (avail + GAP) / (CARD_W + GAP));
    }
    private int rows() {
        // Height left after removing the grid's top offset, BANNER_H, PAGER_H and 6 more pixels;
        // for example, height 270 leaves 179, which fits (179 + 8) / 74 = 2 rows.
        int avail = field_22790 - GRID_TOP - BANNER_H - PAGER_H - 6;
        return Math.max(1, (avail + GAP) / (CARD_H + GAP));
    }
    private int perPage() { return cols() * rows(); }
    /**
     * Ceiling division with a floor of 1: for example, 8 categories at 3 per page give (8 + 2) / 3
     * = 3 pages, and an empty list still gives 1.
     */
    private int pages() { return Math.max(1, (data.categories().size() + perPage() - 1) / perPage()); }

    private int[] cell(int i) {
        int c = cols();
        // Total grid width with gaps only between the cards, used to center the grid horizontally.
        int gridW = c * CARD_W + (c - 1) * GAP;
        int x0 = (field_22789 - gridW) / 2;
        // i is the slot on the current page, not the list index; for example, with 4 columns, slot
        // 5 is column 1, row 1.
        return new int[] { x0 + (i % c) * (CARD_W + GAP), GRID_TOP + (i / c) * (CARD_H + GAP) };
    }

    // ================= render =================
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The superclass render runs first, so everything this screen draws afterwards sits on top
        // of it.
        super.method_25394(g, mouseX, mouseY, partialTick);
        enableSmoothing();
        // Keeps page valid after a resize lowers the page count; since pages() is at least 1, the
        // result is never negative.
        page = Math.min(page, pages() - 1);

        // One shared factor: 1 at the start of the open, 0 at rest, and back up to 1 by the end of
        // the close.
        float k = slideK();   // ease in on open, ease out on close
        class_4587 pose = g.method_51448();

        // Header drifts down from above as it enters; the close does the mirror.
        pose.method_22903();
        // Example: halfway through the open, easeOut gives 0.875, so k = 0.125 and the header sits
        // about 6 pixels above its resting place.
        pose.method_46416(0.0F, -47f * k, 0.0F);
        renderHeader(g, mouseX, mouseY);
        pose.method_22909();

        renderCards(g, mouseX, mouseY);

        // Page nav + deals bar rise up from below as they enter, then sink back on close.
        pose.method_22903();
        // Pager and deals bar share one offset, so they move together, up to 55 pixels below their
        // resting place.
        pose.method_46416(0.0F, 55f * k, 0.0F);
        renderPager(g, mouseX, mouseY);
        renderDeals(g);
        pose.method_22909();

        // Smooth fade, blending the open fade-in with the close fade-out.
        float fade = Math.max(1f - easeOut(openP()), easeIn(closeP()));
        // The overlay alpha is fade times 180 moved into the top byte; for example, fade 0.5 gives
        // alpha 90, and values under 0.01 skip the fill.
        if (fade > 0.01f) g.method_25294(0, 0, field_22789, field_22790, ((int) (fade * 180f)) << 24);

        // Once the close animation has finished, run the queued transition
        // (close, go back to the main menu, or into a sub-shop).
        if (closing && closeP() >= 1f && pendingAction != null) {
            // The action is copied and the field cleared before running it, so another frame, or a
            // re-entrant call, cannot run it twice.
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Draws only method_57734's output and then the VEIL fill; the hub adds no other
        // background.
        method_57734(partialTick);
        g.method_25294(0, 0, field_22789, field_22790, VEIL);
    }

    // ---- header ----
    private void renderHeader(class_332 g, int mouseX, int mouseY) {
        // Spans the full width with 20-unit caps, so the banner stretches only in its middle.
        partHSliced(g, TEX_BANNER, 0, 0, field_22789, BANNER_H, 20, 350, 25);

        // Big title: white with a shadow, scaled up.
        txtScaled(g, data.title(), M, 5, WHITE, 1.6f);
        // Placed at y 32, between the 25-unit banner and the grid at GRID_TOP 46.
        txt(g, data.subtitle(), M + 2, 32, MUTED);

        // "< Menu" back button (returns to the main menu).
        String backLbl = "< Menu";
        int bw = tw(backLbl);
        // Puts the button 10 units left of the X button; the click handler repeats this math, so
        // both must change together.
        int bx0 = field_22789 - M - 10 - bw;
        // The hover box pads the text by 3 units on each side; it must match the click box in
        // method_25402.
        if (in(mouseX, mouseY, bx0 - 3, 5, bw + 6, 14))
            g.method_25294(bx0 - 3, 5, bx0 + bw + 3, 19, 0x30FFFFFF);
        txt(g, backLbl, bx0, 8, MUTED);

        // X close button.
        int cx = field_22789 - M, cy = 6, cs = 12;
        // Same 12 by 12 box that method_25402 checks for the close click.
        if (in(mouseX, mouseY, cx, cy, cs, cs))
            g.method_25294(cx, cy, cx + cs, cy + cs, 0x40FFFFFF);
        txt(g, "x", cx + 3, cy + 1, WHITE);
    }

    // ---- category cards ----
    private void renderCards(class_332 g, int mouseX, int mouseY) {
        List<Category> cats = data.categories();
        // The cards are paged by slicing the category list at page times perPage.
        int start = page * perPage();
        for (int i = 0; i < perPage(); i++) {
            int idx = start + i;
            // Stops early on the last page when it is not full.
            if (idx >= cats.size()) break;
            Category cat = cats.get(idx);
            int[] c = cell(i);
            int x = c[0], y = c[1];
            // An explicit style wins; otherwise the color cycles by list index, for example index
            // 7 gives 7 % 6 = 1, TEAL.
            CardStyle style = cat.style() != null ? cat.style() : CardStyle.values()[idx % CardStyle.values().length];
            // Hover is turned off during the close, so no card lights up while the screen leaves.
            boolean hov = !closing && in(mouseX, mouseY, x, y, CARD_W, CARD_H);

            // Each card slides up on its own stagger during the open and back
            // down during the close, so the whole grid wipes in/out.
            long since = class_156.method_658() - openedAt - i * CARD_STAGGER_MS;
            // Card i starts i times 26 ms late; for example, slot 3 at 150 ms has since = 72 and
            // progress of about 0.33.
            float tp = clamp01(since / (float) OPEN_MS);
            // The open part is staggered per card, but the close part uses the shared closeP, so
            // all cards leave together.
            float tk = (1f - easeOut(tp)) + easeIn(closeP());
            class_4587 pose = g.method_51448();
            pose.method_22903();
            // At tk = 1, the card moves by (height - y + 10), which puts its top 10 units below
            // the bottom edge.
            pose.method_46416(0.0F, (field_22790 - y + 10) * tk, 0.0F);

            // Drop shadow.
            g.method_25294(x + 3, y + 3, x + CARD_W + 3, y + CARD_H + 3, 0x55000000);

            // The card itself is the art.
            part(g, TEX_CARDS[style.ordinal()], x, y, CARD_W, CARD_H);

            // Hover = brighten + gently bob the item.
            if (hov) g.method_25294(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, 0x16FFFFFF);
            // A sine with a 260 ms divisor moves the icon plus or minus 1.5 units over a cycle of
            // about 1.6 seconds.
            float bob = hov ? (float) Math.sin(class_156.method_658() / 260.0) * 1.5f : 0f;
            // Drawn at twice the size, starting 50 units into the card.
            itemScaled(g, cat.icon(), x + 50, y + 8 + bob, 2f);

            // Optional corner ribbon with small scaled-down text.
            if (cat.badge() != null) {
                // Ribbon is 32 by 8 at offset (5, 5), so its center is at x + 21.
                part(g, TEX_BADGES[cat.badge().ordinal()], x + 5, y + 5, 32, 8);
                class_4587 ps = g.method_51448();
                ps.method_22903();
                // Text is drawn at 0.55 scale, so later coordinates are divided by 0.55.
                ps.method_22905(0.55f, 0.55f, 1.0F);
                String bt = cat.badgeText() == null ? "" : cat.badgeText();
                // Centers the scaled text on x + 21, the ribbon's middle: the unscaled position is
                // x + 21 minus half the scaled width, divided by the scale.
                g.method_51439(field_22793, t(bt), Math.round((x + 21 - tw(bt) * 0.55f / 2f) / 0.55f),
                    Math.round((y + 6.6f) / 0.55f), DARKT, false);
                ps.method_22909();
            }

            // Labels over the card face.
            txtScaled(g, cat.name(), x + 7, y + 41, hov ? style.accent : WHITE, 0.85f);
            // Tagline is drawn smaller and muted under the name; neither is cropped to the card
            // width.
            txtScaled(g, cat.tagline(), x + 7, y + 52, MUTED, 0.62f);
            pose.method_22909();
        }
    }

    // ---- page nav ----
    private int pagerY() { return field_22790 - DEALS_H - 8 - PAGER_H; }

    /**
     * Draws the page selector; its arrow positions must match the click boxes in method_25402.
     */
    private void renderPager(class_332 g, int mouseX, int mouseY) {
        // With a single page, nothing is drawn, and the click handler also skips the pager.
        if (pages() <= 1) return;
        int y = pagerY();
        String label = "Page " + (page + 1) + " / " + pages();
        int cw = tw(label);
        int cxm = field_22789 / 2;
        txtC(g, label, cxm, y, MUTED);
        boolean canPrev = page > 0, canNext = page < pages() - 1;
        // The arrow positions depend on the label width, so they shift as the page numbers gain
        // digits.
        int ax = cxm - cw / 2 - 18;            // '<' left of the label
        int bx = cxm + cw / 2 + 8;             // '>' right of the label
        // Hover boxes show only for arrows that can act; disabled arrows use the HINT color
        // instead.
        if (canPrev && in(mouseX, mouseY, ax - 2, y - 3, 14, 14))
            g.method_25294(ax - 2, y - 3, ax + 12, y + 11, 0x28FFFFFF);
        if (canNext && in(mouseX, mouseY, bx - 2, y - 3, 14, 14))
            g.method_25294(bx - 2, y - 3, bx + 12, y + 11, 0x28FFFFFF);
        txt(g, "<", ax, y, canPrev ? WHITE : HINT);
        txt(g, ">", bx, y, canNext ? WHITE : HINT);
    }

    // ---- deals bar ----
    private void renderDeals(class_332 g) {
        // Bar sits 4 units above the bottom edge; the pager sits above it at pagerY().
        int y = field_22790 - DEALS_H - 4;
        // Spans the full width inside the margins, with 8-unit caps, from a texture 173 by DEALS_H
        // GUI units in size.
        partHSliced(g, TEX_DEALS, M, y, field_22789 - 2 * M, DEALS_H, 8, 173, DEALS_H);
        txt(g, data.dealsText(), M + 12, y + 5, MUTED);
    }

    // ================= input =================
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Clicks are swallowed during the slide-out, so no second action can start.
        if (closing) return true;   // ignore input mid-animation
        if (button == 0) {
            // Checked first, so the X wins over any other box that overlaps it.
            if (in(mouseX, mouseY, field_22789 - M, 6, 12, 12)) {   // X -> close
                playSound(CobblemonSounds.PC_CLICK);
                transitionTo(this::method_25419);
                return true;
            }
            // Repeats renderHeader's position math for the back button, so the click box matches
            // the drawn one.
            int bw = tw("< Menu");                            // "< Menu" -> main menu
            int bx0 = field_22789 - M - 10 - bw;
            if (in(mouseX, mouseY, bx0 - 3, 5, bw + 6, 14)) {
                playSound(CobblemonSounds.PC_CLICK);
                transitionTo(() -> class_310.method_1551().method_1507(new MainMenuScreen()));
                return true;
            }
            // The arrow boxes, at -20 and +6 from the label edges, equal the drawn arrow positions
            // minus 2.
            if (pages() > 1) {
                int y = pagerY();
                String label = "Page " + (page + 1) + " / " + pages();
                int cw = tw(label);
                int cxm = field_22789 / 2;
                // Paging applies at once, without the close animation, and returns before the card
                // loop.
                if (page > 0 && in(mouseX, mouseY, cxm - cw / 2 - 20, y - 3, 14, 14)) {
                    page--;
                    playSound(CobblemonSounds.PC_CLICK);
                    return true;
                }
                if (page < pages() - 1 && in(mouseX, mouseY, cxm + cw / 2 + 6, y - 3, 14, 14)) {
                    page++;
                    playSound(CobblemonSounds.PC_CLICK);
                    return true;
                }
            }
            // Uses the same slicing and cell() as renderCards, so the hit boxes follow the drawn
            // grid, without the animation offset.
            List<Category> cats = data.categories();
            int start = page * perPage();
            for (int i = 0; i < perPage(); i++) {
                int idx = start + i;
                if (idx >= cats.size()) break;
                int[] c = cell(i);
                if (in(mouseX, mouseY, c[0], c[1], CARD_W, CARD_H)) {
                    playSound(CobblemonSounds.PC_CLICK);
                    Category cat = cats.get(idx);
                    // A card with no action still plays the click and consumes it, but leaves the
                    // screen open.
                    if (cat.action() != null) transitionTo(cat.action());
                    return true;
                }
            }
        }
        // Clicks that hit nothing, and any button other than 0, fall through to the superclass.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (pages() > 1) {
            // Only the sign of the scroll counts, so one event moves at most one page; a positive
            // amount moves back.
            int next = page - (int) Math.signum(verticalAmount);
            int clamped = Math.max(0, Math.min(pages() - 1, next));
            // The sound plays only when the page really changes, not when the scroll hits the
            // first or last page.
            if (clamped != page) { page = clamped; playSound(CobblemonSounds.PC_CLICK); }
            // With several pages, the scroll is consumed even at a limit.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes via the close animation.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !closing) {
            // Escape takes the same animated path as the X button.
            transitionTo(this::method_25419);
            return true;
        }
        // Arrow keys page without a sound and are not blocked by the closing flag.
        if (keyCode == GLFW.GLFW_KEY_LEFT && page > 0) { page--; return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT && page < pages() - 1) { page++; return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Plays the given sound event through method_4758 with 1.0F as the only extra argument.
     */
    private void playSound(class_3414 soundEvent) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(soundEvent, 1.0F));
    }

    /**
     * Half-open box test: the left and top edges are inside, the right and bottom edges are
     * outside.
     */
    private boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Returns false regardless of screen state.
     */
    @Override
    public boolean method_25421() { return false; }
}
