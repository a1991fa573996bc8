/*
 * Draws the client jobs menu and handles its input. A JobsDataPacket snapshot is shown across
 * seven tabs, and clicks, keys and wheel movement become JobsActionPacket sends. updateData swaps
 * in a full snapshot, while updateLive rebuilds it with fresh money, race and event state; draw
 * methods read their content from data every frame. Local fields hold only selection, animation
 * timing and pending dialogs. Each frame draws the header, the tab body, the tabs and the footer,
 * then an overlay layer whose modals, toast and tooltip come last; method_25402 tests those layers
 * topmost first, so an open modal takes the click. Server requests are integer action codes with a
 * string argument, and swaps, releases, rebirths and rerolls pass through a timed confirmation
 * before they are sent.
 */
package com.ralverix.hubextend.client.jobs;

import com.ralverix.customjobstask.packets.JobsActionPacket;
import com.ralverix.customjobstask.packets.JobsDataPacket;
import com.ralverix.customjobstask.packets.JobsDataPacket.EventRow;
import com.ralverix.customjobstask.packets.JobsDataPacket.RaceDetail;
import com.ralverix.customjobstask.packets.JobsDataPacket.RaceRow;
import com.ralverix.customjobstask.packets.JobsDataPacket.RankRow;
import com.ralverix.customjobstask.packets.JobsLivePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7923;

/**
 * Client jobs menu (fixed 372x260, centred): a header bar, a body panel with seven tabs, a
 * content area, a footer bar, and overlay modals, toasts and tooltips on top.
 *
 * The jobs screen, drawn with {@link JobsDraw}.
 *
 * Jobs hub: one tabbed screen for jobs, tasks, milestones, races, events,
 * ranking and the pay bonus.
 *
 * The jobs menu: a single panel with a tab strip. Tabs draw from the cached [JobsDataPacket].
 */
@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    // ── Confirm modal ──────────────────────────────────────────────────────────
    private boolean releaseOnly = false;

    /**
     * Tab ids are also indexes into TAB_NAMES and the targets of the number keys 1 to 7 (key code
     * minus 49). setTab sends the id to the server as text under action 0, so the server receives
     * these same numbers.
     */
    public static final int TAB_JOBS = 0;
    public static final int TAB_TASKS = 1;
    public static final int TAB_MILESTONES = 2;
    public static final int TAB_RACES = 3;
    public static final int TAB_EVENTS = 4;
    public static final int TAB_RANKING = 5;
    public static final int TAB_BONUS = 6;
    /**
     * Position in this array is the tab number: footerSpec switches on 0 to 5 and sends 6 to its
     * default branch. Reordering names changes which content each tab shows, and tab must stay
     * within 0..6 because it indexes this array.
     */
    // Tab labels, indexed by tab id.
    private static final String[] TAB_NAMES = {"JOBS", "TASKS", "MILESTONES", "RACES", "EVENTS", "RANKING", "BONUS"};

    // ---- geometry -----------------------------------------------------------------------
    private static final int PANEL_W = 372;
    /**
     * Vertical layout of the 260px panel: a 20px header, then a 240px body. Inside the body the
     * tab strip sits at 190..203 and the footer at 206..240, so the footer ends exactly on the
     * body's bottom edge.
     */
    private static final int HEADER_H = 20;
    private static final int BODY_H = 240;
    private static final int PAD = 8;
    /**
     * Usable width between the 8px side insets: 372 - 16 = 356. Card grids, bars and rows size
     * themselves from it; four race cards, for example, are (356 - 9) / 4 = 86px wide.
     */
    private static final int CONTENT_W = PANEL_W - PAD * 2;
    /**
     * Offset of the tab strip from the body top. Tab content stops above by + TAB_Y, often with a
     * small margin, so the strip stays clear, and the tab hit test in method_25402 uses the same
     * offset.
     */
    private static final int TAB_Y = 190;
    private static final int TAB_H = 13;
    private static final int FOOTER_Y = 206;
    private static final int FOOTER_H = 34;
    /**
     * Side of the square close button in the header. closeX, closeY and the click test all use it,
     * so changing it moves the drawing and the hit area together.
     */
    private static final int CLOSE_S = 12;

    // ---- textures -----------------------------------------------------------------------
    private static final class_2960 TEX_HEADER = JobsDraw.eggmenu("panel_header.png");
    private static final class_2960 TEX_BODY = JobsDraw.eggmenu("panel_body.png");
    // Footer bar artwork.
    private static final class_2960 TEX_FOOTER = JobsDraw.eggmenu("footer_bar.png");
    private static final class_2960 TEX_PILL = JobsDraw.eggmenu("own_pill.png");

    // ---- motion timings (ms) ------------------------------------------------------------
    private static final long OPEN_MS = 240L;
    /**
     * Delay between successive items of a list entering. Item i starts its 240ms slide i * 26ms
     * after openedAt, so the eighth item (i = 7) starts 182ms late. Job cards, task rows,
     * milestones, race and event cards and podium rows all use it.
     */
    private static final long STAGGER_MS = 26L;
    /**
     * Length of the 10px upward ease of tab content after setTab. method_25402 subtracts the
     * remaining offset from mouseY, so a click during the ease hits what is actually drawn.
     */
    private static final long TAB_MS = 170L;
    /**
     * Toast lifetime. renderToast slides the toast in over 180ms, fades it across the last 20%
     * (520ms), and clears the text once the full time has passed.
     */
    private static final long TOAST_MS = 2600L;
    /**
     * Length of the scale pop on a live race's entrant count, measured from the countChanged stamp
     * that noteCounts records.
     */
    private static final long COUNT_POP_MS = 420L;

    /** When the screen opened; drives the race cards' entry animation. */
    private final long openedAt = class_156.method_658();

    /** Everything drawn comes from this. */
    private JobsDataPacket data;
    /**
     * Current tab id, kept within 0..6 by clampTab because renderHeader indexes TAB_NAMES with it.
     * Changes go through setTab so overlays are reset and the server is told.
     */
    private int tab;
    // 0 job champions, 1 weekly contest, 3 race hall.
    // ranking modes: CHAMPIONS, WEEKLY, HALL, RACES
    // Which RANKING board is shown, an index into RANK_TABS.
    private int rankMode = 0;
    /** The selected race's id — its detail is requested on selection. */
    private String selectedRace = "";
    // Whether the race roster dialog is open.
    private boolean rosterOpen = false;

    // hover eases 0->1 per widget key; bars ease toward their target
    private final Map<String, Float> hover = new HashMap<>();
    /**
     * Displayed fill per bar key. barOf moves each value 18% of the way toward its target on every
     * call, so a bar redrawn every frame glides rather than jumps when a snapshot changes its
     * value.
     */
    private final Map<String, Float> bars = new HashMap<>();
    /** Race id -> time its entrant count last changed, so the number pops. */
    private final Map<String, Long> countChanged = new HashMap<>();
    /**
     * Last entrant count seen for each race id, so noteCounts can tell a real change from the
     * first sighting of a race.
     */
    private final Map<String, Integer> lastCount = new HashMap<>();
    /**
     * Starts at 0 so tabP() already reads 1 when the screen opens; the tab-change ease plays only
     * after an actual switch.
     */
    private long tabChangedAt = 0L;

    // toast (kind: 2 info, 0 ok, 1 error)
    private String toast = "";
    // Toast style: 0 green, 1 red, 2 neutral.
    private int toastKind = 2;
    /**
     * Clock value when the current toast was shown. renderToast derives the slide-in, the fade and
     * the expiry from it.
     */
    private long toastAt = 0L;
    /** Server minute-of-day the open clock's last update was based on, and when it landed. */
    private int clockBase = -1;
    /**
     * Paired with clockBase: serverClockMinutes adds the whole minutes passed since this moment,
     * so the timeline's NOW marker keeps moving between packets.
     */
    private long clockHeardAt = 0L;

    // tasks tab: page and selected job
    /** Task-panel page. */
    /** Task page (0-based) and the job whose tasks are being viewed in the Tasks tab. */
    private int taskPage = 0;
    /**
     * Job picked with a task-header chip. shownTaskJob consults it only when the snapshot holds no
     * tasks; otherwise the first task's job wins.
     */
    private String taskJob = "";
    // races tab filter
    /** 0 = today only, 1 = all week. */
    /** Races-tab list filter: 0 = today, 1 = the whole week. */
    private int raceFilter = 0;
    // Events tab: which row the footer describes.
    /** Selected event id (Events-tab leaderboard) — requested on selection, like races. */
    private String selectedEvent = "";
    /** Race info overlay and when it was opened. */
    /** Which race the info window is showing, "" when it is closed. */
    /** Race id whose info card is open; empty when closed. */
    private String infoRace = "";
    /** When the info window started opening, for its own little slide-in. */
    private long infoOpenedAt = 0L;
    // pending job swap / rebirth confirm
    // The job swap or release waiting on the confirmation dialog.
    private String pendingJob = "";
    /**
     * Job id whose slot a swap or release would empty. For a release, slotsClicked also puts this
     * id in pendingJob so confirming() turns true, and releaseOnly makes the confirm send action
     * 12 with this id.
     */
    private String pendingEvict = "";
    /**
     * Time the confirm opened. Its confirm button stays disarmed until 450ms have passed, and both
     * renderSwapConfirm and the click handler apply that delay.
     */
    private long pendingSince = 0L;
    // The rebirth waiting on the confirmation dialog.
    private String pendingRebirth = "";
    /** Task detail overlay and when it was opened. */
    /** The task whose detail panel is open, or empty for the list. */
    /** The selected task, "" when none is selected. */
    // The task whose detail view is open.
    private String selectedTask = "";
    /**
     * Start of the task sheet's 220ms slide. tdSlide and the click test both derive the current
     * offset from it, so drawing and hit-testing agree mid-glide.
     */
    private long taskOpenedAt = 0L;
    /** Event info overlay and the ask modal. */
    private String infoEvent = "";
    /**
     * Start of the event card's 220ms slide-up. renderEventInfo and the click test remove the same
     * offset from mouseY.
     */
    private long eventOpenedAt = 0L;
    // ── Ask dialog ────────────────────────────────────────────────────────────
    /**
     * A centred dialog that asks the player to confirm something, rendered over
     * the whole screen.
     *
     * <p>It never answers a click meant elsewhere behind it. A click outside
     * the dialog closes it.</p>
     */
    private String askTitle = "";
    private java.util.List<String> askLines = java.util.List.of();
    private String askNo = "", askYes = "";
    /**
     * askAction -1 means the dialog's yes button sends nothing. Any value of 0 or more is sent
     * together with askArg when yes is clicked after the arming delay.
     */
    private int askAccent = 0xFF87D336, askAction = -1;
    private String askArg = "";
    /**
     * When the ask dialog opened. Its scrim fades in over 180ms from this time, and its yes button
     * ignores clicks for the first 250ms.
     */
    private long askSince = 0L;

    /**
     * Seeds the race selection from any race detail already in the snapshot and starts the local
     * server clock from the header. noteCounts is not called, so the first later update only
     * records entrant counts and makes none of them pop. With null data, method_25394 returns
     * right after the super call.
     */
    public JobsScreen(JobsDataPacket data, int tab) {
        super(class_2561.method_43470("Jobs"));
        this.data = data;
        this.tab = clampTab(tab);
        if (data != null && data.raceDetail() != null) {
            this.selectedRace = data.raceDetail().id();
        }
        if (data != null && data.header() != null) {
            this.clockBase = data.header().serverMinuteOfDay();
            this.clockHeardAt = class_156.method_658();
        }
        this.extrasHeardAt = class_156.method_658();
        JobsSounds.play(JobsSounds.OPEN);
    }

    /**
     * The server's current time of day in minutes (0..1439): the last server-reported minute
     * plus the wall clock elapsed since that packet. Falls back to 0 before the first header
     * arrives.
     */
    private int serverClockMinutes() {
        // A negative base means no header has been received yet, so the clock reads midnight.
        if (clockBase < 0) {
            return 0;
        }
        // Whole minutes only: 89s elapsed divides down to 1. Math.max keeps the difference from
        // going negative if the clock reads earlier than clockHeardAt.
        long elapsed = Math.max(0L, class_156.method_658() - clockHeardAt) / 60000L;
        // Wraps past midnight: a base of 1430 plus 15 minutes gives floorMod(1445, 1440) = 5,
        // which the timeline labels 00:05.
        return (int) Math.floorMod(clockBase + elapsed, 1440L);
    }

    private static int clampTab(int t) {
        // Negative ids become 0 and anything past the last tab becomes 6 (9 -> 6), so
        // TAB_NAMES[tab] never goes out of range.
        return t < 0 ? 0 : Math.min(t, TAB_NAMES.length - 1);
    }

    /** Replace the model with a full snapshot. */
    public void updateData(JobsDataPacket next) {
        // A null snapshot is ignored and the old data stays on screen.
        if (next == null) {
            return;
        }
        this.data = next;
        // Only fills an empty selection; a race the player already picked is not replaced by
        // whatever detail the server sent.
        if (selectedRace.isEmpty() && next.raceDetail() != null) {
            selectedRace = next.raceDetail().id();
        }
        if (next.header() != null) {
            // Every full snapshot re-bases the local clock, so the drift of serverClockMinutes is
            // bounded by the time between snapshots.
            this.clockBase = next.header().serverMinuteOfDay();
            this.clockHeardAt = class_156.method_658();
        }
        this.extrasHeardAt = class_156.method_658();
        // Drops any pending boss-bar state, so the server's hideBars value in the new snapshot
        // takes over again.
        this.barsPending = -1;
        // Compares entrant counts with the previous snapshot so that changed races get their pop
        // animation.
        noteCounts();
    }

    // ===== convenience accessors over the optional extras section =====

    private JobsDataPacket.Extras ex() {
        // Substitutes Extras.none() when there is no snapshot or no extras section, so callers
        // read extras fields without null checks.
        JobsDataPacket.Extras e = data == null ? null : data.extras();
        return e == null ? JobsDataPacket.Extras.none() : e;
    }

    /** When the extras section was last received. */
    private long extrasHeardAt = class_156.method_658();

    /** Seconds until the weekly reset, counted down locally from the last packet. */
    private long weeklyLeft() {
        // Counts down locally from the server's value. With 7200s reported and 1.5s elapsed, the
        // integer division gives 7200 - 1 = 7199; the result never drops below 0.
        return Math.max(0L, ex().secondsToWeeklyReset()
                - (class_156.method_658() - extrasHeardAt) / 1000L);
    }

    /** Long countdown ("3d 14h") for day-scale timers. */
    private static String longDuration(long seconds) {
        if (seconds >= 86400L) {
            // Example: 306000s is 3 whole days (259200s) plus 46800s, which is 13 hours, so the
            // result is "3d 13h". Anything under a day goes to JobsDraw.duration.
            return (seconds / 86400L) + "d " + ((seconds % 86400L) / 3600L) + "h";
        }
        return JobsDraw.duration(seconds);
    }

    /** A pending local hideBars value wins until the next full packet resets it. */
    private boolean barsHidden() {
        // barsPending 1 means hidden and 0 means shown; -1 defers to the hideBars value from the
        // last extras.
        return barsPending >= 0 ? barsPending == 1 : ex().hideBars();
    }

    /** -1 = nothing pending, otherwise the boss-bars state last sent. */
    private int barsPending = -1;

    /**
     * Apply a live packet: merge its volatile fields into the current snapshot; the static
     * sections (jobs/milestones/champions/...) are kept as they are.
     */
    public void updateLive(JobsLivePacket live) {
        // With no prior full snapshot there is nothing to merge into, so a live packet that
        // arrives first is dropped. The merge reads data.header() fields directly, so the snapshot
        // is expected to carry a header.
        if (live == null || data == null) {
            return;
        }
        JobsDataPacket.Header h = data.header();
        // Money, bonus, event multiplier, open races, tasks left and the daily reset countdown
        // come from the live packet. Every other field, serverMinuteOfDay included, is copied from
        // the current header, so the local clock is not re-based here.
        JobsDataPacket.Header merged = new JobsDataPacket.Header(
                h.jobId(), h.jobName(), h.jobLevel(), live.money(), h.currency(),
                live.bonusPercent(), live.eventMultiplierPercent(), live.openRaces(),
                live.tasksLeft(), h.tasksTotal(), live.secondsToDailyReset(),
                h.streakDays(), h.streakSecuredToday(), h.serverMinuteOfDay(), h.tab(),
                h.slotsUsed(), h.slotsTotal());

        // overlay live race state onto the rows by id
        java.util.Map<String, JobsLivePacket.RaceLive> byId = new java.util.HashMap<>();
        // Live races keyed by id; if the live list repeats an id, the later entry wins.
        for (JobsLivePacket.RaceLive r : live.races()) {
            byId.put(r.id(), r);
        }
        java.util.List<JobsDataPacket.RaceRow> races = new java.util.ArrayList<>(data.races().size());
        // Iterates the snapshot's rows rather than the live list, so row order is preserved. A
        // live race with no matching row is ignored, and a row without a live entry is kept
        // unchanged.
        for (JobsDataPacket.RaceRow row : data.races()) {
            JobsLivePacket.RaceLive r = byId.get(row.id());
            races.add(r == null ? row : new JobsDataPacket.RaceRow(
                    row.id(), row.name(), row.modeLabel(), row.times(),
                    r.state(), r.entrants(), row.maxPlayers(), row.minPlayers(), row.entryFee(), r.seconds(),
                    r.entered(), row.signupRace(), row.note(), row.daysLabel(), row.today()));
        }

        // overlay live event state the same way
        java.util.Map<String, JobsLivePacket.EventLive> evById = new java.util.HashMap<>();
        for (JobsLivePacket.EventLive e : live.events()) {
            evById.put(e.id(), e);
        }
        java.util.List<JobsDataPacket.EventRow> events = new java.util.ArrayList<>(data.events().size());
        for (JobsDataPacket.EventRow row : data.events()) {
            JobsLivePacket.EventLive e = evById.get(row.id());
            // Events get the same overlay by id through EventRow.withLive: state, seconds,
            // entrants, and the viewer's rank and score.
            events.add(e == null ? row : row.withLive(
                    e.state(), e.seconds(), e.entrants(), e.yourRank(), e.yourScore()));
        }

        // overlay the volatile race state onto the open detail, and take the live top list
        // as its board when one was sent
        JobsDataPacket.RaceDetail d = data.raceDetail();
        // Live state for the open race detail, present only if the live packet mentions that race.
        JobsLivePacket.RaceLive detailLive = d == null ? null : byId.get(d.id());
        java.util.List<JobsDataPacket.RankRow> raceBoard = d == null ? java.util.List.of() : d.board();
        int yourRank = d == null ? 0 : d.yourRank();
        int yourScore = d == null ? 0 : d.yourScore();
        // A non-empty live top list replaces the detail's board. When it is empty, the previous
        // board and the previous yourRank and yourScore stay as they were.
        if (!live.raceTop().isEmpty()) {
            raceBoard = new java.util.ArrayList<>(live.raceTop().size());
            for (JobsLivePacket.ScoreLine sl : live.raceTop()) {
                raceBoard.add(new JobsDataPacket.RankRow(sl.rank(), sl.player(), sl.points(), 0, sl.you(), sl.uuid()));
                // The viewer's rank and points come from the line flagged as theirs. Without such
                // a line, the values carried over from the old detail remain.
                if (sl.you()) {
                    yourRank = sl.rank();
                    yourScore = sl.points();
                }
            }
        }
        // Only state, entrants, seconds and entered come from live data. Description, objectives,
        // roster, limits and pay figures are kept from the stored detail.
        JobsDataPacket.RaceDetail detail = d == null ? null : new JobsDataPacket.RaceDetail(
                d.id(), d.name(), d.description(), d.objectives(), detailLive == null ? d.state() : detailLive.state(),
                detailLive == null ? d.entrants() : detailLive.entrants(),
                d.maxPlayers(), d.minPlayers(), d.entryFee(), detailLive == null ? d.seconds() : detailLive.seconds(),
                detailLive == null ? d.entered() : detailLive.entered(),
                d.canJoin(), d.canLeave(), d.moneyPerPoint(), d.minScore(), d.roster(), d.target(), d.durationMinutes(), raceBoard, yourRank, yourScore);
        // event board: take the live top list; with none sent and no running event, clear it
        java.util.List<JobsDataPacket.RankRow> board = data.eventBoard();
        // The event board follows a similar rule with one difference: an empty live top list
        // clears the board when none of the merged events is running, so a finished event stops
        // showing stale standings.
        if (!live.eventTop().isEmpty()) {
            board = new java.util.ArrayList<>(live.eventTop().size());
            for (int i = 0; i < live.eventTop().size(); i++) {
                JobsLivePacket.ScoreLine s = live.eventTop().get(i);
                board.add(new JobsDataPacket.RankRow(s.rank(), s.player(), s.points(), 0, s.you(), s.uuid()));
            }
        } else if (!hasRunningEvent(events)) {
            board = java.util.List.of();
        }
        // The snapshot is rebuilt rather than changed in place. Extras are passed through and
        // extrasHeardAt is not reset, so weeklyLeft keeps counting from the last full snapshot.
        this.data = new JobsDataPacket(merged, data.jobs(), data.tasks(), data.milestones(),
                races, detail, data.champions(), data.weekly(), data.hall(), data.bonus(),
                data.slots(), data.rebirth(), events, board, data.championJob(), data.championBoard(),
                data.extras());
        noteCounts();
    }

    /** Is any event currently running (state 1)? */
    private static boolean hasRunningEvent(java.util.List<JobsDataPacket.EventRow> rows) {
        // Scans in list order and stops at the first row in state EV_RUNNING; an empty list
        // returns false.
        for (JobsDataPacket.EventRow e : rows) {
            if (e.state() == EV_RUNNING) {
                return true;
            }
        }
        return false;
    }

    /** Record when a race's entrant count changes. */
    private void noteCounts() {
        if (data == null) {
            return;
        }
        for (JobsDataPacket.RaceRow r : data.races()) {
            // put returns the previous value, so one call both records and compares. prev is
            // unboxed for the != test against the int, so numbers are compared. A race seen for
            // the first time has prev null and is only recorded.
            Integer prev = lastCount.put(r.id(), r.entrants());
            if (prev != null && prev != r.entrants()) {
                countChanged.put(r.id(), class_156.method_658());
            }
        }
    }

    /** Show the toast bar (kind 0 ok / 1 error / 2 info) and play the matching sound. */
    public void showToast(int kind, String message) {
        // Null or empty messages are ignored and leave any current toast untouched.
        if (message == null || message.isEmpty()) {
            return;
        }
        // "open_delivery" is not shown as a toast
        if ("open_delivery".equals(message)) {
            return;
        }
        // Replaces any toast still showing and restarts its 2.6s lifetime from now.
        this.toast = message;
        this.toastKind = kind;
        this.toastAt = class_156.method_658();
        // Kind 1 plays ERROR, kind 0 plays CLAIM, and every other kind plays TOAST.
        JobsSounds.play(kind == 1 ? JobsSounds.ERROR
                : kind == 0 ? JobsSounds.CLAIM : JobsSounds.TOAST);
    }

    /** Send a client action to the server; never lets a packet failure throw out of the screen. */
    private void send(int action, String jobId) {
        try {
            // Every server request in this screen passes through here as an action code plus a
            // string argument. A failure is printed to standard error and swallowed, so a click
            // handler never throws out of the screen.
            ClientPlayNetworking.send(new JobsActionPacket(action, jobId));
        } catch (Throwable t) {
            System.err.println("[Jobs] could not send action " + action + ": " + t.getMessage());
        }
    }

    /**
     * Set by sendClose so the close action is sent once, even though both method_25432 and
     * method_25419 lead there.
     */
    private boolean closeSent = false;

    @Override
    public void method_25432() {
        // Both overrides call sendClose before delegating; whichever runs second finds closeSent
        // already set and sends nothing more.
        sendClose();
        super.method_25432();
    }

    @Override
    public void method_25419() {
        sendClose();
        super.method_25419();
    }

    /** One close action per session. */
    private void sendClose() {
        if (closeSent) {
            return;
        }
        closeSent = true;
        // Action 9 with an empty argument tells the server the menu closed, then the close sound
        // plays and JobsPlayers.forget runs.
        send(9, "");
        JobsSounds.play(JobsSounds.CLOSE);
        JobsPlayers.forget();
    }

    /** Reset any pending swap/rebirth confirm. */
    private void clearPending() {
        // Clears every field of the swap, release and rebirth confirm, which closes the dialog
        // because confirming() then reads false.
        pendingJob = "";
        pendingEvict = "";
        pendingRebirth = "";
        pendingSince = 0L;
        releaseOnly = false;
    }

    /** Is a job swap or rebirth confirm open? */
    private boolean confirming() {
        // Any pending job (swap or release) or pending rebirth means the confirm dialog is up;
        // while it is, it takes all clicks, keys and wheel input.
        return !pendingJob.isEmpty() || !pendingRebirth.isEmpty();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ===== geometry =====================================================================

    private int panelX() {
        // Centres the fixed-width panel horizontally. On a screen narrower than 372 the result is
        // negative and the panel spills past both sides.
        return (this.field_22789 - PANEL_W) / 2;
    }

    private int panelY() {
        // Centres the 260px panel vertically but never above y = 4: a screen 240 tall gives (240 -
        // 260) / 2 = -10, which is clamped to 4.
        return Math.max(4, (this.field_22790 - (HEADER_H + BODY_H)) / 2);
    }

    /** Header close button position. */
    private int closeX(int px) {
        // The close button sits 6px in from the panel's right edge: px + 372 - 6 - 12 = px + 354.
        return px + PANEL_W - 6 - CLOSE_S;
    }

    private int closeY(int py) {
        // Centred in the header: (20 - 12) / 2 = 4px below the panel top.
        return py + (HEADER_H - CLOSE_S) / 2;
    }

    private float openP() {
        // Progress 0..1 of the 240ms open animation. Drawing and both unmap functions use it, so
        // they stay in step.
        return JobsDraw.clamp01((class_156.method_658() - openedAt) / (float) OPEN_MS);
    }

    private float tabP() {
        // Progress 0..1 of the tab-change ease since tabChangedAt.
        return JobsDraw.clamp01((class_156.method_658() - tabChangedAt) / (float) TAB_MS);
    }

    /** Invert the open transform so click hit-testing matches the scaled+nudged draw. */
    private double unmapX(double mouseX) {
        // Inverse of the draw scale about the centre. With the centre at x = 200 and a scale of
        // 0.92, a raw x of 108 maps to (108 - 200) / 0.92 + 200 = 100.
        float p = JobsDraw.easeOut(openP());
        float scale = 0.92f + 0.08f * p;
        return (mouseX - this.field_22789 / 2.0) / scale + this.field_22789 / 2.0;
    }

    private double unmapY(double mouseY) {
        float p = JobsDraw.easeOut(openP());
        float scale = 0.92f + 0.08f * p;
        double lift = (1.0f - p) * 14f;
        // Undoes both steps of the open transform in reverse: divide out the scale about the
        // centre, then subtract the downward lift of up to 14px that method_25394 applies last.
        return (mouseY - this.field_22790 / 2.0) / scale + this.field_22790 / 2.0 - lift;
    }

    /** Ease a named widget's hover toward 1 while on, toward 0 otherwise. */
    private float hoverOf(String key, boolean on) {
        // Each call moves the stored value 22% toward 1 or 0, so hover fades advance once per
        // frame and are keyed by name. A widget that stops being drawn keeps its last value until
        // it is drawn again.
        float cur = hover.getOrDefault(key, 0f);
        float next = JobsDraw.approach(cur, on ? 1f : 0f, 0.22f);
        hover.put(key, next);
        return next;
    }

    /** Smoothly approach a 0..1 bar target (values change instantly, the visuals glide). */
    private float barOf(String key, float target) {
        // A key seen for the first time starts at its target, so a bar appears already filled
        // rather than growing from zero when a tab first opens.
        float cur = bars.getOrDefault(key, target);
        float next = JobsDraw.approach(cur, target, 0.18f);
        bars.put(key, next);
        return next;
    }

    // ===== render =======================================================================

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // blur, then a full-screen dim
        method_57734(delta);
        g.method_25294(0, 0, this.field_22789, this.field_22790, -1945630184);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The super call runs before the null check, so the base screen still draws when there is
        // no data.
        super.method_25394(g, mouseX, mouseY, delta);
        if (this.data == null) {
            return;
        }
        // The cursor is converted once into panel space here, so every hover test in this render
        // pass uses plain layout numbers.
        mouseX = (int) Math.round(unmapX(mouseX));
        mouseY = (int) Math.round(unmapY(mouseY));
        // The tooltip is rebuilt each frame by whichever widget calls tip; clearing it here stops
        // a stale tooltip lingering after the cursor leaves.
        tip = null;

        float p = JobsDraw.easeOut(openP());
        float scale = 0.92f + 0.08f * p;
        // open transform: scale about the screen centre and lift in
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Scales about the screen centre by translating there, scaling and translating back, then
        // lifts by up to 14px. unmapX and unmapY reverse exactly this sequence.
        pose.method_46416(this.field_22789 / 2f, this.field_22790 / 2f, 0f);
        pose.method_22905(scale, scale, 1f);
        pose.method_46416(-this.field_22789 / 2f, -this.field_22790 / 2f, 0f);
        pose.method_46416(0f, (1.0f - p) * 14f, 0f);

        int px = panelX();
        int py = panelY();

        // dim drop shadow behind the panel
        g.method_25294(px + 4, py + 4, px + PANEL_W + 4, py + HEADER_H + BODY_H + 4, 0x44000000);

        // header then body
        JobsDraw.pf(g, TEX_HEADER, px, py, PANEL_W, HEADER_H, 2200, 0x74);
        JobsDraw.pvs(g, TEX_BODY, px, py + HEADER_H, PANEL_W, BODY_H, 14, 2200, 840, 0x5A);

        renderHeader(g, px, py, mouseX, mouseY);

        // All tab contents, the tabs and the footer are laid out relative to this body origin.
        int by = py + HEADER_H; // body origin
        float tp = JobsDraw.easeOut(tabP());
        pose.method_22903();
        // Content starts 10px low and rises as tabP goes to 1. Only the tab body is inside this
        // push, so the tabs and footer do not move.
        pose.method_46416(0f, (1.0f - tp) * 10f, 0f); // content eases up on a tab change
        switch (tab) {
            case TAB_JOBS -> renderJobs(g, px, by, mouseX, mouseY);
            case TAB_TASKS -> renderTasks(g, px, by, mouseX, mouseY);
            case TAB_MILESTONES -> renderMilestones(g, px, by, mouseX, mouseY);
            case TAB_RACES -> renderRaces(g, px, by, mouseX, mouseY);
            case TAB_EVENTS -> renderEvents(g, px, by, mouseX, mouseY, delta);
            case TAB_RANKING -> renderRanking(g, px, by, mouseX, mouseY, delta);
            case TAB_BONUS -> renderBonus(g, px, by, mouseX, mouseY);
            default -> {
            }
        }
        pose.method_22909();

        // tabs + footer paint over the content band
        renderTabs(g, px, by, mouseX, mouseY);
        // Tabs and footer draw after the body so they cover any content that runs into the bottom
        // band.
        renderFooter(g, px, by, mouseX, mouseY);

        // overlay layer for modals, toasts and tooltips
        pose.method_22903();
        // Overlays are pushed forward by OVERLAY_Z so they draw above items and player heads drawn
        // in the body.
        pose.method_46416(0f, 0f, JobsDraw.OVERLAY_Z);
        // Each overlay draws only on its own tab. setTab also clears their state, so leaving a tab
        // and coming back does not bring them back.
        if (rosterOpen && tab == TAB_RACES) {
            renderRoster(g, px, py, mouseX, mouseY);
        }
        if (!infoRace.isEmpty() && tab == TAB_RACES) {
            renderRaceInfo(g, px, py, mouseX, mouseY);
        }
        if (!selectedTask.isEmpty() && tab == TAB_TASKS) {
            renderTaskDetail(g, px, py, mouseX, mouseY);
        }
        if (!infoEvent.isEmpty() && tab == TAB_EVENTS) {
            renderEventInfo(g, px, py, mouseX, mouseY);
        }
        // prompts draw over the info overlays
        if (asking()) {
            renderAsk(g, px, py, mouseX, mouseY);
        }
        // The confirm is drawn after the ask dialog, so it would be on top if both were set;
        // method_25402 also checks it first.
        if (confirming()) {
            renderSwapConfirm(g, px, py, mouseX, mouseY);
        }
        // Toast and tooltip draw last. renderTip itself skips drawing while a confirm or ask
        // dialog is open.
        renderToast(g, px, py);
        renderTip(g);
        pose.method_22909();
        // This second pop matches the open-transform push taken at the start of the frame.
        pose.method_22909();
    }

    /** Register a hover tooltip to paint this frame; the last non-empty call per frame wins. */
    /** Hover tooltip lines, drawn near the cursor. */
    /** The tooltip to draw this frame. */
    // hover tooltip lines
    private java.util.List<String> tip = null;
    /**
     * Cursor position captured with the tooltip, so the box is drawn where the hover happened this
     * frame.
     */
    private int tipX, tipY;

    /**
     * Drops null and empty lines. If nothing is left, the earlier tooltip is kept, so an empty
     * call cannot wipe one set earlier in the frame.
     */
    private void tip(int mouseX, int mouseY, String... lines) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String l : lines) {
            if (l != null && !l.isEmpty()) {
                out.add(l);
            }
        }
        if (!out.isEmpty()) {
            tip = out;
            tipX = mouseX;
            tipY = mouseY;
        }
    }

    /**
     * Draw the pending tooltip as the very last overlay, at 65% scale, kept inside the panel's
     * bottom edge; the first line is drawn as the title.
     */
    private void renderTip(class_332 g) {
        // no tooltip while a modal or a confirm is open
        if (tip == null || tip.isEmpty() || confirming() || asking()) {
            return;
        }
        // Tooltip text is drawn at 65% scale and wrapped at 210 width units per line.
        float sc = 0.65f;
        int maxW = 210;
        // wrap long lines to maxW
        java.util.List<String> lines = new java.util.ArrayList<>();
        java.util.List<Boolean> title = new java.util.ArrayList<>();
        // Each wrapped piece remembers whether it came from the first source line, so a title that
        // wraps stays styled as the title on every piece.
        for (int i = 0; i < tip.size(); i++) {
            for (String part : wrap(tip.get(i), sc, maxW)) {
                lines.add(part);
                title.add(i == 0);
            }
        }
        int wMax = 0;
        for (String l : lines) {
            wMax = Math.max(wMax, Math.round(JobsDraw.w(this.field_22793, l, sc)));
        }
        // Box size: widest line plus 12 across, 9px per line plus 7 down; three lines give a 34px
        // tall box.
        int bw = wMax + 12;
        int bh = lines.size() * 9 + 7;
        int x = tipX + 10, y = tipY - 6;
        int px = panelX();
        // If the box would run more than 30px past the panel's right edge, it flips to the left of
        // the cursor with an 8px gap.
        if (x + bw > px + PANEL_W + 30) {
            x = tipX - bw - 8;
        }
        // keep the tooltip inside the panel's bottom edge
        int maxY = panelY() + HEADER_H + BODY_H - 2;
        // Pushes the box up so its bottom stays 2px above the panel bottom. The top is not
        // clamped, so a very tall tooltip can rise past the panel top.
        if (y + bh > maxY) {
            y = maxY - bh;
        }

        g.method_25294(x, y, x + bw, y + bh, 0xF2141733);
        JobsDraw.outline(g, x, y, bw, bh, JobsDraw.fade(0xFFFED74D, 0.55f));
        for (int i = 0; i < lines.size(); i++) {
            JobsDraw.ts(g, this.field_22793, lines.get(i), x + 6, y + 4 + i * 9, sc,
                    title.get(i) ? 0xFFEFF1FC : 0xFFA6AACF, false, title.get(i));
        }
    }

    // ===== primitives ===================================================================

    /** Word-wrap {@code s} into lines no wider than {@code maxW} at scale {@code sc}. */
    private java.util.List<String> wrap(String s, float sc, int maxW) {
        // Greedy word wrap: words are added while the joined line still fits. A single word wider
        // than maxW stays whole on its own line. An empty string yields an empty list, since its
        // only piece is empty and never added.
        java.util.List<String> out = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splitting on a single space means a double space yields an empty word, which adds one
        // space back when joined.
        for (String word : s.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && JobsDraw.w(this.field_22793, next, sc) > maxW) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }

    /** A left-aligned inline chip ("TXT" on a pill); returns the x after it. */
    private int chipL(class_332 g, int x, int y, String text, int bg, int ink) {
        // Width is the text at 0.6 scale plus 4px padding on each side; the returned x leaves a
        // 3px gap before the next chip.
        int cw = Math.round(JobsDraw.w(this.field_22793, text, 0.6f)) + 8;
        JobsDraw.pill(g, x, y, cw, 9, bg);
        JobsDraw.ts(g, this.field_22793, text, x + 4, y + 2, 0.6f, ink, false, false);
        return x + cw + 3;
    }

    // ----- Header: title left, stat pills right -----

    private void renderHeader(class_332 g, int px, int py, int mouseX, int mouseY) {
        JobsDataPacket.Header h = data.header();
        // The header title is the current tab's name, which is one reason tab must stay within
        // 0..6.
        JobsDraw.ts(g, field_22793, TAB_NAMES[tab], px + 10, py + 6, 1.0f, 0xFF16141C, false, true);

        // Pills right to left from the close button: money, multiplier, then the contextual stat.
        int rx = closeX(px) - 4;
        // The money pill is anchored 4px left of the close button; each later pill is placed left
        // of the previous one by moving rx.
        String money = JobsDraw.money(h.money());
        int mw = Math.round(JobsDraw.w(field_22793, money, 0.75f)) + 12;
        JobsDraw.pill(g, rx - mw, py + 5, mw, 11, 0xFFD8EFC0);
        JobsDraw.ts(g, field_22793, money, rx - mw + 6, py + 8, 0.75f, 0xFF3F6A22, false, true);
        rx -= mw + 4;

        // The multiplier pill pulses while an event multiplier is active.
        if (h.eventMultiplierPercent() > 100 || h.bonusPercent() > 0) {
            // Example: bonus 20 with multiplier 150 reads "+20%  x1.5"; with only a bonus, the
            // multiplier part is left off.
            String bonus = "+" + h.bonusPercent() + "%"
                    + (h.eventMultiplierPercent() > 100 ? "  x" + h.eventMultiplierPercent() / 100.0f : "");
            int bw = Math.round(JobsDraw.w(field_22793, bonus, 0.7f)) + 12;
            // Only an active event multiplier (above 100%) makes the pill pulse; a plain bonus is
            // drawn at full strength.
            float k = h.eventMultiplierPercent() > 100
                    ? (0.75f + 0.25f * JobsDraw.pulse(1400L)) : 1.0f;
            JobsDraw.pill(g, rx - bw, py + 5, bw, 11, JobsDraw.fade(0xFFFED74D, k));
            JobsDraw.ts(g, field_22793, bonus, rx - bw + 6, py + 8, 0.7f, 0xFF3A2E00, false, true);
            rx -= bw + 4;
        }

        // On the races tab, show how many races are live.
        if (tab == TAB_RACES && h.openRaces() > 0) {
            // On RACES the third pill counts live races; on other tabs it shows the job and level.
            // rx is not moved after it, because nothing else is placed to its left.
            String open = h.openRaces() + " live";
            int ow = Math.round(JobsDraw.w(field_22793, open, 0.7f)) + 14;
            JobsDraw.pill(g, rx - ow, py + 5, ow, 11, 0xFFD8EFC0);
            // A pulsing dot.
            g.method_25294(rx - ow + 5, py + 9, rx - ow + 8, py + 12,
                    JobsDraw.fade(0xFF67A529, 0.5f + 0.5f * JobsDraw.pulse(900L)));
            JobsDraw.ts(g, field_22793, open, rx - ow + 11, py + 8, 0.7f, 0xFF3F6A22, false, true);
        } else if (tab != TAB_RACES && !h.jobName().isEmpty()) {
            // On every other tab show the job instead.
            String who = h.jobName() + " \u00b7 Lv " + h.jobLevel();
            int ww = Math.round(JobsDraw.w(field_22793, who, 0.7f)) + 12;
            JobsDraw.pill(g, rx - ww, py + 5, ww, 11, 0xFFE4E7DB);
            JobsDraw.ts(g, field_22793, who, rx - ww + 6, py + 8, 0.7f, 0xFF4A4F3A, false, false);
        }

        // Hover blends both the close button's face and its label toward their hover colours by
        // the eased amount.
        int cx = closeX(px), cy = closeY(py);
        float hc = hoverOf("close", JobsDraw.in(mouseX, mouseY, cx, cy, CLOSE_S, CLOSE_S));
        JobsDraw.pill(g, cx, cy, CLOSE_S, CLOSE_S, JobsDraw.mix(0xFFE4E7DB, 0xFFD9484B, hc));
        JobsDraw.ts(g, field_22793, "x", cx + 3, cy + 2, 1.0f, JobsDraw.mix(0xFF4A4F3A, 0xFFFFFFFF, hc), false, true);
    }

    // ----- Tabs: flat labeled pills -----

    private int tabX(int px, int i) {
        // Sums every tab width plus 4px gaps, centres the whole strip in the panel, then walks
        // forward to tab i. method_25402 calls it too, so click and draw positions agree.
        int total = 0;
        for (String name : TAB_NAMES) total += tabW(name);
        total += (TAB_NAMES.length - 1) * 4;
        int x = px + (PANEL_W - total) / 2;
        for (int k = 0; k < i; k++) x += tabW(TAB_NAMES[k]) + 4;
        return x;
    }

    private int tabW(String name) {
        // Tab width follows its label: the text width at 0.7 scale plus 16px, leaving room for the
        // small marker square drawn left of the text.
        return Math.round(JobsDraw.w(field_22793, name, 0.7f)) + 16;
    }

    private void renderTabs(class_332 g, int px, int by, int mouseX, int mouseY) {
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int x = tabX(px, i), wdt = tabW(TAB_NAMES[i]), y = by + TAB_Y;
            boolean active = i == tab;

            // Same pill shape for every tab; the active one is drawn brighter.
            float hv = hoverOf("tab" + i, JobsDraw.in(mouseX, mouseY, x, y, wdt, TAB_H));
            // The active tab gets a fixed face; inactive tabs fade from 35% to 70% opacity as the
            // hover eases in.
            if (active) {
                JobsDraw.pill(g, x, y, wdt, TAB_H, 0xFF87D336);
                g.method_25294(x + 4, y + 5, x + 10, y + 8, 0xFF2E5410);
            } else {
                JobsDraw.pill(g, x, y, wdt, TAB_H, JobsDraw.fade(0xFF4A4E85, 0.35f + 0.35f * hv));
                g.method_25294(x + 5, y + 6, x + 7, y + 8, JobsDraw.fade(0xFF7B7FAE, 0.6f + 0.4f * hv));
            }
            JobsDraw.ts(g, field_22793, TAB_NAMES[i], x + 12, y + 4, 0.7f,
                    active ? 0xFF16330A : JobsDraw.mix(0xFFA6AACF, 0xFFEFF1FC, hv), false, active);
            // Count badge on inactive tabs.
            String badge = "";
            // Badges show the header's tasks left on TASKS and the open races on RACES, and only
            // when that tab is not the active one.
            if (i == TAB_TASKS && data.header().tasksLeft() > 0) badge = String.valueOf(data.header().tasksLeft());
            else if (i == TAB_RACES && data.header().openRaces() > 0) badge = String.valueOf(data.header().openRaces());
            if (!badge.isEmpty() && !active) {
                int bw = Math.round(JobsDraw.w(field_22793, badge, 0.6f)) + 5;
                JobsDraw.pill(g, x + wdt - bw + 1, y - 2, bw, 8, 0xFF87D336);
                JobsDraw.ts(g, field_22793, badge, x + wdt - bw + 3, y, 0.6f, 0xFF16330A, false, true);
            }
        }
    }

    // ----- Contextual footer: selected card on the left, one primary action on the right -----

    // What the footer shows depends on the tab.
    @Environment(EnvType.CLIENT)
    private record FooterSpec(String title, String subtitle, String centreLabel, String centreValue,
                              String button, String buttonSub, int buttonFace,
                              boolean enabled, int action, String arg) {}

    /**
     * Builds the footer's card text, centre figure and single button for the current tab. The
     * action chosen here is what method_25402 carries out: negative codes navigate locally, 1 goes
     * through takeOrAsk, 13 opens the rebirth confirm, and other non-negative codes are sent to
     * the server unchanged.
     */
    private FooterSpec footerSpec() {
        JobsDataPacket.Header h = data.header();
        switch (tab) {
            // Name what the card is selected to show, so the footer and the card agree.
            case TAB_JOBS -> {
                // Uses the same fallback as the card highlight: the clicked job, else the current
                // job, else the first job.
                JobsDataPacket.JobRow sel = selectedJob();
                if (sel == null) {
                    return new FooterSpec("JOBS", "Pick one to see what it pays.", "JOBS",
                            String.valueOf(data.jobs().size()), "\u2014", "", 0xFF4A4E85, false, -1, "");
                }
                // The current job keeps a disabled button with action -1, so clicking it only
                // plays the error sound.
                if (sel.current()) {
                    // The button stays, greyed and labelled.
                    return new FooterSpec(sel.name().toUpperCase(), sel.description(),
                            "DAILY TASKS", String.valueOf(sel.dailyTasks()),
                            "CURRENT JOB", "you already work this", 0xFF3A3D6E, false, -1, "");
                }
                // Enabled only when the row says the player can afford the switch. Action 1 is
                // routed through takeOrAsk, which may open a slot-swap confirm instead of sending
                // straight away.
                return new FooterSpec(sel.name().toUpperCase(), sel.description(),
                        "DAILY TASKS", String.valueOf(sel.dailyTasks()),
                        "TAKE THIS JOB",
                        sel.switchCost() > 0 ? "switching costs " + JobsDraw.money(sel.switchCost()) : "free",
                        // A button the player cannot afford is darker and disabled.
                        sel.canAfford() ? 0xFF87D336 : 0xFF6B4A4A,
                        sel.canAfford(), 1, sel.id());
            }
            case TAB_TASKS -> {
                // Counts completed rows for the centre figure; total equals the number of rows
                // shown.
                int done = 0;
                for (JobsDataPacket.TaskRow t : data.tasks()) if (t.completed()) done++;
                int total = Math.max(data.tasks().size(), done);
                // Any unfinished delivery task turns the button into HAND IN ITEMS with action 21
                // and the shown job's id.
                boolean delivery = data.tasks().stream().anyMatch(t -> t.delivery() && !t.completed());
                // The shown job is not the current one: offer a switch to it.
                String shown = shownTaskJob();
                // Offered only when no hand-in is pending, the shown job differs from the header
                // job, more than one slot is held and the shown job sits in one of them. The
                // button sends action 10 to switch.
                if (!delivery && !shown.isEmpty() && !shown.equals(h.jobId())
                        && heldSlots().size() > 1 && slotOf(shown) != null) {
                    return new FooterSpec(jobNameOf(shown).toUpperCase() + " \u00b7 NOT CURRENT",
                            "Its tasks only count while you work it.",
                            "COMPLETED", done + " / " + total, "SWITCH JOB",
                            "free \u00b7 nothing is lost", 0xFF87D336, true, 10, shown);
                }
                // Without a hand-in the button is disabled, so the action 2 paired with it is
                // never sent by the click handler.
                return new FooterSpec(
                        (h.jobName().isEmpty() ? "NO JOB" : h.jobName().toUpperCase()) + " - LEVEL " + h.jobLevel(),
                        "Each task pays the moment you finish it.",
                        "COMPLETED", done + " / " + total,
                        // Disabled, not hidden, when there is nothing to hand in.
                        delivery ? "HAND IN ITEMS" : "PAID INSTANTLY",
                        delivery ? "some tasks want the goods" : "nothing to collect",
                        delivery ? 0xFF87D336 : 0xFF3A3D6E,
                        delivery, delivery ? 21 : 2, delivery ? shownTaskJob() : "");
            }
            case TAB_MILESTONES -> {
                // The next milestone is the first unclaimed one; with none left, the footer offers the rebirth.
                JobsDataPacket.MilestoneRow next = null;
                int claimed = 0;
                for (JobsDataPacket.MilestoneRow m : data.milestones()) {
                    if (m.claimed()) { claimed++; continue; }
                    if (next == null) next = m;
                }
                // A claim is offered only for the first unclaimed milestone in list order, and
                // only when the server marks it claimable.
                boolean ready = next != null && next.claimable();
                JobsDataPacket.Rebirth rb = data.rebirth();
                // With every milestone claimed and rebirth info naming a job, the footer becomes
                // the rebirth entry. Its action 13 opens the confirm rather than sending at once.
                if (next == null && rb != null && !rb.jobId().isEmpty()) {
                    boolean can = rb.state() == 0;
                    // State 0 is the only enabled state; 1 and 4 get their own labels, and any
                    // other value reads NOT YET.
                    String label = switch (rb.state()) {
                        case 1 -> "SWITCHED OFF";
                        case 4 -> "ALREADY DONE";
                        case 0 -> "REBIRTH";
                        default -> "NOT YET";
                    };
                    return new FooterSpec("ALL CLAIMED", rb.note(),
                            "STARS", rb.stars() + " / " + rb.maxStars(),
                            label, can ? "resets this job, keeps a star" : "",
                            can ? 0xFFFED74D : 0xFF3A3D6E, can, 13, rb.jobId());
                }
                // Example: a next milestone at 40 of 100 reads "60 to go". The CLAIM button sends
                // action 3 with that milestone's id.
                return new FooterSpec(
                        next == null ? "ALL CLAIMED" : "NEXT: " + next.text().toUpperCase(),
                        next == null ? "Every milestone in this job is yours." : (next.amount() - next.progress()) + " to go",
                        "CLAIMED", claimed + " / " + data.milestones().size(),
                        ready ? "CLAIM" : "KEEP GOING",
                        ready ? "it is ready" : "nothing ready yet",
                        ready ? 0xFF87D336 : 0xFF3A3D6E, ready, 3, next == null ? "" : next.id());
            }
            case TAB_RACES -> {
                // A missing race detail, or one with an empty id, leaves a disabled placeholder
                // footer.
                JobsDataPacket.RaceDetail d = data.raceDetail();
                if (d == null || d.id().isEmpty()) {
                    return new FooterSpec("RACES", "Nothing scheduled.", "LIVE", "0",
                            "\u2014", "", 0xFF4A4E85, false, -1, "");
                }
                // With a cap, the centre shows entrants over max and the subtitle counts places
                // left, never below 0. With no cap (0 or less) it shows the raw count.
                String centre = d.maxPlayers() > 0 ? d.entrants() + " / " + d.maxPlayers() : String.valueOf(d.entrants());
                String sub = d.maxPlayers() > 0
                        ? Math.max(0, d.maxPlayers() - d.entrants()) + " places left"
                        : "open to all \u2014 no sign-up";
                // Sign-up races: withdraw or join.
                if (d.canLeave())
                    return new FooterSpec(d.name().toUpperCase(), sub, "IN", centre,
                            "WITHDRAW", "free before it starts", 0xFFD9484B, true, 5, d.id());
                // Withdraw is tested before join, so if both flags were set the button would
                // withdraw (action 5); joining is action 4.
                if (d.canJoin())
                    return new FooterSpec(d.name().toUpperCase(), sub, "IN", centre,
                            "SIGN ME UP", d.entryFee() > 0 ? "entry " + JobsDraw.money(d.entryFee()) + ", charged at the start" : "free to enter",
                            0xFF87D336, true, 4, d.id());
                // Open races have no sign-up: playing is what scores.
                boolean open = !isSignupRace(d.id());
                // State 2 is treated as running throughout this screen's race code.
                boolean running = d.state() == 2;
                if (open && running) {
                    String how = d.objectives().isEmpty() ? "just play"
                            : JobsDraw.trim(field_22793, d.objectives().get(0), 0.6f, 150);
                    return new FooterSpec(d.name().toUpperCase(),
                            d.entrants() == 0 ? "Nobody has scored yet \u2014 be first."
                                    : d.entrants() + (d.entrants() == 1 ? " player is scoring." : " players are scoring."),
                            "SCORING", centre, "NO SIGN-UP", how, 0xFF87D336, false, -1, "");
                }
                // Every remaining case is informational with a disabled button: already in, open
                // to all, or not open yet.
                return new FooterSpec(d.name().toUpperCase(), sub, open ? "SCORING" : "IN", centre,
                        d.entered() ? "YOU ARE IN" : (open ? "OPEN TO ALL" : "NOT OPEN"),
                        d.entered() ? "good luck" : (open ? "no sign-up when it starts" : "wait for the next slot"),
                        0xFF3A3D6E, false, -1, "");
            }
            case TAB_EVENTS -> {
                // One event selected at a time, like the jobs tab.
                JobsDataPacket.EventRow ev = selectedEvent();
                // selectedEvent falls back to the first event, so this placeholder shows only when
                // the event list is empty.
                if (ev == null) {
                    return new FooterSpec("EVENTS", "Nothing configured.", "EVENTS", "0",
                            "\u2014", "", 0xFF4A4E85, false, -1, "");
                }
                // Running events show their entrant count as the centre figure; others show TODAY
                // or their days label.
                boolean live = ev.state() == EV_RUNNING;
                String centre = live ? String.valueOf(ev.entrants())
                        : ev.today() ? "TODAY" : ev.daysLabel();
                // A running event's subtitle gives time left and the viewer's rank and points, or
                // says they are not scoring yet. Other events add "starts in" only when seconds is
                // 0 or more.
                String sub = live
                        ? JobsDraw.duration(ev.seconds()) + " left \u00b7 "
                                + (ev.yourRank() > 0 ? "you: #" + ev.yourRank() + ", " + ev.yourScore() + " pts"
                                : "you are not scoring yet")
                        : ev.timeLabel() + " \u00b7 " + ev.daysLabel()
                                + (ev.seconds() >= 0 ? " \u00b7 starts in " + JobsDraw.duration(ev.seconds()) : "");
                // Always enabled: action -5 opens the event card locally and asks the server for
                // that event.
                return new FooterSpec(ev.name().toUpperCase(), sub,
                        live ? "SCORING" : "RUNS", centre,
                        "DETAILS", live ? "board \u00b7 how to score" : "what it is \u00b7 prizes",
                        live ? 0xFF87D336 : 0xFF6E7BC8, true, -5, ev.id());
            }
            case TAB_RANKING -> {
                // Champion board: the selected job's leaders.
                if (rankMode == 0) {
                    // The champion footer reads the server's selected champion job. A missing row
                    // gives a generic title and rank 0, shown as a dash.
                    JobsDataPacket.ChampionRow sel = championRow(data.championJob());
                    int yours = sel == null ? 0 : sel.yourRank();
                    return new FooterSpec(
                            sel == null ? "CHAMPIONS" : sel.jobName().toUpperCase() + " CHAMPIONS",
                            yours == 1 ? "You lead this trade." : (yours > 0 ? "Keep working it to climb." : "Work this job to get on the board."),
                            "YOUR PLACE", yours == 0 ? "\u2014" : "#" + yours,
                            "MY BONUSES", "+" + h.bonusPercent() + "% right now",
                            0xFF87D336, true, -2, "");
                }
                // The weekly contest.
                if (rankMode == 1) {
                    // Weekly prize for the viewer's place: rank 2 with prizes [10, 5, 3] takes
                    // prizes[1] = 5. A rank of 0, or one beyond the list, gives no prize.
                    int mine = yourWeeklyRank();
                    JobsDataPacket.Extras e = ex();
                    int prize = (mine > 0 && mine <= e.weeklyPrizes().size()) ? e.weeklyPrizes().get(mine - 1) : 0;
                    return new FooterSpec(
                            e.weeklyJobName().isEmpty() ? "WEEKLY CONTEST" : e.weeklyJobName().toUpperCase() + " \u00b7 WEEKLY",
                            "Ends in " + longDuration(weeklyLeft())
                                    + (prize > 0 ? " \u00b7 you would win +" + prize + "% pay" : " \u00b7 top places win bonus pay"),
                            "YOUR PLACE", mine == 0 ? "\u2014" : "#" + mine,
                            "MY BONUSES", "+" + h.bonusPercent() + "% right now",
                            0xFF87D336, true, -2, "");
                }
                // The race hall: the button leads to the races.
                if (rankMode == RANK_RACES) {
                    // The race hall footer sums up the viewer's totals from extras, and its button
                    // (-4) jumps to the RACES tab.
                    JobsDataPacket.Extras e = ex();
                    int mine = yourRaceRank();
                    return new FooterSpec("RACE HALL",
                            "You: " + e.yourRaceWins() + (e.yourRaceWins() == 1 ? " win" : " wins")
                                    + " \u00b7 " + e.yourRacePodiums() + " podiums \u00b7 " + e.yourRaceEntries() + " races",
                            "YOUR PLACE", mine == 0 ? "\u2014" : "#" + mine,
                            "RACES", "see what runs today",
                            0xFF87D336, true, -4, "");
                }
                // Reached for rankMode 2, the hall of fame: shows the best (lowest non-zero) rank
                // the viewer holds across all champion rows.
                int best = 0;
                for (JobsDataPacket.ChampionRow c : data.champions()) {
                    if (c.yourRank() > 0 && (best == 0 || c.yourRank() < best)) best = c.yourRank();
                }
                return new FooterSpec("RANKING", "Who leads each trade.",
                        "YOUR BEST", best == 0 ? "\u2014" : "#" + best,
                        "MY BONUSES", "+" + h.bonusPercent() + "% right now",
                        0xFF87D336, true, -2, "");
            }
            default -> {
                // BONUS is the default branch, since tab 6 has no case of its own; its button (-3)
                // returns to TASKS.
                JobsDataPacket.Bonus b = data.bonus();
                return new FooterSpec("PAY MULTIPLIER", "Applies to every task you are paid for.",
                        "TOTAL", "+" + b.total() + "%", "BACK", "to your tasks",
                        0xFF87D336, true, -3, "");
            }
        }
    }

    private void renderFooter(class_332 g, int px, int by, int mouseX, int mouseY) {
        // The footer spans the content width at body offset FOOTER_Y; the click handler repeats
        // these numbers to find the button.
        int fx = px + 8, fy = by + FOOTER_Y, fw = CONTENT_W;
        JobsDraw.phs(g, TEX_FOOTER, fx, fy, fw, FOOTER_H, 10, 2200, 172, 80);

        FooterSpec spec = footerSpec();
        JobsDraw.ts(g, field_22793, spec.title(), fx + 10, fy + 8, 0.9f, 0xFFEFF1FC, true, true);
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, spec.subtitle(), 0.65f, 190.0f),
                fx + 10, fy + 21, 0.65f, 0xFFA6AACF, false, false);

        // The button is 100px wide and 108px in from the footer's right edge; with fx = px + 8 and
        // a width of 356, it starts at px + 256.
        int bx = fx + fw - 108, bw = 100, byy = fy + 6;

        // Middle column: the tab's own measure.
        int cx = bx - 46;
        // The centre column is centred 46px left of the button.
        JobsDraw.tsC(g, field_22793, spec.centreLabel(), cx, fy + 8, 0.6f, 0xFFA6AACF, false, false);
        JobsDraw.tsC(g, field_22793, spec.centreValue(), cx, fy + 16, 1.15f, 0xFFEFF1FC, true, true);

        // Hover counts only on an enabled button, so a disabled one neither lifts nor changes
        // face.
        boolean hov = spec.enabled() && JobsDraw.in(mouseX, mouseY, bx, byy, bw, 22);
        // Lift the button by a pixel on hover.
        float hv2 = hoverOf("footerbtn", hov);
        JobsDraw.button(g, bx, byy - Math.round(hv2 * 1), bw, 22, spec.buttonFace(),
                spec.enabled() ? darker(spec.buttonFace()) : 0xFF2B2E52, hov);
        JobsDraw.tsC(g, field_22793, spec.button(), bx + bw / 2f, byy + 4, 0.9f,
                spec.enabled() ? 0xFFFFFFFF : 0xFF7B7FAE, true, true);
        if (!spec.buttonSub().isEmpty()) {
            JobsDraw.tsC(g, field_22793, JobsDraw.trim(field_22793, spec.buttonSub(), 0.55f, bw - 8), bx + bw / 2f,
                    byy + 14, 0.55f, spec.enabled() ? 0xCCFFFFFF : JobsDraw.fade(0xFF7B7FAE, 0.7f), false, false);
        }
    }

    /**
     * Mixes 30% toward opaque black to get a button's shadow colour from its face colour.
     */
    private static int darker(int argb) {
        return JobsDraw.mix(argb, 0xFF000000, 0.30f);
    }

    // ================================================================= Jobs tab

    private String selectedJobId = "";

    private static final int SLOTS_H = 26;
    /**
     * Job card height; jobBarsY and the card hit test in method_25402 both derive positions from
     * it.
     */
    private static final int JOB_CARD_H = 130;
    /**
     * Ask dialog width. askX centres it with a 55px offset, since (372 - 262) / 2 = 55.
     */
    private static final int ASK_W = 262;
    /**
     * Text scale for ask lines; ask wraps each line to 238 width units at this scale.
     */
    private static final float ASK_SC = 0.62f;

    /**
     * Fallback chain: the clicked card, else the current job, else the first job, else null when
     * there are no jobs at all.
     */
    private JobsDataPacket.JobRow selectedJob() {
        for (JobsDataPacket.JobRow j : data.jobs()) if (j.id().equals(selectedJobId)) return j;
        for (JobsDataPacket.JobRow j : data.jobs()) if (j.current()) return j;
        return data.jobs().isEmpty() ? null : data.jobs().get(0);
    }

    // Cards share the panel width evenly, 4px apart.
    private int jobCardW() {
        // Cards share the width evenly with 4px gaps; four jobs give (356 - 12) / 4 = 86px each.
        // Math.max(1, ...) avoids dividing by zero on an empty list.
        int n = Math.max(1, data.jobs().size());
        return (CONTENT_W - (n - 1) * 4) / n;
    }

    private int jobCardX(int px, int i) {
        return px + 8 + i * (jobCardW() + 4);
    }

    private void renderJobs(class_332 g, int px, int by, int mouseX, int mouseY) {
        renderSlots(g, px, by + 2, mouseX, mouseY);
    
        int cw = jobCardW();
        // Cards start 40px below the body top, leaving room for the slot strip drawn at by + 2.
        int cy = by + 14 + 26;
        int ch = JOB_CARD_H;
        JobsDataPacket.JobRow sel = selectedJob();
        long now = class_156.method_658();
    
        for (int i = 0; i < data.jobs().size(); i++) {
            JobsDataPacket.JobRow job = data.jobs().get(i);
            int x = jobCardX(px, i);
    
            // Each card eases in over 240ms from up to 22px low, delayed by its index times
            // STAGGER_MS.
            float sp = JobsDraw.clamp01((now - openedAt - i * STAGGER_MS) / 240f);
            float lift = (1 - JobsDraw.easeOut(sp)) * 22;
            boolean hov = JobsDraw.in(mouseX, mouseY, x, cy, cw, ch);
            float hv = hoverOf("job" + job.id(), hov);
            boolean isSel = sel != null && sel.id().equals(job.id());
    
            class_4587 pose = g.method_51448();
            pose.method_22903();
            // Hover lifts the card by up to 3px on top of the entry slide; the pose is popped at
            // the end of each iteration.
            pose.method_46416(0, lift - hv * 3, 0);
    
            JobsDraw.card(g, x, cy, cw, ch, hov);
            // Current beats held, and held beats merely selected, when picking the frame and the
            // corner badge.
            if (job.current()) {
                JobsDraw.frame(g, x, cy, cw, ch, 0xFFFED74D, 2);
                int rw = Math.round(JobsDraw.w(field_22793, "CURRENT", 0.6f)) + 10;
                JobsDraw.pill(g, x + 2, cy - 4, rw, 9, 0xFFFED74D);
                JobsDraw.ts(g, field_22793, "CURRENT", x + 7, cy - 2, 0.6f, 0xFF3A2E00, false, true);
            } else if (job.held()) {
                JobsDraw.frame(g, x, cy, cw, ch, JobsDraw.fade(0xFF87D336, 0.75f), 1);
                int rw = Math.round(JobsDraw.w(field_22793, "IN A SLOT", 0.6f)) + 10;
                JobsDraw.pill(g, x + 2, cy - 4, rw, 9, 0xFF87D336);
                JobsDraw.ts(g, field_22793, "IN A SLOT", x + 7, cy - 2, 0.6f, 0xFF16330A, false, true);
            } else if (isSel) {
                JobsDraw.frame(g, x, cy, cw, ch, JobsDraw.fade(0xFFEFF1FC, 0.55f), 1);
            }
    
            // At most five stars per card, placed right to left 9px apart.
            for (int s = 0; s < Math.min(job.stars(), 5); s++) {
                JobsDraw.star(g, x + cw - 12 - s * 9, cy + 2, 10, true);
            }
    
            // Icons bob by up to 1.5px, with each card's phase offset by 0.8 radians so they do
            // not move in step.
            float bob = (float) Math.sin(now / 650.0 + i * 0.8) * 1.5f;
            float icx = x + cw / 2f, icy = cy + 46 + bob;
            JobsDraw.glow(g, icx, icy, 46, JobsDraw.withAlpha(job.current() ? 0xFFD84D : 0x8890D0, 0.22f));
            JobsDraw.item(g, iconOf(job.icon()), icx, icy, hov ? 2.2f : 2.0f);
    
            JobsDraw.tsC(g, field_22793, job.name().toUpperCase(), x + cw / 2f, cy + 86, 0.8f,
                job.started() ? 0xFFEFF1FC : 0xFFA6AACF, true, true);
    
            JobsDraw.tsC(g, field_22793,
                job.started() ? "Level " + job.level() + " · " + JobsDraw.num(job.tasksDone()) + " tasks"
                              : "Not started",
                x + cw / 2f, cy + 99, 0.65f,
                job.started() ? 0xFFA6AACF : 0xFF7B7FAE, false, false);
    
            // Progress toward the next level; a non-positive maximum reads as 0 to avoid dividing
            // by zero.
            float target = job.progressMax() <= 0 ? 0 : (float) job.progressCur() / job.progressMax();
            float shown = barOf("jobbar" + job.id(), target);
            JobsDraw.bar(g, x + 8, cy + 112, cw - 16, 5, shown, job.started() ? 0xFF87D336 : 0xFF4A4E85);
            JobsDraw.tsC(g, field_22793,
                job.started()
                    ? job.progressCur() + " / " + job.progressMax() + " to Lv " + (job.level() + 1)
                    : "Level 0",
                x + cw / 2f, cy + 121, 0.55f, 0xFF7B7FAE, false, false);
    
            pose.method_22909();
        }
    
        // The boss-bars switch sits 6px below the cards, with its status sentence to its right.
        int sy = jobBarsY(by);
        renderBarsSwitch(g, px + 8, sy, mouseX, mouseY, "jbars", true);
        JobsDraw.ts(g, field_22793, barsHidden() ? "Race and event bars are hidden for you."
                                 : "Race and event bars show at the top of your screen.",
           px + 8 + barsToggleW() + 6, sy + 2, 0.55f, 0xFF7B7FAE, false, false);
    }
    
    /**
     * Shared with the click test in method_25402, so the toggle's hit area matches where it is
     * drawn.
     */
    private int jobBarsY(int by) { return by + 14 + 26 + JOB_CARD_H + 6; }
    
    private int slotW() {
        // Slots split the width like job cards but never exceed 150px: two slots would get 176 and
        // are capped at 150, three get (356 - 8) / 3 = 116.
        int n = Math.max(1, data.slots().size());
        return Math.min(150, (CONTENT_W - (n - 1) * 4) / n);
    }
    
    private int slotX(int px, int i) { return px + 8 + i * (slotW() + 4); }
    
    private void renderSlots(class_332 g, int px, int y, int mouseX, int mouseY) {
        JobsDataPacket.Header h = data.header();
        int sw = slotW();
        JobsDraw.ts(g, field_22793, "JOB SLOTS", px + 8, y + 1, 0.6f, 0xFFA6AACF, false, true);
        JobsDraw.tsR(g, field_22793,
            h.slotsUsed() + " / " + h.slotsTotal() + " used"
                + (h.slotsTotal() < 2 ? " · rebirth a job to earn another" : ""),
            px + PANEL_W - 8, y + 1, 0.55f, 0xFF7B7FAE, false, false);
    
        // Slot chips are 14px tall and start 10px under the caption; slotsClicked uses by + 12,
        // which is this y when y is by + 2.
        int ry = y + 10;
        for (int i = 0; i < data.slots().size(); i++) {
            JobsDataPacket.SlotRow s = data.slots().get(i);
            int x = slotX(px, i);
            boolean empty = s.jobId().isEmpty();
            boolean hov = JobsDraw.in(mouseX, mouseY, x, ry, sw, 14);
    
            if (empty) {
                // Dashed top and bottom edges mark an open slot.
                for (int d = 0; d < sw; d += 4) {
                    // Empty slots are outlined by 2px dashes every 4px along the top and bottom,
                    // clipped at the slot's right edge.
                    g.method_25294(x + d, ry, Math.min(x + sw, x + d + 2), ry + 1, 0x55C9CEDE);
                    g.method_25294(x + d, ry + 13, Math.min(x + sw, x + d + 2), ry + 14, 0x55C9CEDE);
                }
                JobsDraw.tsC(g, field_22793, "EMPTY — pick a job", x + sw / 2f, ry + 4, 0.55f, 0xFF7B7FAE, false, false);
            } else {
                // The active slot gets its own face; other slots brighten from 70% to 95% when
                // hovered.
                JobsDraw.pill(g, x, ry, sw, 14, s.active() ? 0xFFFED74D : JobsDraw.fade(0xFF4A4E85, hov ? 0.95f : 0.7f));
                JobsDraw.item(g, iconOf(s.icon()), x + 9, ry + 7, 0.75f);
                // Room for up to three stars (8px each plus 3) is taken off the name's width, so
                // the name is trimmed before it reaches them.
                int starW = s.stars() > 0 ? Math.min(s.stars(), 3) * 8 + 3 : 0;
                String label = JobsDraw.trim(field_22793, s.jobName(), 0.6f, sw - 56 - starW);
                JobsDraw.ts(g, field_22793, label, x + 17, ry + 4, 0.6f,
                    s.active() ? 0xFF3A2E00 : 0xFFEFF1FC, false, true);
                if (s.stars() > 0) {
                    float sx = x + 18 + JobsDraw.w(field_22793, label, 0.6f) + 2;
                    for (int st = 0; st < Math.min(s.stars(), 3); st++) {
                        JobsDraw.star(g, sx + st * 8, ry + 2.5f, 9, true);
                    }
                }
                JobsDraw.tsR(g, field_22793, "Lv " + s.level(), x + sw - 16, ry + 4, 0.55f,
                    s.active() ? 0xFF5A4A10 : 0xFFA6AACF, false, false);
    
                // Release button: a 10px square 13px in from the slot's right edge; slotsClicked
                // tests the same square.
                boolean xh = JobsDraw.in(mouseX, mouseY, x + sw - 13, ry + 2, 10, 10);
                g.method_25294(x + sw - 13, ry + 2, x + sw - 3, ry + 12, xh ? JobsDraw.fade(0xFFD9484B, 0.9f) : 0x33000000);
                JobsDraw.ts(g, field_22793, "x", x + sw - 10, ry + 4, 0.6f, xh ? 0xFFFFFFFF : JobsDraw.fade(0xFFEFF1FC, 0.6f), false, true);
            }
        }
    }
    
    private void renderSwapConfirm(class_332 g, int px, int py, int mouseX, int mouseY) {
        // Rebirth takes precedence: a non-empty pendingRebirth shows the rebirth text even if a
        // job id is also pending.
        boolean rebirth = !pendingRebirth.isEmpty();
        JobsDataPacket.Rebirth rb = data.rebirth();
        JobsDataPacket.SlotRow slot = slotOf(pendingEvict);
        JobsDataPacket.JobRow incoming = jobOf(pendingJob);
    
        // Dialog geometry: 250 x 118, placed 46px below the panel top, matching the confirm hit
        // test in method_25402.
        int w = 250, h = 118;
        int x = px + (PANEL_W - w) / 2, y = py + 46;
        int accent = rebirth ? 0xFFFED74D : 0xFFD9484B;
    
        g.method_25294(px - 4, py - 4, px + PANEL_W + 4, py + HEADER_H + BODY_H + 4, 0xAA05070F);
    
        JobsDraw.card(g, x, y, w, h, false);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(accent, 0.65f + 0.35f * JobsDraw.pulse(900L)), 2);
    
        JobsDraw.tsC(g, field_22793, rebirth ? "REBIRTH?" : "GIVE UP A JOB?",
            x + w / 2f, y + 8, 0.9f, accent, true, true);
        // Falls back to the raw ids when the job or slot row is missing from the snapshot.
        String taking = incoming == null ? pendingJob : incoming.name();
        String losing = slot == null ? pendingEvict : slot.jobName();
        String jobName = rb == null ? "" : rb.jobName();
    
        // Three texts: rebirth, release only (empty a slot), or swap (take one job into another's
        // slot).
        JobsDraw.tsC(g, field_22793,
            rebirth ? "Start " + jobName + " again from the first milestone."
                    : releaseOnly
                        ? "Empty the slot holding " + losing + "."
                        : "Take " + taking + " into the slot holding " + losing + ".",
            x + w / 2f, y + 24, 0.62f, 0xFFEFF1FC, false, false);
    
        int bx = x + 12, byy = y + 38;
        g.method_25294(bx, byy, x + w - 12, byy + 30, rebirth ? 0x33FED74D : 0x33D9484B);
        JobsDraw.outline(g, bx, byy, w - 24, 30, JobsDraw.fade(accent, 0.5f));
    
        if (rebirth) {
            JobsDraw.ts(g, field_22793, "ALL " + (rb == null ? 0 : rb.milestonesTotal()) + " MILESTONES RESET",
                bx + 8, byy + 5, 0.62f, 0xFFFED74D, false, true);
            JobsDraw.ts(g, field_22793, "You keep a permanent star" + (rb != null && rb.grantsSlot() ? " and gain a job slot." : "."),
                bx + 8, byy + 16, 0.58f, 0xFFA6AACF, false, false);
        } else {
            JobsDraw.ts(g, field_22793, losing.toUpperCase() + " GOES BACK TO NOTHING",
                bx + 8, byy + 5, 0.62f, 0xFFD9484B, false, true);
            JobsDraw.ts(g, field_22793, slot == null ? "" : slot.lossNote(),
                bx + 8, byy + 16, 0.58f, 0xFFA6AACF, false, false);
        }
    
        JobsDraw.tsC(g, field_22793, "This cannot be undone.", x + w / 2f, y + 72, 0.58f, 0xFF7B7FAE, false, false);
    
        // Buttons are 104px wide and sit 26px above the dialog bottom, cancel on the left and
        // confirm on the right.
        int bw = 104, cy = y + h - 26;
        boolean cancelHov = JobsDraw.in(mouseX, mouseY, x + 12, cy, bw, 20);
        boolean okHov = JobsDraw.in(mouseX, mouseY, x + w - 12 - bw, cy, bw, 20);
    
        JobsDraw.button(g, x + 12, cy, bw, 20, 0xFF4A4E85, 0xFF2E3158, cancelHov);
        JobsDraw.tsC(g, field_22793, rebirth ? "NOT YET" : "KEEP IT", x + 12 + bw / 2f, cy + 6, 0.72f,
            0xFFEFF1FC, false, true);
    
        // The confirm button stays disarmed briefly after the dialog opens.
        boolean armed = class_156.method_658() - pendingSince > 450;
        // Until 450ms after pendingSince, the confirm shows "..." on a muted face with no hover;
        // the click handler applies the same delay.
        JobsDraw.button(g, x + w - 12 - bw, cy, bw, 20,
            armed ? (rebirth ? 0xFFFED74D : 0xFFD9484B) : 0xFF6B4A4A,
            rebirth ? 0xFF9A7A10 : 0xFF7A2124, armed && okHov);
        JobsDraw.tsC(g, field_22793, armed ? (rebirth ? "REBIRTH" : "GIVE IT UP") : "...",
            x + w - 12 - bw / 2f, cy + 6, 0.72f,
            armed ? (rebirth ? 0xFF3A2E00 : 0xFFFFFFFF) : JobsDraw.fade(0xFFEFF1FC, 0.5f), false, true);
    }
    /**
     * The ask dialog counts as open while it has a title; clearAsk empties the title to close it.
     */
    private boolean asking() { return !askTitle.isEmpty(); }
    
    /**
     * Opens the generic ask dialog: lines are wrapped up front, the action and argument are kept
     * for the yes button, and the open time starts the 250ms arming delay. A null arg is stored as
     * an empty string.
     */
    private void ask(String title, List<String> lines, String no, String yes, int accent,
                     int action, String arg) {
        List<String> wrapped = new ArrayList<>();
        // Wrapping happens once when the dialog opens, so askH and renderAsk both work from the
        // same line count.
        for (String l : lines) wrapped.addAll(wrap(l, ASK_SC, 238));
        askTitle = title; askLines = wrapped; askNo = no; askYes = yes;
        askAccent = accent; askAction = action; askArg = arg == null ? "" : arg;
        askSince = class_156.method_658();
        JobsSounds.play(JobsSounds.CLICK, 1.08f);
    }
    
    /**
     * askNo and askYes are left as they were; the next ask overwrites them.
     */
    private void clearAsk() { askTitle = ""; askLines = List.of(); askAction = -1; askArg = ""; }
    
    /**
     * A fixed 58px for title, padding and buttons, plus 10px per wrapped line.
     */
    private int askH() { return 58 + askLines.size() * 10; }
    
    private int askX(int px) { return px + 55; }
    
    /**
     * Centres the dialog in a 200px band below the header, never less than 8px down. Three lines
     * give a height of 88 and y = py + 20 + 56.
     */
    private int askY(int py) { return py + HEADER_H + Math.max(8, (200 - askH()) / 2); }
    
    private void renderAsk(class_332 g, int px, int py, int mouseX, int mouseY) {
        int w = ASK_W, h = askH();
        int x = askX(px), y = askY(py);
        // Progress of the scrim and slide-in over 180ms.
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - askSince) / 180f));
    
        // The scrim's alpha grows to 170 as the dialog eases in, and is combined with a fixed
        // colour in the lower bytes.
        g.method_25294(px - 4, py - 4, px + PANEL_W + 4, py + HEADER_H + BODY_H + 4, (int) (170 * p) << 24 | 0x05070F);
    
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, (1 - p) * 8, 0);
    
        JobsDraw.card(g, x, y, w, h, false);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(askAccent, 0.8f), 2);
    
        JobsDraw.tsC(g, field_22793, JobsDraw.trim(field_22793, askTitle, 0.9f, w - 16), x + w / 2f, y + 8, 0.9f, askAccent, true, true);
        int ly = y + 24;
        for (String l : askLines) {
            JobsDraw.tsC(g, field_22793, l, x + w / 2f, ly, ASK_SC, 0xFFEFF1FC, false, false);
            ly += 10;
        }
    
        int bw = 110, by = y + h - 26;
        boolean noHov = JobsDraw.in(mouseX, mouseY, x + 12, by, bw, 20);
        boolean yesHov = JobsDraw.in(mouseX, mouseY, x + w - 12 - bw, by, bw, 20);
    
        JobsDraw.button(g, x + 12, by, bw, 20, 0xFF4A4E85, 0xFF2E3158, noHov);
        JobsDraw.tsC(g, field_22793, askNo, x + 12 + bw / 2f, by + 6, 0.72f, 0xFFEFF1FC, false, true);
    
        // The yes button arms 250ms after opening, the same threshold askClicked uses.
        boolean armed = class_156.method_658() - askSince > 250;
        JobsDraw.button(g, x + w - 12 - bw, by, bw, 20,
            armed ? askAccent : JobsDraw.fade(askAccent, 0.45f), darker(askAccent), armed && yesHov);
        JobsDraw.tsC(g, field_22793, JobsDraw.trim(field_22793, askYes, 0.72f, bw - 8), x + w - 12 - bw / 2f, by + 6, 0.72f,
            armed ? 0xFF16141C : JobsDraw.fade(0xFF16141C, 0.5f), false, true);
    
        pose.method_22909();
    }
    
    /**
     * Clicks while this is open never reach the tabs behind it. A click outside
     * the dialog closes it.
     */
    private boolean askClicked(double mouseX, double mouseY, int px, int py) {
        // Clicks right after the dialog opens are ignored.
        if (class_156.method_658() - askSince <= 250) return true;
    
        // Mirrors renderAsk's geometry exactly. Every path returns true, so no click reaches the
        // screen behind the dialog.
        int w = ASK_W, h = askH();
        int x = askX(px), y = askY(py);
        int bw = 110, by = y + h - 26;
    
        // Yes sends the stored action only when one is set (0 or more), plays SWAP for the reroll
        // action 22 and CLICK otherwise, then closes the dialog.
        if (JobsDraw.in(mouseX, mouseY, x + w - 12 - bw, by, bw, 20)) {
            if (class_156.method_658() - askSince > 250) {
                if (askAction >= 0) send(askAction, askArg);
                JobsSounds.play(askAction == 22 ? JobsSounds.SWAP : JobsSounds.CLICK);
                clearAsk();
            }
            return true;
        }
        // No, or any click outside the dialog, dismisses it without sending; a click elsewhere
        // inside the dialog does nothing.
        if (JobsDraw.in(mouseX, mouseY, x + 12, by, bw, 20) || !JobsDraw.in(mouseX, mouseY, x, y, w, h)) {
            clearAsk();
            JobsSounds.play(JobsSounds.CLICK, 0.92f);
        }
        return true;
    }
    
    /** Asks before switching the worked job to the one whose tasks are shown. */
    private void askSwitch(String jobId, String jobName) {
        // Yes sends action 10 with the job id. "no job" is shown when the header has an empty job
        // name.
        String current = data.header().jobName();
        ask("Do you want to switch to that job?",
            List.of(
                "You are looking at " + jobName + "'s tasks, but you work "
                    + (current.isEmpty() ? "no job" : current) + " right now.",
                "Tasks only count on the job you work. Moving between your own slots is free — nothing is lost."),
            "JUST LOOK", "SWITCH TO " + jobName.toUpperCase(), 0xFF87D336, 10, jobId);
    }
    
    /** Rerolling throws progress away, so it asks, every time. */
    private void askReroll() {
        // Counts unfinished tasks for the message; yes sends action 22 with the shown job's id.
        String job = shownTaskJob();
        int open = 0;
        for (JobsDataPacket.TaskRow t : data.tasks()) if (!t.completed()) open++;
        JobsDataPacket.Extras e = ex();
        ask("Change your tasks?",
            List.of(
                "Your " + open + " unfinished " + jobNameOf(job) + " task" + (open == 1 ? "" : "s")
                    + " will be swapped for new ones.",
                "Finished tasks stay. Progress on the unfinished ones is lost.",
                "You can do this " + (e.taskRerollsPerDay() == 1 ? "once a day."
                    : e.taskRerollsPerDay() + " times a day (" + e.taskRerollsLeft() + " left).")),
            "KEEP THEM", "CHANGE", 0xFFFED74D, 22, job);
    }
    
    /**
     * Linear lookups by job id; both return null when no row matches.
     */
    private JobsDataPacket.SlotRow slotOf(String jobId) {
        for (JobsDataPacket.SlotRow s : data.slots()) if (s.jobId().equals(jobId)) return s;
        return null;
    }
    
    private JobsDataPacket.JobRow jobOf(String jobId) {
        for (JobsDataPacket.JobRow j : data.jobs()) if (j.id().equals(jobId)) return j;
        return null;
    }
    
    /**
     * Task sheet width and text scale; tdLines wraps to 252 width units at TD_SC.
     */
    private static final int TD_W = 272;
    private static final float TD_SC = 0.78f;
    private static final int TD_MAX_LINES = 6;
    private static final int TD_BTN_W = 150;
    /**
     * Height of a task row; with the 4px gap, rows repeat every 30px, the stride taskAt, taskRowY
     * and the pager use.
     */
    private static final int TASK_ROW_H = 26;
    /**
     * Rebirth button width, shared by rebirthButtonX, the drawing and milestonesClicked.
     */
    private static final int REBIRTH_BTN_W = 66;
    
    /**
     * Size of both the race and event info cards, placed by infoX and infoY.
     */
    private static final int INFO_W = 300, INFO_H = 244;
    
    /** Item stacks for icon ids, built once and reused. */
    private static final Map<String, class_1799> ICONS = new HashMap<>();
    /**
     * Once the cache holds more than this many ids, the whole map is cleared and refilled on
     * demand.
     */
    private static final int MAX_ICON_CACHE = 256;
    
    private static final String DELIVER_LABEL = "DELIVER »";

    
    /**
     * Turns an item id string into a stack for drawing. Null or empty ids, ids that
     * class_2960.method_12829 rejects, lookups that yield class_1802.field_8162, and any exception
     * all give a stack of class_1802.field_8407. ICONS is static, so its entries, fallbacks
     * included, are shared by every screen instance.
     */
    private static class_1799 iconOf(String id) {
        if (id == null || id.isEmpty()) return new class_1799(class_1802.field_8407);
        // Clearing before computeIfAbsent keeps the map at no more than 257 entries.
        if (ICONS.size() > MAX_ICON_CACHE) ICONS.clear();
        return ICONS.computeIfAbsent(id, key -> {
            try {
                class_2960 rl = class_2960.method_12829(key);
                if (rl == null) return new class_1799(class_1802.field_8407);
                class_1792 item = class_7923.field_41178.method_10223(rl);
                if (item == class_1802.field_8162) return new class_1799(class_1802.field_8407);
                return new class_1799(item);
            } catch (Throwable t) {
                return new class_1799(class_1802.field_8407);
            }
        });
    }

    /*
     * This part draws the task list, the task detail panel and the reroll pill,
     * and handles clicks on the task detail panel.
     * Members used here but declared elsewhere in the class:
     *   private JobsDataPacket.Extras ex()
     *   private void send(int action, String arg)
     *   private float hoverOf(String key, boolean on)
     *   private float barOf(String key, float target)
     *   private void tip(int mouseX, int mouseY, String... lines)
     *   private List<String> wrap(String s, float sc, int maxW)
     *   private int chipL(class_332 g, int x, int y, String text, int bg, int ink)
     *   private boolean asking()
     *   private int fact(class_332 g, int x, int y, String label, String value)
     */
    private void renderTasks(class_332 g, int px, int by, int mouseX, int mouseY) {
        // Layout: the streak line at by + 8, the job chips and reroll pill at by + 20, task rows
        // from by + 36 down to the tab strip, and a pager row when the list needs paging.
        JobsDataPacket.Header h = data.header();
        int x = px + 8;
        int y = by + 8;

        // Streak: caption, then squares; today's lit cell gets a breathing
        // ring once the day is secured.
        String streak = "STREAK " + h.streakDays() + " DAYS";
        JobsDraw.ts(g, field_22793, streak, x, y + 2, 0.8F, -7875786, false, true);
        int sx = x + Math.round(JobsDraw.w(field_22793, streak, 0.8F)) + 8;
        // Shows one square more than the streak, but at least 7 and at most 14: 3 days gives 7
        // squares with 3 lit, and 20 days gives 14 squares, all lit.
        int squares = Math.min(14, Math.max(7, h.streakDays() + 1));
        for (int i = 0; i < squares; i++) {
            boolean lit = i < h.streakDays();
            int bx = sx + i * 9;
            g.method_25294(bx, y, bx + 7, y + 7, lit ? -7875786 : -13091992);
            // Only the last lit square gets the breathing ring, and only once today is secured.
            if (lit && i == h.streakDays() - 1 && h.streakSecuredToday()) {
                float br = 0.4F + 0.6F * JobsDraw.pulse(1100L);
                JobsDraw.outline(g, bx - 1, y - 1, 9, 9, JobsDraw.fade(-6887364, br));
            }
        }
        JobsDraw.ts(g, field_22793, h.streakSecuredToday() ? "Today secured" : "Finish today to keep it",
                sx + squares * 9 + 6, y + 2, 0.65F, h.streakSecuredToday() ? -5854513 : -75955, false, false);

        String resets = "Resets in " + JobsDraw.duration(h.secondsToDailyReset());
        JobsDraw.tsR(g, field_22793, resets, px + PANEL_W - 8, y + 2, 0.65F, -5854513, false, false);

        // The header turns into a job picker when the player holds several:
        // tab-style chips, the shown job lit.
        int chipsY = y + 12;
        // Chips appear only with more than one held slot. They stop at chipLimit rather than
        // wrapping, and tasksClicked stops at the same place.
        boolean chips = heldSlots().size() > 1;
        if (chips) {
            int cx = x;
            for (JobsDataPacket.SlotRow s : heldSlots()) {
                int tw = Math.round(JobsDraw.w(field_22793, s.jobName(), 0.6F)) + 16;
                if (cx + tw > chipLimit(px)) {
                    break;
                }
                boolean active = s.jobId().equals(shownTaskJob());
                boolean hov = JobsDraw.in(mouseX, mouseY, cx, chipsY, tw, 12);
                float hv = hoverOf("tjob" + s.jobId(), hov);
                JobsDraw.pill(g, cx, chipsY, tw, 12,
                        active ? -7875786 : JobsDraw.fade(-11907451, 0.45F + 0.35F * hv));
                JobsDraw.ts(g, field_22793, s.jobName(), cx + 8, chipsY + 3, 0.6F,
                        active ? -15322358 : JobsDraw.mix(-5854513, -1052164, hv), false, active);
                // A small dot marks the chip whose slot is active.
                if (s.active()) {
                    g.method_25294(cx + 3, chipsY + 5, cx + 5, chipsY + 7, active ? -12964352 : -75955);
                }
                cx += tw + 4;
            }
        }

        // Reroll pill: right-aligned beside the chips, same vertical band.
        renderRerollPill(g, px, chipsY, mouseX, mouseY);

        // Task rows, paged rather than scrolled: a completed task is ticked
        // and its text crossed out, and page rows slide in on open.
        if (data.tasks().isEmpty()) {
            JobsDraw.tsC(g, field_22793, h.jobName().isEmpty()
                            ? "Take a job to get today's tasks."
                            : "No tasks today. Come back after the reset.",
                    px + 186.0F, by + 80, 0.8F, -5854513, false, false);
            return;
        }

        // The paging maths here is shared with taskAt, taskRowY and tasksClicked.
        int rowH = TASK_ROW_H;
        long now = class_156.method_658();
        int maxRows = taskRowsPerPage(by);
        int pages = taskPages(by);
        // taskPage may be stale after a snapshot shrinks the list, so it is clamped for drawing;
        // the field itself is not changed here.
        int page = Math.max(0, Math.min(taskPage, pages - 1));
        int from = page * maxRows;
        int to = Math.min(data.tasks().size(), from + maxRows);
        int ty = taskListTop(by);
        for (int i = from; i < to; i++) {
            JobsDataPacket.TaskRow t = data.tasks().get(i);
            // Rows are 26px tall and 30px apart, positioned relative to the first row of the page.
            int ry = ty + (i - from) * (rowH + 4);
            float sp = JobsDraw.clamp01((now - openedAt - (i - from) * STAGGER_MS) / 240.0F);
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416((1.0F - JobsDraw.easeOut(sp)) * -18.0F, 0.0F, 0.0F);
            // While the task sheet is open, rows and DELIVER pills ignore hover, so no tooltip or
            // highlight shows underneath it.
            boolean detailOpen = !selectedTask.isEmpty();
            boolean hov = !detailOpen && JobsDraw.in(mouseX, mouseY, x, ry, CONTENT_W, rowH);
            JobsDraw.card(g, x, ry, CONTENT_W, rowH, hov);
            if (t.id().equals(selectedTask)) {
                JobsDraw.outline(g, x, ry, CONTENT_W, rowH, JobsDraw.fade(-75955, 0.8F));
            }

            // Checkbox.
            int cbx = x + 8;
            int cby = ry + (rowH - 10) / 2;
            g.method_25294(cbx, cby, cbx + 10, cby + 10, t.completed() ? -7875786 : -13749928);
            JobsDraw.outline(g, cbx, cby, 10, 10, t.completed() ? -6887364 : 1086967518);
            if (t.completed()) {
                g.method_25294(cbx + 2, cby + 5, cbx + 4, cby + 7, -15322358);
                g.method_25294(cbx + 4, cby + 6, cbx + 6, cby + 8, -15322358);
                g.method_25294(cbx + 5, cby + 3, cbx + 8, cby + 5, -15322358);
            }

            int textX = cbx + 16;
            // Delivery rows lift the label so the DELIVER pill fits beneath it.
            int textW = 160;
            // Unfinished delivery tasks lift the label 4px to make room for the DELIVER pill
            // beneath it.
            boolean handIn = t.delivery() && !t.completed();
            String label = JobsDraw.trim(field_22793, t.text(), 0.75F, textW);
            int labelY = handIn ? ry + 5 : ry + 9;
            JobsDraw.ts(g, field_22793, label, textX, labelY, 0.75F, t.completed() ? -8683602 : -1052164, false, false);
            if (t.completed()) {
                g.method_25294(textX, ry + 12, textX + Math.round(JobsDraw.w(field_22793, label, 0.75F)), ry + 13,
                        JobsDraw.fade(-8683602, 0.7F));
            }

            // Delivery tasks wear their hand-in affordance right here: a
            // pill that opens the in-game delivery window.
            boolean pillHov = false;
            if (handIn) {
                int pw = deliverPillW();
                pillHov = !detailOpen && JobsDraw.in(mouseX, mouseY, textX, ry + 14, pw, 10);
                float hv = hoverOf("tdel" + t.id(), pillHov);
                JobsDraw.pill(g, textX, ry + 14, pw, 10, JobsDraw.mix(-4681188, -75955, hv));
                JobsDraw.ts(g, field_22793, "DELIVER \u00bb", textX + 4, ry + 16, 0.55F, -12964352, false, true);
                if (pillHov) {
                    tip(mouseX, mouseY, "Hand in items", "Opens the delivery window (/jobs deliver) so you can hand in what this task asks for.");
                }
            }
            // The row tooltip shows the full text when the label was trimmed, otherwise a generic
            // title.
            if (hov && !pillHov) {
                boolean cut = !label.equals(t.text());
                tip(mouseX, mouseY, cut ? t.text() : "Task details", "Click for details");
            }

            // A task with no positive amount counts as complete for its bar.
            float target = t.amount() <= 0 ? 1.0F : Math.min(1.0F, t.progress() / (float) t.amount());
            float shown = barOf("task" + t.id(), target);
            int barX = x + 190;
            int barW = 96;
            JobsDraw.bar(g, barX, ry + (rowH - 7) / 2, barW, 7, shown, t.completed() ? -7875786 : -7875786);
            JobsDraw.tsR(g, field_22793, t.progress() + " / " + t.amount(), x + CONTENT_W - 8, ry + 6, 0.85F,
                    t.completed() ? -7875786 : -1052164, false, true);
            JobsDraw.tsR(g, field_22793, "+" + JobsDraw.money(t.payout()) + (t.paid() ? " paid" : ""), x + CONTENT_W - 8, ry + 16, 0.6F,
                    t.paid() ? -7875786 : -5854513, false, false);
            pose.method_22909();
        }
        // The pager is drawn only when there are two or more pages.
        if (pages > 1) {
            // The pager line sits 1px under the last row slot rather than the last filled row, so
            // it stays put on a short final page.
            int py2 = ty + maxRows * (rowH + 4) + 1;
            int cx = px + 186;
            boolean canPrev = page > 0;
            boolean canNext = page < pages - 1;
            boolean prevHov = canPrev && JobsDraw.in(mouseX, mouseY, cx - 54, py2 - 2, 16, 12);
            boolean nextHov = canNext && JobsDraw.in(mouseX, mouseY, cx + 38, py2 - 2, 16, 12);
            JobsDraw.pill(g, cx - 54, py2 - 2, 16, 12, canPrev ? JobsDraw.fade(-11907451, prevHov ? 1.0F : 0.7F) : 0x33000000);
            JobsDraw.tsC(g, field_22793, "<", cx - 46, py2 + 1, 0.7F, canPrev ? -1052164 : -8683602, false, true);
            JobsDraw.pill(g, cx + 38, py2 - 2, 16, 12, canNext ? JobsDraw.fade(-11907451, nextHov ? 1.0F : 0.7F) : 0x33000000);
            JobsDraw.tsC(g, field_22793, ">", cx + 46, py2 + 1, 0.7F, canNext ? -1052164 : -8683602, false, true);
            JobsDraw.tsC(g, field_22793, (page + 1) + " / " + pages + "  \u00b7  " + data.tasks().size() + " today", cx, py2 + 1, 0.6F, -5854513, false, false);
        }
    }

    /** Width of the DELIVER pill on a task row. */
    private int deliverPillW() {
        // Shared by the row drawing and tasksClicked, so the pill's hit area is as wide as the
        // drawn pill.
        return Math.round(JobsDraw.w(field_22793, "DELIVER \u00bb", 0.55F)) + 9;
    }

    /** The task row under the cursor, if any, on the visible page. */
    private JobsDataPacket.TaskRow taskAt(double mouseX, double mouseY, int px, int by) {
        // Mirrors renderTasks with the same clamped page and 30px stride; returns null for clicks
        // outside every row of the visible page.
        int per = taskRowsPerPage(by);
        int page = Math.max(0, Math.min(taskPage, taskPages(by) - 1));
        int from = page * per;
        int to = Math.min(data.tasks().size(), from + per);
        int ty = taskListTop(by);
        for (int i = from; i < to; i++) {
            int ry = ty + (i - from) * 30;
            if (JobsDraw.in(mouseX, mouseY, px + 8, ry, CONTENT_W, TASK_ROW_H)) {
                return data.tasks().get(i);
            }
        }
        return null;
    }

    /** Row y for a task, or -1 when it is not on the visible page. */
    private int taskRowY(JobsDataPacket.TaskRow t, int by) {
        int per = taskRowsPerPage(by);
        int page = Math.max(0, Math.min(taskPage, taskPages(by) - 1));
        // indexOf uses record equality, so an identical duplicate row resolves to the first one;
        // the -1 for a missing row fails the bounds check below.
        int i = data.tasks().indexOf(t) - page * per;
        if (i < 0 || i >= per) {
            return -1;
        }
        return taskListTop(by) + i * 30;
    }

    /** Find a task by id in the current snapshot, or null once it is gone. */
    private JobsDataPacket.TaskRow taskById(String id) {
        // The task sheet looks its task up again each frame, so it shows fresh progress and closes
        // once the task disappears.
        for (JobsDataPacket.TaskRow t : data.tasks()) {
            if (t.id().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** A job's name for its chip, falling back to the snapshot header. */
    private String jobNameOf(String jobId) {
        // Slots are searched first, then job rows; an unknown id returns the header's job name
        // rather than null.
        for (JobsDataPacket.SlotRow s : data.slots()) {
            if (s.jobId().equals(jobId)) {
                return s.jobName();
            }
        }
        for (JobsDataPacket.JobRow j : data.jobs()) {
            if (j.id().equals(jobId)) {
                return j.name();
            }
        }
        return data.header().jobName();
    }

    /** Asks the server to open the delivery window for the task's job. */
    private void sendDeliver(JobsDataPacket.TaskRow t) {
        // Action 21 with the task's job id asks the server to open the delivery window.
        send(21, t.jobId());
        JobsSounds.play(JobsSounds.CLICK);
    }

    /**
     * The task detail panel sits over the panel body and glides up into
     * place when it opens.
     */
    private int tdX(int px) {
        // The sheet is 272px wide at px + 50, which centres it: (372 - 272) / 2 = 50.
        return px + 50;
    }

    private int tdY(int py) {
        return py + HEADER_H + 22;
    }

    /** The body lines, capped so a runaway task title cannot grow the panel. */
    private java.util.List<String> tdLines(JobsDataPacket.TaskRow t) {
        // Wraps the full task text. With more than six lines, the sixth becomes the last, with "
        // ..." appended and the result trimmed back to 252.
        java.util.List<String> lines = wrap(t.text(), TD_SC, 252);
        if (lines.size() > TD_MAX_LINES) {
            java.util.List<String> cut = new java.util.ArrayList<>(lines.subList(0, TD_MAX_LINES));
            cut.set(5, JobsDraw.trim(field_22793, cut.get(5) + " ...", TD_SC, 252.0F));
            return cut;
        }
        return lines;
    }

    private static boolean tdHandIn(JobsDataPacket.TaskRow t) {
        return t.delivery() && !t.completed();
    }

    private int tdH(JobsDataPacket.TaskRow t) {
        // Sheet height: 84 fixed, plus 10 per text line, plus 36 for the hand-in button. Three
        // lines with a hand-in give 150.
        return 84 + tdLines(t).size() * 10 + (tdHandIn(t) ? 36 : 0);
    }

    /** Slide-up amount in px: starts 12 below the panel, settles at 0. */
    private float tdSlide() {
        // The offset falls from 12px to 0 over 220ms as the sheet settles.
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - taskOpenedAt) / 220.0F));
        return (1.0F - p) * 12.0F;
    }

    private int tdButtonY(JobsDataPacket.TaskRow t, int py) {
        // The button sits 42px above the sheet's bottom: for a 150px sheet, 108px below its top.
        return tdY(py) + tdH(t) - 42;
    }

    /**
     * The task panel: a slide-up sheet over the dimmed panel body. The list
     * beneath stays put.
     */
    private void renderTaskDetail(class_332 g, int px, int py, int mouseX, int mouseY) {
        // A task that has vanished from the snapshot closes the sheet.
        JobsDataPacket.TaskRow t = taskById(selectedTask);
        if (t == null) {
            selectedTask = "";
            return;
        }
        int x = tdX(px);
        int w = TD_W;
        int h = tdH(t);
        int y = tdY(py);
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - taskOpenedAt) / 220.0F));
        // The chrome rides with the slide: input below tracks where the
        // panel actually IS, so a click mid-glide is not eaten.
        int my = Math.round(mouseY - tdSlide());
        // The dim rect spans the whole panel body.
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H + BODY_H, (int) (170.0F * p) << 24);
        // The sheet is translated by the same slide that tdSlide computes, and the mouse y was
        // shifted by that amount just above, so hover tests match the moving sheet.
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0.0F, (1.0F - p) * 12.0F, 0.0F);

        g.method_25296(x, y, x + w, y + h, -11907451, -13091992);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(t.completed() ? -7875786 : (tdHandIn(t) ? -75955 : -1052164), 0.5F), 2);

        // Tag chips + close.
        int cx = x + 10;
        // The difficulty chip appears only for a non-empty difficulty; the job chip and, for
        // delivery tasks, the hand-in chip follow it left to right.
        String diff = t.difficulty() != null && !t.difficulty().isEmpty() ? t.difficulty() : "";
        if (!diff.isEmpty()) {
            cx = chipL(g, cx, y + 8, diff.toUpperCase(), diffColour(diff), -15330276);
        }
        cx = chipL(g, cx, y + 8, jobNameOf(t.jobId()).toUpperCase(), -9536568, -15723733);
        if (t.delivery()) {
            chipL(g, cx, y + 8, "HAND IN", -75955, -12964352);
        }
        boolean hx = JobsDraw.in(mouseX, my, x + w - 17, y + 6, 12, 12);
        g.method_25294(x + w - 17, y + 6, x + w - 5, y + 18, hx ? -10854762 : -13420961);
        JobsDraw.ts(g, field_22793, "x", x + w - 14, y + 8, 0.8F, hx ? -1052164 : -5854513, false, true);

        // The wrapped task text, then progress and the facts below it.
        int ly = y + 24;
        for (String line : tdLines(t)) {
            JobsDraw.ts(g, field_22793, line, x + 10, ly, TD_SC, t.completed() ? -5854513 : -1052164, false, false);
            ly += 10;
        }

        ly += 4;
        // Same completeness rule as the row bar: a non-positive amount reads as 100%.
        float frac = t.amount() <= 0 ? 1.0F : Math.min(1.0F, t.progress() / (float) t.amount());
        JobsDraw.ts(g, field_22793, "PROGRESS", x + 10, ly, 0.55F, -8683602, false, false);
        JobsDraw.tsR(g, field_22793, JobsDraw.num(t.progress()) + " / " + JobsDraw.num(t.amount()) + "   "
                + Math.round(frac * 100.0F) + "%", x + w - 10, ly, 0.62F, t.completed() ? -7875786 : -1052164, false, true);
        JobsDraw.bar(g, x + 10, ly + 9, w - 20, 7, frac, t.completed() ? -7875786 : (tdHandIn(t) ? -75955 : -7875786));

        ly += 22;
        // Outcome band: what completing it pays, and the status.
        g.method_25294(x + 8, ly - 2, x + w - 8, ly + 20, 0x33000000);
        int fx = x + 14;
        fx = fact(g, fx, ly + 1, "PAYS", "+" + JobsDraw.money(t.payout()));
        // Status order: paid, then done, then waiting for items on delivery tasks, else counting
        // as the player works.
        String status = t.paid() ? "Paid" : (t.completed() ? "Done" : (t.delivery() ? "Waiting for items" : "Counts as you work"));
        fx = fact(g, fx, ly + 1, "STATUS", status);
        int left = Math.max(0, t.amount() - t.progress());
        if (!t.completed()) {
            fact(g, fx, ly + 1, "TO GO", JobsDraw.num(left));
        }

        // The primary action: hand-in tasks open the in-game delivery
        // window (or switch to their job first, then open it).
        if (tdHandIn(t)) {
            int bx = x + 61;
            int byy = tdButtonY(t, py);
            boolean bh = JobsDraw.in(mouseX, my, bx, byy, TD_BTN_W, 20);
            JobsDraw.button(g, bx, byy, TD_BTN_W, 20, -75955, -6653424, bh);
            // A task of another job changes the button label to mention the switch; the action
            // sent is still 21 with the task's job id.
            boolean other = !t.jobId().isEmpty() && !t.jobId().equals(data.header().jobId());
            JobsDraw.tsC(g, field_22793, other ? "SWITCH & HAND IN" : "HAND IN ITEMS", bx + 75.0F, byy + 5, 0.8F, -12964352, false, true);
            JobsDraw.tsC(g, field_22793, other ? ("moves you to " + jobNameOf(t.jobId()) + " (free) and opens /jobs deliver") : "opens /jobs deliver", x + w / 2.0F, byy + 23, 0.55F, -5854513, false, false);
        }

        pose.method_22909();
    }

    private static int diffColour(String d) {
        // Matching is by lower-case prefix: "Medium" and "Normal" share a colour, while "Hard",
        // "Extreme" and "Insane" share another; unmatched names get the last colour.
        String k = d.toLowerCase(java.util.Locale.ROOT);
        if (k.startsWith("easy")) {
            return -7875786;
        }
        if (k.startsWith("med") || k.startsWith("norm")) {
            return -75955;
        }
        if (k.startsWith("hard") || k.startsWith("ext") || k.startsWith("ins")) {
            return -1541765;
        }
        return -4609816;
    }

    private boolean taskDetailClicked(double mouseX, double mouseY, int px, int py) {
        // Every path returns true: while open on the TASKS tab, the sheet swallows all clicks.
        JobsDataPacket.TaskRow t = taskById(selectedTask);
        if (t == null) {
            selectedTask = "";
            return true;
        }
        // Everything below reads the SLIDED position: the panel is drawn
        // with that offset and a click mid-glide must land on what is
        // now under the cursor.
        double my = mouseY - tdSlide();
        int x = tdX(px);
        int y = tdY(py);
        // The hand-in button closes the sheet, then sends the delivery request.
        if (tdHandIn(t)) {
            int bx = x + 61;
            if (JobsDraw.in(mouseX, my, bx, tdButtonY(t, py), TD_BTN_W, 20)) {
                selectedTask = "";
                sendDeliver(t);
                return true;
            }
        }
        // The panel swallows everything inside it; only the x, the button
        // and past-the-edge clicks do something.
        if (JobsDraw.in(mouseX, my, x + TD_W - 17, y + 6, 12, 12) || !JobsDraw.in(mouseX, my, x, y, TD_W, tdH(t))) {
            selectedTask = "";
            JobsSounds.play(JobsSounds.CLICK, 0.92F);
        }
        return true;
    }

    private int taskListTop(int by) {
        // Task rows start 36px below the body top, under the streak line and the chips.
        return by + 36;
    }

    /** Rows per page; a list that fits entirely gets the pager's line as well. */
    private int taskRowsPerPage(int by) {
        int top = taskListTop(by);
        // With rows from by + 36 and the strip at by + 190 there are 154px, so 5 rows fit. A
        // longer list keeps 14px for the pager, leaving 140 / 30 = 4 rows per page.
        int fitAll = Math.max(1, (by + TAB_Y - top) / 30);
        if (data != null && data.tasks().size() <= fitAll) {
            return fitAll;
        }
        return Math.max(1, (by + TAB_Y - 14 - top) / 30);
    }

    private int taskPages(int by) {
        int per = taskRowsPerPage(by);
        // Ceiling division: 9 tasks at 4 per page give 3 pages; an empty list still counts as 1
        // page.
        return Math.max(1, (data.tasks().size() + per - 1) / per);
    }

    /** Held task slots in slot order, for the header chips. */
    private java.util.List<JobsDataPacket.SlotRow> heldSlots() {
        // Skips empty slots and keeps slot order.
        java.util.List<JobsDataPacket.SlotRow> out = new java.util.ArrayList<>();
        for (JobsDataPacket.SlotRow s : data.slots()) {
            if (!s.jobId().isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    /** The job whose tasks are shown: the snapshot's tasks, else the player's pick. */
    private String shownTaskJob() {
        // The first row's job is taken as the job of the whole list; with no tasks, the chip pick
        // wins, then the header's job.
        if (!data.tasks().isEmpty()) {
            return data.tasks().get(0).jobId();
        }
        return taskJob.isEmpty() ? data.header().jobId() : taskJob;
    }

    private int openTasksShown() {
        int n = 0;
        for (JobsDataPacket.TaskRow t : data.tasks()) {
            if (!t.completed()) {
                n++;
            }
        }
        return n;
    }

    private boolean rerollShown() {
        // Shown only when rerolls are configured (more than 0 a day) and the list holds at least
        // one task.
        return ex().taskRerollsPerDay() > 0 && !data.tasks().isEmpty();
    }

    private String rerollLabel() {
        return ex().taskRerollsLeft() > 0 ? "CHANGE TASKS" : "CHANGED TODAY";
    }

    private int rerollW() {
        return Math.round(JobsDraw.w(field_22793, rerollLabel(), 0.6F)) + 14;
    }

    private int rerollX(int px) {
        // Right-aligned to the panel's 8px inset.
        return px + PANEL_W - 8 - rerollW();
    }

    /** How far the header chips may run before the reroll pill's space. */
    private int chipLimit(int px) {
        // Without the pill, chips may run to the right inset. With it, they stop 4px before the
        // pill and before the "left today" counter when that is drawn.
        if (!rerollShown()) {
            return px + PANEL_W - 8;
        }
        JobsDataPacket.Extras e = ex();
        int counter = e.taskRerollsLeft() > 0 && e.taskRerollsPerDay() > 1
                ? Math.round(JobsDraw.w(field_22793, e.taskRerollsLeft() + " left today", 0.52F)) + 8 : 0;
        return rerollX(px) - 4 - counter;
    }

    private void renderRerollPill(class_332 g, int px, int y, int mouseX, int mouseY) {
        if (!rerollShown()) {
            return;
        }
        JobsDataPacket.Extras e = ex();
        int x = rerollX(px);
        int w = rerollW();
        boolean left = e.taskRerollsLeft() > 0;
        // Usable only with rerolls left and at least one unfinished task; otherwise the pill is
        // drawn muted and a click on it plays the error sound.
        boolean usable = left && openTasksShown() > 0;
        // Hover is ignored while the task sheet or an ask dialog is open.
        boolean hov = JobsDraw.in(mouseX, mouseY, x, y, w, 12) && selectedTask.isEmpty() && !asking();
        float hv = hoverOf("reroll", hov && usable);
        JobsDraw.pill(g, x, y, w, 12, usable ? JobsDraw.mix(-4681188, -75955, hv) : JobsDraw.fade(-11907451, 0.45F));
        int ax = x + 5;
        int ink = usable ? -12964352 : -8683602;
        // A tiny circular arrow, drawn in rects so it tints with the pill.
        g.method_25294(ax, y + 3, ax + 3, y + 4, ink);
        g.method_25294(ax + 2, y + 2, ax + 3, y + 5, ink);
        g.method_25294(ax, y + 8, ax + 3, y + 9, ink);
        g.method_25294(ax, y + 7, ax + 1, y + 10, ink);
        JobsDraw.ts(g, field_22793, rerollLabel(), x + 10, y + 3, 0.6F, ink, false, false);
        if (left && e.taskRerollsPerDay() > 1) {
            JobsDraw.tsR(g, field_22793, e.taskRerollsLeft() + " left today", x - 4, y + 3, 0.52F, -8683602, false, false);
        }
        if (hov) {
            String reset = JobsDraw.duration(data.header().secondsToDailyReset());
            if (!left) {
                tip(mouseX, mouseY, "Already changed today",
                        "You can change your tasks again after the daily reset, in " + reset + ".");
            } else if (!usable) {
                tip(mouseX, mouseY, "Nothing to change", "Every task on this list is finished.");
            } else {
                tip(mouseX, mouseY, "Change tasks",
                        "Swap your unfinished tasks for new ones. Finished tasks stay.",
                        (e.taskRerollsPerDay() == 1 ? "Once a day" : e.taskRerollsPerDay() + " times a day")
                                + " \u00b7 resets in " + reset);
            }
        }
    }

    /** The milestone ladder of the current job, with the rebirth strip under it. */
    private void renderMilestones(class_332 g, int px, int by, int mouseX, int mouseY) {
        // An empty list means no job, so a hint replaces the ladder.
        if (data.milestones().isEmpty()) {
            JobsDraw.tsC(g, field_22793, "Take a job to see its milestones.", px + 186, by + 80, 0.8f, 0xFFA6AACF, false, false);
            return;
        }
        int x = px + 8;
        int w = CONTENT_W;
        int rowH = 24;
        int ty = by + 10;
        long now = class_156.method_658();

        // Rows are 24px tall every 28px from by + 10 and stop 28px above the strip: (190 - 28 -
        // 10) / 28 = 5 rows. Later milestones are neither drawn nor clickable.
        int maxRows = Math.max(1, (by + TAB_Y - 28 - ty) / (rowH + 4));
        int shownRows = Math.min(data.milestones().size(), maxRows);
        for (int i = 0; i < shownRows; i++) {
            JobsDataPacket.MilestoneRow m = data.milestones().get(i);
            int ry = ty + i * (rowH + 4);
            float sp = JobsDraw.clamp01((now - openedAt - i * STAGGER_MS) / 240f);
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416((1 - JobsDraw.easeOut(sp)) * -18, 0, 0);

            boolean done = m.claimed();
            boolean ready = m.claimable();
            boolean hov = JobsDraw.in(mouseX, mouseY, x, ry, w, rowH);
            // A 2px connector links each row to the next visible one, lit once the upper row is
            // claimed.
            if (i < shownRows - 1) {
                g.method_25294(x + 12, ry + rowH, x + 14, ry + rowH + 4, done ? 0xFF87D336 : 0xFF383B68);
            }
            JobsDraw.card(g, x, ry, w, rowH, hov);
            if (ready) {
                JobsDraw.frame(g, x, ry, w, rowH, JobsDraw.fade(0xFFFED74D,
                        0.55f + 0.45f * JobsDraw.pulse(1000)), 2);
            }
            int nx = x + 8;
            int ny = ry + (rowH - 11) / 2;
            g.method_25294(nx, ny, nx + 11, ny + 11, done ? 0xFF87D336 : (ready ? 0xFFFED74D : 0xFF2E3158));
            JobsDraw.outline(g, nx, ny, 11, 11, done ? 0xFF96E83C : (ready ? 0xFFFED74D : 0x40C9CEDE));

            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, m.text(), 0.75f, 150), nx + 18, ry + 6, 0.75f,
                    done ? 0xFFEFF1FC : (ready ? 0xFFEFF1FC : 0xFFA6AACF), false, false);
            JobsDraw.ts(g, field_22793, done ? "CLAIMED" : (JobsDraw.num(m.progress()) + " / " + JobsDraw.num(m.amount())),
                    nx + 18, ry + 15, 0.6f, done ? 0xFF87D336 : 0xFF7B7FAE, false, false);

            // A non-positive amount counts as full; otherwise the bar shows progress over amount,
            // capped at 1.
            float target = m.amount() <= 0 ? 1 : Math.min(1, (float) m.progress() / m.amount());
            JobsDraw.bar(g, x + 180, ry + (rowH - 6) / 2, 70, 6,
                    barOf("ms" + m.id(), target), done ? 0xFF87D336 : (ready ? 0xFFFED74D : 0xFF5A5E96));

            // The rewards of this milestone, one chip each, right to left.
            int rx = x + w - 6;
            int chipY = ry + 12;
            // Reward chips stack right to left on the lower half of the row. The money chip goes
            // on the top line at the current rx and does not move it.
            if (!m.title().isEmpty()) {
                rx = chip(g, rx, chipY, "\"" + m.title() + "\"", 0xFFE8E6DA, 0xFF3A3A2E, done);
            }
            if (m.rewardExtraSlots() > 0) {
                rx = chip(g, rx, chipY, "+" + m.rewardExtraSlots() + " daily task", 0xFFB9A8E8, 0xFF241A44, done);
            }
            if (m.rewardPayoutPercent() > 0) {
                rx = chip(g, rx, chipY, "+" + m.rewardPayoutPercent() + "% pay", 0xFFFED74D, 0xFF3A2E00, done);
            }
            if (m.rewardMoney() > 0) {
                chip(g, rx, ry + 3, JobsDraw.money(m.rewardMoney()), 0xFF87D336, 0xFF16330A, done);
            }
            pose.method_22909();
        }

        // The rebirth strip sits 2px under the last visible row; with 5 rows, that is by + 152.
        renderRebirthPanel(g, x, ty + shownRows * (rowH + 4) + 2, by, mouseX, mouseY);
    }

    /** Where the REBIRTH button starts, left of the stars. */
    private int rebirthButtonX(int x, JobsDataPacket.Rebirth r) {
        // Up to five stars are drawn one by one, 10px apart, ending 34px in from the right; beyond
        // five, a text counter takes 50px. With a maximum of 3, the stars start at x + 302 and the
        // button at x + 232.
        int max = Math.max(1, r == null ? 1 : r.maxStars());
        int starsLeftEdge = max <= 5 ? x + CONTENT_W - 34 - 10 * (max - 1) : x + CONTENT_W - 50;
        return starsLeftEdge - REBIRTH_BTN_W - 4;
    }

    /**
     * The strip under the milestones ladder: what a rebirth gives and costs, the stars, and the
     * button. Not drawn when there is no rebirth info or no room left under the ladder.
     */
    private void renderRebirthPanel(class_332 g, int x, int ry, int by, int mouseX, int mouseY) {
        JobsDataPacket.Rebirth r = data.rebirth();
        int w = CONTENT_W;
        int h = 24;
        // Skipped when there is no rebirth info, or when its 24px would reach within 4px of the
        // tab strip; milestonesClicked applies the same test.
        if (r == null || ry + h >= by + TAB_Y - 4) {
            return;
        }

        // State 0 means a rebirth is ready and state 4 means every star is used; every other state
        // draws the strip muted.
        boolean can = r.state() == 0;
        boolean maxed = r.state() == 4;

        g.method_25294(x, ry, x + w, ry + h, can ? 0x33FED74D : 0x2211142E);
        JobsDraw.outline(g, x, ry, w, h,
                can ? JobsDraw.fade(0xFFFED74D, 0.55f + 0.45f * JobsDraw.pulse(1000))
                        : (maxed ? JobsDraw.fade(0xFFFED74D, 0.35f) : 0x33C9CEDE));

        JobsDraw.ts(g, field_22793, "REBIRTH", x + 10, ry + 5, 0.78f,
                can ? 0xFFFED74D : (maxed ? JobsDraw.fade(0xFFFED74D, 0.75f) : 0xFF7B7FAE), false, true);
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.note(), 0.55f, (x + w - 120) - (x + 10)), x + 10, ry + 15, 0.55f,
                can ? 0xFFEFF1FC : JobsDraw.fade(0xFF7B7FAE, 0.9f), false, false);

        // A chip row next to the label: the payoff and what is kept, as far as it fits before the button.
        int rightLimit = rebirthButtonX(x, r) - 4;
        int cx = x + 10 + Math.round(JobsDraw.w(field_22793, "REBIRTH", 0.78f)) + 7;
        JobsDataPacket.Extras ex = ex();
        // Each chip is its text plus a style letter. Chips go left to right, and the loop stops at
        // the first one that would cross the button, so later chips are dropped rather than
        // squeezed.
        List<String[]> chips = new ArrayList<>();
        if (r.percentPerStar() > 0) {
            chips.add(new String[] {"+" + r.percentPerStar() + "% pay forever", "g"});
        }
        if (ex.rebirthGivesSlot()) {
            chips.add(new String[] {"+1 job slot", "l"});
        }
        chips.add(new String[] {"keeps level", "m"});
        for (String[] c : chips) {
            int cw = Math.round(JobsDraw.w(field_22793, c[0], 0.6f)) + 8;
            if (cx + cw > rightLimit) {
                break;
            }
            int bg = switch (c[1]) {
                case "g" -> 0xFFFED74D;
                case "l" -> 0xFFB9A8E8;
                default -> 0xFF877A56 == 0 ? 0 : 0xFF87D336;
            };
            int ink = switch (c[1]) {
                case "g" -> 0xFF3A2E00;
                case "l" -> 0xFF241A44;
                default -> 0xFF16330A;
            };
            // While a rebirth is not available yet, the chips are drawn faded.
            boolean dim = !can && !maxed;
            cx = chipL(g, cx, ry + 4, c[0], dim ? JobsDraw.fade(bg, 0.55f) : bg, ink);
        }

        // The long tooltip shows for hover anywhere on the strip except the live button, and not
        // while the task sheet is open.
        boolean overBtn = can && JobsDraw.in(mouseX, mouseY, rebirthButtonX(x, r), ry + 4, REBIRTH_BTN_W, 16);
        if (!overBtn && JobsDraw.in(mouseX, mouseY, x, ry, w, h) && selectedTask.isEmpty()) {
            List<String> lines = new ArrayList<>();
            lines.add("Rebirth " + (r.jobName().isEmpty() ? "" : "· " + r.jobName()));
            if (r.percentPerStar() > 0) {
                lines.add("+ A permanent star: +" + r.percentPerStar() + "% pay on this job, forever.");
            }
            if (r.grantsSlot()) {
                lines.add(ex.rebirthGivesSlot()
                        ? "+ One more job slot, so you can hold another job at the same time."
                        : "+ No extra slot: you already have the most slots allowed.");
            }
            lines.add("+ Your job level and tasks done stay as they are.");
            lines.add("- The milestones reset. Claim them again to win back their "
                    + (ex.rebirthMilestonePercent() > 0 ? "+" + ex.rebirthMilestonePercent() + "% pay" : "perks")
                    + " (their cash prizes are only ever paid once).");
            lines.add("Needs every milestone claimed (" + r.milestonesClaimed() + " / " + r.milestonesTotal() + ").");
            lines.add("Stars: " + r.stars() + " / " + r.maxStars() + (maxed ? " — all used." : ""));
            tip(mouseX, mouseY, lines.toArray(new String[0]));
        }

        // A negative star count is drawn as zero filled stars.
        int stars = Math.max(0, r.stars());
        int max = Math.max(1, r.maxStars());
        if (max <= 5) {
            for (int s = 0; s < max; s++) {
                JobsDraw.star(g, x + w - 34 - (max - 1 - s) * 10, ry + 6, 11, s < stars);
            }
        } else {
            JobsDraw.tsR(g, field_22793, stars + " / " + max, x + w - 10, ry + 8, 0.7f, 0xFFFED74D, false, true);
        }

        // Only state 0 gets a live button; state 4 writes USED in its place.
        int bx = rebirthButtonX(x, r);
        if (can) {
            boolean bh = JobsDraw.in(mouseX, mouseY, bx, ry + 4, REBIRTH_BTN_W, 16);
            JobsDraw.button(g, bx, ry + 4, REBIRTH_BTN_W, 16, 0xFFFED74D, 0xFF9A7A10, bh);
            JobsDraw.tsC(g, field_22793, "REBIRTH", bx + 33, ry + 8, 0.62f, 0xFF3A2E00, false, true);
        } else if (maxed) {
            JobsDraw.tsR(g, field_22793, "USED", bx + REBIRTH_BTN_W, ry + 8, 0.62f, JobsDraw.fade(0xFFFED74D, 0.8f), false, true);
        }
    }

    /** Draws a small chip right aligned to {@code rightX}; returns where the next chip to its left ends. */
    private int chip(class_332 g, int rightX, int y, String text, int bg, int ink, boolean dim) {
        // Measures the text, places the chip so it ends at rightX, and returns its left edge minus
        // 3 so the next chip ends there.
        int cw = Math.round(JobsDraw.w(field_22793, text, 0.6f)) + 8;
        int x = rightX - cw;
        JobsDraw.pill(g, x, y, cw, 9, dim ? JobsDraw.fade(bg, 0.45f) : bg);
        JobsDraw.ts(g, field_22793, text, x + 4, y + 2, 0.6f, dim ? JobsDraw.fade(ink, 0.7f) : ink, false, false);
        return x - 3;
    }

    /*
     * The race info window, drawn on top of the screen.
     */

    private int infoX(int px) {
        // Info cards are 300px wide at px + 36, which centres them: (372 - 300) / 2 = 36.
        return px + 36;
    }

    private int infoY(int py) {
        return py + 14;
    }

    /**
     * The info window of a race: its name and badges, when it runs, what it is about, how it is
     * scored, the key facts, the prizes, and the standings or the sign-up state.
     */
    private void renderRaceInfo(class_332 g, int px, int py, int mouseX, int mouseY) {
        // Reads the row for the card's race id. The detail can lag behind the row until the server
        // answers the selection.
        JobsDataPacket.RaceDetail d = data.raceDetail();
        JobsDataPacket.RaceRow row = raceRow(infoRace);
        if (row == null) {
            infoRace = "";
            return;
        }
        // The detail may still belong to another race; then it is drawn as loading.
        if (d == null || !d.id().equals(infoRace)) {
            // A detail for a different race is ignored, so the facts, prizes and board show
            // loading placeholders until the right one arrives.
            d = null;
        }

        int w = INFO_W;
        int h = INFO_H;
        int x = infoX(px);
        int y = infoY(py);

        // The backdrop fades in and the window slides up into place.
        long age = class_156.method_658() - infoOpenedAt;
        float p = JobsDraw.easeOut(JobsDraw.clamp01(age / 220f));
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H + BODY_H, (int) (170 * p) << 24);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, (1 - p) * 12, 0);

        g.method_25296(x, y, x + w, y + h, 0xFF4A4E85, 0xFF383B68);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(0xFFEFF1FC, 0.45f), 2);

        // The title and the badges sit on one line: the name gets what is left after the chips.
        int chipRoom = 26 + Math.round(JobsDraw.w(field_22793, row.modeLabel(), 0.6f)) + 11
                + ("every day".equals(row.daysLabel()) ? 0 : Math.round(JobsDraw.w(field_22793, row.daysLabel(), 0.6f)) + 11);
        // The title gets the card width minus padding and the reserved chip widths: the mode chip
        // always, the days chip unless the race runs every day.
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, row.name().toUpperCase(), 0.95f, w - 20 - chipRoom),
                x + 10, y + 8, 0.95f, 0xFFEFF1FC, true, true);

        boolean hx = JobsDraw.in(mouseX, mouseY, x + w - 17, y + 6, 12, 12);
        g.method_25294(x + w - 17, y + 6, x + w - 5, y + 18, hx ? 0xFF5A5E96 : 0xFF33365F);
        JobsDraw.ts(g, field_22793, "x", x + w - 14, y + 8, 0.8f, hx ? 0xFFEFF1FC : 0xFFA6AACF, false, true);

        // Chips right to left: the days chip (unless it runs every day), then the mode chip.
        int chipRight = x + w - 22;
        if (!"every day".equals(row.daysLabel())) {
            chipRight = chip(g, chipRight, y + 8, row.daysLabel(),
                    row.today() ? 0xFF87D336 : 0xFF6E7BC8, row.today() ? 0xFF16330A : 0xFF10132B, false);
        }
        chip(g, chipRight, y + 8, row.modeLabel(), row.signupRace() ? 0xFFFED74D : 0xFF6E7BC8, 0xFF221A00, false);

        JobsDraw.ts(g, field_22793, row.times() + "  ·  " + row.daysLabel(), x + 10, y + 22, 0.6f, 0xFFA6AACF, false, false);
        // States 1, 2 and 3 read as starts in, ends in and full. Any other state shows the next
        // start when seconds is not negative, or else the row's note.
        String when = switch (row.state()) {
            case 1 -> "Starts in " + JobsDraw.duration(row.seconds());
            case 2 -> "Ends in " + JobsDraw.duration(row.seconds());
            case 3 -> "Full — starts in " + JobsDraw.duration(row.seconds());
            default -> row.seconds() >= 0 ? "Next in " + JobsDraw.duration(row.seconds()) : row.note();
        };
        JobsDraw.tsR(g, field_22793, when, x + w - 10, y + 22, 0.62f,
                row.state() == 2 ? 0xFF87D336 : 0xFFFED74D, false, true);

        int ly = y + 36;
        // Description lines are drawn while ly is at most y + 60, which allows three lines at y +
        // 36, 46 and 56.
        for (String line : d == null ? List.<String>of() : d.description()) {
            if (ly > y + 60) {
                break;
            }
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, line, 0.62f, w - 20), x + 10, ly, 0.62f, 0xFFD8D3F0, false, false);
            ly += 10;
        }

        // How it is scored, one objective per line.
        ly = Math.max(ly + 4, y + 62);
        // The scoring heading starts no higher than y + 62, or 4px under the description if that
        // ran lower; objectives stop once past y + 106.
        JobsDraw.ts(g, field_22793, "HOW TO SCORE", x + 10, ly, 0.6f, 0xFFFED74D, false, true);
        ly += 11;
        for (String o : d == null ? List.<String>of() : d.objectives()) {
            if (ly > y + 106) {
                break;
            }
            g.method_25294(x + 12, ly + 3, x + 15, ly + 6, 0xFF87D336);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, o, 0.62f, w - 30), x + 20, ly, 0.62f, 0xFFEFF1FC, false, false);
            ly += 10;
        }

        // The facts block, with the quick stats laid out:
        int ty = y + 110;
        // Facts are packed left to right by fact(); the target fact is labelled TEAM GOAL only
        // when the mode label is "team".
        g.method_25294(x + 8, ty, x + w - 8, ty + 24, 0x33000000);
        if (d == null) {
            JobsDraw.tsC(g, field_22793, "loading...", x + w / 2, ty + 8, 0.6f, 0xFF7B7FAE, false, false);
        } else {
            int fx = x + 14;
            fx = fact(g, fx, ty + 3, "PAYS",
                    d.moneyPerPoint() > 0 ? (JobsDraw.money(d.moneyPerPoint()) + "/pt") : "prizes only");
            fx = fact(g, fx, ty + 3, "TO QUALIFY", JobsDraw.num(d.minScore()) + " pts");
            if (d.target() > 0) {
                String label = row.modeLabel().equals("team") ? "TEAM GOAL" : "ENDS AT";
                fx = fact(g, fx, ty + 3, label, JobsDraw.num(d.target()) + " pts");
            }
            if (d.entryFee() > 0) {
                fx = fact(g, fx, ty + 3, "ENTRY", JobsDraw.money(d.entryFee()));
            }
            fact(g, fx, ty + 3, "RUNS", d.durationMinutes() + "m");
        }

        // The prizes, as chips.
        renderPrizeRow(g, x, ty + 28, w, mouseX, mouseY, d == null);

        // A running race shows its standings here; otherwise the sign-up state is shown.
        int by = ty + 42;
        // With no matching detail, the lower area stays empty below the prize placeholder.
        if (d != null) {
            // Running races (state 2) show standings in the space down to 8px above the card's
            // bottom. Others explain sign-up and, in states 1 and 3, show the sign-up count.
            if (row.state() == 2) {
                renderRaceBoard(g, x, by, w, y + h - by - 8, d);
            } else {
                JobsDraw.tsC(g, field_22793, row.signupRace()
                        ? "Sign up when the sheet opens — " + d.minPlayers() + " needed to start."
                        : "No sign-up. Everyone is in when it starts.", x + w / 2, by + 10, 0.65f, 0xFFA6AACF, false, false);
                if (row.state() == 1 || row.state() == 3) {
                    JobsDraw.tsC(g, field_22793, d.entrants() + (d.maxPlayers() > 0 ? " / " + d.maxPlayers() : "") + " signed up",
                            x + w / 2, by + 24, 0.85f, 0xFFFED74D, true, true);
                }
            }
        }

        pose.method_22909();
    }

    /**
     * The prizes of a race, or a placeholder while the race detail is still loading.
     */
    private void renderPrizeRow(class_332 g, int x, int y, int w, int mouseX, int mouseY, boolean loading) {
        // While loading, the prize area shows only its label and dots; otherwise the race prizes
        // from extras are listed.
        if (loading) {
            JobsDraw.ts(g, field_22793, "PRIZES", x + 10, y + 2, 0.55f, 0xFFFED74D, false, true);
            JobsDraw.ts(g, field_22793, "...", x + 12 + Math.round(JobsDraw.w(field_22793, "PRIZES", 0.55f)) + 6,
                    y + 2, 0.55f, 0xFF7B7FAE, false, false);
            return;
        }
        renderPrizeRow(g, x, y, w, mouseX, mouseY, ex().racePrizes(), "Race prizes");
    }

    /**
     * One label, then every prize, each as its own chip, with the full list as a tooltip.
     * Each prize is "place|what"; a place that does not start with "#" is for everyone who reaches it.
     */
    private void renderPrizeRow(class_332 g, int x, int y, int w, int mouseX, int mouseY,
            List<String> prizes, String tipTitle) {
        JobsDraw.ts(g, field_22793, "PRIZES", x + 10, y + 2, 0.55f, 0xFFFED74D, false, true);
        int cx = x + 12 + Math.round(JobsDraw.w(field_22793, "PRIZES", 0.55f)) + 6;
        if (prizes == null || prizes.isEmpty()) {
            JobsDraw.ts(g, field_22793, "none listed", cx, y + 2, 0.55f, 0xFF7B7FAE, false, false);
            return;
        }
        // Each entry is split at its first '|': "#1|500" gives place "#1" and prize "500", drawn
        // as the chip "#1 500" in the first-place colour. An entry without '|' has an empty place
        // and is used whole as the prize.
        int limit = x + w - 10;
        int shown = 0;
        List<String> tipLines = new ArrayList<>();
        tipLines.add(tipTitle);
        for (String p : prizes) {
            int bar = p.indexOf('|');
            String place = bar < 0 ? "" : p.substring(0, bar);
            String what = bar < 0 ? p : p.substring(bar + 1);
            tipLines.add(place.startsWith("#")
                    ? place + ":  " + what
                    : "Everyone with " + place + ":  " + what);
            String text = place + " " + what;
            int bg = switch (place) {
                case "#1" -> 0xFFFED74D;
                case "#2" -> 0xFFD6D9E6;
                case "#3" -> 0xFFE0A064;
                default -> place.startsWith("#") ? 0xFFB9A8E8 : 0xFF87D336;
            };
            int cw = Math.round(JobsDraw.w(field_22793, text, 0.6f)) + 8;
            // Reserve room for a "+N more" marker only if there really are more.
            boolean last = shown == prizes.size() - 1;
            // Every prize except the last keeps 34px free for a "+N more" marker.
            int room = last ? limit : limit - 34;
            // The first chip is always drawn, trimmed to fit. A later chip that would cross its
            // room ends the row with a count of the rest; with 5 prizes and 3 drawn, that reads
            // "+2 more".
            if (shown > 0 && cx + cw > room) {
                JobsDraw.ts(g, field_22793, "+" + (prizes.size() - shown) + " more", cx, y + 2, 0.55f, 0xFFA6AACF, false, false);
                break;
            }
            // The chip text is trimmed to the room left, so the last chip can still fit partly.
            cx = chipL(g, cx, y, JobsDraw.trim(field_22793, text, 0.6f, room - cx - 8), bg, 0xFF16141C);
            shown++;
        }
        // The tooltip covers the whole prize row and lists every prize, including those cut off.
        if (JobsDraw.in(mouseX, mouseY, x + 6, y - 1, w - 12, 11)) {
            tip(mouseX, mouseY, tipLines.toArray(new String[0]));
        }
    }

    /** One label+value column of facts, returns where the next column starts. */
    private int fact(class_332 g, int x, int y, String label, String value) {
        JobsDraw.ts(g, field_22793, label, x, y, 0.5f, 0xFF7B7FAE, false, false);
        JobsDraw.ts(g, field_22793, value, x, y + 8, 0.68f, 0xFFEFF1FC, false, true);
        // Column width is the wider of the label (0.5 scale) and the value (0.68 scale), plus a
        // 14px gap.
        return x + Math.max(Math.round(JobsDraw.w(field_22793, label, 0.5f)),
                Math.round(JobsDraw.w(field_22793, value, 0.68f))) + 14;
    }

    /**
     * The standings of a running race, in the info window, with your own rank on top.
     */
    private void renderRaceBoard(class_332 g, int x, int y, int w, int h, JobsDataPacket.RaceDetail d) {
        JobsDraw.ts(g, field_22793, "STANDINGS", x + 10, y, 0.6f, 0xFFFED74D, false, true);
        // The header shows the viewer's rank and score whenever they hold a rank above 0.
        if (d.yourRank() > 0) {
            JobsDraw.tsR(g, field_22793, "you: #" + d.yourRank() + "  ·  " + d.yourScore() + " pts",
                    x + w - 10, y, 0.58f, 0xFF96E83C, false, true);
        } else {
            JobsDraw.tsR(g, field_22793, "you have not scored yet", x + w - 10, y, 0.55f, 0xFF7B7FAE, false, false);
        }
        List<JobsDataPacket.RankRow> board = d.board();
        if (board.isEmpty()) {
            JobsDraw.tsC(g, field_22793, "Nobody has scored yet — be first.", x + w / 2.0f, y + 16, 0.65f, 0xFFA6AACF, false, false);
            return;
        }
        int top = y + 12;
        int rowH = 12;
        // Rows are 12px each below a 12px heading; a 54px area gives 3 rows.
        int maxRows = Math.max(1, (h - 12) / rowH);
        int lastRank = 0;
        for (int i = 0; i < Math.min(board.size(), maxRows); i++) {
            JobsDataPacket.RankRow r = board.get(i);
            int ry = top + i * rowH;

            // A dotted line where ranks are skipped.
            if (lastRank > 0 && r.rank() > lastRank + 1) {
                // Where ranks jump, for example from 5 to 9, a dotted line marks the gap.
                int dotsW = w - 24;
                for (int dx = 0; dx < dotsW; dx += 6) {
                    g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 0x44C9CEDE);
                }
            }
            lastRank = r.rank();
            if (r.you()) {
                g.method_25294(x + 8, ry, x + w - 8, ry + rowH - 1, 0x3387D336);
            }

            JobsDraw.ts(g, field_22793, "#" + r.rank(), x + 12, ry + 2, 0.58f, r.rank() <= 3 ? 0xFFFED74D : 0xFFA6AACF, false, r.rank() <= 3);
            JobsPlayers.head(g, JobsPlayers.parse(r.uuid()), r.player(), x + 32, ry + 1, 9f);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.player(), 0.62f, w - 130), x + 44, ry + 2, 0.62f,
                    r.you() ? 0xFF96E83C : 0xFFEFF1FC, false, r.you());
            JobsDraw.tsR(g, field_22793, JobsDraw.num(r.value()) + " pts", x + w - 12, ry + 2, 0.6f,
                    r.rank() == 1 ? 0xFFFED74D : 0xFFA6AACF, false, false);
        }
    }

    /**
     * Both helpers search the current rows; isSignupRace returns false for an id it cannot find.
     */
    private JobsDataPacket.RaceRow raceRow(String id) {
        for (JobsDataPacket.RaceRow r : data.races()) if (r.id().equals(id)) return r;
        return null;
    }

    private boolean isSignupRace(String raceId) {
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.id().equals(raceId)) return r.signupRace();
        return false;
    }

    /** The race the screen should be about this moment, if one exists. */
    private JobsDataPacket.RaceRow liveRace() {
        // Priority: the first race in sign-ups or full (states 1 and 3), else the first running
        // one (state 2), else none.
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.state() == 1 || r.state() == 3) return r; // signups / full
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.state() == 2) return r; // running
        return null;
    }

    /** Races the current filter shows: all of them, or today's plus any that are live. */
    private List<JobsDataPacket.RaceRow> visibleRaces() {
        // Any filter other than 0 shows every race; filter 0 keeps today's races plus any in
        // states 1, 2 or 3 on another day.
        if (raceFilter != 0) return data.races();
        List<JobsDataPacket.RaceRow> out = new ArrayList<>();
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.today() || r.state() == 2 || r.state() == 1 || r.state() == 3) out.add(r);
        return out;
    }

    /**
     * Counts races not scheduled today, whatever their state, for the "+N on other days" hint.
     */
    private int otherDayRaces() {
        int n = 0;
        for (JobsDataPacket.RaceRow r : data.races()) if (!r.today()) n++;
        return n;
    }

    /** The Racing page: filter row, live band, card grid and timeline. */
    private void renderRaces(class_332 g, int px, int by, int mouseX, int mouseY) {
        // Even with no races, the filter row is drawn so the boss-bars switch stays reachable.
        if (data.races().isEmpty()) {
            JobsDraw.tsC(g, field_22793, "No races configured.", px + 186f, by + 80, 0.80f, 0xFFA6AACF, false, false);
            renderRaceFilter(g, px, by, mouseX, mouseY);
            return;
        }
        int x = px + 8;
        // Content starts under the filter row at by + 4 + 13 = by + 17, the same y racesClicked
        // uses.
        int y = by + RACE_FILTER_Y + 13;
        renderRaceFilter(g, px, by, mouseX, mouseY);
        List<JobsDataPacket.RaceRow> shown = visibleRaces();
        JobsDataPacket.RaceRow live = liveRace();
        int gridTop = y;
        // A live race gets the 50px band and the grid drops 54px; that race is then left out of
        // the grid.
        if (live != null) {
            renderLiveBand(g, x, y, live, mouseX, mouseY);
            gridTop = y + 54;
        }
        List<JobsDataPacket.RaceRow> rest = new ArrayList<>();
        for (JobsDataPacket.RaceRow r : shown) {
            if (live != null && r.id().equals(live.id())) continue;
            rest.add(r);
        }
        // Reached only when the grid would be empty and there is no live race; the timeline is
        // still drawn.
        if (rest.isEmpty() && live == null) {
            JobsDraw.tsC(g, field_22793, "Nothing runs today. Switch to ALL WEEK to see the rest.", px + 186f,
                    by + 70, 0.75f, 0xFFA6AACF, false, false);
            renderTimeline(g, x, by + TAB_Y - 20);
            return;
        }
        int cols = 4;
        // Four columns with 3px gaps: (356 - 9) / 4 = 86px per card; racesClicked computes the
        // same width.
        int cardW = (CONTENT_W - (cols - 1) * 3) / cols;
        // Cards are shorter when the live band takes space at the top.
        int cardH = live != null ? 42 : 58;
        // At most two rows, so at most eight cards; any further races are neither drawn nor
        // clickable.
        int rows = Math.min(2, (rest.size() + cols - 1) / cols);
        long now = class_156.method_658();
        for (int i = 0; i < Math.min(rest.size(), cols * rows); i++) {
            JobsDataPacket.RaceRow r = rest.get(i);
            int cardX = x + i % cols * (cardW + 3);
            int cardY = gridTop + i / cols * (cardH + 3);
            // Cards slide up one after another when the screen opens.
            float sp = JobsDraw.clamp01((now - openedAt - i * STAGGER_MS) / 240f);
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416(0f, (1f - JobsDraw.easeOut(sp)) * 16f, 0f);
            renderRaceCard(g, cardX, cardY, cardW, cardH, r, mouseX, mouseY);
            pose.method_22909();
        }
        renderTimeline(g, x, by + TAB_Y - 20);
    }

    private static final String[] RACE_FILTERS = { "TODAY", "ALL WEEK" };

    /** Top offset of the Today / All week row. */
    private static final int RACE_FILTER_Y = 4;

    /** Label next to the boss-bars switch. */
    private static final String BARS_LABEL = "BOSS BARS";

    /**
     * The boss-bars switch (left) and the Today / All week filter (right) on one
     * row, with a count of the races hidden by the Today filter.
     */
    private void renderRaceFilter(class_332 g, int px, int by, int mouseX, int mouseY) {
        // The switch tooltip is suppressed while the race card or the roster is open, since those
        // cover the row.
        int y = by + RACE_FILTER_Y;
        renderBarsSwitch(g, px + 8, y, mouseX, mouseY, "rbars", infoRace.isEmpty() && !rosterOpen);
        for (int i = 0; i < RACE_FILTERS.length; i++) {
            int rx = raceFilterX(px, i);
            int tw = raceFilterW(i);
            boolean active = i == raceFilter;
            float hv = hoverOf("rfil" + i, JobsDraw.in(mouseX, mouseY, rx, y, tw, 11));
            JobsDraw.pill(g, rx, y, tw, 11,
                    active ? 0xFF87D336 : JobsDraw.fade(0xFF4A4E85, 0.40f + 0.35f * hv));
            JobsDraw.ts(g, field_22793, RACE_FILTERS[i], rx + 6, y + 2, 0.55f,
                    active ? 0xFF16330A : JobsDraw.mix(0xFFA6AACF, 0xFFEFF1FC, hv), false, active);
        }
        // The hint appears only under the TODAY filter, placed to the left of the TODAY pill.
        int hidden = otherDayRaces();
        if (raceFilter == 0 && hidden > 0)
            JobsDraw.tsR(g, field_22793, "+" + hidden + " on other days", raceFilterX(px, 0) - 6, y + 2, 0.52f,
                    0xFF7B7FAE, false, false);
    }

    private int barsToggleW() {
        // Switch width: the label at 0.55 scale plus 18px for the checkbox and padding. Both the
        // drawing and both click tests use it.
        return Math.round(JobsDraw.w(field_22793, BARS_LABEL, 0.55f)) + 18;
    }

    /** The boss-bars switch: a checkbox and its label in one pill. */
    private void renderBarsSwitch(class_332 g,
                                  int bx, int y, int mouseX, int mouseY, String key, boolean tipOk) {
        int bw = barsToggleW();
        // The checkbox shows the effective state, including a toggle the server has not yet
        // confirmed.
        boolean on = !barsHidden();
        boolean bh = JobsDraw.in(mouseX, mouseY, bx, y, bw, 11);
        float bhv = hoverOf(key, bh);
        JobsDraw.pill(g, bx, y, bw, 11,
                JobsDraw.fade(0xFF4A4E85, 0.40f + 0.35f * bhv));
        g.method_25294(bx + 3, y + 2, bx + 10, y + 9, on ? 0xFF87D336 : 0xFF2E3158);
        JobsDraw.outline(g, bx + 3, y + 2, 7, 7, on ? 0xFF96E83C : 0x55C9CEDE);
        if (on) {
            g.method_25294(bx + 5, y + 5, bx + 6, y + 7, 0xFF16330A);
            g.method_25294(bx + 6, y + 6, bx + 7, y + 7, 0xFF16330A);
            g.method_25294(bx + 7, y + 4, bx + 8, y + 6, 0xFF16330A);
        }
        JobsDraw.ts(g, field_22793, BARS_LABEL, bx + 13, y + 2, 0.55f,
                on ? JobsDraw.mix(0xFFA6AACF, 0xFFEFF1FC, bhv) : 0xFF7B7FAE,
                false, false);
        // A tooltip only when the caller allows it and no ask dialog is open.
        if (bh && tipOk && !asking())
            tip(mouseX, mouseY, on ? "Boss bars: ON" : "Boss bars: OFF",
                    "Show or hide the race and event boss bars at the top of your screen.",
                    "Same as /jobs bars. Saved for you on every server.");
    }

    /** Asks the server to flip the boss bars. */
    private void toggleBars() {
        // Flips the effective state and records it as pending so the switch updates at once, then
        // sends action 20 with "1" to hide or "0" to show. The next full snapshot clears the
        // pending value.
        boolean hide = !barsHidden();
        barsPending = hide ? 1 : 0;
        send(20, hide ? "1" : "0");
        JobsSounds.play(JobsSounds.CLICK, hide ? 0.9f : 1.05f);   // down = off, up = on
    }

    /** Left edge of filter pill {@code i}. Pills pack leftward from the panel's right inset. */
    private int raceFilterX(int px, int i) {
        // Starts at the right inset and steps left past later pills and 4px gaps, so pill 1 (ALL
        // WEEK) sits flush right and pill 0 to its left.
        int rx = px + PANEL_W - 8;
        for (int k = RACE_FILTERS.length - 1; k > i; k--) rx -= raceFilterW(k) + 4;
        return rx - raceFilterW(i);
    }

    private int raceFilterW(int i) {
        return Math.round(JobsDraw.w(field_22793, RACE_FILTERS[i], 0.55f)) + 12;
    }

    /**
     * The live race gets a strip across the top: its state, the time left, the
     * entrant count and the way in.
     */
    private void renderLiveBand(class_332 g,
                                int x, int y, JobsDataPacket.RaceRow r, int mouseX, int mouseY) {
        // A 50px band across the content width; its button and link use fixed offsets that
        // racesClicked repeats.
        int h = 50;
        g.method_25296(x, y, x + CONTENT_W, y + h, 0xFF4A4E85, 0xFF3D4070);
        JobsDraw.frame(g, x, y, CONTENT_W, h,
                JobsDraw.fade(0xFFFED74D, 0.55f + 0.45f * JobsDraw.pulse(1200)), 2);

        String tag = r.state() == 2 ? "RUNNING NOW"
                : r.state() == 3 ? "FULL" : "SIGN-UPS OPEN";
        int tw = Math.round(JobsDraw.w(field_22793, tag, 0.60f)) + 12;
        JobsDraw.pill(g, x + 4, y + 3, tw, 9,
                r.state() == 3 ? 0xFFD9484B : 0xFFFED74D);
        JobsDraw.ts(g, field_22793, tag, x + 10, y + 5, 0.60f, 0xFF3A2E00, false, true);

        // Name, then mode and times.
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.name().toUpperCase(), 0.95f, 130),
                x + 6, y + 16, 0.95f, 0xFFEFF1FC, true, true);
        JobsDraw.ts(g, field_22793, r.modeLabel() + "  \u00b7  " + r.times(),
                x + 6, y + 30, 0.60f, 0xFFA6AACF, false, false);

        // Time stated as a duration, pulsing in the last minute.
        String when = r.state() == 2 ? "ENDS IN " : "STARTS IN ";
        JobsDraw.ts(g, field_22793, when, x + 6, y + 40, 0.55f, 0xFFA6AACF, false, false);
        // Under a minute left (0 to 59 seconds), the time text pulses between two colours.
        boolean soon = r.seconds() >= 0 && r.seconds() < 60;
        JobsDraw.ts(g, field_22793, JobsDraw.duration(r.seconds()),
                x + 6 + Math.round(JobsDraw.w(field_22793, when, 0.55f)), y + 38, 0.9f,
                soon ? JobsDraw.mix(0xFFFED74D, 0xFFD9484B, JobsDraw.pulse(600)) : 0xFFFED74D, false, true);

        // The count, pop-animated when it changes.
        float pop = 1f;
        Long changed = countChanged.get(r.id());
        if (changed != null) {
            float cp = JobsDraw.clamp01((class_156.method_658() - changed) / (float) COUNT_POP_MS);
            // Adds 0.35 times (1 - easeOutBack(progress)) to the scale, so the number starts
            // enlarged and settles at normal size by 420ms.
            if (cp < 1f) pop = 1f + 0.35f * (1f - JobsDraw.easeOutBack(cp));
        }
        String count = r.maxPlayers() > 0 ? r.entrants() + " / " + r.maxPlayers()
                : String.valueOf(r.entrants());
        // Centre column of the count. The scale is applied about (cx, y + 20), so the number grows
        // in place.
        float cx = x + 185.12f;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, y + 20f, 0f);
        pose.method_22905(pop, pop, 1f);
        pose.method_46416(-cx, -(y + 20f), 0f);
        JobsDraw.tsC(g, field_22793, count, cx, y + 12, 1.9f, 0xFFEFF1FC, true, true);
        pose.method_22909();
        JobsDraw.tsC(g, field_22793, r.maxPlayers() > 0
                        ? "IN \u00b7 " + Math.max(0, r.maxPlayers() - r.entrants()) + " PLACES LEFT" : "RACING",
                cx, y + 32, 0.55f, 0xFFA6AACF, false, false);
        // Seats, when there are few enough to see them.
        if (r.maxPlayers() > 0 && r.maxPlayers() <= 24) {
            // Caps of 24 or fewer get one 6px seat per place with 1px gaps, centred on the count
            // column; 12 seats take 84px including gaps.
            int seatW = 6, total = r.maxPlayers();
            int seatX = Math.round(cx - total * (seatW + 1) / 2f);
            for (int i = 0; i < total; i++) {
                int bx = seatX + i * (seatW + 1);
                if (i < r.entrants()) g.method_25294(bx, y + 41, bx + seatW, y + 46, 0xFF87D336);
                else JobsDraw.outline(g, bx, y + 41, seatW, 5, 0x55C9CEDE);
            }
        }

        JobsDataPacket.RaceDetail d = data.raceDetail();
        // Join and withdraw are offered only when the stored detail is for this same race.
        boolean canJoin  = d != null && d.id().equals(r.id()) && d.canJoin();
        boolean canLeave = d != null && d.id().equals(r.id()) && d.canLeave();

        // Running, and nothing to sign up for: the board takes the sign-up's place.
        if (!canJoin && !canLeave && r.state() == 2
                && (r.maxPlayers() <= 0 || r.maxPlayers() <= 12)) {
            // The mini board replaces the button only for a running race with nothing to join or
            // leave and a cap that is unlimited or at most 12.
            renderMiniBoard(g, x + CONTENT_W - 118, y + 4, 112,
                    d != null && d.id().equals(r.id()) ? d : null);
        }
        // Sign-up / withdraw button.
        if (canJoin || canLeave) {
            // The button is 92px wide, 6px from the band's right edge and 10px down; the "see who
            // is in" link under it, at y + 32, opens the roster.
            int bw = 92;
            int bx = x + CONTENT_W - bw - 6;
            int by = y + 10;
            boolean hov = JobsDraw.in(mouseX, mouseY, bx, by, bw, 20);
            float hv = hoverOf("liveband", hov);
            JobsDraw.button(g, bx, by - Math.round(hv), bw, 20,
                    canLeave ? 0xFFD9484B : 0xFF87D336,
                    darker(canLeave ? 0xFFD9484B : 0xFF87D336), hov);
            JobsDraw.tsC(g, field_22793, canLeave ? "WITHDRAW" : "SIGN ME UP",
                    bx + bw / 2f, by + 4, 0.80f, 0xFFFFFFFF, true, true);
            JobsDraw.tsC(g, field_22793,
                    canLeave ? "free before it starts"
                            : r.entryFee() > 0 ? "entry " + JobsDraw.money(r.entryFee()) : "free",
                    bx + bw / 2f, by + 13, 0.50f, 0xCCFFFFFF, false, false);
            boolean hovWho = JobsDraw.in(mouseX, mouseY, bx, by + 22, bw, 9);
            JobsDraw.tsC(g, field_22793, "see who is in >", bx + bw / 2f, by + 23, 0.55f,
                    hovWho ? 0xFFEFF1FC : 0xFFA6AACF, false, false);
        }
    }

    /** The top three of the running race, on the band's right side. */
    private void renderMiniBoard(class_332 g,
                                 int x, int y, int w, JobsDataPacket.RaceDetail d) {
        g.method_25294(x, y, x + w, y + 42, 0x33000000);
        JobsDraw.ts(g, field_22793, "LEADERBOARD", x + 4, y + 2, 0.50f, 0xFFFED74D, false, true);
        // Without a detail for this race, only a hint is shown.
        if (d == null) {
            JobsDraw.tsC(g, field_22793, "click for standings", x + w / 2f, y + 18, 0.55f, 0xFF7B7FAE, false, false);
            return;
        }
        if (d.yourRank() > 0)
            JobsDraw.tsR(g, field_22793, "you #" + d.yourRank(), x + w - 4, y + 2, 0.50f, 0xFF96E83C, false, true);
        List<JobsDataPacket.RankRow> top = new ArrayList<>();
        // Filters the board to ranks 1 to 3 rather than taking the first three rows.
        for (JobsDataPacket.RankRow rr : d.board()) if (rr.rank() <= 3) top.add(rr);
        if (top.isEmpty()) {
            JobsDraw.tsC(g, field_22793, "nobody has scored yet", x + w / 2f, y + 18, 0.55f, 0xFF7B7FAE, false, false);
            return;
        }
        for (int i = 0; i < Math.min(3, top.size()); i++) {
            JobsDataPacket.RankRow rr = top.get(i);
            int ry = y + 10 + i * 10;
            if (rr.you()) g.method_25294(x + 1, ry - 1, x + w - 1, ry + 9, 0x3387D336);
            JobsDraw.ts(g, field_22793, "#" + rr.rank(), x + 4, ry + 1, 0.55f,
                    rr.rank() == 1 ? 0xFFFED74D : 0xFFA6AACF, false, true);
            JobsPlayers.head(g, JobsPlayers.parse(rr.uuid()), rr.player(), x + 18, ry, 8);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, rr.player(), 0.58f, w - 62), x + 29, ry + 1,
                    0.58f, rr.you() ? 0xFF96E83C : 0xFFEFF1FC, false, rr.you());
            JobsDraw.tsR(g, field_22793, JobsDraw.num(rr.value()), x + w - 4, ry + 1, 0.55f,
                    rr.rank() == 1 ? 0xFFFED74D : 0xFFA6AACF, false, false);
        }
    }

    /** One race card: mode, days, name, times and status. */
    private void renderRaceCard(class_332 g,
                                int x, int y, int cw, int ch, JobsDataPacket.RaceRow r, int mouseX, int mouseY) {
        boolean done = r.state() == 4;
        // Races done for the day (state 4) are dimmed and never highlight on hover.
        boolean hov = JobsDraw.in(mouseX, mouseY, x, y, cw, ch) && !done;
        hoverOf("race" + r.id(), hov);
        float dim = done ? 0.45f : 1f;
        JobsDraw.card(g, x, y, cw, ch, hov);
        if (done) g.method_25294(x + 1, y + 1, x + cw - 1, y + ch - 1, 0x66151833);
        if (r.id().equals(selectedRace))
            JobsDraw.frame(g, x, y, cw, ch, JobsDraw.fade(0xFFEFF1FC, 0.5f), 1);
        if (r.state() == 2) JobsDraw.frame(g, x, y, cw, ch, JobsDraw.fade(0xFF87D336, 0.8f), 1);
        if (r.state() == 3) JobsDraw.frame(g, x, y, cw, ch, JobsDraw.fade(0xFFD9484B, 0.7f), 1);
        // Mode chip.
        int mw = Math.round(JobsDraw.w(field_22793, r.modeLabel(), 0.55f)) + 8;
        JobsDraw.pill(g, x + 4, y + 4, mw, 8,
                JobsDraw.fade(r.signupRace() ? 0xFFFED74D : 0xFF6E7BC8, dim));
        JobsDraw.ts(g, field_22793, r.modeLabel(), x + 8, y + 5, 0.55f,
                JobsDraw.fade(0xFF221A00, dim), false, false);
        // Day-of-week chip, unless the race runs every day.
        if (!"every day".equals(r.daysLabel())) {
            String dl = r.daysLabel();
            int dw = Math.round(JobsDraw.w(field_22793, dl, 0.50f)) + 6;
            JobsDraw.pill(g, x + cw - dw - 3, y + 4, dw, 8,
                    JobsDraw.fade(r.today() ? 0xFF87D336 : 0xFF6E7BC8, dim * 0.85f));
            JobsDraw.ts(g, field_22793, dl, x + cw - dw, y + 5, 0.50f,
                    JobsDraw.fade(r.today() ? 0xFF16330A : 0xFF10132B, dim), false, false);
        }

        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.name().toUpperCase(), 0.68f, cw - 10),
                x + 4, y + 15, 0.68f, JobsDraw.fade(done ? 0xFF7B7FAE : 0xFFEFF1FC, dim), false, true);
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.times(), 0.55f, cw - 8),
                x + 4, y + 25, 0.55f, JobsDraw.fade(0xFFA6AACF, dim), false, false);

        // Status line. A card for another day leads with when it runs; today's
        // leads with what is happening.
        int fy = y + ch - 14;
        // Today's races and active ones lead with their state; races on other days show their days
        // label and the time until they run.
        if (r.today() || r.state() == 2 || r.state() == 1 || r.state() == 3) {
            switch (r.state()) {
                case 1 -> {
                    JobsDraw.ts(g, field_22793, r.entrants() + "/" + r.maxPlayers() + " in",
                            x + 4, fy, 0.60f, 0xFFFED74D, false, true);
                    JobsDraw.ts(g, field_22793, "starts " + JobsDraw.duration(r.seconds()),
                            x + 4, fy + 8, 0.52f, 0xFFA6AACF, false, false);
                }
                // Running sign-up races count racers; open races count scorers, or invite the
                // first player when nobody has scored.
                case 2 -> {
                    // Races that need no sign-up say so.
                    JobsDraw.ts(g, field_22793, r.signupRace() ? "\u25b8 " + r.entrants() + " racing"
                                    : r.entrants() == 0 ? "\u25b8 open \u2014 be first" : "\u25b8 " + r.entrants() + " scoring",
                            x + 4, fy, 0.60f, 0xFF87D336, false, true);
                    JobsDraw.ts(g, field_22793, JobsDraw.duration(r.seconds()) + " left",
                            x + 4, fy + 8, 0.52f, 0xFFA6AACF, false, false);
                }
                case 3 -> {
                    JobsDraw.ts(g, field_22793, r.entrants() + "/" + r.maxPlayers() + " FULL",
                            x + 4, fy, 0.60f, 0xFFD9484B, false, true);
                }
                case 4 -> JobsDraw.ts(g, field_22793, "done today", x + 4, fy, 0.60f,
                        JobsDraw.fade(0xFF7B7FAE, dim), false, false);
                default -> {
                    JobsDraw.ts(g, field_22793, r.signupRace() ? "sign-up needed" : "open to all", x + 4, fy, 0.58f,
                            JobsDraw.fade(r.signupRace() ? 0xFFFED74D : 0xFF87D336, dim), false, false);
                    if (r.seconds() >= 0)
                        JobsDraw.ts(g, field_22793, "in " + JobsDraw.duration(r.seconds()),
                                x + 4, fy + 8, 0.52f, JobsDraw.fade(0xFFA6AACF, dim), false, false);
                }
            }
        } else {
            JobsDraw.ts(g, field_22793, r.daysLabel(),
                    x + 4, fy, 0.58f, JobsDraw.fade(0xFF8F98D8, dim), false, true);
            if (r.seconds() >= 0)
                JobsDraw.ts(g, field_22793, "in " + JobsDraw.duration(r.seconds()),
                        x + 4, fy + 8, 0.52f, JobsDraw.fade(0xFFA6AACF, dim), false, false);
        }
    }

    /** The day as a 24-hour strip: a tick per race start and a marker at the server's clock. */
    private void renderTimeline(class_332 g, int x, int y) {
        int h = 14;
        g.method_25294(x, y, x + CONTENT_W, y + h, -13684136);
        JobsDraw.outline(g, x, y, CONTENT_W, h, 583651038);
        // Hour ticks every 6 hours from 0 to 24, labelled 00, 06, 12 and 18, with no label at 24.
        for (int hour = 0; hour <= 24; hour += 6) {
            int hx = x + Math.round(CONTENT_W * (hour / 24f));
            g.method_25294(hx, y, hx + 1, y + h, 868863710);
            if (hour < 24) {
                JobsDraw.ts(g, field_22793, String.format("%02d", hour), hx + 2, y + h - 6, 0.45f,
                        -8683602, false, false);
            }
        }
        for (RaceRow r : data.races()) {
            // A race's times string may hold several starts separated by whitespace; each valid
            // one gets a tick.
            for (String slot : r.times().split("\\s+")) {
                int mins = parseClock(slot);
                if (mins < 0) continue;
                // Minutes map linearly onto the strip: 18:30 is 1110 / 1440 of 356, so 274px in.
                int bx = x + Math.round(CONTENT_W * (mins / 1440f));
                int bw = Math.max(3, 8);
                int colour = switch (r.state()) {
                    case 1, 2 -> -7875786;
                    case 3 -> -2537397;
                    case 4 -> -12302214;
                    default -> r.signupRace() ? -75955 : -9536568;
                };
                g.method_25294(bx, y + 2, Math.min(x + CONTENT_W, bx + bw), y + 8, colour);
            }
        }
        // The marker uses the locally advanced server clock, clamped to 0..1439.
        int nowMins = Math.max(0, Math.min(1439, serverClockMinutes()));
        int nx = x + Math.round(CONTENT_W * (nowMins / 1440f));
        g.method_25294(nx - 1, y - 2, nx + 1, y + h + 2, -131849);
        JobsDraw.tsR(g, field_22793, "NOW " + String.format("%02d:%02d", nowMins / 60, nowMins % 60),
                x + CONTENT_W, y - 8, 0.5f, -5854513, false, false);
    }

    /** "HH:MM" to minutes past midnight, or -1 when it is not a valid clock time. */
    private static int parseClock(String s) {
        int h, m;
        try {
            // Only the first two colon parts matter: "7:05" gives 425 and "12:30:15" gives 750,
            // while "24:00", "abc" and "9" give -1.
            String[] parts = s.trim().split(":");
            if (parts.length < 2) return -1;
            h = Integer.parseInt(parts[0]);
            m = Integer.parseInt(parts[1]);
            if (h < 0 || h > 23 || m < 0 || m > 59) return -1;
        } catch (Exception e) {
            return -1;
        }
        return h * 60 + m;
    }

    /** The sign-up list of the open race, drawn over the panel with its join or withdraw button. */
    private void renderRoster(class_332 g, int px, int py, int mouseX, int mouseY) {
        // Drawn from the current detail, so it shows whichever race the server last sent; a
        // missing or blank detail draws nothing.
        RaceDetail d = data.raceDetail();
        if (d == null || d.id().isEmpty()) return;

        int w = 230, h = 176;
        int x = px + (PANEL_W - w) / 2, y = py + 34;
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H + BODY_H, -1442116324);
        g.method_25296(x, y, x + w, y + h, -11907451, -12763024);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(-1052164, 0.5f), 2);

        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, d.name().toUpperCase(), 0.85f, w - 80),
                x + 8, y + 7, 0.85f, -1052164, true, true);
        String when = (d.state() == 2 ? "Ends in " : "Starts in ") + JobsDraw.duration(d.seconds());
        JobsDraw.tsR(g, field_22793, when, x + w - 22, y + 8, 0.6f, -75955, false, false);

        boolean hx = JobsDraw.in(mouseX, mouseY, x + w - 16, y + 5, 11, 11);
        g.method_25294(x + w - 16, y + 5, x + w - 5, y + 16, hx ? -10854762 : -13420961);
        JobsDraw.ts(g, field_22793, "x", x + w - 13, y + 7, 0.8f, hx ? -1052164 : -5854513, false, true);

        String count = d.maxPlayers() > 0 ? d.entrants() + " / " + d.maxPlayers() : String.valueOf(d.entrants());
        JobsDraw.tsC(g, field_22793, count, x + w / 2f, y + 22, 1.7f, -1052164, true, true);
        JobsDraw.tsC(g, field_22793, "IN", x + w / 2f, y + 40, 0.6f, -5854513, false, false);

        // Two columns of six slots; empty slots up to the cap read "free"
        int total = d.maxPlayers() > 0 ? d.maxPlayers() : Math.max(d.entrants(), 1);
        // At most 12 slots in two columns of six: slot i goes to column i / 6 and row i % 6.
        // Places beyond the roster size read "free".
        int shown = Math.min(total, 12);
        int colW = (w - 20) / 2;
        for (int i = 0; i < shown; i++) {
            int rx = x + 10 + (i / 6) * colW, ry = y + 52 + (i % 6) * 15;
            boolean filled = i < d.roster().size();
            String name = filled ? d.roster().get(i) : "free";
            if (filled) g.method_25294(rx, ry, rx + colW - 6, ry + 13, -13420961);
            JobsDraw.outline(g, rx, ry, colW - 6, 13, 868863710);
            JobsDraw.ts(g, field_22793, String.format("%02d", i + 1), rx + 4, ry + 3, 0.6f,
                    filled ? -5854513 : -8683602, false, false);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, name, 0.65f, colW - 30), rx + 18, ry + 3, 0.65f,
                    filled ? -1052164 : -8683602, false, false);
        }
        // Entrants beyond the 12 shown are summed up below the grid.
        if (d.entrants() > shown) {
            JobsDraw.tsC(g, field_22793, "+" + (d.entrants() - shown) + " more", x + w / 2f, y + 144, 0.55f,
                    -5854513, false, false);
        }

        int bw = 120;
        int bx = x + (w - bw) / 2;
        int byy = y + h - 26;
        // Without join or leave rights, a note replaces the button; the click handler likewise
        // does nothing there.
        if (!d.canJoin() && !d.canLeave()) {
            JobsDraw.tsC(g, field_22793, "Sign-up order. Only those in here score.", x + w / 2f, byy + 6, 0.6f,
                    -5854513, false, false);
        } else {
            boolean hov = JobsDraw.in(mouseX, mouseY, bx, byy, bw, 20);
            float hv = hoverOf("rosterbtn", hov);
            int colour = d.canLeave() ? -2537397 : -7875786;
            JobsDraw.button(g, bx, byy - Math.round(hv), bw, 20, colour, darker(colour), hov);
            JobsDraw.tsC(g, field_22793, d.canLeave() ? "WITHDRAW" : "SIGN ME UP", bx + bw / 2f, byy + 6, 0.8f,
                    -1, true, true);
        }
    }

    /**
     * rankMode indexes this array: 0 champions, 1 weekly, 2 hall of fame, 3 races. Both the
     * sub-tab bar and its click test measure these labels.
     */
    private static final String[] RANK_TABS = {"CHAMPIONS", "WEEKLY", "HALL OF FAME", "RACES"};
    private static final int RANK_RACES = 3;
    /**
     * Event states used by the cards, footer and info card; only EV_RUNNING counts as live, and
     * EV_DONE dims a card.
     */
    private static final int EV_SCHEDULED = 0;
    private static final int EV_RUNNING = 1;
    private static final int EV_LATER = 2;
    private static final int EV_DONE = 3;
    private static final int CHIP_H = 14;
    private static final int SHOWCASE_W = 118;

    /**
     * The first running event in list order, or null.
     */
    private EventRow liveEvent() {
        for (EventRow e : data.events()) if (e.state() == EV_RUNNING) return e;
        return null;
    }

    /** The event picked by id, or the first one when nothing matches. */
    private EventRow selectedEvent() {
        // Null only with no events; an unknown or empty selection falls back to the first event.
        if (data.events().isEmpty()) return null;
        for (EventRow e : data.events()) if (e.id().equals(selectedEvent)) return e;
        return data.events().get(0);
    }

    private void renderEvents(class_332 g, int px, int by, int mouseX, int mouseY, float delta) {
        if (data.events().isEmpty()) {
            JobsDraw.tsC(g, field_22793, "No events configured.", px + 186f, by + 80, 0.80f, -5854513, false, false);
            return;
        }
        int x = px + 8, y = by + 6;

        // The live one gets the whole width
        EventRow live = liveEvent();
        // A live event takes a 58px band and the grid drops 62px; that event is then left out of
        // the grid.
        int gridTop = y;
        if (live != null) {
            renderEventBand(g, x, y, live, delta);
            gridTop = y + 62;
        }

        List<EventRow> rest = new ArrayList<>();
        for (EventRow e : data.events()) if (live == null || !e.id().equals(live.id())) rest.add(e);

        // Three cards per row: (356 - 8) / 3 = 116px wide; eventsClicked repeats the same grid
        // numbers.
        int cols = 3, cardW = (CONTENT_W - (cols - 1) * 4) / cols;
        int cardH = live != null ? 44 : 52;
        // Only as many rows as fit above the bottom of the panel
        int rowsFit = Math.max(1, (by + TAB_Y - 6 - gridTop) / (cardH + 4));
        long now = class_156.method_658();
        // Rows must fit above the strip minus 6px; events beyond cols * rowsFit are neither drawn
        // nor clickable.
        for (int i = 0; i < Math.min(rest.size(), cols * rowsFit); i++) {
            EventRow e = rest.get(i);
            int cardX = x + (i % cols) * (cardW + 4), cardY = gridTop + (i / cols) * (cardH + 4);
            float sp = JobsDraw.clamp01((now - openedAt - i * STAGGER_MS) / 240f);
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416(0, (1f - JobsDraw.easeOut(sp)) * 16, 0);
            renderEventCard(g, cardX, cardY, cardW, cardH, e, mouseX, mouseY);
            pose.method_22909();
        }

    }

    /**
     * The running event, drawn as a full-width band with its top three.
     */
    private void renderEventBand(class_332 g, int x, int y, EventRow e, float delta) {
        int h = 58;
        g.method_25296(x, y, x + CONTENT_W, y + h, -10864002, -12767120);
        JobsDraw.frame(g, x, y, CONTENT_W, h, JobsDraw.fade(-75955, 0.55f + 0.45f * JobsDraw.pulse(1200L)), 2);

        JobsDraw.item(g, iconOf(e.icon()), x + 22, y + 26, 1.6f);

        JobsDraw.ts(g, field_22793, e.name().toUpperCase(), x + 40, y + 7, 0.95f, -75955, true, true);
        JobsDraw.ts(g, field_22793, "x" + e.multiplierPercent() / 100f + " pay \u00b7 " + e.jobName()
                + " \u00b7 " + e.timeLabel(), x + 40, y + 21, 0.58f, -2567184, false, false);
        JobsDraw.ts(g, field_22793, e.entrants() + " scoring \u00b7 " + JobsDraw.duration(e.seconds()) + " left",
                x + 40, y + 31, 0.58f, -6887364, false, false);

        String mine = e.yourRank() > 0 ? "#" + e.yourRank() + "  \u00b7  " + e.yourScore() + " points"
                : "not scoring yet \u2014 " + e.minScore() + " to place";
        JobsDraw.ts(g, field_22793, mine, x + 40, y + 43, 0.62f,
                e.yourRank() > 0 ? -75955 : -5854513, false, e.yourRank() > 0);

        /* Top three of the running event. */
        int boardW = 132;
        int bx = x + CONTENT_W - boardW - 6;
        // Up to three rows from the event board, in board order.
        int shown = Math.min(3, data.eventBoard().size());
        for (int i = 0; i < shown; i++) {
            RankRow r = data.eventBoard().get(i);
            int ry = y + 6 + i * 16;
            g.method_25294(bx, ry, bx + boardW, ry + 14, r.you() ? 1434964790 : 855638016);
            JobsDraw.ts(g, field_22793, "#" + r.rank(), bx + 4, ry + 4, 0.55f,
                    r.rank() == 1 ? -75955 : -5854513, false, r.rank() == 1);
            JobsPlayers.head(g, JobsPlayers.parse(r.uuid()), r.player(), bx + 18, ry + 3, 9f);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.player(), 0.60f, 58), bx + 30,
                    ry + 4, 0.60f, r.you() ? -6887364 : -1052164, false, r.you());
            JobsDraw.tsR(g, field_22793, String.valueOf(r.value()), bx + boardW - 4, ry + 4, 0.55f,
                    -5854513, false, false);
        }
        if (shown == 0) {
            JobsDraw.tsR(g, field_22793, "nobody has scored yet", x + CONTENT_W - 8, y + 9, 0.58f,
                    JobsDraw.fade(-1052164, 0.60f), false, false);
        }

    }

    /** One event, one card. */
    private void renderEventCard(class_332 g, int x, int y, int cw, int ch, EventRow e, int mouseX, int mouseY) {
        boolean hov = JobsDraw.in(mouseX, mouseY, x, y, cw, ch);
        boolean off = e.state() == EV_DONE;
        float dim = off ? 0.50f : 1f;
        // The card tooltip shows only when no event card is open.
        if (hov && infoEvent.isEmpty()) tip(mouseX, mouseY, e.name(), "Click to see what it is, how it scores and what it pays.");
        JobsDraw.card(g, x, y, cw, ch, hov && !off);
        if (e.id().equals(selectedEvent)) JobsDraw.frame(g, x, y, cw, ch, JobsDraw.fade(-1052164, 0.50f), 1);

        JobsDraw.item(g, iconOf(e.icon()), x + 12, y + 14, 0.9f);

        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, e.name().toUpperCase(), 0.66f, cw - 28),
                x + 22, y + 5, 0.66f, JobsDraw.fade(off ? -8683602 : -1052164, dim), false, true);
        JobsDraw.ts(g, field_22793, e.timeLabel(), x + 22, y + 15, 0.52f,
                JobsDraw.fade(-5854513, dim), false, false);

        // Multiplier pill, only when the event pays above normal
        if (e.multiplierPercent() > 100) {
            String m = "x" + e.multiplierPercent() / 100f;
            int mw = Math.round(JobsDraw.w(field_22793, m, 0.55f)) + 8;
            JobsDraw.pill(g, x + cw - mw - 3, y + 3, mw, 9, JobsDraw.fade(-75955, dim));
            JobsDraw.ts(g, field_22793, m, x + cw - mw + 1, y + 4, 0.55f, JobsDraw.fade(-12964352, dim), false, true);
        }

        int fy = y + ch - 12;
        // Scheduled cards show the time to start and the job; later ones show days and the time if
        // known; done and any other state show the note and the days.
        switch (e.state()) {
            case EV_SCHEDULED -> {
                JobsDraw.ts(g, field_22793, "in " + JobsDraw.duration(e.seconds()), x + 4, fy, 0.56f,
                        -7875786, false, true);
                JobsDraw.tsR(g, field_22793, e.jobName(), x + cw - 4, fy, 0.50f, -5854513, false, false);
            }
            case EV_LATER -> {
                JobsDraw.ts(g, field_22793, e.daysLabel(), x + 4, fy, 0.56f, -7366440, false, true);
                JobsDraw.tsR(g, field_22793, e.seconds() >= 0 ? "in " + JobsDraw.duration(e.seconds()) : "\u2014",
                        x + cw - 4, fy, 0.50f, -5854513, false, false);
            }
            default -> {
                JobsDraw.ts(g, field_22793, e.note(), x + 4, fy, 0.54f, JobsDraw.fade(-8683602, dim), false, false);
                JobsDraw.tsR(g, field_22793, e.daysLabel(), x + cw - 4, fy, 0.50f, JobsDraw.fade(-5854513, dim),
                        false, false);
            }
        }

    }

    /** Looked up live from the latest packet, so a re-sync under the card cannot leave it pointing
        at something that has gone. */
    private EventRow eventRow(String id) {
        for (EventRow e : data.events()) if (e.id().equals(id)) return e;
        return null;
    }

    /**
     * What the event is, how you can score against it, who it is for, and what it pays.
     */
    private void renderEventInfo(class_332 g, int px, int py, int mouseX, int mouseY) {
        // Read again every frame; a vanished event closes the card.
        EventRow e = eventRow(infoEvent);
        if (e == null) {
            infoEvent = "";
            return;
        }

        int x = infoX(px), y = infoY(py);
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - eventOpenedAt) / 220f));

        // Mouse y is shifted by the card's slide so the close button's hover matches the moving
        // card; the prize row gets the same shifted value.
        int my = Math.round(mouseY - (1f - p) * 12f);
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H + BODY_H, ((int) (170 * p)) << 24);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, (1f - p) * 12f, 0);

        boolean live = e.state() == EV_RUNNING;
        g.method_25296(x, y, x + INFO_W, y + INFO_H, -10864002, -12767120);
        JobsDraw.frame(g, x, y, INFO_W, INFO_H, JobsDraw.fade(-75955, live
                ? 0.55f + 0.45f * JobsDraw.pulse(1200L) : 0.45f), 2);

        JobsDraw.item(g, iconOf(e.icon()), x + 17, y + 14, 1.0f);

        // Reserve room for the chips so the title is trimmed short of them.
        int chipRight = x + INFO_W - 22;
        // The title gets 256 minus room for the days chip and the pay chip, each counted only when
        // it is shown.
        int chipRoom = 0;
        if (e.multiplierPercent() > 100) {
            String m = "x" + e.multiplierPercent() / 100f + " PAY";
            chipRoom += Math.round(JobsDraw.w(field_22793, m, 0.60f)) + 11;
        }
        if (!"every day".equals(e.daysLabel())) {
            chipRoom += Math.round(JobsDraw.w(field_22793, e.daysLabel(), 0.60f)) + 11;
        }
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, e.name().toUpperCase(), 0.95f, 256 - chipRoom),
                x + 30, y + 8, 0.95f, -75955, true, true);

        boolean hx = JobsDraw.in(mouseX, my, x + INFO_W - 17, y + 6, 12, 12);
        g.method_25294(x + INFO_W - 17, y + 6, x + INFO_W - 5, y + 18, hx ? -8758624 : -12768162);
        JobsDraw.ts(g, field_22793, "x", x + INFO_W - 14, y + 8, 0.8f, hx ? -1052164 : -5854513, false, true);

        if (!"every day".equals(e.daysLabel())) {
            chipRight = chip(g, chipRight, y + 8, e.daysLabel(),
                    e.today() ? -7875786 : -9536568, e.today() ? -15322358 : -15723733, false);
        }
        if (e.multiplierPercent() > 100) {
            chip(g, chipRight, y + 8, "x" + e.multiplierPercent() / 100f + " PAY",
                    -75955, -14542336, false);
        }

        JobsDraw.ts(g, field_22793, e.timeLabel() + "  \u00b7  " + e.daysLabel()
                + (e.durationMinutes() > 0 ? "  \u00b7  " + e.durationMinutes() + "m" : ""),
                x + 30, y + 22, 0.60f, -5854513, false, false);

        String when = switch (e.state()) {
            case EV_SCHEDULED -> "Starts in " + JobsDraw.duration(e.seconds());
            case EV_RUNNING -> "Ends in " + JobsDraw.duration(e.seconds());
            case EV_LATER -> e.seconds() >= 0 ? "Next in " + JobsDraw.duration(e.seconds()) : e.note();
            default -> e.note();
        };
        JobsDraw.tsR(g, field_22793, when, x + INFO_W - 10, y + 22, 0.62f, live ? -6887364 : -75955, false, true);

        int ly = y + 36, descLines = 0;
        // With five or more how-to lines, only two description lines are kept, otherwise three, so
        // both lists fit above the facts.
        int maxDesc = e.howTo().size() >= 5 ? 2 : 3;
        for (String line : e.description()) {
            for (String part : wrap(line, 0.62f, 280)) {
                if (descLines >= maxDesc) break;
                JobsDraw.ts(g, field_22793, part, x + 10, ly, 0.62f, -1844491, false, false);
                ly += 10;
                descLines++;
            }
        }
        // With no description at all, a stock sentence takes its place.
        if (descLines == 0) {
            JobsDraw.ts(g, field_22793, "A server-wide rush \u2014 everyone who plays at this hour races the same counter.",
                    x + 10, ly, 0.60f, -5854513, false, false);
            ly += 10;
        }
        // The how-to heading starts no higher than y + 60, and its lines stop once past y + 116.
        ly = Math.max(ly + 4, y + 60);

        JobsDraw.ts(g, field_22793, "HOW TO SCORE", x + 10, ly, 0.60f, -75955, false, true);
        ly += 11;
        for (String o : e.howTo()) {
            if (ly > y + 116) break;
            g.method_25294(x + 12, ly + 3, x + 15, ly + 6, -7875786);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, o, 0.62f, 270), x + 20, ly, 0.62f,
                    -1052164, false, false);
            ly += 10;
        }

        int ty = y + 126;
        g.method_25294(x + 8, ty, x + INFO_W - 8, ty + 24, 855638016);
        // Facts are packed left to right; RUNS appears only with a positive duration, and SCORING
        // only while the event is live.
        int fx = x + 14;
        fx = fact(g, fx, ty + 3, "WHO", JobsDraw.trim(field_22793, e.jobName(), 0.68f, 70));
        fx = fact(g, fx, ty + 3, "PAY", e.multiplierPercent() > 100 ? "x" + e.multiplierPercent() / 100f : "normal");
        fx = fact(g, fx, ty + 3, "TO PLACE", JobsDraw.num(e.minScore()) + " pts");
        if (e.durationMinutes() > 0) fx = fact(g, fx, ty + 3, "RUNS", e.durationMinutes() + "m");
        if (live) fact(g, fx, ty + 3, "SCORING", String.valueOf(e.entrants()));

        renderPrizeRow(g, x, ty + 28, INFO_W, mouseX, my, e.prizes(), "Event prizes");
        int by = ty + 42;

        /* A running event shows its board; the others say when scoring opens. */
        if (live) {
            // The board fills the card down to 8px above its bottom.
            renderEventBoard(g, x, by, INFO_W, (y + INFO_H) - by - 8, e);
        } else {
            JobsDraw.tsC(g, field_22793, e.state() == EV_DONE
                            ? "Done for today \u2014 see you next time."
                            : "Scoring opens when it starts. Just play: nobody signs up.",
                    x + 150, by + 10, 0.65f, -5854513, false, false);
            // A countdown is shown for events that are not done and have a known start time.
            if (e.seconds() >= 0 && e.state() != EV_DONE) {
                JobsDraw.tsC(g, field_22793, (e.state() == EV_SCHEDULED ? "starts in " : "next in ")
                                + JobsDraw.duration(e.seconds()), x + 150, by + 24, 0.85f, -75955, true, true);
            }
        }

        pose.method_22909();
    }

    /** The live event's standings board: ranked rows, top three highlighted, plus your own row. */
    private void renderEventBoard(class_332 g, int x, int y, int w, int h,
                                  JobsDataPacket.EventRow e) {
        // "standings" label + your own position on the right
        JobsDraw.ts(g, field_22793, "STANDINGS", x + 10, y, 0.6F, -75955, false, true);
        if (e.yourRank() > 0) {
            JobsDraw.tsR(g, field_22793, "you: #" + e.yourRank() + "  \u00b7  "
                    + e.yourScore() + " pts", x + w - 10, y, 0.58F, -6887364, false, true);
        } else {
            JobsDraw.tsR(g, field_22793, "you have not scored yet",
                    x + w - 10, y, 0.55F, -8683602, false, false);
        }
        // Uses the snapshot's event board, which updateLive refreshes from live top lists.
        List<JobsDataPacket.RankRow> board = data.eventBoard();
        if (board.isEmpty()) {
            JobsDraw.tsC(g, field_22793, "Nobody has scored yet \u2014 be first.",
                    x + w / 2.0F, y + 16, 0.65F, -5854513, false, false);
            return;
        }
        int top = y + 12;
        int rowH = 12;
        // Rows that fit are taken from the top. If the viewer's row is not among them and at least
        // two rows fit, it replaces the last visible one; ranks 1..5 with the viewer at 17 show 1,
        // 2, 3, 4 and 17.
        int maxRows = Math.max(1, (h - 12) / rowH);
        // Make sure the viewer's own row is always visible: reserve the last
        // visible slot for them when they are ranked outside the top rows.
        java.util.List<JobsDataPacket.RankRow> rows =
                new java.util.ArrayList<>(board.subList(0, Math.min(board.size(), maxRows)));
        JobsDataPacket.RankRow mine = null;
        for (JobsDataPacket.RankRow r : board) if (r.you()) { mine = r; break; }
        if (mine != null && !rows.contains(mine) && maxRows >= 2) {
            rows.set(rows.size() - 1, mine);
        }
        int lastRank = 0;
        for (int i = 0; i < rows.size(); i++) {
            JobsDataPacket.RankRow r = rows.get(i);
            int ry = top + i * rowH;
            // Rank jumps, including the one before a lifted viewer row, get the dotted gap marker.
            if (lastRank > 0 && r.rank() > lastRank + 1) {
                for (int dx = 0; dx < w - 24; dx += 6)
                    g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 1154076382);
            }
            lastRank = r.rank();
            if (r.you()) {
                g.method_25294(x + 8, ry, x + w - 8, ry + rowH - 1, 864539446);
            }
            JobsDraw.ts(g, field_22793, "#" + r.rank(), x + 12, ry + 2, 0.58F,
                    r.rank() <= 3 ? -75955 : -5854513, false, r.rank() <= 3);
            // player head + name
            JobsPlayers.head(g, JobsPlayers.parse(r.uuid()), r.player(), x + 32, ry + 1, 9.0F);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.player(), 0.62F, w - 130),
                    x + 44, ry + 2, 0.62F,
                    r.you() ? -6887364 : -1052164, false, r.you());
            JobsDraw.tsR(g, field_22793, JobsDraw.num(r.value()) + " pts", x + w - 12, ry + 2, 0.6F,
                    r.rank() == 1 ? -75955 : -5854513, false, false);
        }
    }

    // ===== RANKINGS ================================================================

    private JobsDataPacket.ChampionRow championRow(String jobId) {
        for (JobsDataPacket.ChampionRow c : data.champions()) if (c.jobId().equals(jobId)) return c;
        return null;
    }

    /** Width of one job chip, shrunk so every chip fits one row. */
    private int chipW() {
        // Chips share the width with 3px gaps and are clamped to 28..120px; six jobs give (356 -
        // 15) / 6 = 56.
        int n = Math.max(1, data.champions().size());
        int per = (CONTENT_W - (n - 1) * 3) / n;
        return Math.max(28, Math.min(120, per));
    }

    private int chipX(int x, int i) { return x + i * (chipW() + 3); }

    /** The champions page: a row of job chips at the top that selects the job,
     *  below it the podium (left) and the showcase (right) for the selected job. */
    private void renderChampions(class_332 g, int px, int x, int ty, int by,
                                 int mouseX, int mouseY, float delta) {
        if (data.champions().isEmpty()) {
            JobsDraw.tsC(g, field_22793, "No jobs configured.", px + 186.0F, by + 80, 0.8F,
                    -5854513, false, false);
            return;
        }
        int cw = chipW();
        for (int i = 0; i < data.champions().size(); i++) {
            JobsDataPacket.ChampionRow c = data.champions().get(i);
            int cx = chipX(x, i);
            // The lit chip follows data.championJob, so after a click it changes only when a
            // snapshot names the new job.
            boolean active = c.jobId().equals(data.championJob());
            float hv = hoverOf("champ" + c.jobId(),
                    JobsDraw.in(mouseX, mouseY, cx, ty, cw, CHIP_H));
            JobsDraw.pill(g, cx, ty, cw, CHIP_H,
                    active ? -7875786 : JobsDraw.fade(-11907451, 0.4F + 0.35F * hv));
            JobsDraw.item(g, iconOf(c.icon()), cx + 10, ty + 7, 0.62F);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, c.jobName().toUpperCase(), 0.58F, cw - 22),
                    cx + 18, ty + 4, 0.58F, active ? -15322358 : JobsDraw.mix(-5854513, -1052164, hv),
                    false, active);
        }

        JobsDataPacket.ChampionRow sel = championRow(data.championJob());
        int py = ty + CHIP_H + 6;
        // Panel height runs from under the chips to 6px above the strip; below 40px, the podium
        // and showcase are skipped.
        int ph = by + TAB_Y - 6 - py;
        if (ph < 40) return; // no room below the chips
        // The list (234), the gap (4) and the showcase (118) fill the 356px content width exactly.
        int listW = 234;
        JobsDraw.card(g, x, py, listW, ph, false);
        JobsDraw.card(g, x + listW + 4, py, SHOWCASE_W, ph, false);
        renderPodium(g, x, py, listW, ph, sel);
        renderShowcase(g, x + listW + 4, py, SHOWCASE_W, ph, sel, delta);
    }

    /** Left panel: top workers of the selected job, row-by-row entrance. */
    private void renderPodium(class_332 g, int x, int y, int w, int h,
                              JobsDataPacket.ChampionRow sel) {
        List<JobsDataPacket.ChampionEntry> board = data.championBoard();
        // The score unit comes from the selected champion row and defaults to tasks.
        String unit = sel == null ? "tasks" : sel.unit();
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, sel == null ? "CHAMPIONS"
                        : sel.jobName().toUpperCase(), 0.78F, w - 60),
                x + 10, y + 7, 0.78F, -1052164, false, true);
        JobsDraw.tsR(g, field_22793, "by " + unit, x + w - 10, y + 9, 0.55F, -8683602, false, false);

        if (board.isEmpty()) {
            JobsDraw.tsC(g, field_22793, "Nobody has worked this job yet.",
                    x + w / 2.0F, y + h / 2.0F - 8.0F, 0.72F, -5854513, false, false);
            JobsDraw.tsC(g, field_22793, "One task and the top is yours.",
                    x + w / 2.0F, y + h / 2.0F + 4.0F, 0.58F, -8683602, false, false);
            return;
        }

        int rowH = 22;
        int top = y + 22;
        // Rows are 22px tall every 24px, starting 22px below the panel top.
        int maxRows = Math.max(1, (y + h - 6 - top) / (rowH + 2));
        long now = class_156.method_658();
        int shown = Math.min(board.size(), maxRows);
        // Keep the worker's own (non-podium) rank visible in the last slot.
        boolean gap = !board.isEmpty() && board.get(board.size() - 1).rank() != board.size();
        // gap is set when the last entry's rank differs from the board size, so the ranks are not
        // a plain 1..n run. If the board is also too long, the last visible slot shows that final
        // entry: ranks 1..8 then 15, with 6 slots, show 1..5 and 15.
        boolean liftTail = gap && board.size() > maxRows;
        for (int i = 0; i < shown; i++) {
            JobsDataPacket.ChampionEntry e = (liftTail && i == shown - 1)
                    ? board.get(board.size() - 1) : board.get(i);
            int ry = top + i * (rowH + 2);
            float sp = JobsDraw.clamp01((now - openedAt - i * STAGGER_MS) / 240.0F);
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416((1.0F - JobsDraw.easeOut(sp)) * -16.0F, 0.0F, 0.0F);
            if (e.you()) {
                g.method_25294(x + 6, ry, x + w - 6, ry + rowH, 864539446);
                JobsDraw.outline(g, x + 6, ry, w - 12, rowH, JobsDraw.fade(-7875786, 0.6F));
            } else if (i % 2 == 0) {
                g.method_25294(x + 6, ry, x + w - 6, ry + rowH, 570425344);
            }
            // medal for the first three places
            int medal = switch (e.rank()) {
                case 1 -> -75955;
                case 2 -> -2564888;
                case 3 -> -3569077;
                default -> 0;
            };
            if (medal != 0) {
                g.method_25294(x + 10, ry + 6, x + 20, ry + 16, medal);
                JobsDraw.outline(g, x + 10, ry + 6, 10, 10, JobsDraw.fade(-16777216, 0.35F));
                JobsDraw.tsC(g, field_22793, String.valueOf(e.rank()), x + 15, ry + 8, 0.55F,
                        -14015472, false, true);
            } else {
                JobsDraw.tsR(g, field_22793, "#" + e.rank(), x + 21, ry + 8, 0.6F,
                        -5854513, false, false);
            }
            JobsPlayers.head(g, JobsPlayers.parse(e.uuid()), e.player(), x + 26, ry + 6, 11.0F);
            // name + level + stars
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, e.player(), 0.72F, w - 130), x + 41, ry + 4,
                    0.72F, e.you() ? -6887364 : -1052164, false,
                    e.rank() == 1 || e.you());
            String sub = "Lv " + e.level();
            JobsDraw.ts(g, field_22793, sub, x + 41, ry + 13, 0.52F, -8683602, false, false);
            if (e.stars() > 0) {
                float sx = x + 43 + JobsDraw.w(field_22793, sub, 0.52F);
                for (int st = 0; st < Math.min(e.stars(), 3); st++) {
                    JobsDraw.star(g, sx + st * 7, ry + 12, 8.0F, true);
                }
            }
            JobsDraw.tsR(g, field_22793, JobsDraw.num(e.value()), x + w - 10, ry + 7, 0.75F,
                    e.rank() == 1 ? -75955 : -1052164, false, true);
            pose.method_22909();
        }
        // A dotted line above the last row marks the jump whenever the ranks are not contiguous
        // and more than one row is shown.
        if (gap && shown > 1) {
            int gy = top + (shown - 1) * (rowH + 2) - 2;
            for (int d = 0; d < w - 24; d += 6)
                g.method_25294(x + 12 + d, gy, x + 15 + d, gy + 1, 1154076382);
        }
    }

    /** Right panel: the selected job's top worker under a crown, with name and score. */
    private void renderShowcase(class_332 g, int x, int y, int w, int h,
                                JobsDataPacket.ChampionRow sel, float delta) {
        List<JobsDataPacket.ChampionEntry> board = data.championBoard();
        JobsDataPacket.ChampionEntry first = board.isEmpty() ? null : board.get(0);
        // The showcase needs a first entry with a non-empty name; otherwise NO CHAMPION is
        // written.
        if (first != null && !first.player().isEmpty()) {
            JobsDraw.glow(g, x + w / 2.0F, y + h * 0.55F, w * 0.95F, JobsDraw.withAlpha(16767053, 0.16F));
            int bustTop = y + 16;
            int bustH = h - 34;
            JobsPlayers.bust(g, JobsPlayers.parse(first.uuid()), first.player(), x + 6, bustTop, w - 12, bustH,
                    delta);
            // crown: a base bar with three points
            int kx = x + w / 2 - 7;
            int ky = y + 6;
            g.method_25294(kx, ky + 5, kx + 14, ky + 9, -75955);
            g.method_25294(kx, ky, kx + 3, ky + 5, -75955);
            g.method_25294(kx + 6, ky + 2, kx + 9, ky + 5, -75955);
            g.method_25294(kx + 11, ky, kx + 14, ky + 5, -75955);
            JobsDraw.tsC(g, field_22793, JobsDraw.trim(field_22793, first.player(), 0.72F, w - 8),
                    x + w / 2.0F, y + h - 16, 0.72F, -75955, true, true);
            JobsDraw.tsC(g, field_22793, JobsDraw.num(first.value()) + " " + (sel == null ? "tasks" : sel.unit()),
                    x + w / 2.0F, y + h - 7, 0.55F, -5854513, false, false);
            return;
        }
        JobsDraw.tsC(g, field_22793, "NO CHAMPION", x + w / 2.0F, y + h / 2.0F - 4.0F, 0.62F,
                -8683602, false, true);
    }

    /** The ranking tab bar and the page of the selected tab. */
    private void renderRanking(class_332 g, int px, int by, int mouseX, int mouseY, float delta) {
        int x = px + 8;
        int y = by + 8;
        int rx = x;
        // Sub-tab pills are measured from their labels every frame; the click handler repeats the
        // same measurement and 4px gaps.
        for (int i = 0; i < RANK_TABS.length; i++) {
            int tw = Math.round(JobsDraw.w(field_22793, RANK_TABS[i], 0.62F)) + 14;
            boolean active = i == rankMode;
            float hv = hoverOf("rank" + i, JobsDraw.in(mouseX, mouseY, rx, y, tw, 12));
            JobsDraw.pill(g, rx, y, tw, 12,
                    active ? -7875786 : JobsDraw.fade(-11907451, 0.4F + 0.35F * hv));
            JobsDraw.ts(g, field_22793, RANK_TABS[i], rx + 7, y + 3, 0.62F,
                    active ? -15322358 : JobsDraw.mix(-5854513, -1052164, hv), false, active);
            rx += tw + 4;
        }
        int ty = y + 18;
        class_156.method_658();
        if (rankMode == 0) {
            renderChampions(g, px, x, ty, by, mouseX, mouseY, delta);
        } else if (rankMode == 1) {
            int listTop = ty;
            // The weekly banner appears when a reset countdown or prizes are known, pushing the
            // list down 34px.
            if (ex().secondsToWeeklyReset() > 0L || !ex().weeklyPrizes().isEmpty()) {
                renderWeeklyBanner(g, x, ty, mouseX, mouseY);
                listTop = ty + 34;
            }
            if (data.weekly().isEmpty()) {
                JobsDraw.tsC(g, field_22793, "Nobody has scored this week \u2014 the top spots are open.",
                        px + 186.0F, listTop + 30, 0.75F, -5854513, false, false);
                return;
            }
            // How many weekly rows fit: 15px each, down to 4px above the strip.
            List<JobsDataPacket.RankRow> rows = weeklyRowsToShow(Math.max(1, (by + TAB_Y - 4 - listTop) / 15));
            int lastRank = 0;
            for (int i = 0; i < rows.size(); i++) {
                JobsDataPacket.RankRow r = rows.get(i);
                int ry = listTop + i * 15;
                // dashed divider where ranks are skipped
                if (lastRank > 0 && r.rank() > lastRank + 1) {
                    // A fixed 332px dotted divider starting 12px in, drawn wherever ranks skip.
                    for (int dx = 0; dx < 332; dx += 6)
                        g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 1154076382);
                }
                lastRank = r.rank();
                if (r.you()) {
                    g.method_25294(x, ry, x + CONTENT_W, ry + 14, 864539446);
                    JobsDraw.outline(g, x, ry, CONTENT_W, 14, JobsDraw.fade(-7875786, 0.6F));
                } else {
                    g.method_25294(x, ry, x + CONTENT_W, ry + 14, i % 2 == 0 ? 570425344 : 285212672);
                }
                JobsDraw.ts(g, field_22793, "#" + r.rank(), x + 6, ry + 4, 0.65F,
                        r.rank() <= 3 ? -75955 : -5854513, false, r.rank() <= 3);
                JobsPlayers.head(g, JobsPlayers.parse(r.uuid()), r.player(), x + 26, ry + 2, 10.0F);
                JobsDraw.ts(g, field_22793, r.player(), x + 40, ry + 4, 0.7F,
                        r.you() ? -6887364 : -1052164, false, r.you());
                JobsDraw.ts(g, field_22793, JobsDraw.num(r.value()) + " pts", x + 170, ry + 4, 0.65F,
                        -5854513, false, false);
                // Rows with a bonus get a right-aligned pay chip.
                if (r.bonusPercent() > 0) {
                    chip(g, x + CONTENT_W - 6, ry + 3, "+" + r.bonusPercent() + "% pay", -75955, -12964352, false);
                }
            }
        } else if (rankMode == RANK_RACES) {
            renderRaceHall(g, px, x, ty, by);
        } else {
            if (data.hall().isEmpty()) {
                JobsDraw.tsC(g, field_22793, "No month has closed yet.", px + 186.0F, ty + 50, 0.75F,
                        -5854513, false, false);
                return;
            }
            // Hall of fame: up to 10 rows, stopping early when a row would pass 4px above the
            // strip.
            for (int i = 0; i < Math.min(data.hall().size(), 10); i++) {
                JobsDataPacket.HallRow hrow = data.hall().get(i);
                int ry = ty + i * 15;
                if (ry + 13 > by + TAB_Y - 4) {
                    return;
                }
                g.method_25294(x, ry, x + CONTENT_W, ry + 13, i % 2 == 0 ? 570425344 : 285212672);
                JobsDraw.ts(g, field_22793, hrow.month(), x + 6, ry + 3, 0.62F, -5854513, false, false);
                JobsDraw.ts(g, field_22793, hrow.jobName(), x + 70, ry + 3, 0.62F, -8683602, false, false);
                JobsDraw.ts(g, field_22793, hrow.player(), x + 150, ry + 3, 0.7F, -1052164, false, true);
                JobsDraw.tsR(g, field_22793, JobsDraw.money(hrow.prize()), x + CONTENT_W - 8, ry + 3, 0.62F,
                        -7875786, false, false);
            }
        }
    }

    /** The weekly-contest banner at the top of the WEEKLY tab: the bonus ladder
     *  for the contest job, a countdown to the weekly reset, and the reset label
     *  in server time. */
    private void renderWeeklyBanner(class_332 g, int x, int y, int mouseX, int mouseY) {
        JobsDataPacket.Extras e = ex();
        g.method_25294(x, y, x + CONTENT_W, y + 30, 872339277);
        JobsDraw.outline(g, x, y, CONTENT_W, 30, JobsDraw.fade(-75955, 0.5F));
        JobsDraw.ts(g, field_22793, "TOP WEEKLY RANKINGS AWARD YOU A BONUS PAY",
                x + 7, y + 5, 0.68F, -75955, false, true);
        // the bonus ladder for the first three places
        StringBuilder sb = new StringBuilder();
        List<Integer> prizes = e.weeklyPrizes();
        // The ladder covers places 1 to 3 and skips non-positive prizes: [10, 5, 0] gives "#1 +10%
        // ·  #2 +5%", and all zeros give plain "Bonus".
        for (int i = 0; i < Math.min(3, prizes.size()); i++) {
            if (prizes.get(i) <= 0) continue;
            if (sb.length() > 0) sb.append("  \u00b7  ");
            sb.append('#').append(i + 1).append(" +").append(prizes.get(i)).append('%');
        }
        String job = e.weeklyJobName().isEmpty() ? "that job" : e.weeklyJobName();
        String line = (sb.length() == 0 ? "Bonus" : sb + "  pay")
                + " on " + job + " for the whole next week";
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, line, 0.58F, 260.0F),
                x + 7, y + 17, 0.58F, -1052164, false, false);
        // countdown, right side
        int rx = x + CONTENT_W - 7;
        JobsDraw.tsR(g, field_22793, "ENDS IN", rx, y + 3, 0.5F, -8683602, false, true);
        long left = weeklyLeft();
        // The countdown pulses during the final hour.
        JobsDraw.tsR(g, field_22793, longDuration(left), rx, y + 10, 0.85F,
                left < 3600L ? JobsDraw.mix(-75955, -2537397, JobsDraw.pulse(700L)) : -75955, false, true);
        if (!e.weeklyResetLabel().isEmpty()) {
            JobsDraw.tsR(g, field_22793, e.weeklyResetLabel() + " server time", rx,
                    y + 21, 0.48F, -5854513, false, false);
        }
        // Hovering the banner lists every positive prize, not just the first three.
        if (JobsDraw.in(mouseX, mouseY, x, y, CONTENT_W, 30)) {
            java.util.List<String> lines = new java.util.ArrayList<>();
            lines.add("Weekly contest \u00b7 " + job);
            for (int i = 0; i < prizes.size(); i++) {
                if (prizes.get(i) > 0) {
                    lines.add("#" + (i + 1) + ":  +" + prizes.get(i) + "% pay on "
                            + job + " all next week");
                }
            }
            lines.add("Points come from the tasks you finish in this job. "
                    + "When the week ends (" + (e.weeklyResetLabel().isEmpty()
                        ? "weekly reset" : e.weeklyResetLabel())
                    + ") the top places get their bonus and a new week starts.");
            tip(mouseX, mouseY, lines.toArray(new String[0]));
        }
    }

    /**
     * The race leaderboard: rank, player, wins, podiums and points.
     */
    private void renderRaceHall(class_332 g, int px, int x, int ty, int by) {
        JobsDataPacket.Extras e = ex();
        List<JobsDataPacket.RaceStat> rows = e.raceLeaders();
        // Wins and podiums are centred under their headers; points keep the right edge.
        final int cWins = x + 214, cPod = x + 262;
        JobsDraw.ts(g, field_22793, "RACE LEADERBOARD", x + 6, ty + 1, 0.55f, -75955, false, true);
        JobsDraw.tsC(g, field_22793, "WINS", cWins, ty + 2, 0.5f, -8683602, false, false);
        JobsDraw.tsC(g, field_22793, "PODIUMS", cPod, ty + 2, 0.5f, -8683602, false, false);
        JobsDraw.tsR(g, field_22793, "POINTS", x + CONTENT_W - 8, ty + 2, 0.5f, -8683602, false, false);
        // The column headings stay even when the board is empty.
        if (rows.isEmpty()) {
            JobsDraw.tsC(g, field_22793, "No race has finished yet. Win the first one and this board is yours.",
                    px + 186, ty + 50, 0.7f, -5854513, false, false);
            return;
        }
        int top = ty + 11;
        int lastRank = 0;
        for (int i = 0; i < rows.size(); i++) {
            JobsDataPacket.RaceStat r = rows.get(i);
            int ry = top + i * 15;
            // Rows stop once one would reach 4px above the tab strip.
            if (ry + 14 > by + TAB_Y - 4) break;
            // A dotted divider where the ranks skip a number.
            if (lastRank > 0 && r.rank() > lastRank + 1) {
                for (int dx = 0; dx < 332; dx += 6) {
                    g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 1154076382);
                }
            }
            lastRank = r.rank();
            if (r.you()) {
                g.method_25294(x, ry, x + CONTENT_W, ry + 14, 864539446);
                JobsDraw.outline(g, x, ry, CONTENT_W, 14, JobsDraw.fade(-7875786, 0.6f));
            } else {
                g.method_25294(x, ry, x + CONTENT_W, ry + 14, i % 2 == 0 ? 570425344 : 285212672);
            }
            // The top three ranks are highlighted.
            JobsDraw.ts(g, field_22793, "#" + r.rank(), x + 6, ry + 4, 0.65f,
                    r.rank() <= 3 ? -75955 : -5854513, false, r.rank() <= 3);
            JobsPlayers.head(g, JobsPlayers.parse(r.uuid()), r.player(), x + 26, ry + 2, 10f);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, r.player(), 0.7f, 150), x + 40, ry + 4, 0.7f,
                    r.you() ? -6887364 : -1052164, false, r.you());

            JobsDraw.tsC(g, field_22793, JobsDraw.num(r.wins()), cWins, ry + 4, 0.7f,
                    r.wins() > 0 ? -75955 : -5854513, false, true);
            JobsDraw.tsC(g, field_22793, JobsDraw.num(r.podiums()), cPod, ry + 4, 0.65f,
                    -1052164, false, false);
            JobsDraw.tsR(g, field_22793, JobsDraw.num(r.points()), x + CONTENT_W - 8, ry + 4, 0.62f,
                    -5854513, false, false);
        }
    }

    /** The weekly rows that fit: the top rows, or, when you sit below them,
     *  the top rows followed by the row above yours, yours and the row below. */
    private List<JobsDataPacket.RankRow> weeklyRowsToShow(int fit) {
        List<JobsDataPacket.RankRow> all = data.weekly();
        // When everything fits, the full list is returned as is.
        if (all.size() <= fit) return all;
        int you = -1;
        for (int i = 0; i < all.size(); i++) if (all.get(i).you()) { you = i; break; }
        // With no viewer row (index -1) or a viewer inside the first fit rows, only the top rows
        // are shown.
        if (you < fit) return all.subList(0, fit);
        int from = Math.max(0, you - 1);
        int to = Math.min(all.size(), you + 2);
        List<JobsDataPacket.RankRow> tail = all.subList(from, to);
        // Otherwise the viewer and one neighbour on each side are kept, and top rows fill the
        // rest. With 20 rows, fit 6 and the viewer at index 12: rows 11..13 plus the top three.
        // With the viewer last (index 19): rows 18..19 plus the top four.
        int head = Math.max(0, Math.min(from, fit - tail.size()));
        List<JobsDataPacket.RankRow> out = new ArrayList<>(all.subList(0, head));
        out.addAll(tail);
        // A final trim keeps the last fit rows if the combination runs over.
        return out.size() > fit ? out.subList(out.size() - fit, out.size()) : out;
    }

    /** Your rank on the race board, or 0 when you are not on it. */
    private int yourRaceRank() {
        // Rank 0 means the viewer is not on the board; the footer shows a dash for it.
        for (JobsDataPacket.RaceStat r : ex().raceLeaders()) if (r.you()) return r.rank();
        return 0;
    }

    private int yourWeeklyRank() {
        for (JobsDataPacket.RankRow r : data.weekly()) if (r.you()) return r.rank();
        return 0;
    }

    /**
     * The pay multiplier: the total against the server cap, each bonus stream,
     * the event multiplier and a worked example.
     */
    private void renderBonus(class_332 g, int px, int by, int mouseX, int mouseY) {
        JobsDataPacket.Bonus b = data.bonus();
        int x = px + 8;
        int y = by + 10;
        JobsDraw.ts(g, field_22793, "PAY MULTIPLIER", x, y, 0.6f, -5854513, false, false);

        // The total bar is scaled from 0 to the server's cap.
        float shown = barOf("bonustotal", b.cap() <= 0 ? 0f : (float) b.total() / b.cap());
        // The large total, then a bar filled by total over cap; a cap of 0 or less leaves the bar
        // empty.
        JobsDraw.ts(g, field_22793, "+" + b.total() + "%", x, y + 9, 2.4f, -7875786, true, true);
        int barX = x + 110, barW = 216;
        // The bar takes the capped colour when the bonus flags the total as capped.
        JobsDraw.bar(g, barX, y + 12, barW, 14, shown, b.capped() ? -75955 : -7875786);
        JobsDraw.ts(g, field_22793, "0%", barX, y + 28, 0.5f, -8683602, false, false);
        JobsDraw.tsR(g, field_22793, "+" + b.cap() + "%", barX + barW, y + 28, 0.5f, -8683602, false, false);
        // The cap line at the end of the bar.
        g.method_25294(barX + barW - 1, y + 9, barX + barW + 1, y + 29, -131849);
        JobsDraw.tsR(g, field_22793, "CAP", barX + barW - 3, y + 4, 0.5f, -5854513, false, false);

        int ry = y + 38;
        // The three bonus streams, each with its value and its note.
        ry = bonusRow(g, x, ry, "STREAK", b.streak(), -7875786, b.streakNote(), b.cap());
        ry = bonusRow(g, x, ry, "CONTEST", b.contest(), -75955, b.contestNote(), b.cap());
        ry = bonusRow(g, x, ry, "MILESTONES", b.milestones(), -4609816, b.milestoneNote(), b.cap());

        g.method_25294(x, ry + 2, x + CONTENT_W, ry + 3, 868863710);
        ry += 6;
        JobsDraw.ts(g, field_22793, "TOTAL", x + 14, ry + 2, 0.7f, -1052164, false, true);
        JobsDraw.ts(g, field_22793, "+" + b.total() + "%", x + 96, ry + 2, 0.8f, -7875786, false, true);
        JobsDraw.ts(g, field_22793, "server cap +" + b.cap() + "%", x + 140, ry + 3, 0.55f, -5854513, false, false);
        // The amount lost to the cap is rawTotal minus total; 60 raw against a total of 50 shows
        // "+10% wasted by the cap".
        if (b.capped()) {
            JobsDraw.tsR(g, field_22793, "+" + (b.rawTotal() - b.total()) + "% wasted by the cap", x + CONTENT_W - 6, ry + 3, 0.58f, -75955, false, true);
        }

        // The event multiplier, applied on top of the capped bonus.
        ry += 14;
        g.method_25294(x, ry, x + CONTENT_W, ry + 1, 583651038);
        ry += 4;
        // The event multiplier as a factor: 150 becomes 1.5, and anything at or below 100 is
        // treated as not live.
        float ev = b.eventMultiplierPercent() / 100f;
        boolean live = b.eventMultiplierPercent() > 100;
        g.method_25294(x, ry, x + 10, ry + 10, live ? -5211160 : -12960402);
        JobsDraw.ts(g, field_22793, "EVENT", x + 14, ry + 2, 0.7f, live ? -1052164 : -8683602, false, true);
        JobsDraw.ts(g, field_22793, "x" + String.format("%.1f", ev), x + 96, ry + 2, 0.8f,
                live ? -2902273 : -8683602, false, true);
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, b.eventNote(), 0.55f, 170), x + 140, ry + 3, 0.55f,
                live ? -5854513 : -8683602, false, false);
        if (live) {
            int aw = Math.round(JobsDraw.w(field_22793, "LIVE", 0.55f)) + 8;
            JobsDraw.pill(g, x + CONTENT_W - aw, ry, aw, 10, JobsDraw.fade(-7875786, 0.6f + 0.4f * JobsDraw.pulse(900)));
            JobsDraw.ts(g, field_22793, "LIVE", x + CONTENT_W - aw + 4, ry + 2, 0.55f, -15322358, false, true);
        }
        ry += 16;
        JobsDraw.ts(g, field_22793, "Events and races multiply outside the cap. The cap stops permanent", x, ry, 0.55f, -8683602, false, false);
        JobsDraw.ts(g, field_22793, "progression compounding forever; one hour of an event is allowed to break it.", x, ry + 8, 0.55f, -8683602, false, false);

        // An example with today's numbers, so the percentage is concrete.
        ry += 20;
        long base = b.exampleBase();
        // Worked example: base 100 and total 25 give 100 + round(25) = 125; an event at 1.5 then
        // gives round(187.5) = 188. Math.max ignores factors below 1.
        long withBonus = base + Math.round(base * (b.total() / 100.0));
        long withEvent = Math.round(withBonus * Math.max(1.0, ev));
        g.method_25294(x, ry, x + CONTENT_W, ry + 16, 570425344);
        JobsDraw.outline(g, x, ry, CONTENT_W, 16, 583651038);
        String example = "TASK OF " + JobsDraw.money(base) + "  ->  +" + b.total() + "% = "
                + JobsDraw.money(withBonus)
                + (live ? "  ->  x" + String.format("%.1f", ev) + " = " + JobsDraw.money(withEvent) : "");
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, example, 0.65f, 344), x + 6, ry + 5, 0.65f, -1052164, false, false);
    }

    /** One bonus stream: label, value, a bar against the cap and its note. */
    private int bonusRow(class_332 g, int x, int y, String label, int value, int colour, String note, int cap) {
        g.method_25294(x, y, x + 10, y + 10, value > 0 ? colour : -12960402);
        JobsDraw.ts(g, field_22793, label, x + 14, y + 2, 0.7f, value > 0 ? -1052164 : -8683602, false, true);
        JobsDraw.ts(g, field_22793, "+" + value + "%", x + 96, y + 2, 0.8f, value > 0 ? colour : -8683602, false, true);
        // Each stream's bar is scaled against the cap.
        int barX = x + 132, barW = 70;
        // Each stream's bar is its value over the cap, empty when the cap is not positive, and
        // eased under its own key.
        JobsDraw.bar(g, barX, y + 3, barW, 6, barOf("bonus" + label,
                cap <= 0 ? 0f : (float) value / cap), colour);
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, note, 0.55f, CONTENT_W - (barX - x) - barW - 8),
                barX + barW + 6, y + 3, 0.55f, -5854513, false, false);
        return y + 14;
    }

    /** A short announcement that slides in and fades out. */
    private void renderToast(class_332 g, int px, int py) {
        if (toast.isEmpty()) return;
        // Progress over the 2600ms lifetime; at 1 the toast text is cleared so nothing more is
        // drawn.
        float p = JobsDraw.clamp01((class_156.method_658() - toastAt) / (float) TOAST_MS);
        if (p >= 1f) { toast = ""; return; }
        float in = JobsDraw.clamp01((class_156.method_658() - toastAt) / 180f);
        // Fades out across the last 20% of the lifetime: at p = 0.9 the alpha is 0.5.
        float out = p > 0.8f ? (p - 0.8f) / 0.2f : 0f;
        float alpha = 1f - out;
        int tw = Math.round(JobsDraw.w(field_22793, toast, 0.75f)) + 20;
        int tx = px + (PANEL_W - tw) / 2;
        // Slides down into place as it appears.
        int ty = py + HEADER_H + 6 - Math.round((1f - JobsDraw.easeOutBack(in)) * 14);
        // Kinds 0 and 1 have their own fill and outline; every other kind shares the neutral pair.
        int bg = toastKind == 0 ? -13741040
                : toastKind == 1 ? -10871007 : -13947310;
        JobsDraw.pill(g, tx, ty, tw, 15, JobsDraw.fade(bg, alpha * 0.95f));
        JobsDraw.outline(g, tx, ty, tw, 15, JobsDraw.fade(toastKind == 0
                ? -7875786 : toastKind == 1 ? -2537397 : -8683602, alpha * 0.8f));
        JobsDraw.tsC(g, field_22793, toast, tx + tw / 2f, ty + 4, 0.75f, JobsDraw.fade(-1052164, alpha), false, false);
    }

    private void setTab(int next) {
        // Selecting the tab that is already open does nothing, so its overlays stay open.
        if (next == tab) return;
        // The clamp lets callers pass raw neighbours such as tab + 1.
        tab = clampTab(next);
        tabChangedAt = class_156.method_658();
        // Leaving a tab drops its overlays.
        rosterOpen = false;
        infoRace = "";
        selectedTask = "";
        infoEvent = "";
        clearAsk();
        // A pending confirm is cancelled on the server with action 18 and no argument before local
        // state is cleared, as the other cancel paths do.
        if (confirming()) send(18, "");
        clearPending();
        JobsSounds.play(JobsSounds.TAB);
        // Tell the server which tab is open.
        send(0, String.valueOf(tab));
    }

    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        // Only left clicks (button 0) with a snapshot are handled here; other clicks go to the
        // base screen.
        if (button != 0 || data == null) return super.method_25402(rawX, rawY, button);
        double mouseX = unmapX(rawX);
        double mouseY = unmapY(rawY);
        // Click coordinates are mapped into panel space the same way the render pass maps the
        // cursor.
        int px = panelX(), py = panelY(), by = py + HEADER_H;

        // The confirmation dialog takes every click. Its confirm button only
        // fires once the dialog has been open for a moment; a click on cancel
        // or outside the dialog cancels.
        if (confirming()) {
            // Same dialog geometry as renderSwapConfirm. The confirm branch sends a rebirth (13),
            // a release (12 with the slot's job) or a swap (11 with "newJob|oldJob").
            int w = 250, h = 118;
            int cx = px + (PANEL_W - w) / 2, cy = py + 46;
            int bw = 104, byy = cy + h - 26;
            if (JobsDraw.in(mouseX, mouseY, cx + w - 12 - bw, byy, bw, 20)) {
                // A click on confirm within 450ms of opening is swallowed without effect.
                if (class_156.method_658() - pendingSince > 450) {
                    if (!pendingRebirth.isEmpty()) {
                        send(13, pendingRebirth);
                        JobsSounds.play(JobsSounds.REBIRTH);
                    } else if (releaseOnly) {
                        send(12, pendingEvict);
                        JobsSounds.play(JobsSounds.SWAP);
                    } else {
                        send(11, pendingJob + "|" + pendingEvict);
                        JobsSounds.play(JobsSounds.SWAP);
                    }
                    clearPending();
                }
                return true;
            }
            // A click on cancel falls through to the cancel path below; any other click inside the
            // dialog is swallowed.
            if (JobsDraw.in(mouseX, mouseY, cx + 12, byy, bw, 20)) { /* fall to CANCEL */ }
            else if (JobsDraw.in(mouseX, mouseY, cx, cy, w, h)) return true;
            // Cancel and outside clicks clear local state and tell the server with action 18 and
            // no argument.
            clearPending();
            send(18, "");
            JobsSounds.play(JobsSounds.CLICK, 0.92f);
            return true;
        }
        // The ask dialog comes next and, like the confirm, consumes the click whatever it hits.
        if (asking()) return askClicked(mouseX, mouseY, px, py);

        // The event card: its close button or a click outside closes it.
        if (!infoEvent.isEmpty() && tab == TAB_EVENTS) {
            // Removes the event card's remaining slide offset, so the close button and the edges
            // are tested where they are drawn.
            double my = mouseY
                    - (1f - JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - eventOpenedAt) / 220f))) * 12;
            int ix = infoX(px), iy = infoY(py);
            if (JobsDraw.in(mouseX, my, ix + INFO_W - 17, iy + 6, 12, 12)
                    || !JobsDraw.in(mouseX, my, ix, iy, INFO_W, INFO_H)) {
                infoEvent = "";
                JobsSounds.play(JobsSounds.CLICK, 0.92f);
            }
            return true;
        }

        // The race info card, checked before the RACES tab's own clicks so a
        // click never reaches what lies beneath it. Its close button or a click
        // outside closes it; a click inside does nothing.
        if (!infoRace.isEmpty() && tab == TAB_RACES) {
            // The race card uses the same close rules; clicks inside it are swallowed.
            int ix = infoX(px), iy = infoY(py);
            double my = mouseY
                    - (1f - JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - infoOpenedAt) / 220f))) * 12;
            if (JobsDraw.in(mouseX, my, ix + INFO_W - 17, iy + 6, 12, 12)
                    || !JobsDraw.in(mouseX, my, ix, iy, INFO_W, INFO_H)) {
                infoRace = "";
                JobsSounds.play(JobsSounds.CLICK, 0.92f);
            }
            return true;
        }

        // The task detail view takes precedence over the tab beneath it.
        if (!selectedTask.isEmpty() && tab == TAB_TASKS) {
            // Overlays are checked in the order event card, race card, task sheet, roster, and
            // each counts only on its own tab.
            return taskDetailClicked(mouseX, mouseY, px, py);
        }

        // The race roster dialog: its close button or a click outside closes
        // it, and its button joins or leaves the race.
        if (rosterOpen && tab == TAB_RACES) {
            // Roster geometry matches renderRoster: 230 x 176 at py + 34, with the close button at
            // its top right.
            int w = 230, h = 176;
            int x = px + (PANEL_W - w) / 2, y = py + 34;
            if (JobsDraw.in(mouseX, mouseY, x + w - 16, y + 5, 11, 11)
                    || !JobsDraw.in(mouseX, mouseY, x, y, w, h)) {
                rosterOpen = false;
                JobsSounds.play(JobsSounds.CLICK, 0.92f);
                return true;
            }
            JobsDataPacket.RaceDetail d = data.raceDetail();
            int bw = 120, bx = x + (w - bw) / 2, byy = y + h - 26;
            // The roster button withdraws (action 5) before it joins (action 4); with neither
            // right, the click is just swallowed.
            if (d != null && JobsDraw.in(mouseX, mouseY, bx, byy, bw, 20)) {
                if (d.canLeave()) {
                    send(5, d.id());
                    JobsSounds.play(JobsSounds.LEAVE);
                } else if (d.canJoin()) {
                    send(4, d.id());
                    JobsSounds.play(JobsSounds.JOIN);
                }
            }
            return true;
        }

        // method_25419 runs sendClose, so the close action is sent once whichever close path runs.
        if (JobsDraw.in(mouseX, mouseY, closeX(px), closeY(py), CLOSE_S, CLOSE_S)) {
            method_25419(); return true;
        }

        // Tabs.
        for (int i = 0; i < TAB_NAMES.length; i++) {
            // Tab hit areas come from tabX and tabW, exactly as drawn.
            if (JobsDraw.in(mouseX, mouseY, tabX(px, i), by + TAB_Y, tabW(TAB_NAMES[i]), TAB_H)) {
                setTab(i);
                return true;
            }
        }

        // Footer button: carries out the action its spec describes.
        int fx = px + 8, fy = by + FOOTER_Y;
        int fw = CONTENT_W;
        int bx = fx + fw - 108, byy = fy + 6;
        // The footer is tested before the tab bodies, using the same 100 x 22 box renderFooter
        // draws.
        if (JobsDraw.in(mouseX, mouseY, bx, byy, 100, 22)) {
            FooterSpec spec = footerSpec();
            if (spec.enabled()) {
                // The spec is rebuilt at click time from the same state the frame drew, so the
                // action matches the button on screen.
                if (spec.action() == -2) {
                    // Go to the BONUS tab.
                    setTab(TAB_BONUS);
                } else if (spec.action() == -3) {
                    // Go to the TASKS tab.
                    setTab(TAB_TASKS);
                } else if (spec.action() == -4) {
                    // Go to the RACES tab.
                    setTab(TAB_RACES);
                } else if (spec.action() == -5 && !spec.arg().isEmpty()) {
                    // Open the event card.
                    openEvent(spec.arg());
                } else if (spec.action() == 1 && !spec.arg().isEmpty()) {
                    // Take the named job, asking first when that is needed.
                    JobsDataPacket.JobRow job = jobOf(spec.arg());
                    // A job that is no longer in the snapshot is ignored.
                    if (job != null) takeOrAsk(job);
                } else if (spec.action() == 13 && !spec.arg().isEmpty()) {
                    // A rebirth goes through the confirmation dialog.
                    pendingRebirth = spec.arg();
                    // Setting pendingRebirth opens the confirm; nothing is sent until it is
                    // confirmed.
                    pendingSince = class_156.method_658();
                    JobsSounds.play(JobsSounds.CLICK, 0.9f);
                } else if (spec.action() >= 0) {
                    // Any other action goes to the server, with a sound to match.
                    send(spec.action(), spec.arg());
                    // Sounds: claim for 3, join for 4, leave for 5, and a click for anything else.
                    if (spec.action() == 3) JobsSounds.play(JobsSounds.CLAIM);
                    else if (spec.action() == 4) JobsSounds.play(JobsSounds.JOIN);
                    else if (spec.action() == 5) JobsSounds.play(JobsSounds.LEAVE);
                    else JobsSounds.play(JobsSounds.CLICK);
                }
            } else {
                // A disabled button answers with an error sound.
                JobsSounds.play(JobsSounds.ERROR);
            }
            return true;
        }

        // Tab bodies slide in when a tab opens; undo that offset for hit-testing.
        mouseY -= (1f - JobsDraw.easeOut(tabP())) * 10;
        // Tab bodies are tested with the slid mouse y; everything tested above uses the unshifted
        // value because it is drawn outside the slide.
        switch (tab) {
            case TAB_JOBS -> {
                // Slots are tested first, since they sit above the cards.
                if (slotsClicked(mouseX, mouseY, px, by)) return true;
                // Toggle for the job bars.
                if (JobsDraw.in(mouseX, mouseY, px + 8, jobBarsY(by), barsToggleW(), 11)) {
                    toggleBars(); return true;
                }
                for (int i = 0; i < data.jobs().size(); i++) {
                    // The card hit area matches the drawn card without its hover lift or entry
                    // slide.
                    if (JobsDraw.in(mouseX, mouseY, jobCardX(px, i), by + 14 + 26, jobCardW(), JOB_CARD_H)) {
                        JobsDataPacket.JobRow job = data.jobs().get(i);
                        // The first click selects a card; a second click on the
                        // selected card takes that job unless it is the current one.
                        if (job.id().equals(selectedJobId) && !job.current()) {
                            // A second click on the already-selected card takes that job; the
                            // current job never does.
                            takeOrAsk(job);
                        } else {
                            selectedJobId = job.id();
                            JobsSounds.play(JobsSounds.CLICK);
                        }
                        return true;
                    }
                }
            }
            case TAB_TASKS -> {
                if (tasksClicked(mouseX, mouseY, px, by)) return true;
            }
            case TAB_MILESTONES -> {
                if (milestonesClicked(mouseX, mouseY, px, by)) return true;
            }
            case TAB_RACES -> {
                if (racesClicked(mouseX, mouseY, px, by)) return true;
            }
            case TAB_EVENTS -> {
                if (eventsClicked(mouseX, mouseY, px, by)) return true;
            }
            case TAB_RANKING -> {
                // The board chips, in the order of RANK_TABS.
                int rx = px + 8, y = by + 8;
                for (int i = 0; i < RANK_TABS.length; i++) {
                    int tw = Math.round(JobsDraw.w(field_22793, RANK_TABS[i], 0.62f)) + 14;
                    if (JobsDraw.in(mouseX, mouseY, rx, y, tw, 12)) {
                        // Switch locally and tell the server which board is shown.
                        rankMode = i;
                        JobsSounds.play(JobsSounds.CLICK, 0.97f);
                        // Action 8 tells the server which ranking board is open, while rankMode
                        // changes locally at once.
                        send(8, String.valueOf(i));
                        return true;
                    }
                    rx += tw + 4;
                }
                // On the champions board, a champion chip sends its job id to the server.
                if (rankMode == 0) {
                    // Champion chips sit 18px below the sub-tabs, where renderChampions places
                    // them.
                    int cx0 = px + 8, ty = y + 18;
                    int cw = chipW();
                    for (int i = 0; i < data.champions().size(); i++) {
                        if (JobsDraw.in(mouseX, mouseY, chipX(cx0, i), ty, cw, CHIP_H)) {
                            // Action 19 asks the server to switch the champion board to this job.
                            send(19, data.champions().get(i).jobId());
                            JobsSounds.play(JobsSounds.CLICK, 0.97f);
                            return true;
                        }
                    }
                }
            }
            default -> {}
        }
        return super.method_25402(rawX, rawY, button);
    }

    private void takeOrAsk(JobsDataPacket.JobRow job) {
        // A held job just becomes active with action 10.
        if (job.held()) { send(10, job.id()); JobsSounds.play(JobsSounds.CLICK); return; }
        JobsDataPacket.Header h = data.header();
        // With a free slot, the job is taken directly with action 1.
        if (h.slotsUsed() < h.slotsTotal()) { send(1, job.id()); JobsSounds.play(JobsSounds.CLICK); return; } // free slot — go
        String evict = "";
        // Otherwise a slot must be given up: the active slot is chosen, or the first held slot
        // when none is active; with no held slot at all, nothing happens.
        for (JobsDataPacket.SlotRow s : data.slots()) if (s.active()) { evict = s.jobId(); break; }
        if (evict.isEmpty() && !heldSlots().isEmpty()) evict = heldSlots().get(0).jobId();
        if (evict.isEmpty()) return; // no held slot to replace
        // Sets up a swap confirm; releaseOnly false means the confirm will send action 11 with
        // "job|evicted".
        pendingJob = job.id(); pendingEvict = evict; pendingRebirth = ""; releaseOnly = false;
        pendingSince = class_156.method_658();
        // Ask the server to stage the replacement; the player confirms it afterwards.
        send(18, "replace:" + pendingJob + "|" + pendingEvict);
        // A raised-pitch error sound flags that something will be lost.
        JobsSounds.play(JobsSounds.ERROR, 1.25f);
    }

    /** Click a slot chip: the whole chip activates it; the tiny x asks to release it. */
    private boolean slotsClicked(double mx, double my, int px, int by) {
        // by + 12 is the y renderSlots draws the chips at (its y + 10, with y = by + 2).
        int y = by + 12, w = slotW();
        for (int i = 0; i < data.slots().size(); i++) {
            JobsDataPacket.SlotRow s = data.slots().get(i);
            int x = slotX(px, i);
            if (s.jobId().isEmpty()) continue;
            if (JobsDraw.in(mx, my, x + w - 13, y + 2, 10, 10)) {
                pendingJob = ""; pendingEvict = s.jobId();
                // The slot's job also goes into pendingJob so confirming() turns true; releaseOnly
                // makes the confirm send action 12 with pendingEvict.
                pendingJob = s.jobId(); pendingSince = class_156.method_658(); releaseOnly = true;
                // Action 18 with "release:" plus the job id stages the release on the server.
                send(18, "release:" + s.jobId());
                JobsSounds.play(JobsSounds.ERROR, 1.25f);
                return true;
            }
            if (JobsDraw.in(mx, my, x, y, w, 14)) {
                // Inactive slot: activate it. Either way it becomes the selected job.
                if (!s.active()) { send(10, s.jobId()); JobsSounds.play(JobsSounds.CLICK); }
                // A click on an active slot only selects it; an inactive slot also sends action
                // 10.
                selectedJobId = s.jobId();
                return true;
            }
        }
        return false;
    }

    private boolean tasksClicked(double mx, double my, int px, int by) {
        int x = px + 8;
        List<JobsDataPacket.SlotRow> held = heldSlots();
        // Job chips are interactive only when more than one job is held. The reroll
        // chip spins the open tasks.
        int ty = by + 20;
        // The reroll pill opens the reroll question only with rerolls left and at least one
        // unfinished task; otherwise an error sound plays.
        if (rerollShown() && JobsDraw.in(mx, my, rerollX(px), ty, rerollW(), 12)) {
            if (ex().taskRerollsLeft() > 0 && openTasksShown() > 0) askReroll();
            else JobsSounds.play(JobsSounds.ERROR);
            return true;
        }
        int tx = x;
        // Chips are measured and cut off exactly as renderTasks draws them, so clicks past the
        // last drawn chip miss.
        if (held.size() > 1) for (JobsDataPacket.SlotRow s : held) {
            int cw = Math.round(JobsDraw.w(field_22793, s.jobName(), 0.6f)) + 16;
            if (tx + cw > chipLimit(px)) break; // no wrap
            if (JobsDraw.in(mx, my, tx, ty, cw, 12)) {
                // Choosing a chip resets to page 0 and sends action 15 with the job id.
                taskJob = s.jobId(); taskPage = 0;
                send(15, s.jobId());
                JobsSounds.play(JobsSounds.CLICK, 0.97f);
                // A non-active held slot that isn't the header's job asks whether to switch to it.
                if (!s.active() && !s.jobId().equals(data.header().jobId())) askSwitch(s.jobId(), s.jobName());
                // When the chip is neither the active slot nor the header's job, the switch
                // question opens after the request is sent.
                return true;
            }
            tx += cw + 4;
        }
        // Task rows: open delivery tasks carry a [DELIVER] pill; any other click on a
        // row opens the task card.
        JobsDataPacket.TaskRow hit = taskAt(mx, my, px, by);
        if (hit != null) {
            int rowY = taskRowY(hit, by);
            int dx = x + 16 + 8;
            // The DELIVER pill is at the row's x + 24, 14px down. Clicks there send the delivery
            // request; clicks elsewhere on the row open the sheet.
            if (hit.delivery() && !hit.completed() && rowY >= 0 && JobsDraw.in(mx, my, dx, rowY + 14, deliverPillW(), 10)) {
                sendDeliver(hit);
                return true;
            }
            // Selecting a task opens its sheet and restarts its slide.
            selectedTask = hit.id();
            taskOpenedAt = class_156.method_658();
            JobsSounds.play(JobsSounds.CLICK, 1.02f);
            return true;
        }
        // Pagination clicks only exist when there is a second page to go to.
        int total = taskPages(by);
        if (total <= 1) return false;
        int listTop = taskListTop(by), rows = taskRowsPerPage(by);
        // The pager row's y matches renderTasks: 1px under the last row slot.
        int navY = listTop + rows * 30 + 1;
        int centerX = px + 186;
        if (JobsDraw.in(mx, my, centerX - 54, navY - 2, 16, 12) && taskPage > 0) {
            // Steps back from the clamped page, so a stale taskPage past the end still lands on a
            // valid page.
            taskPage = Math.min(taskPage, total - 1) - 1;
            JobsSounds.play(JobsSounds.CLICK, 0.92f);
            return true;
        }
        if (JobsDraw.in(mx, my, centerX + 38, navY - 2, 16, 12) && taskPage < total - 1) {
            taskPage++;
            JobsSounds.play(JobsSounds.CLICK, 1.05f);
            return true;
        }
        return false;
    }

    private boolean milestonesClicked(double mx, double my, int px, int by) {
        int x = px + 8, w = CONTENT_W, h = 24, top = by + 10;
        // Only the rows that fit on the panel are clickable.
        int maxRows = Math.max(1, (by + TAB_Y - 28 - top) / (h + 4));
        // Same visible-row limit as renderMilestones.
        int shown = Math.min(data.milestones().size(), maxRows);
        for (int i = 0; i < shown; i++) {
            JobsDataPacket.MilestoneRow m = data.milestones().get(i);
            int y = top + i * (h + 4);
            if (!JobsDraw.in(mx, my, x, y, w, h)) continue;
            // A claimable, unclaimed row claims on click; other rows just click.
            if (m.claimable() && !m.claimed()) { send(3, m.id()); JobsSounds.play(JobsSounds.CLAIM); }
            else JobsSounds.play(JobsSounds.CLICK, 0.9f);
            return true;
        }
        // The rebirth action line sits right below the last visible milestone row.
        JobsDataPacket.Rebirth r = data.rebirth();
        // Only state 0 has a clickable rebirth button.
        if (r == null || r.state() != 0) return false;
        int ty = top + shown * (h + 4) + 2;
        // Same off-panel test as renderRebirthPanel, so a strip that is not drawn cannot be
        // clicked.
        if (ty + 24 >= by + TAB_Y - 4) return false; // the line is off-panel
        if (JobsDraw.in(mx, my, rebirthButtonX(x, r), ty + 4, REBIRTH_BTN_W, 16)) {
            // Mark the rebirth as pending confirmation.
            pendingRebirth = r.jobId(); pendingSince = class_156.method_658();
            JobsSounds.play(JobsSounds.CLICK, 0.9f);
            return true;
        }
        return false;
    }

    private boolean eventsClicked(double mx, double my, int px, int by) {
        List<JobsDataPacket.EventRow> evs = data.events();
        if (evs.isEmpty()) return false;
        int x = px + 8, y = by + 6;
        JobsDataPacket.EventRow live = liveEvent();
        // Same grid as renderEvents; the live band is tested after the grid cards.
        int gridTop = live != null ? y + 62 : y;
        // Same grid the renderer lays out: the live event is not repeated in the grid.
        List<JobsDataPacket.EventRow> rest = new ArrayList<>();
        for (JobsDataPacket.EventRow e : evs) if (live == null || !e.id().equals(live.id())) rest.add(e);
        int cols = 3, cw = (CONTENT_W - (cols - 1) * 4) / cols, ch = live != null ? 44 : 52;
        int fit = Math.max(1, (by + TAB_Y - 6 - gridTop) / (ch + 4));
        for (int i = 0; i < Math.min(rest.size(), cols * fit); i++) {
            int cx = x + (i % cols) * (cw + 4), cy = gridTop + (i / cols) * (ch + 4);
            if (JobsDraw.in(mx, my, cx, cy, cw, ch)) { openEvent(rest.get(i).id()); return true; }
        }
        // The band's 58px height matches renderEventBand.
        if (live != null && JobsDraw.in(mx, my, x, y, CONTENT_W, 58)) { openEvent(live.id()); return true; }
        return false;
    }

    private void openEvent(String id) {
        // Opening an event selects it, asks the server for it with action 17, and shows its card.
        selectedEvent = id;
        send(17, id);
        infoEvent = id; eventOpenedAt = class_156.method_658();
        JobsSounds.play(JobsSounds.CLICK, 1.02f);
    }

    private boolean racesClicked(double mx, double my, int px, int by) {
        int x = px + 8, w = CONTENT_W, y = by + 4 + 13;
        // The boss-bars switch on the filter row.
        if (JobsDraw.in(mx, my, x, by + 4, barsToggleW(), 11)) { toggleBars(); return true; }
        for (int i = 0; i < RACE_FILTERS.length; i++) {
            if (JobsDraw.in(mx, my, raceFilterX(px, i), by + 4, raceFilterW(i), 11)) {
                // Clicking the active filter only consumes the click; a change sends action 16
                // with the filter index.
                if (raceFilter != i) {
                    raceFilter = i;
                    send(16, String.valueOf(i));
                    JobsSounds.play(JobsSounds.CLICK, 0.97f);
                }
                return true;
            }
        }
        JobsDataPacket.RaceRow live = liveRace();
        // Same grid the renderer lays out so clicks match the drawn fields.
        int gridTop = y;
        if (live != null) {
            JobsDataPacket.RaceDetail sel = data.raceDetail();
            boolean stats = sel != null && sel.id().equals(live.id());
            // Action buttons only respond once THIS race's detail has arrived.
            if (stats && (sel.canJoin() || sel.canLeave())) {
                // Join and leave button geometry matches renderLiveBand (92px wide, 10px down);
                // withdraw wins when both rights are set.
                int bw = 92, bx = x + w - bw - 6;
                if (JobsDraw.in(mx, my, bx, y + 10, bw, 20)) {
                    send(sel.canLeave() ? 5 : 4, sel.id());
                    JobsSounds.play(sel.canLeave() ? JobsSounds.LEAVE : JobsSounds.JOIN);
                    return true;
                }
                // The link opens the roster at once and requests its rows with action 7; until
                // they arrive, the roster shows the current detail's list.
                if (JobsDraw.in(mx, my, bx, y + 32, bw, 9)) {
                    // Open the roster right away, then request its rows.
                    rosterOpen = true;
                    send(7, sel.id());
                    JobsSounds.play(JobsSounds.CLICK, 0.92f);
                    return true;
                }
            }
            // Any other click on the band opens the live race's card.
            if (JobsDraw.in(mx, my, x, y, w, 50)) { openRace(live.id()); return true; }
            gridTop = y + 54;
        }
        List<JobsDataPacket.RaceRow> rest = new ArrayList<>();
        for (JobsDataPacket.RaceRow r : visibleRaces()) if (live == null || !r.id().equals(live.id())) rest.add(r);
        // Same card width as renderRaces ((w - 9) / 4) and the same two-row limit.
        int ccols = 4, cw = (w - 9) / 4, ch = live != null ? 42 : 58;
        for (int i = 0; i < Math.min(rest.size(), ccols * 2); i++) {
            int cx = x + (i % ccols) * (cw + 3), cy = gridTop + (i / ccols) * (ch + 3);
            if (JobsDraw.in(mx, my, cx, cy, cw, ch)) { openRace(rest.get(i).id()); return true; }
        }
        return false;
    }

    private void openRace(String id) {
        // Selecting sends action 6 for the race's detail; the card shows loading until a detail
        // with this id arrives.
        selectRace(id);
        infoRace = id; infoOpenedAt = class_156.method_658();
    }

    private void selectRace(String id) {
        selectedRace = id;
        send(6, id);
        JobsSounds.play(JobsSounds.CLICK, 0.97f);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // A pending confirmation traps the keyboard: escape cancels it instead of
        // closing the menu.
        if (confirming()) {
            // Escape (256) also cancels the pending confirm on the server; every other key is
            // swallowed while the confirm is open.
            if (keyCode == 256) { clearPending(); send(18, ""); }
            return true;
        }
        // The ask dialog likewise swallows all keys; escape closes it without sending anything.
        if (asking()) { if (keyCode == 256) clearAsk(); return true; }
        // Escape closes the topmost open card before it would close the menu.
        if (!infoEvent.isEmpty() && keyCode == 256) { infoEvent = ""; return true; }
        if (!infoRace.isEmpty() && keyCode == 256) { infoRace = ""; return true; }
        if (!selectedTask.isEmpty() && keyCode == 256) { selectedTask = ""; return true; }
        if (rosterOpen && keyCode == 256) { rosterOpen = false; return true; }
        // Tab navigation: left/right arrows step through the tabs (clamped), and the
        // number row keys jump straight to a tab.
        if (keyCode == 263) { setTab(Math.max(0, tab - 1)); return true; }    // LEFT
        // The arrows step one tab within range; at either end setTab sees the same tab and does
        // nothing.
        if (keyCode == 262) { setTab(Math.min(TAB_NAMES.length - 1, tab + 1)); return true; } // RIGHT
        // Keys 49 to 55 select tabs 0 to 6 directly.
        if (keyCode >= 49 && keyCode <= 55) { setTab(keyCode - 49); return true; } // 1-7 → tabs 0-6
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // With no modal open, the wheel pages the task list on the Tasks tab, and
        // otherwise steps through the tabs while over the panel.
        if (rosterOpen || confirming() || asking() || !infoRace.isEmpty() || !infoEvent.isEmpty() || !selectedTask.isEmpty()) return true;
        // Modals block the wheel entirely. On TASKS with more than one page, the wheel pages the
        // list before any position test.
        int taskBy = panelY() + HEADER_H;
        if (tab == TAB_TASKS && data != null && taskPages(taskBy) > 1) {
            int d = (int) Math.signum(vertical);
            // A positive vertical value gives d = 1 and moves to the previous page, clamped to the
            // valid range.
            if (d != 0) { taskPage = Math.max(0, Math.min(taskPages(taskBy) - 1, taskPage - d)); return true; }
        }
        int px = panelX(), by = panelY() + HEADER_H; // the panel's inner area starts below the 20px header
        mx = unmapX(mx); my = unmapY(my); // map screen coordinates into panel space
        // Otherwise, over the content area (182px tall from by + 4), the wheel steps tabs, with
        // wheel up going to the previous tab; stepping past either end is ignored.
        if (JobsDraw.in(mx, my, px + 8, by + 4, CONTENT_W, 182)) {
            int next = tab + (int) Math.signum(vertical) * -1; // wheel up → previous tab
            if (next >= 0 && next < TAB_NAMES.length) setTab(next);
            return true;
        }
        // Outside the content area, the mapped coordinates are passed on to the base screen.
        return super.method_25401(mx, my, horizontal, vertical);
    }
}
