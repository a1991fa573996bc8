/*
 * Sends the client's list of chunk positions whose claims should be deleted. CODEC writes the
 * count and then an x, z pair per chunk, and the reader reads the same count and pairs back.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// ─── Клиент → сервер: запрос удаления клеймов в чанках ───────────────────────

public record DeleteClaimRequestPacket(List<ChunkPos> chunks) implements class_8710 {

    public record ChunkPos(int x, int z) {}

    public static final class_2960 ID = class_2960.method_60655("customclaim", "delete_claim_request");

    public static final class_8710.class_9154<DeleteClaimRequestPacket> TYPE =
            new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, DeleteClaimRequestPacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        buf.method_10804(pkt.chunks().size());
                        for (ChunkPos p : pkt.chunks()) {
                            buf.method_53002(p.x());
                            buf.method_53002(p.z());
                        }
                    },
                    buf -> {
                        int size = buf.method_10816();
                        // Each pair costs 8 bytes (two readInt calls), so the initial capacity is
                        // capped by what the buffer can still hold. A claimed size of 1,000,000
                        // with 80 readable bytes reserves only 10 slots. The loop still runs size
                        // times, and reading past the end throws.
                        List<ChunkPos> list = new ArrayList<>(Math.min(size, buf.readableBytes() / 8));
                        for (int i = 0; i < size; i++) {
                            list.add(new ChunkPos(buf.readInt(), buf.readInt()));
                        }
                        return new DeleteClaimRequestPacket(list);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
