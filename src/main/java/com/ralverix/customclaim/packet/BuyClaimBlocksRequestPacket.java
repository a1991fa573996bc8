/*
 * Carries a requested amount under the customclaim:buy_claim_blocks_request id. CODEC writes
 * amount with method_10804 and reads it back with method_10816, and method_56479 returns TYPE,
 * which ties the packet to that id.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record BuyClaimBlocksRequestPacket(int amount) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "buy_claim_blocks_request");
    public static final class_8710.class_9154<BuyClaimBlocksRequestPacket> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, BuyClaimBlocksRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> buf.method_10804(pkt.amount()),
            (buf) -> new BuyClaimBlocksRequestPacket(buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
