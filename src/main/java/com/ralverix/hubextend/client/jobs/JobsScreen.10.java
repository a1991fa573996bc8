package com.ralverix.hubextend.client.jobs;
import com.ralverix.customjobstask.packets.JobsDataPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_437;

/** The jobs menu: a single panel with a tab strip. Tabs draw from the cached [JobsDataPacket]. */
@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    /**
     * Tab indices follow this order, and the number keys 1-7 map straight onto indices 0-6, so
     * adding or removing a tab also means changing the key range in method_25404.
     */
    private static final String[] TAB_NAMES = {"JOBS", "TASKS", "MILESTONES", "RACES", "EVENTS", "RANKING", "BONUS"};

    private JobsDataPacket data;
    private int tab;
    /** The selected race's id — its detail is requested on selection. */
    private String selectedRace = "";
    private boolean rosterOpen = false;

    /** Task page (0-based) and the job whose tasks are being viewed in the Tasks tab. */
    private int taskPage = 0;
    private String taskJob = "";
    /** Races-tab list filter: 0 = today, 1 = the whole week. */
    private int raceFilter = 0;
    /** Selected event id (Events-tab leaderboard) — requested on selection, like races. */
    private String selectedEvent = "";
    /** Race id whose info card is open; empty when closed. */
    private String infoRace = "";
    private long infoOpenedAt = 0;
    private String pendingJob = "";
    private String pendingEvict = "";
    private long pendingSince = 0L;
    private String pendingRebirth = "";
    private String selectedTask = "";
    private long taskOpenedAt = 0L;
    private String infoEvent = "";
    private long eventOpenedAt = 0L;

    private String selectedJobId = "";

    private static final String[] RACE_FILTERS = {"TODAY", "ALL WEEK"};

    /**
     * Order matters. A held job sends 10 and a free slot sends 1, and only a full set of slots
     * stages a replacement. The slot to evict is the first active slot, otherwise the first held
     * slot; with neither, the click does nothing.
     */
    private void takeOrAsk(JobsDataPacket.JobRow job) {
        if (job.held()) { send(10, job.id()); JobsSounds.play(JobsSounds.CLICK); return; }
        JobsDataPacket.Header h = data.header();
        if (h.slotsUsed() < h.slotsTotal()) { send(1, job.id()); JobsSounds.play(JobsSounds.CLICK); return; } // free slot — go
        String evict = "";
        for (JobsDataPacket.SlotRow s : data.slots()) if (s.active()) { evict = s.jobId(); break; }
        if (evict.isEmpty() && !heldSlots().isEmpty()) evict = heldSlots().get(0).jobId();
        if (evict.isEmpty()) return; // no held slot to replace
        // releaseOnly false marks this pending state as a replacement rather than the release
        // staged from a slot chip's x.
        pendingJob = job.id(); pendingEvict = evict; pendingRebirth = ""; releaseOnly = false;
        pendingSince = class_156.method_658();
        // Ask the server to stage the replacement; the player confirms it afterwards.
        send(18, "replace:" + pendingJob + "|" + pendingEvict);
        JobsSounds.play(JobsSounds.ERROR, 1.25f);
    }

    /** Click a slot chip: the whole chip activates it; the tiny x asks to release it. */
    private boolean slotsClicked(double mx, double my, int px, int by) {
        // The x box sits inside the chip's own bounds, so it is tested before the whole-chip box;
        // swapping the two tests would make the x unreachable.
        int y = by + 12, w = slotW();
        for (int i = 0; i < data.slots().size(); i++) {
            JobsDataPacket.SlotRow s = data.slots().get(i);
            int x = slotX(px, i);
            // Empty slots draw no chip and take no clicks.
            if (s.jobId().isEmpty()) continue;
            if (JobsDraw.in(mx, my, x + w - 13, y + 2, 10, 10)) {
                pendingJob = ""; pendingEvict = s.jobId();
                pendingJob = s.jobId(); pendingSince = class_156.method_658(); releaseOnly = true;
                send(18, "release:" + s.jobId());
                JobsSounds.play(JobsSounds.ERROR, 1.25f);
                return true;
            }
            if (JobsDraw.in(mx, my, x, y, w, 14)) {
                // Inactive slot: activate it. Either way it becomes the selected job.
                if (!s.active()) { send(10, s.jobId()); JobsSounds.play(JobsSounds.CLICK); }
                selectedJobId = s.jobId();
                return true;
            }
        }
        return false;
    }
    private boolean releaseOnly = false;

    private boolean tasksClicked(double mx, double my, int px, int by) {
        int pad = px + 8;
        List<JobsDataPacket.SlotRow> held = heldSlots();
        // Job chips are interactive only when more than one job is held. The reroll
        // chip spins the open tasks.
        int ty = by + 20;
        // Reroll is tested before the job chips. It only asks when rerolls remain and at least one
        // open task is shown; otherwise it plays the error sound but still consumes the click.
        if (rerollShown() && JobsDraw.in(mx, my, rerollX(px), ty, rerollW(), 12)) {
            if (ex().taskRerollsLeft() > 0 && openTasksShown() > 0) askReroll();
            else JobsSounds.play(JobsSounds.ERROR);
            return true;
        }
        int tx = pad;
        if (held.size() > 1) for (JobsDataPacket.SlotRow s : held) {
            int cw = Math.round(JobsDraw.w(field_22793, s.jobName(), 0.6f)) + 16;
            // Chips that don't fit before chipLimit are neither drawn nor clickable; break also
            // skips every later chip.
            if (tx + cw > chipLimit(px)) break; // no wrap
            if (JobsDraw.in(mx, my, tx, ty, cw, 12)) {
                // Page resets to 0 because the new job's task list may have fewer pages.
                taskJob = s.jobId(); taskPage = 0;
                send(15, s.jobId());
                JobsSounds.play(JobsSounds.CLICK, 0.97f);
                // A non-active held slot that isn't the header's job asks whether to switch to it.
                if (!s.active() && !s.jobId().equals(data.header().jobId())) askSwitch(s.jobId(), s.jobName());
                return true;
            }
            tx += cw + 4;
        }
        // Task rows: open delivery tasks carry a [DELIVER] pill; any other click on a
        // row opens the task card.
        JobsDataPacket.TaskRow hit = taskAt(mx, my, px, by);
        if (hit != null) {
            int rowY = taskRowY(hit, by);
            int dx = pad + 16 + 8;
            // rowY >= 0 keeps a row without a position from taking the pill click.
            if (hit.delivery() && !hit.completed() && rowY >= 0 && JobsDraw.in(mx, my, dx, rowY + 14, deliverPillW(), 10)) {
                sendDeliver(hit);
                return true;
            }
            selectedTask = hit.id();
            taskOpenedAt = class_156.method_658();
            JobsSounds.play(JobsSounds.CLICK, 1.02f);
            return true;
        }
        // Pagination clicks only exist when there is a second page to go to.
        int total = taskPages(by);
        if (total <= 1) return false;
        int listTop = taskListTop(by), rows = taskRowsPerPage(by);
        // Rows are 30px tall, so with 5 rows the nav line sits at listTop + 151.
        int navY = listTop + rows * 30 + 1;
        int centerX = px + 186;
        // The previous arrow sits 54px left of centre and the next arrow 38px right, both 16x12.
        // Each only acts when a page exists in that direction.
        if (JobsDraw.in(mx, my, centerX - 54, navY - 2, 16, 12) && taskPage > 0) {
            taskPage--;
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
        int x = px + 8, w = 356, h = 24, top = by + 10;
        // Only the rows that fit on the panel are clickable.
        int maxRows = Math.max(1, (by + 190 - 28 - top) / (h + 4));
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
        // Only rebirth state 0 offers the action button.
        if (r == null || r.state() != 0) return false;
        int ty = top + shown * (h + 4) + 2;
        // With 5 rows, ty = by + 152 and its bottom is by + 176, which is under by + 186, so the
        // line is clickable.
        if (ty + 24 >= by + 190 - 4) return false; // the line is off-panel
        if (JobsDraw.in(mx, my, rebirthButtonX(x, r), ty + 4, 66, 16)) {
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
        int gridTop = live != null ? y + 62 : y;
        // Same grid the renderer lays out: the live event is not repeated in the grid.
        List<JobsDataPacket.EventRow> rest = new ArrayList<>();
        for (JobsDataPacket.EventRow e : evs) if (live == null || !e.id().equals(live.id())) rest.add(e);
        // Three 116px columns: (356 - 8) / 3. Cards shrink to 44px when the live card takes the
        // top.
        int cols = 3, cw = (356 - (cols - 1) * 4) / cols, ch = live != null ? 44 : 52;
        // With a live event the grid starts at by + 68, and 116 / 48 gives 2 rows. Without one,
        // 178 / 56 gives 3.
        int fit = Math.max(1, (by + 190 - 6 - gridTop) / (ch + 4));
        for (int i = 0; i < Math.min(rest.size(), cols * fit); i++) {
            int cx = x + (i % cols) * (cw + 4), cy = gridTop + (i / cols) * (ch + 4);
            if (JobsDraw.in(mx, my, cx, cy, cw, ch)) { openEvent(rest.get(i).id()); return true; }
        }
        // The live card spans y to y + 58 and the grid starts at y + 62, so the two boxes never
        // overlap.
        if (live != null && JobsDraw.in(mx, my, x, y, 356, 58)) { openEvent(live.id()); return true; }
        return false;
    }

    private void openEvent(String id) {
        selectedEvent = id;
        send(17, id);
        // Selecting an event also opens its info card, which escape then closes.
        infoEvent = id; eventOpenedAt = class_156.method_658();
        JobsSounds.play(JobsSounds.CLICK, 1.02f);
    }

    private boolean racesClicked(double mx, double my, int px, int by) {
        int x = px + 8, w = 356, y = by + 4 + 13;
        if (JobsDraw.in(mx, my, x, by + 4, barsToggleW(), 11)) { toggleBars(); return true; }
        for (int i = 0; i < RACE_FILTERS.length; i++) {
            if (JobsDraw.in(mx, my, raceFilterX(px, i), by + 4, raceFilterW(i), 11)) {
                // Clicking the current filter consumes the click without resending 16.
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
                // The button is 92px wide, right-aligned with a 6px margin: bx = x + 258.
                int bw = 92, bx = x + w - bw - 6;
                if (JobsDraw.in(mx, my, bx, y + 10, bw, 20)) {
                    // When both are allowed, leave wins over join.
                    send(sel.canLeave() ? 5 : 4, sel.id());
                    JobsSounds.play(sel.canLeave() ? JobsSounds.LEAVE : JobsSounds.JOIN);
                    return true;
                }
                if (JobsDraw.in(mx, my, bx, y + 32, bw, 9)) {
                    // Open the roster right away, then request its rows.
                    rosterOpen = true;
                    send(7, sel.id());
                    JobsSounds.play(JobsSounds.CLICK, 0.92f);
                    return true;
                }
            }
            if (JobsDraw.in(mx, my, x, y, w, 50)) { openRace(live.id()); return true; }
            // The live card is 50px tall, followed by a 4px gap.
            gridTop = y + 54;
        }
        List<JobsDataPacket.RaceRow> rest = new ArrayList<>();
        for (JobsDataPacket.RaceRow r : visibleRaces()) if (live == null || !r.id().equals(live.id())) rest.add(r);
        // Four 86px columns with 3px gaps: (356 - 9) / 4. At most two rows, i.e. 8 races, take
        // clicks.
        int ccols = 4, cw = (w - 9) / 4, ch = live != null ? 42 : 58;
        for (int i = 0; i < Math.min(rest.size(), ccols * 2); i++) {
            int cx = x + (i % ccols) * (cw + 3), cy = gridTop + (i / ccols) * (ch + 3);
            if (JobsDraw.in(mx, my, cx, cy, cw, ch)) { openRace(rest.get(i).id()); return true; }
        }
        return false;
    }

    private void openRace(String id) {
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
            // Cancelling also sends 18 with an empty payload, on the same id that staged the
            // replacement or release.
            if (keyCode == 256) { clearPending(); send(18, ""); }
            return true;
        }
        // An open question swallows every key; only escape clears it.
        if (asking()) { if (keyCode == 256) clearAsk(); return true; }
        // Escape closes the topmost open card before it would close the menu.
        if (!infoEvent.isEmpty() && keyCode == 256) { infoEvent = ""; return true; }
        if (!infoRace.isEmpty() && keyCode == 256) { infoRace = ""; return true; }
        if (!selectedTask.isEmpty() && keyCode == 256) { selectedTask = ""; return true; }
        if (rosterOpen && keyCode == 256) { rosterOpen = false; return true; }
        // Tab navigation: left/right arrows step through the tabs (clamped), and the
        // number row keys jump straight to a tab.
        if (keyCode == 263) { setTab(Math.max(0, tab - 1)); return true; }    // LEFT
        if (keyCode == 262) { setTab(Math.min(TAB_NAMES.length - 1, tab + 1)); return true; } // RIGHT
        // GLFW key codes 49-55 are the digit keys 1-7.
        if (keyCode >= 49 && keyCode <= 55) { setTab(keyCode - 49); return true; } // 1-7 → tabs 0-6
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // With no modal open, the wheel pages the task list on the Tasks tab, and
        // otherwise steps through the tabs while over the panel.
        if (rosterOpen || confirming() || asking() || !infoRace.isEmpty() || !infoEvent.isEmpty() || !selectedTask.isEmpty()) return true;
        // Must match the by the click handlers pass, or the page count differs from the one drawn.
        int taskBy = panelY() + 20;
        if (tab == 1 && data != null && taskPages(taskBy) > 1) {
            int d = (int) Math.signum(vertical);
            // Wheel up (positive) goes back a page and wheel down goes forward, clamped to the
            // valid pages.
            if (d != 0) { taskPage = Math.max(0, Math.min(taskPages(taskBy) - 1, taskPage - d)); return true; }
        }
        int px = panelX(), by = panelY() + 20; // the panel's inner area starts below the 20px header
        mx = unmapX(mx); my = unmapY(my); // map screen coordinates into panel space
        if (JobsDraw.in(mx, my, px + 8, by + 4, 356, 182)) {
            int next = tab + (int) Math.signum(vertical) * -1; // wheel up → previous tab
            // Stepping past the first or last tab does nothing; there is no wrap-around.
            if (next >= 0 && next < TAB_NAMES.length) setTab(next);
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

}
