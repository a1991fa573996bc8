/*
 * Client-to-server derby input payload holding an opcode, a session number and three integer
 * arguments. The encoder writes the five fields in declaration order, and the decoder reads them
 * back in the same order.
 */
package com.ralverix.hubextend.packets.derby;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DerbyInputPacket(int op, int session, int a, int b, int c) implements class_8710 {
    public static final class_8710.class_9154<DerbyInputPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customminigames", "derby2_in"));
    public static final class_9139<class_9129, DerbyInputPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, DerbyInputPacket p) -> {
                // The decoder lambda below reads fields in exactly this order. Reordering here
                // without mirroring it there would shift every later field into the wrong
                // component.
                buf.method_10804(p.op);
                buf.method_10804(p.session);
                buf.method_10804(p.a);
                buf.method_10804(p.b);
                buf.method_10804(p.c);
            },
            (class_9129 buf) -> new DerbyInputPacket(buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
