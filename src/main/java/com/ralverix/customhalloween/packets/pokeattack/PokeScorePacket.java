/*
 * Sends a scoreboard from server to client. Five varint fields come first, then a title of at most
 * 64 characters, then a varint count n and n name/points pairs, each name at most 32 characters.
 * write caps n at 10 and at the length of the shorter list, and read caps at 10 as well, so both
 * sides stay within ten entries.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: a scoreboard with the top entries (at most 10) and the
 * receiving player's own points and rank.
 *
 * @param names       top player names
 * @param points      top point values, aligned by index with {@code names}
 */
public record PokeScorePacket(
        int boss, int kind, int yourPoints, int yourRank, int players,
        String title, List<String> names, List<Integer> points
) implements class_8710 {

    public static final class_8710.class_9154<PokeScorePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_score"));

    public static final class_9139<class_9129, PokeScorePacket> CODEC = class_9139.method_56437(
            (buf, p) -> write(buf, p),
            buf -> read(buf)
    );

    private static void write(class_9129 buf, PokeScorePacket p) {
        buf.method_10804(p.boss);
        buf.method_10804(p.kind);
        buf.method_10804(p.yourPoints);
        buf.method_10804(p.yourRank);
        buf.method_10804(p.players);
        // A null title goes out as an empty string and reads back as "". names and points have no
        // such guard, so they must be non-null.
        buf.method_10788(p.title == null ? "" : p.title, 64);
        // Only whole pairs are sent. With 12 names and 8 points, n is min(10, 8) = 8; with 15 of
        // each, n is 10.
        int n = Math.min(10, Math.min(p.names.size(), p.points.size()));
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            buf.method_10788(p.names.get(i), 32);
            buf.method_10804(p.points.get(i));
        }
    }

    private static PokeScorePacket read(class_9129 buf) {
        int boss = buf.method_10816();
        int kind = buf.method_10816();
        int yp = buf.method_10816();
        int yr = buf.method_10816();
        int pl = buf.method_10816();
        String title = buf.method_10800(64);
        int n = Math.min(10, buf.method_10816());
        List<String> names = new ArrayList<>();
        List<Integer> pts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names.add(buf.method_10800(32));
            // Each point value is read right after its name, matching the interleaved write loop,
            // so both lists come back the same length.
            pts.add(buf.method_10816());
        }
        return new PokeScorePacket(boss, kind, yp, yr, pl, title, names, pts);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
