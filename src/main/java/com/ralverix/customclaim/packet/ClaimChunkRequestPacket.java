/*
 * Sends a list of chunk coordinates under the customclaim:claim_chunk_request id. The list is
 * written as a count from method_10804 followed by an x, z pair per chunk. It is decoded back into
 * ChunkPos records in the same order.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Klient -> Server
public record ClaimChunkRequestPacket(List<ChunkPos> chunks) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "claim_chunk_request");
    public static final class_8710.class_9154<ClaimChunkRequestPacket> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, ClaimChunkRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.chunks().size());
                for (ChunkPos p : pkt.chunks()) {
                    buf.method_53002(p.x());
                    buf.method_53002(p.z());
                }
            },
            buf -> {
                int size = buf.method_10816();
                // Each entry is two readInt values, eight bytes, so the starting capacity is
                // capped at readable bytes / 8. For example, a count of 1000 with 24 readable
                // bytes gives 3.
                List<ChunkPos> list = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes() / 8)));
                for (int i = 0; i < size; i++) {
                    list.add(new ChunkPos(buf.readInt(), buf.readInt()));
                }
                return new ClaimChunkRequestPacket(list);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record ChunkPos(int x, int z) {}
}
