package com.ralverix.hubextend.client.mainmenu;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.ralverix.hubextend.client.homes.HomesClient;
import com.ralverix.hubextend.client.lootbox.LootBoxClient;
import com.ralverix.hubextend.client.profile.ProfileScreen;
import com.ralverix.hubextend.client.ranked.RankedClient;
import com.ralverix.hubextend.client.slots.SlotsClient;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/*
 * Pixel main menu.
 *   - textures get setFilter(true,false) so motion looks smooth
 *   - slide-out-left sidebar, frameless panels
 *   - tiles rise one by one, matching the sidebar slide, on open AND close
 *   - EXIT FLOW: clicking a sidebar/tile item slides this UI off first, then runs the
 *     action.
 */
@Environment(EnvType.CLIENT)
public class MainMenuScreen extends class_437 {

    /** Side-nav entry. A null action = non-clickable label row. */
    @Environment(EnvType.CLIENT)
    public record NavEntry(String label, class_2960 icon, Runnable action) {}

    /**
     * Command-grid tile.
     *  - cmd(...)    → runs the command through the server.
     *  - run(...)    → runs a client Runnable (e.g. opens another GUI).
     *  - screen(...) → opens the given Screen (gets the same slide-out transition).
     */
    @Environment(EnvType.CLIENT)
    public record MenuButton(String label, class_2960 icon, String command, Runnable action) {
        public static MenuButton cmd(String l, class_2960 ic, String c) { return new MenuButton(l, ic, c, null); }
        public static MenuButton run(String l, class_2960 ic, Runnable a) { return new MenuButton(l, ic, null, a); }
        public static MenuButton screen(String l, class_2960 ic, Supplier<class_437> s) {
            // The supplier is called only when the action runs, after the close animation, so each
            // click builds a fresh screen.
            return new MenuButton(l, ic, null, () -> class_310.method_1551().method_1507(s.get()));
        }
    }

    @Environment(EnvType.CLIENT)
    public record Data(String title, List<NavEntry> nav, List<MenuButton> buttons, String notice) {
        /** Default menu content. */
        public static Data demo() {
            return new Data(
                "Main Menu",
                List.of(
                    new NavEntry("Features", icon("features"), null),
                    new NavEntry("Profile",  icon("profile"),  () -> class_310.method_1551()
                            .method_1507(new ProfileScreen())),
                    new NavEntry("Discord",  icon("discord"), () -> {
                        // Closes the menu, then runs the server-side /discord command.
                        class_310 mc = class_310.method_1551();
                        mc.method_1507(null);
                        if (mc.field_1724 != null) {
                            mc.field_1724.field_3944.method_45730("discord");
                        }
                    })
                ),
                List.of(
                    MenuButton.cmd("PC",           icon("pc"),           "pc"),
                    MenuButton.run("Dex",          icon("dex"),          () -> {
                        PokedexGUI.Companion.open(
                            CobblemonClient.INSTANCE.getClientPokedexData(),
                            PokedexType.RED,
                            null,
                            class_310.method_1551().field_1724.method_24515()
                        );
                    }),
                    MenuButton.cmd("Wiki",         icon("wiki"),         "wiki"),
                    MenuButton.cmd("GTS",           icon("gts"),           "gts"),
                    MenuButton.cmd("Shop",         icon("shop"),         "shop"),
                    MenuButton.cmd("Store",        icon("store"),        "store"),
                    MenuButton.run("Party",        icon("party"),        () -> {
                        Summary.Companion.open(
                            CobblemonClient.INSTANCE.getStorage().getParty().getSlots(),
                            true,
                            CobblemonClient.INSTANCE.getStorage().getSelectedSlot()
                        );
                    }),
                    MenuButton.cmd("Poke Center",  icon("pokecenter"),   "warp pokecenter"),
                    MenuButton.run("Homes",        icon("homes"),        HomesClient::open),
                    MenuButton.run("Ranked",       icon("dex"),          RankedClient::openRanked),
                    MenuButton.run("Spins",        icon("spins"),        SlotsClient::openSlots),
                    MenuButton.cmd("Shine",        icon("shine"),        "shine"),
                    MenuButton.cmd("Legend Trade", icon("legendtrade"),  "legendtrade"),
                    MenuButton.cmd("Cosmetics",    icon("cosmetics"),    "cosmetics"),
                    MenuButton.cmd("Eggs",         icon("eggs"),         "eggs"),
                    MenuButton.run("LootBox",      icon("lootbox"),      LootBoxClient::openMenu),
                    MenuButton.cmd("Player Warps", icon("playerwarps"), "playerwarps")
                ),
                "Need help? join the server discord using /discord for support!"
            );
        }
    }

    // ── Assets ──────────────────────────────────────────────────────────────────
    private static class_2960 tex(String n) { return class_2960.method_60655("hubextend", "textures/gui/mainmenu/" + n); }
    /**
     * Example: icon("pc") resolves to hubextend:textures/gui/mainmenu/icon_pc.png.
     */
    public static class_2960 icon(String n) { return tex("icon_" + n + ".png"); }
    private static final class_2960 TEX_NAV_ACTIVE = tex("nav_active.png");
    private static final class_2960 TEX_NAV = tex("nav.png");
    private static final class_2960 TEX_TILE = tex("tile.png");
    private static final class_2960 TEX_TILE_HOV = tex("tile_hover.png");
    private static final class_2960 TEX_NOTICE = tex("notice.png");

    /**
     * Example: a 130x21 nav row uses a 520x84 texture.
     */
    private static final int TS = 4;                       // texture scale (source px per GUI px)

    // ── Palette ─────────────────────────────────────────────────────────────────
    private static final int WHITE = 0xFFE8EAF0, MUTED = 0xFF8A8FA0, YELLOW = 0xFFE8C558, VEIL = 0x50000000;

    // ── Layout (QUARTER-scaled) ─────────────────────────────────────────────────
    private static final int M = 10;
    private static final int NAV_W = 130, NAV_H = 21;
    private static final int TILE_W = 50, TILE_H = 67, TILE_GAP = 6;
    private static final int NOTICE_H = 17;

    private final Data data;
    private int selectedNav = 0;

    // ── Open/close transition ────────────────────────────────────────────────────
    private static final long OPEN_MS = 220;
    private static final long CLOSE_MS = 150;
    private static final long TILE_STAGGER_MS = 28;

    /**
     * Timing starts when the screen object is built, not when it is first drawn.
     */
    private final long openedAt = class_156.method_658();
    private boolean closing = false;
    private long closeStart = 0L;
    private Runnable pendingAction = null;   // runs once the close animation finishes

    private static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }
    /**
     * Cubic easing: at t=0.5, easeOut gives 0.875 and easeIn 0.125, so the open decelerates and
     * the close accelerates.
     */
    private static float easeOut(float t) { float u = 1f - t; return 1f - u*u*u; }
    private static float easeIn(float t)  { return t*t*t; }

    /** 0..1 for the open animation. */
    private float openP() { return clamp01((class_156.method_658() - openedAt) / (float) OPEN_MS); }
    /** 0..1 for the close animation (0 while open). */
    private float closeP() {
        if (!closing) return 0f;
        return clamp01((class_156.method_658() - closeStart) / (float) CLOSE_MS);
    }
    /**
     * Slide factor. 1 = parked off-screen, 0 = at rest. On open it eases 1→0 (sidebar and
     * tile grid slide to their rest spots); on close it rises again so both slide back out
     * in the same direction.
     */
    private float slideK() { return (1f - easeOut(openP())) + easeIn(closeP()); }

    /** Begin the exit flow; runs {@code action} when the UI finishes fading out. */
    private void transitionTo(Runnable action) {
        // The first destination wins. Later clicks or ESC during the transition never replace it.
        if (closing) return;
        closing = true;
        closeStart = class_156.method_658();
        pendingAction = action;
    }

    public MainMenuScreen(Data data) { super(class_2561.method_43470(data.title())); this.data = data; }
    public MainMenuScreen() { this(Data.demo()); }

    // ── Text helpers ────────────────────────────────────────────────────────────
    private float w(String s, float sc) { return field_22793.method_1727(s) * sc; }

    /** Draw scaled text at x,y with an optional 0xAARRGGBB shadow + optional bold pass. */
    private void ts(class_332 g, String s, float x, float y, float sc, int color, boolean shadow, boolean bold) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        // Positions are divided by the scale because the pose is scaled, and rounding puts text on
        // the scaled pixel grid. Example: x=14 at 0.85 gives sx=16, drawn at 13.6 GUI px.
        int sx = java.lang.Math.round(x / sc), sy = java.lang.Math.round(y / sc);
        if (shadow) {
            g.method_51433(field_22793, s, sx + 1, sy + 1, 0x66000000, false);
            // Bold is a second pass one scaled pixel to the right, so its shadow needs a matching
            // copy at +2.
            if (bold) g.method_51433(field_22793, s, sx + 2, sy + 1, 0x66000000, false);
        }
        g.method_51433(field_22793, s, sx, sy, color, false);
        if (bold) g.method_51433(field_22793, s, sx + 1, sy, color, false);
        pose.method_22909();
    }
    private void tsC(class_332 g, String s, float cx, float y, float sc, int color, boolean shadow, boolean bold) {
        ts(g, s, cx - w(s, sc) / 2f, y, sc, color, shadow, bold);
    }

    // ── Textured parts (QUARTER-scaled) ─────────────────────────────────────────
    private void part(class_332 g, class_2960 t, int x, int y, int w, int h) {
        partSized(g, t, x, y, w, h, w, h);
    }

    /* Draw a whole texture of texGuiW×texGuiH GUI px (at TS source px each), stretched to
     * fill the box (x,y,w,h). */
    private void partSized(class_332 g, class_2960 t, int x, int y, int w, int h, int texGuiW, int texGuiH) {
        // Samples the whole texture (u,v at 0, region equal to the texture size). The texture must
        // be texGuiW*TS by texGuiH*TS source px; a 22x22 icon is 88x88.
        g.method_25293(t, x, y, w, h, 0f, 0f, texGuiW * TS, texGuiH * TS, texGuiW * TS, texGuiH * TS);
    }

    /**
     * Horizontal 3-slice draw: the left {@code capGui} and right {@code capGui} columns are
     * drawn at natural width (corners/ends) and the middle is stretched to fill the width —
     * so a flat segment stretches cleanly instead of scaling its bevels.
     */
    private void partHSliced(class_332 g, class_2960 t, int x, int y, int drawW, int drawH,
                             int capGui, int texGuiW, int texGuiH) {
        // Notice example: a 200x17 GUI texture is 800x68 source px. Cap 8 is 32 source px, leaving
        // a 736 px middle strip. drawW must be at least 2*capGui, or the middle width goes
        // negative.
        int texW = texGuiW * TS, texH = texGuiH * TS, capTex = capGui * TS;
        g.method_25293(t, x, y, capGui, drawH, 0f, 0f, capTex, texH, texW, texH);
        g.method_25293(t, x + capGui, y, drawW - 2 * capGui, drawH, capTex, 0f, texW - 2 * capTex, texH, texW, texH);
        g.method_25293(t, x + drawW - capGui, y, capGui, drawH, texW - capTex, 0f, capTex, texH, texW, texH);
    }

    // ── Smoothness: linear-filter the menu art and icons once, so motion samples glide.
    private boolean smoothed = false;
    private void enableSmoothing() {
        if (smoothed) return;
        // The flag is set before the loop, so filtering is tried once per screen instance and
        // failures are not retried.
        smoothed = true;
        class_310 mc = class_310.method_1551();
        for (class_2960 id : new class_2960[]{
                TEX_NAV_ACTIVE, TEX_NAV, TEX_TILE, TEX_TILE_HOV, TEX_NOTICE}) {
            // Sets blur on and mipmaps off. A failure on one texture is dropped so the rest still
            // get filtered.
            try { mc.method_1531().method_4619(id).method_4527(true, false); } catch (Throwable ignored) {}
        }
        for (NavEntry n : data.nav())     { try { mc.method_1531().method_4619(n.icon()).method_4527(true, false); } catch (Throwable ignored) {} }
        for (MenuButton b : data.buttons()){ try { mc.method_1531().method_4619(b.icon()).method_4527(true, false); } catch (Throwable ignored) {}
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        enableSmoothing();

        float k = slideK();                        // 1 off-screen .. 0 rest
        class_4587 pose = g.method_51448();

        // Sidebar slides out the LEFT edge.
        pose.method_22903();
        // The sidebar ends at M+NAV_W = 140 px. A 160 px shift at k=1 leaves it, title included,
        // 20 px past the left edge.
        pose.method_46416(-160f * k, 0f, 0f);
        renderSidebar(g, mouseX, mouseY);
        pose.method_22909();

        // Command grid: tiles animate on their own staggered timing. The notice bar
        // slides below the screen together with the sidebar.
        renderGrid(g, mouseX, mouseY);
        pose.method_22903();
        // The notice bar's top sits 27 px above the bottom edge. Shifting it 47 px at k=1 puts it
        // 20 px below the screen.
        pose.method_46416(0f, 47f * k, 0f);
        renderNotice(g);
        pose.method_22909();

        // Version label bottom-left.
        ts(g, "v7.1", 10f, (float) (this.field_22790 - 10 - 5), 0.45f, MUTED, false, false);

        // Whole-screen veil fade matching the sidebar/grid slides.
        float fade = java.lang.Math.max(1f - easeOut(openP()), easeIn(closeP()));
        if (fade > 0.01f) {
            int a = (int) (fade * 180f);
            // Shifting alpha into the top byte gives black at that opacity.
            g.method_25294(0, 0, this.field_22789, this.field_22790, a << 24);
        }

        // Once the close animation completes, hand off to the destination UI.
        if (closing && closeP() >= 1f && pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Blur the world, then darken it with a flat veil.
        method_57734(delta);
        g.method_25294(0, 0, this.field_22789, this.field_22790, VEIL);
    }

    // ── Sidebar ─────────────────────────────────────────────────────────────────
    private void renderSidebar(class_332 g, int mouseX, int mouseY) {
        ts(g, data.title(), M + 4f, M, 0.85f, WHITE, true, true);
        for (int i = 0; i < data.nav().size(); i++) {
            NavEntry n = data.nav().get(i);
            int y = navY(i);
            boolean active = (i == selectedNav);
            part(g, active ? TEX_NAV_ACTIVE : TEX_NAV, M, y, NAV_W, NAV_H);
            if (!active && in(mouseX, mouseY, M, y, NAV_W, NAV_H)) {
                g.method_25294(M + 1, y + 1, M + NAV_W - 1, y + NAV_H - 1, 0x14FFFFFF);
            }
            // Icon textures are 22x22 GUI px (88 source px), drawn at 13x13.
            partSized(g, n.icon(), M + 6, y + 4, 13, 13, 22, 22);
            ts(g, n.label(), M + 24f, y + 7, 0.62f, WHITE, true, active);
        }
    }
    /**
     * The first row is at y=26. Rows step 26 px: a 21 px row plus a 5 px gap.
     */
    private int navY(int i) { return M + 16 + i * 26; }

    // ── Command grid: auto-fit to available space ────────────────────────────────
    private int gridX() { return M + NAV_W + 14; }
    /**
     * Height left above the notice bar after the top margin, the bar, a 6 px gap and the bottom
     * margin. Example: height 270 gives 270-10-17-6-10 = 227.
     */
    private int gridAvailH() { return this.field_22790 - M - NOTICE_H - 6 - M; }
    private int gridAvailW() { return this.field_22789 - M - gridX(); }

    /**
     * Scale factor (1.0 = full size) chosen so the tiles FIT the available grid area
     * (above the notice bar, left of the right margin) regardless of how many commands
     * there are.
     */
    private float tileScale() {
        int n = data.buttons().size();
        if (n <= 0) return 1f;
        int availH = gridAvailH(), availW = gridAvailW();
        // Tries scales 1.0, 0.95, 0.90 and so on, and returns the largest one whose rows fit the
        // available height. Example: with availW 300, availH 290 and 17 buttons, scale 1.0 gives
        // 50x67 tiles, a 6 px gap, 5 columns and 4 rows. That is 4*67+3*6 = 286 px, so 1.0 is
        // kept.
        for (float s = 1.0f; s >= 0.60f; s -= 0.05f) {
            int tw = Math.round(TILE_W * s), th = Math.round(TILE_H * s);
            int gap = Math.max(2, Math.round(TILE_GAP * s));
            // n columns fit when n*tw + (n-1)*gap <= availW. Adding one gap to both sides gives n
            // <= (availW+gap)/(tw+gap). There is always at least one column, even when the area is
            // narrower than a tile.
            int cols = Math.max(1, (availW + gap) / (tw + gap));
            int rows = (n + cols - 1) / cols;
            if (rows * th + (rows - 1) * gap <= availH) return s;
        }
        // If even the smallest scale is too tall, the rows run past the grid area. The scale never
        // drops below 0.60.
        return 0.60f;   // floor: smallest scale even if the tiles don't fit
    }
    /**
     * Each of these reruns the scale search, so all three agree as long as the screen size and
     * button count don't change.
     */
    private int tileW() { return Math.round(TILE_W * tileScale()); }
    private int tileH() { return Math.round(TILE_H * tileScale()); }
    private int tileGap() { return Math.max(2, Math.round(TILE_GAP * tileScale())); }

    /** Columns that fit across the available width at the current tile scale. */
    private int gridCols() {
        int gap = tileGap();
        return Math.max(1, (gridAvailW() + gap) / (tileW() + gap));
    }

    /** Top-left of i-th tile cell. */
    private int[] tileCell(int i) {
        int cols = gridCols(), col = i % cols, row = i / cols;
        int tw = tileW(), th = tileH(), gap = tileGap();
        return new int[]{ gridX() + col * (tw + gap), M + row * (th + gap) };
    }

    private void renderGrid(class_332 g, int mouseX, int mouseY) {
        class_4587 pose = g.method_51448();
        long now = class_156.method_658();
        // The close offset is the same for every tile; only the opening uses the per-index delay.
        final float out = easeIn(closeP());        // 0 while open, ramps to 1 as the UI exits
        final float s = tileScale();
        final int tw = tileW(), th = tileH();
        // These floors keep icons at least 12 px and labels at least 0.42. At the 0.60 floor the
        // icon is exactly 12, and the label rises from 0.33 to 0.42.
        final int iconSize = Math.max(12, Math.round(20 * s));
        final float labelScale = Math.max(0.42f, 0.55f * s);
        for (int i = 0; i < data.buttons().size(); i++) {
            MenuButton b = data.buttons().get(i);
            int[] c = tileCell(i);
            boolean hov = !closing && in(mouseX, mouseY, c[0], c[1], tw, th);

            // Staggered fall-in / fall-out, same easing as the sidebar.
            float tp = clamp01((now - openedAt - (long) i * TILE_STAGGER_MS) / (float) OPEN_MS);
            // The open part runs from 1 to 0 and the close part from 0 to 1. So tk exceeds 1 when
            // closing starts before a tile has landed, and the tile just moves further up.
            float tk = (1f - easeOut(tp)) + out;      // 1 off-screen .. 0 rest
            // Offset in GUI px. At full size, tk=1 gives 67+10+24 = 101. That lifts a first-row
            // tile (top at M) so its bottom ends 24 px above the screen. Lower rows move the same
            // distance.
            float dy = tk * (th + M + 24);
            pose.method_22903();
            pose.method_46416(0f, -dy, 0f);

            part(g, hov ? TEX_TILE_HOV : TEX_TILE, c[0], c[1], tw, th);
            partSized(g, b.icon(), c[0] + (tw - iconSize) / 2, c[1] + java.lang.Math.round(12 * s), iconSize, iconSize, 22, 22);
            tsC(g, b.label(), c[0] + tw / 2f, c[1] + th - java.lang.Math.round(14 * s), labelScale, WHITE, true, hov);
            pose.method_22909();
        }
    }

    // ── Bottom notice bar ───────────────────────────────────────────────────────
    private void renderNotice(class_332 g) {
        int nx = gridX(), ny = this.field_22790 - M - NOTICE_H;
        int nw = this.field_22789 - M - nx;
        // 3-slice: keep the end caps, stretch the middle across the bar width.
        partHSliced(g, TEX_NOTICE, nx, ny, nw, NOTICE_H, 8, 200, 17);

        ts(g, "NOTICE", nx + 8, ny + 6, 0.6f, YELLOW, true, true);
        ts(g, data.notice(), nx + 44, ny + 6, 0.55f, 0xFFD8C9A0, true, false);
    }

    // ── Input ───────────────────────────────────────────────────────────────────
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (closing) return true;                 // swallow clicks mid-transition
        if (button == 0) {
            for (int i = 0; i < data.nav().size(); i++) {
                // Hit tests use rest positions, not animated ones. A tile still sliding in can
                // already be clicked where it will land.
                if (in(mouseX, mouseY, M, navY(i), NAV_W, NAV_H)) {
                    // The row is marked selected even when it has no action, so a label row takes
                    // the highlight without leaving the screen.
                    selectedNav = i; playSound(CobblemonSounds.PC_CLICK);
                    NavEntry n = data.nav().get(i);
                    if (n.action() != null) transitionTo(n.action());
                    return true;
                }
            }
            int tw = tileW(), th = tileH();
            for (int i = 0; i < data.buttons().size(); i++) {
                int[] c = tileCell(i);
                if (in(mouseX, mouseY, c[0], c[1], tw, th)) {
                    playSound(CobblemonSounds.PC_CLICK);
                    MenuButton b = data.buttons().get(i);
                    // If a tile has both a Runnable and a command, the Runnable wins.
                    if (b.action() != null) transitionTo(b.action());
                    else if (b.command() != null) transitionTo(() -> runCommand(b.command()));
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Closes this UI and sends the command (leading "/" stripped) to the server.
     */
    private void runCommand(String command) {
        class_310 mc = class_310.method_1551();
        // Commands are sent without a slash. One leading slash is stripped, so "/pc" and "pc"
        // behave the same.
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        // The screen closes even with no player present; only the send is skipped.
        this.method_25419();
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_45730(cmd);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW escape key. ESC plays the same slide-out as a click before closing.
        if (keyCode == 256) {              // ESC = exit flow, not insta-close
            transitionTo(this::method_25419);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false keeps the game running in singleplayer while the menu is open.
     */
    @Override public boolean method_25421() { return false; }

    private void playSound(class_3414 soundEvent) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(soundEvent, 1.0f));
    }

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        // Bounds are half-open, so a point on a shared edge belongs to only one cell.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
