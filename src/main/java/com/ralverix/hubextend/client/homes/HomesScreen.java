/*
 * Shows the player's homes in a centred panel that moves through three states: LIST, CONFIRM and
 * TELEPORTING. Data comes in through setData, called by the packet constructor or by HomesClient's
 * receiver when the screen is already open; it turns each HomeView into a display-ready Home and
 * clamps the scroll. Every frame, render recomputes the panel origin px/py, and the click handlers
 * reuse those values, so hit-testing depends on an earlier frame. Clicking a row selects it,
 * Teleport starts a timer, and 450 ms later render sends "home <name>" and closes the screen.
 */
package com.ralverix.hubextend.client.homes;

import com.ralverix.hubextend.client.mainmenu.MainMenuScreen;
import com.ralverix.hubextend.packets.homes.HomesDataPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Homes — the list of the player's homes in a small panel (popup_panel).
 * Clicking a home opens a teleport confirmation. Confirming runs "home <name>" on the server.
 *
 * States: LIST (scrolled home list) → CONFIRM (Teleport / Back) → TELEPORTING.
 */
@Environment(EnvType.CLIENT)
public class HomesScreen extends class_437 {

    // ─── Textures (hubextend:textures/gui/homes/) ─────────────────────────
    private static class_2960 tex(String n) { return class_2960.method_60655("hubextend", "textures/gui/homes/" + n); }
    /**
     * Every texture here and in BARS goes through enableSmoothing on the first frame.
     */
    private static final class_2960 TEX_PANEL    = tex("popup_panel.png");
    private static final class_2960 TEX_HEADER   = tex("header_strip.png");
    private static final class_2960 TEX_ROW      = tex("home_row.png");
    private static final class_2960 TEX_ROW_HOV  = tex("home_row_hover.png");
    private static final class_2960 TEX_TP_BTN   = tex("button_teleport.png");
    private static final class_2960 TEX_BACK_BTN = tex("button_back.png");
    private static final class_2960 TEX_CLOSE    = tex("close_button.png");
    private static final class_2960 TEX_ICON     = tex("icon_home.png");
    private static final class_2960 TEX_ARROW    = tex("tp_arrow.png");
    private static final class_2960 TEX_SB_TRACK = tex("scrollbar_track.png");
    private static final class_2960 TEX_SB_THUMB = tex("scrollbar_thumb.png");
    /** One colour bar per row, cycled. */
    private static final class_2960[] BARS = {
        tex("bar_blue.png"), tex("bar_green.png"), tex("bar_gold.png"),
        tex("bar_purple.png"), tex("bar_red.png"), tex("bar_cyan.png")
    };
    /** Texture pixels per GUI pixel. */
    private static final int TS = 4;

    /**
     * ARGB colours; the FF alpha byte makes each one fully opaque.
     */
    private static final int WHITE     = 0xFFE8EAF0;
    private static final int MUTED     = 0xFF8A8FA0;
    private static final int BLUE      = 0xFF7AA7FF;
    private static final int GREEN     = 0xFF6EE787;
    private static final int INK       = 0xFF20242E;
    private static final int INK_SUB   = 0xFF5A6170;
    private static final int INK_BLUE  = 0xFF2F63D6;

    // ─── Layout ───────────────────────────────────────────────────────────
    private static final int PANEL_W  = 220;
    /**
     * With these sizes the list viewport runs from py+35 to py+194, which is 159 px tall, and each
     * row takes PITCH = 31 px.
     */
    private static final int PANEL_H  = 210;
    private static final int HEADER_H = 30;
    private static final int ROW_W    = 192;
    private static final int ROW_H    = 26;
    private static final int ROW_GAP  = 5;
    private static final int PITCH    = ROW_H + ROW_GAP;

    @Environment(EnvType.CLIENT) private enum State { LIST, CONFIRM, TELEPORTING }

    // ─── State ────────────────────────────────────────────────────────────
    private State            state = State.LIST;
    /**
     * While this is null, renderList shows "Loading..." and list clicks do nothing.
     */
    private HomesDataPacket  data;            // null while loading (waiting for the server)
    private final List<Home> homes = new ArrayList<>();
    private int              maxHomes = 0;
    private boolean          ok = true;
    /**
     * Scroll offset in GUI pixels; clampScroll keeps it between 0 and the content overflow.
     */
    private int              scroll = 0;
    private Home             selected;
    private final long       openedAt   = class_156.method_658();
    /**
     * teleportAt records when Teleport was clicked, and fired makes render send the command only
     * once.
     */
    private long             teleportAt = 0;
    private boolean          fired = false;
    /**
     * Top-left corner of the panel, set in render and read by the input handlers.
     */
    private int              px, py;

    @Environment(EnvType.CLIENT)
    private record Home(String name, String dim, String coords, int colorIndex, String server) {}

    /**
     * Leaves data null, so the screen shows "Loading..." until setData runs.
     */
    public HomesScreen() { super(class_2561.method_43470("Homes")); }

    /** Already with the server data. */
    public HomesScreen(HomesDataPacket data) { this(); setData(data); }

    /** Fills in the list and rebuilds the rows. */
    public void setData(HomesDataPacket payload) {
        this.data = payload;
        this.ok = payload.ok();
        this.maxHomes = payload.maxHomes();
        homes.clear();
        // Colour bars cycle by position: the seventh home (i = 6) gets 6 % 6 = 0, which is blue
        // again.
        int i = 0;
        for (HomesDataPacket.HomeView h : payload.homes()) {
            homes.add(new Home(h.name(), dimName(h.level()), coords(h.x(), h.y(), h.z()),
                    i++ % BARS.length, h.server()));
        }
        // A new list can be shorter than the old one, so the old scroll may now be past the end.
        clampScroll();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        enableSmoothing();

        // Centres the panel; for a 480-wide screen, px = (480 - 220) / 2 = 130.
        px = (field_22789 - PANEL_W) / 2;
        py = (field_22790 - PANEL_H) / 2;

        part(g, TEX_PANEL,  px, py, PANEL_W, PANEL_H);
        part(g, TEX_HEADER, px, py, PANEL_W, HEADER_H);
        partSized(g, TEX_ICON, px + 8, py + 8, 14, 14, 44, 44);
        ts(g, "Homes", px + 27, py + 9, 0.72f, WHITE, true, true);
        String count = String.valueOf(homes.size());
        // The count sits just after the scaled width of "Homes", and only once data has arrived.
        if (data != null) ts(g, count, px + 27 + w("Homes", 0.72f) + 6f, py + 12, 0.5f, MUTED, false, false);

        // Close button (X)
        boolean closeHov = in(mouseX, mouseY, px + PANEL_W - 21, py + 6, 15, 15);
        // The close box spans px+199 to px+214; the click handler tests the same rectangle.
        partSized(g, TEX_CLOSE, px + PANEL_W - 21, py + 6, 15, 15, 30, 30);
        if (closeHov) g.method_25294(px + PANEL_W - 21, py + 6, px + PANEL_W - 6, py + 21, 0x22FFFFFF);

        // "« Menu" button hidden while teleporting
        if (state != State.TELEPORTING) {
            // The menu button spans px+149 to px+193, 6 px left of the close box.
            int mbX = menuBtnX(), mbY = py + 7, mbW = MENU_BTN_W, mbH = 14;
            partSized(g, TEX_BACK_BTN, mbX, mbY, mbW, mbH, 75, 26);
            if (in(mouseX, mouseY, mbX, mbY, mbW, mbH))
                g.method_25294(mbX + 1, mbY + 1, mbX + mbW - 1, mbY + mbH - 1, 0x22FFFFFF);
            tsC(g, "« Menu", mbX + mbW / 2f, mbY + 4.5f, 0.5f, WHITE, true, true);
        }

        switch (state) {
            case LIST        -> renderList(g, mouseX, mouseY);
            case CONFIRM     -> renderConfirm(g, mouseX, mouseY);
            case TELEPORTING -> renderTeleporting(g);
        }

        // Delayed teleport: the loading shows for a moment before running the command.
        if (state == State.TELEPORTING && !fired
                && class_156.method_658() - teleportAt >= 450L) {
            fired = true;
            runTeleport();
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Blur the world, then darken it with an overlay.
        method_57734(delta);
        // Alpha 0x66 darkens the blurred world by roughly 40%.
        g.method_25294(0, 0, field_22789, field_22790, 0x66000000);
    }

    // ═══════════════════════════ STATES ══════════════════════════════════

    private int listTop()    { return py + HEADER_H + 5; }
    /**
     * Leaves 16 px at the bottom for the hint line.
     */
    private int listBottom() { return py + PANEL_H - 16; }

    private void renderList(class_332 g, int mouseX, int mouseY) {
        int top = listTop(), bottom = listBottom();

        // The checks run in order, so an error reply with no homes still shows the error and not
        // the empty message.
        if (data == null) { centerMsg(g, "Loading...", MUTED, null); return; }
        if (!ok)          { centerMsg(g, "Couldn't read your homes", 0xFFE86E6E, "check the homes table on the server"); return; }
        if (homes.isEmpty()) { centerMsg(g, "You have no homes yet", MUTED, "use /sethome <name>"); return; }

        int rowX = px + 12;
        // Drawing between this call and method_44380 is limited to the list area, so rows cut off
        // by scrolling are trimmed at its edges.
        g.method_44379(px + 6, top, px + PANEL_W - 6, bottom);
        for (int i = 0; i < homes.size(); i++) {
            // Example: with scroll = 40, the third row (i = 2) sits at top - 40 + 62 = top + 22.
            int ry = top - scroll + i * PITCH;
            // Skips rows that lie completely outside the viewport.
            if (ry + ROW_H < top || ry > bottom) continue;
            Home h = homes.get(i);
            // Hover also requires the pointer to be inside the viewport, so the clipped part of a
            // row never lights up.
            boolean hov = mouseY >= top && mouseY < bottom && in(mouseX, mouseY, rowX, ry, ROW_W, ROW_H);

            part(g, hov ? TEX_ROW_HOV : TEX_ROW, rowX, ry, ROW_W, ROW_H);
            partSized(g, BARS[h.colorIndex()], rowX + 5, ry + 4, 2, 18, 6, 60);

            ts(g, h.name(), rowX + 13, ry + 4.5f, 0.62f, INK, true, true);
            // The line shows the coordinates and the server; the dimension name is only shown
            // while teleporting.
            ts(g, h.coords() + " World " + h.server, rowX + 13, ry + 14.5f, 0.42f, INK_SUB, false, false);

            float tpx = rowX + ROW_W - 30;
            ts(g, "TP", tpx, ry + 9.5f, 0.52f, hov ? INK_BLUE : INK_SUB, false, true);
            partSized(g, TEX_ARROW, rowX + ROW_W - 14, ry + 8, 9, 9, 16, 16);
        }
        g.method_44380();

        // Scrollbar (only if it does not fit)
        int viewport = bottom - top;
        // Total list height without the last gap; for 6 homes, 6 * 31 - 5 = 181, which is more
        // than 159, so a scrollbar appears.
        int contentH = homes.size() * PITCH - ROW_GAP;
        if (contentH > viewport) {
            int sbX = px + PANEL_W - 11, sbW = 3;
            part(g, TEX_SB_TRACK, sbX, top, sbW, viewport);
            // The thumb is proportional to the visible fraction: 159 * 159 / 181 ≈ 139 px, and
            // never less than 12.
            int thumbH = Math.max(12, (int) (viewport * ((float) viewport / contentH)));
            int maxScroll = contentH - viewport;
            // Example: maxScroll = 22 and scroll = 11 put the thumb (159 - 139) * 0.5 = 10 px
            // below the top.
            int thumbY = top + (maxScroll <= 0 ? 0
                    : (int) ((viewport - thumbH) * ((float) scroll / maxScroll)));
            part(g, TEX_SB_THUMB, sbX, thumbY, sbW, thumbH);
        }

        tsC(g, "Scroll · Click a home to teleport", px + PANEL_W / 2f, py + PANEL_H - 12, 0.42f, MUTED, false, false);
    }

    private void renderConfirm(class_332 g, int mouseX, int mouseY) {
        float cx = px + PANEL_W / 2f;
        tsC(g, "Teleport to", cx, py + 66, 0.55f, MUTED, false, false);
        // selected is always set before the state becomes CONFIRM, in the list click handler.
        tsC(g, selected.name(), cx, py + 84, 0.95f, BLUE, true, true);
        tsC(g, selected.server + " · " + selected.coords(), cx, py + 106, 0.5f, MUTED, false, false);

        // cx = px+110 and both buttons together are 183 wide, so startX = (int)(px + 18.5) = px+18
        // and backX = px+126; the click handler repeats these numbers, and the two copies must
        // stay the same.
        int by = py + 140, tpW = 100, backW = 75, gap = 8;
        int startX = (int) (cx - (tpW + gap + backW) / 2f);
        int backX = startX + tpW + gap;
        boolean tpHov = in(mouseX, mouseY, startX, by, tpW, 26);
        boolean bkHov = in(mouseX, mouseY, backX, by, backW, 26);

        part(g, TEX_TP_BTN, startX, by, tpW, 26);
        if (tpHov) g.method_25294(startX + 1, by + 1, startX + tpW - 1, by + 25, 0x22FFFFFF);
        tsC(g, "TELEPORT", startX + tpW / 2f, by + 9, 0.55f, WHITE, true, true);

        part(g, TEX_BACK_BTN, backX, by, backW, 26);
        if (bkHov) g.method_25294(backX + 1, by + 1, backX + backW - 1, by + 25, 0x18FFFFFF);
        tsC(g, "BACK", backX + backW / 2f, by + 9, 0.55f, WHITE, true, true);
    }

    private void renderTeleporting(class_332 g) {
        float cx = px + PANEL_W / 2f;
        tsC(g, "Teleporting...", cx, py + 92, 0.85f, GREEN, true, true);
        tsC(g, selected.dim() + " · " + selected.coords(), cx, py + 112, 0.5f, MUTED, false, false);
    }

    /**
     * With a subtitle, the main line moves up from py+100 to py+92 to make room below it.
     */
    private void centerMsg(class_332 g, String msg, int color, String sub) {
        float cx = px + PANEL_W / 2f;
        tsC(g, msg, cx, py + (sub == null ? 100 : 92), 0.62f, color, true, true);
        if (sub != null) tsC(g, sub, cx, py + 108, 0.45f, MUTED, false, false);
    }

    // ═══════════════════════════ INPUT ═══════════════════════════════════

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Only the left button is handled here; other buttons go to the base class.
        if (button != 0) return super.method_25402(mx, my, button);

        // Close works in every state, even while teleporting, and closing before the delay ends
        // means the command is never sent.
        if (in(mx, my, px + PANEL_W - 21, py + 6, 15, 15)) { method_25419(); return true; }

        // "« Menu" → back to the main menu
        if (state != State.TELEPORTING && in(mx, my, menuBtnX(), py + 7, MENU_BTN_W, 14)) {
            class_310.method_1551().method_1507(new MainMenuScreen());
            return true;
        }

        switch (state) {
            case LIST -> {
                // Swallows the click while loading, on error or with an empty list, since no rows
                // exist.
                if (data == null || !ok || homes.isEmpty()) return true;
                int top = listTop(), bottom = listBottom(), rowX = px + 12;
                for (int i = 0; i < homes.size(); i++) {
                    int ry = top - scroll + i * PITCH;
                    if (ry + ROW_H < top || ry > bottom) continue;
                    // A row whose rectangle reaches past the viewport can only be clicked on its
                    // visible part.
                    if (my < top || my >= bottom) continue;
                    if (in(mx, my, rowX, ry, ROW_W, ROW_H)) {
                        selected = homes.get(i);
                        state = State.CONFIRM;
                        return true;
                    }
                }
            }
            case CONFIRM -> {
                float cx = px + PANEL_W / 2f;
                int by = py + 140, tpW = 100, backW = 75, gap = 8;
                int startX = (int) (cx - (tpW + gap + backW) / 2f);
                int backX = startX + tpW + gap;
                // Only the timer starts here; render sends the command once 450 ms have passed.
                if (in(mx, my, startX, by, tpW, 26)) {
                    state = State.TELEPORTING;
                    teleportAt = class_156.method_658();
                    return true;
                }
                if (in(mx, my, backX, by, backW, 26)) { state = State.LIST; return true; }
            }
            default -> { }
        }
        // Left clicks are always consumed, even when they hit nothing.
        return true;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Each wheel notch moves 18 px; a positive sy (wheel up) lowers scroll and shows earlier
        // rows.
        if (state == State.LIST && data != null && ok) {
            scroll -= (int) (sy * 18);
            clampScroll();
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    private void clampScroll() {
        // listBottom - listTop is always 159, whatever py is, so this works even before the first
        // frame.
        int viewport = listBottom() - listTop();
        int contentH = homes.size() * PITCH - ROW_GAP;
        // Lists that fit give a maximum of 0, which pins scroll at 0.
        int maxScroll = Math.max(0, contentH - viewport);
        if (scroll < 0) scroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // During TELEPORTING, ESC closes the screen, so a teleport that has not fired yet is
        // dropped.
        if (keyCode == 256) { // ESC: back while confirming, close otherwise
            if (state == State.CONFIRM) { state = State.LIST; return true; }
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Trims the name before building "home <name>", then always closes, even when no player or
     * selection exists.
     */
    private void runTeleport() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && selected != null) {
            String name = selected.name().trim();
            mc.field_1724.field_3944.method_45730("home " + name);
        }
        method_25419();
    }

    @Override
    public boolean method_25421() { return false; }

    // ═══════════════════════════ HELPERS ═════════════════════════════════

    /** "minecraft:overworld" → "Overworld". */
    private static String dimName(String level) {
        // Example: "mymod:crystal_caves" matches none of the known names and becomes "Crystal
        // caves".
        if (level == null || level.isEmpty()) return "World";
        String l = level.toLowerCase(Locale.ROOT);
        if (l.contains("nether")) return "Nether";
        if (l.contains("the_end") || l.endsWith(":end") || l.equals("end")) return "End";
        if (l.contains("overworld")) return "Overworld";
        // Other dimension: path after the namespace, tidied up.
        int i = level.indexOf(':');
        // Takes the path from the original string, so its case is kept; only the first letter is
        // upper-cased.
        String s = (i >= 0 ? level.substring(i + 1) : level).replace('_', ' ').trim();
        if (s.isEmpty()) return "World";
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String coords(double x, double y, double z) {
        // floor keeps negative coordinates right: -0.5 becomes -1, while a plain cast would give
        // 0.
        return (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z);
    }

    private boolean smoothed = false;
    /**
     * Runs once per screen instance, and a failure on one texture does not stop the others.
     */
    private void enableSmoothing() {
        if (smoothed) return;
        smoothed = true;
        class_310 mc = class_310.method_1551();
        List<class_2960> all = new ArrayList<>(List.of(
                TEX_PANEL, TEX_HEADER, TEX_ROW, TEX_ROW_HOV, TEX_TP_BTN, TEX_BACK_BTN,
                TEX_CLOSE, TEX_ICON, TEX_ARROW, TEX_SB_TRACK, TEX_SB_THUMB));
        all.addAll(List.of(BARS));
        for (class_2960 t : all) {
            try { mc.method_1531().method_4619(t).method_4527(true, false); } catch (Throwable ignored) {}
        }
    }

    private float w(String s, float sc) { return field_22793.method_1727(s) * sc; }

    /**
     * Scaling the pose and dividing x and y by sc keeps the caller's GUI coordinates; e.g. sc =
     * 0.5 maps x = 100 to 200 in scaled space.
     */
    private void ts(class_332 g, String s, float x, float y, float sc, int color, boolean shadow, boolean bold) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        int sx = Math.round(x / sc);
        int sy = Math.round(y / sc);
        // Shadow and bold offsets are 1 scaled pixel, which is smaller than a GUI pixel when sc <
        // 1.
        if (shadow) g.method_51433(field_22793, s, sx + 1, sy + 1, 0x66000000, false);
        g.method_51433(field_22793, s, sx, sy, color, false);
        if (bold) g.method_51433(field_22793, s, sx + 1, sy, color, false);
        pose.method_22909();
    }

    private void tsC(class_332 g, String s, float centerX, float y, float sc, int color, boolean shadow, boolean bold) {
        // Centres using the scaled width from w, so the text's midpoint lands on centerX.
        ts(g, s, centerX - w(s, sc) / 2f, y, sc, color, shadow, bold);
    }

    // "Back to menu" button beside the title, left of the close button.
    private static final int MENU_BTN_W = 44;
    private int menuBtnX() { return px + PANEL_W - 21 - 6 - MENU_BTN_W; }

    private void part(class_332 g, class_2960 t, int x, int y, int wd, int ht) {
        partSized(g, t, x, y, wd, ht, wd, ht);
    }

    private void partSized(class_332 g, class_2960 t, int x, int y,
                           int drawW, int drawH, int texGuiW, int texGuiH) {
        // The source region is texGuiW * TS pixels; the close icon uses 30 → 120 × 120 texture
        // pixels drawn at 15 × 15.
        g.method_25293(t, x, y,
                drawW, drawH, 0f, 0f,
                texGuiW * TS, texGuiH * TS,
                texGuiW * TS, texGuiH * TS);
    }

    private boolean in(double mx, double my, int x, int y, int wd, int ht) {
        // Half-open bounds: the right and bottom edges are outside, so rectangles that touch never
        // both match.
        return mx >= x && mx < x + wd && my >= y && my < y + ht;
    }
}
