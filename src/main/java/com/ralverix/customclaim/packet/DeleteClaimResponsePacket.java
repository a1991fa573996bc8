/*
 * Returns one outcome per requested chunk to the client: the chunk coordinates, a result kind and
 * an owner name. CODEC writes a count, then for each result the two coordinates, the enum's name
 * and the owner name, and the reader takes the constructor arguments in that same left-to-right
 * order.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record DeleteClaimResponsePacket(List<ChunkDeleteResult> results) implements class_8710 {

    public enum DeleteResultType { DELETED, NOT_YOUR_CLAIM, NO_CLAIM, NO_PERMISSION, ERROR }

    public record ChunkDeleteResult(int chunkX, int chunkZ, DeleteResultType result, String ownerName) {}

    public static final class_2960 ID = class_2960.method_60655("customclaim", "delete_claim_response");

    public static final class_8710.class_9154<DeleteClaimResponsePacket> TYPE =
            new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, DeleteClaimResponsePacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        buf.method_10804(pkt.results().size());
                        for (ChunkDeleteResult r : pkt.results()) {
                            buf.method_53002(r.chunkX());
                            buf.method_53002(r.chunkZ());
                            // The result travels by constant name and is decoded with valueOf.
                            // Reordering DeleteResultType does no harm, but renaming a constant
                            // makes valueOf throw IllegalArgumentException on the receiving side.
                            buf.method_10814(r.result().name());
                            // A null owner name is sent as an empty string, so decoded results
                            // never hold null in this field.
                            buf.method_10814(r.ownerName() != null ? r.ownerName() : "");
                        }
                    },
                    buf -> {
                        int size = buf.method_10816();
                        List<ChunkDeleteResult> list = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            list.add(new ChunkDeleteResult(
                                    buf.readInt(),
                                    buf.readInt(),
                                    DeleteResultType.valueOf(buf.method_19772()),
                                    buf.method_19772()
                            ));
                        }
                        return new DeleteClaimResponsePacket(list);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
