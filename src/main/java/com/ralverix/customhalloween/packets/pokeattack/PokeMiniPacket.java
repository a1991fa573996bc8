/*
 * Encodes a minigame event from server to client. Five ints are written as varints, then a float
 * value, then a varint count followed by that many varint data entries. of builds an event with no
 * data, and write sends every entry. read keeps at most the first 64 entries but still consumes
 * the rest, so the buffer is left at the end of the packet.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server -> client minigame event; at most 64 {@code data} entries are read. */
public record PokeMiniPacket(
        int op, int session, int entity, int a, int b, float value, int[] data
) implements class_8710 {

    public static final class_8710.class_9154<PokeMiniPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_mini"));

    public static PokeMiniPacket of(int op, int session, int entity, int a, int b, float value) {
        return new PokeMiniPacket(op, session, entity, a, b, value, new int[0]);
    }

    public static final class_9139<class_9129, PokeMiniPacket> CODEC = class_9139.method_56437(
            (buf, p) -> write(buf, p),
            buf -> read(buf)
    );

    private static void write(class_9129 buf, PokeMiniPacket p) {
        buf.method_10804(p.op);
        buf.method_10804(p.session);
        buf.method_10804(p.entity);
        buf.method_10804(p.a);
        buf.method_10804(p.b);
        buf.method_52941(p.value);
        // A null data array is written as a zero count, so it reads back as an empty array and
        // never as null.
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
        float value = buf.readFloat();
        int sent = buf.method_10816();
        int n = Math.min(64, sent);
        int[] d = new int[n];
        for (int i = 0; i < n; i++) d[i] = buf.method_10816();
        // Entries past the cap must still be read so no bytes are left behind. With 70 sent, the
        // first 64 are kept and the last 6 are read and discarded.
        for (int i = n; i < sent; i++) buf.method_10816();
        return new PokeMiniPacket(op, session, entity, a, b, value, d);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
