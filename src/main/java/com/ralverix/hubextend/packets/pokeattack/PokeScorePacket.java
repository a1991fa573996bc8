/*
 * Defines the scoreboard payload sent from server to client and its codec. The encoder writes five
 * ints, a title and a count, then name and points pairs. The decoder reads them back in that same
 * order. The title and the names are bounded in length, and both sides cap the list at ten
 * entries.
 */
package com.ralverix.hubextend.packets.pokeattack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: scoreboard. Carries the boss, a kind, YOUR points and rank, the player count, a title and the
 *  players' names with their points. Top 10 only, to keep it small. */
public record PokeScorePacket(int boss, int kind, int yourPoints, int yourRank, int players,
                              String title,                       // "" if N/A
                              List<String> names, List<Integer> points) implements class_8710 {
    public static final class_8710.class_9154<PokeScorePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_score"));
    public static final class_9139<class_9129, PokeScorePacket> CODEC =
            class_9139.method_56437((class_9129 buf, PokeScorePacket p) -> {          // encode
                buf.method_10804(p.boss); buf.method_10804(p.kind); buf.method_10804(p.yourPoints);
                buf.method_10804(p.yourRank); buf.method_10804(p.players);
                // A null title goes out as an empty string. The 64 limit here matches the limit in
                // the decoder's read of the title.
                buf.method_10788(p.title == null ? "" : p.title, 64);
                // The count is the smallest of 10 and the two list sizes. For example, 12 names
                // with 8 points sends 8 pairs, and the names without points are dropped.
                int n = Math.min(10, Math.min(p.names.size(), p.points.size()));
                buf.method_10804(n);
                for (int i = 0; i < n; i++) { buf.method_10788(p.names.get(i), 32); buf.method_10804(p.points.get(i).intValue()); }
            }, (class_9129 buf) -> {                            // decode
                // The five ints must be read in the exact order the encoder writes them: boss,
                // kind, your points, your rank, player count.
                int boss = buf.method_10816(), kind = buf.method_10816(), yp = buf.method_10816(), yr = buf.method_10816(), pl = buf.method_10816();
                String title = buf.method_10800(64);
                // The encoder never writes a count above 10. The decoder clamps the count as well,
                // so at most ten pairs are read.
                int n = Math.min(10, buf.method_10816());
                List<String> names = new ArrayList<>(); List<Integer> pts = new ArrayList<>();
                // Each pair is read as a name of up to 32 characters, then its points, matching
                // the write order.
                for (int i = 0; i < n; i++) { names.add(buf.method_10800(32)); pts.add(Integer.valueOf(buf.method_10816())); }
                return new PokeScorePacket(boss, kind, yp, yr, pl, title, names, pts);
            });
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
