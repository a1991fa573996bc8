package com.ralverix.hubextend.client.emojis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Popup above the chat box bottom-left showing an emoji icon grid,
 * triggered by a ":name" tail in the chat input.
 */
@Environment(EnvType.CLIENT)
public class EmojiPicker {

    private static final int ICON = 16;
    private static final int PAD = 2;
    private static final int COLS = 8;
    private static final int MAX_ROWS = 5;

    private boolean visible = false;
    private String query = "";
    private final List<Map.Entry<String, String>> filtered = new ArrayList<>();
    private int selected = 0;

    /** Call whenever the chat input text changes. */
    public void update(String currentInput) {
        int colon = currentInput.lastIndexOf(':');
        if (colon < 0) {
            hide();
            return;
        }
        // Only the text after the last colon is the query; a space ends it, and so does a colon
        // closing a name, so "hi :smile: ok" and "hi :smile:" close the picker.
        String tail = currentInput.substring(colon + 1);
        if (tail.contains(" ") || currentInput.matches("(?s).*:[^: ]+:")) {
            hide();
            return;
        }
        query = tail.toLowerCase();
        visible = true;
        selected = 0;
        filtered.clear();
        for (Map.Entry<String, String> e : EmojiRegistry.EMOJIS.entrySet()) {
            // An empty query, from input ending in a bare colon, lists every emoji up to the cap.
            if (query.isEmpty() || e.getKey().contains(query)) {
                filtered.add(e);
                // Caps at 8 × 5 = 40 matches, so the grid never exceeds five rows.
                if (filtered.size() >= COLS * MAX_ROWS) break;
            }
        }
        if (filtered.isEmpty()) hide();
    }

    public void hide() { visible = false; query = ""; filtered.clear(); }
    public boolean isVisible() { return visible && !filtered.isEmpty(); }

    /** Returns the emoji token (":name:") of the current selection, or null if none. */
    public String getSelectedToken() {
        if (!isVisible() || selected >= filtered.size()) return null;
        return ":" + filtered.get(selected).getKey() + ":";
    }

    public void moveSelection(int delta) {
        if (filtered.isEmpty()) return;
        // Wraps both ways; adding the size keeps the result non-negative, e.g. 0 - 1 with 40
        // entries gives 39.
        selected = (selected + delta + filtered.size()) % filtered.size();
    }

    /** Render above the chat input line. */
    public void render(class_332 g, int chatX, int chatBottomY) {
        if (!isVisible()) return;

        int rows = (int) Math.ceil(filtered.size() / (double) COLS);
        // Fits eight columns: 8 × (16 + 2) + 2 = 146.
        int w = 146;
        // E.g. 9 matches make 2 rows: 2 × 18 + 2 = 38 pixels tall.
        int h = rows * (ICON + PAD) + PAD;
        int x = chatX;
        int y = chatBottomY - h - 4;

        // Background and outline
        g.method_25294(x, y, x + w, y + h, 0xCC101010);
        g.method_49601(x, y, w, h, 0xFF3A3A3A);

        for (int i = 0; i < filtered.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int ix = x + PAD + col * (ICON + PAD);
            int iy = y + PAD + row * (ICON + PAD);

            // highlight selected
            if (i == selected) {
                g.method_25294(ix - 1, iy - 1, ix + ICON + 1, iy + ICON + 1, 0xFF5A8DEE);
            }

            String name = filtered.get(i).getKey();
            class_2960 tex = EmojiTextureManager.get(name);
            if (tex != null) {
                g.method_25290(tex, ix, iy, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
            } else {
                // Grey square when no texture is found for the name.
                g.method_25294(ix, iy, ix + ICON, iy + ICON, 0xFF333333);
            }
        }

        // Show selected name above the grid
        if (selected < filtered.size()) {
            String label = ":" + filtered.get(selected).getKey() + ":";
            g.method_25303(class_310.method_1551().field_1772, label, x, y - 10, 0xFFFFFFFF);
        }
    }
}
