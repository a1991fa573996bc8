/*
 * Carries a purchase attempt from client to server: which shop, which position in its item list,
 * and how many units. Nothing is validated here; the server's buy handler checks the shop id and
 * the index, and clamps the quantity.
 */
package com.ralverix.customshopgui.packets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Cliente -> Servidor: intento de compra.
 */
public record ShopBuyRequestPacket(
        String shopId,
        int itemIndex,
        int quantity
) implements class_8710 {

    public static final class_8710.class_9154<ShopBuyRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customshopgui", "shop_buy_request"));

    public static final class_9139<class_9129, ShopBuyRequestPacket> CODEC =
            class_9139.method_56437(
                    (buf, p) -> write(buf, p),
                    buf -> read(buf)
            );

    /**
     * Field order on the wire is string, int, int, and read must consume them in exactly this
     * order.
     */
    private static void write(class_9129 buf, ShopBuyRequestPacket p) {
        buf.method_10814(p.shopId);
        buf.method_10804(p.itemIndex);
        buf.method_10804(p.quantity);
    }

    private static ShopBuyRequestPacket read(class_9129 buf) {
        return new ShopBuyRequestPacket(
                buf.method_19772(),
                buf.method_10816(),
                buf.method_10816()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
