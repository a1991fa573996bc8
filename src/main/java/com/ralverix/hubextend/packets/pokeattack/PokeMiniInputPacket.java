package com.ralverix.hubextend.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C→S: a participant's input on a prompt session. op = one of the IN_* codes, session = the prompt it
 *  answers, a/b = payload. */
public record PokeMiniInputPacket(int op, int session, int a, int b) implements class_8710 {
    public static final class_8710.class_9154<PokeMiniInputPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_mini_in"));
    public static final class_9139<class_9129, PokeMiniInputPacket> CODEC =
            class_9139.method_56437((class_9129 buf, PokeMiniInputPacket p) -> {
                        // Field order here must match the constructor order in the reader below;
                        // Java evaluates the four reads left to right, so op is read first, then
                        // session, a, b.
                        buf.method_10804(p.op); buf.method_10804(p.session);
                        buf.method_10804(p.a); buf.method_10804(p.b);
                    },
                    (class_9129 buf) -> new PokeMiniInputPacket(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816()));

    /**
     * Returns the shared TYPE, whose id is registered for client-to-server only.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
