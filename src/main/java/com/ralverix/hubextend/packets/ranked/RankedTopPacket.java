/*
 * Carries one page of leaderboard rows along with the page index, page size and total player
 * count. Each row is encoded in the same field order as the top list of RankedDataPacket. write
 * clamps the three numbers into valid ranges before sending, and totalPages derives the page count
 * from the size and the total.
 */
package com.ralverix.hubextend.packets.ranked;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C one leaderboard page.
 */
public record RankedTopPacket(int page, int pageSize, int totalPlayers, List<RankedDataPacket.Row> rows)
        implements class_8710 {

    public static final class_9154<RankedTopPacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_top"));
    public static final class_9139<class_9129, RankedTopPacket> CODEC =
            class_9139.method_56437(RankedTopPacket::write, RankedTopPacket::read);

    /**
     * Divides as a double, rounds up, then floors at 1. For example, 45 players at 10 per page
     * gives 4.5, so 5 pages, while 0 players gives 0, so 1 page. A packet decoded from this write
     * always has a pageSize of at least 1, so the zero guard only matters for locally built
     * packets.
     */
    public int totalPages() {
        if (pageSize <= 0) return 1;
        return Math.max(1, (int) Math.ceil((double) totalPlayers / pageSize));
    }

    private static void write(class_9129 b, RankedTopPacket p) {
        b.method_10804(Math.max(0, p.page));
        b.method_10804(Math.max(1, p.pageSize));
        b.method_10804(Math.max(0, p.totalPlayers));
        b.method_10804(p.rows.size());
        for (RankedDataPacket.Row r : p.rows) {
            b.method_10804(r.position());
            b.method_10814(r.name());
            b.method_10804(r.elo());
            b.method_10804(r.wins());
            b.method_10804(r.losses());
        }
    }

    private static RankedTopPacket read(class_9129 b) {
        int page = b.method_10816();
        int pageSize = b.method_10816();
        int total = b.method_10816();
        int n = b.method_10816();
        List<RankedDataPacket.Row> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            rows.add(new RankedDataPacket.Row(
                    b.method_10816(),
                    b.method_19772(),
                    b.method_10816(),
                    b.method_10816(),
                    b.method_10816()));
        }
        return new RankedTopPacket(page, pageSize, total, rows);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
