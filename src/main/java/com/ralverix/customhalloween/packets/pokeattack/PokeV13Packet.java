/*
 * Carries one int version, written as one varint and read back as one, under the id
 * hubextend:pa_v13. Apart from that id it matches the pa_v12, pa_v14 and pa_v15 records, so the
 * type alone distinguishes them.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Version token on channel pa_v13. */
public record PokeV13Packet(int version) implements class_8710 {
    public static final class_8710.class_9154<PokeV13Packet> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_v13"));
    public static final class_9139<class_9129, PokeV13Packet> CODEC = class_9139.method_56437(
            (buf, p) -> buf.method_10804(p.version),
            buf -> new PokeV13Packet(buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
