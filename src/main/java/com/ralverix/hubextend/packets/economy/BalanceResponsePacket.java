/*
 * Carries one long balance. Its codec writes that long and reads it back with readLong, so the
 * payload is exactly one 8-byte value.
 */
package com.ralverix.hubextend.packets.economy;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BalanceResponsePacket(long balance) implements class_8710 {

    public static final class_8710.class_9154<BalanceResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "balance_response"));

    /**
     * The writer and reader must stay in step. Any field added later needs a matching write and
     * read in the same order and width.
     */
    public static final class_9139<class_9129, BalanceResponsePacket> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, BalanceResponsePacket p) -> buf.method_52974(p.balance),
                    (class_9129 buf) -> new BalanceResponsePacket(buf.readLong())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
