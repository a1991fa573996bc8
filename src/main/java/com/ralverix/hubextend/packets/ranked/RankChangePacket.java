/*
 * Carries a player's ELO and rank values from before and after a change, plus a rank name. Its
 * codec writes the five fields in declaration order and reads them back in that same order.
 */
package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C notification that a player's ELO or rank changed.
 */
public record RankChangePacket(int oldElo, int newElo, int oldRank, int newRank, String rankName) implements class_8710 {

    public static final class_8710.class_9154<RankChangePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "rank_change"));
    public static final class_9139<class_9129, RankChangePacket> CODEC =
            class_9139.method_56437(RankChangePacket::write, RankChangePacket::read);

    private static void write(class_9129 buf, RankChangePacket p) {
        buf.method_10804(p.oldElo);
        buf.method_10804(p.newElo);
        buf.method_10804(p.oldRank);
        buf.method_10804(p.newRank);
        buf.method_10814(p.rankName);
    }

    private static RankChangePacket read(class_9129 buf) {
        // Java evaluates constructor arguments left to right. The four int reads therefore fill
        // oldElo, newElo, oldRank and newRank in the order write emitted them, and the final
        // string read fills rankName.
        return new RankChangePacket(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
