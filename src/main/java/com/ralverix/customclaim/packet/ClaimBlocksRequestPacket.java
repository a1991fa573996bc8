/*
 * An empty request under the customclaim:claim_blocks_request id. CODEC writes nothing and decodes
 * by creating a new instance. method_56479 returns the exact ClaimBlocksRequestPacket type rather
 * than a wildcard.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Request från klient → server
public record ClaimBlocksRequestPacket() implements class_8710 {
    public static final class_8710.class_9154<ClaimBlocksRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customclaim", "claim_blocks_request"));
    public static final class_9139<class_2540, ClaimBlocksRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {},
            buf -> new ClaimBlocksRequestPacket()
    );

    @Override
    public class_8710.class_9154<ClaimBlocksRequestPacket> method_56479() {
        return TYPE;
    }
}
