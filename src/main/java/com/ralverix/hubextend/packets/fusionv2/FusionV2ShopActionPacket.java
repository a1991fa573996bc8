/*
 * Client-to-server shop request made of an action code, an item id and a quantity, where REFRESH
 * and BUY are the defined codes. The writer sends the action, then the id with null as empty and
 * cut to 64 characters, then the quantity. The reader takes them back in that order.
 */
package com.ralverix.hubextend.packets.fusionv2;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2ShopActionPacket(int action, String itemId, int quantity) implements class_8710 {

    public static final int REFRESH = 0;
    public static final int BUY = 1;

    public static final class_8710.class_9154<FusionV2ShopActionPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_shop_action"));

    public static final class_9139<class_9129, FusionV2ShopActionPacket> CODEC = class_9139.method_56437(
            FusionV2ShopActionPacket::write,
            FusionV2ShopActionPacket::read
    );

    private static void write(class_9129 buf, FusionV2ShopActionPacket p) {
        buf.method_10804(p.action);
        String id = p.itemId == null ? "" : p.itemId;
        buf.method_10788(id.length() > 64 ? id.substring(0, 64) : id, 64);
        // Negative quantities go out as 0, so -5 becomes 0. The reader applies no check of its
        // own.
        buf.method_10804(Math.max(0, p.quantity));
    }

    private static FusionV2ShopActionPacket read(class_9129 buf) {
        // Left-to-right argument evaluation keeps the read order action, itemId, quantity in step
        // with write.
        return new FusionV2ShopActionPacket(buf.method_10816(), buf.method_10800(64), buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
