/*
 * Encodes a total count and up to 128 lootbox entries, each with id, name component, category,
 * description, new flag, three counters, icon stack and capped lore and featured lists. write
 * normalizes before encoding: nulls become empty strings, empty components or the
 * class_1799.field_8037 stack, negative counters become 0, strings are cut to the limits passed to
 * method_10788, and lists are cut to the MAX_ constants. read reapplies those count caps and wraps
 * every list with List.copyOf, so decoded lists are unmodifiable. Field order in write and read
 * must stay identical.
 */
package com.ralverix.hubextend.packets.lootbox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LootBoxListDataPacket(int totalOwned, List<Entry> entries) implements class_8710 {

    /**
     * Caps shared by write and read: entries per packet, lore lines per entry and featured stacks
     * per entry.
     */
    public static final int MAX_ENTRIES = 128;
    public static final int MAX_LORE = 10;
    public static final int MAX_FEATURED = 3;

    public record Entry(
            String id,
            class_2561 name,
            String category,
            String description,
            boolean isNew,
            int owned,
            int totalOpened,
            int rewardCount,
            class_1799 icon,
            List<class_2561> lore,
            List<class_1799> featured) {
    }

    public static final class_8710.class_9154<LootBoxListDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("lootbox", "list_data"));

    public static final class_9139<class_9129, LootBoxListDataPacket> CODEC =
            class_9139.method_56437(LootBoxListDataPacket::write, LootBoxListDataPacket::read);

    /**
     * Returns "" for null, otherwise at most the first max characters; for example cut("abcdef",
     * 4) gives "abcd".
     */
    private static String cut(String v, int max) {
        if (v == null) return "";
        return v.length() <= max ? v : v.substring(0, max);
    }

    private static void write(class_9129 buf, LootBoxListDataPacket p) {
        // Negative totals are sent as 0.
        buf.method_10804(Math.max(0, p.totalOwned));
        List<Entry> list = p.entries == null ? List.of() : p.entries;
        // subList keeps only the first MAX_ENTRIES; for example 200 entries are written as count
        // 128 followed by the first 128.
        if (list.size() > MAX_ENTRIES) list = list.subList(0, MAX_ENTRIES);
        buf.method_10804(list.size());
        for (Entry e : list) {
            // Each cut length equals the limit passed to the write and to the matching
            // method_10800 call in read: 64 for id, 32 for category, 256 for description.
            buf.method_10788(cut(e.id(), 64), 64);
            // A null name is replaced by class_2561.method_43473() so the codec always receives a
            // value.
            class_8824.field_48540.encode(buf,
                    e.name() == null ? class_2561.method_43473() : e.name());
            buf.method_10788(cut(e.category(), 32), 32);
            buf.method_10788(cut(e.description(), 256), 256);
            buf.method_52964(e.isNew());
            buf.method_10804(Math.max(0, e.owned()));
            buf.method_10804(Math.max(0, e.totalOpened()));
            buf.method_10804(Math.max(0, e.rewardCount()));
            // A null icon is replaced by class_1799.field_8037 before encoding.
            class_1799.field_49268.encode(buf,
                    e.icon() == null ? class_1799.field_8037 : e.icon());

            // Lore and featured lists are truncated the same way as entries, to 10 and 3 items,
            // with each null element replaced before encoding.
            List<class_2561> lore = e.lore() == null ? List.of() : e.lore();
            if (lore.size() > MAX_LORE) lore = lore.subList(0, MAX_LORE);
            buf.method_10804(lore.size());
            for (class_2561 c : lore) {
                class_8824.field_48540.encode(buf, c == null ? class_2561.method_43473() : c);
            }

            List<class_1799> feat = e.featured() == null ? List.of() : e.featured();
            if (feat.size() > MAX_FEATURED) feat = feat.subList(0, MAX_FEATURED);
            buf.method_10804(feat.size());
            for (class_1799 s : feat) {
                class_1799.field_49268.encode(buf, s == null ? class_1799.field_8037 : s);
            }
        }
    }

    private static LootBoxListDataPacket read(class_9129 buf) {
        int totalOwned = buf.method_10816();
        // The count is clamped into 0..MAX_ENTRIES, so a negative count yields no entries and a
        // larger one yields at most 128.
        int n = Math.max(0, Math.min(MAX_ENTRIES, buf.method_10816()));
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.method_10800(64);
            class_2561 name = class_8824.field_48540.decode(buf);
            String category = buf.method_10800(32);
            String description = buf.method_10800(256);
            boolean isNew = buf.readBoolean();
            int owned = buf.method_10816();
            int totalOpened = buf.method_10816();
            int rewardCount = buf.method_10816();
            class_1799 icon = class_1799.field_49268.decode(buf);

            // Lore and featured counts are clamped to 0..MAX_LORE and 0..MAX_FEATURED the same
            // way.
            int nl = Math.max(0, Math.min(MAX_LORE, buf.method_10816()));
            List<class_2561> lore = new ArrayList<>(nl);
            for (int j = 0; j < nl; j++) {
                lore.add(class_8824.field_48540.decode(buf));
            }

            int nf = Math.max(0, Math.min(MAX_FEATURED, buf.method_10816()));
            List<class_1799> feat = new ArrayList<>(nf);
            for (int j = 0; j < nf; j++) {
                feat.add(class_1799.field_49268.decode(buf));
            }

            // List.copyOf makes the entry's lore and featured lists unmodifiable.
            list.add(new Entry(id, name, category, description, isNew, owned,
                    totalOpened, rewardCount, icon, List.copyOf(lore), List.copyOf(feat)));
        }
        return new LootBoxListDataPacket(totalOwned, List.copyOf(list));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
