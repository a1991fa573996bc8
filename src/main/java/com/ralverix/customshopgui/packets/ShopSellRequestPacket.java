/*
 * Asks the server to sell the item in the player's main hand, carrying only the quantity. The
 * server treats zero or less as the whole stack and caps larger values at the held count.
 */
package com.ralverix.customshopgui.packets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShopSellRequestPacket(int quantity) implements class_8710 {

    public static final class_8710.class_9154<ShopSellRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customshopgui", "shop_sell"));

    /**
     * Encoding is a single int written and read back directly in the lambdas.
     */
    public static final class_9139<class_9129, ShopSellRequestPacket> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, ShopSellRequestPacket p) -> buf.method_10804(p.quantity),
                    (class_9129 buf) -> new ShopSellRequestPacket(buf.method_10816())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
