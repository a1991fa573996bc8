/*
 * Carries the whole jobs menu state as one network payload: a record of nested row records,
 * serialized field by field by paired write and read helpers. CODEC ties write to read. write
 * emits the sections in a fixed order and read consumes them in that same order. Each section's
 * writer and reader must therefore list the same fields, with the same types, in the same
 * sequence, or every later field is misread. The single-object sections (header, race detail,
 * bonus, rebirth, extras) are replaced by a default record when null, so read always builds a
 * non-null record for them.
 */
package com.ralverix.customjobstask.packets;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Everything the menu needs in one packet. Frozen wire layout. */
public record JobsDataPacket(Header header, List<JobRow> jobs, List<TaskRow> tasks,
                             List<MilestoneRow> milestones, List<RaceRow> races, RaceDetail raceDetail,
                             List<ChampionRow> champions, List<RankRow> weekly, List<HallRow> hall,
                             Bonus bonus, List<SlotRow> slots, Rebirth rebirth,
                             List<EventRow> events, List<RankRow> eventBoard, String championJob,
                             List<ChampionEntry> championBoard, Extras extras) implements class_8710 {

    /**
     * Each cap is handed to both the writer and the reader of a section, so both sides agree on
     * the limit. MAX_ROWS serves champions, weekly, hall, the event board, the champion board,
     * race leaders, and the race roster and board. MAX_LINES serves lore text lists, racePrizes
     * and weeklyPrizes.
     */
    private static final int MAX_JOBS = 32, MAX_TASKS = 16, MAX_MILESTONES = 64, MAX_RACES = 64, MAX_ROWS = 64,
            MAX_LINES = 12, MAX_SLOTS = 16, MAX_EVENTS = 64;

    /** Rebirth states. */
    public static final int REBIRTH_OK = 0, REBIRTH_DISABLED = 1, REBIRTH_NO_MILESTONES = 2,
            REBIRTH_NOT_FINISHED = 3, REBIRTH_MAXED = 4;

    /** Event states. */
    public static final int STATE_SCHEDULED = 0, STATE_SIGNUPS = 1, STATE_RUNNING = 2, STATE_FULL = 3, STATE_DONE = 4;

    /**
     * When the packet's header is null, writeHeader sends a default with empty job strings, zero
     * counters, currency "coins", eventMultiplierPercent 100 and slotsTotal 1.
     */
    public record Header(String jobId, String jobName, int jobLevel, long money, String currency, int bonusPercent,
                         int eventMultiplierPercent, int openRaces, int tasksLeft, int tasksTotal,
                         long secondsToDailyReset, int streakDays, boolean streakSecuredToday,
                         int serverMinuteOfDay, int tab, int slotsUsed, int slotsTotal) {}

    /**
     * The wire order is the four strings id, name, description and icon, then the flags and
     * numbers in declaration order; writeJob and readJob both follow this order.
     */
    public record JobRow(String id, String name, String description, String icon,
                         boolean current, boolean started, int level, long tasksDone,
                         int progressCur, int progressMax, long switchCost, int dailyTasks,
                         boolean canAfford, boolean held, int stars) {}

    /** One job slot. */
    public record SlotRow(int index, String jobId, String jobName, String icon, int level, int stars,
                          long tasksDone, boolean active, String lossNote) {}

    /** The whole Rebirth panel in one row. */
    public record Rebirth(String jobId, String jobName, int stars, int maxStars, int state,
                          int percentPerStar, boolean grantsSlot, int milestonesClaimed,
                          int milestonesTotal, String note) {}

    /** A recurring event. timeLabel = when it runs, daysLabel = which day(s). */
    public record EventRow(String id, String name, String jobName, String icon, String timeLabel, String daysLabel,
                           int state, long seconds, int multiplierPercent, int entrants, int yourRank,
                           int yourScore, int minScore, boolean today, String note,
                           List<String> description, List<String> howTo, List<String> prizes,
                           int durationMinutes) {
        /** Rebuild with only the live fields changed. */
        public EventRow withLive(int state, long seconds, int entrants, int yourRank, int yourScore) {
            // Copies every component unchanged except the five parameters. For example, an event
            // with multiplierPercent 150 and minScore 10, rebuilt with state STATE_RUNNING and
            // seconds 300, keeps 150 and 10 and the same lore lists.
            return new EventRow(id, name, jobName, icon, timeLabel, daysLabel, state, seconds, multiplierPercent,
                    entrants, yourRank, yourScore, minScore, today, note, description, howTo, prizes,
                    durationMinutes);
        }
    }

    /**
     * difficulty and jobId are free strings sent as-is; the boolean delivery sits between them on
     * the wire.
     */
    public record TaskRow(String id, String text, int progress, int amount, boolean completed,
                          boolean paid, long payout, String difficulty, boolean delivery, String jobId) {}

    /**
     * progress, amount and rewardMoney go over the wire as longs, while the two reward percentages
     * and slot counts go as ints.
     */
    public record MilestoneRow(String id, String text, long progress, long amount, boolean claimed,
                               boolean claimable, long rewardMoney, int rewardPayoutPercent,
                               int rewardExtraSlots, String title) {}

    /**
     * state, entrants and the player limits travel as ints; entryFee and seconds travel as longs,
     * followed by the two flags, note, daysLabel and today.
     */
    public record RaceRow(String id, String name, String modeLabel, String times, int state, int entrants,
                          int maxPlayers, int minPlayers, long entryFee, long seconds, boolean entered,
                          boolean signupRace, String note, String daysLabel, boolean today) {}

    /** Everything about the race you are looking at.
     *  description + objectives are the race's lore lines; moneyPerPoint is the payout rate. */
    public record RaceDetail(String id, String name, List<String> description, List<String> objectives,
                             int state, int entrants, int maxPlayers, int minPlayers, long entryFee,
                             long seconds, boolean entered, boolean canJoin, boolean canLeave,
                             long moneyPerPoint, int minScore, List<String> roster, int target,
                             int durationMinutes, List<RankRow> board, int yourRank, int yourScore) {
        /**
         * Empty placeholder that writeDetail sends when no race detail is set, so the receiver
         * gets id "" and empty lists rather than null.
         */
        public static RaceDetail none() {
            return new RaceDetail("", "", List.of(), List.of(), 0, 0, 0, 0, 0L, 0L, false, false, false,
                    0L, 0, List.of(), 0, 0, List.of(), 0, 0);
        }
    }

    /** Reigning champion of a job. */
    public record ChampionRow(String jobId, String jobName, String player, long value, String unit,
                              int yourRank, String uuid, String icon) {}

    /**
     * Written as rank, player, uuid, value, level, stars and you; the champion board is the only
     * section that uses it.
     */
    public record ChampionEntry(int rank, String player, String uuid, long value, int level, int stars, boolean you) {}

    /**
     * Shared row for three leaderboards: weekly, eventBoard and the race detail board. Changing it
     * changes all three wire sections at once.
     */
    public record RankRow(int rank, String player, long value, int bonusPercent, boolean you, String uuid) {}

    /**
     * The order is the three strings month, jobName and player, then prize as a long.
     */
    public record HallRow(String month, String jobName, String player, long prize) {}

    /** The bonus structure and rules. */
    public record Bonus(int streak, int contest, int milestones, int total, int cap, boolean capped, int rawTotal,
                        int eventMultiplierPercent, String streakNote, String contestNote, String milestoneNote,
                        String eventNote, long exampleBase, int rebirth, String rebirthNote) {}

    /** Weekly reset data, race stats and other extras. */
    public record Extras(long secondsToWeeklyReset, String weeklyResetLabel, String weeklyJobName,
                         List<Integer> weeklyPrizes, boolean hideBars, List<RaceStat> raceLeaders,
                         int yourRaceWins, int yourRacePodiums, int yourRaceEntries, long yourRacePoints,
                         List<String> racePrizes, boolean rebirthGivesSlot, long rebirthMilestonePercent,
                         int taskRerollsLeft, int taskRerollsPerDay) {
        /**
         * Placeholder that writeExtras sends in place of a null extras section: zero timers, empty
         * labels and lists, and all flags false.
         */
        public static Extras none() {
            return new Extras(0L, "", "", List.of(), false, List.of(), 0, 0, 0, 0L, List.of(),
                    false, 0L, 0, 0);
        }
    }

    /**
     * Race leader row nested inside Extras. It is written and read by writeRaceStat and
     * readRaceStat in component order.
     */
    public record RaceStat(int rank, String player, String uuid, int wins, int podiums, long points, boolean you) {}

    /**
     * Payload identifier built from the namespace and path strings shown. Sender and receiver must
     * use this same identifier for the payload to be matched.
     */
    public static final class_8710.class_9154<JobsDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customjobstask", "menu_data_v5"));

    /**
     * The codec is built from write and read alone, so those two methods define the entire wire
     * layout.
     */
    public static final class_9139<class_9129, JobsDataPacket> CODEC =
            class_9139.method_56437(JobsDataPacket::write, JobsDataPacket::read);

    /**
     * Section order here is the wire layout, and read must consume the sections in exactly this
     * order. weekly and eventBoard both go through writeRank, and championJob is a bare string
     * between the event board and the champion board.
     */
    private static void write(class_9129 buf, JobsDataPacket p) {
        writeHeader(buf, p.header);
        Bufs.writeList(buf, p.jobs, MAX_JOBS, JobsDataPacket::writeJob);
        Bufs.writeList(buf, p.tasks, MAX_TASKS, JobsDataPacket::writeTask);
        Bufs.writeList(buf, p.milestones, MAX_MILESTONES, JobsDataPacket::writeMilestone);
        Bufs.writeList(buf, p.races, MAX_RACES, JobsDataPacket::writeRace);
        // writeDetail substitutes RaceDetail.none() for a null detail, so this section is always
        // fully written.
        writeDetail(buf, p.raceDetail);
        Bufs.writeList(buf, p.champions, MAX_ROWS, JobsDataPacket::writeChampion);
        Bufs.writeList(buf, p.weekly, MAX_ROWS, JobsDataPacket::writeRank);
        Bufs.writeList(buf, p.hall, MAX_ROWS, JobsDataPacket::writeHall);
        writeBonus(buf, p.bonus);
        Bufs.writeList(buf, p.slots, MAX_SLOTS, JobsDataPacket::writeSlot);
        writeRebirth(buf, p.rebirth);
        Bufs.writeList(buf, p.events, MAX_EVENTS, JobsDataPacket::writeEvent);
        Bufs.writeList(buf, p.eventBoard, MAX_ROWS, JobsDataPacket::writeRank);
        // championJob is sent without a null default here, unlike the record sections.
        Bufs.writeStr(buf, p.championJob);
        Bufs.writeList(buf, p.championBoard, MAX_ROWS, JobsDataPacket::writeChampionEntry);
        writeExtras(buf, p.extras);
    }

    /**
     * Java evaluates constructor arguments left to right, and that is what makes these inline
     * reads consume the buffer in write order. Reordering arguments or record components without
     * changing write would shift every later field.
     */
    private static JobsDataPacket read(class_9129 buf) {
        return new JobsDataPacket(
                readHeader(buf),
                Bufs.readList(buf, MAX_JOBS, JobsDataPacket::readJob),
                Bufs.readList(buf, MAX_TASKS, JobsDataPacket::readTask),
                Bufs.readList(buf, MAX_MILESTONES, JobsDataPacket::readMilestone),
                Bufs.readList(buf, MAX_RACES, JobsDataPacket::readRace),
                readDetail(buf),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readChampion),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readRank),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readHall),
                readBonus(buf),
                Bufs.readList(buf, MAX_SLOTS, JobsDataPacket::readSlot),
                readRebirth(buf),
                Bufs.readList(buf, MAX_EVENTS, JobsDataPacket::readEvent),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readRank),
                Bufs.readStr(buf),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readChampionEntry),
                readExtras(buf));
    }

    /**
     * Writes the extras section field by field, in the order that readExtras reads it back.
     */
    private static void writeExtras(class_9129 buf, Extras e) {
        // A null extras section is sent as Extras.none(), so readExtras always sees a full
        // section.
        Extras s = e == null ? Extras.none() : e;
        buf.method_52974(s.secondsToWeeklyReset());
        Bufs.writeStr(buf, s.weeklyResetLabel());
        Bufs.writeStr(buf, s.weeklyJobName());
        // weeklyPrizes holds boxed Integers, so any null entry is sent as 0; the list is capped
        // with MAX_LINES like the text lists.
        Bufs.writeList(buf, s.weeklyPrizes(), MAX_LINES, (b, v) -> b.method_10804(v == null ? 0 : v.intValue()));
        buf.method_52964(s.hideBars());
        Bufs.writeList(buf, s.raceLeaders(), MAX_ROWS, JobsDataPacket::writeRaceStat);
        buf.method_10804(s.yourRaceWins());
        buf.method_10804(s.yourRacePodiums());
        buf.method_10804(s.yourRaceEntries());
        buf.method_52974(s.yourRacePoints());
        Bufs.writeStrList(buf, s.racePrizes(), MAX_LINES);
        buf.method_52964(s.rebirthGivesSlot());
        buf.method_52974(s.rebirthMilestonePercent());
        // Negative reroll counts are sent as 0, so taskRerollsLeft of -2 arrives as 0. The reroll
        // fields are the only Extras ints clamped here.
        buf.method_10804(Math.max(0, s.taskRerollsLeft()));
        buf.method_10804(Math.max(0, s.taskRerollsPerDay()));
    }

    private static Extras readExtras(class_9129 buf) {
        // Arguments follow writeExtras exactly: long, two strings, prize list, boolean, leader
        // list, three ints, long, string list, boolean, long, two ints.
        return new Extras(buf.readLong(), Bufs.readStr(buf), Bufs.readStr(buf),
                Bufs.readList(buf, MAX_LINES, b -> b.method_10816()), buf.readBoolean(),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readRaceStat), buf.method_10816(),
                buf.method_10816(), buf.method_10816(), buf.readLong(),
                Bufs.readStrList(buf, MAX_LINES), buf.readBoolean(), buf.readLong(),
                buf.method_10816(), buf.method_10816());
    }

    /**
     * Field order is rank, player, uuid, wins, podiums, points and you, matched by readRaceStat.
     */
    private static void writeRaceStat(class_9129 buf, RaceStat r) {
        buf.method_10804(r.rank());
        Bufs.writeStr(buf, r.player());
        Bufs.writeStr(buf, r.uuid());
        buf.method_10804(r.wins());
        buf.method_10804(r.podiums());
        buf.method_52974(r.points());
        buf.method_52964(r.you());
    }

    /**
     * Builds a RaceStat by reading those seven fields in the same order they were written.
     */
    private static RaceStat readRaceStat(class_9129 buf) {
        return new RaceStat(buf.method_10816(), Bufs.readStr(buf), Bufs.readStr(buf),
                buf.method_10816(), buf.method_10816(), buf.readLong(), buf.readBoolean());
    }

    /**
     * All seventeen header fields are written here in component order, and readHeader reads them
     * back the same way.
     */
    private static void writeHeader(class_9129 buf, Header h) {
        // The default header is sent when none is set; its values are described on the Header
        // record.
        Header s = h == null ? new Header("", "", 0, 0L, "coins", 0, 100, 0, 0, 0, 0L, 0, false, 0, 0, 0, 1) : h;
        Bufs.writeStr(buf, s.jobId()); Bufs.writeStr(buf, s.jobName()); buf.method_10804(s.jobLevel());
        buf.method_52974(s.money()); Bufs.writeStr(buf, s.currency()); buf.method_10804(s.bonusPercent());
        buf.method_10804(s.eventMultiplierPercent());
        buf.method_10804(s.openRaces()); buf.method_10804(s.tasksLeft()); buf.method_10804(s.tasksTotal());
        buf.method_52974(s.secondsToDailyReset()); buf.method_10804(s.streakDays());
        buf.method_52964(s.streakSecuredToday()); buf.method_10804(s.serverMinuteOfDay()); buf.method_10804(s.tab());
        buf.method_10804(s.slotsUsed()); buf.method_10804(s.slotsTotal());
    }

    /**
     * Reads strings, then ints, longs and a boolean, in the exact sequence writeHeader emits,
     * including money and secondsToDailyReset as longs.
     */
    private static Header readHeader(class_9129 buf) {
        return new Header(Bufs.readStr(buf), Bufs.readStr(buf), buf.method_10816(), buf.readLong(),
                Bufs.readStr(buf), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readLong(),
                buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), buf.method_10816());
    }

    /**
     * Writes one job row; its order must stay in step with readJob.
     */
    private static void writeJob(class_9129 buf, JobRow j) {
        Bufs.writeStr(buf, j.id()); Bufs.writeStr(buf, j.name()); Bufs.writeStr(buf, j.description());
        Bufs.writeStr(buf, j.icon());
        buf.method_52964(j.current()); buf.method_52964(j.started()); buf.method_10804(j.level());
        buf.method_52974(j.tasksDone()); buf.method_10804(j.progressCur()); buf.method_10804(j.progressMax());
        buf.method_52974(j.switchCost()); buf.method_10804(j.dailyTasks());
        // canAfford, held and stars follow dailyTasks; readJob reads the last three values as
        // boolean, boolean, int.
        buf.method_52964(j.canAfford());
        buf.method_52964(j.held());
        buf.method_10804(j.stars());
    }

    /**
     * Reads the fifteen JobRow fields positionally, using the reader that matches each writer's
     * type.
     */
    private static JobRow readJob(class_9129 buf) {
        return new JobRow(Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf),
                buf.readBoolean(), buf.readBoolean(), buf.method_10816(), buf.readLong(),
                buf.method_10816(), buf.method_10816(), buf.readLong(), buf.method_10816(), buf.readBoolean(),
                buf.readBoolean(), buf.method_10816());
    }

    /**
     * Writes one task row. The payout is a long, and delivery comes before jobId.
     */
    private static void writeTask(class_9129 buf, TaskRow t) {
        Bufs.writeStr(buf, t.id()); Bufs.writeStr(buf, t.text()); buf.method_10804(t.progress());
        buf.method_10804(t.amount()); buf.method_52964(t.completed()); buf.method_52964(t.paid());
        buf.method_52974(t.payout()); Bufs.writeStr(buf, t.difficulty()); buf.method_52964(t.delivery());
        Bufs.writeStr(buf, t.jobId());
    }

    /**
     * Reads the task fields back in the order writeTask emits them.
     */
    private static TaskRow readTask(class_9129 buf) {
        return new TaskRow(Bufs.readStr(buf), Bufs.readStr(buf), buf.method_10816(), buf.method_10816(),
                buf.readBoolean(), buf.readBoolean(), buf.readLong(), Bufs.readStr(buf), buf.readBoolean(),
                Bufs.readStr(buf));
    }

    /**
     * Writes one milestone row. The three money and progress amounts are longs, and title comes
     * last.
     */
    private static void writeMilestone(class_9129 buf, MilestoneRow m) {
        Bufs.writeStr(buf, m.id()); Bufs.writeStr(buf, m.text());
        buf.method_52974(m.progress()); buf.method_52974(m.amount());
        buf.method_52964(m.claimed()); buf.method_52964(m.claimable()); buf.method_52974(m.rewardMoney());
        buf.method_10804(m.rewardPayoutPercent()); buf.method_10804(m.rewardExtraSlots());
        Bufs.writeStr(buf, m.title());
    }

    /**
     * Reads three longs and two booleans, then the reward ints and title, mirroring
     * writeMilestone.
     */
    private static MilestoneRow readMilestone(class_9129 buf) {
        return new MilestoneRow(Bufs.readStr(buf), Bufs.readStr(buf), buf.readLong(), buf.readLong(),
                buf.readBoolean(), buf.readBoolean(), buf.readLong(), buf.method_10816(), buf.method_10816(),
                Bufs.readStr(buf));
    }

    /**
     * Writes one race row: four strings come first, then the state and player counts as ints, then
     * the fee and timer as longs.
     */
    private static void writeRace(class_9129 buf, RaceRow r) {
        Bufs.writeStr(buf, r.id()); Bufs.writeStr(buf, r.name()); Bufs.writeStr(buf, r.modeLabel()); Bufs.writeStr(buf, r.times());
        buf.method_10804(r.state());
        buf.method_10804(r.entrants()); buf.method_10804(r.maxPlayers()); buf.method_10804(r.minPlayers());
        buf.method_52974(r.entryFee()); buf.method_52974(r.seconds());
        buf.method_52964(r.entered()); buf.method_52964(r.signupRace()); Bufs.writeStr(buf, r.note());
        Bufs.writeStr(buf, r.daysLabel()); buf.method_52964(r.today());
    }

    /**
     * Reads the race row back positionally. note and daysLabel are two consecutive strings, so
     * swapping them on one side would go unnoticed by the types.
     */
    private static RaceRow readRace(class_9129 buf) {
        return new RaceRow(Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readLong(),
                buf.readLong(), buf.readBoolean(), buf.readBoolean(), Bufs.readStr(buf), Bufs.readStr(buf),
                buf.readBoolean());
    }

    /**
     * Writes the detail for the race being viewed; a null detail is replaced by RaceDetail.none().
     */
    private static void writeDetail(class_9129 buf, RaceDetail d) {
        RaceDetail s = d == null ? RaceDetail.none() : d;
        Bufs.writeStr(buf, s.id());
        Bufs.writeStr(buf, s.name());
        // description and objectives are capped at MAX_LINES, while the roster below uses the
        // larger row cap MAX_ROWS.
        Bufs.writeStrList(buf, s.description(), MAX_LINES);
        Bufs.writeStrList(buf, s.objectives(), MAX_LINES);
        buf.method_10804(s.state());
        buf.method_10804(s.entrants());
        buf.method_10804(s.maxPlayers());
        buf.method_10804(s.minPlayers());
        buf.method_52974(s.entryFee());
        buf.method_52974(s.seconds());
        buf.method_52964(s.entered());
        buf.method_52964(s.canJoin());
        buf.method_52964(s.canLeave());
        buf.method_52974(s.moneyPerPoint());
        buf.method_10804(s.minScore());
        Bufs.writeStrList(buf, s.roster(), MAX_ROWS);
        buf.method_10804(s.target());
        buf.method_10804(s.durationMinutes());
        // The race board reuses writeRank, so its rows share the RankRow layout with the weekly
        // and event boards.
        Bufs.writeList(buf, s.board(), MAX_ROWS, JobsDataPacket::writeRank);
        buf.method_10804(s.yourRank());
        buf.method_10804(s.yourScore());
    }

    /**
     * Reads the detail fields in the order writeDetail writes them, with the same caps: two
     * MAX_LINES lists, then the MAX_ROWS roster and board.
     */
    private static RaceDetail readDetail(class_9129 buf) {
        return new RaceDetail(Bufs.readStr(buf), Bufs.readStr(buf),
                Bufs.readStrList(buf, MAX_LINES), Bufs.readStrList(buf, MAX_LINES),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                buf.readLong(), buf.readLong(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean(), buf.readLong(), buf.method_10816(), Bufs.readStrList(buf, MAX_ROWS),
                buf.method_10816(), buf.method_10816(),
                Bufs.readList(buf, MAX_ROWS, JobsDataPacket::readRank), buf.method_10816(),
                buf.method_10816());
    }

    /**
     * Writes one champion row: value is a long, yourRank is an int, and uuid and icon come last.
     */
    private static void writeChampion(class_9129 buf, ChampionRow c) {
        Bufs.writeStr(buf, c.jobId()); Bufs.writeStr(buf, c.jobName()); Bufs.writeStr(buf, c.player());
        buf.method_52974(c.value()); Bufs.writeStr(buf, c.unit()); buf.method_10804(c.yourRank());
        Bufs.writeStr(buf, c.uuid()); Bufs.writeStr(buf, c.icon());
    }

    /**
     * Reads the champion row back in writeChampion's order.
     */
    private static ChampionRow readChampion(class_9129 buf) {
        return new ChampionRow(Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf), buf.readLong(),
                Bufs.readStr(buf), buf.method_10816(), Bufs.readStr(buf), Bufs.readStr(buf));
    }

    /**
     * Writes one champion-board entry, with value as a long between uuid and level.
     */
    private static void writeChampionEntry(class_9129 buf, ChampionEntry e) {
        buf.method_10804(e.rank()); Bufs.writeStr(buf, e.player()); Bufs.writeStr(buf, e.uuid());
        buf.method_52974(e.value()); buf.method_10804(e.level()); buf.method_10804(e.stars()); buf.method_52964(e.you());
    }

    /**
     * Reads the champion entry back in the same order it was written.
     */
    private static ChampionEntry readChampionEntry(class_9129 buf) {
        return new ChampionEntry(buf.method_10816(), Bufs.readStr(buf), Bufs.readStr(buf),
                buf.readLong(), buf.method_10816(), buf.method_10816(), buf.readBoolean());
    }

    /**
     * Used by writeList for weekly, eventBoard and the race detail board; any change here alters
     * three sections.
     */
    private static void writeRank(class_9129 buf, RankRow r) {
        buf.method_10804(r.rank()); Bufs.writeStr(buf, r.player()); buf.method_52974(r.value());
        buf.method_10804(r.bonusPercent()); buf.method_52964(r.you());
        Bufs.writeStr(buf, r.uuid());
    }

    /**
     * Reads a RankRow back, with uuid last after the you flag.
     */
    private static RankRow readRank(class_9129 buf) {
        return new RankRow(buf.method_10816(), Bufs.readStr(buf), buf.readLong(), buf.method_10816(), buf.readBoolean(),
                Bufs.readStr(buf));
    }

    /**
     * Writes one job slot: index comes first, and lossNote is the trailing string.
     */
    private static void writeSlot(class_9129 buf, SlotRow s) {
        buf.method_10804(s.index()); Bufs.writeStr(buf, s.jobId()); Bufs.writeStr(buf, s.jobName());
        Bufs.writeStr(buf, s.icon()); buf.method_10804(s.level());
        buf.method_10804(s.stars()); buf.method_52974(s.tasksDone()); buf.method_52964(s.active());
        Bufs.writeStr(buf, s.lossNote());
    }

    /**
     * Reads a SlotRow back in writeSlot's order.
     */
    private static SlotRow readSlot(class_9129 buf) {
        return new SlotRow(buf.method_10816(), Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf),
                buf.method_10816(), buf.method_10816(), buf.readLong(), buf.readBoolean(), Bufs.readStr(buf));
    }

    /**
     * Writes the single rebirth panel; state is expected to be one of the REBIRTH_ constants.
     */
    private static void writeRebirth(class_9129 buf, Rebirth r) {
        // When no rebirth panel is set, it is sent with state REBIRTH_DISABLED (1), zero stars and
        // maxStars, and empty strings.
        Rebirth s = r == null ? new Rebirth("", "", 0, 0, REBIRTH_DISABLED, 0, false, 0, 0, "") : r;
        Bufs.writeStr(buf, s.jobId()); Bufs.writeStr(buf, s.jobName());
        buf.method_10804(s.stars()); buf.method_10804(s.maxStars()); buf.method_10804(s.state());
        buf.method_10804(s.percentPerStar()); buf.method_52964(s.grantsSlot());
        buf.method_10804(s.milestonesClaimed()); buf.method_10804(s.milestonesTotal());
        Bufs.writeStr(buf, s.note());
    }

    /**
     * Reads the rebirth fields in writeRebirth's order; the state int is passed through without
     * range checking.
     */
    private static Rebirth readRebirth(class_9129 buf) {
        return new Rebirth(Bufs.readStr(buf), Bufs.readStr(buf), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_10816(),
                Bufs.readStr(buf));
    }

    /**
     * Writes one event row: six strings, the live numbers, the today flag and note, then three
     * lore lists and the duration.
     */
    private static void writeEvent(class_9129 buf, EventRow e) {
        Bufs.writeStr(buf, e.id());
        Bufs.writeStr(buf, e.name());
        Bufs.writeStr(buf, e.jobName());
        Bufs.writeStr(buf, e.icon());
        Bufs.writeStr(buf, e.timeLabel());
        Bufs.writeStr(buf, e.daysLabel());
        buf.method_10804(e.state());
        buf.method_52974(e.seconds());
        buf.method_10804(e.multiplierPercent());
        buf.method_10804(e.entrants());
        buf.method_10804(e.yourRank());
        buf.method_10804(e.yourScore());
        buf.method_10804(e.minScore());
        buf.method_52964(e.today());
        Bufs.writeStr(buf, e.note());
        Bufs.writeStrList(buf, e.description(), MAX_LINES);
        Bufs.writeStrList(buf, e.howTo(), MAX_LINES);
        Bufs.writeStrList(buf, e.prizes(), MAX_LINES);
        // Only durationMinutes is clamped in event rows, so -5 arrives as 0; the other ints are
        // written as given.
        buf.method_10804(Math.max(0, e.durationMinutes()));
    }

    /**
     * Reads the event fields back positionally, with the three MAX_LINES lists for description,
     * howTo and prizes just before the duration.
     */
    private static EventRow readEvent(class_9129 buf) {
        return new EventRow(Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf),
                Bufs.readStr(buf), Bufs.readStr(buf), buf.method_10816(), buf.readLong(), buf.method_10816(),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readBoolean(),
                Bufs.readStr(buf), Bufs.readStrList(buf, MAX_LINES), Bufs.readStrList(buf, MAX_LINES),
                Bufs.readStrList(buf, MAX_LINES), buf.method_10816());
    }

    /**
     * Writes one hall row: three strings, then the prize as a long.
     */
    private static void writeHall(class_9129 buf, HallRow h) {
        Bufs.writeStr(buf, h.month()); Bufs.writeStr(buf, h.jobName());
        Bufs.writeStr(buf, h.player()); buf.method_52974(h.prize());
    }

    /**
     * Reads the hall row back in writeHall's order.
     */
    private static HallRow readHall(class_9129 buf) {
        return new HallRow(Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf), buf.readLong());
    }

    /**
     * Writes the bonus breakdown: the percentage ints and capped flag, the note strings, then
     * exampleBase, rebirth and rebirthNote.
     */
    private static void writeBonus(class_9129 buf, Bonus b) {
        // The default bonus has cap 50, eventMultiplierPercent 100, capped false, and zero or
        // empty values for everything else.
        Bonus s = b == null ? new Bonus(0, 0, 0, 0, 50, false, 0, 100, "", "", "", "", 0L, 0, "") : b;
        buf.method_10804(s.streak()); buf.method_10804(s.contest()); buf.method_10804(s.milestones());
        buf.method_10804(s.total()); buf.method_10804(s.cap()); buf.method_52964(s.capped());
        buf.method_10804(s.rawTotal()); buf.method_10804(s.eventMultiplierPercent()); Bufs.writeStr(buf, s.streakNote());
        Bufs.writeStr(buf, s.contestNote()); Bufs.writeStr(buf, s.milestoneNote()); Bufs.writeStr(buf, s.eventNote());
        buf.method_52974(s.exampleBase()); buf.method_10804(s.rebirth()); Bufs.writeStr(buf, s.rebirthNote());
    }

    /**
     * Reads the bonus fields in writeBonus's order; exampleBase is the only long, and it sits
     * after the four notes.
     */
    private static Bonus readBonus(class_9129 buf) {
        return new Bonus(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_10816(), Bufs.readStr(buf),
                Bufs.readStr(buf), Bufs.readStr(buf), Bufs.readStr(buf), buf.readLong(),
                buf.method_10816(), Bufs.readStr(buf));
    }

    /**
     * Returns the shared TYPE constant, so every instance reports the same payload identifier that
     * the codec is paired with.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
