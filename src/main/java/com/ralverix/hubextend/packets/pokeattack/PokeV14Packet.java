/*
 * Defines the "pa_v14" server-to-client payload, which holds one int that its codec writes as a
 * var-int.
 */
package com.ralverix.hubextend.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C payload carrying a single version number under the id "pa_v14".
 */
public record PokeV14Packet(int version) implements class_8710 {
    public static final class_8710.class_9154<PokeV14Packet> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_v14"));
    /**
     * The codec is registered as server-to-client in PokeMiniPackets.registerTypes, paired with
     * TYPE so that pa_v14 decodes into this record.
     */
    public static final class_9139<class_9129, PokeV14Packet> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, PokeV14Packet p) -> buf.method_10804(p.version),
                    (class_9129 buf) -> new PokeV14Packet(buf.method_10816()));
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
