/*
 * Draws a fixed 420 by 300 panel showing the current and latest version, a scrollable list of
 * changelog lines and one centred button. The changelog text is split into lines once, in the
 * constructor; layout, scroll limits and the changelog rectangle are recomputed on every render
 * and stored in fields. The scroll handler reads those fields, so scrolling has no effect until a
 * render has set changelogMaxScroll above zero. A left click on the button calls
 * field_22787.method_1592(), and the empty method_25419 keeps close requests from dismissing the
 * panel.
 */
package com.ralverix.hubextend.client.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class VersionCheckScreen extends class_437 {

    private final class_437 parentScreen;
    private final VersionCheckUtil.VersionInfo versionInfo;
    private final String currentVersion;

    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 25;
    private static final int PADDING = 16;
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 300;
    private static final int LINE_HEIGHT = 12;

    private static final int BG_COLOR = 0xFF141414;
    private static final int BORDER_COLOR = 0xFF2E7FD5;
    private static final int ACCENT_COLOR = 0xFF4A90E2;
    private static final int BUTTON_HOVER = 0xFF5BA3FF;
    private static final int TEXT_LIGHT = 0xFFE0E0E0;
    private static final int TEXT_MUTED = 0xFF999999;

    /**
     * Scroll offset and limit are in pixels; the clArea fields hold the changelog rectangle from
     * the last render and are reused by the scroll handler.
     */
    private final List<String> changelogLines = new ArrayList<>();
    private int changelogScroll = 0;
    private int changelogMaxScroll = 0;
    private int clAreaX, clAreaY, clAreaW, clAreaH;

    // Project download page
    private static final String CURSEFORGE_PROJECT_URL = "https://downloads.example/mod-page";

    /**
     * The changelog is parsed once here, so the line list never changes while the screen is shown.
     */
    public VersionCheckScreen(class_437 parentScreen, String currentVersion, VersionCheckUtil.VersionInfo versionInfo) {
        super(class_2561.method_43470("Mod Update Required"));
        this.parentScreen = parentScreen;
        this.currentVersion = currentVersion;
        this.versionInfo = versionInfo;
        prepareChangelogLines();
    }

    private void prepareChangelogLines() {
        changelogLines.clear();
        if (versionInfo == null || versionInfo.changelog == null || versionInfo.changelog.isEmpty()) {
            return;
        }

        // Both a literal backslash-n and a pipe act as line breaks: "Fix A|Fix B\\n\\nAdd C"
        // becomes "Fix A", "Fix B" and "Add C", because blank pieces are dropped after trimming.
        String raw = versionInfo.changelog.replace("\\n", "\n").replace("|", "\n");
        for (String part : raw.split("\n")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                changelogLines.add(trimmed);
            }
        }
    }

    /**
     * Centres the panel; with a width of 854 the left edge is 427 - 210 = 217, and it goes
     * negative when the window is narrower than the panel.
     */
    private int getPanelLeft() {
        return field_22789 / 2 - PANEL_WIDTH / 2;
    }

    private int getPanelTop() {
        return field_22790 / 2 - PANEL_HEIGHT / 2;
    }

    /**
     * The button sits PADDING above the panel's bottom edge, at top + 300 - 16 - 25 = top + 259.
     */
    private int getButtonY() {
        return getPanelTop() + PANEL_HEIGHT - PADDING - BUTTON_HEIGHT;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        super.method_25394(guiGraphics, mouseX, mouseY, delta);

        int panelX = getPanelLeft();
        int panelY = getPanelTop();
        int centerX = field_22789 / 2;

        // Panel background
        guiGraphics.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, BG_COLOR);

        // Panel border
        guiGraphics.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + 3, BORDER_COLOR);
        guiGraphics.method_25294(panelX, panelY, panelX + 3, panelY + PANEL_HEIGHT, BORDER_COLOR);
        guiGraphics.method_25294(panelX + PANEL_WIDTH - 3, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, BORDER_COLOR);
        guiGraphics.method_25294(panelX, panelY + PANEL_HEIGHT - 3, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, BORDER_COLOR);

        // Title
        int titleY = panelY + PADDING;
        guiGraphics.method_25300(field_22793, "UPDATE REQUIRED", centerX, titleY, ACCENT_COLOR);

        // Vertical layout is cumulative from the title: the versions land at panel top + 41 and +
        // 59, the heading at + 81, and the changelog starts at + 97.
        int contentY = titleY + 25;

        // Version info
        String currentLabel = "Current Version: ";
        String latestLabel = "Latest Version: ";

        guiGraphics.method_25303(field_22793, currentLabel, panelX + PADDING, contentY, TEXT_MUTED);
        guiGraphics.method_25303(field_22793, currentVersion, panelX + PADDING + field_22793.method_1727(currentLabel), contentY, TEXT_LIGHT);

        contentY += 18;
        guiGraphics.method_25303(field_22793, latestLabel, panelX + PADDING, contentY, TEXT_MUTED);
        guiGraphics.method_25303(field_22793, versionInfo.version, panelX + PADDING + field_22793.method_1727(latestLabel), contentY, TEXT_LIGHT);

        // Changelog
        if (!changelogLines.isEmpty()) {
            contentY += 22;
            guiGraphics.method_25303(field_22793, "WHAT'S NEW:", panelX + PADDING, contentY, ACCENT_COLOR);
            contentY += 16;

            // With the offsets above, the area is 420 - 32 - 6 = 382 wide and (top + 259) - 10 -
            // (top + 97) = 152 tall, leaving 10 pixels above the button; the LINE_HEIGHT floor
            // only applies if the layout is changed.
            clAreaX = panelX + PADDING + 3;
            clAreaY = contentY;
            clAreaW = PANEL_WIDTH - PADDING * 2 - 3 * 2;
            clAreaH = getButtonY() - 10 - contentY;
            if (clAreaH < LINE_HEIGHT) clAreaH = LINE_HEIGHT;

            int contentHeight = changelogLines.size() * LINE_HEIGHT;
            // With 20 lines the content is 240 pixels tall, so the scroll limit is 240 - 152 = 88;
            // lists that fit give 0 and disable scrolling.
            changelogMaxScroll = Math.max(0, contentHeight - clAreaH);
            // Clamping here keeps an offset left over from earlier scrolling within the limit just
            // computed.
            if (changelogScroll > changelogMaxScroll) changelogScroll = changelogMaxScroll;
            if (changelogScroll < 0) changelogScroll = 0;

            guiGraphics.method_44379(clAreaX, clAreaY, clAreaX + clAreaW, clAreaY + clAreaH);

            // Drawing is bracketed by method_44379 with the changelog rectangle and method_44380;
            // lines that touch the area at all pass the test, including partly visible ones at
            // either edge.
            int lineY = clAreaY - changelogScroll;
            for (String line : changelogLines) {
                if (lineY + LINE_HEIGHT >= clAreaY && lineY <= clAreaY + clAreaH) {
                    // Ten pixels are kept back for the bullet prefix and the 5-pixel indent.
                    String displayText = truncateIfNeeded(line, clAreaW - 10);
                    guiGraphics.method_25303(field_22793, "\u2022 " + displayText, clAreaX + 5, lineY, TEXT_LIGHT);
                }
                lineY += LINE_HEIGHT;
            }

            guiGraphics.method_44380();

            if (changelogMaxScroll > 0) {
                int trackX = clAreaX + clAreaW + 2;
                int trackY = clAreaY;
                int trackH = clAreaH;
                guiGraphics.method_25294(trackX, trackY, trackX + 3, trackY + trackH, 0xFF2A2A2A);
                // The thumb is sized by the visible fraction with a 12-pixel minimum: 152 * 152 /
                // 240 gives 96, and at full scroll of 88 it sits (152 - 96) * 1 = 56 pixels down
                // the track.
                int thumbH = Math.max(12, (int) (trackH * ((float) clAreaH / (float) contentHeight)));
                int thumbY = trackY + (int) ((trackH - thumbH) * ((float) changelogScroll / (float) changelogMaxScroll));
                guiGraphics.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbH, ACCENT_COLOR);
            }
        } else {
            // Zeroing the limit makes the scroll handler fall through to the superclass when there
            // is no changelog.
            clAreaW = 0;
            clAreaH = 0;
            changelogMaxScroll = 0;
        }

        // Close button only (single action)
        int buttonY = getButtonY();
        drawButton(guiGraphics, centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, "CLOSE", mouseX, mouseY);

    }

    /**
     * Drops one character at a time until the text plus "..." fits; it stops at one character, so
     * a very narrow width can still return text wider than maxWidth.
     */
    private String truncateIfNeeded(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String truncated = text;
        while (truncated.length() > 1 && field_22793.method_1727(truncated + "...") > maxWidth) {
            truncated = truncated.substring(0, truncated.length() - 1);
        }
        return truncated + "...";
    }

    private void drawButton(class_332 guiGraphics, int x, int y, int width, int height, String label, int mouseX, int mouseY) {
        boolean hovered = isMouseOverButton(x, y, width, height, mouseX, mouseY);
        int bgColor = hovered ? BUTTON_HOVER : ACCENT_COLOR;

        guiGraphics.method_25294(x, y, x + width, y + height, bgColor);

        // (25 - 8) / 2 = 8 centres text 8 pixels tall inside the button.
        guiGraphics.method_25300(field_22793, label, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    /**
     * Ranges are half-open, so for the close button x runs from centerX - 70 up to but not
     * including centerX + 70.
     */
    private boolean isMouseOverButton(int x, int y, int width, int height, int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel step of 1.0 moves the list 24 pixels up; the result is clamped to 0 through
        // changelogMaxScroll and the event is consumed.
        if (changelogMaxScroll > 0) {
            changelogScroll -= (int) (scrollY * LINE_HEIGHT * 2);
            if (changelogScroll < 0) changelogScroll = 0;
            if (changelogScroll > changelogMaxScroll) changelogScroll = changelogMaxScroll;
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; any other button returns false without reaching the
        // superclass.
        if (button != 0) return false;

        // The hit box is recomputed with the same formulas as the render, so it matches the drawn
        // button at the current window size.
        int buttonY = getButtonY();
        int centerX = field_22789 / 2;

        // Single action: shut down the client
        if (isMouseOverButton(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, (int) mouseX, (int) mouseY)) {
            field_22787.method_1592();
            return true;
        }

        return false;
    }

    private void openCurseForgeAndClose() {
        boolean opened = false;

        // Try Desktop API first
        try {
            if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(new java.net.URI(CURSEFORGE_PROJECT_URL));
                opened = true;
            }
        } catch (Exception e) {
            System.err.println("[HubExtended] Desktop API failed: " + e.getMessage());
        }

        // Try OS commands if Desktop failed
        if (!opened) {
            try {
                if (isWindows()) {
                    new ProcessBuilder("cmd", "/c", "start", CURSEFORGE_PROJECT_URL).start();
                    opened = true;
                } else if (isMac()) {
                    new ProcessBuilder("open", CURSEFORGE_PROJECT_URL).start();
                    opened = true;
                } else if (isLinux()) {
                    new ProcessBuilder("xdg-open", CURSEFORGE_PROJECT_URL).start();
                    opened = true;
                }
            } catch (Exception e) {
                System.err.println("[HubExtended] OS command failed: " + e.getMessage());
            }
        }

        // Fallback: copy to clipboard
        if (!opened) {
            try {
                copyToClipboard(CURSEFORGE_PROJECT_URL);
                System.out.println("[HubExtended] Browser not found. URL copied to clipboard!");
                System.out.println("[HubExtended] Paste in your browser: " + CURSEFORGE_PROJECT_URL);
            } catch (Exception e) {
                System.err.println("[HubExtended] Clipboard failed: " + e.getMessage());
            }
        }

        // Always shut down the client after attempting
        field_22787.method_1592();
    }

    private void copyToClipboard(String text) {
        java.awt.datatransfer.StringSelection selection = new java.awt.datatransfer.StringSelection(text);
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
    }

    private boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    private boolean isMac() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.contains("mac") || os.contains("darwin");
    }

    private boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }

    // Close requests are ignored; the screen is left only through its button.
    @Override
    public void method_25419() {}

    public boolean method_25421() {
        return false;
    }

    public boolean method_25422() {
        return false;
    }
}
