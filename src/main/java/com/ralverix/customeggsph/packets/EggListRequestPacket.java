/*
 * Signals a request for the egg list and carries no data. CODEC's writer emits nothing, and its
 * reader ignores the buffer and returns a new empty record. Every instance returns the same TYPE,
 * built from ID.
 */
package com.ralverix.customeggsph.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** El cliente pide la lista de eggs con su estado. Sin contenido. */
public record EggListRequestPacket() implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_list_request");
    public static final class_8710.class_9154<EggListRequestPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggListRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> { },
            buf -> new EggListRequestPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
