/*
 * Server-to-client sync of a Pokemon's current target. Three ints are sent in the order pokemonId,
 * targetId, kind, and read() takes them back in that order.
 */
package com.ralverix.hubextend.packets.movecast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * SERVER → CLIENT. Sync the active target of a Pokemon.
 */
public record MoveTargetPacket(int pokemonId, int targetId, int kind)
        implements class_8710 {

    public static final class_8710.class_9154<MoveTargetPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("hubextend", "mc_target"));

    public static final class_9139<class_9129, MoveTargetPacket> CODEC =
            class_9139.method_56437(MoveTargetPacket::write, MoveTargetPacket::read);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    private static void write(class_9129 buf, MoveTargetPacket p) {
        buf.method_10804(p.pokemonId);
        // targetId uses a different write call from the other two fields, so read() has to use
        // readInt at this position; mixing the calls would shift every later field.
        buf.method_53002(p.targetId);
        buf.method_10804(p.kind);
    }

    private static MoveTargetPacket read(class_9129 buf) {
        return new MoveTargetPacket(buf.method_10816(), buf.readInt(), buf.method_10816());
    }
}
