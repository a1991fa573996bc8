/*
 * Defines the server-to-client result of a lootbox open attempt and the byte layout it travels in.
 * write() and read() are paired through CODEC and must handle fields in the same order: flag, id,
 * message, two counters, then a counted list of rewards. Strings are cut to the same caps the
 * reader accepts, and the reward count is capped at MAX_REWARDS on both sides. denied() builds the
 * failure form, and rarities() turns the rewards into the int array the timing helpers take.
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

/**
 * S -> C. Outcome of an open attempt. If {@code ok} is false the client shows
 * {@code message}. On success {@code rewards} is the rolled loot, in reveal order.
 * <p>
 * The icons are sent as full item stacks so the client shows the exact item.
 */
public record LootBoxOpenResultPacket(
        boolean ok,
        String lootboxId,
        String message,
        int owned,
        int totalOpened,
        List<Won> rewards) implements class_8710 {

    /**
     * The payload id, in the "lootbox" namespace, that the registration class pairs with CODEC.
     */
    public static final class_8710.class_9154<LootBoxOpenResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("lootbox", "open_result"));
    public static final class_9139<class_9129, LootBoxOpenResultPacket> CODEC =
            class_9139.method_56437(LootBoxOpenResultPacket::write, LootBoxOpenResultPacket::read);

    public record Won(String id, class_1799 stack, class_2561 name, float chance, int rarity) {}

    /**
     * Null id and message become "", and rewards become an empty list, so rarities() on a denial
     * returns a zero-length array.
     */
    public static LootBoxOpenResultPacket denied(String lootboxId, String message, int owned, int totalOpened) {
        return new LootBoxOpenResultPacket(false, lootboxId == null ? "" : lootboxId,
                message == null ? "" : message, owned, totalOpened, List.of());
    }

    /** Rarity ids of the rolled rewards, in reveal order (for timing). Empty on failure. */
    public int[] rarities() {
        // A null rewards list counts as empty, so the result is never null.
        List<Won> list = rewards == null ? List.of() : rewards;
        int[] r = new int[list.size()];
        for (int i = 0; i < r.length; i++) r[i] = list.get(i).rarity();
        return r;
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Keeps the first n chars, so cut("abcdef", 4) gives "abcd"; null becomes "".
     */
    private static String cut(String s, int n) {
        if (s == null) return "";
        return s.length() <= n ? s : s.substring(0, n);
    }

    private static void write(class_9129 buf, LootBoxOpenResultPacket p) {
        buf.method_52964(p.ok);
        buf.method_10788(cut(p.lootboxId, 64), 64);
        buf.method_10788(cut(p.message, 256), 256);
        // Negative counters are sent as 0 (for example owned -3 goes out as 0). read() does not
        // clamp again.
        buf.method_10804(Math.max(0, p.owned));
        buf.method_10804(Math.max(0, p.totalOpened));
        List<Won> list = p.rewards == null ? List.of() : p.rewards;
        // subList is a view, so the caller's list is left unchanged; with 40 rewards only the
        // first 32 are written and the count sent is 32.
        if (list.size() > MAX_REWARDS) list = list.subList(0, MAX_REWARDS);
        buf.method_10804(list.size());
        for (Won w : list) {
            buf.method_10788(cut(w.id(), 64), 64);
            // A null stack or name is swapped for a fixed fallback, because the element codecs are
            // always handed a value.
            class_1799.field_49268.encode(buf, w.stack() == null ? class_1799.field_8037 : w.stack());
            class_8824.field_48540.encode(buf, w.name() == null ? class_2561.method_43473() : w.name());
            buf.method_52941(Math.max(0f, w.chance()));
            buf.method_10804(Math.max(0, w.rarity()));
        }
    }

    /**
     * Reads fields in exactly the order write() emitted them; any change to one method has to be
     * made to the other.
     */
    private static LootBoxOpenResultPacket read(class_9129 buf) {
        boolean ok = buf.readBoolean();
        String id = buf.method_10800(64);
        String msg = buf.method_10800(256);
        int owned = buf.method_10816();
        int total = buf.method_10816();
        // The count is clamped to 0..MAX_REWARDS, so a count of 50 reads only 32 entries.
        int n = Math.max(0, Math.min(MAX_REWARDS, buf.method_10816()));
        List<Won> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String rid = buf.method_10800(64);
            class_1799 stack = class_1799.field_49268.decode(buf);
            class_2561 name = class_8824.field_48540.decode(buf);
            float chance = buf.readFloat();
            int rarity = buf.method_10816();
            list.add(new Won(rid, stack, name, chance, rarity));
        }
        // List.copyOf hands out an unmodifiable list.
        return new LootBoxOpenResultPacket(ok, id, msg, owned, total, List.copyOf(list));
    }

    /**
     * Shared cap on the reward list, used by both write() and read().
     */
    public static final int MAX_REWARDS = 32;
}
