/*
 * Draws a centred modal panel that lists equip-failure messages, with a close cross and an OK
 * button, and handles clicks on it. show stores the messages and makes the panel visible, and hide
 * clears both. render and mouseClicked do nothing while it is hidden. Both recompute the same
 * panel size and position from the current message list, so a layout change in one must be copied
 * to the other.
 */
package com.ralverix.hubextend.client.cosmetic.screen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Modal overlay listing the reasons why cosmetics could not be equipped */
@Environment(EnvType.CLIENT)
public class EquipFailedOverlay {

    private boolean    visible        = false;
    /**
     * Kept non-null between uses because hide resets it to an empty list, and getWidth and
     * getHeight stream and size it on every call.
     */
    private List<String> failedMessages = List.of();

    public void show(List<String> messages) {
        // The list is kept by reference as passed, not copied.
        this.failedMessages = messages;
        this.visible        = true;
    }

    public void hide() {
        visible        = false;
        failedMessages = List.of();
    }

    public boolean isVisible() { return visible; }

    /**
     * Returns true when the click is consumed: on the close cross or the OK button, which also
     * hide the overlay, or anywhere else inside the panel. Clicks outside the panel return false
     * even while visible. Example: on a 400x300 screen with a 200x83 panel, x=100 and
     * y=(300-83)/2-40=68.
     */
    public boolean mouseClicked(double mx, double my, int screenW, int screenH) {
        if (!visible) return false;
        class_327 font = class_310.method_1551().field_1772;
        int w = getWidth(font);
        int h = getHeight();
        int x = (screenW - w) / 2;
        // Placed 40 pixels above true centre; render uses the same offset, so the hit boxes line
        // up with what is drawn.
        int y = (screenH - h) / 2 - 40;

        // Close X
        if (mx >= x + w - 14 && mx < x + w - 2 && my >= y + 2 && my < y + 14) {
            hide();
            return true;
        }
        // OK button
        int bx = x + w / 2 - 25, by = y + h - 16;
        if (mx >= bx && mx < bx + 50 && my >= by && my < by + 12) {
            hide();
            return true;
        }
        // Inside panel — eat click
        if (mx >= x && mx < x + w && my >= y && my < y + h) return true;

        return false;
    }

    public void render(class_332 g, int screenW, int screenH) {
        if (!visible) return;

        class_327 font = class_310.method_1551().field_1772;
        int w = getWidth(font);
        int h = getHeight();
        int x = (screenW - w) / 2;
        int y = (screenH - h) / 2 - 40;

        // Dim background
        g.method_25294(0, 0, screenW, screenH, 0xAA000000);

        // Panel
        g.method_25294(x,     y,     x + w,     y + h,     0xFF111722);
        g.method_25294(x,     y,     x + w,     y + 1,     0xFF2A3444);
        g.method_25294(x,     y+h-1, x + w,     y + h,     0xFF2A3444);
        g.method_25294(x,     y,     x + 1,     y + h,     0xFF2A3444);
        g.method_25294(x+w-1, y,     x + w,     y + h,     0xFF2A3444);

        // Header
        g.method_25294(x, y, x + w, y + 16, 0xFF0D1118);
        g.method_51433(font, "§cEquip failed", x + 8, y + 4, 0xFFFF6B6B, false);

        // Close X
        g.method_25294(x + w - 14, y + 2, x + w - 2, y + 14, 0xFF1A2030);
        g.method_51433(font, "§c✕", x + w - 11, y + 4, 0xFFFF6B6B, false);

        // Failed messages
        int lineY  = y + 22;
        int maxTextW = w - 20;
        for (String msg : failedMessages) {
            String line = "§7• " + msg;
            // Widths are measured with the §7 prefix included, so the fit test covers exactly the
            // string that is drawn.
            if (font.method_1727(line) <= maxTextW) {
                g.method_51433(font, line, x + 10, lineY, 0xFFDCE5EE, false);
            } else {
                // Drops one trailing character at a time until the text plus an ellipsis fits,
                // stopping at four characters so a very narrow panel still leaves a short stub.
                String truncated = line;
                while (font.method_1727(truncated + "...") > maxTextW && truncated.length() > 4)
                    truncated = truncated.substring(0, truncated.length() - 1);
                g.method_51433(font, truncated + "...", x + 10, lineY, 0xFFDCE5EE, false);
            }
            // Each message takes one 11-pixel row, the same per-message height that getHeight
            // reserves.
            lineY += 11;
        }

        // OK button
        int bx = x + w / 2 - 25;
        int by = y + h - 16;
        g.method_25294(bx, by, bx + 50, by + 12, 0xFF19C37D);
        int tw = font.method_1727("OK");
        // The horizontal position uses the width of plain OK, measured without the §r prefix.
        g.method_51433(font, "§rOK", bx + (50 - tw) / 2, by + 2, 0xFF08110C, false);
    }

    private int getWidth(class_327 font) {
        int maxMsg = failedMessages.stream()
                .mapToInt(m -> font.method_1727("• " + m))
                .max().orElse(0);
        // Widest bullet line plus 30 pixels of padding, clamped to 200..280. A 150-pixel message
        // gives 200, a 300-pixel one gives 280, and no messages gives 200.
        return Math.max(200, Math.min(280, maxMsg + 30));
    }

    private int getHeight() {
        // A fixed 30 and 20 surround 11 pixels per message row; three messages give 30+33+20=83.
        return 30 + failedMessages.size() * 11 + 20;
    }
}
