/*
 * Reports the outcome of a purchase as a success flag, a message and five integer figures, under
 * the customclaim:buy_claim_blocks_response id.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Response fra server → klient
public record BuyClaimBlocksResponsePacket(
        boolean success,
        String message,
        int amount,
        int priceEach,
        int totalPrice,
        int remaining,
        int total
) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "buy_claim_blocks_response");
    public static final class_8710.class_9154<BuyClaimBlocksResponsePacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * Fields go out in declaration order: a boolean, the message string, then amount, priceEach,
     * totalPrice, remaining and total as method_10804 values. The decoder reads them back in the
     * same order and passes them to the constructor by position. Adding or reordering a component
     * therefore means changing both lambdas together.
     */
    public static final class_9139<class_2540, BuyClaimBlocksResponsePacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_52964(pkt.success());
                buf.method_10814(pkt.message());
                buf.method_10804(pkt.amount());
                buf.method_10804(pkt.priceEach());
                buf.method_10804(pkt.totalPrice());
                buf.method_10804(pkt.remaining());
                buf.method_10804(pkt.total());
            },
            buf -> new BuyClaimBlocksResponsePacket(
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
