/*
 * Checks the slot-machine screens against a server played by spin payloads, plus the local machine
 * used when there is no connection. One Host serves the class. Before each test it is reconnected
 * if needed, its screen is cleared, and the sent and sound cursors move to the end, so sent() and
 * sounds() return only what happened since their previous call. Buttons are found as drawn
 * textures or texts and clicked at their centre. Reels and popups animate on wall-clock time, so
 * the tests render frames and sleep between steps.
 */
package com.ralverix.hubextend.client.slots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.spins.SpinDataPacket;
import com.ralverix.hubextend.packets.spins.SpinOpenRequestPacket;
import com.ralverix.hubextend.packets.spins.SpinProgressPacket;
import com.ralverix.hubextend.packets.spins.SpinResultPacket;
import com.ralverix.hubextend.packets.spins.SpinRollRequestPacket;
import com.ralverix.hubextend.packets.spins.SpinsListPacket;
import com.ralverix.hubextend.packets.spins.SpinsListRequestPacket;
import com.ralverix.hubextend.slots.SlotsReward;
import com.ralverix.hubextend.slots.SlotsRewards;
import com.ralverix.hubextend.spins.SpinBuyServer;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Frame;
import standin.Host;

class SlotsTest {

    // SpinPackets and SpinsMenuClient register once per game (static guards), so one client serves
    // the class; each test starts connected with no screen open.
    @TempDir
    static Path gameDir;

    static Host host;
    /**
     * Cursors into the host's shared sent and sound lists. JUnit makes a new instance per test, so
     * they start at 0, and noScreen moves them to the end.
     */
    int seenSent, seenSounds;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @BeforeEach
    void noScreen() {
        // Reconnecting undoes the no-connection test's disconnect, whatever order the tests run
        // in.
        if (host.client().method_1562() == null) host.connect();
        host.client().method_1507(null);
        sent();
        sounds();
    }

    /**
     * SWORD has weight 1 and CHEST weight 3, so each has 25% and 75% of the total 4; CHEST's 5 and
     * 2 show as "2 of 5 left" and "LIMITED 2/5".
     */
    static final SpinDataPacket.Entry SWORD = new SpinDataPacket.Entry("sword", new class_1799(class_1802.field_8802),
            class_2561.method_43470("Sword"), 4, 1f, 0, 0, List.of());
    static final SpinDataPacket.Entry CHEST = new SpinDataPacket.Entry("chest", new class_1799(class_1802.field_8106),
            class_2561.method_43470("Chest"), 0, 3f, 5, 2, List.of(class_2561.method_43470("Nice")));

    /** The server opens machine "gold" with 3 spins. */
    private SlotsScreen openGold() throws InterruptedException {
        // 3 is the spin count, drawn as x3.
        host.deliver(new SpinDataPacket(true, true, "gold", "Gold", 3, List.of(SWORD, CHEST)));
        host.tick();
        Thread.sleep(50);
        return assertInstanceOf(SlotsScreen.class, host.screen());
    }

    /**
     * Returns the first drawn element of the current frame that matches, and fails the test with
     * the description if none does.
     */
    private Drawn drawn(Predicate<Drawn> which, String what) {
        for (Drawn d : host.frame().drawn()) if (which.test(d)) return d;
        throw new AssertionError("not drawn: " + what);
    }

    private void tap(Drawn d) {
        // Clicks the element's centre, rounded to whole pixels.
        host.click(Math.round(d.x() + d.w() / 2), Math.round(d.y() + d.h() / 2));
    }

    private void tapText(String label) {
        tap(drawn(d -> d.kind().equals("text") && label.equals(d.text()), label));
    }

    /** A button drawn as a texture of textures/gui/slots/. */
    private void tapTex(String name) {
        tap(drawn(d -> d.kind().equals("texture") && d.text().endsWith("/" + name + ".png"), name));
    }

    private boolean hasTex(Frame f, String name) {
        return f.of("texture").stream().anyMatch(d -> d.text().endsWith("/" + name + ".png"));
    }

    /** Renders frames (the reels move while rendering) until the reward popup shows. */
    private Frame awaitPopup() throws InterruptedException {
        // At most 120 rounds of tick, render and a 60 ms sleep, about 7 seconds, for the reels to
        // stop and the popup's empty card texture to appear.
        for (int i = 0; i < 120; i++) {
            host.tick();
            Frame f = host.frame();
            if (hasTex(f, "popup_card_empty")) {
                Thread.sleep(1800); // the three cards reveal
                return host.frame();
            }
            Thread.sleep(60);
        }
        throw new AssertionError("no reward popup");
    }

    /** The payloads sent since the last call. */
    private List<class_8710> sent() {
        List<class_8710> all = host.clientSent();
        // Math.min keeps the start inside the list if it is shorter than the cursor, and the copy
        // keeps the returned list fixed as more payloads are sent.
        List<class_8710> out = List.copyOf(all.subList(Math.min(seenSent, all.size()), all.size()));
        seenSent = all.size();
        return out;
    }

    private List<String> sounds() {
        // Same cursor scheme as sent(), for played sounds, returned as id strings.
        List<String> out = host.sounds().subList(seenSounds, host.sounds().size()).stream()
                .map(s -> s.method_4775().toString()).toList();
        seenSounds = host.sounds().size();
        return out;
    }

    /**
     * Gives a sound's id in the same string form sounds() returns, so the two can be compared.
     */
    private static String id(class_3414 sound) {
        return sound.method_14833().toString();
    }

    @Test
    void serverMachineSpinsThroughTheServerAndRevealsItsResult() throws Exception {
        openGold();
        assertTrue(host.frame().hasText("x3"));
        assertEquals(List.of(), sent()); // the data came with the screen: nothing asked
        tapTex("spin_button");
        assertEquals(List.of(new SpinRollRequestPacket("gold")), sent());
        // While the roll is pending the button is drawn as spin_button_disabled, and tapping it
        // sends nothing.
        assertFalse(hasTex(host.frame(), "spin_button")); // waiting: disabled
        tapTex("spin_button_disabled");
        assertEquals(List.of(), sent());

        // The nine reel cells alternate 0 and 1, indices into SWORD and CHEST. 2 matches the spins
        // left after one of 3, and x2 is among the popup texts.
        host.deliver(new SpinResultPacket(true, "gold", new int[] {0, 1, 0, 1, 0, 1, 0, 1, 0}, 2, "", false));
        Frame f = awaitPopup();
        for (String t : List.of("x2", "Chest", "Sword", "LIMITED EDITION", "2 of 5 left", "25%")) assertTrue(f.hasText(t), t);
        List<String> played = sounds();
        assertEquals(6, played.stream().filter(id(com.cobblemon.mod.common.CobblemonSounds.POKEDEX_CLICK)::equals).count()); // 3 stops, 3 reveals
        assertTrue(played.containsAll(List.of(id(class_3417.field_14709), id(class_3417.field_15195)))); // all stopped; the legendary Sword
        host.press(32); // collect
        host.release(32);
        Thread.sleep(300);
        host.tick();
        assertFalse(hasTex(host.frame(), "popup_card_empty"));
        assertEquals(List.of(), sent());
    }

    @Test
    void progressFeedDropCardAndRewardsList() throws Exception {
        openGold();
        // Tiers sit at 10 and 25 spins. With 12 spins on the track the next goal is 25, so 25 − 12
        // = 13 LEFT, and 37 is the total shown after it.
        SpinProgressPacket.Tier ten = new SpinProgressPacket.Tier(10, "chest", class_2561.method_43470("Ten"), new class_1799(class_1802.field_8106), 1);
        SpinProgressPacket.Tier quarter = new SpinProgressPacket.Tier(25, "sword", class_2561.method_43470("Quarter"), new class_1799(class_1802.field_8802), 4);
        // Ann's win is dated a minute back, shown as 1M AGO; 2.5 shows as 2.5% and the final 1 as
        // 1 TIME.
        host.deliver(new SpinProgressPacket(true, "gold", 37, List.of(new SpinProgressPacket.Track("gold", "Gold", 12, 0, List.of(ten, quarter))),
                List.of(new SpinProgressPacket.Win("Ann", "gold", "Gold", "sword", class_2561.method_43470("Sword"), new class_1799(class_1802.field_8802),
                        3, System.currentTimeMillis() - 60_000L, 2.5f, 1))));
        host.tick();
        Frame f = host.frame();
        for (String t : List.of("LAST REWARDS", "SPIN PROGRESSION", "12 / 25 SPINS - 37 TOTAL", "10 SPINS", "25 SPINS", "13 LEFT")) assertTrue(f.hasText(t), t);

        Drawn label = drawn(d -> "LAST REWARDS".equals(d.text()), "ticker");
        // Ann's chip is drawn after the LAST REWARDS label, so a point 30 px past the label's
        // right edge hits it; the drop card opens within the 350 ms wait.
        host.click(Math.round(label.x() + label.w() + 30), Math.round(label.y() + label.h() / 2)); // Ann's chip
        Thread.sleep(350);
        f = host.frame();
        for (String t : List.of("REWARD DROP", "ANN", "WON FROM GOLD", "1M AGO", "2.5%", "1 TIME")) assertTrue(f.hasText(t), t);
        // VIEW PLAYER opens the player's drop list over the drop card.
        tapText("VIEW PLAYER");
        assertTrue(host.frame().hasText("PLAYER DROPS"));
        // Key 256 closes the player view, which slides out before the next frame.
        host.press(256);
        Thread.sleep(250);
        host.tick();
        assertFalse(host.frame().hasText("PLAYER DROPS"));

        // VIEW REWARDS lists the machine's entries with rarity label, limit and chance; 75% is
        // CHEST's weight of 3 out of 4.
        tapText("VIEW REWARDS");
        Thread.sleep(350);
        f = host.frame();
        assertTrue(f.hasText("LEGENDARY") && f.hasText("LIMITED 2/5") && f.hasText("75%"));
        // The colour condition skips a REWARDS text drawn in 0x66000000, which leaves the title
        // itself.
        Drawn title = drawn(d -> "REWARDS".equals(d.text()) && d.color() != 0x66000000, "title");
        assertEquals(host.screen().field_22789 / 2f, title.x() + title.w() / 2, 0.5f); // centred on the window
        // 2 design units inside the panel's left edge (x 38 of the 340-wide design) keeps it open
        host.click(Math.round(host.screen().field_22789 / 2f - 130 * 1.35f), Math.round(title.y() + 40));
        host.tick();
        assertTrue(host.frame().hasText("LIMITED 2/5"));
        // The panel spans 170 − 38 = 132 design units each side of the centre, at 1.35 px a unit
        // (178.2 px). 134 units (180.9 px) right of centre lies outside, so this click closes it.
        host.click(Math.round(host.screen().field_22789 / 2f + 134 * 1.35f), Math.round(title.y() + 40)); // just past its right edge
        Thread.sleep(250);
        host.tick();
        assertFalse(host.frame().hasText("LIMITED 2/5"));
    }

    @Test
    void withNoConnectionTheMachineRollsItsLocalRewardsAndBuyIsHarmless() throws Exception {
        host.disconnect();
        SlotsClient.openSlots(); // as the main menu's Spins tile does
        assertInstanceOf(SlotsScreen.class, host.screen());
        assertTrue(host.frame().hasText("x10"));
        // With no server, buying keeps the screen open.
        tapTex("buy_spins_button");
        assertInstanceOf(SlotsScreen.class, host.screen());
        tapTex("spin_button");
        // The local machine starts with 10 spins, and a spin takes one, leaving x9.
        assertTrue(host.frame().hasText("x9"));
        Frame f = awaitPopup();
        // The local roll draws from SlotsRewards.all(), so at least one of their names shows in
        // the popup.
        assertTrue(SlotsRewards.all().stream().map(SlotsReward::name).filter(f::hasText).count() > 0);
    }

    @Test
    void spinsMenuBuysPicksAMachineAndOpensIt() throws Exception {
        // Gold has 3 spins and 8 rewards, Silver 2 and 2; the menu shows their 3 + 2 = 5 spins
        // together as x5.
        host.deliver(new SpinsListPacket(true, List.of(new SpinsListPacket.Entry("gold", "Gold", new class_1799(class_1802.field_8106), 3, 8),
                new SpinsListPacket.Entry("silver", "Silver", new class_1799(class_1802.field_8802), 2, 2))));
        host.tick();
        Thread.sleep(350);
        SpinsMenuScreen menu = assertInstanceOf(SpinsMenuScreen.class, host.screen());
        Frame f = host.frame();
        assertTrue(f.hasText("Gold") && f.hasText("Silver") && f.hasText("x5") && f.hasText("8 REWARDS"));
        assertEquals(List.of(), sent()); // the list came with the screen
        tapTex("buy_spins_button");
        // The buy button sends one BuyRequest to the server.
        assertEquals(List.of(new SpinBuyServer.BuyRequest()), sent());
        tapText("Silver");
        assertTrue(host.frame().hasText("2 REWARDS"));
        host.press(257); // Enter opens the selected machine
        SlotsScreen silver = assertInstanceOf(SlotsScreen.class, host.screen());
        assertEquals("silver", silver.machineId());
        assertEquals(List.of(new SpinOpenRequestPacket("silver"), new SpinOpenRequestPacket("silver")), sent()); // init, then openSpin
        // Esc from a machine opened from the menu returns to a new menu, which asks for the list
        // again.
        host.press(256); // back to the menu, which asks for the list again
        assertInstanceOf(SpinsMenuScreen.class, host.screen());
        assertNotSame(menu, host.screen());
        assertTrue(sent().contains(new SpinsListRequestPacket()));
        // A list packet with its flag false refreshes the open menu instead of opening another,
        // and Gold's spins now read x1.
        host.deliver(new SpinsListPacket(false, List.of(new SpinsListPacket.Entry("gold", "Gold", new class_1799(class_1802.field_8106), 1, 8))));
        host.tick();
        assertTrue(host.frame().hasText("x1")); // refreshed in place
    }

    @Test
    void packetsForAnotherMachineDeniedRollsAndEmptySpins() throws Exception {
        SlotsScreen gold = openGold();
        // A result and data for "silver" leave the gold screen and its x3 unchanged. The data's
        // second flag is false, so it does not ask to open.
        host.deliver(new SpinResultPacket(true, "silver", new int[9], 0, "", false));
        host.deliver(new SpinDataPacket(true, false, "silver", "Silver", 7, List.of(SWORD)));
        host.tick();
        assertSame(gold, host.screen());
        assertTrue(host.frame().hasText("x3"));

        tapTex("spin_button");
        // The denial names gold with 0 spins and a message; the screen shows both and plays
        // field_15008.
        host.deliver(SpinResultPacket.denied("gold", 0, "No spins left"));
        host.tick();
        Frame f = host.frame();
        assertTrue(f.hasText("No spins left") && f.hasText("x0"));
        assertTrue(sounds().contains(id(class_3417.field_15008)));
        sent();
        // With 0 spins the disabled button sends nothing and plays field_15008 once more.
        tapTex("spin_button_disabled");
        assertEquals(List.of(), sent());
        assertEquals(List.of(id(class_3417.field_15008)), sounds()); // no spins: refused

        host.deliver(new SpinDataPacket(true, true, "silver", "Silver", 7, List.of(SWORD))); // asks to open: replaces the screen
        host.tick();
        assertEquals("silver", assertInstanceOf(SlotsScreen.class, host.screen()).machineId());
        assertNotSame(gold, host.screen());
    }
}
