/*
 * Server-to-client shop screen state: the open flag, a balance, header texts, a quantity cap and
 * up to MAX_ITEMS items. write cleans values before sending: null strings become empty, over-long
 * text is cut, numbers get floors, and null icons become the empty stack. read decodes the fields
 * in the same order, so a new field must go into both at the same position.
 */
package com.ralverix.customhalloween.packets.fusionv2;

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

    public static final int MAX_ITEMS = 128;

    public record Entry(String id, String name, String description, long price, class_1799 icon, int owned) {}

    public static final class_8710.class_9154<FusionV2ShopDataPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_shop_data"));

    public static final class_9139<class_9129, FusionV2ShopDataPacket> CODEC =
        class_9139.method_56437(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void write(class_9129 buf, FusionV2ShopDataPacket p) {
        buf.method_52964(p.open);
        // The balance and prices go out as fixed-width longs and come back through readLong; write
        // puts no floor on the balance.
        buf.method_52974(p.balance);
        buf.method_10788(cut(p.title, 64), 64);
        buf.method_10788(cut(p.subtitle, 64), 64);
        buf.method_10788(cut(p.hint, 128), 128);
        buf.method_10788(cut(p.currency, 16), 16);
        // A maxQty of 0 or below is sent as 1, so the value written is never under one.
        buf.method_10804(Math.max(1, p.maxQty));
        List<Entry> list = p.items == null ? List.of() : p.items;
        // Only the first 128 items are sent, and a null list sends a count of 0.
        int n = Math.min(MAX_ITEMS, list.size());
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            Entry e = list.get(i);
            buf.method_10788(cut(e.id(), 64), 64);
            buf.method_10788(cut(e.name(), 96), 96);
            buf.method_10788(cut(e.description(), 512), 512);
            // Prices and owned counts are floored at 0 before writing; for example, a price of -5
            // goes out as 0.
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
        int maxQty = buf.method_10816();
        // The count is clamped to 0..MAX_ITEMS before the list is allocated and the loop runs.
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
