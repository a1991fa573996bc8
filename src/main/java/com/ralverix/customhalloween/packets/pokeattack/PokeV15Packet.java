/*
 * Holds one int version, sent as a single varint under the id hubextend:pa_v15. The pa_v12, pa_v13
 * and pa_v14 records share the same layout, so a receiver relies on the id to know which token
 * arrived.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Version token on channel pa_v15. */
public record PokeV15Packet(int version) implements class_8710 {
    public static final class_8710.class_9154<PokeV15Packet> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_v15"));
    public static final class_9139<class_9129, PokeV15Packet> CODEC = class_9139.method_56437(
            (buf, p) -> buf.method_10804(p.version),
            buf -> new PokeV15Packet(buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
