/*
 * Returns the remaining and total counts under the customclaim:claim_blocks_response id.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Response från server → klient
public record ClaimBlocksResponsePacket(int remaining, int total) implements class_8710 {
    public static final class_8710.class_9154<ClaimBlocksResponsePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customclaim", "claim_blocks_response"));
    /**
     * Both counts are read with readInt as four-byte values, remaining first and then total. The
     * constructor call depends on this order, so swapping the two writes would silently swap the
     * fields.
     */
    public static final class_9139<class_2540, ClaimBlocksResponsePacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_53002(pkt.remaining());
                buf.method_53002(pkt.total());
            },
            buf -> new ClaimBlocksResponsePacket(buf.readInt(), buf.readInt())
    );

    @Override
    public class_8710.class_9154<ClaimBlocksResponsePacket> method_56479() {
        return TYPE;
    }
}
