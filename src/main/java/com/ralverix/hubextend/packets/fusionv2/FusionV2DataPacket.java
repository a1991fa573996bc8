/*
 * Sends the client a list of sets, each with an id, two titles, a reward item stack and piece
 * slots that are flagged defined or owned and carry a display stack. The writer caps the list at
 * MAX_SETS, truncates strings, pads or drops pieces to exactly PIECES, and sends null stacks as
 * the empty stack. The reader consumes the same sequence and returns immutable lists. SetEntry
 * derives its required, owned and complete values from its pieces.
 */
package com.ralverix.hubextend.packets.fusionv2;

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

    /**
     * MAX_SETS bounds both how many sets the writer emits and the count the reader accepts. PIECES
     * is the fixed number of piece records per set on the wire.
     */
    public static final int MAX_SETS = 64;
    public static final int PIECES = 4;

    public record PieceEntry(boolean defined, boolean owned, class_1799 display) {
    }

    public record SetEntry(
            String id,
            String title,
            String rewardTitle,
            class_1799 rewardIcon,
            List<PieceEntry> pieces
    ) {
        /**
         * Counts defined pieces only, so padding slots added by the writer, which are undefined,
         * never raise it.
         */
        public int required() {
            int n = 0;
            for (PieceEntry p : pieces) if (p.defined()) n++;
            return n;
        }

        /**
         * A piece counts only when it is both defined and owned; an owned but undefined slot is
         * ignored.
         */
        public int owned() {
            int n = 0;
            for (PieceEntry p : pieces) if (p.defined() && p.owned()) n++;
            return n;
        }

        /**
         * A set with no defined pieces is never complete. With 3 defined and 3 owned it is
         * complete; with 3 defined and 2 owned it is not.
         */
        public boolean complete() {
            int req = required();
            return req > 0 && owned() >= req;
        }
    }

    public static final class_8710.class_9154<FusionV2DataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_data"));

    public static final class_9139<class_9129, FusionV2DataPacket> CODEC = class_9139.method_56437(
            FusionV2DataPacket::write,
            FusionV2DataPacket::read
    );

    private static String cut(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max);
    }

    private static void write(class_9129 buf, FusionV2DataPacket packet) {
        buf.method_52964(packet.open);
        // The selection is shifted up by one, so -1 goes on the wire as 0. The reader subtracts 1
        // to restore it.
        buf.method_10804(packet.selected + 1);

        List<SetEntry> list = packet.sets == null ? List.of() : packet.sets;
        // Sets beyond the first 64 are dropped, and the count written equals the number of set
        // records that follow.
        int count = Math.min(MAX_SETS, list.size());
        buf.method_10804(count);

        for (int i = 0; i < count; i++) {
            SetEntry set = list.get(i);

            buf.method_10788(cut(set.id(), 64), 64);
            buf.method_10788(cut(set.title(), 96), 96);
            buf.method_10788(cut(set.rewardTitle(), 96), 96);
            // A null icon is encoded as the empty stack, so the reader always gets a stack object.
            class_1799.field_49268.encode(buf, set.rewardIcon() == null ? class_1799.field_8037 : set.rewardIcon());

            for (int p = 0; p < PIECES; p++) {
                // Every set yields exactly four piece records. Missing slots are padded with an
                // undefined, unowned empty piece, and pieces past the fourth are not sent. A set
                // with 2 pieces goes out as those 2 plus 2 padding entries, and a null piece list
                // as 4 padding entries.
                PieceEntry piece = (set.pieces() != null && p < set.pieces().size())
                        ? set.pieces().get(p)
                        : new PieceEntry(false, false, class_1799.field_8037);
                buf.method_52964(piece.defined());
                buf.method_52964(piece.owned());
                class_1799.field_49268.encode(buf, piece.display() == null ? class_1799.field_8037 : piece.display());
            }
        }
    }

    private static FusionV2DataPacket read(class_9129 buf) {
        boolean open = buf.readBoolean();
        // This undoes the writer's +1 shift, so a wire value of 0 returns to -1.
        int selected = buf.method_10816() - 1;

        // The decoded count is clamped to 0 through MAX_SETS, the same range the writer produces.
        int count = Math.max(0, Math.min(MAX_SETS, buf.method_10816()));
        List<SetEntry> sets = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            // The string limits here must match the ones used in write: 64 for the id and 96 for
            // each title.
            String id = buf.method_10800(64);
            String title = buf.method_10800(96);
            String rewardTitle = buf.method_10800(96);
            class_1799 icon = class_1799.field_49268.decode(buf);

            List<PieceEntry> pieces = new ArrayList<>(PIECES);
            // Exactly PIECES records are read per set, matching the writer's padding, so every
            // decoded set has four pieces.
            for (int p = 0; p < PIECES; p++) {
                boolean defined = buf.readBoolean();
                boolean owned = buf.readBoolean();
                class_1799 display = class_1799.field_49268.decode(buf);
                pieces.add(new PieceEntry(defined, owned, display));
            }

            // List.copyOf makes each decoded piece list unmodifiable, and the set list is copied
            // the same way below.
            sets.add(new SetEntry(id, title, rewardTitle, icon, List.copyOf(pieces)));
        }

        return new FusionV2DataPacket(open, selected, List.copyOf(sets));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
