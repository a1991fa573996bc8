/*
 * Carries a one-off possession command from client to server: an action code plus the id of the
 * entity it targets. The codec writes action first and entityId second, and the decoder reads them
 * back in that same order, so the two lambdas must change together.
 */
package com.ralverix.hubextend.packets.possess;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** {@link #action} is one of the {@code ACT_} constants in {@link PossessPackets}. */
public record PossessActionPacket(int action, int entityId) implements class_8710 {

    public static final class_8710.class_9154<PossessActionPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "possess_action"));
    public static final class_9139<class_9129, PossessActionPacket> CODEC = class_9139.method_56437(
            (b, v) -> {
                b.method_10804(v.action);
                b.method_53002(v.entityId);
            },
            b -> new PossessActionPacket(b.method_10816(), b.readInt()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
