/*
 * Sends the client shop data: an open flag, a long balance, four header strings, a maximum
 * quantity and up to MAX_ITEMS entries. Each entry has an id, name, description, price, icon stack
 * and owned count. The writer truncates each string to its limit, raises numbers to their lower
 * bounds, caps the list and replaces null lists and icons. The reader mirrors the same order and
 * limits and returns an unmodifiable list.
 */
package com.ralverix.hubextend.packets.fusionv2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2ShopDataPacket(
        boolean open,
        long balance,
        String title,
        String subtitle,
        String hint,
        String currency,
        int maxQty,
        List<Entry> items
) implements class_8710 {

    /**
     * MAX_ITEMS bounds both the list the writer emits and the count the reader accepts.
     */
    public static final int MAX_ITEMS = 128;

    public record Entry(String id, String name, String description, long price, class_1799 icon, int owned) {
    }

    public static final class_8710.class_9154<FusionV2ShopDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_shop_data"));

    public static final class_9139<class_9129, FusionV2ShopDataPacket> CODEC = class_9139.method_56437(
            FusionV2ShopDataPacket::write,
            FusionV2ShopDataPacket::read
    );

    /**
     * Returns an empty string for null and otherwise the first max characters, keeping each value
     * inside the limit given to its write call.
     */
    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void write(class_9129 buf, FusionV2ShopDataPacket p) {
        buf.method_52964(p.open);
        buf.method_52974(p.balance);
        // Each header limit (64, 64, 128, 16) is repeated in read, so a change here must be made
        // there too.
        buf.method_10788(cut(p.title, 64), 64);
        buf.method_10788(cut(p.subtitle, 64), 64);
        buf.method_10788(cut(p.hint, 128), 128);
        buf.method_10788(cut(p.currency, 16), 16);
        // The maximum quantity is sent as at least 1, so 0 or -3 go out as 1.
        buf.method_10804(Math.max(1, p.maxQty));

        List<Entry> list = p.items == null ? List.of() : p.items;
        // Entries after the first 128 are dropped, and the count written equals the number of
        // entries that follow.
        int n = Math.min(MAX_ITEMS, list.size());
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            Entry e = list.get(i);
            buf.method_10788(cut(e.id(), 64), 64);
            buf.method_10788(cut(e.name(), 96), 96);
            buf.method_10788(cut(e.description(), 512), 512);
            // A negative price is sent as 0, and the owned count below is raised to 0 the same
            // way.
            buf.method_52974(Math.max(0L, e.price()));
            class_1799.field_49268.encode(buf, e.icon() == null ? class_1799.field_8037 : e.icon());
            buf.method_10804(Math.max(0, e.owned()));
        }
    }

    private static FusionV2ShopDataPacket read(class_9129 buf) {
        boolean open = buf.readBoolean();
        long balance = buf.readLong();
        String title = buf.method_10800(64);
        String subtitle = buf.method_10800(64);
        String hint = buf.method_10800(128);
        String currency = buf.method_10800(16);
        // Read back without clamping; values produced by write are already at least 1.
        int maxQty = buf.method_10816();
        // The decoded count is clamped to 0 through MAX_ITEMS, the range the writer emits.
        int n = Math.max(0, Math.min(MAX_ITEMS, buf.method_10816()));
        List<Entry> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.method_10800(64);
            String name = buf.method_10800(96);
            String desc = buf.method_10800(512);
            long price = buf.readLong();
            class_1799 icon = class_1799.field_49268.decode(buf);
            int owned = buf.method_10816();
            items.add(new Entry(id, name, desc, price, icon, owned));
        }
        return new FusionV2ShopDataPacket(open, balance, title, subtitle, hint, currency, maxQty, List.copyOf(items));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
