/*
 * Shows a 280 by 160 panel with two side-by-side cards, Normal and Shiny, plus a close box in the
 * header. method_25426 works out the panel origin and sends a RequestCollectionListPacket.
 * method_25394 recomputes the hover flags from the mouse position on every call and draws the
 * panel. method_25402 repeats the same hit tests for a left-button press, then either calls
 * method_25419 or replaces the screen with a CollectionsMenuScreen filtered to the chosen mode.
 * Drawing and clicking both take their geometry from guiLeft, guiTop and the card position
 * helpers, so they stay aligned.
 */
package com.ralverix.hubextend.client.collections.screen;

import com.ralverix.collections.packet.RequestCollectionListPacket;
import com.ralverix.hubextend.client.collections.cache.ClientCollectionCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Lets the player pick the Normal or Shiny collections view.
 */
@Environment(EnvType.CLIENT)
public class CollectionsModeSelectScreen extends class_437 {

    /**
     * Panel size, used both to centre the panel and to place the close box and the bottom hint
     * relative to its edges.
     */
    private static final int GUI_W = 280;
    private static final int GUI_H = 160;

    /**
     * Set only in method_25426. Every draw and hit-test coordinate is derived from these two
     * values, so they must be computed before the first render or click.
     */
    private int guiLeft, guiTop;

    /**
     * Rewritten on every method_25394 call and read later in that same call to pick the hint text.
     * method_25402 does not read them and runs its own hit tests instead.
     */
    private boolean hovNormal = false;
    private boolean hovShiny  = false;
    private boolean hovClose  = false;

    /**
     * Two cards take 32 + 100 + 16 + 100 = 248 px of the 280 px panel, leaving 32 px on the right
     * to match the 32 px left inset.
     */
    private static final int CARD_W  = 100;
    private static final int CARD_H  = 80;
    private static final int CARD_GAP = 16;

    public CollectionsModeSelectScreen() {
        super(class_2561.method_43470("Collections"));
    }

    @Override
    protected void method_25426() {
        // Centres the panel. For example, with field_22789 = 480, guiLeft = (480 - 280) / 2 = 100.
        // Integer division drops the half pixel when the difference is odd.
        guiLeft = (this.field_22789  - GUI_W) / 2;
        guiTop  = (this.field_22790 - GUI_H) / 2;

        // Tell server we need the collections list
        ClientPlayNetworking.send(new RequestCollectionListPacket());
    }

    /**
     * The Normal card sits at guiLeft+32 and the Shiny card at guiLeft+148, both at guiTop+50.
     * With an 80 px height the cards span y 50 to 130 of the 160 px panel.
     */
    private int normalCardX() { return guiLeft + 32; }
    private int shinyCardX()  { return normalCardX() + CARD_W + CARD_GAP; }
    private int cardY()       { return guiTop + 50; }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);

        int lx = guiLeft, ty = guiTop;

        // Outer shadow + background panel
        g.method_25294(lx - 2, ty - 2, lx + GUI_W + 2, ty + GUI_H + 2, 0x2200FF88);
        // The first rectangle reaches 2 px past the panel on every side. The panel is drawn over
        // it afterwards, so only a 2 px rim of that colour stays visible.
        g.method_25294(lx,     ty,     lx + GUI_W,     ty + GUI_H,     0xFF111827);
        drawBorder(g,  lx,     ty, GUI_W, GUI_H,               0xFF263246);

        // Header
        g.method_25294(lx, ty, lx + GUI_W, ty + 22, 0xFF0B1220);
        g.method_51433(field_22793, "Collections", lx + 8, ty + 7, 0xFF39FF88, false);

        // Close [x]
        int closeX = lx + GUI_W - 14;
        int closeY = ty + 4;
        int csz    = 12;
        // Half-open hit test: it includes closeX and excludes closeX+12. Placing the box at
        // GUI_W-14 leaves a 2 px gap at the panel's right edge.
        hovClose = mx >= closeX && mx < closeX+csz && my >= closeY && my < closeY+csz;
        g.method_25294(closeX, closeY, closeX+csz, closeY+csz, hovClose ? 0xFF3A1520 : 0xFF1E1015);
        drawBorder(g, closeX, closeY, csz, csz, hovClose ? 0xFFFF5060 : 0xFF662030);
        int xtw = field_22793.method_1727("x");
        // Centres the glyph in the 12 px box using its measured width, (12 - width) / 2.
        g.method_51433(field_22793, "x", closeX + (csz-xtw)/2, closeY+2, hovClose ? 0xFFFF6070 : 0xFFCC3040, false);

        // ---- Normal card ----------------------------------------
        int nx = normalCardX(), sx = shinyCardX(), cy = cardY();

        // Uses the same half-open bounds as method_25402, so the highlighted card is the one a
        // click would open.
        hovNormal = mx >= nx && mx < nx+CARD_W && my >= cy && my < cy+CARD_H;
        renderModeCard(g,
                nx, cy,
                "Normal",
                "§aRegular",
                "§7skins",
                0xFF263246,
                hovNormal ? 0xFF39FF88 : 0xFF1E3A28,
                hovNormal ? 0xFF39FF88 : 0xFF2B4438,
                hovNormal);

        // ---- Shiny card -----------------------------------------
        hovShiny = mx >= sx && mx < sx+CARD_W && my >= cy && my < cy+CARD_H;
        renderModeCard(g,
                sx, cy,
                "Shiny",
                "§6✦ Rare",
                "§7skins",
                0xFF2A2510,
                hovShiny ? 0xFFFFD700 : 0xFF3A2E00,
                hovShiny ? 0xFFFFD700 : 0xFF4A3800,
                hovShiny);

        // ---- Bottom hint ----------------------------------------
        String hint = hovNormal ? "Open normal collections"
                : hovShiny  ? "Open shiny collections"
                : "Hover a card to select";
        // The cards do not overlap, so at most one hover flag is true and the chained choice has
        // no real priority between them.
        g.method_51433(field_22793, hint, lx + 8, ty + GUI_H - 12, 0xFF4B5563, false);
    }

    /**
     * Draws one card. A title equal to "Normal" gets the "N" icon and the "§a" title prefix. Any
     * other title gets "★" and "§6". bgColor is used only while hovered, otherwise a fixed dark
     * fill is drawn.
     */
    private void renderModeCard(class_332 g, int x, int y,
                                String title, String line1, String line2,
                                int bgColor, int accentColor, int borderColor,
                                boolean hovered) {
        // Card background
        g.method_25294(x, y, x+CARD_W, y+CARD_H, hovered ? bgColor : 0xFF101826);
        drawBorder(g, x, y, CARD_W, CARD_H, borderColor);

        // Top accent bar
        g.method_25294(x+1, y+1, x+CARD_W-1, y+4, accentColor);

        // Icon area
        int iconX = x + (CARD_W/2) - 10;
        int iconY = y + 12;
        // A 20 px icon square, centred horizontally by x + 100/2 - 10.
        g.method_25294(iconX, iconY, iconX+20, iconY+20, hovered ? accentColor : 0xFF1A2535);
        drawBorder(g, iconX, iconY, 20, 20, accentColor);
        String letter = title.equals("Normal") ? "N" : "★";
        int lw = field_22793.method_1727(letter);
        g.method_51433(field_22793, letter, iconX + (20-lw)/2, iconY+6,
                hovered ? 0xFF0A1020 : accentColor, false);

        // Title
        String coloredTitle = title.equals("Normal")
                ? (hovered ? "§a" : "§7") + title
                : (hovered ? "§6" : "§7") + title;
        // The width is measured on the bare title rather than coloredTitle, and line1/line2 have
        // each "§" plus the following character removed before measuring. This keeps the
        // formatting prefixes out of the centring; for example, "§aRegular" is measured as
        // "Regular".
        int tw = field_22793.method_1727(title);
        g.method_51433(field_22793, coloredTitle, x + (CARD_W-tw)/2, y+36, 0xFFFFFFFF, false);

        // Subtitle lines (centred)
        int sw1 = field_22793.method_1727(line1.replaceAll("§.", ""));
        g.method_51433(field_22793, line1, x + (CARD_W-sw1)/2, y+48, 0xFFFFFFFF, false);
        int sw2 = field_22793.method_1727(line2.replaceAll("§.", ""));
        g.method_51433(field_22793, line2, x + (CARD_W-sw2)/2, y+58, 0xFFFFFFFF, false);

        // Collection count badge: count by shiny flag match
        long count = ClientCollectionCache.getAll().stream()
                .filter(c -> c.shiny == title.equals("Shiny"))
                .count();
        // The count streams over ClientCollectionCache.getAll() for each card on every render,
        // matching entries whose shiny flag equals title.equals("Shiny"). The badge therefore
        // always reflects the cache contents at draw time.
        String badge = count + " sets";
        // The extra 6 px gives 3 px of padding on each side, because the text is drawn at bx+3.
        int bw = field_22793.method_1727(badge) + 6;
        int bx = x + (CARD_W-bw)/2;
        // The badge is 9 px tall and starts 12 px above the card bottom, leaving a 3 px margin
        // below it.
        int by = y + CARD_H - 12;
        g.method_25294(bx, by, bx+bw, by+9, hovered ? accentColor : 0xFF1A2535);
        g.method_51433(field_22793, badge, bx+3, by+1, hovered ? 0xFF0A1020 : 0xFF4B5563, false);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Only button 0 is handled here; any other button goes straight to the superclass.
        if (button != 0) return super.method_25402(mx, my, button);

        // Close
        int closeX = guiLeft + GUI_W - 14, closeY = guiTop + 4, csz = 12;
        // Same rectangle as the close box drawn in method_25394.
        if (mx >= closeX && mx < closeX+csz && my >= closeY && my < closeY+csz) {
            method_25419(); return true;
        }

        int nx = normalCardX(), sx = shinyCardX(), cy = cardY();

        // The cards' bounds are disjoint, so at most one branch can match a click. Each match
        // returns true so the superclass never sees it.
        if (mx >= nx && mx < nx+CARD_W && my >= cy && my < cy+CARD_H) {
            openFiltered(false); return true;
        }
        if (mx >= sx && mx < sx+CARD_W && my >= cy && my < cy+CARD_H) {
            openFiltered(true); return true;
        }

        return super.method_25402(mx, my, button);
    }

    /**
     * Open the full collections menu pre-filtered to shiny or normal.
     */
    private void openFiltered(boolean shiny) {
        // Replaces the current screen through method_1507 with a new CollectionsMenuScreen,
        // passing the chosen shiny flag.
        class_310.method_1551().method_1507(new CollectionsMenuScreen(shiny));
    }

    private void drawBorder(class_332 g, int x, int y, int w, int h, int color) {
        // Four one-pixel-thick strips along the top, bottom, left and right edges. All of them lie
        // inside the w by h box, so the border adds nothing to the outer size.
        g.method_25294(x,     y,     x+w, y+1,   color);
        g.method_25294(x,     y+h-1, x+w, y+h,   color);
        g.method_25294(x,     y,     x+1, y+h,   color);
        g.method_25294(x+w-1, y,     x+w, y+h,   color);
    }

    @Override public boolean method_25421() { return false; }
}
