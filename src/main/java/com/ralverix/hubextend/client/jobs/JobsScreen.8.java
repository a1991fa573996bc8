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

@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    private final long openedAt = class_156.method_658();
    private JobsDataPacket data;
    private int rankMode = 0;       // ranking modes: CHAMPIONS, WEEKLY, HALL, RACES
    private java.util.List<String> tip = null; // hover tooltip lines

    private static final String[] RANK_TABS =
            {"CHAMPIONS", "WEEKLY", "HALL OF FAME", "RACES"};

    /** The live event's standings board: ranked rows, top three highlighted, plus your own row. */
    private void renderEventBoard(class_332 g, int x, int y, int w, int h,
                                  JobsDataPacket.EventRow e) {
        // "standings" label + your own position on the right
        JobsDraw.ts(g, field_22793, "STANDINGS", x + 10, y, 0.6F, -75955, false, true);
        // A rank of zero or less means the viewer has no score in this event.
        if (e.yourRank() > 0) {
            JobsDraw.tsR(g, field_22793, "you: #" + e.yourRank() + "  \u00b7  "
                    + e.yourScore() + " pts", x + w - 10, y, 0.58F, -6887364, false, true);
        } else {
            JobsDraw.tsR(g, field_22793, "you have not scored yet",
                    x + w - 10, y, 0.55F, -8683602, false, false);
        }
        List<JobsDataPacket.RankRow> board = data.eventBoard();
        if (board.isEmpty()) {
            JobsDraw.tsC(g, field_22793, "Nobody has scored yet \u2014 be first.",
                    x + w / 2.0F, y + 16, 0.65F, -5854513, false, false);
            return;
        }
        int top = y + 12;
        int rowH = 12;
        // The first 12 px are taken by the header line. For example h = 100 gives (100-12)/12 = 7
        // rows, and the result is never below 1.
        int maxRows = Math.max(1, (h - 12) / rowH);
        // Make sure the viewer's own row is always visible: reserve the last
        // visible slot for them when they are ranked outside the top rows.
        java.util.List<JobsDataPacket.RankRow> rows =
                new java.util.ArrayList<>(board.subList(0, Math.min(board.size(), maxRows)));
        JobsDataPacket.RankRow mine = null;
        for (JobsDataPacket.RankRow r : board) if (r.you()) { mine = r; break; }
        // A replacement is needed only when the board is longer than maxRows, since a shorter
        // board is copied whole and already holds the viewer. With one slot the top row is kept
        // instead.
        if (mine != null && !rows.contains(mine) && maxRows >= 2) {
            // The last visible slot is overwritten, so the row it held is dropped, not pushed
            // down.
            rows.set(rows.size() - 1, mine);
        }
        int lastRank = 0;
        for (int i = 0; i < rows.size(); i++) {
            JobsDataPacket.RankRow r = rows.get(i);
            int ry = top + i * rowH;
            // A rank jump of more than one draws a dashed line above the row, for example #7
            // followed by #41. lastRank starts at 0, so the first row never gets one.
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
        // This returns null when no chip matches championJob. The podium and showcase then fall
        // back to the "tasks" unit and a generic title.
        for (JobsDataPacket.ChampionRow c : data.champions()) if (c.jobId().equals(jobId)) return c;
        return null;
    }

    /** Width of one job chip, shrunk so every chip fits one row. */
    private int chipW() {
        // The row spans 356 px with 3 px gaps. Five jobs give (356-12)/5 = 68. One job would give
        // 356 but is capped at 120, and the 28 floor wins over fitting when there are many jobs.
        int n = Math.max(1, data.champions().size());
        int per = (356 - (n - 1) * 3) / n;
        return Math.max(28, Math.min(120, per));
    }

    /**
     * This must use the same 3 px gap as chipW, or the chips drift out of line with the hover
     * boxes.
     */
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
            boolean active = c.jobId().equals(data.championJob());
            float hv = hoverOf("champ" + c.jobId(),
                    JobsDraw.in(mouseX, mouseY, cx, ty, cw, 14));
            JobsDraw.pill(g, cx, ty, cw, 14,
                    active ? -7875786 : JobsDraw.fade(-11907451, 0.4F + 0.35F * hv));
            JobsDraw.item(g, iconOf(c.icon()), cx + 10, ty + 7, 0.62F);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, c.jobName().toUpperCase(), 0.58F, cw - 22),
                    cx + 18, ty + 4, 0.58F, active ? -15322358 : JobsDraw.mix(-5854513, -1052164, hv),
                    false, active);
        }

        JobsDataPacket.ChampionRow sel = championRow(data.championJob());
        int py = ty + 14 + 6;
        // The panel runs from below the chip row to 6 px above by+190. Under 40 px nothing is
        // drawn, not even the cards.
        int ph = by + 190 - 6 - py;
        if (ph < 40) return; // no room below the chips
        int listW = 234;
        JobsDraw.card(g, x, py, listW, ph, false);
        JobsDraw.card(g, x + listW + 4, py, 118, ph, false);
        renderPodium(g, x, py, listW, ph, sel);
        renderShowcase(g, x + listW + 4, py, 118, ph, sel, delta);
    }

    /** Left panel: top workers of the selected job, row-by-row entrance. */
    private void renderPodium(class_332 g, int x, int y, int w, int h,
                              JobsDataPacket.ChampionRow sel) {
        List<JobsDataPacket.ChampionEntry> board = data.championBoard();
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
        // Each row takes 22 px plus a 2 px gap, measured from top to 6 px above the panel bottom.
        int maxRows = Math.max(1, (y + h - 6 - top) / (rowH + 2));
        long now = class_156.method_658();
        int shown = Math.min(board.size(), maxRows);
        // Keep the worker's own (non-podium) rank visible in the last slot.
        boolean gap = !board.isEmpty() && board.get(board.size() - 1).rank() != board.size();
        // Only when the board has more entries than slots does the last slot swap board[shown-1]
        // for that tail entry. Otherwise the tail entry already falls in the last slot.
        boolean liftTail = gap && board.size() > maxRows;
        for (int i = 0; i < shown; i++) {
            JobsDataPacket.ChampionEntry e = (liftTail && i == shown - 1)
                    ? board.get(board.size() - 1) : board.get(i);
            int ry = top + i * (rowH + 2);
            // Row i starts its entrance i*26 after openedAt and takes 240 to finish, clamped to
            // 0..1. Row 3 starts moving at 78 and arrives at 318.
            float sp = JobsDraw.clamp01((now - openedAt - i * 26L) / 240.0F);
            class_4587 pose = g.method_51448();
            // Every push must be matched by the pop at the end of the same iteration. A return or
            // continue between the two would leave the offset applied to later drawing.
            pose.method_22903();
            // The row slides in from 16 px to the left and rests at offset 0 once sp reaches 1.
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
                // At most three stars are drawn, whatever stars() returns.
                for (int st = 0; st < Math.min(e.stars(), 3); st++) {
                    JobsDraw.star(g, sx + st * 7, ry + 12, 8.0F, true);
                }
            }
            JobsDraw.tsR(g, field_22793, JobsDraw.num(e.value()), x + w - 10, ry + 7, 0.75F,
                    e.rank() == 1 ? -75955 : -1052164, false, true);
            pose.method_22909();
        }
        // The dashes sit just above the last slot. They are drawn on gap alone because in both
        // cases above the last slot holds the tail entry.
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
        // An entry with an empty player name counts as no champion and falls through to the NO
        // CHAMPION label.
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
        for (int i = 0; i < RANK_TABS.length; i++) {
            // The text is drawn at rx+7, so the extra 14 px gives equal padding on both sides. The
            // next tab starts 4 px further on.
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
        // These indices must follow RANK_TABS. 0 is champions, 1 weekly, 3 races, and index 2
        // (HALL OF FAME) falls through to the else branch.
        if (rankMode == 0) {
            renderChampions(g, px, x, ty, by, mouseX, mouseY, delta);
        } else if (rankMode == 1) {
            int listTop = ty;
            // The banner is 30 px tall plus a 4 px gap, so the list moves down 34 px.
            if (ex().secondsToWeeklyReset() > 0L || !ex().weeklyPrizes().isEmpty()) {
                renderWeeklyBanner(g, x, ty, mouseX, mouseY);
                listTop = ty + 34;
            }
            if (data.weekly().isEmpty()) {
                JobsDraw.tsC(g, field_22793, "Nobody has scored this week \u2014 the top spots are open.",
                        px + 186.0F, listTop + 30, 0.75F, -5854513, false, false);
                return;
            }
            // Rows are 15 px apart. With listTop = by+60, (190-4-60)/15 = 8 rows. At least one row
            // is always requested.
            List<JobsDataPacket.RankRow> rows = weeklyRowsToShow(Math.max(1, (by + 190 - 4 - listTop) / 15));
            int lastRank = 0;
            for (int i = 0; i < rows.size(); i++) {
                JobsDataPacket.RankRow r = rows.get(i);
                int ry = listTop + i * 15;
                // dashed divider where ranks are skipped
                if (lastRank > 0 && r.rank() > lastRank + 1) {
                    for (int dx = 0; dx < 332; dx += 6)
                        g.method_25294(x + 12 + dx, ry - 1, x + 15 + dx, ry, 1154076382);
                }
                lastRank = r.rank();
                if (r.you()) {
                    g.method_25294(x, ry, x + 356, ry + 14, 864539446);
                    JobsDraw.outline(g, x, ry, 356, 14, JobsDraw.fade(-7875786, 0.6F));
                } else {
                    g.method_25294(x, ry, x + 356, ry + 14, i % 2 == 0 ? 570425344 : 285212672);
                }
                JobsDraw.ts(g, field_22793, "#" + r.rank(), x + 6, ry + 4, 0.65F,
                        r.rank() <= 3 ? -75955 : -5854513, false, r.rank() <= 3);
                JobsPlayers.head(g, JobsPlayers.parse(r.uuid()), r.player(), x + 26, ry + 2, 10.0F);
                JobsDraw.ts(g, field_22793, r.player(), x + 40, ry + 4, 0.7F,
                        r.you() ? -6887364 : -1052164, false, r.you());
                JobsDraw.ts(g, field_22793, JobsDraw.num(r.value()) + " pts", x + 170, ry + 4, 0.65F,
                        -5854513, false, false);
                if (r.bonusPercent() > 0) {
                    chip(g, x + 356 - 6, ry + 3, "+" + r.bonusPercent() + "% pay", -75955, -12964352, false);
                }
            }
        } else if (rankMode == 3) {
            renderRaceHall(g, px, x, ty, by);
        } else {
            if (data.hall().isEmpty()) {
                JobsDraw.tsC(g, field_22793, "No month has closed yet.", px + 186.0F, ty + 50, 0.75F,
                        -5854513, false, false);
                return;
            }
            // The hall shows at most 10 months and also stops at the first row that would pass
            // by+186.
            for (int i = 0; i < Math.min(data.hall().size(), 10); i++) {
                JobsDataPacket.HallRow hrow = data.hall().get(i);
                int ry = ty + i * 15;
                if (ry + 13 > by + 190 - 4) {
                    return;
                }
                g.method_25294(x, ry, x + 356, ry + 13, i % 2 == 0 ? 570425344 : 285212672);
                JobsDraw.ts(g, field_22793, hrow.month(), x + 6, ry + 3, 0.62F, -5854513, false, false);
                JobsDraw.ts(g, field_22793, hrow.jobName(), x + 70, ry + 3, 0.62F, -8683602, false, false);
                JobsDraw.ts(g, field_22793, hrow.player(), x + 150, ry + 3, 0.7F, -1052164, false, true);
                JobsDraw.tsR(g, field_22793, JobsDraw.money(hrow.prize()), x + 356 - 8, ry + 3, 0.62F,
                        -7875786, false, false);
            }
        }
    }

    /** The weekly-contest banner at the top of the WEEKLY tab: the bonus ladder
     *  for the contest job, a countdown to the weekly reset, and the reset label
     *  in server time. */
    private void renderWeeklyBanner(class_332 g, int x, int y, int mouseX, int mouseY) {
        JobsDataPacket.Extras e = ex();
        g.method_25294(x, y, x + 356, y + 30, 872339277);
        JobsDraw.outline(g, x, y, 356, 30, JobsDraw.fade(-75955, 0.5F));
        JobsDraw.ts(g, field_22793, "TOP WEEKLY RANKINGS AWARD YOU A BONUS PAY",
                x + 7, y + 5, 0.68F, -75955, false, true);
        // the bonus ladder for the first three places
        StringBuilder sb = new StringBuilder();
        List<Integer> prizes = e.weeklyPrizes();
        // The banner ladder shows only the first three places and skips prizes of zero or less.
        // The tooltip lists every positive prize.
        for (int i = 0; i < Math.min(3, prizes.size()); i++) {
            if (prizes.get(i) <= 0) continue;
            if (sb.length() > 0) sb.append("  \u00b7  ");
            sb.append('#').append(i + 1).append(" +").append(prizes.get(i)).append('%');
        }
        // An empty job name falls back to "that job" in both the banner and the tooltip.
        String job = e.weeklyJobName().isEmpty() ? "that job" : e.weeklyJobName();
        // Prizes [10, 5, 0] give "#1 +10%  ·  #2 +5%  pay on ...". With no positive prize the line
        // starts with the plain word "Bonus".
        String line = (sb.length() == 0 ? "Bonus" : sb + "  pay")
                + " on " + job + " for the whole next week";
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, line, 0.58F, 260.0F),
                x + 7, y + 17, 0.58F, -1052164, false, false);
        // countdown, right side
        int rx = x + 356 - 7;
        JobsDraw.tsR(g, field_22793, "ENDS IN", rx, y + 3, 0.5F, -8683602, false, true);
        long left = weeklyLeft();
        // Below 3600 the countdown pulses between two colours instead of staying solid.
        JobsDraw.tsR(g, field_22793, longDuration(left), rx, y + 10, 0.85F,
                left < 3600L ? JobsDraw.mix(-75955, -2537397, JobsDraw.pulse(700L)) : -75955, false, true);
        if (!e.weeklyResetLabel().isEmpty()) {
            JobsDraw.tsR(g, field_22793, e.weeklyResetLabel() + " server time", rx,
                    y + 21, 0.48F, -5854513, false, false);
        }
        if (JobsDraw.in(mouseX, mouseY, x, y, 356, 30)) {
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

}
