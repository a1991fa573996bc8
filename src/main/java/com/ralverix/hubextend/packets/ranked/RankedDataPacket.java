/*
 * Bundles a player's whole ranked-menu state into one payload: season and ELO stats, a leaderboard
 * slice, recent battles, two reward lists, rank thresholds with names, and bans. write emits the
 * scalar fields first, then each list as a count followed by its elements. read consumes the bytes
 * in exactly that order, so a field added to one side must go in at the same position on the
 * other. Both reward lists use the writeRewards and readRewards helpers, and only the trailing ban
 * list may be absent when read.
 */
package com.ralverix.hubextend.packets.ranked;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C snapshot for the ranked menu.
 */
public record RankedDataPacket(
        boolean ok,
        String seasonName,
        long endsAtMillis,
        int elo,
        int peakElo,
        int wins,
        int losses,
        int totalBattles,
        int winStreak,
        int position,
        int totalPlayers,
        int winRateLast20,

        List<Row> top,
        List<Battle> battles,

        List<RewardEntry> winRewards,
        List<RewardEntry> topRewards,

        int rankStep,
        int rankMax,
        java.util.List<String> rankNames,
        List<BanEntry> bans) implements class_8710 {

    public static final class_9154<RankedDataPacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_data"));
    public static final class_9139<class_9129, RankedDataPacket> CODEC =
            class_9139.method_56437(RankedDataPacket::write, RankedDataPacket::read);

    /**
     * Leaderboard row. RankedTopPacket reuses this type and encodes its fields in the same order
     * as the top list here.
     */
    public record Row(int position, String name, int elo, int wins, int losses) {}
    public record Battle(boolean win, String rival, int rivalElo, int delta, long agoMillis) {}
    public record RewardEntry(int key, String label, boolean claimed, List<String> lore) {}
    /** A ranked ban entry; {@code detail} holds its extra content lines. */
    public record BanEntry(String category, String name, List<String> detail) {}

    /**
     * Every list field, and each nested lore and detail list, must be non-null here, because each
     * loop starts by calling size() on it.
     */
    private static void write(class_9129 b, RankedDataPacket p) {
        b.method_52964(p.ok);
        b.method_10814(p.seasonName);
        b.method_10791(p.endsAtMillis);
        b.method_10804(p.elo);
        b.method_10804(p.peakElo);
        b.method_10804(p.wins);
        b.method_10804(p.losses);
        b.method_10804(p.totalBattles);
        b.method_10804(p.winStreak);
        b.method_10804(p.position);
        b.method_10804(p.totalPlayers);
        // winRateLast20 goes through a different write call than the ints above it. read pairs it
        // with readInt, so the two sides must keep that pairing.
        b.method_53002(p.winRateLast20);

        b.method_10804(p.top.size());
        for (Row r : p.top) {
            b.method_10804(r.position);
            b.method_10814(r.name);
            b.method_10804(r.elo);
            b.method_10804(r.wins);
            b.method_10804(r.losses);
        }

        b.method_10804(p.battles.size());
        for (Battle bat : p.battles) {
            b.method_52964(bat.win);
            b.method_10814(bat.rival);
            b.method_10804(bat.rivalElo);
            // Like winRateLast20, delta is paired with readInt, unlike the other int fields of a
            // battle.
            b.method_53002(bat.delta);
            b.method_10791(bat.agoMillis);
        }

        // Win rewards must be written before top rewards. read calls readRewards twice and assigns
        // the first list it gets back to winRewards.
        writeRewards(b, p.winRewards);
        writeRewards(b, p.topRewards);

        b.method_10804(p.rankStep);
        b.method_10804(p.rankMax);
        b.method_10804(p.rankNames.size());
        for (String s : p.rankNames) b.method_10814(s);

        b.method_10804(p.bans.size());
        for (BanEntry ban : p.bans) {
            b.method_10814(ban.category);
            b.method_10814(ban.name);
            b.method_10804(ban.detail.size());
            for (String d : ban.detail) b.method_10814(d);
        }
    }

    /**
     * Writes the count, then for each entry the key, label, claimed flag and a counted lore list.
     * readRewards mirrors this layout field for field.
     */
    private static void writeRewards(class_9129 b, List<RewardEntry> list) {
        b.method_10804(list.size());
        for (RewardEntry e : list) {
            b.method_10804(e.key);
            b.method_10814(e.label);
            b.method_52964(e.claimed);
            b.method_10804(e.lore.size());
            for (String l : e.lore) b.method_10814(l);
        }
    }

    private static List<RewardEntry> readRewards(class_9129 b) {
        int n = b.method_10816();
        // The list is presized from the count on the wire. A count of zero yields an empty list
        // and skips the loop.
        List<RewardEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int key = b.method_10816();
            String label = b.method_19772();
            boolean claimed = b.readBoolean();
            int ln = b.method_10816();
            List<String> lore = new ArrayList<>(ln);
            for (int j = 0; j < ln; j++) lore.add(b.method_19772());
            list.add(new RewardEntry(key, label, claimed, lore));
        }
        return list;
    }

    private static RankedDataPacket read(class_9129 b) {
        boolean ok = b.readBoolean();
        String seasonName = b.method_19772();
        long endsAt = b.method_10792();
        int elo = b.method_10816();
        int peak = b.method_10816();
        int wins = b.method_10816();
        int losses = b.method_10816();
        int totalBattles = b.method_10816();
        int winStreak = b.method_10816();
        int position = b.method_10816();
        int totalPlayers = b.method_10816();
        int winRateLast20 = b.readInt();

        int n = b.method_10816();
        List<Row> top = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Arguments evaluate left to right, so the reads fill position, name, elo, wins and
            // losses in the order write sent them.
            top.add(new Row(b.method_10816(), b.method_19772(), b.method_10816(), b.method_10816(), b.method_10816()));
        }

        n = b.method_10816();
        List<Battle> battles = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            battles.add(new Battle(b.readBoolean(), b.method_19772(), b.method_10816(), b.readInt(), b.method_10792()));
        }

        List<RewardEntry> winRewards = readRewards(b);
        List<RewardEntry> topRewards = readRewards(b);

        int rankStep = b.method_10816();
        int rankMax = b.method_10816();
        n = b.method_10816();
        List<String> rankNames = new ArrayList<>(n);
        for (int i = 0; i < n; i++) rankNames.add(b.method_19772());

        // The ban list is optional at the end of the payload
        List<BanEntry> bans = new ArrayList<>();
        // isReadable checks for remaining bytes, so a payload that ends right after the rank names
        // decodes with an empty bans list instead of failing. write always appends the ban count,
        // so packets built by this class carry it even when it is zero.
        if (b.isReadable()) {
            n = b.method_10816();
            for (int i = 0; i < n; i++) {
                String category = b.method_19772();
                String name = b.method_19772();
                int dn = b.method_10816();
                List<String> detail = new ArrayList<>(dn);
                for (int j = 0; j < dn; j++) detail.add(b.method_19772());
                bans.add(new BanEntry(category, name, detail));
            }
        }

        return new RankedDataPacket(ok, seasonName, endsAt, elo, peak, wins, losses, totalBattles,
                winStreak, position, totalPlayers, winRateLast20, top, battles,
                winRewards, topRewards, rankStep, rankMax, rankNames, bans);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
