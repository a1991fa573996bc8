package com.ralverix.hubextend.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C session command for the PokeAttack minigames: an op code (OP_* in PokeMiniPackets), the session id,
 * an entity id, two int fields, a float value and an optional int array (at most 64 entries are read).
 *
 * One record with a small op + explicit int fields keeps the codec trivial.
 */
public record PokeMiniPacket(int op, int session, int entity, int a, int b, float value, int[] data)
        implements class_8710 {

    public static final class_8710.class_9154<PokeMiniPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_mini"));

    public static final class_9139<class_9129, PokeMiniPacket> CODEC =
            class_9139.method_56437(PokeMiniPacket::write, PokeMiniPacket::read);

    /**
     * For commands with no array payload; the empty array is written as a zero count.
     */
    public static PokeMiniPacket of(int op, int session, int entity, int a, int b, float value) {
        return new PokeMiniPacket(op, session, entity, a, b, value, new int[0]);
    }

    private static void write(class_9129 buf, PokeMiniPacket p) {
        buf.method_10804(p.op);
        buf.method_10804(p.session);
        buf.method_10804(p.entity);
        buf.method_10804(p.a);
        buf.method_10804(p.b);
        buf.method_52941(p.value);
        // A null array is sent as zero entries, so a decoded packet always has a non-null data
        // array.
        int[] d = p.data == null ? new int[0] : p.data;
        buf.method_10804(d.length);
        for (int x : d) buf.method_10804(x);
    }

    private static PokeMiniPacket read(class_9129 buf) {
        int op = buf.method_10816();
        int session = buf.method_10816();
        int entity = buf.method_10816();
        int a = buf.method_10816();
        int b = buf.method_10816();
        // Read in the same position the writer puts value: after b and before the array count.
        float value = buf.readFloat();
        // Caps the array at 64 entries, bounding the allocation made from a count the sender
        // chose. Entries past the cap are still read so the rest of the packet stays aligned.
        int count = buf.method_10816();
        int n = Math.min(64, count);
        int[] d = new int[n];
        for (int i = 0; i < n; i++) d[i] = buf.method_10816();
        for (int i = n; i < count; i++) buf.method_10816();
        return new PokeMiniPacket(op, session, entity, a, b, value, d);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
