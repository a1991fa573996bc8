package com.ralverix.hubextend.packets.tradelegendary;

import net.minecraft.class_9129;

/**
 * One party slot as the screen needs it: a present Pokemon (allowed for the trade or not), or an
 * empty slot. Shared by {@link TradeOpenDataPacket} and {@link TradeResultPacket}; an empty slot
 * is written as a single false flag.
 */
public record TradePartyEntry(
        boolean present,
        String species,
        String name,
        int level,
        boolean shiny,
        boolean allowed,
        java.util.List<String> aspects
) {

    /**
     * read() returns this for every empty slot, so all empty entries are one shared instance.
     */
    public static final TradePartyEntry EMPTY = new TradePartyEntry(false, "", "", 0, false, false, java.util.List.of());

    public static void write(class_9129 buf, TradePartyEntry e) {
        buf.method_52964(e.present());
        // An absent entry's other fields are never sent, so it always reads back as EMPTY whatever
        // it held.
        if (!e.present()) return;
        buf.method_10814(e.species());
        buf.method_10814(e.name());
        buf.method_10804(e.level());
        buf.method_52964(e.shiny());
        buf.method_52964(e.allowed());
        // The Pokemon's aspect strings, as a counted list.
        buf.method_10804(e.aspects().size());
        for (String a : e.aspects()) buf.method_10814(a);
    }

    public static TradePartyEntry read(class_9129 buf) {
        if (!buf.readBoolean()) return EMPTY;
        String species = buf.method_19772();
        String name = buf.method_19772();
        int level = buf.method_10816();
        boolean shiny = buf.readBoolean();
        boolean allowed = buf.readBoolean();
        int n = buf.method_10816();
        // Same capacity cap as readStrings(): bounded by the bytes left, and zero for a negative
        // count.
        java.util.List<String> aspects = new java.util.ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) aspects.add(buf.method_19772());
        // present is always true here, and aspects is a new mutable list.
        return new TradePartyEntry(true, species, name, level, shiny, allowed, aspects);
    }

    /**
     * Writes a count prefix, then each entry. Entries vary in size, so they can only be read in
     * sequence.
     */
    public static void writeList(class_9129 buf, java.util.List<TradePartyEntry> list) {
        buf.method_10804(list.size());
        for (TradePartyEntry e : list) write(buf, e);
    }

    public static java.util.List<TradePartyEntry> readList(class_9129 buf) {
        int n = buf.method_10816();
        java.util.List<TradePartyEntry> list = new java.util.ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) list.add(read(buf));
        return list;
    }
}
