/*
 * Carries the server's possession state to the client: the possessed entity id, a flag word, an
 * actions word and the view angles. The decoder reads each field in the order the encoder writes
 * it.
 */
package com.ralverix.hubextend.packets.possess;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PossessStatePacket(int entityId, int flags, int actions,
                                 float yaw, float pitch) implements class_8710 {

    public static final class_8710.class_9154<PossessStatePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "possess_state"));
    public static final class_9139<class_9129, PossessStatePacket> CODEC = class_9139.method_56437(
            (b, v) -> {
                b.method_53002(v.entityId);
                b.method_10804(v.flags);
                b.method_10804(v.actions);
                b.method_52941(v.yaw);
                b.method_52941(v.pitch);
            },
            b -> new PossessStatePacket(b.readInt(), b.method_10816(), b.method_10816(),
                    b.readFloat(), b.readFloat()));

    /**
     * Returns a fixed state with entityId -1 and every other field zero, building a new record on
     * each call.
     */
    public static PossessStatePacket stop() { return new PossessStatePacket(-1, 0, 0, 0f, 0f); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
