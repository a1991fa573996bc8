package com.ralverix.hubextend.packets.movecast;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * CLIENT -> SERVER. Cast move {@code slot} of the Pokemon {@code pokemonEntityId},
 * targeting either an entity or a block position as told by {@code targetKind}.
 * A missing {@link #targetBlock} is sent as the origin.
 */
public record MoveCastPacket(
        int pokemonEntityId,
        int slot,
        int targetKind,
        int targetEntityId,
        class_2338 targetBlock
) implements class_8710 {

    public static final class_8710.class_9154<MoveCastPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("hubextend", "mc_cast"));

    public static final class_9139<class_9129, MoveCastPacket> CODEC =
            class_9139.method_56437(MoveCastPacket::write, MoveCastPacket::read);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Field order must match read. Changing one without the other misaligns every later field.
     */
    private static void write(class_9129 buf, MoveCastPacket p) {
        buf.method_10804(p.pokemonEntityId);
        buf.method_10804(p.slot);
        buf.method_10804(p.targetKind);
        buf.method_10804(p.targetEntityId);
        // Null becomes the origin, so read never returns null. A receiver can't tell a missing
        // block from a real origin target, and must rely on targetKind.
        buf.method_10807(p.targetBlock == null ? class_2338.field_10980 : p.targetBlock);
    }

    private static MoveCastPacket read(class_9129 buf) {
        // Arguments are evaluated left to right, matching the write order.
        return new MoveCastPacket(
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10811()
        );
    }
}
