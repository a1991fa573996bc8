/*
 * Reads and writes strings, string lists, two map shapes and optional values on a class_2540
 * buffer, in matched write/read pairs. Each collection is written as a count from method_10804
 * followed by its entries. The matching reader reads the count with method_10816 and then that
 * many entries, so a reader must meet exactly the bytes its writer produced. Readers size their
 * containers with initialCapacity.
 */
package com.ralverix.collections.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2540;

public final class PacketBufferUtil {
    /**
     * The same length limit is passed to both the string write and the string read.
     */
    private static final int MAX_STRING = 32767;

    private PacketBufferUtil() {}

    /**
     * Caps the starting capacity by how many entries the remaining bytes could hold. Size 1000
     * with 40 readable bytes and minEntryBytes 5 gives 8, and a negative size gives 0. The
     * collection still grows if more entries are read.
     */
    private static int initialCapacity(class_2540 buf, int size, int minEntryBytes) {
        return Math.max(0, Math.min(size, buf.readableBytes() / minEntryBytes));
    }

    /** trygg för null */
    public static void writeString(class_2540 buf, String value) {
        // A null string is written as the empty string, so it reads back as "" and not as null.
        buf.method_10788(value == null ? "" : value, MAX_STRING);
    }

    public static String readString(class_2540 buf) {
        return buf.method_10800(MAX_STRING);
    }

    // ------- List<String> -------
    public static void writeStringList(class_2540 buf, List<String> list) {
        // A null list is written as count 0 and reads back as an empty list.
        buf.method_10804(list == null ? 0 : list.size());
        if (list != null) {
            for (String s : list) writeString(buf, s);
        }
    }

    public static List<String> readStringList(class_2540 buf) {
        int size = buf.method_10816();
        List<String> list = new ArrayList<>(initialCapacity(buf, size, 1));
        for (int i = 0; i < size; i++) list.add(readString(buf));
        return list;
    }

    // ------- Map<Integer, String> -------
    public static void writeIntStringMap(class_2540 buf, Map<Integer, String> map) {
        buf.method_10804(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<Integer, String> e : map.entrySet()) {
                buf.method_53002(e.getKey());
                writeString(buf, e.getValue());
            }
        }
    }

    /**
     * Entries go into a HashMap, so the written order is not kept and a repeated key keeps its
     * last value.
     */
    public static Map<Integer, String> readIntStringMap(class_2540 buf) {
        int size = buf.method_10816();
        Map<Integer, String> map = new HashMap<>(initialCapacity(buf, size, 5));
        for (int i = 0; i < size; i++) {
            int key = buf.readInt();
            String value = readString(buf);
            map.put(key, value);
        }
        return map;
    }

    // ------- Map<Double, List<String>> -------
    public static void writeDoubleStringListMap(class_2540 buf, Map<Double, List<String>> map) {
        buf.method_10804(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<Double, List<String>> e : map.entrySet()) {
                buf.method_52940(e.getKey());
                writeStringList(buf, e.getValue());
            }
        }
    }

    public static Map<Double, List<String>> readDoubleStringListMap(class_2540 buf) {
        int size = buf.method_10816();
        // Each entry starts with an eight-byte double from readDouble, followed by a string list;
        // the divisor 9 is that plus at least one byte.
        Map<Double, List<String>> map = new HashMap<>(initialCapacity(buf, size, 9));
        for (int i = 0; i < size; i++) {
            double key = buf.readDouble();
            List<String> value = readStringList(buf);
            map.put(key, value);
        }
        return map;
    }

    // ------- Nullable wrapper -------
    public static <T> void writeNullable(class_2540 buf, T value, BiConsumer<class_2540, T> writer) {
        // A boolean flag precedes the value. readNullable reads the flag and calls reader only
        // when it is true, otherwise returning null.
        buf.method_52964(value != null);
        if (value != null) writer.accept(buf, value);
    }

    public static <T> T readNullable(class_2540 buf, Function<class_2540, T> reader) {
        return buf.readBoolean() ? reader.apply(buf) : null;
    }
}
