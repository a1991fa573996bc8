/*
 * Carries spin progress from server to client: a per-machine list of tracks, each with its tier
 * thresholds, plus a short list of recent wins. The accessors self, tiers, opens and every all
 * resolve the packet's own track through track, falling back to the first track, so callers get
 * one machine's data without searching. write caps each list and cuts strings before encoding, and
 * read decodes in the same order with the same limits and caps.
 */
package com.ralverix.hubextend.packets.spins;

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
 * S2C: the progress snapshot for the spin machines.
 *
 * <p>携带多个转盘的 track, 每个 track 带自己的 {@code opens}、{@code every} 和奖励节点,
 * 另附最近的中奖记录 ({@link #wins()})。
 *
 * <p>{@code ok == false} 表示没有可用数据 (见 {@link #empty(String)}), 此时 {@code tracks} 是空 list。
 */
public record SpinProgressPacket(
        boolean ok,
        String machineId,
        int totalOpens,
        List<Track> tracks,
        List<Win> wins) implements class_8710 {

    /** 一条奖励节点: 解锁所需次数 + 显示信息。 */
    public record Tier(int spins, String rewardId, class_2561 name, class_1799 icon, int rarity) {
    }

    /** 一条中奖记录, 见 {@link SpinProgressPacket#wins()}。 */
    public record Win(
            String player,
            String machineId,
            String machineTitle,
            String rewardId,
            class_2561 name,
            class_1799 icon,
            int rarity,
            long time,
            float chance,
            int today) {
    }

    /**
     * One machine's progress: opens and every are sent floored at zero, and at most 32 tiers are
     * sent.
     */
    public record Track(
            String machineId,
            String title,
            int opens,
            int every,
            List<Tier> tiers) {
        /**
         * Returns the spins of the final tier in list order, not the largest value, or 0 when
         * there are no tiers; with tiers at 10, 25 and 50 it gives 50.
         */
        public int last() {
            return tiers == null || tiers.isEmpty() ? 0 : tiers.get(tiers.size() - 1).spins();
        }
    }

    /**
     * Caps applied by both write and read: 16 tracks, 32 tiers per track and 10 wins.
     */
    public static final int MAX_TRACKS = 16;
    public static final int MAX_TIERS = 32;
    public static final int MAX_WINS = 10;
    public static final int MAX_NAME_CHARS = 96;

    public static final class_8710.class_9154<SpinProgressPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customspins", "spin_progress"));

    public static final class_9139<class_9129, SpinProgressPacket> CODEC = class_9139.method_56437(
            (b, p) -> write(b, p), b -> read(b)
    );

    /** 空快照: {@code ok == false}, 无 track 也无中奖记录。 */
    public static SpinProgressPacket empty(String machineId) {
        // A null id is kept as an empty string; with no tracks, self returns null and the
        // accessors fall back to empty results.
        return new SpinProgressPacket(false, machineId == null ? "" : machineId, 0, List.of(), List.of());
    }

    /** 根据自己的 machineId 找 track; 没对上返回第一个 track, 没有 track 时返回 null。 */
    public Track self() {
        // An id match that ignores case is tried first, so a machineId of "Alpha" picks a track
        // named "alpha" over the first track.
        Track t = track(machineId);
        if (t != null) return t;
        // With no match, the method falls back to tracks.get(0), so the result can belong to
        // another machine; it returns null only when there are no tracks.
        return tracks == null || tracks.isEmpty() ? null : tracks.get(0);
    }

    /** Tier list of the packet's own track. */
    public List<Tier> tiers() {
        // An unresolved track or a null tier list gives an empty list, so callers can iterate
        // without null checks.
        Track t = self();
        return t == null || t.tiers() == null ? List.of() : t.tiers();
    }

    /** 自己 track 的 opens. */
    public int opens() {
        // Like every below, this returns 0 when no track resolves.
        Track t = self();
        return t == null ? 0 : t.opens();
    }

    /** 自己 track 的 every 参数. */
    public int every() {
        Track t = self();
        return t == null ? 0 : t.every();
    }

    /** Look up one track by machine id. {@code null} if it isn't in the snapshot. */
    public Track track(String id) {
        // A null list or a null id gives null rather than throwing. When ids repeat, the first
        // track in list order wins.
        if (tracks == null || id == null) return null;
        for (Track t : tracks) {
            if (t.machineId().equalsIgnoreCase(id)) return t;
        }
        return null;
    }

    /**
     * Null becomes an empty string and longer values are truncated; for example, a 20-character
     * player name is cut to 16 before it is written with a 16 limit.
     */
    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    /**
     * Field order is ok, machineId, totalOpens, the tracks with their nested tiers, then the wins;
     * read must follow it exactly.
     */
    private static void write(class_9129 b, SpinProgressPacket p) {
        b.method_52964(p.ok());
        b.method_10788(cut(p.machineId(), 64), 64);
        b.method_10804(Math.max(0, p.totalOpens()));
        List<Track> tracks = p.tracks() == null ? List.of() : p.tracks();
        // Each list is trimmed before its count is written, which keeps the count equal to the
        // elements that follow; 20 tracks are sent as the first 16.
        if (tracks.size() > MAX_TRACKS) tracks = tracks.subList(0, MAX_TRACKS);
        b.method_10804(tracks.size());
        for (Track t : tracks) {
            b.method_10788(cut(t.machineId(), 64), 64);
            b.method_10788(cut(t.title(), 128), 128);
            b.method_10804(Math.max(0, t.opens()));
            b.method_10804(Math.max(0, t.every()));
            List<Tier> tiers = t.tiers() == null ? List.of() : t.tiers();
            if (tiers.size() > MAX_TIERS) tiers = tiers.subList(0, MAX_TIERS);
            b.method_10804(tiers.size());
            for (Tier tier : tiers) {
                b.method_10804(Math.max(0, tier.spins()));
                b.method_10788(cut(tier.rewardId(), 64), 64);
                // Null names and icons are encoded as class_2561.method_43473() and
                // class_1799.field_8037 so that each codec always gets a value.
                class_8824.field_48540.encode(b, tier.name() == null ? class_2561.method_43473() : tier.name());
                class_1799.field_49268.encode(b, tier.icon() == null ? class_1799.field_8037 : tier.icon());
                b.method_10804(Math.max(0, tier.rarity()));
            }
        }
        List<Win> wins = p.wins() == null ? List.of() : p.wins();
        if (wins.size() > MAX_WINS) wins = wins.subList(0, MAX_WINS);
        b.method_10804(wins.size());
        for (Win w : wins) {
            b.method_10788(cut(w.player(), 16), 16);
            b.method_10788(cut(w.machineId(), 64), 64);
            b.method_10788(cut(w.machineTitle(), 128), 128);
            b.method_10788(cut(w.rewardId(), 64), 64);
            class_8824.field_48540.encode(b, w.name() == null ? class_2561.method_43473() : w.name());
            class_1799.field_49268.encode(b, w.icon() == null ? class_1799.field_8037 : w.icon());
            b.method_10804(Math.max(0, w.rarity()));
            // time is written with method_52974 without clamping and read back with readLong.
            // chance is floored at 0 but has no upper cap.
            b.method_52974(w.time());
            b.method_52941(Math.max(0F, w.chance()));
            b.method_10804(Math.max(0, w.today()));
        }
    }

    private static SpinProgressPacket read(class_9129 b) {
        boolean ok = b.readBoolean();
        String machineId = b.method_10800(64);
        int totalOpens = b.method_10816();
        // The track count is clamped to 0..MAX_TRACKS, and the tier and win counts below are
        // clamped the same way, which bounds each allocation; for example, a tier count of 40
        // reads as 32.
        int trackCount = Math.max(0, Math.min(MAX_TRACKS, b.method_10816()));
        List<Track> tracks = new ArrayList<>(trackCount);
        for (int i = 0; i < trackCount; i++) {
            String id = b.method_10800(64);
            String title = b.method_10800(128);
            int opens = b.method_10816();
            int every = b.method_10816();
            int tierCount = Math.max(0, Math.min(MAX_TIERS, b.method_10816()));
            List<Tier> tiers = new ArrayList<>(tierCount);
            for (int k = 0; k < tierCount; k++) {
                int spins = b.method_10816();
                String rewardId = b.method_10800(64);
                class_2561 name = class_8824.field_48540.decode(b);
                class_1799 icon = class_1799.field_49268.decode(b);
                int rarity = b.method_10816();
                tiers.add(new Tier(spins, rewardId, name, icon, rarity));
            }
            tracks.add(new Track(id, title, opens, every, List.copyOf(tiers)));
        }
        int winCount = Math.max(0, Math.min(MAX_WINS, b.method_10816()));
        List<Win> wins = new ArrayList<>(winCount);
        for (int i = 0; i < winCount; i++) {
            String player = b.method_10800(16);
            String winMachine = b.method_10800(64);
            String machineTitle = b.method_10800(128);
            String rewardId = b.method_10800(64);
            class_2561 rewardName = class_8824.field_48540.decode(b);
            class_1799 icon = class_1799.field_49268.decode(b);
            int rarity = b.method_10816();
            long time = b.readLong();
            float chance = b.readFloat();
            int today = b.method_10816();
            wins.add(new Win(player, winMachine, machineTitle, rewardId, rewardName, icon, rarity, time, chance, today));
        }
        // The outer lists are wrapped with List.copyOf, as the nested tier lists are above, so
        // none of the decoded packet's lists can be modified.
        return new SpinProgressPacket(ok, machineId, totalOpens, List.copyOf(tracks), List.copyOf(wins));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
