/*
 * Server-to-client snapshot of the fusion screen: whether it is open, which set is selected, and
 * up to MAX_SETS sets that each hold exactly PIECES piece slots. write pads, truncates and fills
 * in defaults so that every set has a fixed layout. read depends on that fixed layout to decode
 * the piece slots without a count per set.
 */
package com.ralverix.customhalloween.packets.fusionv2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2DataPacket(
    boolean open,
    int selected,
    List<SetEntry> sets
) implements class_8710 {

    public static final int MAX_SETS = 64;
    public static final int PIECES   = 4;

    /**
     * One slot; owned counts toward a set's progress only when defined is also true.
     */
    public record PieceEntry(boolean defined, boolean owned, class_1799 display) {}
    public record SetEntry(String id, String title, String rewardTitle, class_1799 rewardIcon, List<PieceEntry> pieces) {
        /**
         * Counts the defined slots; for example, slots defined true, true, true, false give 3.
         */
        public int required() {
            int n = 0;
            for (PieceEntry p : pieces) if (p.defined()) n++;
            return n;
        }
        public int owned() {
            int n = 0;
            for (PieceEntry p : pieces) if (p.defined() && p.owned()) n++;
            return n;
        }
        /**
         * A set with no defined slots is never complete. Example: 3 defined slots, 2 of them
         * owned, gives owned 2 < required 3, so the result is false.
         */
        public boolean complete() {
            int req = required();
            return req > 0 && owned() >= req;
        }
    }

    public static final class_8710.class_9154<FusionV2DataPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_data"));

    public static final class_9139<class_9129, FusionV2DataPacket> CODEC =
        class_9139.method_56437(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    private static String cut(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max);
    }

    private static void write(class_9129 buf, FusionV2DataPacket packet) {
        buf.method_52964(packet.open);
        // read subtracts the 1 again; for example, selected 2 goes out as 3 and -1 goes out as 0.
        buf.method_10804(packet.selected + 1); // -1..N -> 0..N+1
        List<SetEntry> list = packet.sets == null ? List.of() : packet.sets;
        // Longer lists are cut, so 70 sets send only the first 64, and a null list sends 0.
        int count = Math.min(MAX_SETS, list.size());
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            SetEntry set = list.get(i);
            buf.method_10788(cut(set.id(), 64), 64);
            buf.method_10788(cut(set.title(), 96), 96);
            buf.method_10788(cut(set.rewardTitle(), 96), 96);
            // A null icon is replaced by the empty item stack constant, so the item codec always
            // has a stack to encode.
            class_1799.field_49268.encode(buf, set.rewardIcon() == null ? class_1799.field_8037 : set.rewardIcon());
            for (int p = 0; p < PIECES; p++) {
                // Missing slots are padded with undefined empty pieces and slots beyond PIECES are
                // dropped, so each set writes exactly 4; for example, a 2-piece list yields 2 real
                // slots and 2 padding slots.
                PieceEntry piece = (set.pieces() != null && p < set.pieces().size())
                    ? set.pieces().get(p) : new PieceEntry(false, false, class_1799.field_8037);
                buf.method_52964(piece.defined());
                buf.method_52964(piece.owned());
                class_1799.field_49268.encode(buf, piece.display() == null ? class_1799.field_8037 : piece.display());
            }
        }
    }

    private static FusionV2DataPacket read(class_9129 buf) {
        boolean open = buf.readBoolean();
        int selected = buf.method_10816() - 1;
        // The count is clamped to 0..MAX_SETS, so a larger or negative count cannot drive the loop
        // beyond what write produces.
        int count = Math.max(0, Math.min(MAX_SETS, buf.method_10816()));
        List<SetEntry> sets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String id = buf.method_10800(64);
            String title = buf.method_10800(96);
            String rewardTitle = buf.method_10800(96);
            class_1799 icon = class_1799.field_49268.decode(buf);
            List<PieceEntry> pieces = new ArrayList<>(PIECES);
            for (int p = 0; p < PIECES; p++) {
                boolean defined = buf.readBoolean();
                boolean owned = buf.readBoolean();
                class_1799 display = class_1799.field_49268.decode(buf);
                pieces.add(new PieceEntry(defined, owned, display));
            }
            // List.copyOf makes the decoded lists unmodifiable.
            sets.add(new SetEntry(id, title, rewardTitle, icon, List.copyOf(pieces)));
        }
        return new FusionV2DataPacket(open, selected, List.copyOf(sets));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
