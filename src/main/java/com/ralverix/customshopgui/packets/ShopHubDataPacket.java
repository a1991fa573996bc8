/*
 * Packs the whole shop hub into one server-to-client payload: a title, the player's balance, and a
 * list of categories, each holding its items with their stacks and prices. Lists travel as a count
 * followed by that many entries, so the decoder knows its loop bounds. Two categories holding 3
 * and 0 items are written as 2, then the first category with 3 and its three entries, then the
 * second with 0.
 */
package com.ralverix.customshopgui.packets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Servidor -> Cliente: datos de todas las categorias + items del hub.
 */
public record ShopHubDataPacket(
        String title,
        long balance,
        List<CategoryData> categories
) implements class_8710 {

    /**
     * One hub tab: an id, the shown title, an icon stack and its priced entries.
     */
    public record CategoryData(String id, String title, class_1799 icon, List<EntryData> items) {}
    /**
     * One shop line: the stack offered, plus its buy and sell prices.
     */
    public record EntryData(class_1799 stack, int buy, int sell) {}

    public static final class_8710.class_9154<ShopHubDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customshopgui", "shop_hub_data"));

    public static final class_9139<class_9129, ShopHubDataPacket> CODEC =
            class_9139.method_56437(
                    (buf, p) -> write(buf, p),
                    buf -> read(buf)
            );

    /**
     * Nested layout: title, balance, category count, then per category its id, title, icon, item
     * count and for each item its stack, buy price and sell price.
     */
    private static void write(class_9129 buf, ShopHubDataPacket p) {
        buf.method_10814(p.title);
        buf.method_10791(p.balance);
        buf.method_10804(p.categories.size());
        for (CategoryData c : p.categories) {
            buf.method_10814(c.id());
            buf.method_10814(c.title());
            class_1799.field_49268.encode(buf, c.icon());
            buf.method_10804(c.items().size());
            for (EntryData e : c.items()) {
                class_1799.field_49268.encode(buf, e.stack());
                buf.method_53002(e.buy());
                buf.method_53002(e.sell());
            }
        }
    }

    /**
     * Reads back in the same nesting and order as write; any change to one side must be made to
     * the other.
     */
    private static ShopHubDataPacket read(class_9129 buf) {
        String title = buf.method_19772();
        long balance = buf.method_10792();
        int nCats = buf.method_10816();
        List<CategoryData> cats = new ArrayList<>(nCats);
        for (int i = 0; i < nCats; i++) {
            String id = buf.method_19772();
            String catTitle = buf.method_19772();
            class_1799 icon = class_1799.field_49268.decode(buf);
            int nItems = buf.method_10816();
            List<EntryData> items = new ArrayList<>(nItems);
            for (int j = 0; j < nItems; j++) {
                class_1799 stack = class_1799.field_49268.decode(buf);
                int buy = buf.readInt();
                int sell = buf.readInt();
                items.add(new EntryData(stack, buy, sell));
            }
            cats.add(new CategoryData(id, catTitle, icon, items));
        }
        return new ShopHubDataPacket(title, balance, cats);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
