package com.ralverix.hubextend.client.jobs;
import com.ralverix.customjobstask.packets.JobsDataPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * The jobs screen, drawn with {@link JobsDraw}.
 */
@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437
{

    /**
     * Read once, when the screen is built; the milestone rows time their staggered slide-in from
     * this.
     */
    private final long openedAt = class_156.method_658();

    private JobsDataPacket data;

    /** Which race the info window is showing, "" when it is closed. */
    private String infoRace = "";
    /** When the info window started opening, for its own little slide-in. */
    private long infoOpenedAt = 0L;
    /** The selected task, "" when none is selected. */
    private String selectedTask = "";

    /** The tooltip to draw this frame. */
    private List<String> tip = null;

    /** The milestone ladder of the current job, with the rebirth strip under it. */
    private void renderMilestones(class_332 g, int px, int by, int mouseX, int mouseY) {
        if (data.milestones().isEmpty()) {
            JobsDraw.tsC(g, field_22793, "Take a job to see its milestones.", px + 186, by + 80, 0.8f, 0xFFA6AACF, false, false);
            return;
        }
        int x = px + 8;
        int w = 356;
        int rowH = 24;
        int ty = by + 10;
        long now = class_156.method_658();

        // Rows are 28 apart (24 plus a 4 gap), and 28 is kept free at the bottom for the rebirth
        // strip. With by = 0 and ty = 10 this gives (190 - 28 - 10) / 28 = 5 rows. The result is
        // never less than 1.
        int maxRows = Math.max(1, (by + 190 - 28 - ty) / (rowH + 4));
        int shownRows = Math.min(data.milestones().size(), maxRows);
        for (int i = 0; i < shownRows; i++) {
            JobsDataPacket.MilestoneRow m = data.milestones().get(i);
            int ry = ty + i * (rowH + 4);
            // Each row starts its slide 26 later than the one above and finishes 240 after its
            // start. Row 3 begins at 78 and is in place at 318. The time is measured from
            // openedAt, so the rows slide in only when the screen first opens.
            float sp = JobsDraw.clamp01((now - openedAt - i * 26L) / 240f);
            class_4587 pose = g.method_51448();
            pose.method_22903();
            // Each row starts 18 to the left and eases to 0.
            pose.method_46416((1 - JobsDraw.easeOut(sp)) * -18, 0, 0);

            boolean done = m.claimed();
            boolean ready = m.claimable();
            boolean hov = JobsDraw.in(mouseX, mouseY, x, ry, w, rowH);
            // The small connector below a row is drawn for every row but the last, green once that
            // row is claimed.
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

            // An amount of 0 or less shows a full bar and avoids dividing by zero. The fill is
            // capped at 1 when progress passes the amount.
            float target = m.amount() <= 0 ? 1 : Math.min(1, (float) m.progress() / m.amount());
            JobsDraw.bar(g, x + 180, ry + (rowH - 6) / 2, 70, 6,
                    barOf("ms" + m.id(), target), done ? 0xFF87D336 : (ready ? 0xFFFED74D : 0xFF5A5E96));

            // The rewards of this milestone, one chip each, right to left.
            int rx = x + w - 6;
            int chipY = ry + 12;
            if (!m.title().isEmpty()) {
                // Each call returns the right edge for the next chip, so chips stack leftward in
                // this order.
                rx = chip(g, rx, chipY, "\"" + m.title() + "\"", 0xFFE8E6DA, 0xFF3A3A2E, done);
            }
            if (m.rewardExtraSlots() > 0) {
                rx = chip(g, rx, chipY, "+" + m.rewardExtraSlots() + " daily task", 0xFFB9A8E8, 0xFF241A44, done);
            }
            if (m.rewardPayoutPercent() > 0) {
                rx = chip(g, rx, chipY, "+" + m.rewardPayoutPercent() + "% pay", 0xFFFED74D, 0xFF3A2E00, done);
            }
            if (m.rewardMoney() > 0) {
                // The money chip goes on a higher line (ry + 3), so its return value is not used
                // to move rx.
                chip(g, rx, ry + 3, JobsDraw.money(m.rewardMoney()), 0xFF87D336, 0xFF16330A, done);
            }
            // Pops the push made at the top of this iteration; every row must pop before the next
            // pushes.
            pose.method_22909();
        }

        // The strip starts 2 below the last shown row. With 5 rows it lands at by + 152, which
        // passes the room check in renderRebirthPanel (152 + 24 < 186).
        renderRebirthPanel(g, x, ty + shownRows * (rowH + 4) + 2, by, mouseX, mouseY);
    }

    /** Where the REBIRTH button starts, left of the stars. */
    private int rebirthButtonX(int x, JobsDataPacket.Rebirth r) {
        int max = Math.max(1, r == null ? 1 : r.maxStars());
        // Must match the star layout in renderRebirthPanel: up to five stars sit 10 apart with the
        // rightmost at x + 322, and more than five become a "stars / max" label in the last 50.
        // For example, max 3 puts the leftmost star at x + 302, so the 66-wide button starts at x
        // + 232 and ends 4 short of it.
        int starsLeftEdge = max <= 5 ? x + 356 - 34 - 10 * (max - 1) : x + 356 - 50;
        return starsLeftEdge - 66 - 4;
    }

    /**
     * The strip under the milestones ladder: what a rebirth gives and costs, the stars, and the
     * button. Not drawn when there is no rebirth info or no room left under the ladder.
     */
    private void renderRebirthPanel(class_332 g, int x, int ry, int by, int mouseX, int mouseY) {
        JobsDataPacket.Rebirth r = data.rebirth();
        int w = 356;
        int h = 24;
        // The strip is skipped when it would reach within 4 of the bottom edge at by + 190.
        if (r == null || ry + h >= by + 190 - 4) {
            return;
        }

        // State 0 means a rebirth can be done now and 4 means every star is used. Any other state
        // draws the strip faded with neither the button nor "USED".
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
            // Chips are added in priority order. Once one does not fit, it and every later chip
            // are dropped.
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

        // While the pointer is on the button, the strip tooltip is held back. The button only
        // counts as hovered when a rebirth is possible, since it is drawn only then.
        boolean overBtn = can && JobsDraw.in(mouseX, mouseY, rebirthButtonX(x, r), ry + 4, 66, 16);
        // No strip tooltip while a task is selected.
        if (!overBtn && JobsDraw.in(mouseX, mouseY, x, ry, w, h) && selectedTask.isEmpty()) {
            List<String> lines = new ArrayList<>();
            lines.add("Rebirth " + (r.jobName().isEmpty() ? "" : "· " + r.jobName()));
            if (r.percentPerStar() > 0) {
                lines.add("+ A permanent star: +" + r.percentPerStar() + "% pay on this job, forever.");
            }
            // grantsSlot decides whether the slot line appears at all. rebirthGivesSlot decides
            // which of the two wordings it uses.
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

        // Negative stars count as 0, and at least one star slot is shown.
        int stars = Math.max(0, r.stars());
        int max = Math.max(1, r.maxStars());
        if (max <= 5) {
            for (int s = 0; s < max; s++) {
                JobsDraw.star(g, x + w - 34 - (max - 1 - s) * 10, ry + 6, 11, s < stars);
            }
        } else {
            JobsDraw.tsR(g, field_22793, stars + " / " + max, x + w - 10, ry + 8, 0.7f, 0xFFFED74D, false, true);
        }

        // The same x the hover test above used, so the drawn button and its hover area line up.
        int bx = rebirthButtonX(x, r);
        if (can) {
            boolean bh = JobsDraw.in(mouseX, mouseY, bx, ry + 4, 66, 16);
            JobsDraw.button(g, bx, ry + 4, 66, 16, 0xFFFED74D, 0xFF9A7A10, bh);
            JobsDraw.tsC(g, field_22793, "REBIRTH", bx + 33, ry + 8, 0.62f, 0xFF3A2E00, false, true);
        } else if (maxed) {
            JobsDraw.tsR(g, field_22793, "USED", bx + 66, ry + 8, 0.62f, JobsDraw.fade(0xFFFED74D, 0.8f), false, true);
        }
    }

    /** Draws a small chip right aligned to {@code rightX}; returns where the next chip to its left ends. */
    private int chip(class_332 g, int rightX, int y, String text, int bg, int ink, boolean dim) {
        int cw = Math.round(JobsDraw.w(field_22793, text, 0.6f)) + 8;
        int x = rightX - cw;
        JobsDraw.pill(g, x, y, cw, 9, dim ? JobsDraw.fade(bg, 0.45f) : bg);
        JobsDraw.ts(g, field_22793, text, x + 4, y + 2, 0.6f, dim ? JobsDraw.fade(ink, 0.7f) : ink, false, false);
        // The 3 here is the gap between chips. A 20-wide text gives a 28-wide chip and the next
        // chip ends 31 further left.
        return x - 3;
    }

    /*
     * The race info window, drawn on top of the screen.
     */

    private int infoX(int px) {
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
        JobsDataPacket.RaceDetail d = data.raceDetail();
        JobsDataPacket.RaceRow row = raceRow(infoRace);
        // The race is gone from the list, so the window closes itself.
        if (row == null) {
            infoRace = "";
            return;
        }
        // The detail may still belong to another race; then it is drawn as loading.
        if (d == null || !d.id().equals(infoRace)) {
            d = null;
        }

        int w = 300;
        int h = 244;
        int x = infoX(px);
        int y = infoY(py);

        // The backdrop fades in and the window slides up into place.
        long age = class_156.method_658() - infoOpenedAt;
        // The slide and fade are complete after 220.
        float p = JobsDraw.easeOut(JobsDraw.clamp01(age / 220f));
        // The black backdrop's alpha rises from 0 to 170 with p. It is 372 wide so the 300-wide
        // window at px + 36 sits centred in it.
        g.method_25294(px, py, px + 372, py + 20 + 240, (int) (170 * p) << 24);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, (1 - p) * 12, 0);

        g.method_25296(x, y, x + w, y + h, 0xFF4A4E85, 0xFF383B68);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(0xFFEFF1FC, 0.45f), 2);

        // The title and the badges sit on one line: the name gets what is left after the chips.
        int chipRoom = 26 + Math.round(JobsDraw.w(field_22793, row.modeLabel(), 0.6f)) + 11
                + ("every day".equals(row.daysLabel()) ? 0 : Math.round(JobsDraw.w(field_22793, row.daysLabel(), 0.6f)) + 11);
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
        String when = switch (row.state()) {
            case 1 -> "Starts in " + JobsDraw.duration(row.seconds());
            case 2 -> "Ends in " + JobsDraw.duration(row.seconds());
            case 3 -> "Full — starts in " + JobsDraw.duration(row.seconds());
            default -> row.seconds() >= 0 ? "Next in " + JobsDraw.duration(row.seconds()) : row.note();
        };
        JobsDraw.tsR(g, field_22793, when, x + w - 10, y + 22, 0.62f,
                row.state() == 2 ? 0xFF87D336 : 0xFFFED74D, false, true);

        int ly = y + 36;
        for (String line : d == null ? List.<String>of() : d.description()) {
            // Description lines start at y + 36 and step by 10, so at most three are drawn (36,
            // 46, 56) before the objectives.
            if (ly > y + 60) {
                break;
            }
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, line, 0.62f, w - 20), x + 10, ly, 0.62f, 0xFFD8D3F0, false, false);
            ly += 10;
        }

        // How it is scored, one objective per line.
        ly = Math.max(ly + 4, y + 62);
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
        if (d != null) {
            if (row.state() == 2) {
                renderRaceBoard(g, x, by, w, y + h - by - 8, d);
            } else {
                JobsDraw.tsC(g, field_22793, row.signupRace()
                        ? "Sign up when the sheet opens — " + d.minPlayers() + " needed to start."
                        : "No sign-up. Everyone is in when it starts.", x + w / 2, by + 10, 0.65f, 0xFFA6AACF, false, false);
                // The signed-up count is shown only in states 1 and 3; the maximum is left out
                // when it is 0 or less.
                if (row.state() == 1 || row.state() == 3) {
                    JobsDraw.tsC(g, field_22793, d.entrants() + (d.maxPlayers() > 0 ? " / " + d.maxPlayers() : "") + " signed up",
                            x + w / 2, by + 24, 0.85f, 0xFFFED74D, true, true);
                }
            }
        }

        // Pops the push made before the window was drawn. The early return above comes before that
        // push, so it needs no pop.
        pose.method_22909();
    }

    /**
     * The prizes of a race, or a placeholder while the race detail is still loading.
     */
    private void renderPrizeRow(class_332 g, int x, int y, int w, int mouseX, int mouseY, boolean loading) {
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
        int limit = x + w - 10;
        int shown = 0;
        List<String> tipLines = new ArrayList<>();
        tipLines.add(tipTitle);
        for (String p : prizes) {
            int bar = p.indexOf('|');
            // Without a "|" the place is empty and the whole string is the prize.
            String place = bar < 0 ? "" : p.substring(0, bar);
            String what = bar < 0 ? p : p.substring(bar + 1);
            tipLines.add(place.startsWith("#")
                    ? place + ":  " + what
                    : "Everyone with " + place + ":  " + what);
            String text = place + " " + what;
            // Places #1 to #3 have their own colours, lower ranks share one, and a place without
            // "#" is green.
            int bg = switch (place) {
                case "#1" -> 0xFFFED74D;
                case "#2" -> 0xFFD6D9E6;
                case "#3" -> 0xFFE0A064;
                default -> place.startsWith("#") ? 0xFFB9A8E8 : 0xFF87D336;
            };
            int cw = Math.round(JobsDraw.w(field_22793, text, 0.6f)) + 8;
            // Reserve room for a "+N more" marker only if there really are more.
            boolean last = shown == prizes.size() - 1;
            int room = last ? limit : limit - 34;
            if (shown > 0 && cx + cw > room) {
                JobsDraw.ts(g, field_22793, "+" + (prizes.size() - shown) + " more", cx, y + 2, 0.55f, 0xFFA6AACF, false, false);
                break;
            }
            // The chip text is trimmed to the room left, less its 8 padding.
            cx = chipL(g, cx, y, JobsDraw.trim(field_22793, text, 0.6f, room - cx - 8), bg, 0xFF16141C);
            shown++;
        }
        if (JobsDraw.in(mouseX, mouseY, x + 6, y - 1, w - 12, 11)) {
            tip(mouseX, mouseY, tipLines.toArray(new String[0]));
        }
    }

    /** One label+value column of facts, returns where the next column starts. */
    private int fact(class_332 g, int x, int y, String label, String value) {
        JobsDraw.ts(g, field_22793, label, x, y, 0.5f, 0xFF7B7FAE, false, false);
        JobsDraw.ts(g, field_22793, value, x, y + 8, 0.68f, 0xFFEFF1FC, false, true);
        // Each column is as wide as the wider of its label and value, plus a 14 gap.
        return x + Math.max(Math.round(JobsDraw.w(field_22793, label, 0.5f)),
                Math.round(JobsDraw.w(field_22793, value, 0.68f))) + 14;
    }

    /**
     * The standings of a running race, in the info window, with your own rank on top.
     */
    private void renderRaceBoard(class_332 g, int x, int y, int w, int h, JobsDataPacket.RaceDetail d) {
        JobsDraw.ts(g, field_22793, "STANDINGS", x + 10, y, 0.6f, 0xFFFED74D, false, true);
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
        int maxRows = Math.max(1, (h - 12) / rowH);
        int lastRank = 0;
        for (int i = 0; i < Math.min(board.size(), maxRows); i++) {
            JobsDataPacket.RankRow r = board.get(i);
            int ry = top + i * rowH;

            // A dotted line where ranks are skipped.
            if (lastRank > 0 && r.rank() > lastRank + 1) {
                int dotsW = w - 24;
                // Dots 3 wide, every 6.
                for (int dx = 0; dx < dotsW; dx += 6) {
                    g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 0x44C9CEDE);
                }
            }
            // Only rows actually drawn update lastRank, so the first row never gets dots.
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

}
