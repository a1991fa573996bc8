/*
 * Asks for data around a chunk under the customclaim:claim_map_request id, carrying a centre
 * chunkX, chunkZ and a radiusChunks value.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Klient → server: jag vill ha claim-data runt chunken jag står på
public record ClaimMapRequestPacket(int chunkX, int chunkZ, int radiusChunks) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "claim_map_request");
    public static final class_8710.class_9154<ClaimMapRequestPacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * The three values are read with readInt, so the payload is twelve bytes in the order chunkX,
     * chunkZ, radiusChunks. The decoder passes them to the constructor in that order, and the
     * radius is not checked or clamped here.
     */
    public static final class_9139<class_2540, ClaimMapRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_53002(pkt.chunkX());
                buf.method_53002(pkt.chunkZ());
                buf.method_53002(pkt.radiusChunks());
            },
            (buf) -> new ClaimMapRequestPacket(
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
