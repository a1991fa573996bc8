/*
 * Generic message of an op code, three ints, one text, an int array and a string list, registered
 * by HungerPackets as server-to-client. write replaces nulls with empty values and caps sizes
 * (text 256 chars, 64 ints, 24 strings of 160 chars), and read applies the same count caps. at and
 * str give indexed access that falls back to a default instead of throwing.
 */
package com.ralverix.hubextend.packets.hunger;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HungerPacket(int op, int a, int b, int c, String text, int[] data, List<String> strs)
        implements class_8710 {

    public static final class_8710.class_9154<HungerPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customminigames", "hunger"));

    public static final class_9139<class_9129, HungerPacket> CODEC =
            class_9139.method_56437(HungerPacket::write, HungerPacket::read);

    private static void write(class_9129 buf, HungerPacket p) {
        buf.method_10804(p.op);
        buf.method_10804(p.a);
        buf.method_10804(p.b);
        buf.method_10804(p.c);

        String t = p.text == null ? "" : p.text;
        // Text is cut to 256 characters before method_10788 so it fits the limit passed to that
        // call and to method_10800 on the read side.
        if (t.length() > 256) t = t.substring(0, 256);
        buf.method_10788(t, 256);

        int[] d = p.data == null ? new int[0] : p.data;
        // Only the first 64 ints are sent; for example a 100-element array goes out as count 64
        // followed by d[0] to d[63].
        int n = Math.min(64, d.length);
        buf.method_10804(n);
        for (int i = 0; i < n; i++) buf.method_10804(d[i]);

        List<String> s = p.strs == null ? List.of() : p.strs;
        int m = Math.min(24, s.size());
        buf.method_10804(m);
        for (int i = 0; i < m; i++) {
            // Each string is null-filled and cut to 160 characters, matching the 160 limit used by
            // read.
            String x = s.get(i) == null ? "" : s.get(i);
            buf.method_10788(x.length() > 160 ? x.substring(0, 160) : x, 160);
        }
    }

    private static HungerPacket read(class_9129 buf) {
        int op = buf.method_10816();
        int a = buf.method_10816();
        int b = buf.method_10816();
        int c = buf.method_10816();
        String t = buf.method_10800(256);

        // Applies the same 64 cap as write.
        int n = Math.min(64, buf.method_10816());
        int[] d = new int[n];
        for (int i = 0; i < n; i++) d[i] = buf.method_10816();

        int m = Math.min(24, buf.method_10816());
        List<String> s = new ArrayList<>();
        for (int i = 0; i < m; i++) s.add(buf.method_10800(160));

        return new HungerPacket(op, a, b, c, t, d, s);
    }

    /**
     * Returns def when data is null or the index is negative or past the end; for example at(5,
     * -1) on a three-element array gives -1. str also returns def for a null element.
     */
    public int at(int i, int def) { return data != null && i >= 0 && i < data.length ? data[i] : def; }
    public String str(int i, String def) { return strs != null && i >= 0 && i < strs.size() && strs.get(i) != null ? strs.get(i) : def; }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
