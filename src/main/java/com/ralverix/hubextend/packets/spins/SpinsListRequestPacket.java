/*
 * Asks for the spin list; the codec writes nothing, and decoding builds a new empty record, so the
 * packet type alone carries the meaning.
 */
package com.ralverix.hubextend.packets.spins;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Request for the spins list; carries no data. */
public record SpinsListRequestPacket() implements class_8710 {

    public static final class_8710.class_9154<SpinsListRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customspins", "spins_list_request"));
    public static final class_9139<class_9129, SpinsListRequestPacket> CODEC =
            class_9139.method_56437((buf, p) -> {
            }, buf -> new SpinsListRequestPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
