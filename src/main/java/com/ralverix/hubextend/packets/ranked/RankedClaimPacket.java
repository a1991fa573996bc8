/*
 * Wraps a single int key in a payload. The codec lambdas write the key and read it back into a new
 * record, and the payload reports TYPE as its identity.
 */
package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client -> Server: claim a ranked reward by its key.
 */
public record RankedClaimPacket(int key) implements class_8710 {

    /**
     * RankedPackets registers this id as a client-to-server type.
     */
    public static final class_8710.class_9154<RankedClaimPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "ranked_claim"));
    public static final class_9139<class_9129, RankedClaimPacket> CODEC =
            class_9139.method_56437((buf, p) -> buf.method_10804(p.key), buf -> new RankedClaimPacket(buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
