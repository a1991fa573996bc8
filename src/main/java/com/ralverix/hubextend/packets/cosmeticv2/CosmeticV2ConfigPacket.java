/*
 * Serializes the cosmetic layout for the client. The writer walks the transforms map and, per
 * slot, emits the slot key, its transform and its list of item ids, then appends the override
 * list; the reader follows the same order, clamps each count and drops slots whose key is unknown.
 * The transform and items accessors turn an absent slot into the default transform or an empty
 * list, so callers never see null for a slot.
 */
package com.ralverix.hubextend.packets.cosmeticv2;

import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Transform;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// S2C: the cosmetic layout config. Carries each slot's transform, its allowed item ids,
// and the per-item transform overrides.
public record CosmeticV2ConfigPacket(
        Map<CosmeticV2Slot, CosmeticV2Transform> transforms,
        Map<CosmeticV2Slot, List<String>> items,
        List<CosmeticV2ConfigPacket.OverrideEntry> overrides) implements class_8710 {

    // A transform override for one specific item id.
    public record OverrideEntry(String itemId, CosmeticV2Transform transform) {
        /**
         * Each override goes on the wire as its item id string followed by its transform, and
         * comes back through the record constructor.
         */
        public static final class_9139<class_9129, OverrideEntry> STREAM_CODEC =
                class_9139.method_56435(
                        class_9135.field_48554, OverrideEntry::itemId,
                        CosmeticV2Transform.STREAM_CODEC, OverrideEntry::transform,
                        OverrideEntry::new);
    }

    public static final class_8710.class_9154<CosmeticV2ConfigPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "cosmeticv2_config"));
    /**
     * Bounds the number of slots the reader accepts and also the length of each slot key string.
     */
    private static final int MAX_SLOTS = 32;
    /**
     * Upper bound on item ids per slot, used both to trim the list when writing and to clamp the
     * count when reading.
     */
    private static final int MAX_ITEMS = 4096;

    public static final class_9139<class_9129, CosmeticV2ConfigPacket> CODEC = class_9139.method_56437(CosmeticV2ConfigPacket::write, CosmeticV2ConfigPacket::read);

    private static void write(class_9129 buf, CosmeticV2ConfigPacket packet) {
        buf.method_10804(packet.transforms().size());
        for (Map.Entry<CosmeticV2Slot, CosmeticV2Transform> entry : packet.transforms().entrySet()) {
            CosmeticV2Slot slot = entry.getKey();
            buf.method_10788(slot.key, MAX_SLOTS);
            // A null transform is written as the default, so the reader always finds a transform
            // right after each key.
            CosmeticV2Transform.STREAM_CODEC.encode(buf, entry.getValue() == null ? CosmeticV2Transform.DEFAULT : entry.getValue());
            // Slots are driven by the transforms map, so an item list for a slot with no transform
            // entry is not written; a slot with no list writes a count of zero.
            List<String> ids = packet.items().getOrDefault(slot, List.of());
            // Example: a list of 5000 ids is cut to its first 4096, keeping the written count
            // within what the reader accepts.
            if (ids.size() > MAX_ITEMS) ids = ids.subList(0, MAX_ITEMS);
            buf.method_10804(ids.size());
            for (String id : ids) buf.method_10788(id, 256);
        }
        // The overrides follow all slot entries as one list, so read must decode the slots first.
        CosmeticV2ConfigPacket.OverrideEntry.STREAM_CODEC.method_56433(class_9135.method_56363()).encode(buf, packet.overrides());
    }

    private static CosmeticV2ConfigPacket read(class_9129 buf) {
        Map<CosmeticV2Slot, CosmeticV2Transform> transforms = new EnumMap<>(CosmeticV2Slot.class);
        Map<CosmeticV2Slot, List<String>> items = new EnumMap<>(CosmeticV2Slot.class);
        // A negative count from the buffer becomes 0 and anything above 32 becomes 32.
        int count = Math.max(0, Math.min(MAX_SLOTS, buf.method_10816()));
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(MAX_SLOTS);
            CosmeticV2Transform transform = CosmeticV2Transform.STREAM_CODEC.decode(buf);
            int size = Math.max(0, Math.min(MAX_ITEMS, buf.method_10816()));
            // Initial capacity is held to 64 so a large claimed size does not reserve a large
            // array before any id is read.
            List<String> ids = new ArrayList<>(Math.min(size, 64));
            for (int j = 0; j < size; j++) ids.add(buf.method_10800(256));
            // The key, transform and ids are all consumed before the lookup, so an entry with an
            // unknown key is discarded without shifting the rest of the buffer.
            CosmeticV2Slot slot = CosmeticV2Slot.byKey(key);
            if (slot != null) {
                transforms.put(slot, transform);
                items.put(slot, List.copyOf(ids));
            }
        }
        List<CosmeticV2ConfigPacket.OverrideEntry> overrides =
                CosmeticV2ConfigPacket.OverrideEntry.STREAM_CODEC.method_56433(class_9135.method_56363()).decode(buf);
        // The override list is copied into an unmodifiable list, as each slot's id list is above.
        return new CosmeticV2ConfigPacket(transforms, items, List.copyOf(overrides));
    }

    public CosmeticV2Transform transform(CosmeticV2Slot slot) {
        CosmeticV2Transform t = transforms.get(slot);
        return t == null ? CosmeticV2Transform.DEFAULT : t;
    }

    public List<String> items(CosmeticV2Slot slot) {
        return items.getOrDefault(slot, List.of());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
