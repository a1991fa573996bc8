package com.ralverix.hubextend.client.inventory;

import com.ralverix.hubextend.client.economy.ClientBalance;
import com.ralverix.hubextend.client.mainmenu.MainMenuScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_490;

/**
 * The vanilla survivor inventory with two additions drawn over it:
 *
 * <ul>
 *   <li>a settings GEAR just to the left of the coin chip, which opens the main menu;</li>
 *   <li>the player's coin balance in a chip beside the container.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class CustomInventoryScreen extends class_490 {

    private static final class_2960 TEX_GEAR = class_2960.method_60655("hubextend", "textures/gui/custominv/gear_btn.png");
    private static final class_2960 TEX_CHIP = class_2960.method_60655("hubextend", "textures/gui/custominv/coin_chip.png");

    /** The art is 4x the display size (24 px gear, 64x29 chip) for crispness. */
    private static final int TS = 4;

    public CustomInventoryScreen(class_1657 player) {
        super(player);
        // Fetch the balance as soon as the screen opens.
        ClientBalance.request();
    }

    // -------------------------------------------------------------- geometry
    // The chip sits just past the container's right edge, clamped to the screen;
    // the gear sits to its left.

    /** The chip's drawn width: wide enough for the balance text, never below 64. */
    private int chipW() {
        String money = ClientBalance.text();
        // The 24 and 14 put the text 6 px past the 24 px left cap and 8 px from the right edge. A
        // 26 px balance gives 64, and wider text grows the chip from there.
        return Math.max(64, field_22793.method_1727(money) + 24 + 14);
    }

    private int chipRight() {
        return Math.min(field_2776 + field_2792 + 20, field_22789 - 16);
    }

    private int chipX() {
        return chipRight() - chipW();
    }

    private int chipY() {
        // The second bound keeps the 29 px chip 2 px inside that limit.
        return Math.min(field_2800 + field_2779 - 200, field_22790 - 31);
    }

    private int gearX() {
        // Leaves a 4 px gap between the 24 px gear and the chip's left edge.
        return chipX() - 4 - 24;
    }

    private int gearY() {
        // Offsets the 24 px gear 2 px down inside the 29 px chip height.
        return chipY() + 2;
    }

    // ------------------------------------------------------------------ render

    @Override
    protected void method_2389(class_332 g, float delta, int mouseX, int mouseY) {
        super.method_2389(g, delta, mouseX, mouseY);

        // Settings gear, with a light overlay on hover.
        g.method_25293(TEX_GEAR, gearX(), gearY(), 24, 24, 0.0F, 0.0F, 96, 96, 96, 96);
        // The highlight is inset 2 px, covering only the gear's inner 20x20 area.
        if (over(mouseX, mouseY, gearX(), gearY(), 24, 24))
            g.method_25294(gearX() + 2, gearY() + 2, gearX() + 22, gearY() + 22, 0x26FFFFFF);

        ClientBalance.request();
        String money = ClientBalance.text();
        // Three-slice chip: fixed left and right caps, middle stretched to the width.
        int cw = chipW(), cx = chipX(), cy = chipY(), capL = 24, capR = 10;
        // Source widths are 4x display: 96 + 120 + 40 = 256, the full texture width. Only the
        // middle slice is stretched to cw - 34 px.
        g.method_25293(TEX_CHIP, cx, cy, capL, 29,
            0.0F, 0.0F,
            capL * TS, 116, 256, 116);
        g.method_25293(TEX_CHIP, cx + capL, cy, cw - capL - capR, 29,
            capL * TS, 0.0F,
            (64 - capL - capR) * TS, 116, 256, 116);
        g.method_25293(TEX_CHIP, cx + cw - capR, cy, capR, 29,
            (64 - capR) * TS, 0.0F,
            capR * TS, 116, 256, 116);
        // Right-aligned to the chip's right edge, 8 px in, so the text sits over the stretched
        // middle.
        g.method_51433(field_22793, money, cx + cw - 8 - field_22793.method_1727(money),
            cy + 11, 0xFF3E3626, false);
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0 && over(mx, my, gearX(), gearY(), 24, 24)) {
            click();

            // Only open the menu while connected.
            if (field_22787 != null && field_22787.field_1724 != null && field_22787.field_1724.field_3944 != null) {
                class_310 mc = class_310.method_1551();
                mc.method_1507(new MainMenuScreen());
            }
            // The click is consumed even when the menu isn't opened, so it never reaches the
            // inventory beneath the gear.
            return true;
        }
        return super.method_25402(mx, my, button);
    }

    // -------------------------------------------------------------- plumbing

    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so a point on the right or bottom edge counts as outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void click() {
        // Guarded because no sound can be played without a client instance.
        if (field_22787 != null)
            field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1F));
    }
}
