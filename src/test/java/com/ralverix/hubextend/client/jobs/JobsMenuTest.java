/*
 * Opens the jobs menu from server JobsDataPacket data and checks the JobsActionPacket replies,
 * recorded as "action:arg", along with the sounds played. Buttons are found by their drawn label
 * and clicked at its centre, so the tests depend on exact text rather than coordinates. acts() and
 * sounds() report only what happened since their last call, and each test's set-up calls both to
 * set the starting point. One client serves the class and is stopped at the end. Sleeps let the
 * 240 ms open animation and each confirm's arming delay pass.
 */
package com.ralverix.hubextend.client.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customjobstask.packets.JobsActionPacket;
import com.ralverix.customjobstask.packets.JobsDataPacket;
import com.ralverix.customjobstask.packets.JobsDataPacket.*;
import com.ralverix.customjobstask.packets.JobsLivePacket;
import com.ralverix.customjobstask.packets.JobsToastPacket;
import com.ralverix.customjobstask.packets.JobsWinnerPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Frame;
import standin.Host;

class JobsMenuTest {

    // JobsMenuClient and SpinPackets register once per game (static guards), so one client serves
    // the class; each test starts with no screen open.
    @TempDir
    static Path gameDir;

    static Host host;
    /**
     * Positions in the host's sent and sound logs. JUnit makes a new instance for each test, so
     * these start at zero and noScreen moves them to the current end.
     */
    int seenSent, seenSounds;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        // Stops the client shared by every test in the class.
        host.stop();
    }

    @BeforeEach
    void noScreen() {
        // Closes any screen left open by the previous test. The data packet opens the menu only
        // over chat or no screen.
        host.client().method_1507(null);
        acts();
        sounds();
    }

    /** Miner (held, active) and Farmer; two slots with the given number used; event e1 running (state 1). */
    static JobsDataPacket data(int tab, int slotsUsed) {
        // Only the tab and slots-used arguments vary. The 12500 here is shown as "$12.500" on the
        // menu.
        Header h = new Header("miner", "Miner", 3, 12500L, "coins", 10, 150, 1, 4, 6, 3600L, 5, true, 720, tab, slotsUsed, 2);
        // The Farmer row's 500 is shown as the switching cost, "switching costs $500".
        List<JobRow> jobs = List.of(
                new JobRow("miner", "Miner", "Dig ores", "minecraft:iron_pickaxe", true, true, 3, 120L, 30, 100, 0L, 6, true, true, 1),
                new JobRow("farmer", "Farmer", "Grow crops", "minecraft:wheat", false, false, 1, 0L, 0, 100, 500L, 6, true, false, 0));
        List<TaskRow> tasks = List.of(new TaskRow("t1", "Mine 10 iron ore", 4, 10, false, false, 200L, "easy", false, "miner"),
                new TaskRow("t2", "Deliver 5 coal", 0, 5, false, false, 300L, "hard", true, "miner"));
        // m1 has reached its target of 100 and can be claimed. m2 is at 120 of 1000 and cannot.
        List<MilestoneRow> milestones = List.of(new MilestoneRow("m1", "Mine 100 blocks", 100L, 100L, false, true, 1000L, 5, 0, "Digger"),
                new MilestoneRow("m2", "Mine 1000 blocks", 120L, 1000L, false, false, 5000L, 10, 1, "Delver"));
        // r2 only appears once the week filter is set to ALL WEEK.
        List<RaceRow> races = List.of(new RaceRow("r1", "Ore Rush", "Most ores", "12:00 18:30", 1, 2, 8, 2, 100L, 300L, false, true, "", "Daily", true),
                new RaceRow("r2", "Crop Dash", "Most crops", "20:00", 0, 0, 8, 2, 0L, 3600L, false, true, "", "Mon", false));
        RaceDetail detail = new RaceDetail("r1", "Ore Rush", List.of("Mine the most ores"), List.of("Mine ores"), 1, 2, 8, 2, 100L, 300L,
                false, true, false, 5L, 1, List.of("Ann", "Bob"), 0, 10, List.of(new RankRow(1, "Ann", 40, 0, false, "")), 0, 0);
        List<EventRow> events = List.of(new EventRow("e1", "Gold Fever", "Miner", "minecraft:gold_ingot", "18:00", "Daily", 1, 600L, 200, 7, 2,
                        30, 5, true, "", List.of("Double pay"), List.of("Mine gold"), List.of("#1|+5% pay"), 30),
                new EventRow("e2", "Harvest", "Farmer", "minecraft:wheat", "10:00", "Sun", 0, 7200L, 150, 0, 0, 0, 5, false, "",
                        List.of("Farm all day"), List.of("Farm crops"), List.of(), 60));
        Bonus bonus = new Bonus(2, 3, 5, 10, 50, false, 10, 150, "streak", "contest", "milestones", "event", 1000L, 0, "");
        // Slot 0 holds Miner and slot 1 is empty. The release and replace confirms name the Miner
        // slot.
        List<SlotRow> slots = List.of(new SlotRow(0, "miner", "Miner", "minecraft:iron_pickaxe", 3, 1, 120L, true, ""),
                new SlotRow(1, "", "", "", 0, 0, 0L, false, ""));
        Extras extras = new Extras(90000L, "Sunday", "Miner", List.of(10, 5), false, List.of(new RaceStat(1, "Ann", "", 3, 5, 90L, false)),
                1, 2, 4, 40L, List.of("#1|+5% pay"), true, 5L, 2, 3);
        // Builds a full packet so that every tab has data to draw.
        return new JobsDataPacket(h, jobs, tasks, milestones, races, detail,
                List.of(new ChampionRow("miner", "Miner", "Ann", 900L, "ores", 2, "", "minecraft:iron_pickaxe")),
                List.of(new RankRow(1, "Ann", 900, 5, false, ""), new RankRow(2, "Player", 700, 3, true, "")),
                List.of(new HallRow("2026-11", "Miner", "Ann", 5000L)), bonus, slots,
                new Rebirth("miner", "Miner", 1, 5, 0, 5, true, 1, 2, "Reset for a star"), events,
                List.of(new RankRow(1, "Ann", 30, 0, false, "")), "miner", List.of(new ChampionEntry(1, "Ann", "", 900L, 5, 2, false)), extras);
    }

    /** The server sends the menu data; the open animation (240 ms) runs out. */
    private void open(int tab, int slotsUsed) throws InterruptedException {
        host.deliver(data(tab, slotsUsed));
        host.tick();
        settle();
    }

    private void settle() throws InterruptedException {
        // Waits 260 ms, just over the 240 ms open animation, so that positions are final before
        // labels are looked up.
        Thread.sleep(260);
    }

    /** The first (or last: overlays and buttons come last) text drawn exactly so. */
    private Drawn drawn(String label, boolean last) {
        Drawn hit = null;
        // Keeps the first match, or every later one when last is set, so that the latest-drawn
        // copy wins.
        for (Drawn d : host.frame().drawn()) if (d.kind().equals("text") && d.text().equals(label) && (hit == null || last)) hit = d;
        assertNotNull(hit, label);
        return hit;
    }

    private void tap(String label, boolean last) {
        Drawn d = drawn(label, last);
        // Clicks the rounded centre of the label's box.
        host.click(Math.round(d.x() + d.w() / 2), Math.round(d.y() + d.h() / 2));
    }

    private void tap(String label) {
        tap(label, false);
    }

    /** The jobs actions sent since the last call, as "action:arg". */
    private List<String> acts() {
        List<class_8710> all = host.clientSent();
        // Only the part of the log after seenSent is read, and non-jobs packets are filtered out.
        List<String> out = all.subList(seenSent, all.size()).stream().filter(JobsActionPacket.class::isInstance)
                .map(p -> ((JobsActionPacket) p).action() + ":" + ((JobsActionPacket) p).arg()).toList();
        // Moves the mark so the next call sees only newer packets.
        seenSent = all.size();
        return out;
    }

    /** The sounds played since the last call. */
    private List<String> sounds() {
        List<String> out = host.sounds().subList(seenSounds, host.sounds().size()).stream()
                .map(s -> s.method_4775().toString()).toList();
        seenSounds = host.sounds().size();
        return out;
    }

    @Test
    void serverDataOpensTheMenuAndEveryTabDrawsItsData() throws Exception {
        open(3, 1);
        assertInstanceOf(JobsScreen.class, host.screen());
        assertEquals(List.of("hubextend:jobs_open"), sounds());
        Frame f = host.frame();
        for (String s : List.of("RACES", "$12.500", "+10%  x1.5", "1 live", "ORE RUSH", "Most ores  ·  12:00 18:30", "2 / 8", "SIGN ME UP"))
            assertTrue(f.hasText(s), s);

        // The y > 300 filter picks the tab bar's JOBS label rather than other text that reads the
        // same.
        Drawn jobsTab = host.frame().drawn().stream().filter(d -> "JOBS".equals(d.text()) && d.y() > 300).findFirst().orElseThrow();
        host.click(Math.round(jobsTab.x() + 4), Math.round(jobsTab.y() + 3));
        host.press(262); // RIGHT
        host.press(51); // 3
        settle();
        host.scroll(427, 200, -1); // wheel down over the body: next tab
        host.press(53);
        settle();
        assertTrue(host.frame().hasText("GOLD FEVER") && host.frame().hasText("#2  ·  30 points"));
        host.press(54);
        settle();
        assertTrue(host.frame().hasText("900 ores") && host.frame().hasText("MINER CHAMPIONS"));
        host.press(55);
        settle();
        assertTrue(host.frame().hasText("PAY MULTIPLIER") && host.frame().hasText("server cap +50%"));
        // Seven tab changes are made, by click, RIGHT, digit keys and the wheel. Each one sends
        // "0:" with the new tab index, and key n selects tab n-1 (key 53 gives 0:4).
        assertEquals(List.of("0:0", "0:1", "0:2", "0:3", "0:4", "0:5", "0:6"), acts());
        assertEquals(7, sounds().stream().filter("hubextend:jobs_tab"::equals).count());

        host.press(49); // 1: jobs
        settle();
        assertTrue(host.frame().hasText("FARMER") && host.frame().hasText("Not started") && host.frame().hasText("1 / 2 used"));
        host.press(50);
        settle();
        assertTrue(host.frame().hasText("Mine 10 iron ore") && host.frame().hasText("STREAK 5 DAYS"));
        host.press(51);
        settle();
        assertTrue(host.frame().hasText("Mine 1000 blocks") && host.frame().hasText("+1 job slot"));
    }

    @Test
    void jobsTabTakesSwitchesAndReleasesJobsThroughTheConfirm() throws Exception {
        open(0, 1);
        acts();
        // The first click only selects the card and sends nothing. The second click on the same
        // card, and the TAKE THIS JOB button, each send 1:farmer.
        tap("FARMER"); // first click selects
        assertEquals(List.of(), acts());
        assertTrue(host.frame().hasText("switching costs $500"));
        tap("TAKE THIS JOB");
        tap("FARMER"); // second click on the selected card takes it
        assertEquals(List.of("1:farmer", "1:farmer"), acts());
        tap("BOSS BARS");
        assertEquals(List.of("20:1"), acts());

        // The release "x" is found below y 140 so that other "x" text higher up is skipped.
        Drawn release = host.frame().drawn().stream().filter(d -> "x".equals(d.text()) && d.y() > 140).findFirst().orElseThrow();
        host.click(Math.round(release.x() + 1), Math.round(release.y() + 2));
        // Releasing asks the server first ("18:release:miner") and then shows the confirm.
        assertEquals(List.of("18:release:miner"), acts());
        assertTrue(host.frame().hasText("GIVE UP A JOB?") && host.frame().hasText("Empty the slot holding Miner."));
        // Until the confirm arms, clicks on it are swallowed and keys do not reach the menu, so no
        // actions are sent.
        tap("..."); // not armed yet: swallowed
        host.press(262); // keys are trapped by the confirm
        assertEquals(List.of(), acts());
        Thread.sleep(460);
        // After the 460 ms wait the confirm accepts the click and sends 12 with the job.
        tap("GIVE IT UP");
        assertEquals(List.of("12:miner"), acts());
        assertTrue(sounds().contains("hubextend:jobs_swap"));
        assertFalse(host.frame().hasText("GIVE UP A JOB?"));
    }

    @Test
    void withEverySlotFullTakingAJobAsksToReplaceOneAndEscCancels() throws Exception {
        open(0, 2);
        acts();
        tap("FARMER");
        tap("FARMER");
        // With both slots used, taking a job asks to replace the Miner slot.
        assertEquals(List.of("18:replace:farmer|miner"), acts());
        assertTrue(host.frame().hasText("Take Farmer into the slot holding Miner."));
        // Escape cancels the confirm with an empty "18:" but leaves the menu open.
        host.press(256);
        assertEquals(List.of("18:"), acts());
        assertInstanceOf(JobsScreen.class, host.screen());
        tap("TAKE THIS JOB");
        Thread.sleep(460);
        tap("GIVE IT UP");
        // The take button raises the same replace confirm again. Confirming it sends 11 with
        // "new|old".
        assertEquals(List.of("18:replace:farmer|miner", "11:farmer|miner"), acts());
    }

    @Test
    void tasksTabDeliversRerollsAfterAskingAndOpensTheTaskSheet() throws Exception {
        open(1, 1);
        acts();
        // The card's DELIVER button and the footer's HAND IN ITEMS, chosen by last=true because
        // the footer is drawn later, each send 21 for the job.
        tap("DELIVER »");
        tap("HAND IN ITEMS", true); // the footer
        assertEquals(List.of("21:miner", "21:miner"), acts());

        tap("CHANGE TASKS");
        assertTrue(host.frame().hasText("Your 2 unfinished Miner tasks will be swapped for new ones."));
        // The reroll confirm arms only after 250 ms, so this first tap sends nothing.
        tap("CHANGE"); // not armed for 250 ms
        assertEquals(List.of(), acts());
        Thread.sleep(260);
        tap("CHANGE");
        assertEquals(List.of("22:miner"), acts());

        // Clicking a task opens its sheet. The sheet's HAND IN ITEMS sends 21 and closes the
        // sheet.
        tap("Deliver 5 coal");
        settle();
        assertTrue(host.frame().hasText("Waiting for items") && host.frame().hasText("opens /jobs deliver"));
        tap("HAND IN ITEMS", true); // the sheet's button
        assertEquals(List.of("21:miner"), acts());
        assertFalse(host.frame().hasText("Waiting for items"));
    }

    @Test
    void milestonesClaimAndRebirthAfterTheConfirm() throws Exception {
        open(2, 1);
        acts();
        // Tapping the unclaimable milestone sends nothing. The claimable one sends 3:m1, and so
        // does the CLAIM button.
        tap("Mine 1000 blocks"); // not claimable
        tap("Mine 100 blocks");
        tap("CLAIM");
        assertEquals(List.of("3:m1", "3:m1"), acts());
        assertTrue(sounds().contains("hubextend:jobs_claim"));
        // The first REBIRTH tap only opens the confirm. After the wait, the same label on the
        // confirm sends 13 with the job.
        tap("REBIRTH", true);
        assertTrue(host.frame().hasText("Start Miner again from the first milestone.") && host.frame().hasText("ALL 2 MILESTONES RESET"));
        Thread.sleep(460);
        tap("REBIRTH", true);
        assertEquals(List.of("13:miner"), acts());
        assertTrue(sounds().contains("hubextend:jobs_rebirth"));
    }

    @Test
    void racesSignUpShowTheRosterFilterTheWeekAndOpenARace() throws Exception {
        open(3, 1);
        acts();
        tap("SIGN ME UP");
        tap("see who is in >");
        // Signing up sends 4 and opening the roster sends 7, both with the race id.
        assertEquals(List.of("4:r1", "7:r1"), acts());
        assertTrue(host.frame().hasText("Bob") && host.frame().hasText("free"));
        // Escape closes the roster overlay first, not the menu.
        host.press(256); // closes the roster, not the menu
        assertFalse(host.frame().hasText("Bob"));
        assertFalse(host.frame().hasText("CROP DASH"));
        tap("ALL WEEK");
        // Choosing the filter that is already selected sends nothing, so only one 16:1 appears.
        tap("ALL WEEK"); // already chosen: nothing resent
        assertEquals(List.of("16:1"), acts());
        tap("CROP DASH");
        // Opening a race sends 6 with its id and shows its detail.
        assertEquals(List.of("6:r2"), acts());
        settle();
        assertTrue(host.frame().hasText("Most crops"));
        // The first Escape leaves the race detail. The second closes the menu, sending "9:" and
        // playing the close sound.
        host.press(256);
        host.press(256);
        assertNull(host.screen());
        assertEquals(List.of("9:"), acts());
        assertTrue(sounds().contains("hubextend:jobs_close"));
    }

    @Test
    void eventsOpenTheirCardAndRankingSwitchesBoards() throws Exception {
        open(4, 1);
        acts();
        tap("HARVEST");
        settle();
        // Opening an event card sends 17 with its id. DETAILS reopens the selected e2 and sends
        // 17:e2 again, and the live band opens e1.
        assertEquals(List.of("17:e2"), acts());
        assertTrue(host.frame().hasText("Farm all day") && host.frame().hasText("Farm crops"));
        host.press(256);
        tap("DETAILS"); // the footer describes the selected event
        host.press(256);
        tap("GOLD FEVER"); // the live band
        settle();
        assertEquals(List.of("17:e2", "17:e1"), acts());
        assertTrue(host.frame().hasText("Double pay"));
        host.press(256);

        host.press(54);
        settle();
        tap("WEEKLY");
        settle();
        assertTrue(host.frame().hasText("Player") && host.frame().hasText("700"));
        tap("CHAMPIONS");
        tap("MINER");
        tap("MY BONUSES");
        // Key 6 sends 0:5. WEEKLY and CHAMPIONS switch boards with 8:1 and 8:0, the MINER champion
        // tab sends 19:miner, and MY BONUSES moves to tab 6.
        assertEquals(List.of("0:5", "8:1", "8:0", "19:miner", "0:6"), acts());
    }

    @Test
    void liveTicksToastsTheWinnerOverlayAndDisconnectCleanup() throws Exception {
        open(3, 1);
        // The live packet updates the money and live-race read-outs on the open menu without a new
        // data packet.
        host.deliver(new JobsLivePacket(20000L, 10, 100, 2, 3, 60L, List.of(new JobsLivePacket.RaceLive("r1", 1, 5, 120L, true),
                new JobsLivePacket.RaceLive("gone", 2, 9, 1L, false)), List.of(), List.of(), List.of()));
        host.deliver(new JobsToastPacket(JobsToastPacket.GOOD, "Signed up!"));
        host.deliver(new JobsToastPacket(JobsToastPacket.INFO, "open_delivery")); // not a toast
        host.tick();
        Frame f = host.frame();
        for (String s : List.of("$20.000", "2 live", "5 / 8", "Signed up!")) assertTrue(f.hasText(s), s);
        assertFalse(f.hasText("x1.5") || f.hasText("open_delivery"));
        // The GOOD toast plays the claim sound, and the "open_delivery" INFO message is neither
        // drawn nor given a sound.
        assertEquals(List.of("hubextend:jobs_open", "hubextend:jobs_claim"), sounds());

        host.deliver(new JobsWinnerPacket(JobsWinnerPacket.KIND_RACE, "Ore Rush", "Well played", "ores",
                List.of(new JobsWinnerPacket.Line("Ann", "", 42, false), new JobsWinnerPacket.Line("Player", "", 30, true))));
        host.tick();
        assertTrue(sounds().contains("hubextend:jobs_fanfare"));
        // The winner overlay waits until the menu is closed, then fades in over about 430 ms.
        assertFalse(host.frame().hasText("RACE OVER")); // not over the menu itself
        host.press(256);
        Thread.sleep(430); // fades in
        f = host.frame();
        for (String s : List.of("RACE OVER", "ORE RUSH", "Ann", "42 ores", "#2", "Player", "Well played")) assertTrue(f.hasText(s), s);

        // With no menu open, the BAD toast opens nothing.
        host.deliver(new JobsToastPacket(JobsToastPacket.BAD, "Too late")); // only shown over the menu
        host.tick();
        assertNull(host.screen());
        // Reconnecting clears the winner overlay.
        host.disconnect();
        host.connect();
        assertFalse(host.frame().hasText("RACE OVER"));
    }

    @Test
    void dataOpensTheMenuOverChatOnlyAndRefreshesAnOpenOneInPlace() throws Exception {
        host.client().method_1507(new class_433(true));
        // Data arriving while a screen other than chat is open is ignored.
        open(9, 1); // another screen is open: dropped
        assertInstanceOf(class_433.class, host.screen());
        host.client().method_1507(new class_408(""));
        open(9, 1);
        JobsScreen menu = assertInstanceOf(JobsScreen.class, host.screen());
        // Tab 9 is past the end and is clamped to the last tab, BONUS.
        assertTrue(host.frame().hasText("PAY MULTIPLIER")); // tab 9 is pinned to the last one, BONUS
        // A second packet with empty lists and null sections refreshes the open screen object in
        // place, with no actions sent.
        host.deliver(new JobsDataPacket(new Header("farmer", "Farmer", 1, 77L, "coins", 0, 100, 0, 0, 0, 0L, 0, false, 0, 0, 1, 2),
                List.of(), List.of(), List.of(), List.of(), null, List.of(), List.of(), List.of(), null, List.of(), null, List.of(),
                List.of(), "", List.of(), null));
        host.tick();
        assertSame(menu, host.screen());
        Frame f = host.frame();
        assertTrue(f.hasText("$77") && f.hasText("Farmer · Lv 1") && f.hasText("BONUS"));
        assertEquals(List.of(), acts());
    }
}
