/*
 * Returns an outcome per chunk under the customclaim:claim_chunk_response id. Each ChunkResult
 * holds chunk coordinates, a ResultType and an owner name. The codec writes a count and then, for
 * each result, two ints, the result's enum name and the owner name; the decoder rebuilds them in
 * the same order.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Server -> Klient
public record ClaimChunkResponsePacket(List<ChunkResult> results) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "claim_chunk_response");
    public static final class_8710.class_9154<ClaimChunkResponsePacket> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, ClaimChunkResponsePacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.results().size());
                for (ChunkResult r : pkt.results()) {
                    buf.method_53002(r.chunkX());
                    buf.method_53002(r.chunkZ());
                    buf.method_10814(r.result().name());
                    // A null owner name is written as "", so it arrives as the empty string and
                    // never as null.
                    buf.method_10814(r.ownerName() != null ? r.ownerName() : "");
                }
            },
            buf -> {
                int size = buf.method_10816();
                // The divisor 10 covers the two four-byte ints plus the two strings; a count of
                // 500 with 60 readable bytes gives a capacity of 6.
                List<ChunkResult> list = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes() / 10)));
                for (int i = 0; i < size; i++) {
                    // The result travels by name and is restored with ResultType.valueOf, which
                    // throws IllegalArgumentException for an unknown name. Renaming a constant
                    // therefore breaks decoding, while reordering constants does not. Arguments
                    // are evaluated left to right, which keeps the reads in wire order.
                    list.add(new ChunkResult(
                            buf.readInt(), buf.readInt(),
                            ResultType.valueOf(buf.method_19772()),
                            buf.method_19772()
                    ));
                }
                return new ClaimChunkResponsePacket(list);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record ChunkResult(int chunkX, int chunkZ, ResultType result, String ownerName) {}

    public enum ResultType {
        SUCCESS, OVERLAPPING, ALREADY_YOURS, MAX_EXCEEDED, CANCELLED, ERROR
    }
}
