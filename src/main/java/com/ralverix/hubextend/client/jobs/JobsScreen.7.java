package com.ralverix.hubextend.client.jobs;
import com.ralverix.customjobstask.packets.JobsDataPacket;
import com.ralverix.customjobstask.packets.JobsDataPacket.EventRow;
import com.ralverix.customjobstask.packets.JobsDataPacket.RaceDetail;
import com.ralverix.customjobstask.packets.JobsDataPacket.RaceRow;
import com.ralverix.customjobstask.packets.JobsDataPacket.RankRow;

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
    private String selectedEvent = "";
    private List<String> tip = null;
    private String infoEvent = "";
    private long eventOpenedAt = 0L;

    /** The day as a 24-hour strip: a tick per race start and a marker at the server's clock. */
    private void renderTimeline(class_332 g, int x, int y) {
        int h = 14;
        g.method_25294(x, y, x + 356, y + h, -13684136);
        JobsDraw.outline(g, x, y, 356, h, 583651038);
        for (int hour = 0; hour <= 24; hour += 6) {
            // Ticks at 0, 6, 12, 18 and 24 hours across 356 px, e.g. hour 6 at 89 px; the 24 tick
            // has no label, as it sits on the right edge.
            int hx = x + Math.round(356f * (hour / 24f));
            g.method_25294(hx, y, hx + 1, y + h, 868863710);
            if (hour < 24) {
                JobsDraw.ts(g, field_22793, String.format("%02d", hour), hx + 2, y + h - 6, 0.45f,
                        -8683602, false, false);
            }
        }
        for (RaceRow r : data.races()) {
            for (String slot : r.times().split("\\s+")) {
                int mins = parseClock(slot);
                if (mins < 0) continue;
                // Minutes map onto the same 356 px, e.g. 12:00 is 720 / 1440 * 356 = 178 px.
                int bx = x + Math.round(356f * (mins / 1440f));
                int bw = Math.max(3, 8);
                int colour = switch (r.state()) {
                    case 1, 2 -> -7875786;
                    case 3 -> -2537397;
                    case 4 -> -12302214;
                    default -> r.signupRace() ? -75955 : -9536568;
                };
                // A bar starting near midnight is clipped to the strip's right edge.
                g.method_25294(bx, y + 2, Math.min(x + 356, bx + bw), y + 8, colour);
            }
        }
        // Clamped to 0..1439 so the marker and its label stay on the strip.
        int nowMins = Math.max(0, Math.min(1439, serverClockMinutes()));
        int nx = x + Math.round(356f * (nowMins / 1440f));
        g.method_25294(nx - 1, y - 2, nx + 1, y + h + 2, -131849);
        JobsDraw.tsR(g, field_22793, "NOW " + String.format("%02d:%02d", nowMins / 60, nowMins % 60),
                x + 356, y - 8, 0.5f, -5854513, false, false);
    }

    /** "HH:MM" to minutes past midnight, or -1 when it is not a valid clock time. */
    private static int parseClock(String s) {
        int h, m;
        try {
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
        RaceDetail d = data.raceDetail();
        // No detail or an empty id means no race is open, so nothing is drawn.
        if (d == null || d.id().isEmpty()) return;

        int w = 230, h = 176;
        int x = px + (372 - w) / 2, y = py + 34;
        g.method_25294(px, py, px + 372, py + 20 + 240, -1442116324);
        g.method_25296(x, y, x + w, y + h, -11907451, -12763024);
        JobsDraw.frame(g, x, y, w, h, JobsDraw.fade(-1052164, 0.5f), 2);

        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, d.name().toUpperCase(), 0.85f, w - 80),
                x + 8, y + 7, 0.85f, -1052164, true, true);
        // State 2 counts down to the end; every other state counts down to the start.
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
        // At most 12 slots: two columns of six.
        int shown = Math.min(total, 12);
        int colW = (w - 20) / 2;
        for (int i = 0; i < shown; i++) {
            int rx = x + 10 + (i / 6) * colW, ry = y + 52 + (i % 6) * 15;
            // Filled is judged by the roster list, not by entrants, so slots beyond the sent names
            // read "free".
            boolean filled = i < d.roster().size();
            String name = filled ? d.roster().get(i) : "free";
            if (filled) g.method_25294(rx, ry, rx + colW - 6, ry + 13, -13420961);
            JobsDraw.outline(g, rx, ry, colW - 6, 13, 868863710);
            JobsDraw.ts(g, field_22793, String.format("%02d", i + 1), rx + 4, ry + 3, 0.6f,
                    filled ? -5854513 : -8683602, false, false);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, name, 0.65f, colW - 30), rx + 18, ry + 3, 0.65f,
                    filled ? -1052164 : -8683602, false, false);
        }
        // Counts entrants past the 12 slots shown, e.g. 15 entrants with no cap give "+3 more".
        if (d.entrants() > shown) {
            JobsDraw.tsC(g, field_22793, "+" + (d.entrants() - shown) + " more", x + w / 2f, y + 144, 0.55f,
                    -5854513, false, false);
        }

        int bw = 120;
        int bx = x + (w - bw) / 2;
        int byy = y + h - 26;
        if (!d.canJoin() && !d.canLeave()) {
            JobsDraw.tsC(g, field_22793, "Sign-up order. Only those in here score.", x + w / 2f, byy + 6, 0.6f,
                    -5854513, false, false);
        } else {
            boolean hov = JobsDraw.in(mouseX, mouseY, bx, byy, bw, 20);
            float hv = hoverOf("rosterbtn", hov);
            // When leaving is allowed it takes precedence over joining for both colour and label.
            int colour = d.canLeave() ? -2537397 : -7875786;
            // The button rises by the hover amount.
            JobsDraw.button(g, bx, byy - Math.round(hv), bw, 20, colour, darker(colour), hov);
            JobsDraw.tsC(g, field_22793, d.canLeave() ? "WITHDRAW" : "SIGN ME UP", bx + bw / 2f, byy + 6, 0.8f,
                    -1, true, true);
        }
    }

    private static final String[] RANK_TABS = {"CHAMPIONS", "WEEKLY", "HALL OF FAME", "RACES"};
    /**
     * Index of "RACES" in RANK_TABS.
     */
    private static final int RANK_RACES = 3;
    /**
     * These must match the state values sent in each EventRow.
     */
    private static final int EV_SCHEDULED = 0;
    private static final int EV_RUNNING = 1;
    private static final int EV_LATER = 2;
    private static final int EV_DONE = 3;
    private static final int CHIP_H = 14;
    private static final int SHOWCASE_W = 118;

    private EventRow liveEvent() {
        // Only the first running event is treated as live.
        for (EventRow e : data.events()) if (e.state() == EV_RUNNING) return e;
        return null;
    }

    /** The event picked by id, or the first one when nothing matches. */
    private EventRow selectedEvent() {
        if (data.events().isEmpty()) return null;
        for (EventRow e : data.events()) if (e.id().equals(selectedEvent)) return e;
        // Null only when there are no events at all.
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
        int gridTop = y;
        if (live != null) {
            renderEventBand(g, x, y, live, delta);
            // The 58 px band plus a 4 px gap.
            gridTop = y + 62;
        }

        List<EventRow> rest = new ArrayList<>();
        // Excludes the live event by id, so it is not drawn twice.
        for (EventRow e : data.events()) if (live == null || !e.id().equals(live.id())) rest.add(e);

        // Three columns with 4 px gaps: (356 - 8) / 3 = 116 px per card.
        int cols = 3, cardW = (356 - (cols - 1) * 4) / cols;
        int cardH = live != null ? 44 : 52;
        // Only as many rows as fit above the bottom of the panel
        int rowsFit = Math.max(1, (by + 190 - 6 - gridTop) / (cardH + 4));
        long now = class_156.method_658();
        for (int i = 0; i < Math.min(rest.size(), cols * rowsFit); i++) {
            EventRow e = rest.get(i);
            int cxx = x + (i % cols) * (cardW + 4), cyy = gridTop + (i / cols) * (cardH + 4);
            // Each card starts its 240 ms slide 26 ms after the previous one, from 16 px below its
            // place.
            float sp = JobsDraw.clamp01((now - openedAt - i * 26L) / 240f);
            class_4587 pose = g.method_51448();
            // Push and pop keep each card's slide offset from carrying over to the next card.
            pose.method_22903();
            pose.method_46416(0, (1f - JobsDraw.easeOut(sp)) * 16, 0);
            renderEventCard(g, cxx, cyy, cardW, cardH, e, mouseX, mouseY);
            pose.method_22909();
        }

    }

    /**
     * The running event, drawn as a full-width band with its top three.
     */
    private void renderEventBand(class_332 g, int x, int y, EventRow e, float delta) {
        int h = 58;
        g.method_25296(x, y, x + 356, y + h, -10864002, -12767120);
        JobsDraw.frame(g, x, y, 356, h, JobsDraw.fade(-75955, 0.55f + 0.45f * JobsDraw.pulse(1200L)), 2);

        JobsDraw.item(g, iconOf(e.icon()), x + 22, y + 26, 1.6f);

        JobsDraw.ts(g, field_22793, e.name().toUpperCase(), x + 40, y + 7, 0.95f, -75955, true, true);
        // multiplierPercent is divided as a float, so 150 reads "x1.5" and 125 reads "x1.25".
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
        int bx = x + 356 - boardW - 6;
        // The top three come from the packet's event board, not from the event row passed in.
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
            JobsDraw.tsR(g, field_22793, "nobody has scored yet", x + 356 - 8, y + 9, 0.58f,
                    JobsDraw.fade(-1052164, 0.60f), false, false);
        }

    }

    /** One event, one card. */
    private void renderEventCard(class_332 g, int x, int y, int cw, int ch, EventRow e, int mouseX, int mouseY) {
        boolean hov = JobsDraw.in(mouseX, mouseY, x, y, cw, ch);
        boolean off = e.state() == EV_DONE;
        float dim = off ? 0.50f : 1f;
        // Hover tips are suppressed while the info overlay is open.
        if (hov && infoEvent.isEmpty()) tip(mouseX, mouseY, e.name(), "Click to see what it is, how it scores and what it pays.");
        // A finished event gets no hover highlight.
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
        switch (e.state()) {
            case EV_SCHEDULED -> {
                JobsDraw.ts(g, field_22793, "in " + JobsDraw.duration(e.seconds()), x + 4, fy, 0.56f,
                        -7875786, false, true);
                JobsDraw.tsR(g, field_22793, e.jobName(), x + cw - 4, fy, 0.50f, -5854513, false, false);
            }
            case EV_LATER -> {
                JobsDraw.ts(g, field_22793, e.daysLabel(), x + 4, fy, 0.56f, -7366440, false, true);
                // A negative seconds value has no countdown, so a dash is shown.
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
        EventRow e = eventRow(infoEvent);
        if (e == null) {
            // Clearing the id closes the overlay once the event is gone from the latest packet;
            // the return comes before the pose push, so nothing is left to pop.
            infoEvent = "";
            return;
        }

        int x = infoX(px), y = infoY(py);
        // Eases from 0 to 1 over 220 ms after the overlay opens; the backdrop alpha, slide offset
        // and mouse shift all follow it.
        float p = JobsDraw.easeOut(JobsDraw.clamp01((class_156.method_658() - eventOpenedAt) / 220f));

        // Hit tests inside the overlay use this shifted mouse Y, because the pose below moves
        // everything down by the same (1 - p) * 12 while it slides in; without it the close button
        // and prize hover would be off by up to 12 px.
        int my = Math.round(mouseY - (1f - p) * 12f);
        // Only the alpha byte is set, so the backdrop is black fading to 170 of 255 opacity at p =
        // 1.
        g.method_25294(px, py, px + 372, py + 20 + 240, ((int) (170 * p)) << 24);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, (1f - p) * 12f, 0);

        boolean live = e.state() == EV_RUNNING;
        g.method_25296(x, y, x + 300, y + 244, -10864002, -12767120);
        JobsDraw.frame(g, x, y, 300, 244, JobsDraw.fade(-75955, live
                ? 0.55f + 0.45f * JobsDraw.pulse(1200L) : 0.45f), 2);

        JobsDraw.item(g, iconOf(e.icon()), x + 17, y + 14, 1.0f);

        // Reserve room for the chips so the title is trimmed short of them.
        int chipRight = x + 300 - 22;
        // The title width is computed before the chips are drawn: each chip present takes its text
        // width plus 11 px from the 256 px title budget.
        int chipRoom = 0;
        if (e.multiplierPercent() > 100) {
            String m = "x" + e.multiplierPercent() / 100f + " PAY";
            chipRoom += Math.round(JobsDraw.w(field_22793, m, 0.60f)) + 11;
        }
        // The "every day" label gets no chip.
        if (!"every day".equals(e.daysLabel())) {
            chipRoom += Math.round(JobsDraw.w(field_22793, e.daysLabel(), 0.60f)) + 11;
        }
        JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, e.name().toUpperCase(), 0.95f, 256 - chipRoom),
                x + 30, y + 8, 0.95f, -75955, true, true);

        boolean hx = JobsDraw.in(mouseX, my, x + 300 - 17, y + 6, 12, 12);
        g.method_25294(x + 300 - 17, y + 6, x + 300 - 5, y + 18, hx ? -8758624 : -12768162);
        JobsDraw.ts(g, field_22793, "x", x + 300 - 14, y + 8, 0.8f, hx ? -1052164 : -5854513, false, true);

        if (!"every day".equals(e.daysLabel())) {
            // Chips are laid right to left; chip returns the new right edge, so the pay chip sits
            // left of the days chip.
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
        JobsDraw.tsR(g, field_22793, when, x + 300 - 10, y + 22, 0.62f, live ? -6887364 : -75955, false, true);

        int ly = y + 36, descLines = 0;
        // With five or more how-to lines the description gets two lines instead of three, leaving
        // room above the facts strip.
        int maxDesc = e.howTo().size() >= 5 ? 2 : 3;
        for (String line : e.description()) {
            for (String part : wrap(line, 0.62f, 280)) {
                if (descLines >= maxDesc) break;
                JobsDraw.ts(g, field_22793, part, x + 10, ly, 0.62f, -1844491, false, false);
                ly += 10;
                descLines++;
            }
        }
        if (descLines == 0) {
            JobsDraw.ts(g, field_22793, "A server-wide rush \u2014 everyone who plays at this hour races the same counter.",
                    x + 10, ly, 0.60f, -5854513, false, false);
            ly += 10;
        }
        // The how-to heading never starts above y + 60, so a short description does not pull it
        // up.
        ly = Math.max(ly + 4, y + 60);

        JobsDraw.ts(g, field_22793, "HOW TO SCORE", x + 10, ly, 0.60f, -75955, false, true);
        ly += 11;
        for (String o : e.howTo()) {
            // The list stops past y + 116 so it cannot run into the facts strip at y + 126.
            if (ly > y + 116) break;
            g.method_25294(x + 12, ly + 3, x + 15, ly + 6, -7875786);
            JobsDraw.ts(g, field_22793, JobsDraw.trim(field_22793, o, 0.62f, 270), x + 20, ly, 0.62f,
                    -1052164, false, false);
            ly += 10;
        }

        int ty = y + 126;
        g.method_25294(x + 8, ty, x + 300 - 8, ty + 24, 855638016);
        int fx = x + 14;
        fx = fact(g, fx, ty + 3, "WHO", JobsDraw.trim(field_22793, e.jobName(), 0.68f, 70));
        fx = fact(g, fx, ty + 3, "PAY", e.multiplierPercent() > 100 ? "x" + e.multiplierPercent() / 100f : "normal");
        fx = fact(g, fx, ty + 3, "TO PLACE", JobsDraw.num(e.minScore()) + " pts");
        if (e.durationMinutes() > 0) fx = fact(g, fx, ty + 3, "RUNS", e.durationMinutes() + "m");
        // fact returns the x where the next fact starts.
        if (live) fact(g, fx, ty + 3, "SCORING", String.valueOf(e.entrants()));

        renderPrizeRow(g, x, ty + 28, 300, mouseX, my, e.prizes(), "Event prizes");
        int by = ty + 42;

        /* A running event shows its board; the others say when scoring opens. */
        if (live) {
            // The board gets whatever height is left down to 8 px above the overlay's bottom.
            renderEventBoard(g, x, by, 300, (y + 244) - by - 8, e);
        } else {
            JobsDraw.tsC(g, field_22793, e.state() == EV_DONE
                            ? "Done for today \u2014 see you next time."
                            : "Scoring opens when it starts. Just play: nobody signs up.",
                    x + 150, by + 10, 0.65f, -5854513, false, false);
            // A negative seconds value means no known time, so the countdown line is left out.
            if (e.seconds() >= 0 && e.state() != EV_DONE) {
                JobsDraw.tsC(g, field_22793, (e.state() == EV_SCHEDULED ? "starts in " : "next in ")
                                + JobsDraw.duration(e.seconds()), x + 150, by + 24, 0.85f, -75955, true, true);
            }
        }

        pose.method_22909();
    }
}
