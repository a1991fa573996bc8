package com.ralverix.hubextend.client.shop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;

/**
 * Monedas de la tienda: nombre visible, color, item usado como icono y una
 * textura custom opcional ({@link #iconTexture()}).
 */
@Environment(EnvType.CLIENT)
public enum ShopCurrency {
    /**
     * Colors are ARGB with a fully opaque alpha byte.
     */
    EMERALD("Esmeraldas", 0xFF55E06B, class_1802.field_8687, null),
    DIAMOND("Diamantes", 0xFF4FD7F2, class_1802.field_8477, null),
    COIN("Coins", 0xFFF5C842, class_1802.field_8397, null);

    private final String display;
    private final int color;
    private final class_1792 item;
    /**
     * All three constants pass null, so users of iconTexture must handle a missing texture.
     */
    private final class_2960 iconTexture; // textura custom opcional
    private class_1799 cachedIcon;

    ShopCurrency(String display, int color, class_1792 item, class_2960 iconTexture) {
        this.display = display;
        this.color = color;
        this.item = item;
        this.iconTexture = iconTexture;
    }

    public String display() { return display; }
    public int color() { return color; }
    public class_1792 item() { return item; }
    public class_2960 iconTexture() { return iconTexture; }

    /** item para renderizar en GUI, creado una sola vez. */
    public class_1799 icon() {
        // Created lazily once per constant and shared by every caller. It is unsynchronized, and
        // changes to the returned stack are seen by everyone.
        if (cachedIcon == null) cachedIcon = new class_1799(item);
        return cachedIcon;
    }
}
