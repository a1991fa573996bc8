/*
 * Client-to-server shop request holding an action code, the target item id and a quantity;
 * FusionV2Packets registers it.
 */
package com.ralverix.customhalloween.packets.fusionv2;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2ShopActionPacket(
    int action,
    String itemId,
    int quantity
) implements class_8710 {

    /**
     * Action codes; the int field is sent unchecked, so other values can arrive.
     */
    public static final int REFRESH = 0;
    public static final int BUY = 1;

    public static final class_8710.class_9154<FusionV2ShopActionPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_shop_action"));

    public static final class_9139<class_9129, FusionV2ShopActionPacket> CODEC =
        class_9139.method_56437(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    private static void write(class_9129 buf, FusionV2ShopActionPacket p) {
        buf.method_10804(p.action);
        // A null id becomes empty, and ids are cut to 64 characters to fit the string limit.
        String id = p.itemId == null ? "" : p.itemId;
        buf.method_10788(id.length() > 64 ? id.substring(0, 64) : id, 64);
        // Negative quantities are sent as 0; read applies no such clamp, so the receiver sees
        // whatever was written.
        buf.method_10804(Math.max(0, p.quantity));
    }

    private static FusionV2ShopActionPacket read(class_9129 buf) {
        return new FusionV2ShopActionPacket(buf.method_10816(), buf.method_10800(64), buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
