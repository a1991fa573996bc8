/*
 * Sent from server to client after both buy and sell attempts. It carries a success flag, a
 * message already containing § colour codes, and the balance to display. Failed requests fill the
 * same fields, so the client can always refresh the balance.
 */
package com.ralverix.customshopgui.packets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Servidor -> Cliente: resultado de la compra (mensaje + nuevo balance).
 */
public record ShopBuyResultPacket(
        boolean success,
        String message,
        long newBalance
) implements class_8710 {

    public static final class_8710.class_9154<ShopBuyResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customshopgui", "shop_buy_result"));

    public static final class_9139<class_9129, ShopBuyResultPacket> CODEC =
            class_9139.method_56437(
                    (buf, p) -> write(buf, p),
                    buf -> read(buf)
            );

    private static void write(class_9129 buf, ShopBuyResultPacket p) {
        buf.method_52964(p.success);
        buf.method_10814(p.message);
        buf.method_10791(p.newBalance);
    }

    /**
     * Mirrors write: boolean, then string, then long, in the same order.
     */
    private static ShopBuyResultPacket read(class_9129 buf) {
        return new ShopBuyResultPacket(
                buf.readBoolean(),
                buf.method_19772(),
                buf.method_10792()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
