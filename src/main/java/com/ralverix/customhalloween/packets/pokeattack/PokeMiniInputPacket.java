package com.ralverix.customhalloween.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client -> server: a minigame input. {@code op} is one of the IN_* codes in
 * {@link PokeMiniPackets}; all fields are sent as varints.
 */
public record PokeMiniInputPacket(int op, int session, int a, int b) implements class_8710 {

    /**
     * This is the only payload in the package sent from client to server, so it is registered
     * under playC2S.
     */
    public static final class_8710.class_9154<PokeMiniInputPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_mini_in"));

    /**
     * All four fields are varints in op, session, a, b order, and negative values take five bytes
     * each.
     */
    public static final class_9139<class_9129, PokeMiniInputPacket> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.op);
                buf.method_10804(p.session);
                buf.method_10804(p.a);
                buf.method_10804(p.b);
            },
            buf -> new PokeMiniInputPacket(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
