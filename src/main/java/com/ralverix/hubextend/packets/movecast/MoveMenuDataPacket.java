/*
 * Carries a Pokemon entity id and its list of moves, each with a name, a type and the cooldown
 * ticks left. The list is sent as a count followed by three fields per move, and read() rebuilds
 * it in the same order.
 */
package com.ralverix.hubextend.packets.movecast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * SERVER → CLIENT. Carries the move metadata (name, type, current cooldown
 * remaining in ticks) for the selected Pokemon.
 */
public record MoveMenuDataPacket(int entityId, List<MoveInfo> moves) implements class_8710 {

    /** @param name   display label
     *  @param type   type name
     *  @param cooldownTicks  remaining cooldown in ticks
     */
    public record MoveInfo(String name, String type, int cooldownTicks) {}

    /**
     * Payload id in the "hubextend" namespace, registered as server-to-client by MoveCastPackets.
     */
    public static final class_8710.class_9154<MoveMenuDataPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("hubextend", "mc_menu_data"));

    public static final class_9139<class_9129, MoveMenuDataPacket> CODEC =
            class_9139.method_56437(MoveMenuDataPacket::write, MoveMenuDataPacket::read);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * moves must not be null, since its size is written first as the entry count.
     */
    private static void write(class_9129 buf, MoveMenuDataPacket p) {
        buf.method_10804(p.entityId);
        buf.method_10804(p.moves.size());
        for (MoveInfo m : p.moves) {
            // A null name or type is sent as "", so the reader gets empty strings rather than
            // nulls.
            buf.method_10814(m.name() == null ? "" : m.name());
            buf.method_10814(m.type() == null ? "" : m.type());
            buf.method_10804(m.cooldownTicks());
        }
    }

    /**
     * The list is rebuilt from the count read off the wire, and the result is a mutable ArrayList.
     */
    private static MoveMenuDataPacket read(class_9129 buf) {
        int id = buf.method_10816();
        int n  = buf.method_10816();
        List<MoveInfo> moves = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so name is read before type, matching the
            // write order.
            moves.add(new MoveInfo(buf.method_19772(), buf.method_19772(), buf.method_10816()));
        }
        return new MoveMenuDataPacket(id, moves);
    }
}
