package com.ralverix.hubextend.client.jobs;

import com.ralverix.customjobstask.packets.JobsDataPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Jobs hub: one tabbed screen for jobs, tasks, milestones, races, events,
 * ranking and the pay bonus.
 */
@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    // Tab labels, indexed by tab id.
    private static final String[] TAB_NAMES = {"JOBS", "TASKS", "MILESTONES", "RACES",
            "EVENTS", "RANKING", "BONUS"};

    private JobsDataPacket data;
    private int tab;

    // Which RANKING board is shown, an index into RANK_TABS.
    private int rankMode = 0;
    // Whether the race roster dialog is open.
    private boolean rosterOpen = false;
    private long tabChangedAt = 0;
    private String toast = "";
    // Toast style: 0 green, 1 red, 2 neutral.
    private int toastKind = 2;
    private long toastAt = 0;
    private String infoRace = "";
    private long infoOpenedAt = 0;

    // The job swap or release waiting on the confirmation dialog.
    private String pendingJob = "";
    private String pendingEvict = "";
    private long pendingSince = 0;
    // The rebirth waiting on the confirmation dialog.
    private String pendingRebirth = "";
    // The task whose detail view is open.
    private String selectedTask = "";
    private String infoEvent = "";
    private long eventOpenedAt = 0;

    @Environment(EnvType.CLIENT)
    private record FooterSpec(String title, String subtitle, String centreLabel, String centreValue, String button,
            String buttonSub, int buttonFace, boolean enabled, int action, String arg) {}

    private String selectedJobId = "";

    private static final String[] RANK_TABS = {"CHAMPIONS", "WEEKLY", "HALL OF FAME", "RACES"};

    private boolean releaseOnly = false;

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
        JobsDraw.tsR(g, field_22793, "POINTS", x + 356 - 8, ty + 2, 0.5f, -8683602, false, false);
        // With no rows only the empty message is drawn, below the column headers.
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
            // Rows are 14 tall on a 15 step. A row is dropped once its bottom would pass by + 186,
            // so a long board is cut, not squeezed.
            if (ry + 14 > by + 190 - 4) break;
            // A dotted divider where the ranks skip a number.
            if (lastRank > 0 && r.rank() > lastRank + 1) {
                for (int dx = 0; dx < 332; dx += 6) {
                    g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 1154076382);
                }
            }
            lastRank = r.rank();
            if (r.you()) {
                g.method_25294(x, ry, x + 356, ry + 14, 864539446);
                JobsDraw.outline(g, x, ry, 356, 14, JobsDraw.fade(-7875786, 0.6f));
            } else {
                // Alternating row shades. Your own row has its own fill and outline instead.
                g.method_25294(x, ry, x + 356, ry + 14, i % 2 == 0 ? 570425344 : 285212672);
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
            JobsDraw.tsR(g, field_22793, JobsDraw.num(r.points()), x + 356 - 8, ry + 4, 0.62f,
                    -5854513, false, false);
        }
    }

    /** The weekly rows that fit: the top rows, or, when you sit below them,
     *  the top rows followed by the row above yours, yours and the row below. */
    private List<JobsDataPacket.RankRow> weeklyRowsToShow(int fit) {
        List<JobsDataPacket.RankRow> all = data.weekly();
        // The list itself is returned, and subList below is a view of it, so callers must not
        // change what they get.
        if (all.size() <= fit) return all;
        int you = -1;
        for (int i = 0; i < all.size(); i++) if (all.get(i).you()) { you = i; break; }
        // This also covers you = -1 when you are not on the board, so the top rows are shown.
        if (you < fit) return all.subList(0, fit);
        int from = Math.max(0, you - 1);
        // When yours is the last row the tail has only two rows, leaving one more slot for the
        // head.
        int to = Math.min(all.size(), you + 2);
        List<JobsDataPacket.RankRow> tail = all.subList(from, to);
        // The head fills what the tail leaves. For example, fit 5, 20 rows, yours at index 12: the
        // tail is rows 11 to 13 and the head is rows 0 and 1. Capping at from stops the head
        // overlapping the tail.
        int head = Math.max(0, Math.min(from, fit - tail.size()));
        List<JobsDataPacket.RankRow> out = new ArrayList<>(all.subList(0, head));
        out.addAll(tail);
        // Trims from the front when the head and tail overflow. For example, fit 2 with yours in
        // the middle keeps only yours and the row below.
        return out.size() > fit ? out.subList(out.size() - fit, out.size()) : out;
    }

    /** Your rank on the race board, or 0 when you are not on it. */
    private int yourRaceRank() {
        // The first row marked as yours wins. 0 means not on the board, since real ranks start at
        // 1.
        for (JobsDataPacket.RaceStat r : ex().raceLeaders()) if (r.you()) return r.rank();
        return 0;
    }

    /**
     * Same rule as the race board: the first row marked as yours, or 0 when absent.
     */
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
        JobsDraw.ts(g, field_22793, "+" + b.total() + "%", x, y + 9, 2.4f, -7875786, true, true);
        int barX = x + 110, barW = 216;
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

        g.method_25294(x, ry + 2, x + 356, ry + 3, 868863710);
        ry += 6;
        JobsDraw.ts(g, field_22793, "TOTAL", x + 14, ry + 2, 0.7f, -1052164, false, true);
        JobsDraw.ts(g, field_22793, "+" + b.total() + "%", x + 96, ry + 2, 0.8f, -7875786, false, true);
        JobsDraw.ts(g, field_22793, "server cap +" + b.cap() + "%", x + 140, ry + 3, 0.55f, -5854513, false, false);
        if (b.capped()) {
            // The overflow the cap removed. For example, a raw total of 140 against a cap of 100
            // reads "+40% wasted by the cap".
            JobsDraw.tsR(g, field_22793, "+" + (b.rawTotal() - b.total()) + "% wasted by the cap", x + 356 - 6, ry + 3, 0.58f, -75955, false, true);
        }

        // The event multiplier, applied on top of the capped bonus.
        ry += 14;
        g.method_25294(x, ry, x + 356, ry + 1, 583651038);
        ry += 4;
        // The multiplier arrives as a percentage: 150 becomes x1.5. It only counts as live above
        // 100, so exactly x1.0 is shown dimmed.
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
            JobsDraw.pill(g, x + 356 - aw, ry, aw, 10, JobsDraw.fade(-7875786, 0.6f + 0.4f * JobsDraw.pulse(900)));
            JobsDraw.ts(g, field_22793, "LIVE", x + 356 - aw + 4, ry + 2, 0.55f, -15322358, false, true);
        }
        ry += 16;
        JobsDraw.ts(g, field_22793, "Events and races multiply outside the cap. The cap stops permanent", x, ry, 0.55f, -8683602, false, false);
        JobsDraw.ts(g, field_22793, "progression compounding forever; one hour of an event is allowed to break it.", x, ry + 8, 0.55f, -8683602, false, false);

        // An example with today's numbers, so the percentage is concrete.
        ry += 20;
        long base = b.exampleBase();
        // Worked example: base 1000 with +25% gives 1250, and a x1.5 event gives 1875. Rounding
        // happens at each step.
        long withBonus = base + Math.round(base * (b.total() / 100.0));
        // Floored at 1.0 so an event below x1.0 never lowers the example. The event step is only
        // shown when live anyway.
        long withEvent = Math.round(withBonus * Math.max(1.0, ev));
        g.method_25294(x, ry, x + 356, ry + 16, 570425344);
        JobsDraw.outline(g, x, ry, 356, 16, 583651038);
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
        // Each stream keys its own animated bar by label, so the three bars do not share state.
        JobsDraw.bar(g, barX, y + 3, barW, 6, barOf("bonus" + label,
                cap <= 0 ? 0f : (float) value / cap), colour);
        // The note gets the width left after the bar: 356 - 132 - 70 - 8 = 146.
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, note, 0.55f, 356 - (barX - x) - barW - 8),
                barX + barW + 6, y + 3, 0.55f, -5854513, false, false);
        // Rows are 14 apart. The caller chains the returned y into the next row.
        return y + 14;
    }

    /** A short announcement that slides in and fades out. */
    private void renderToast(class_332 g, int px, int py) {
        if (toast.isEmpty()) return;
        float p = JobsDraw.clamp01((class_156.method_658() - toastAt) / 2600f);
        // The toast lasts 2600 on the same clock as toastAt. Once over, it is cleared so later
        // frames return early.
        if (p >= 1f) { toast = ""; return; }
        // Slides in over the first 180. It fades over the last fifth of its life, 0.8 to 1.0 of p.
        float in = JobsDraw.clamp01((class_156.method_658() - toastAt) / 180f);
        float out = p > 0.8f ? (p - 0.8f) / 0.2f : 0f;
        float alpha = 1f - out;
        int tw = Math.round(JobsDraw.w(field_22793, toast, 0.75f)) + 20;
        // Centred on the 372-wide panel.
        int tx = px + (372 - tw) / 2;
        // Slides down into place as it appears.
        int ty = py + 20 + 6 - Math.round((1f - JobsDraw.easeOutBack(in)) * 14);
        int bg = toastKind == 0 ? -13741040
                : toastKind == 1 ? -10871007 : -13947310;
        JobsDraw.pill(g, tx, ty, tw, 15, JobsDraw.fade(bg, alpha * 0.95f));
        JobsDraw.outline(g, tx, ty, tw, 15, JobsDraw.fade(toastKind == 0
                ? -7875786 : toastKind == 1 ? -2537397 : -8683602, alpha * 0.8f));
        JobsDraw.tsC(g, field_22793, toast, tx + tw / 2f, ty + 4, 0.75f, JobsDraw.fade(-1052164, alpha), false, false);
    }

    private void setTab(int next) {
        // Reselecting the open tab sends nothing, plays no sound and keeps its overlays.
        if (next == tab) return;
        tab = clampTab(next);
        tabChangedAt = class_156.method_658();
        // Leaving a tab drops its overlays.
        rosterOpen = false;
        infoRace = "";
        selectedTask = "";
        infoEvent = "";
        clearAsk();
        // Runs before clearPending below, while the dialog is still pending, so the server hears
        // of the dismissal as it does on cancel.
        if (confirming()) send(18, "");
        clearPending();
        JobsSounds.play(JobsSounds.TAB);
        // Tell the server which tab is open.
        send(0, String.valueOf(tab));
    }

    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        // Only left clicks are handled, and only once data has arrived. Everything else goes to
        // the base screen.
        if (button != 0 || data == null) return super.method_25402(rawX, rawY, button);
        // The rest of this method works in unmapped coordinates, so every hit box matches the
        // drawn layout.
        double mouseX = unmapX(rawX);
        double mouseY = unmapY(rawY);
        int px = panelX(), py = panelY(), by = py + 20;

        // The confirmation dialog takes every click. Its confirm button only
        // fires once the dialog has been open for a moment; a click on cancel
        // or outside the dialog cancels.
        if (confirming()) {
            int w = 250, h = 118;
            int cx = px + (372 - w) / 2, cy = py + 46;
            int bw = 104, byy = cy + h - 26;
            if (JobsDraw.in(mouseX, mouseY, cx + w - 12 - bw, byy, bw, 20)) {
                // Clicks on confirm before the dialog has been open for 450 are swallowed. They
                // neither confirm nor cancel.
                if (class_156.method_658() - pendingSince > 450) {
                    // A rebirth wins over a swap or release. A swap sends "job|evict", a release
                    // only the job to let go.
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
            // The cancel button falls through to the cancel code below. Any other click inside the
            // dialog is swallowed.
            if (JobsDraw.in(mouseX, mouseY, cx + 12, byy, bw, 20)) { /* fall to CANCEL */ }
            else if (JobsDraw.in(mouseX, mouseY, cx, cy, w, h)) return true;
            clearPending();
            send(18, "");
            JobsSounds.play(JobsSounds.CLICK, 0.92f);
            return true;
        }
        // An open question dialog takes all clicks after the confirmation dialog and before any
        // card.
        if (asking()) return askClicked(mouseX, mouseY, px, py);

        // The event card: its close button or a click outside closes it.
        if (!infoEvent.isEmpty() && tab == 4) {
            // The card slides 12 down to its place over 220. Shifting the pointer by the same
            // amount keeps hit-testing on the drawn card mid-animation.
            double my = mouseY
                    - (1f - JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - eventOpenedAt) / 220f))) * 12;
            int ix = infoX(px), iy = infoY(py);
            if (JobsDraw.in(mouseX, my, ix + 300 - 17, iy + 6, 12, 12)
                    || !JobsDraw.in(mouseX, my, ix, iy, 300, 244)) {
                infoEvent = "";
                JobsSounds.play(JobsSounds.CLICK, 0.92f);
            }
            return true;
        }

        // The race info card, checked before the RACES tab's own clicks so a
        // click never reaches what lies beneath it. Its close button or a click
        // outside closes it; a click inside does nothing.
        if (!infoRace.isEmpty() && tab == 3) {
            int ix = infoX(px), iy = infoY(py);
            double my = mouseY
                    - (1f - JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - infoOpenedAt) / 220f))) * 12;
            if (JobsDraw.in(mouseX, my, ix + 300 - 17, iy + 6, 12, 12)
                    || !JobsDraw.in(mouseX, my, ix, iy, 300, 244)) {
                infoRace = "";
                JobsSounds.play(JobsSounds.CLICK, 0.92f);
            }
            return true;
        }

        // The task detail view takes precedence over the tab beneath it.
        if (!selectedTask.isEmpty() && tab == 1) {
            return taskDetailClicked(mouseX, mouseY, px, py);
        }

        // The race roster dialog: its close button or a click outside closes
        // it, and its button joins or leaves the race.
        if (rosterOpen && tab == 3) {
            int w = 230, h = 176;
            int x = px + (372 - w) / 2, y = py + 34;
            if (JobsDraw.in(mouseX, mouseY, x + w - 16, y + 5, 11, 11)
                    || !JobsDraw.in(mouseX, mouseY, x, y, w, h)) {
                rosterOpen = false;
                JobsSounds.play(JobsSounds.CLICK, 0.92f);
                return true;
            }
            JobsDataPacket.RaceDetail d = data.raceDetail();
            int bw = 120, bx = x + (w - bw) / 2, byy = y + h - 26;
            // The button does nothing without race detail. Leave is checked before join, so a race
            // that allows both is left.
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

        // The close button comes after every overlay, so it cannot be hit while a dialog or card
        // is open.
        if (JobsDraw.in(mouseX, mouseY, closeX(px), closeY(py), 12, 12)) {
            method_25419(); return true;
        }

        // Tabs.
        for (int i = 0; i < TAB_NAMES.length; i++) {
            // Tabs sit along the bottom of the body at by + 190. The first box hit wins.
            if (JobsDraw.in(mouseX, mouseY, tabX(px, i), by + 190, tabW(TAB_NAMES[i]), 13)) {
                setTab(i);
                return true;
            }
        }

        // Footer button: carries out the action its spec describes.
        int fx = px + 8, fy = by + 206;
        int fw = 356;
        int bx = fx + fw - 108, byy = fy + 6;
        if (JobsDraw.in(mouseX, mouseY, bx, byy, 100, 22)) {
            FooterSpec spec = footerSpec();
            if (spec.enabled()) {
                // Negative actions stay on the client. Only actions of 0 and up reach the server.
                if (spec.action() == -2) {
                    // Go to the BONUS tab.
                    setTab(6);
                } else if (spec.action() == -3) {
                    // Go to the TASKS tab.
                    setTab(1);
                } else if (spec.action() == -4) {
                    // Go to the RACES tab.
                    setTab(3);
                } else if (spec.action() == -5 && !spec.arg().isEmpty()) {
                    // Open the event card.
                    openEvent(spec.arg());
                } else if (spec.action() == 1 && !spec.arg().isEmpty()) {
                    // Take the named job, asking first when that is needed.
                    JobsDataPacket.JobRow job = jobOf(spec.arg());
                    // An unknown job id does nothing, but the click is still consumed.
                    if (job != null) takeOrAsk(job);
                } else if (spec.action() == 13 && !spec.arg().isEmpty()) {
                    // A rebirth goes through the confirmation dialog.
                    pendingRebirth = spec.arg();
                    pendingSince = class_156.method_658();
                    JobsSounds.play(JobsSounds.CLICK, 0.9f);
                } else if (spec.action() >= 0) {
                    // Any other action goes to the server, with a sound to match.
                    send(spec.action(), spec.arg());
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
        switch (tab) {
            case 0 -> {
                if (slotsClicked(mouseX, mouseY, px, by)) return true;
                // Toggle for the job bars.
                if (JobsDraw.in(mouseX, mouseY, px + 8, jobBarsY(by), barsToggleW(), 11)) {
                    toggleBars(); return true;
                }
                for (int i = 0; i < data.jobs().size(); i++) {
                    if (JobsDraw.in(mouseX, mouseY, jobCardX(px, i), by + 14 + 26, jobCardW(), 130)) {
                        JobsDataPacket.JobRow job = data.jobs().get(i);
                        // The first click selects a card; a second click on the
                        // selected card takes that job unless it is the current one.
                        if (job.id().equals(selectedJobId) && !job.current()) {
                            takeOrAsk(job);
                        } else {
                            selectedJobId = job.id();
                            JobsSounds.play(JobsSounds.CLICK);
                        }
                        return true;
                    }
                }
            }
            case 1 -> {
                if (tasksClicked(mouseX, mouseY, px, by)) return true;
            }
            case 2 -> {
                if (milestonesClicked(mouseX, mouseY, px, by)) return true;
            }
            case 3 -> {
                if (racesClicked(mouseX, mouseY, px, by)) return true;
            }
            case 4 -> {
                if (eventsClicked(mouseX, mouseY, px, by)) return true;
            }
            case 5 -> {
                // The board chips, in the order of RANK_TABS.
                int rx = px + 8, y = by + 8;
                for (int i = 0; i < RANK_TABS.length; i++) {
                    // Must match the chip widths used when drawing. Each chip is text width plus
                    // 14, with a 4 gap before the next.
                    int tw = Math.round(JobsDraw.w(field_22793, RANK_TABS[i], 0.62f)) + 14;
                    if (JobsDraw.in(mouseX, mouseY, rx, y, tw, 12)) {
                        // Switch locally and tell the server which board is shown.
                        rankMode = i;
                        JobsSounds.play(JobsSounds.CLICK, 0.97f);
                        // The board index sent is the RANK_TABS index, 0 to 3.
                        send(8, String.valueOf(i));
                        return true;
                    }
                    rx += tw + 4;
                }
                // On the champions board, a champion chip sends its job id to the server.
                if (rankMode == 0) {
                    int cx0 = px + 8, ty = y + 18;
                    int cw = chipW();
                    for (int i = 0; i < data.champions().size(); i++) {
                        if (JobsDraw.in(mouseX, mouseY, chipX(cx0, i), ty, cw, 14)) {
                            send(19, data.champions().get(i).jobId());
                            JobsSounds.play(JobsSounds.CLICK, 0.97f);
                            return true;
                        }
                    }
                }
            }
            default -> {}
        }
        // Clicks that hit nothing in the tab body reach the base screen.
        return super.method_25402(rawX, rawY, button);
    }
}
