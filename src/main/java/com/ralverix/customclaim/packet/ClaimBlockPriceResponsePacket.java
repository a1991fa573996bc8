/*
 * Carries a single price under the customclaim:claim_block_price_response id. The price is written
 * with method_10804 and read with method_10816, and method_56479 returns TYPE to pair the packet
 * with that id and codec.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClaimBlockPriceResponsePacket(int price) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "claim_block_price_response");
    public static final class_8710.class_9154<ClaimBlockPriceResponsePacket> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, ClaimBlockPriceResponsePacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> buf.method_10804(pkt.price()),
            buf -> new ClaimBlockPriceResponsePacket(buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
