package com.ralverix.customshopgui.build;

import net.minecraft.class_1799;

/**
 * Un item de una tienda.
 */
public final class ShopItems {

    /** The stack given per purchase; its count is the units one purchase gives. */
    public final class_1799 item;
    /** Price of one purchase; 0 or less means it is not for sale. */
    public final int buy;
    /** Paid per item sold; 0 or less means it cannot be sold. */
    public final int sell;

    public ShopItems(class_1799 item, int buy, int sell) {
        this.item = item;
        this.buy = buy;
        this.sell = sell;
    }
}
