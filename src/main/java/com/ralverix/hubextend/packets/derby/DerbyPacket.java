/*
 * Server-to-client derby payload carrying an opcode, three ints, three floats, a text string, an
 * int array and a list of names. Before encoding, write sends null fields as empty values and caps
 * each variable part: text at 256 characters, data at 64 entries, and names at 10 entries of at
 * most 32 characters each. read applies the same count caps when decoding. at() gives
 * bounds-checked access to the decoded int array.
 */
package com.ralverix.hubextend.packets.derby;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DerbyPacket(int op, int a, int b, int c, float f1, float f2, float f3,
                          String text, int[] data, List<String> names) implements class_8710 {

    public static final class_8710.class_9154<DerbyPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customminigames", "derby2"));

    public static final class_9139<class_9129, DerbyPacket> CODEC = class_9139.method_56437(
            DerbyPacket::write, DerbyPacket::read);

    private static void write(class_9129 buf, DerbyPacket p) {
        buf.method_10804(p.op);
        buf.method_10804(p.a);
        buf.method_10804(p.b);
        buf.method_10804(p.c);
        buf.method_52941(p.f1);
        buf.method_52941(p.f2);
        buf.method_52941(p.f3);

        String t = p.text == null ? "" : p.text;
        // Cutting the text first means the string handed to the encoder never exceeds the 256
        // limit passed alongside it. For example, a 300-character text goes out as its first 256
        // characters.
        if (t.length() > 256) t = t.substring(0, 256);
        buf.method_10788(t, 256);

        int[] d = p.data == null ? new int[0] : p.data;
        // The count written is the capped one, so reader and writer agree on how many values
        // follow. A 100-entry array arrives as its first 64 entries.
        int n = Math.min(64, d.length);
        buf.method_10804(n);
        for (int i = 0; i < n; i++) buf.method_10804(d[i]);

        List<String> names = p.names == null ? List.of() : p.names;
        int m = Math.min(10, names.size());
        buf.method_10804(m);
        for (int i = 0; i < m; i++) {
            // A null name is sent as an empty string, and each name is cut to 32 characters, the
            // same limit read passes when decoding.
            String s = names.get(i) == null ? "" : names.get(i);
            buf.method_10788(s.length() > 32 ? s.substring(0, 32) : s, 32);
        }
    }

    private static DerbyPacket read(class_9129 buf) {
        int op = buf.method_10816();
        int a = buf.method_10816();
        int b = buf.method_10816();
        int c = buf.method_10816();
        float f1 = buf.readFloat();
        float f2 = buf.readFloat();
        float f3 = buf.readFloat();
        String text = buf.method_10800(256);

        // Capping the received count before allocating bounds the array at 64 entries, whatever
        // count the buffer announces.
        int n = Math.min(64, buf.method_10816());
        int[] d = new int[n];
        for (int i = 0; i < n; i++) d[i] = buf.method_10816();

        int m = Math.min(10, buf.method_10816());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < m; i++) names.add(buf.method_10800(32));

        return new DerbyPacket(op, a, b, c, f1, f2, f3, text, d, names);
    }

    /**
     * Returns data[i] only when the array exists and i is in range; otherwise it returns def. For
     * example, at(5, -1) on a 3-entry array gives -1.
     */
    public int at(int i, int def) {
        return data != null && i >= 0 && i < data.length ? data[i] : def;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
