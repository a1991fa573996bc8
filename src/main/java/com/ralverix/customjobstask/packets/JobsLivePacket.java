/*
 * Pushes a live snapshot from server to client: money, bonus and event multiplier percentages,
 * counters, and four lists for races, events and two score boards. The private write and read
 * methods define the wire format field by field in matching order. Each list goes through Bufs
 * with its own cap, and every string is trimmed to Bufs.MAX_STR. The nested records are plain rows
 * of these lists.
 */
package com.ralverix.customjobstask.packets;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client live update: money, bonuses, task and reset counters, open
 * races, active events and two score boards.
 */
public record JobsLivePacket(
        long money,
        int bonusPercent,
        int eventMultiplierPercent,
        int openRaces,
        int tasksLeft,
        long secondsToDailyReset,
        List<RaceLive> races,
        List<EventLive> events,
        List<ScoreLine> eventTop,
        List<ScoreLine> raceTop
) implements class_8710 {
    /**
     * Rows of the races list; state and seconds are carried as raw numbers with no meaning
     * assigned in this file.
     */
    public record RaceLive(String id, int state, int entrants, long seconds, boolean entered) {}
    public record EventLive(String id, int state, long seconds, int entrants, int yourRank, int yourScore) {}
    public record ScoreLine(String player, String uuid, int points, boolean you, int rank) {}

    /**
     * Per-list caps shared by write and read; eventTop is held to 3 entries and raceTop to 6, so a
     * board of 8 score lines arrives as its first 6.
     */
    private static final int MAX_RACES = 64, MAX_EVENTS = 64, MAX_TOP = 3, MAX_BOARD = 6;

    public static final class_8710.class_9154<JobsLivePacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("customjobstask", "menu_live_v3"));

    public static final class_9139<class_9129, JobsLivePacket> CODEC =
            class_9139.method_56437(JobsLivePacket::write, JobsLivePacket::read);

    /**
     * Field order here is the wire format and must match read exactly: money, the four ints,
     * seconds to reset, then races, events, eventTop and raceTop.
     */
    private static void write(class_9129 buf, JobsLivePacket p) {
        buf.method_52974(p.money);
        buf.method_10804(p.bonusPercent);
        buf.method_10804(p.eventMultiplierPercent);
        buf.method_10804(p.openRaces);
        buf.method_10804(p.tasksLeft);
        buf.method_52974(p.secondsToDailyReset);

        Bufs.writeList(buf, p.races, MAX_RACES, (b, r) -> {
            Bufs.writeStr(b, r.id());
            b.method_10804(r.state());
            b.method_10804(r.entrants());
            b.method_52974(r.seconds());
            b.method_52964(r.entered());
        });
        // Event rows put seconds right after state, while race rows put it after entrants; read
        // mirrors each order.
        Bufs.writeList(buf, p.events, MAX_EVENTS, (b, e) -> {
            Bufs.writeStr(b, e.id());
            b.method_10804(e.state());
            b.method_52974(e.seconds());
            b.method_10804(e.entrants());
            b.method_10804(e.yourRank());
            b.method_10804(e.yourScore());
        });
        Bufs.writeList(buf, p.eventTop, MAX_TOP, JobsLivePacket::writeScore);
        // raceTop uses MAX_BOARD rather than MAX_TOP, and read uses the same cap for it.
        Bufs.writeList(buf, p.raceTop, MAX_BOARD, JobsLivePacket::writeScore);
    }

    private static void writeScore(class_9129 buf, ScoreLine s) {
        Bufs.writeStr(buf, s.player());
        Bufs.writeStr(buf, s.uuid());
        buf.method_10804(s.points());
        buf.method_52964(s.you());
        buf.method_10804(s.rank());
    }

    /**
     * Java evaluates constructor arguments left to right, so the fields are read in the order
     * writeScore wrote them.
     */
    private static ScoreLine readScore(class_9129 buf) {
        return new ScoreLine(
                Bufs.readStr(buf), Bufs.readStr(buf), buf.method_10816(), buf.readBoolean(), buf.method_10816());
    }

    /**
     * Relies on left-to-right argument evaluation, both here and inside the list lambdas, to
     * consume the buffer in write order.
     */
    private static JobsLivePacket read(class_9129 buf) {
        return new JobsLivePacket(
                buf.readLong(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.readLong(),
                Bufs.readList(buf, MAX_RACES, b -> new RaceLive(
                        Bufs.readStr(b), b.method_10816(), b.method_10816(), b.readLong(), b.readBoolean())),
                Bufs.readList(buf, MAX_EVENTS, b -> new EventLive(
                        Bufs.readStr(b), b.method_10816(), b.readLong(), b.method_10816(), b.method_10816(), b.method_10816())),
                Bufs.readList(buf, MAX_TOP, JobsLivePacket::readScore),
                Bufs.readList(buf, MAX_BOARD, JobsLivePacket::readScore)
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
