/*
 * Carries one spin machine's reward table and the player's spin count from server to client.
 * Before encoding, write normalises the packet: nulls become empty values, negative numbers become
 * zero, strings are cut to the limits passed to the buffer, and the reward and lore lists are
 * capped. read decodes in the same order with the same string limits and count caps, and it
 * returns unmodifiable lists.
 */
package com.ralverix.hubextend.packets.spins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C: open data for one spin machine: its reward table and the player's spin
 * count.
 *
 * <p>如果 {@code ok=false}, 表示该转盘不存在 (见 {@link #missing(String)})。
 */
public record SpinDataPacket(
        boolean ok,
        boolean open,
        String machineId,
        String title,
        int spins,
        List<Entry> rewards) implements class_8710 {

    /**
     * One reward row: stack, name and lore go through the item-stack and text codecs, and the int
     * and float fields are sent floored at zero.
     */
    public record Entry(
            String id,
            class_1799 stack,
            class_2561 name,
            int rarity,
            float chance,
            int limit,
            int remaining,
            List<class_2561> lore) {
    }

    /**
     * Caps shared by write and read: at most 256 rewards per packet and 12 lore lines per reward.
     */
    private static final int MAX_REWARDS = 256;
    private static final int MAX_LORE = 12;

    public static final int MAX_NAME_CHARS = 96;
    public static final int MAX_LORE_CHARS = 160;

    public static final class_8710.class_9154<SpinDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customspins", "spin_data"));

    public static final class_9139<class_9129, SpinDataPacket> CODEC = class_9139.method_56437(
            (b, p) -> write(b, p), b -> read(b)
    );

    /**
     * Builds the not-found reply with both flags false, no title, zero spins and no rewards; a
     * null machine id is kept as an empty string.
     */
    public static SpinDataPacket missing(String machineId) {
        return new SpinDataPacket(false, false, machineId == null ? "" : machineId, "", 0, List.of());
    }

    /**
     * Null becomes an empty string and longer values keep their first max characters, so a
     * 70-character id is cut to 64 and never exceeds the limit passed to method_10788.
     */
    private static String cut(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max);
    }

    private static void write(class_9129 b, SpinDataPacket p) {
        b.method_52964(p.ok());
        b.method_52964(p.open());
        b.method_10788(cut(p.machineId(), 64), 64);
        b.method_10788(cut(p.title(), 128), 128);
        // Negative values are sent as zero, so a spins value of -3 arrives as 0.
        b.method_10804(Math.max(0, p.spins()));
        List<Entry> rewards = p.rewards() == null ? List.of() : p.rewards();
        // Rewards beyond the cap are dropped before the count is written, so the count always
        // matches the entries that follow; 300 rewards become the first 256.
        if (rewards.size() > MAX_REWARDS) rewards = rewards.subList(0, MAX_REWARDS);
        b.method_10804(rewards.size());
        for (Entry e : rewards) {
            b.method_10788(cut(e.id(), 64), 64);
            // Null stacks and names are replaced by class_1799.field_8037 and
            // class_2561.method_43473() so that each codec receives a value.
            class_1799.field_49268.encode(b, e.stack() == null ? class_1799.field_8037 : e.stack());
            class_8824.field_48540.encode(b, e.name() == null ? class_2561.method_43473() : e.name());
            b.method_10804(Math.max(0, e.rarity()));
            b.method_52941(Math.max(0F, e.chance()));
            b.method_10804(Math.max(0, e.limit()));
            b.method_10804(Math.max(0, e.remaining()));
            List<class_2561> lore = e.lore() == null ? List.of() : e.lore();
            if (lore.size() > MAX_LORE) lore = lore.subList(0, MAX_LORE);
            b.method_10804(lore.size());
            for (class_2561 line : lore) class_8824.field_48540.encode(b, line == null ? class_2561.method_43473() : line);
        }
    }

    private static SpinDataPacket read(class_9129 b) {
        boolean ok = b.readBoolean();
        boolean open = b.readBoolean();
        String machineId = b.method_10800(64);
        String title = b.method_10800(128);
        int spins = b.method_10816();
        // Clamps the received count to 0..256, so 300 reads as 256 and a negative value as 0,
        // which keeps the list allocation bounded.
        int count = Math.max(0, Math.min(MAX_REWARDS, b.method_10816()));
        List<Entry> rewards = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String id = b.method_10800(64);
            class_1799 stack = class_1799.field_49268.decode(b);
            class_2561 name = class_8824.field_48540.decode(b);
            int rarity = b.method_10816();
            float chance = b.readFloat();
            int limit = b.method_10816();
            int remaining = b.method_10816();
            // Lore counts are clamped the same way, to at most 12 lines.
            int lines = Math.max(0, Math.min(MAX_LORE, b.method_10816()));
            List<class_2561> lore = new ArrayList<>(lines);
            for (int k = 0; k < lines; k++) lore.add(class_8824.field_48540.decode(b));
            rewards.add(new Entry(id, stack, name, rarity, chance, limit, remaining, List.copyOf(lore)));
        }
        // List.copyOf makes the decoded reward list unmodifiable, as the lore lists are above.
        return new SpinDataPacket(ok, open, machineId, title, spins, List.copyOf(rewards));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
