package com.ralverix.hubextend.client.jobs;

import com.ralverix.customjobstask.packets.JobsActionPacket;
import com.ralverix.customjobstask.packets.JobsDataPacket;
import com.ralverix.customjobstask.packets.JobsLivePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Client jobs menu (fixed 372x260, centred): a header bar, a body panel with seven tabs, a
 * content area, a footer bar, and overlay modals, toasts and tooltips on top.
 */
@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    private boolean releaseOnly = false;

    public static final int TAB_JOBS = 0;
    public static final int TAB_TASKS = 1;
    public static final int TAB_MILESTONES = 2;
    public static final int TAB_RACES = 3;
    public static final int TAB_EVENTS = 4;
    public static final int TAB_RANKING = 5;
    public static final int TAB_BONUS = 6;
    private static final String[] TAB_NAMES = {"JOBS", "TASKS", "MILESTONES", "RACES", "EVENTS", "RANKING", "BONUS"};

    // ---- geometry -----------------------------------------------------------------------
    private static final int PANEL_W = 372;
    private static final int HEADER_H = 20;
    private static final int BODY_H = 240;
    private static final int PAD = 8;
    private static final int CONTENT_W = PANEL_W - PAD * 2;
    private static final int TAB_Y = 190;
    private static final int TAB_H = 13;
    private static final int FOOTER_Y = 206;
    private static final int FOOTER_H = 34;
    private static final int CLOSE_S = 12;

    // ---- textures -----------------------------------------------------------------------
    private static final class_2960 TEX_HEADER = JobsDraw.eggmenu("panel_header.png");
    private static final class_2960 TEX_BODY = JobsDraw.eggmenu("panel_body.png");
    private static final class_2960 TEX_FOOTER = JobsDraw.eggmenu("footer_bar.png");
    private static final class_2960 TEX_PILL = JobsDraw.eggmenu("own_pill.png");

    // ---- motion timings (ms) ------------------------------------------------------------
    private static final long OPEN_MS = 240L;
    private static final long STAGGER_MS = 26L;
    private static final long TAB_MS = 170L;
    private static final long TOAST_MS = 2600L;
    private static final long COUNT_POP_MS = 420L;

    private final long openedAt = class_156.method_658();

    private JobsDataPacket data;
    private int tab;
    private int rankMode = 0;
    private String selectedRace = "";
    private boolean rosterOpen = false;

    // hover eases 0->1 per widget key; bars ease toward their target
    private final Map<String, Float> hover = new HashMap<>();
    private final Map<String, Float> bars = new HashMap<>();
    private final Map<String, Long> countChanged = new HashMap<>();
    private final Map<String, Integer> lastCount = new HashMap<>();
    private long tabChangedAt = 0L;

    // toast (kind: 2 info, 0 ok, 1 error)
    private String toast = "";
    private int toastKind = 2;
    private long toastAt = 0L;
    /** Server minute-of-day the open clock's last update was based on, and when it landed. */
    private int clockBase = -1;
    private long clockHeardAt = 0L;

    // tasks tab: page and selected job
    private int taskPage = 0;
    private String taskJob = "";
    // races tab filter
    private int raceFilter = 0;
    private String selectedEvent = "";
    /** Race info overlay and when it was opened. */
    private String infoRace = "";
    private long infoOpenedAt = 0L;
    // pending job swap / rebirth confirm
    private String pendingJob = "";
    private String pendingEvict = "";
    private long pendingSince = 0L;
    private String pendingRebirth = "";
    /** Task detail overlay and when it was opened. */
    private String selectedTask = "";
    private long taskOpenedAt = 0L;
    /** Event info overlay and the ask modal. */
    private String infoEvent = "";
    private long eventOpenedAt = 0L;
    private String askTitle = "";
    private java.util.List<String> askLines = java.util.List.of();
    private String askNo = "", askYes = "";
    private int askAccent = 0xFF87D336, askAction = -1;
    private String askArg = "";
    private long askSince = 0L;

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
        if (clockBase < 0) {
            return 0;
        }
        // Integer division counts only whole minutes. The max(0) keeps a wall clock that stepped
        // backwards from moving the time of day back.
        long elapsed = Math.max(0L, class_156.method_658() - clockHeardAt) / 60000L;
        // floorMod keeps the result in 0..1439 across midnight. For example, clockBase 1430 plus
        // 25 elapsed minutes gives 1455, which wraps to 15.
        return (int) Math.floorMod(clockBase + elapsed, 1440L);
    }

    private static int clampTab(int t) {
        // Out-of-range tabs are pinned to the ends. For example, -1 gives TAB_JOBS and 9 gives
        // TAB_BONUS.
        return t < 0 ? 0 : Math.min(t, TAB_NAMES.length - 1);
    }

    /** Replace the model with a full snapshot. */
    public void updateData(JobsDataPacket next) {
        if (next == null) {
            return;
        }
        this.data = next;
        // A later snapshot only fills selectedRace when it is empty, so a race the player picked
        // stays selected.
        if (selectedRace.isEmpty() && next.raceDetail() != null) {
            selectedRace = next.raceDetail().id();
        }
        if (next.header() != null) {
            this.clockBase = next.header().serverMinuteOfDay();
            this.clockHeardAt = class_156.method_658();
        }
        this.extrasHeardAt = class_156.method_658();
        this.barsPending = -1;
        noteCounts();
    }

    // ===== convenience accessors over the optional extras section =====

    private JobsDataPacket.Extras ex() {
        JobsDataPacket.Extras e = data == null ? null : data.extras();
        return e == null ? JobsDataPacket.Extras.none() : e;
    }

    /** When the extras section was last received. */
    private long extrasHeardAt = class_156.method_658();

    /** Seconds until the weekly reset, counted down locally from the last packet. */
    private long weeklyLeft() {
        // This counts down in whole seconds from the packet value and never goes below zero. For
        // example, 100 seconds reported and 30.5 seconds elapsed gives 70.
        return Math.max(0L, ex().secondsToWeeklyReset()
                - (class_156.method_658() - extrasHeardAt) / 1000L);
    }

    /** Long countdown ("3d 14h") for day-scale timers. */
    private static String longDuration(long seconds) {
        if (seconds >= 86400L) {
            // 300000 seconds gives "3d 11h": 300000 / 86400 = 3, and the remaining 40800 / 3600 =
            // 11. Anything under a day falls through to JobsDraw.duration.
            return (seconds / 86400L) + "d " + ((seconds % 86400L) / 3600L) + "h";
        }
        return JobsDraw.duration(seconds);
    }

    /** A pending local hideBars value wins until the next full packet resets it. */
    private boolean barsHidden() {
        // barsPending is -1 when nothing is pending, 1 for hidden and 0 for shown. updateData sets
        // it back to -1, and then the server's hideBars applies again.
        return barsPending >= 0 ? barsPending == 1 : ex().hideBars();
    }

    private int barsPending = -1;

    /**
     * Apply a live packet: merge its volatile fields into the current snapshot; the static
     * sections (jobs/milestones/champions/...) are kept as they are.
     */
    public void updateLive(JobsLivePacket live) {
        if (live == null || data == null) {
            return;
        }
        JobsDataPacket.Header h = data.header();
        // Only money, the bonus and event percents, open races, tasks left and the daily reset
        // come from the live packet. serverMinuteOfDay is carried over, so live packets never
        // re-base the local clock.
        JobsDataPacket.Header merged = new JobsDataPacket.Header(
                h.jobId(), h.jobName(), h.jobLevel(), live.money(), h.currency(),
                live.bonusPercent(), live.eventMultiplierPercent(), live.openRaces(),
                live.tasksLeft(), h.tasksTotal(), live.secondsToDailyReset(),
                h.streakDays(), h.streakSecuredToday(), h.serverMinuteOfDay(), h.tab(),
                h.slotsUsed(), h.slotsTotal());

        // overlay live race state onto the rows by id
        java.util.Map<String, JobsLivePacket.RaceLive> byId = new java.util.HashMap<>();
        for (JobsLivePacket.RaceLive r : live.races()) {
            byId.put(r.id(), r);
        }
        // The result keeps the snapshot's row order and row set. Live entries whose id matches no
        // snapshot row are dropped, not added.
        java.util.List<JobsDataPacket.RaceRow> races = new java.util.ArrayList<>(data.races().size());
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
            events.add(e == null ? row : row.withLive(
                    e.state(), e.seconds(), e.entrants(), e.yourRank(), e.yourScore()));
        }

        // overlay the volatile race state onto the open detail, and take the live top list
        // as its board when one was sent
        JobsDataPacket.RaceDetail d = data.raceDetail();
        JobsLivePacket.RaceLive live0 = d == null ? null : byId.get(d.id());
        java.util.List<JobsDataPacket.RankRow> raceBoard = d == null ? java.util.List.of() : d.board();
        int yourRank = d == null ? 0 : d.yourRank();
        int yourScore = d == null ? 0 : d.yourScore();
        // An empty live top list keeps the detail's existing board, yourRank and yourScore. A
        // non-empty one replaces the board wholesale, and your rank is taken from the row flagged
        // as you.
        if (!live.raceTop().isEmpty()) {
            raceBoard = new java.util.ArrayList<>(live.raceTop().size());
            for (JobsLivePacket.ScoreLine sl : live.raceTop()) {
                raceBoard.add(new JobsDataPacket.RankRow(sl.rank(), sl.player(), sl.points(), 0, sl.you(), sl.uuid()));
                if (sl.you()) {
                    yourRank = sl.rank();
                    yourScore = sl.points();
                }
            }
        }
        JobsDataPacket.RaceDetail detail = d == null ? null : new JobsDataPacket.RaceDetail(
                d.id(), d.name(), d.description(), d.objectives(), live0 == null ? d.state() : live0.state(),
                live0 == null ? d.entrants() : live0.entrants(),
                d.maxPlayers(), d.minPlayers(), d.entryFee(), live0 == null ? d.seconds() : live0.seconds(),
                live0 == null ? d.entered() : live0.entered(),
                d.canJoin(), d.canLeave(), d.moneyPerPoint(), d.minScore(), d.roster(), d.target(), d.durationMinutes(), raceBoard, yourRank, yourScore);
        // event board: take the live top list; with none sent and no running event, clear it
        java.util.List<JobsDataPacket.RankRow> board = data.eventBoard();
        // The event board has three outcomes. A non-empty live top list replaces it. An empty list
        // clears it, but only when no merged event is running. Otherwise the previous board stays.
        if (!live.eventTop().isEmpty()) {
            board = new java.util.ArrayList<>(live.eventTop().size());
            for (int i = 0; i < live.eventTop().size(); i++) {
                JobsLivePacket.ScoreLine s = live.eventTop().get(i);
                board.add(new JobsDataPacket.RankRow(s.rank(), s.player(), s.points(), 0, s.you(), s.uuid()));
            }
        } else if (!hasRunningEvent(events)) {
            board = java.util.List.of();
        }
        // Extras are passed through unchanged and extrasHeardAt is not touched, so weeklyLeft
        // keeps counting down from the last full packet.
        this.data = new JobsDataPacket(merged, data.jobs(), data.tasks(), data.milestones(),
                races, detail, data.champions(), data.weekly(), data.hall(), data.bonus(),
                data.slots(), data.rebirth(), events, board, data.championJob(), data.championBoard(),
                data.extras());
        noteCounts();
    }

    /** Is any event currently running (state 1)? */
    private static boolean hasRunningEvent(java.util.List<JobsDataPacket.EventRow> rows) {
        for (JobsDataPacket.EventRow e : rows) {
            if (e.state() == 1) {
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
            // put returns the previous count. The first sighting of a race returns null, so a
            // newly seen race does not trigger the count pop. An unchanged count keeps its old
            // timestamp.
            Integer prev = lastCount.put(r.id(), r.entrants());
            // prev is unboxed here, so this compares values, not Integer identity.
            if (prev != null && prev != r.entrants()) {
                countChanged.put(r.id(), class_156.method_658());
            }
        }
    }

    /** Show the toast bar (kind 0 ok / 1 error / 2 info) and play the matching sound. */
    public void showToast(int kind, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // "open_delivery" is not shown as a toast
        if ("open_delivery".equals(message)) {
            return;
        }
        this.toast = message;
        this.toastKind = kind;
        this.toastAt = class_156.method_658();
        // Kind 1 plays the error sound, kind 0 the claim sound, and any other kind the toast
        // sound.
        JobsSounds.play(kind == 1 ? JobsSounds.ERROR
                : kind == 0 ? JobsSounds.CLAIM : JobsSounds.TOAST);
    }

    /** Send a client action to the server; never lets a packet failure throw out of the screen. */
    private void send(int action, String jobId) {
        try {
            // Catching Throwable means a send failure only logs to stderr, and the screen stays
            // open.
            ClientPlayNetworking.send(new JobsActionPacket(action, jobId));
        } catch (Throwable t) {
            System.err.println("[Jobs] could not send action " + action + ": " + t.getMessage());
        }
    }

    private boolean closeSent = false;

    @Override
    public void method_25432() {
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
        // Both close overrides route through this method, and the flag makes sure the close action
        // (9), the sound and JobsPlayers.forget run once even when both fire.
        if (closeSent) {
            return;
        }
        closeSent = true;
        send(9, "");
        JobsSounds.play(JobsSounds.CLOSE);
        JobsPlayers.forget();
    }

    /** Reset any pending swap/rebirth confirm. */
    private void clearPending() {
        pendingJob = "";
        pendingEvict = "";
        pendingRebirth = "";
        pendingSince = 0L;
        // releaseOnly is part of the pending confirm and is cleared with it.
        releaseOnly = false;
    }

    /** Is a job swap or rebirth confirm open? */
    private boolean confirming() {
        // A pending evict alone does not open the confirm; it needs pendingJob or pendingRebirth.
        return !pendingJob.isEmpty() || !pendingRebirth.isEmpty();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ===== geometry =====================================================================

    private int panelX() {
        return (this.field_22789 - PANEL_W) / 2;
    }

    private int panelY() {
        // The top edge is at least 4 px, even when the screen is shorter than the 260 px panel.
        // The X position has no such floor and goes negative on screens narrower than 372.
        return Math.max(4, (this.field_22790 - (HEADER_H + BODY_H)) / 2);
    }

    /** Header close button position. */
    private int closeX(int px) {
        return px + PANEL_W - 6 - CLOSE_S;
    }

    private int closeY(int py) {
        return py + (HEADER_H - CLOSE_S) / 2;
    }

    private float openP() {
        // This rises linearly from 0 to 1 over the first 240 ms after the screen was created.
        return JobsDraw.clamp01((class_156.method_658() - openedAt) / (float) OPEN_MS);
    }

    private float tabP() {
        return JobsDraw.clamp01((class_156.method_658() - tabChangedAt) / (float) TAB_MS);
    }

    /** Invert the open transform so click hit-testing matches the scaled+nudged draw. */
    private double unmapX(double mouseX) {
        float p = JobsDraw.easeOut(openP());
        float scale = 0.92f + 0.08f * p;
        // The X axis has no lift term, because the open animation only nudges the panel
        // vertically.
        return (mouseX - this.field_22789 / 2.0) / scale + this.field_22789 / 2.0;
    }

    private double unmapY(double mouseY) {
        float p = JobsDraw.easeOut(openP());
        float scale = 0.92f + 0.08f * p;
        double lift = (1.0f - p) * 14f;
        // Inverts the draw transform in renderHeader's caller: a point v is drawn at c + scale *
        // (v + lift - c), so v = (m - c) / scale + c - lift. At p = 0 the scale is 0.92 and the
        // lift is 14; at p = 1 both unmap calls return the mouse unchanged.
        return (mouseY - this.field_22790 / 2.0) / scale + this.field_22790 / 2.0 - lift;
    }

    /** Ease a named widget's hover toward 1 while on, toward 0 otherwise. */
    private float hoverOf(String key, boolean on) {
        float cur = hover.getOrDefault(key, 0f);
        // Hover moves 0.22 of the way per call, and calls happen once per frame, so the easing
        // speed depends on frame rate.
        float next = JobsDraw.approach(cur, on ? 1f : 0f, 0.22f);
        hover.put(key, next);
        return next;
    }

    /** Smoothly approach a 0..1 bar target (values change instantly, the visuals glide). */
    private float barOf(String key, float target) {
        // A key seen for the first time starts at its target, so a new bar appears at its value
        // instead of growing from empty.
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
        super.method_25394(g, mouseX, mouseY, delta);
        if (this.data == null) {
            return;
        }
        // Every hit-test and hover check below uses the unmapped coordinates, so they line up with
        // the scaled, lifted panel.
        mouseX = (int) Math.round(unmapX(mouseX));
        mouseY = (int) Math.round(unmapY(mouseY));
        // The tooltip is cleared every frame, so it only shows while some widget re-registers it
        // during this frame.
        tip = null;

        float p = JobsDraw.easeOut(openP());
        float scale = 0.92f + 0.08f * p;
        // open transform: scale about the screen centre and lift in
        class_4587 pose = g.method_51448();
        pose.method_22903();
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

        int by = py + HEADER_H; // body origin
        float tp = JobsDraw.easeOut(tabP());
        pose.method_22903();
        // tabChangedAt starts at 0, so tabP is already 1 on open. Only a later tab change makes
        // the content slide up from 10 px below.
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
        renderFooter(g, px, by, mouseX, mouseY);

        // overlay layer for modals, toasts and tooltips
        pose.method_22903();
        // Moving to z 350 draws the modals, toast and tooltip above everything painted earlier in
        // this frame.
        pose.method_46416(0f, 0f, 350f);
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
        if (confirming()) {
            renderSwapConfirm(g, px, py, mouseX, mouseY);
        }
        renderToast(g, px, py);
        renderTip(g);
        pose.method_22909();
        // The two pops close the open-transform push and the overlay push. The content push is
        // closed separately, so the pushes and pops stay balanced.
        pose.method_22909();
    }

    /** Register a hover tooltip to paint this frame; the last non-empty call per frame wins. */
    private java.util.List<String> tip = null;
    private int tipX, tipY;

    private void tip(int mouseX, int mouseY, String... lines) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String l : lines) {
            // Null and empty lines are dropped. A call with nothing left keeps the tooltip already
            // registered this frame.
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
        float sc = 0.65f;
        int maxW = 210;
        // wrap long lines to maxW
        java.util.List<String> lines = new java.util.ArrayList<>();
        java.util.List<Boolean> title = new java.util.ArrayList<>();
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
        int bw = wMax + 12;
        // Each line takes 9 px, plus 7 px of padding in total. For example, three lines give a box
        // 34 px tall.
        int bh = lines.size() * 9 + 7;
        int x = tipX + 10, y = tipY - 6;
        int px = panelX();
        // The tooltip flips to the left of the cursor when it would pass the panel's right edge by
        // more than 30 px.
        if (x + bw > px + PANEL_W + 30) {
            x = tipX - bw - 8;
        }
        // keep the tooltip inside the panel's bottom edge
        int maxY = panelY() + HEADER_H + BODY_H - 2;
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
        java.util.List<String> out = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : s.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            // A single word wider than maxW is kept whole on its own line, because a word is never
            // split. An empty string yields no lines.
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
        // The chip is the text width at 0.6 scale plus 4 px on each side. The returned x leaves a
        // further 3 px gap.
        int cw = Math.round(JobsDraw.w(this.field_22793, text, 0.6f)) + 8;
        JobsDraw.pill(g, x, y, cw, 9, bg);
        JobsDraw.ts(g, this.field_22793, text, x + 4, y + 2, 0.6f, ink, false, false);
        return x + cw + 3;
    }

}
