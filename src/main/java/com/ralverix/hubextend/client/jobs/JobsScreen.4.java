package com.ralverix.hubextend.client.jobs;
import com.ralverix.customjobstask.packets.JobsDataPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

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
@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    private final long openedAt = class_156.method_658();

    private JobsDataPacket data;

    /** Task-panel page. */
    private int taskPage = 0;
    private String taskJob = "";

    /** The task whose detail panel is open, or empty for the list. */
    private String selectedTask = "";
    private long taskOpenedAt = 0L;

    /** Hover tooltip lines, drawn near the cursor. */
    private List<String> tip = null;

    private void renderTasks(class_332 g, int px, int by, int mouseX, int mouseY) {
        JobsDataPacket.Header h = data.header();
        int x = px + 8;
        int y = by + 8;

        // Streak: caption, then squares; today's lit cell gets a breathing
        // ring once the day is secured.
        String streak = "STREAK " + h.streakDays() + " DAYS";
        JobsDraw.ts(g, field_22793, streak, x, y + 2, 0.8F, -7875786, false, true);
        int sx = x + Math.round(JobsDraw.w(field_22793, streak, 0.8F)) + 8;
        // Always 7 to 14 cells. One extra cell past the streak leaves an unlit next day visible: 3
        // days gives 7 cells, 20 days gives 14, all lit.
        int squares = Math.min(14, Math.max(7, h.streakDays() + 1));
        for (int i = 0; i < squares; i++) {
            boolean lit = i < h.streakDays();
            int bx = sx + i * 9;
            g.method_25294(bx, y, bx + 7, y + 7, lit ? -7875786 : -13091992);
            if (lit && i == h.streakDays() - 1 && h.streakSecuredToday()) {
                float br = 0.4F + 0.6F * JobsDraw.pulse(1100L);
                JobsDraw.outline(g, bx - 1, y - 1, 9, 9, JobsDraw.fade(-6887364, br));
            }
        }
        JobsDraw.ts(g, field_22793, h.streakSecuredToday() ? "Today secured" : "Finish today to keep it",
                sx + squares * 9 + 6, y + 2, 0.65F, h.streakSecuredToday() ? -5854513 : -75955, false, false);

        String resets = "Resets in " + JobsDraw.duration(h.secondsToDailyReset());
        JobsDraw.tsR(g, field_22793, resets, px + 372 - 8, y + 2, 0.65F, -5854513, false, false);

        // The header turns into a job picker when the player holds several:
        // tab-style chips, the shown job lit.
        int chipsY = y + 12;
        boolean chips = heldSlots().size() > 1;
        if (chips) {
            int cx = x;
            for (JobsDataPacket.SlotRow s : heldSlots()) {
                int tw = Math.round(JobsDraw.w(field_22793, s.jobName(), 0.6F)) + 16;
                // Chips that would run into the reroll pill's space are dropped, not wrapped.
                if (cx + tw > chipLimit(px)) {
                    break;
                }
                // The lit chip is the job whose tasks are listed, which may differ from the
                // player's current job.
                boolean active = s.jobId().equals(shownTaskJob());
                boolean hov = JobsDraw.in(mouseX, mouseY, cx, chipsY, tw, 12);
                float hv = hoverOf("tjob" + s.jobId(), hov);
                JobsDraw.pill(g, cx, chipsY, tw, 12,
                        active ? -7875786 : JobsDraw.fade(-11907451, 0.45F + 0.35F * hv));
                JobsDraw.ts(g, field_22793, s.jobName(), cx + 8, chipsY + 3, 0.6F,
                        active ? -15322358 : JobsDraw.mix(-5854513, -1052164, hv), false, active);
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
            // An empty job name means no job is held, so this shows the take-a-job hint, not the
            // wait-for-reset one.
            JobsDraw.tsC(g, field_22793, h.jobName().isEmpty()
                            ? "Take a job to get today's tasks."
                            : "No tasks today. Come back after the reset.",
                    px + 186.0F, by + 80, 0.8F, -5854513, false, false);
            return;
        }

        int rowH = 26;
        long now = class_156.method_658();
        int maxRows = taskRowsPerPage(by);
        int pages = taskPages(by);
        // taskPage can point past the end after a smaller snapshot arrives. Clamping shows the
        // last page instead of an empty one. pages is at least 1, so this never goes negative.
        int page = Math.max(0, Math.min(taskPage, pages - 1));
        int from = page * maxRows;
        int to = Math.min(data.tasks().size(), from + maxRows);
        int ty = taskListTop(by);
        for (int i = from; i < to; i++) {
            JobsDataPacket.TaskRow t = data.tasks().get(i);
            int ry = ty + (i - from) * (rowH + 4);
            // Rows stagger by 26 ms and each takes 240 ms to slide in, timed from when the screen
            // opened, not from a page change. The third row on a page starts moving at 52 ms.
            float sp = JobsDraw.clamp01((now - openedAt - (i - from) * 26L) / 240.0F);
            // Every push needs the pop at the end of the loop body, so the body must not return or
            // continue early.
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416((1.0F - JobsDraw.easeOut(sp)) * -18.0F, 0.0F, 0.0F);
            boolean detailOpen = !selectedTask.isEmpty();
            // While the detail sheet is open, rows and their pills take no hover.
            boolean hov = !detailOpen && JobsDraw.in(mouseX, mouseY, x, ry, 356, rowH);
            JobsDraw.card(g, x, ry, 356, rowH, hov);
            if (t.id().equals(selectedTask)) {
                JobsDraw.outline(g, x, ry, 356, rowH, JobsDraw.fade(-75955, 0.8F));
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
            boolean handIn = t.delivery() && !t.completed();
            String label = JobsDraw.trim(field_22793, t.text(), 0.75F, textW);
            int labelY = handIn ? ry + 5 : ry + 9;
            JobsDraw.ts(g, field_22793, label, textX, labelY, 0.75F, t.completed() ? -8683602 : -1052164, false, false);
            if (t.completed()) {
                // The strike line uses the trimmed label's width so it ends with the visible text.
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
            // The DELIVER pill's tooltip wins over the row's.
            if (hov && !pillHov) {
                // The full text goes in the tooltip only when trimming actually shortened it.
                boolean cut = !label.equals(t.text());
                tip(mouseX, mouseY, cut ? t.text() : "Task details", "Click for details");
            }

            // amount <= 0 shows a full bar instead of dividing by zero. Progress past the amount
            // is capped at full.
            float target = t.amount() <= 0 ? 1.0F : Math.min(1.0F, t.progress() / (float) t.amount());
            float shown = barOf("task" + t.id(), target);
            int barX = x + 190;
            int barW = 96;
            JobsDraw.bar(g, barX, ry + (rowH - 7) / 2, barW, 7, shown, t.completed() ? -7875786 : -7875786);
            JobsDraw.tsR(g, field_22793, t.progress() + " / " + t.amount(), x + 356 - 8, ry + 6, 0.85F,
                    t.completed() ? -7875786 : -1052164, false, true);
            JobsDraw.tsR(g, field_22793, "+" + JobsDraw.money(t.payout()) + (t.paid() ? " paid" : ""), x + 356 - 8, ry + 16, 0.6F,
                    t.paid() ? -7875786 : -5854513, false, false);
            pose.method_22909();
        }
        if (pages > 1) {
            // Placed from maxRows, not the rows drawn, so the pager stays put on a short last
            // page.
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
        // The 9 covers the 4 px left inset of the text plus the right padding.
        return Math.round(JobsDraw.w(field_22793, "DELIVER \u00bb", 0.55F)) + 9;
    }

    /** The task row under the cursor, if any, on the visible page. */
    private JobsDataPacket.TaskRow taskAt(double mouseX, double mouseY, int px, int by) {
        int per = taskRowsPerPage(by);
        int page = Math.max(0, Math.min(taskPage, taskPages(by) - 1));
        int from = page * per;
        int to = Math.min(data.tasks().size(), from + per);
        int ty = taskListTop(by);
        for (int i = from; i < to; i++) {
            // The 30 and 26 here must match rowH + 4 and rowH in renderTasks, or clicks land on a
            // different row than the one drawn.
            int ry = ty + (i - from) * 30;
            if (JobsDraw.in(mouseX, mouseY, px + 8, ry, 356, 26)) {
                return data.tasks().get(i);
            }
        }
        return null;
    }

    /** Row y for a task, or -1 when it is not on the visible page. */
    private int taskRowY(JobsDataPacket.TaskRow t, int by) {
        int per = taskRowsPerPage(by);
        int page = Math.max(0, Math.min(taskPage, taskPages(by) - 1));
        // A task not in the list gives indexOf -1, which stays negative on every page, so it also
        // returns -1.
        int i = data.tasks().indexOf(t) - page * per;
        if (i < 0 || i >= per) {
            return -1;
        }
        return taskListTop(by) + i * 30;
    }

    /** Find a task by id in the current snapshot, or null once it is gone. */
    private JobsDataPacket.TaskRow taskById(String id) {
        for (JobsDataPacket.TaskRow t : data.tasks()) {
            if (t.id().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** A job's name for its chip, falling back to the snapshot header. */
    private String jobNameOf(String jobId) {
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
        // Order is held slots, then the job list, then the header's current job name when the id
        // matches neither.
        return data.header().jobName();
    }

    /** Asks the server to open the delivery window for the task's job. */
    private void sendDeliver(JobsDataPacket.TaskRow t) {
        // The server opens the window for the task's job id, not the shown job.
        send(21, t.jobId());
        JobsSounds.play(JobsSounds.CLICK);
    }

    /**
     * The task detail panel sits over the panel body and glides up into
     * place when it opens.
     */
    private int tdX(int px) {
        return px + 50;
    }

    private int tdY(int py) {
        return py + 20 + 22;
    }

    /** The body lines, capped so a runaway task title cannot grow the panel. */
    private java.util.List<String> tdLines(JobsDataPacket.TaskRow t) {
        // Width 252 is the sheet's 272 minus 10 px on each side.
        java.util.List<String> lines = wrap(t.text(), 0.78F, 252);
        if (lines.size() > 6) {
            java.util.List<String> cut = new java.util.ArrayList<>(lines.subList(0, 6));
            // The sixth line gets an ellipsis and is trimmed again, so the marker itself cannot
            // overflow the width.
            cut.set(5, JobsDraw.trim(field_22793, cut.get(5) + " ...", 0.78F, 252.0F));
            return cut;
        }
        return lines;
    }

    private static boolean tdHandIn(JobsDataPacket.TaskRow t) {
        return t.delivery() && !t.completed();
    }

    private int tdH(JobsDataPacket.TaskRow t) {
        // With three text lines and a hand-in task: 84 + 30 + 36 = 150 px. The button row tracks
        // this through tdButtonY.
        return 84 + tdLines(t).size() * 10 + (tdHandIn(t) ? 36 : 0);
    }

    /** Slide-up amount in px: starts 12 below the panel, settles at 0. */
    private float tdSlide() {
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - taskOpenedAt) / 220.0F));
        return (1.0F - p) * 12.0F;
    }

    private int tdButtonY(JobsDataPacket.TaskRow t, int py) {
        // 42 up from the bottom leaves room for the button and the caption under it.
        return tdY(py) + tdH(t) - 42;
    }

    /**
     * The task panel: a slide-up sheet over the dimmed panel body. The list
     * beneath stays put.
     */
    private void renderTaskDetail(class_332 g, int px, int py, int mouseX, int mouseY) {
        JobsDataPacket.TaskRow t = taskById(selectedTask);
        if (t == null) {
            selectedTask = "";
            return;
        }
        int x = tdX(px);
        int w = 272;
        int h = tdH(t);
        int y = tdY(py);
        // This repeats the tdSlide curve (220 ms, 12 px). Both must change together, or input
        // stops lining up with the drawn panel.
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - taskOpenedAt) / 220.0F));
        // The chrome rides with the slide: input below tracks where the
        // panel actually IS, so a click mid-glide is not eaten.
        int my = Math.round(mouseY - tdSlide());
        // The dim rect spans the whole panel body.
        g.method_25294(px, py, px + 372, py + 20 + 240, (int) (170.0F * p) << 24);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0.0F, (1.0F - p) * 12.0F, 0.0F);

        g.method_25296(x, y, x + w, y + h, -11907451, -13091992);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(t.completed() ? -7875786 : (tdHandIn(t) ? -75955 : -1052164), 0.5F), 2);

        // Tag chips + close.
        int cx = x + 10;
        // Null or empty difficulty draws no chip, and the job chip moves left to take its place.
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
            JobsDraw.ts(g, field_22793, line, x + 10, ly, 0.78F, t.completed() ? -5854513 : -1052164, false, false);
            ly += 10;
        }

        ly += 4;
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
        // Paid is checked before done, since a paid task is also completed.
        String status = t.paid() ? "Paid" : (t.completed() ? "Done" : (t.delivery() ? "Waiting for items" : "Counts as you work"));
        fx = fact(g, fx, ly + 1, "STATUS", status);
        // Clamped so progress past the target never shows a negative count.
        int left = Math.max(0, t.amount() - t.progress());
        if (!t.completed()) {
            fact(g, fx, ly + 1, "TO GO", JobsDraw.num(left));
        }

        // The primary action: hand-in tasks open the in-game delivery
        // window (or switch to their job first, then open it).
        if (tdHandIn(t)) {
            // Centres the 150 px button: (272 - 150) / 2 = 61.
            int bx = x + 61;
            int byy = tdButtonY(t, py);
            boolean bh = JobsDraw.in(mouseX, my, bx, byy, 150, 20);
            JobsDraw.button(g, bx, byy, 150, 20, -75955, -6653424, bh);
            // A task from a job other than the current one switches jobs first. An empty job id
            // never counts as other.
            boolean other = !t.jobId().isEmpty() && !t.jobId().equals(data.header().jobId());
            JobsDraw.tsC(g, field_22793, other ? "SWITCH & HAND IN" : "HAND IN ITEMS", bx + 75.0F, byy + 5, 0.8F, -12964352, false, true);
            JobsDraw.tsC(g, field_22793, other ? ("moves you to " + jobNameOf(t.jobId()) + " (free) and opens /jobs deliver") : "opens /jobs deliver", x + w / 2.0F, byy + 23, 0.55F, -5854513, false, false);
        }

        pose.method_22909();
    }

    private static int diffColour(String d) {
        // Locale.ROOT keeps lowercasing independent of the player's locale. Matching is by prefix,
        // so "Medium" and "normal" share a colour, and unknown grades fall through to the last
        // one.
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
        JobsDataPacket.TaskRow t = taskById(selectedTask);
        // The selected task dropped out of the newer snapshot: close the sheet and still consume
        // the click.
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
        // The hand-in button is tested before the close check. The selection is cleared first, so
        // the sheet is gone when the delivery window opens.
        if (tdHandIn(t)) {
            int bx = x + 61;
            if (JobsDraw.in(mouseX, my, bx, tdButtonY(t, py), 150, 20)) {
                selectedTask = "";
                sendDeliver(t);
                return true;
            }
        }
        // The panel swallows everything inside it; only the x, the button
        // and past-the-edge clicks do something.
        if (JobsDraw.in(mouseX, my, x + 272 - 17, y + 6, 12, 12) || !JobsDraw.in(mouseX, my, x, y, 272, tdH(t))) {
            selectedTask = "";
            JobsSounds.play(JobsSounds.CLICK, 0.92F);
        }
        // Always consumes the click while the sheet is open, so nothing underneath reacts.
        return true;
    }

    private int taskListTop(int by) {
        return by + 36;
    }

    /** Rows per page; a list that fits entirely gets the pager's line as well. */
    private int taskRowsPerPage(int by) {
        // With by = 0 the list starts at 36, so five rows fit in the 154 px down to by + 190. Six
        // or more tasks reserve 14 px for the pager, leaving four per page.
        int top = taskListTop(by);
        int fitAll = Math.max(1, (by + 190 - top) / 30);
        // The null check lets this run before the first snapshot arrives.
        if (data != null && data.tasks().size() <= fitAll) {
            return fitAll;
        }
        return Math.max(1, (by + 190 - 14 - top) / 30);
    }

    private int taskPages(int by) {
        int per = taskRowsPerPage(by);
        // Ceiling division that never goes below one page: 6 tasks at 4 per page gives 2 pages,
        // and an empty list still gives 1.
        return Math.max(1, (data.tasks().size() + per - 1) / per);
    }

    /** Held task slots in slot order, for the header chips. */
    private java.util.List<JobsDataPacket.SlotRow> heldSlots() {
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
        if (!data.tasks().isEmpty()) {
            // Uses the first task's job, so it assumes the snapshot's tasks all belong to one job.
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
        // Hidden when the server grants no rerolls or there is nothing listed to swap.
        return ex().taskRerollsPerDay() > 0 && !data.tasks().isEmpty();
    }

    private String rerollLabel() {
        return ex().taskRerollsLeft() > 0 ? "CHANGE TASKS" : "CHANGED TODAY";
    }

    private int rerollW() {
        return Math.round(JobsDraw.w(field_22793, rerollLabel(), 0.6F)) + 14;
    }

    private int rerollX(int px) {
        // Right edge matches the "Resets in" caption at px + 372 - 8.
        return px + 372 - 8 - rerollW();
    }

    /** How far the header chips may run before the reroll pill's space. */
    private int chipLimit(int px) {
        if (!rerollShown()) {
            return px + 372 - 8;
        }
        JobsDataPacket.Extras e = ex();
        // Reserves room for the "N left today" text under exactly the same condition that
        // renderRerollPill draws it.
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
        // A reroll needs one left today and at least one unfinished task, since finished tasks are
        // kept.
        boolean usable = left && openTasksShown() > 0;
        // No hover while the detail sheet or the asking state is up.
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
            // Running out of rerolls is checked before the all-finished case, so the reset time is
            // shown whenever none are left.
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
}
