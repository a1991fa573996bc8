/*
 * Serializes one player's cosmetic items for the client: the player UUID, then for each slot in
 * the items map its key, item stack and transform. The reader rebuilds both maps keyed by slot and
 * drops entries whose key is unknown. The item and transform accessors map an absent slot to the
 * empty stack or the default transform, and empty reports whether any slot holds a real item.
 */
package com.ralverix.hubextend.packets.cosmeticv2;

import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Transform;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CosmeticV2SyncPacket(UUID playerId, Map<CosmeticV2Slot, class_1799> items, Map<CosmeticV2Slot, CosmeticV2Transform> transforms) implements class_8710 {
    public static final class_8710.class_9154<CosmeticV2SyncPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "cosmeticv2_sync"));
    /**
     * Bounds the number of slots read and the length of each slot key string.
     */
    private static final int MAX_SLOTS = 32;
    public static final class_9139<class_9129, CosmeticV2SyncPacket> CODEC = class_9139.method_56437(CosmeticV2SyncPacket::write, CosmeticV2SyncPacket::read);

    private static void write(class_9129 buf, CosmeticV2SyncPacket packet) {
        class_4844.field_48453.encode(buf, packet.playerId());
        Map<CosmeticV2Slot, class_1799> items = packet.items();
        buf.method_10804(items.size());
        // Slots come from the items map, so a transform whose slot has no item entry is never
        // written.
        for (Map.Entry<CosmeticV2Slot, class_1799> entry : items.entrySet()) {
            buf.method_10788(entry.getKey().key, MAX_SLOTS);
            // A null stack is written as the empty-stack constant, so each entry always carries a
            // stack.
            class_1799.field_49268.encode(buf, entry.getValue() == null ? class_1799.field_8037 : entry.getValue());
            CosmeticV2Transform transform = packet.transforms().get(entry.getKey());
            // A missing transform is written as the default so every entry has key, stack and
            // transform in that order.
            CosmeticV2Transform.STREAM_CODEC.encode(buf, transform == null ? CosmeticV2Transform.DEFAULT : transform);
        }
    }

    private static CosmeticV2SyncPacket read(class_9129 buf) {
        UUID playerId = class_4844.field_48453.decode(buf);
        Map<CosmeticV2Slot, class_1799> items = new EnumMap<>(CosmeticV2Slot.class);
        Map<CosmeticV2Slot, CosmeticV2Transform> transforms = new EnumMap<>(CosmeticV2Slot.class);
        // A negative count reads as 0 and anything above 32 as 32.
        int count = Math.max(0, Math.min(MAX_SLOTS, buf.method_10816()));
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(MAX_SLOTS);
            class_1799 stack = class_1799.field_49268.decode(buf);
            CosmeticV2Transform transform = CosmeticV2Transform.STREAM_CODEC.decode(buf);
            // Stack and transform are consumed before the lookup, so an unknown key drops the
            // entry without shifting later reads.
            CosmeticV2Slot slot = CosmeticV2Slot.byKey(key);
            if (slot != null) {
                items.put(slot, stack);
                transforms.put(slot, transform);
            }
        }
        return new CosmeticV2SyncPacket(playerId, items, transforms);
    }

    public class_1799 item(CosmeticV2Slot slot) {
        class_1799 stack = items.get(slot);
        return stack == null ? class_1799.field_8037 : stack;
    }

    public CosmeticV2Transform transform(CosmeticV2Slot slot) {
        CosmeticV2Transform transform = transforms.get(slot);
        return transform == null ? CosmeticV2Transform.DEFAULT : transform;
    }

    /**
     * True when the map is empty or every value is null or an empty stack; a single non-empty
     * stack makes it false.
     */
    public boolean empty() {
        for (class_1799 stack : items.values()) if (stack != null && !stack.method_7960()) return false;
        return true;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
