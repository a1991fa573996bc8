/*
 * Encodes and decodes one party member snapshot and the lists that the fuse packets share. An
 * entry writes its present flag first and its other fields only when present. Lists are written as
 * a count followed by the elements, and every count that is read goes through count, which rejects
 * values that cannot fit in the remaining bytes.
 */
package com.ralverix.hubextend.packets.shine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_9129;

/**
 * 队伍中一只宝可梦的快照，所有光之环数据包共用。
 *  - {@link #present()}：该格是否有宝可梦；
 *  - {@link #aspects()}：当前外观（Aspect）键名列表；
 *  - {@link #valid()}：该宝可梦是否满足所处环节的校验条件。
 */
public record ShinePartyEntry(
        boolean present,
        String species,
        String name,
        String clean,
        int level,
        boolean shiny,
        boolean valid,
        List<String> aspects) {

    /**
     * read returns this object for every absent slot, so all absent entries share this one
     * instance.
     */
    public static final ShinePartyEntry EMPTY = new ShinePartyEntry(false, "", "", "", 0, false, false, List.of());

    public static void write(class_9129 b, ShinePartyEntry e) {
        b.method_52964(e.present());
        // An absent entry is written as the flag alone and its other fields are dropped, so it
        // reads back as EMPTY whatever they held.
        if (!e.present()) return;
        b.method_10814(e.species());
        b.method_10814(e.name());
        b.method_10814(e.clean());
        b.method_10804(e.level());
        b.method_52964(e.shiny());
        b.method_52964(e.valid());
        b.method_10804(e.aspects().size());
        for (String a : e.aspects()) b.method_10814(a);
    }

    public static ShinePartyEntry read(class_9129 b) {
        // Mirrors write: a false flag means no further bytes belong to this entry.
        if (!b.readBoolean()) return EMPTY;
        String species = b.method_19772();
        String name = b.method_19772();
        String clean = b.method_19772();
        int level = b.method_10816();
        boolean shiny = b.readBoolean();
        boolean valid = b.readBoolean();
        int n = count(b);
        List<String> aspects = new ArrayList<>(n);
        for (int i = 0; i < n; i++) aspects.add(b.method_19772());
        return new ShinePartyEntry(true, species, name, clean, level, shiny, valid, aspects);
    }

    public static void writeList(class_9129 b, List<ShinePartyEntry> list) {
        b.method_10804(list.size());
        for (ShinePartyEntry e : list) write(b, e);
    }

    public static List<ShinePartyEntry> readList(class_9129 b) {
        int n = count(b);
        List<ShinePartyEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(read(b));
        return list;
    }

    /** 字符串列表（用于环节说明行）写入。 */
    public static void writeStrings(class_9129 b, List<String> list) {
        b.method_10804(list.size());
        for (String s : list) b.method_10814(s);
    }

    /** 字符串列表读取。 */
    public static List<String> readStrings(class_9129 b) {
        int n = count(b);
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(b.method_19772());
        return list;
    }

    /** 读取元素数量；每个元素至少占一个字节。 */
    private static int count(class_9129 b) {
        int n = b.method_10816();
        // Rejecting negative or oversized counts here keeps read, readList and readStrings from
        // allocating for counts the buffer cannot hold; for example, 1,000 with 40 bytes left
        // throws. Zero passes and gives an empty list.
        if (n < 0 || n > b.readableBytes()) {
            throw new IllegalArgumentException("Invalid element count: " + n);
        }
        return n;
    }
}
