/*
 * Server-to-client reply to a shop action, carrying an item id, a success flag, a message and a
 * balance, decoded in the same order they are written.
 */
package com.ralverix.customhalloween.packets.fusionv2;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2ShopResultPacket(
    String itemId,
    boolean success,
    String message,
    long balance
) implements class_8710 {

    public static final class_8710.class_9154<FusionV2ShopResultPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_shop_result"));

    public static final class_9139<class_9129, FusionV2ShopResultPacket> CODEC =
        class_9139.method_56437(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    /**
     * Null becomes empty and text is cut to max characters, which keeps each write inside the
     * limit the reader uses.
     */
    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void write(class_9129 buf, FusionV2ShopResultPacket p) {
        buf.method_10788(cut(p.itemId, 64), 64);
        buf.method_52964(p.success);
        buf.method_10788(cut(p.message, 256), 256);
        // The balance goes last as a raw long with no floor, so negative values pass through
        // unchanged.
        buf.method_52974(p.balance);
    }

    private static FusionV2ShopResultPacket read(class_9129 buf) {
        // Java evaluates these arguments left to right, which keeps the reads aligned with write's
        // order.
        return new FusionV2ShopResultPacket(buf.method_10800(64), buf.readBoolean(), buf.method_10800(256), buf.readLong());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
