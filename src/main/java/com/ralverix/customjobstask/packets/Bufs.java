/*
 * Shared helpers that the v3 payload codecs use for strings and lists. Strings are trimmed to a
 * length cap before writing. Lists go out as a count followed by each element, and the count is
 * clamped on both write and read, so a matching writer and reader agree on how many elements
 * follow.
 */
package com.ralverix.customjobstask.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_9129;

/**
 * Small helpers so v3 packets don't repeat the same length-prefix loops. Every
 * field that will be sent is clamped to a hard cap inside its writer.
 */
public final class Bufs {
    /**
     * Length bound for every string passed through writeStr and readStr; it is used both to trim
     * the string and as the bound handed to the buffer calls.
     */
    public static final int MAX_STR = 256;

    private Bufs() {}

    /**
     * Returns an empty string for null and otherwise at most the first max chars, so "abcdef" with
     * max 4 gives "abcd".
     */
    public static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    public static void writeStr(class_9129 buf, String s) {
        // Trimming first means the string passed never exceeds the same MAX_STR bound that readStr
        // uses on the other end.
        buf.method_10788(cut(s, MAX_STR), MAX_STR);
    }

    public static String readStr(class_9129 buf) {
        return buf.method_10800(MAX_STR);
    }

    public static <T> void writeList(class_9129 buf, List<T> list, int max, BiConsumer<class_9129, T> writer) {
        List<T> safe = list == null ? List.of() : list;
        // A list of 10 with max 3 writes count 3 and only its first three elements, and a null
        // list writes count 0 with nothing after it.
        int n = Math.min(safe.size(), max);
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            writer.accept(buf, safe.get(i));
        }
    }

    public static <T> List<T> readList(class_9129 buf, int max, Function<class_9129, T> reader) {
        // Clamps the received count into 0..max, so a negative count yields an empty list and a
        // larger one reads only max elements.
        int n = Math.max(0, Math.min(buf.method_10816(), max));
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(reader.apply(buf));
        }
        return out;
    }

    public static void writeStrList(class_9129 buf, List<String> list, int max) {
        writeList(buf, list, max, Bufs::writeStr);
    }

    public static List<String> readStrList(class_9129 buf, int max) {
        return readList(buf, max, Bufs::readStr);
    }
}
