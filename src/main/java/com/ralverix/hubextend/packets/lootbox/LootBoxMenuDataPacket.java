/*
 * Describes one lootbox and its reward table: ok and open flags, id, name, description, icon,
 * three counters and up to 256 reward entries, each with id, stack, name, chance, rarity, limit,
 * remaining and up to 12 lore lines. write null-fills, clamps negative numbers to zero and cuts
 * strings and lists to their limits; read reapplies the list caps and returns unmodifiable lists
 * via List.copyOf. missing builds a placeholder for an id with no data.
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

public record LootBoxMenuDataPacket(
        boolean ok,
        boolean open,
        String lootboxId,
        class_2561 name,
        String description,
        class_1799 icon,
        int owned,
        int totalOpened,
        int amountReward,
        List<Entry> rewards) implements class_8710 {

    /**
     * Caps shared by write and read: reward entries per packet and lore lines per reward.
     */
    public static final int MAX_REWARDS = 256;
    public static final int MAX_LORE = 12;

    public record Entry(
            String id,
            class_1799 stack,
            class_2561 name,
            float chance,
            int rarity,
            int limit,
            int remaining,
            List<class_2561> lore) {
    }

    public static final class_8710.class_9154<LootBoxMenuDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("lootbox", "menu_data"));

    public static final class_9139<class_9129, LootBoxMenuDataPacket> CODEC =
            class_9139.method_56437(LootBoxMenuDataPacket::write, LootBoxMenuDataPacket::read);

    /**
     * Placeholder with ok false and open true, a null id turned into "", an empty name and
     * description, the class_1799.field_8037 icon, zero counters and no rewards.
     */
    public static LootBoxMenuDataPacket missing(String lootboxId) {
        return new LootBoxMenuDataPacket(false, true, lootboxId == null ? "" : lootboxId,
                class_2561.method_43473(), "", class_1799.field_8037, 0, 0, 0, List.of());
    }

    /**
     * Returns "" for null, otherwise at most the first max characters; the max always equals the
     * limit passed to method_10788 next to it.
     */
    private static String cut(String v, int max) {
        if (v == null) return "";
        return v.length() <= max ? v : v.substring(0, max);
    }

    private static void write(class_9129 buf, LootBoxMenuDataPacket p) {
        // The two flags lead the buffer, and read takes them in the same order, ok then open.
        buf.method_52964(p.ok);
        buf.method_52964(p.open);
        buf.method_10788(cut(p.lootboxId, 64), 64);
        class_8824.field_48540.encode(buf, p.name == null ? class_2561.method_43473() : p.name);
        buf.method_10788(cut(p.description, 256), 256);
        class_1799.field_49268.encode(buf, p.icon == null ? class_1799.field_8037 : p.icon);
        // Counters are clamped to 0 before writing.
        buf.method_10804(Math.max(0, p.owned));
        buf.method_10804(Math.max(0, p.totalOpened));
        buf.method_10804(Math.max(0, p.amountReward));

        List<Entry> list = p.rewards == null ? List.of() : p.rewards;
        // For example 300 rewards are written as count 256 followed by the first 256.
        if (list.size() > MAX_REWARDS) {
            list = list.subList(0, MAX_REWARDS);
        }
        buf.method_10804(list.size());
        for (Entry e : list) {
            buf.method_10788(cut(e.id(), 64), 64);
            class_1799.field_49268.encode(buf, e.stack() == null ? class_1799.field_8037 : e.stack());
            class_8824.field_48540.encode(buf, e.name() == null ? class_2561.method_43473() : e.name());
            // Negative chances are sent as 0f; a NaN chance passes through unchanged because
            // Math.max returns NaN when either argument is NaN.
            buf.method_52941(Math.max(0f, e.chance()));
            buf.method_10804(Math.max(0, e.rarity()));
            buf.method_10804(Math.max(0, e.limit()));
            buf.method_10804(Math.max(0, e.remaining()));
            List<class_2561> lore = e.lore() == null ? List.of() : e.lore();
            // Lore is cut to MAX_LORE lines, with null lines replaced by
            // class_2561.method_43473().
            if (lore.size() > MAX_LORE) {
                lore = lore.subList(0, MAX_LORE);
            }
            buf.method_10804(lore.size());
            for (class_2561 c : lore) {
                class_8824.field_48540.encode(buf, c == null ? class_2561.method_43473() : c);
            }
        }
    }

    private static LootBoxMenuDataPacket read(class_9129 buf) {
        boolean ok = buf.readBoolean();
        boolean open = buf.readBoolean();
        String id = buf.method_10800(64);
        class_2561 name = class_8824.field_48540.decode(buf);
        String description = buf.method_10800(256);
        class_1799 icon = class_1799.field_49268.decode(buf);
        int owned = buf.method_10816();
        int totalOpened = buf.method_10816();
        int amountReward = buf.method_10816();

        // Clamped into 0..MAX_REWARDS, so a negative count gives an empty list.
        int n = Math.max(0, Math.min(MAX_REWARDS, buf.method_10816()));
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String rid = buf.method_10800(64);
            class_1799 stack = class_1799.field_49268.decode(buf);
            class_2561 rname = class_8824.field_48540.decode(buf);
            float chance = buf.readFloat();
            int rarity = buf.method_10816();
            int limit = buf.method_10816();
            int remaining = buf.method_10816();
            // Lore count is clamped into 0..MAX_LORE, like the reward count.
            int nl = Math.max(0, Math.min(MAX_LORE, buf.method_10816()));
            List<class_2561> lore = new ArrayList<>(nl);
            for (int j = 0; j < nl; j++) {
                lore.add(class_8824.field_48540.decode(buf));
            }
            // The entry's lore list is wrapped with List.copyOf, making it unmodifiable.
            list.add(new Entry(rid, stack, rname, chance, rarity, limit, remaining, List.copyOf(lore)));
        }
        return new LootBoxMenuDataPacket(ok, open, id, name, description, icon, owned, totalOpened,
                amountReward, List.copyOf(list));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
