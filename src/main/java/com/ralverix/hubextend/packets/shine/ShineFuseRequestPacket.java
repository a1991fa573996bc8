/*
 * Carries a client-to-server request listing the slot indices chosen for a fuse, encoded as a
 * count followed by one value per slot. CODEC routes encoding through write and decoding through
 * read, and method_56479 returns TYPE to identify the payload under the phshine namespace.
 */
package com.ralverix.hubextend.packets.shine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S 发起光之环融合，{@link #slots()} 为参与融合的格子下标。
 */
public record ShineFuseRequestPacket(List<Integer> slots) implements class_8710 {

    public static final class_8710.class_9154<ShineFuseRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("phshine", "fuse_request"));

    public static final class_9139<class_9129, ShineFuseRequestPacket> CODEC = class_9139.method_56437(
            (b, p) -> write(b, p), b -> read(b)
    );

    private static void write(class_9129 b, ShineFuseRequestPacket p) {
        b.method_10804(p.slots().size());
        for (int s : p.slots()) b.method_10804(s);
    }

    private static ShineFuseRequestPacket read(class_9129 b) {
        int n = b.method_10816();
        // Each slot takes at least one byte, so a count that is negative or larger than the bytes
        // left is rejected before any list is allocated; for example, a count of 500 with 12
        // readable bytes throws.
        if (n < 0 || n > b.readableBytes()) {
            throw new IllegalArgumentException("Invalid slot count: " + n);
        }
        List<Integer> slots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) slots.add(b.method_10816());
        return new ShineFuseRequestPacket(slots);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
