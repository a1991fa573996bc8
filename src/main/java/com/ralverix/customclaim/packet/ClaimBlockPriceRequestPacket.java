/*
 * An empty request under the customclaim:claim_block_price_request id; it carries no fields.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClaimBlockPriceRequestPacket() implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "claim_block_price_request");
    public static final class_8710.class_9154<ClaimBlockPriceRequestPacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * The codec is built from one shared instance, which works because the record has no state to
     * read or write.
     */
    public static final class_9139<class_2540, ClaimBlockPriceRequestPacket> CODEC = class_9139.method_56431(new ClaimBlockPriceRequestPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
