package com.ralverix.hubextend.client.jobs;

import com.ralverix.customjobstask.packets.JobsDataPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public class JobsScreen extends class_437 {

    /** When the screen opened; drives the race cards' entry animation. */
    private final long openedAt = class_156.method_658();

    /** Everything drawn comes from this. */
    private JobsDataPacket data;

    private String selectedRace = "";
    private boolean rosterOpen = false;
    /** Race id -> time its entrant count last changed, so the number pops. */
    private final Map<String, Long> countChanged = new HashMap<>();

    /** 0 = today only, 1 = all week. */
    private int raceFilter = 0;
    private String infoRace = "";
    /** -1 = nothing pending, otherwise the boss-bars state last sent. */
    private int barsPending = -1;

    private List<String> tip = null;

    private JobsDataPacket.RaceRow raceRow(String id) {
        // Returns null when no race has this id.
        for (JobsDataPacket.RaceRow r : data.races()) if (r.id().equals(id)) return r;
        return null;
    }

    private boolean isSignupRace(String raceId) {
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.id().equals(raceId)) return r.signupRace();
        // An unknown id counts as not a sign-up race.
        return false;
    }

    /** The race the screen should be about this moment, if one exists. */
    private JobsDataPacket.RaceRow liveRace() {
        // Sign-ups and full races come before a running race. Within each group the first one in
        // the packet's order wins, so at most one race is live.
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.state() == 1 || r.state() == 3) return r; // signups / full
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.state() == 2) return r; // running
        return null;
    }

    /** Races the current filter shows: all of them, or today's plus any that are live. */
    private List<JobsDataPacket.RaceRow> visibleRaces() {
        if (raceFilter != 0) return data.races();
        List<JobsDataPacket.RaceRow> out = new ArrayList<>();
        for (JobsDataPacket.RaceRow r : data.races())
            if (r.today() || r.state() == 2 || r.state() == 1 || r.state() == 3) out.add(r);
        return out;
    }

    private int otherDayRaces() {
        int n = 0;
        for (JobsDataPacket.RaceRow r : data.races()) if (!r.today()) n++;
        return n;
    }

    /** The Racing page: filter row, live band, card grid and timeline. */
    private void renderRaces(class_332 g, int px, int by, int mouseX, int mouseY) {
        // With no races the filter row is still drawn, so the boss-bars switch stays reachable.
        if (data.races().isEmpty()) {
            JobsDraw.tsC(g, field_22793, "No races configured.", px + 186f, by + 80, 0.80f, 0xFFA6AACF, false, false);
            renderRaceFilter(g, px, by, mouseX, mouseY);
            return;
        }
        int x = px + 8;
        int y = by + RACE_FILTER_Y + 13;
        renderRaceFilter(g, px, by, mouseX, mouseY);
        List<JobsDataPacket.RaceRow> shown = visibleRaces();
        JobsDataPacket.RaceRow live = liveRace();
        int gridTop = y;
        if (live != null) {
            renderLiveBand(g, x, y, live, mouseX, mouseY);
            gridTop = y + 54;
        }
        List<JobsDataPacket.RaceRow> rest = new ArrayList<>();
        for (JobsDataPacket.RaceRow r : shown) {
            // The live race already has the band, so it is left out of the grid and never drawn
            // twice.
            if (live != null && r.id().equals(live.id())) continue;
            rest.add(r);
        }
        // The hint appears only when there is no live race and nothing else passes the filter.
        if (rest.isEmpty() && live == null) {
            JobsDraw.tsC(g, field_22793, "Nothing runs today. Switch to ALL WEEK to see the rest.", px + 186f,
                    by + 70, 0.75f, 0xFFA6AACF, false, false);
            renderTimeline(g, x, by + 190 - 20);
            return;
        }
        int cols = 4;
        // Four columns share the 356-wide strip with 3-pixel gaps. Integer division gives (356 -
        // 9) / 4 = 86 per card.
        int cardW = (356 - (cols - 1) * 3) / cols;
        // Cards are shorter when the live band is up. The band plus two rows is 54 + 2 * 45 = 144,
        // against 2 * 61 = 122 without the band.
        int cardH = live != null ? 42 : 58;
        // Ceiling division gives the number of rows, capped at two. For example, 5 races need 2
        // rows. 9 races would need 3, but only the first 8 cards are drawn.
        int rows = Math.min(2, (rest.size() + cols - 1) / cols);
        long now = class_156.method_658();
        for (int i = 0; i < Math.min(rest.size(), cols * rows); i++) {
            JobsDataPacket.RaceRow r = rest.get(i);
            int cardX = x + i % cols * (cardW + 3);
            int cardY = gridTop + i / cols * (cardH + 3);
            // Cards slide up one after another when the screen opens.
            float sp = JobsDraw.clamp01((now - openedAt - i * 26L) / 240f);
            class_4587 pose = g.method_51448();
            // The translate is pushed and popped for each card, so one card's slide offset never
            // carries over to the next card or the timeline.
            pose.method_22903();
            pose.method_46416(0f, (1f - JobsDraw.easeOut(sp)) * 16f, 0f);
            renderRaceCard(g, cardX, cardY, cardW, cardH, r, mouseX, mouseY);
            pose.method_22909();
        }
        renderTimeline(g, x, by + 190 - 20);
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
        int y = by + RACE_FILTER_Y;
        // The tooltip is allowed only while infoRace is empty and rosterOpen is false.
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
        int hidden = otherDayRaces();
        if (raceFilter == 0 && hidden > 0)
            JobsDraw.tsR(g, field_22793, "+" + hidden + " on other days", raceFilterX(px, 0) - 6, y + 2, 0.52f,
                    0xFF7B7FAE, false, false);
    }

    private int barsToggleW() {
        // The 18 covers a 3-pixel margin, the 7-pixel box and a 3-pixel gap before the label at bx
        // + 13, plus 5 pixels after it.
        return Math.round(JobsDraw.w(field_22793, BARS_LABEL, 0.55f)) + 18;
    }

    /** The boss-bars switch: a checkbox and its label in one pill. */
    private void renderBarsSwitch(class_332 g,
                                  int bx, int y, int mouseX, int mouseY, String key, boolean tipOk) {
        int bw = barsToggleW();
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
        if (bh && tipOk && !asking())
            tip(mouseX, mouseY, on ? "Boss bars: ON" : "Boss bars: OFF",
                    "Show or hide the race and event boss bars at the top of your screen.",
                    "Same as /jobs bars. Saved for you on every server.");
    }

    /** Asks the server to flip the boss bars. */
    private void toggleBars() {
        boolean hide = !barsHidden();
        // Holds the requested state until barsPending is cleared elsewhere. 1 means hide and 0
        // means show.
        barsPending = hide ? 1 : 0;
        send(20, hide ? "1" : "0");
        JobsSounds.play(JobsSounds.CLICK, hide ? 0.9f : 1.05f);   // down = off, up = on
    }

    /** Left edge of filter pill {@code i}. Pills pack leftward from the panel's right inset. */
    private int raceFilterX(int px, int i) {
        // Pills pack from the right inset (372 - 8) leftward, with 4 pixels between them. Pill 0
        // ends 4 pixels left of pill 1, and pill 1 ends at px + 364.
        int rx = px + 372 - 8;
        for (int k = RACE_FILTERS.length - 1; k > i; k--) rx -= raceFilterW(k) + 4;
        return rx - raceFilterW(i);
    }

    private int raceFilterW(int i) {
        // The text is drawn at rx + 6, so the +12 gives 6 pixels of padding on each side.
        return Math.round(JobsDraw.w(field_22793, RACE_FILTERS[i], 0.55f)) + 12;
    }

    /**
     * The live race gets a strip across the top: its state, the time left, the
     * entrant count and the way in.
     */
    private void renderLiveBand(class_332 g,
                                int x, int y, JobsDataPacket.RaceRow r, int mouseX, int mouseY) {
        int h = 50;
        g.method_25296(x, y, x + 356, y + h, 0xFF4A4E85, 0xFF3D4070);
        JobsDraw.frame(g, x, y, 356, h,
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
        // Negative seconds never pulse. Only 0 to 59 does.
        boolean soon = r.seconds() >= 0 && r.seconds() < 60;
        JobsDraw.ts(g, field_22793, JobsDraw.duration(r.seconds()),
                x + 6 + Math.round(JobsDraw.w(field_22793, when, 0.55f)), y + 38, 0.9f,
                soon ? JobsDraw.mix(0xFFFED74D, 0xFFD9484B, JobsDraw.pulse(600)) : 0xFFFED74D, false, true);

        // The count, pop-animated when it changes.
        float pop = 1f;
        Long changed = countChanged.get(r.id());
        if (changed != null) {
            float cp = JobsDraw.clamp01((class_156.method_658() - changed) / 420f);
            // The count starts 35% larger when it changes and eases back to normal size over 420.
            // easeOutBack lets it dip slightly below normal before it settles.
            if (cp < 1f) pop = 1f + 0.35f * (1f - JobsDraw.easeOutBack(cp));
        }
        String count = r.maxPlayers() > 0 ? r.entrants() + " / " + r.maxPlayers()
                : String.valueOf(r.entrants());
        float cx = x + 185.12f;
        class_4587 pose = g.method_51448();
        // Move to (cx, y+20), scale, then move back, so the count grows around its own centre and
        // not around the screen origin. The matching pop() below keeps the scale off the rest of
        // the band.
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
            int seatW = 6, total = r.maxPlayers();
            // Each seat takes 7 pixels, 6 for the seat and 1 for the gap, and the row is centred
            // on cx. For example, 12 seats span 84 and start at cx - 42.
            int seatX = Math.round(cx - total * (seatW + 1) / 2f);
            for (int i = 0; i < total; i++) {
                int bx = seatX + i * (seatW + 1);
                // Seats fill from the left, one per entrant. Entrants beyond maxPlayers have no
                // seat to fill.
                if (i < r.entrants()) g.method_25294(bx, y + 41, bx + seatW, y + 46, 0xFF87D336);
                else JobsDraw.outline(g, bx, y + 41, seatW, 5, 0x55C9CEDE);
            }
        }

        JobsDataPacket.RaceDetail d = data.raceDetail();
        // Join and leave only count when the detail in the packet belongs to this same race.
        // Detail for any other race leaves the band with no button.
        boolean canJoin  = d != null && d.id().equals(r.id()) && d.canJoin();
        boolean canLeave = d != null && d.id().equals(r.id()) && d.canLeave();

        // Running, and nothing to sign up for: the board takes the sign-up's place.
        if (!canJoin && !canLeave && r.state() == 2
                && (r.maxPlayers() <= 0 || r.maxPlayers() <= 12)) {
            // Detail for another race is passed as null, so the board shows its "click for
            // standings" hint instead.
            renderMiniBoard(g, x + 356 - 118, y + 4, 112,
                    d != null && d.id().equals(r.id()) ? d : null);
        }
        // Sign-up / withdraw button.
        if (canJoin || canLeave) {
            int bw = 92;
            int bx = x + 356 - bw - 6;
            int by = y + 10;
            boolean hov = JobsDraw.in(mouseX, mouseY, bx, by, bw, 20);
            float hv = hoverOf("liveband", hov);
            // Hover lifts the button by up to one pixel.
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
        if (d == null) {
            JobsDraw.tsC(g, field_22793, "click for standings", x + w / 2f, y + 18, 0.55f, 0xFF7B7FAE, false, false);
            return;
        }
        if (d.yourRank() > 0)
            JobsDraw.tsR(g, field_22793, "you #" + d.yourRank(), x + w - 4, y + 2, 0.50f, 0xFF96E83C, false, true);
        List<JobsDataPacket.RankRow> top = new ArrayList<>();
        // Every row ranked 3 or better is kept, so ties can give more than three. The loop below
        // draws at most three.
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
        // A finished race never reports hover.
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
        // This is the same today-or-live test as visibleRaces. Cards that fail it are other-day
        // races, whose status line shows their days instead.
        if (r.today() || r.state() == 2 || r.state() == 1 || r.state() == 3) {
            switch (r.state()) {
                case 1 -> {
                    JobsDraw.ts(g, field_22793, r.entrants() + "/" + r.maxPlayers() + " in",
                            x + 4, fy, 0.60f, 0xFFFED74D, false, true);
                    JobsDraw.ts(g, field_22793, "starts " + JobsDraw.duration(r.seconds()),
                            x + 4, fy + 8, 0.52f, 0xFFA6AACF, false, false);
                }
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

}
