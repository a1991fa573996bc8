package com.ralverix.hubextend.client.jobs;
import com.ralverix.customjobstask.packets.JobsDataPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    /**
     * Position in this array is the tab number: footerSpec switches on 0 to 5 and sends 6 to its
     * default branch. Reordering names changes which content each tab shows, and tab must stay
     * within 0..6 because it indexes this array.
     */
    private static final String[] TAB_NAMES = {"JOBS", "TASKS", "MILESTONES", "RACES", "EVENTS", "RANKING", "BONUS"};

    // Footer bar artwork.
    private static final class_2960 TEX_FOOTER = JobsDraw.eggmenu("footer_bar.png");

    private JobsDataPacket data;
    private int tab;
    private int rankMode = 0; // 0 job champions, 1 weekly contest, 3 race hall.
    private String selectedEvent = "";    // Events tab: which row the footer describes.

    // ----- Header: title left, stat pills right -----

    private void renderHeader(class_332 g, int px, int py, int mouseX, int mouseY) {
        JobsDataPacket.Header h = data.header();
        JobsDraw.ts(g, field_22793, TAB_NAMES[tab], px + 10, py + 6, 1.0f, 0xFF16141C, false, true);

        // Pills right to left from the close button: money, multiplier, then the contextual stat.
        int rx = closeX(px) - 4;
        String money = JobsDraw.money(h.money());
        // Text width plus 6px padding on each side.
        int mw = Math.round(JobsDraw.w(field_22793, money, 0.75f)) + 12;
        JobsDraw.pill(g, rx - mw, py + 5, mw, 11, 0xFFD8EFC0);
        JobsDraw.ts(g, field_22793, money, rx - mw + 6, py + 8, 0.75f, 0xFF3F6A22, false, true);
        rx -= mw + 4;

        // The multiplier pill pulses while an event multiplier is active.
        if (h.eventMultiplierPercent() > 100 || h.bonusPercent() > 0) {
            // An event multiplier is stored as a percent, so 150 is shown as "x1.5".
            String bonus = "+" + h.bonusPercent() + "%"
                    + (h.eventMultiplierPercent() > 100 ? "  x" + h.eventMultiplierPercent() / 100.0f : "");
            int bw = Math.round(JobsDraw.w(field_22793, bonus, 0.7f)) + 12;
            // Without an active event the fade factor stays at 1 and the pill does not pulse.
            float k = h.eventMultiplierPercent() > 100
                    ? (0.75f + 0.25f * JobsDraw.pulse(1400L)) : 1.0f;
            JobsDraw.pill(g, rx - bw, py + 5, bw, 11, JobsDraw.fade(0xFFFED74D, k));
            JobsDraw.ts(g, field_22793, bonus, rx - bw + 6, py + 8, 0.7f, 0xFF3A2E00, false, true);
            rx -= bw + 4;
        }

        // On the races tab, show how many races are live.
        if (tab == 3 && h.openRaces() > 0) {
            // This is the last pill in the row, so rx is not moved afterwards.
            String open = h.openRaces() + " live";
            int ow = Math.round(JobsDraw.w(field_22793, open, 0.7f)) + 14;
            JobsDraw.pill(g, rx - ow, py + 5, ow, 11, 0xFFD8EFC0);
            // A pulsing dot.
            g.method_25294(rx - ow + 5, py + 9, rx - ow + 8, py + 12,
                    JobsDraw.fade(0xFF67A529, 0.5f + 0.5f * JobsDraw.pulse(900L)));
            JobsDraw.ts(g, field_22793, open, rx - ow + 11, py + 8, 0.7f, 0xFF3F6A22, false, true);
        } else if (tab != 3 && !h.jobName().isEmpty()) {
            // On every other tab show the job instead.
            String who = h.jobName() + " \u00b7 Lv " + h.jobLevel();
            int ww = Math.round(JobsDraw.w(field_22793, who, 0.7f)) + 12;
            JobsDraw.pill(g, rx - ww, py + 5, ww, 11, 0xFFE4E7DB);
            JobsDraw.ts(g, field_22793, who, rx - ww + 6, py + 8, 0.7f, 0xFF4A4F3A, false, false);
        }

        int cx = closeX(px), cy = closeY(py);
        float hc = hoverOf("close", JobsDraw.in(mouseX, mouseY, cx, cy, 12, 12));
        JobsDraw.pill(g, cx, cy, 12, 12, JobsDraw.mix(0xFFE4E7DB, 0xFFD9484B, hc));
        JobsDraw.ts(g, field_22793, "x", cx + 3, cy + 2, 1.0f, JobsDraw.mix(0xFF4A4F3A, 0xFFFFFFFF, hc), false, true);
    }

    // ----- Tabs: flat labeled pills -----

    private int tabX(int px, int i) {
        // The whole tab row is centred in a 372px width. For example, a 300px total gives x = px +
        // 36.
        int total = 0;
        for (String name : TAB_NAMES) total += tabW(name);
        // Gaps of 4px go only between tabs, so there are one fewer than there are tabs.
        total += (TAB_NAMES.length - 1) * 4;
        int x = px + (372 - total) / 2;
        for (int k = 0; k < i; k++) x += tabW(TAB_NAMES[k]) + 4;
        return x;
    }

    private int tabW(String name) {
        return Math.round(JobsDraw.w(field_22793, name, 0.7f)) + 16;
    }

    private void renderTabs(class_332 g, int px, int by, int mouseX, int mouseY) {
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int x = tabX(px, i), wdt = tabW(TAB_NAMES[i]), y = by + 190;
            boolean active = i == tab;

            // Same pill shape for every tab; the active one is drawn brighter.
            float hv = hoverOf("tab" + i, JobsDraw.in(mouseX, mouseY, x, y, wdt, 13));
            if (active) {
                JobsDraw.pill(g, x, y, wdt, 13, 0xFF87D336);
                g.method_25294(x + 4, y + 5, x + 10, y + 8, 0xFF2E5410);
            } else {
                JobsDraw.pill(g, x, y, wdt, 13, JobsDraw.fade(0xFF4A4E85, 0.35f + 0.35f * hv));
                g.method_25294(x + 5, y + 6, x + 7, y + 8, JobsDraw.fade(0xFF7B7FAE, 0.6f + 0.4f * hv));
            }
            JobsDraw.ts(g, field_22793, TAB_NAMES[i], x + 12, y + 4, 0.7f,
                    active ? 0xFF16330A : JobsDraw.mix(0xFFA6AACF, 0xFFEFF1FC, hv), false, active);
            // Count badge on inactive tabs.
            String badge = "";
            // Only TASKS and RACES carry counts. The badge is skipped on the active tab and when
            // the count is zero.
            if (i == 1 && data.header().tasksLeft() > 0) badge = String.valueOf(data.header().tasksLeft());
            else if (i == 3 && data.header().openRaces() > 0) badge = String.valueOf(data.header().openRaces());
            if (!badge.isEmpty() && !active) {
                int bw = Math.round(JobsDraw.w(field_22793, badge, 0.6f)) + 5;
                // The badge sits over the tab's top-right corner, 1px past the right edge and 2px
                // above.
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
     * The action values used here are -1 for no action, 1 take job, 2 tasks, 3 claim, 4 join, 5
     * withdraw, 10 switch, 13 rebirth and 21 hand in. The negative values -2 to -5 are enabled
     * actions. A disabled spec always carries -1 or an action that cannot be triggered, because
     * hover and click depend on enabled.
     */
    private FooterSpec footerSpec() {
        JobsDataPacket.Header h = data.header();
        switch (tab) {
            // Name what the card is selected to show, so the footer and the card agree.
            case 0 -> {
                // This returns null only when the job list is empty.
                JobsDataPacket.JobRow sel = selectedJob();
                if (sel == null) {
                    return new FooterSpec("JOBS", "Pick one to see what it pays.", "JOBS",
                            String.valueOf(data.jobs().size()), "\u2014", "", 0xFF4A4E85, false, -1, "");
                }
                if (sel.current()) {
                    // The button stays, greyed and labelled.
                    return new FooterSpec(sel.name().toUpperCase(), sel.description(),
                            "DAILY TASKS", String.valueOf(sel.dailyTasks()),
                            "CURRENT JOB", "you already work this", 0xFF3A3D6E, false, -1, "");
                }
                return new FooterSpec(sel.name().toUpperCase(), sel.description(),
                        "DAILY TASKS", String.valueOf(sel.dailyTasks()),
                        "TAKE THIS JOB",
                        sel.switchCost() > 0 ? "switching costs " + JobsDraw.money(sel.switchCost()) : "free",
                        // A button the player cannot afford is darker and disabled.
                        sel.canAfford() ? 0xFF87D336 : 0xFF6B4A4A,
                        sel.canAfford(), 1, sel.id());
            }
            case 1 -> {
                int done = 0;
                for (JobsDataPacket.TaskRow t : data.tasks()) if (t.completed()) done++;
                // The total is never shown below the completed count.
                int total = Math.max(data.tasks().size(), done);
                boolean delivery = data.tasks().stream().anyMatch(t -> t.delivery() && !t.completed());
                // The shown job is not the current one: offer a switch to it.
                String shown = shownTaskJob();
                // A switch is offered only when nothing is waiting to be handed in, the shown job
                // is not the current one, more than one slot is held and the shown job has a slot.
                // A pending delivery always takes precedence.
                if (!delivery && !shown.isEmpty() && !shown.equals(h.jobId())
                        && heldSlots().size() > 1 && slotOf(shown) != null) {
                    return new FooterSpec(jobNameOf(shown).toUpperCase() + " \u00b7 NOT CURRENT",
                            "Its tasks only count while you work it.",
                            "COMPLETED", done + " / " + total, "SWITCH JOB",
                            "free \u00b7 nothing is lost", 0xFF87D336, true, 10, shown);
                }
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
            case 2 -> {
                // The next milestone is the first unclaimed one; with none left, the footer offers the rebirth.
                JobsDataPacket.MilestoneRow next = null;
                // The next milestone is the first unclaimed one in list order, whether or not it
                // is claimable.
                int claimed = 0;
                for (JobsDataPacket.MilestoneRow m : data.milestones()) {
                    if (m.claimed()) { claimed++; continue; }
                    if (next == null) next = m;
                }
                boolean ready = next != null && next.claimable();
                JobsDataPacket.Rebirth rb = data.rebirth();
                // This branch is also reached with an empty milestone list, since next then stays
                // null.
                if (next == null && rb != null && !rb.jobId().isEmpty()) {
                    // Only state 0 enables the button. States 1 and 4 get their own labels, and
                    // every other state reads NOT YET.
                    boolean can = rb.state() == 0;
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
                return new FooterSpec(
                        next == null ? "ALL CLAIMED" : "NEXT: " + next.text().toUpperCase(),
                        next == null ? "Every milestone in this job is yours." : (next.amount() - next.progress()) + " to go",
                        "CLAIMED", claimed + " / " + data.milestones().size(),
                        ready ? "CLAIM" : "KEEP GOING",
                        ready ? "it is ready" : "nothing ready yet",
                        ready ? 0xFF87D336 : 0xFF3A3D6E, ready, 3, next == null ? "" : next.id());
            }
            case 3 -> {
                JobsDataPacket.RaceDetail d = data.raceDetail();
                if (d == null || d.id().isEmpty()) {
                    return new FooterSpec("RACES", "Nothing scheduled.", "LIVE", "0",
                            "\u2014", "", 0xFF4A4E85, false, -1, "");
                }
                // A maxPlayers of 0 or less means there is no cap, so only the entrant count is
                // shown.
                String centre = d.maxPlayers() > 0 ? d.entrants() + " / " + d.maxPlayers() : String.valueOf(d.entrants());
                String sub = d.maxPlayers() > 0
                        ? Math.max(0, d.maxPlayers() - d.entrants()) + " places left"
                        : "open to all \u2014 no sign-up";
                // Sign-up races: withdraw or join.
                if (d.canLeave())
                    return new FooterSpec(d.name().toUpperCase(), sub, "IN", centre,
                            "WITHDRAW", "free before it starts", 0xFFD9484B, true, 5, d.id());
                if (d.canJoin())
                    return new FooterSpec(d.name().toUpperCase(), sub, "IN", centre,
                            "SIGN ME UP", d.entryFee() > 0 ? "entry " + JobsDraw.money(d.entryFee()) + ", charged at the start" : "free to enter",
                            0xFF87D336, true, 4, d.id());
                // Open races have no sign-up: playing is what scores.
                boolean open = !isSignupRace(d.id());
                // State 2 marks a running race.
                boolean running = d.state() == 2;
                if (open && running) {
                    String how = d.objectives().isEmpty() ? "just play"
                            : JobsDraw.trim(field_22793, d.objectives().get(0), 0.6f, 150);
                    return new FooterSpec(d.name().toUpperCase(),
                            d.entrants() == 0 ? "Nobody has scored yet \u2014 be first."
                                    : d.entrants() + (d.entrants() == 1 ? " player is scoring." : " players are scoring."),
                            "SCORING", centre, "NO SIGN-UP", how, 0xFF87D336, false, -1, "");
                }
                return new FooterSpec(d.name().toUpperCase(), sub, open ? "SCORING" : "IN", centre,
                        d.entered() ? "YOU ARE IN" : (open ? "OPEN TO ALL" : "NOT OPEN"),
                        d.entered() ? "good luck" : (open ? "no sign-up when it starts" : "wait for the next slot"),
                        0xFF3A3D6E, false, -1, "");
            }
            case 4 -> {
                // One event selected at a time, like the jobs tab.
                JobsDataPacket.EventRow ev = selectedEvent();
                if (ev == null) {
                    return new FooterSpec("EVENTS", "Nothing configured.", "EVENTS", "0",
                            "\u2014", "", 0xFF4A4E85, false, -1, "");
                }
                // State 1 is live. Any other state shows the schedule instead.
                boolean live = ev.state() == 1;
                String centre = live ? String.valueOf(ev.entrants())
                        : ev.today() ? "TODAY" : ev.daysLabel();
                String sub = live
                        ? JobsDraw.duration(ev.seconds()) + " left \u00b7 "
                                + (ev.yourRank() > 0 ? "you: #" + ev.yourRank() + ", " + ev.yourScore() + " pts"
                                : "you are not scoring yet")
                        : ev.timeLabel() + " \u00b7 " + ev.daysLabel()
                                + (ev.seconds() >= 0 ? " \u00b7 starts in " + JobsDraw.duration(ev.seconds()) : "");
                return new FooterSpec(ev.name().toUpperCase(), sub,
                        live ? "SCORING" : "RUNS", centre,
                        "DETAILS", live ? "board \u00b7 how to score" : "what it is \u00b7 prizes",
                        live ? 0xFF87D336 : 0xFF6E7BC8, true, -5, ev.id());
            }
            case 5 -> {
                // Champion board: the selected job's leaders.
                if (rankMode == 0) {
                    JobsDataPacket.ChampionRow sel = championRow(data.championJob());
                    // A rank of 0 means the player is not on the board, shown as a dash.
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
                    int mine = yourWeeklyRank();
                    JobsDataPacket.Extras e = ex();
                    // Prizes are listed by place starting at 1. The bounds check gives 0 for an
                    // unranked player or a place past the prize list.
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
                if (rankMode == 3) {
                    JobsDataPacket.Extras e = ex();
                    int mine = yourRaceRank();
                    return new FooterSpec("RACE HALL",
                            "You: " + e.yourRaceWins() + (e.yourRaceWins() == 1 ? " win" : " wins")
                                    + " \u00b7 " + e.yourRacePodiums() + " podiums \u00b7 " + e.yourRaceEntries() + " races",
                            "YOUR PLACE", mine == 0 ? "\u2014" : "#" + mine,
                            "RACES", "see what runs today",
                            0xFF87D336, true, -4, "");
                }
                // For any other rankMode this finds the best (smallest positive) rank across all
                // champion boards, and 0 if there is none.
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
                JobsDataPacket.Bonus b = data.bonus();
                return new FooterSpec("PAY MULTIPLIER", "Applies to every task you are paid for.",
                        "TOTAL", "+" + b.total() + "%", "BACK", "to your tasks",
                        0xFF87D336, true, -3, "");
            }
        }
    }

    private void renderFooter(class_332 g, int px, int by, int mouseX, int mouseY) {
        int fx = px + 8, fy = by + 206, fw = 356;
        JobsDraw.phs(g, TEX_FOOTER, fx, fy, fw, 34, 10, 2200, 172, 80);

        FooterSpec spec = footerSpec();
        JobsDraw.ts(g, field_22793, spec.title(), fx + 10, fy + 8, 0.9f, 0xFFEFF1FC, true, true);
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, spec.subtitle(), 0.65f, 190.0f),
                fx + 10, fy + 21, 0.65f, 0xFFA6AACF, false, false);

        // The 100px button ends 8px inside the footer's right edge. For example, with fw 356, bx
        // is fx + 248 and the button ends at fx + 348.
        int bx = fx + fw - 108, bw = 100, byy = fy + 6;

        // Middle column: the tab's own measure.
        int cx = bx - 46;
        JobsDraw.tsC(g, field_22793, spec.centreLabel(), cx, fy + 8, 0.6f, 0xFFA6AACF, false, false);
        JobsDraw.tsC(g, field_22793, spec.centreValue(), cx, fy + 16, 1.15f, 0xFFEFF1FC, true, true);

        // Disabled buttons never count as hovered, so they neither highlight nor lift.
        boolean hov = spec.enabled() && JobsDraw.in(mouseX, mouseY, bx, byy, bw, 22);
        // Lift the button by a pixel on hover.
        float hv2 = hoverOf("footerbtn", hov);
        // Rounding means the 1px lift appears once the hover fraction reaches 0.5.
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
     * Blends 30% toward opaque black and is used as the edge colour of an enabled button.
     */
    private static int darker(int argb) {
        return JobsDraw.mix(argb, 0xFF000000, 0.30f);
    }

    // ================================================================= Jobs tab

    private String selectedJobId = "";

    private static final int SLOTS_H = 26;
    private static final int JOB_CARD_H = 130;
    private static final int ASK_W = 262;
    private static final float ASK_SC = 0.62f;

    private JobsDataPacket.JobRow selectedJob() {
        // Fallback order is the explicitly selected id, then the current job, then the first job.
        for (JobsDataPacket.JobRow j : data.jobs()) if (j.id().equals(selectedJobId)) return j;
        for (JobsDataPacket.JobRow j : data.jobs()) if (j.current()) return j;
        return data.jobs().isEmpty() ? null : data.jobs().get(0);
    }

    // Cards share the panel width evenly, 4px apart.
    private int jobCardW() {
        // Math.max guards an empty list against division by zero, so one full-width card is
        // assumed.
        int n = Math.max(1, data.jobs().size());
        // Gaps are taken out first and the rest is split with integer division. For example, 3
        // jobs give (356 - 8) / 3 = 116px each.
        return (356 - (n - 1) * 4) / n;
    }

    private int jobCardX(int px, int i) {
        return px + 8 + i * (jobCardW() + 4);
    }

}
