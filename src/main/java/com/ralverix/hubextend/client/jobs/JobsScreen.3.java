package com.ralverix.hubextend.client.jobs;
import com.ralverix.customjobstask.packets.JobsDataPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    private final long openedAt = class_156.method_658();

    /**
     * Render and layout helpers read this without null checks, so it must be set before any of
     * them run.
     */
    private JobsDataPacket data;
    private String pendingJob = "";
    private String pendingEvict = "";
    /**
     * Time the swap dialog opened; the confirm button arms 450 ms after it.
     */
    private long pendingSince = 0L;
    private String pendingRebirth = "";
    private void renderJobs(class_332 g, int px, int by, int mouseX, int mouseY) {
        renderSlots(g, px, by + 2, mouseX, mouseY);
    
        int cw = jobCardW();
        int cy = by + 14 + 26;
        int ch = 130;
        JobsDataPacket.JobRow sel = selectedJob();
        long now = class_156.method_658();
    
        for (int i = 0; i < data.jobs().size(); i++) {
            JobsDataPacket.JobRow job = data.jobs().get(i);
            int x = jobCardX(px, i);
    
            // Staggered entry: each card starts 26 ms after the previous and rises over 240 ms.
            // For example, card 2 at 100 ms gets (100 - 52) / 240 = 0.2, and lift falls from 22 px
            // to 0.
            float sp = JobsDraw.clamp01((now - openedAt - i * 26L) / 240f);
            float lift = (1 - JobsDraw.easeOut(sp)) * 22;
            boolean hov = JobsDraw.in(mouseX, mouseY, x, cy, cw, ch);
            float hv = hoverOf("job" + job.id(), hov);
            boolean isSel = sel != null && sel.id().equals(job.id());
    
            // The translation is pushed per card and popped at the end of the loop; without the
            // pop, offsets would pile up across cards.
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416(0, lift - hv * 3, 0);
    
            JobsDraw.card(g, x, cy, cw, ch, hov);
            if (job.current()) {
                JobsDraw.frame(g, x, cy, cw, ch, 0xFFFED74D, 2);
                // Pill width is the scaled text width plus 5 px on each side; the text starts at
                // pill x + 5.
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
    
            // At most five stars, drawn right to left 9 px apart.
            for (int s = 0; s < Math.min(job.stars(), 5); s++) {
                JobsDraw.star(g, x + cw - 12 - s * 9, cy + 2, 10, true);
            }
    
            // A slow ±1.5 px bob, phase-shifted 0.8 rad per card so the icons don't move in step.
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
    
            // A non-positive max yields 0 instead of a division by zero. The float cast keeps
            // fractions, so 30 of 120 gives 0.25.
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
    
        int sy = jobBarsY(by);
        renderBarsSwitch(g, px + 8, sy, mouseX, mouseY, "jbars", true);
        JobsDraw.ts(g, field_22793, barsHidden() ? "Race and event bars are hidden for you."
                                 : "Race and event bars show at the top of your screen.",
           px + 8 + barsToggleW() + 6, sy + 2, 0.55f, 0xFF7B7FAE, false, false);
    }
    
    /**
     * This repeats the card top (by + 14 + 26) and card height (130) from renderJobs plus a 6 px
     * gap; change them together.
     */
    private int jobBarsY(int by) { return by + 14 + 26 + 130 + 6; }
    
    private int slotW() {
        // Treating an empty list as one slot avoids dividing by zero. Width is 356 px minus 4 px
        // gaps, split evenly and capped at 150, so three slots give (356 - 8) / 3 = 116.
        int n = Math.max(1, data.slots().size());
        return Math.min(150, (356 - (n - 1) * 4) / n);
    }
    
    private int slotX(int px, int i) { return px + 8 + i * (slotW() + 4); }
    
    private void renderSlots(class_332 g, int px, int y, int mouseX, int mouseY) {
        JobsDataPacket.Header h = data.header();
        int sw = slotW();
        JobsDraw.ts(g, field_22793, "JOB SLOTS", px + 8, y + 1, 0.6f, 0xFFA6AACF, false, true);
        JobsDraw.tsR(g, field_22793,
            h.slotsUsed() + " / " + h.slotsTotal() + " used"
                + (h.slotsTotal() < 2 ? " · rebirth a job to earn another" : ""),
            px + 372 - 8, y + 1, 0.55f, 0xFF7B7FAE, false, false);
    
        int ry = y + 10;
        for (int i = 0; i < data.slots().size(); i++) {
            JobsDataPacket.SlotRow s = data.slots().get(i);
            int x = slotX(px, i);
            boolean empty = s.jobId().isEmpty();
            boolean hov = JobsDraw.in(mouseX, mouseY, x, ry, sw, 14);
    
            if (empty) {
                // Dashed top and bottom edges mark an open slot.
                for (int d = 0; d < sw; d += 4) {
                    // The min clips the last dash so it never runs past the slot's right edge.
                    g.method_25294(x + d, ry, Math.min(x + sw, x + d + 2), ry + 1, 0x55C9CEDE);
                    g.method_25294(x + d, ry + 13, Math.min(x + sw, x + d + 2), ry + 14, 0x55C9CEDE);
                }
                JobsDraw.tsC(g, field_22793, "EMPTY — pick a job", x + sw / 2f, ry + 4, 0.55f, 0xFF7B7FAE, false, false);
            } else {
                JobsDraw.pill(g, x, ry, sw, 14, s.active() ? 0xFFFED74D : JobsDraw.fade(0xFF4A4E85, hov ? 0.95f : 0.7f));
                JobsDraw.item(g, iconOf(s.icon()), x + 9, ry + 7, 0.75f);
                // This reserves 8 px for each of up to 3 stars plus 3 px of padding. The label
                // also leaves 56 px for the level text and the close box; two stars reserve 19 px.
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
    
                // The hit box matches the 10x10 close square drawn just below.
                boolean xh = JobsDraw.in(mouseX, mouseY, x + sw - 13, ry + 2, 10, 10);
                g.method_25294(x + sw - 13, ry + 2, x + sw - 3, ry + 12, xh ? JobsDraw.fade(0xFFD9484B, 0.9f) : 0x33000000);
                JobsDraw.ts(g, field_22793, "x", x + sw - 10, ry + 4, 0.6f, xh ? 0xFFFFFFFF : JobsDraw.fade(0xFFEFF1FC, 0.6f), false, true);
            }
        }
    }
    
    private void renderSwapConfirm(class_332 g, int px, int py, int mouseX, int mouseY) {
        // A non-empty pendingRebirth switches the dialog to rebirth mode; otherwise it is a swap
        // or release.
        boolean rebirth = !pendingRebirth.isEmpty();
        JobsDataPacket.Rebirth rb = data.rebirth();
        JobsDataPacket.SlotRow slot = slotOf(pendingEvict);
        JobsDataPacket.JobRow incoming = jobOf(pendingJob);
    
        int w = 250, h = 118;
        int x = px + (372 - w) / 2, y = py + 46;
        int accent = rebirth ? 0xFFFED74D : 0xFFD9484B;
    
        // Dims the whole panel, 372 by 260 px, plus a 4 px margin; renderAsk uses the same
        // rectangle.
        g.method_25294(px - 4, py - 4, px + 372 + 4, py + 20 + 240 + 4, 0xAA05070F);
    
        JobsDraw.card(g, x, y, w, h, false);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(accent, 0.65f + 0.35f * JobsDraw.pulse(900L)), 2);
    
        JobsDraw.tsC(g, field_22793, rebirth ? "REBIRTH?" : "GIVE UP A JOB?",
            x + w / 2f, y + 8, 0.9f, accent, true, true);
        // If no row is found, the raw id is shown in place of a name.
        String taking = incoming == null ? pendingJob : incoming.name();
        String losing = slot == null ? pendingEvict : slot.jobName();
        String jobName = rb == null ? "" : rb.jobName();
    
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
    
        int bw = 104, cy = y + h - 26;
        boolean cancelHov = JobsDraw.in(mouseX, mouseY, x + 12, cy, bw, 20);
        boolean okHov = JobsDraw.in(mouseX, mouseY, x + w - 12 - bw, cy, bw, 20);
    
        JobsDraw.button(g, x + 12, cy, bw, 20, 0xFF4A4E85, 0xFF2E3158, cancelHov);
        JobsDraw.tsC(g, field_22793, rebirth ? "NOT YET" : "KEEP IT", x + 12 + bw / 2f, cy + 6, 0.72f,
            0xFFEFF1FC, false, true);
    
        // The confirm button stays disarmed briefly after the dialog opens.
        boolean armed = class_156.method_658() - pendingSince > 450;
        JobsDraw.button(g, x + w - 12 - bw, cy, bw, 20,
            armed ? (rebirth ? 0xFFFED74D : 0xFFD9484B) : 0xFF6B4A4A,
            rebirth ? 0xFF9A7A10 : 0xFF7A2124, armed && okHov);
        JobsDraw.tsC(g, field_22793, armed ? (rebirth ? "REBIRTH" : "GIVE IT UP") : "...",
            x + w - 12 - bw / 2f, cy + 6, 0.72f,
            armed ? (rebirth ? 0xFF3A2E00 : 0xFFFFFFFF) : JobsDraw.fade(0xFFEFF1FC, 0.5f), false, true);
    }
    /**
     * The dialog counts as open exactly while askTitle is non-empty, so ask with an empty title
     * shows nothing.
     */
    private boolean asking() { return !askTitle.isEmpty(); }
    
    private void ask(String title, List<String> lines, String no, String yes, int accent,
                     int action, String arg) {
        List<String> wrapped = new ArrayList<>();
        // Lines wrap at 238 px so they fit inside the 262 px card with 12 px margins; askH grows
        // with the wrapped count.
        for (String l : lines) wrapped.addAll(wrap(l, 0.62f, 238));
        askTitle = title; askLines = wrapped; askNo = no; askYes = yes;
        askAccent = accent; askAction = action; askArg = arg == null ? "" : arg;
        askSince = class_156.method_658();
        JobsSounds.play(JobsSounds.CLICK, 1.08f);
    }
    
    /**
     * Button labels and accent are left as they are; the next ask overwrites them.
     */
    private void clearAsk() { askTitle = ""; askLines = List.of(); askAction = -1; askArg = ""; }
    
    /**
     * 58 px of title, padding and buttons, plus 10 px per wrapped line, so three lines give 88.
     */
    private int askH() { return 58 + askLines.size() * 10; }
    
    private int askX(int px) { return px + 55; }
    
    /**
     * The dialog is centred in a 200 px area below the 20 px header and never starts less than 8
     * px down. For example, h = 88 gives py + 20 + 56.
     */
    private int askY(int py) { return py + 20 + Math.max(8, (200 - askH()) / 2); }
    
    private void renderAsk(class_332 g, int px, int py, int mouseX, int mouseY) {
        int w = 262, h = askH();
        int x = askX(px), y = askY(py);
        // p eases from 0 to 1 over 180 ms and drives both the dimmer alpha and an 8 px slide
        // upward.
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - askSince) / 180f));
    
        // The alpha goes into the top byte; 170 * p never exceeds 170, so it fits.
        g.method_25294(px - 4, py - 4, px + 372 + 4, py + 20 + 240 + 4, (int) (170 * p) << 24 | 0x05070F);
    
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, (1 - p) * 8, 0);
    
        JobsDraw.card(g, x, y, w, h, false);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(askAccent, 0.8f), 2);
    
        JobsDraw.tsC(g, field_22793, JobsDraw.trim(field_22793, askTitle, 0.9f, w - 16), x + w / 2f, y + 8, 0.9f, askAccent, true, true);
        int ly = y + 24;
        for (String l : askLines) {
            JobsDraw.tsC(g, field_22793, l, x + w / 2f, ly, 0.62f, 0xFFEFF1FC, false, false);
            ly += 10;
        }
    
        int bw = 110, by = y + h - 26;
        boolean noHov = JobsDraw.in(mouseX, mouseY, x + 12, by, bw, 20);
        boolean yesHov = JobsDraw.in(mouseX, mouseY, x + w - 12 - bw, by, bw, 20);
    
        JobsDraw.button(g, x + 12, by, bw, 20, 0xFF4A4E85, 0xFF2E3158, noHov);
        JobsDraw.tsC(g, field_22793, askNo, x + 12 + bw / 2f, by + 6, 0.72f, 0xFFEFF1FC, false, true);
    
        // The 250 ms arming delay matches the guard in askClicked; keep the two equal.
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
    
        // This geometry must match renderAsk exactly, or clicks land beside the drawn buttons.
        int w = 262, h = askH();
        int x = askX(px), y = askY(py);
        int bw = 110, by = y + h - 26;
    
        if (JobsDraw.in(mouseX, mouseY, x + w - 12 - bw, by, bw, 20)) {
            if (class_156.method_658() - askSince > 250) {
                // An action of -1 sends nothing; the dialog just closes.
                if (askAction >= 0) send(askAction, askArg);
                // Action 22 is the reroll that askReroll requests, so it gets the swap sound.
                JobsSounds.play(askAction == 22 ? JobsSounds.SWAP : JobsSounds.CLICK);
                clearAsk();
            }
            return true;
        }
        // Clicks inside the card but off both buttons are swallowed and leave the dialog open.
        if (JobsDraw.in(mouseX, mouseY, x + 12, by, bw, 20) || !JobsDraw.in(mouseX, mouseY, x, y, w, h)) {
            clearAsk();
            JobsSounds.play(JobsSounds.CLICK, 0.92f);
        }
        // Always true, so the click never falls through to the tabs behind.
        return true;
    }
    
    /** Asks before switching the worked job to the one whose tasks are shown. */
    private void askSwitch(String jobId, String jobName) {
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
        String job = shownTaskJob();
        int open = 0;
        // Counts every unfinished row in data.tasks, whichever job those rows belong to.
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
     * Returns the first match, or null if none; callers fall back to the raw id.
     */
    private JobsDataPacket.SlotRow slotOf(String jobId) {
        for (JobsDataPacket.SlotRow s : data.slots()) if (s.jobId().equals(jobId)) return s;
        return null;
    }
    
    private JobsDataPacket.JobRow jobOf(String jobId) {
        for (JobsDataPacket.JobRow j : data.jobs()) if (j.id().equals(jobId)) return j;
        return null;
    }
    
    // ── Confirm modal ──────────────────────────────────────────────────────────
    
    private boolean releaseOnly = false;
    
    // ── Ask dialog ────────────────────────────────────────────────────────────
    
    /**
     * A centred dialog that asks the player to confirm something, rendered over
     * the whole screen.
     *
     * <p>It never answers a click meant elsewhere behind it. A click outside
     * the dialog closes it.</p>
     */
    private String askTitle = "";
    private List<String> askLines = List.of();
    private String askNo = "", askYes = "";
    private int askAccent = 0xFF87D336;
    private int askAction = -1;
    private String askArg = "";
    private long askSince = 0;
    
    private static final int TD_W = 272;
    private static final float TD_SC = 0.78f;
    private static final int TD_MAX_LINES = 6;
    private static final int TD_BTN_W = 150;
    private static final int TASK_ROW_H = 26;
    private static final int REBIRTH_BTN_W = 66;
    
    private static final int INFO_W = 300, INFO_H = 244;
    
    /** Item stacks for icon ids, built once and reused. */
    private static final Map<String, class_1799> ICONS = new HashMap<>();
    private static final int MAX_ICON_CACHE = 256;
    
    private static final String DELIVER_LABEL = "DELIVER »";

    
    private static class_1799 iconOf(String id) {
        if (id == null || id.isEmpty()) return new class_1799(class_1802.field_8407);
        // The cache is dropped whole rather than trimmed; the check runs before insertion, so it
        // can hold 257 entries just before a clear. Null or empty ids skip the cache and get a new
        // fallback stack on every call.
        if (ICONS.size() > MAX_ICON_CACHE) ICONS.clear();
        // Failed lookups are cached too, so an id that resolves to the fallback keeps that stack
        // until the cache is next cleared.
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
}
