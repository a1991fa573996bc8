/*
 * Sends an open flag and a list of spin entries, each with id, title, icon item, amount and reward
 * count. write and read must keep the same field order. Both sides bound the entry count by
 * MAX_SPINS, and read returns an unmodifiable copy of the list it built.
 */
package com.ralverix.hubextend.packets.spins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The list of spins, at most {@link #MAX_SPINS} entries. Each entry: id, display title, the
 * spin's icon item, its amount, and its number of rewards.
 */
public record SpinsListPacket(boolean open, List<Entry> spins) implements class_8710 {

    public static final int MAX_SPINS = 64;

    public record Entry(String id, String title, class_1799 icon, int amount, int rewards) {}

    public static final class_8710.class_9154<SpinsListPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customspins", "spins_list"));
    public static final class_9139<class_9129, SpinsListPacket> CODEC =
            class_9139.method_56437((buf, p) -> write(buf, p), buf -> read(buf));

    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void write(class_9129 buf, SpinsListPacket p) {
        buf.method_52964(p.open());
        List<Entry> list = p.spins() == null ? List.of() : p.spins();
        // Only the first MAX_SPINS entries are sent, and the count written matches them; a list of
        // 70 entries goes out as 64.
        int n = Math.min(MAX_SPINS, list.size());
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            Entry e = list.get(i);
            buf.method_10788(cut(e.id(), 64), 64);
            buf.method_10788(cut(e.title(), 96), 96);
            // A null icon is encoded as class_1799.field_8037, so each entry always writes an icon
            // for read to decode.
            class_1799.field_49268.encode(buf, e.icon() == null ? class_1799.field_8037 : e.icon());
            buf.method_10804(Math.max(0, e.amount()));
            buf.method_10804(Math.max(0, e.rewards()));
        }
    }

    private static SpinsListPacket read(class_9129 buf) {
        boolean open = buf.readBoolean();
        // The received count is clamped into 0..MAX_SPINS before the list is sized, so a count of
        // 500 reads only 64 entries and a negative count reads none.
        int n = Math.max(0, Math.min(MAX_SPINS, buf.method_10816()));
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.method_10800(64);
            String title = buf.method_10800(96);
            class_1799 icon = class_1799.field_49268.decode(buf);
            int amount = buf.method_10816();
            int rewards = buf.method_10816();
            list.add(new Entry(id, title, icon, amount, rewards));
        }
        return new SpinsListPacket(open, List.copyOf(list));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
