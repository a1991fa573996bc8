/*
 * Delivers HungerPacket ops to the client and checks what is drawn, what sounds play and what
 * HungerInputPacket replies are sent. Each op carries a code, three ints, a text, an int array and
 * a string list. Before every test, a disconnect and reconnect wipes the match state, and op 1
 * starts a new match. Helpers build the form-entry op pair, tagged inventory stacks and entities
 * in the client world. Checks on timed effects draw, sleep and draw again so that fade-ins have
 * run.
 */
package com.ralverix.hubextend.client.hunger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.hunger.HungerInputPacket;
import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;

/** The server's customminigames:hunger ops delivered to the client, and what the player sees and sends. */
class HungerTest {
    /**
     * Eight strings sent as the form's string list by op 2. The wheel shows Thunder and Iron Tail
     * from this list.
     */
    static final String[] MOVES = {"Thunder", "minecraft:diamond", "Quick", "", "Iron Tail", "", "Volt", ""};

    @TempDir
    static Path gameDir;

    // One client for the class: the game registers its payload types once per run.
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    @BeforeEach
    void newMatch() {
        host.disconnect(); // clears every match state
        host.connect();
        // Op 1 with a=1 and b=6 starts a match. The client answers with input op 5 carrying 6,
        // which the first test checks.
        op(1, 1, 6, 0, "");
    }

    /**
     * Varargs front end for ops() when no string list is needed.
     */
    static void op(int op, int a, int b, int c, String text, int... data) {
        ops(op, a, b, c, text, data);
    }

    /**
     * Every op is followed by a tick, so its effects are in place before a test asserts anything.
     */
    static void ops(int op, int a, int b, int c, String text, int[] data, String... strs) {
        host.deliver(new HungerPacket(op, a, b, c, text, data, List.of(strs)));
        host.tick();
    }

    /** A frame after the HUD's fade-ins. */
    static Frame later(long ms) throws InterruptedException {
        // Draws once before waiting and once after, so the returned frame comes at least ms later
        // than a first drawn frame.
        host.frame();
        Thread.sleep(ms);
        return host.frame();
    }

    static void enterForm() {
        // Op 2 names the form and its moves, and op 3 fills its stats. The last two values of the
        // op 3 array show up as "3 · 7 alive".
        ops(2, 0xFF0000, 1, 3, "Pikachu", new int[0], MOVES);
        ops(3, 205, 300, 750, "", new int[]{0x800, 10, 40, 0, 1, 0, 1, -1, 0, -1, 0, 0, 3, 7});
    }

    static HungerInputPacket lastInput() {
        // Returns null when no input packet was sent since connecting, which the disconnect test
        // relies on.
        return host.lastSent(HungerInputPacket.class);
    }

    /**
     * Press and release are followed by a tick so that key handling runs before the sent log is
     * inspected.
     */
    static void key(int code) {
        host.press(code);
        host.release(code);
        host.tick();
    }

    /**
     * Marks an ItemStack by putting a string under "cmg_hg" in a compound set on a data component,
     * with an optional display name. Only some kinds count: "oran" does and "nothing" does not.
     */
    static class_1799 tagged(String kind, String name, int count) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("cmg_hg", kind);
        class_1799 stack = new class_1799(class_1802.field_8477, count);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        if (name != null) stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return stack;
    }

    /**
     * Adds the entity to the client world under a fixed id so that ops naming that id can find it.
     */
    static class_1309 entity(int id) {
        class_1309 e = new class_1309(host.client().field_1687);
        e.method_5838(id);
        e.method_5814(0, 64, 3);
        host.client().field_1687.method_53875(e);
        return e;
    }

    @Test
    void matchStartSaysHelloAndWarnsOnceOfAnOutdatedServer() {
        assertEquals(5, lastInput().op());
        assertEquals(6, lastInput().a());
        int lines = host.chat().size();
        // b=5 is below the build sent at match start, so it is outdated. Two such starts add only
        // one chat line, because the warning is given once per connection.
        op(1, 1, 5, 0, "");
        op(1, 1, 5, 0, "");
        assertEquals(lines + 1, host.chat().size());
        assertTrue(host.chat().get(lines).getString().contains("desactualizado"));
        assertTrue(host.frame().hasText("CustomMinigames del servidor desactualizado (build 5"));

        // Op 1 with a=0 ends the match and removes the on-screen warning.
        op(1, 0, 0, 0, "");
        assertFalse(HungerClient.inGameNow());
        assertFalse(host.frame().hasText("desactualizado"));
        host.disconnect();
        host.connect();
        op(1, 1, -3, 0, ""); // clamped to build 0: outdated, and warned again on a new connection
        // Exactly one chat line exists after the reconnect, so the earlier lines are gone and only
        // the new warning remains.
        assertEquals(1, host.chat().size());
        assertTrue(host.chat().get(0).getString().contains("build 0"));
    }

    @Test
    void theFormWheelShowsTheMovesAndStatsAndHotbarKeysGoToTheServer() throws InterruptedException {
        enterForm();
        // Entering a form turns on all three HUD modes together.
        assertTrue(HungerClient.active() && HungerClient.hidesHotbar() && HungerClient.cleanScreen());
        Frame f = later(300);
        assertTrue(f.hasText("PIKACHU"));
        assertTrue(f.hasText("Thunder"));
        assertTrue(f.hasText("Iron Tail"));
        assertTrue(f.hasText("21/30"));
        assertTrue(f.hasText("3 · 7 alive"));

        // Input op 1 carries the pressed hotbar slot as a (key 49 is slot 1).
        key(49); // hotbar 1
        assertEquals(1, lastInput().op());
        assertEquals(1, lastInput().a());
        int sent = host.clientSent().size();
        // While any screen is open, hotbar keys send nothing, so the sent count must stay the same
        // after key 50.
        host.client().method_1507(new net.minecraft.class_408(""));
        key(50);
        host.client().method_1507(null);
        host.tick();
        assertEquals(sent, host.clientSent().size(), "no moves while a screen is open");

        // Op 4 leaves the form and clears the wheel.
        op(4, 0, 0, 0, "");
        assertFalse(HungerClient.active());
        assertFalse(later(50).hasText("Thunder"));
    }

    @Test
    void theItemsTrayCountsTaggedStacksAndTheBallIsSentOutWithKeyFour() throws InterruptedException {
        var inventory = host.client().field_1724.method_31548();
        // Slot 5 holds three "oran" and slot 6 holds one "nothing". The bag ends up with a single
        // entry of count 3, so the untagged kind is not listed.
        inventory.method_5447(5, tagged("oran", null, 3));
        inventory.method_5447(6, tagged("nothing", null, 1));
        enterForm();
        Frame f = later(300);
        assertTrue(f.hasText("ITEMS"));
        assertEquals(1, HungerClient.bag.items.size());
        assertEquals(3, HungerClient.bag.items.get(0).count);

        op(4, 0, 0, 0, "");
        // Outside a form, a "form" tagged stack gives the SEND OUT tray with its name.
        inventory.method_5447(3, tagged("form", "Pikachu · Lv 5", 1));
        host.tick();
        f = later(300);
        assertTrue(f.hasText("SEND OUT"));
        assertTrue(f.hasText("PIKACHU"));
        int sent = host.clientSent().size();
        // Only the first of two quick presses is sent, as input a=4.
        key(52);
        key(52); // within 150 ms: dropped
        assertEquals(sent + 1, host.clientSent().size());
        assertEquals(4, lastInput().a());
        // The host is shared, so the test empties the slots it filled.
        inventory.method_5447(3, class_1799.field_8037);
        inventory.method_5447(5, class_1799.field_8037);
        inventory.method_5447(6, class_1799.field_8037);
    }

    @Test
    void hitsShowDamagePopupsOverTheEntityAndPlayASound() {
        entity(77);
        int sounds = host.sounds().size();
        // Op 7 is a hit on entity 77. The popups are read from the frame's worldtext draws, and
        // exactly one sound is added.
        ops(7, 77, 125, 0x01, "Mew", new int[]{300, 500, 0xFF00FF}, "Ann");
        Frame f = host.frame();
        List<String> world = f.of("worldtext").stream().map(d -> d.text()).toList();
        assertTrue(world.contains("❤ 13!"), world.toString());
        assertTrue(world.contains("CRIT!"));
        assertEquals(sounds + 1, host.sounds().size());
        // The enemy frame under the top panel: name, owner and HP read-out.
        assertTrue(f.hasText("MEW") && f.hasText("·  Ann") && f.hasText(" / 50"), f.texts().toString());
    }

    @Test
    void listedEntitiesGetPlatesInsteadOfTheirNames() {
        class_1309 listed = entity(77), other = entity(78);
        // Op 15 lists entity 77 only. Ending the match with op 1 a=0 clears the list again.
        ops(15, 1, 0, 0, "", new int[]{77, 300, 500, 0xFF00FF, 1}, "Mewtwo");
        assertTrue(HungerHeads.hidesName(listed));
        assertFalse(HungerHeads.hidesName(other));
        op(1, 0, 0, 0, "");
        assertFalse(HungerHeads.hidesName(listed));
    }

    @Test
    void theKillCamTakesTheScreenAndJumpSkipsIt() throws InterruptedException {
        // Op 9 starts the kill cam, which also counts as a cinematic. Space (32) skips it and
        // sends input op 2.
        ops(9, 100, 2, 5, "Bob", new int[]{0, 6400, 300, 0xFF4B4B, 0}, "Ann", "Mew");
        assertTrue(KillCam.active() && HungerClient.cinematic());
        Frame f = later(700);
        assertTrue(f.hasText("KILLCAM"));
        assertTrue(f.hasText("Bob"));
        assertTrue(f.hasText("[SPACE] SKIP"));
        key(32);
        assertFalse(KillCam.active());
        assertEquals(2, lastInput().op());
    }

    @Test
    void ultimateEvolutionAndLinkCinematicsTakeOverTheHud() throws InterruptedException {
        // Op 11 is an ultimate cinematic. Between cinematics the match is ended and restarted with
        // op 1, so each one starts from a clear state.
        ops(11, 77, 1, 1000, "THUNDER STORM", new int[]{0xFFFF00, 0xFFFF00, 3000, 50}, "", "Pikachu", "Player");
        assertTrue(HungerClient.cinematic());
        assertTrue(later(700).hasText("THUNDER STORM"));

        op(1, 0, 0, 0, "");
        assertFalse(HungerClient.cinematic());
        op(1, 1, 6, 0, "");
        // Op 12 is the evolution cinematic. It needs a longer wait before its title is drawn.
        ops(12, 77, 1, 1000, "Raichu", new int[]{0xFFFF00, 3000, 1, 2, 3}, "Pikachu", "Raichu", "Player", "", "");
        assertTrue(later(1100).hasText("E V O L V E D"));

        op(1, 0, 0, 0, "");
        op(1, 1, 6, 0, "");
        // Op 17 is the link cinematic.
        ops(17, 77, 0, 2000, "MEW", new int[]{0xFF00FF});
        assertTrue(later(300).hasText("T R A N S F E R E N C E"));
    }

    @Test
    void theFeedBountyAndToastDraw() throws InterruptedException {
        // Op 13 adds a feed line, op 18 sets a bounty and op 5 shows the toast text.
        ops(13, 1, 0, 5, "Pikachu", new int[]{0xFF0000, 0x00FF00}, "Ann", "Pikachu", "Bob", "Eevee");
        ops(18, 77, 3, 1, "Player", new int[]{0, 640, 30, 0xFFAA00}, "Mew");
        op(5, 0, 0, 0, "Zone closing!");
        Frame f = later(700);
        assertTrue(f.hasText("Ann"));
        assertTrue(f.hasText("EEVEE"));
        assertTrue(f.hasText("YOU HAVE A BOUNTY · 3 KILLS"));
        assertTrue(f.hasText("Zone closing!"));

        // Op 18 with a=-1 clears the bounty.
        op(18, -1, 0, 0, "");
        assertFalse(later(50).hasText("BOUNTY"));
    }

    @Test
    void spectatingShowsTheFollowedPlayerAndAttackPicksTheNext() throws InterruptedException {
        // Op 14 follows a player as spectator and hides the hotbar. The "1 / 3" and "30/50"
        // read-outs come from this packet.
        ops(14, 77, 1 | 4, 300, "Ann", new int[]{500, 2, 5, 0xFF0000, 1, 3}, "Pikachu", "", "", "");
        assertTrue(HungerSpec.active() && HungerClient.hidesHotbar());
        Frame f = later(700);
        assertTrue(f.hasText("1 / 3"));
        assertTrue(f.hasText("ANN"));
        assertTrue(f.hasText("30/50"));

        // Clicking the attack binding picks the next player and sends input op 3 with a=1.
        class_304.method_1420(class_3675.class_307.field_1672.method_1447(0)); // attack button
        host.tick();
        assertEquals(3, lastInput().op());
        assertEquals(1, lastInput().a());
        // Op 14 with a=-1 stops spectating.
        op(14, -1, 0, 0, "");
        assertFalse(HungerSpec.active());
    }

    @Test
    void tamingSendsTheKeysAndShowsTheResult() throws InterruptedException {
        ops(16, 3, 0, 0, "", new int[0]); // a result with no taming open is dropped
        assertFalse(HungerQte.active());
        // Op 16 a=1 opens taming. Placeholders in braces are drawn as upper-case key letters.
        ops(16, 1, 5000, 10, "Mewtwo", new int[]{0xFF00FF}, "Press {a} and {d}!");
        assertTrue(HungerQte.active());
        Frame f = later(300);
        assertTrue(f.hasText("TAME MEWTWO!"));
        assertTrue(f.hasText("Press A and D!"));
        // Each taming key sends input op 4, and a counts the presses: 1 for A, then 2 for D.
        key(65);
        assertEquals(4, lastInput().op());
        assertEquals(1, lastInput().a());
        key(68);
        assertEquals(2, lastInput().a());
        // a=2 reports progress as b out of the total from the open op, and a=3 shows the result.
        op(16, 2, 2, 0, "");
        assertTrue(later(50).hasText("2 / 10"));
        op(16, 3, 0, 0, "");
        assertTrue(later(50).hasText("TAMED!"));
    }

    @Test
    void aDisconnectEndsTheMatch() {
        enterForm();
        host.disconnect();
        host.connect();
        // The reconnect also resets the sent log, so even the match-start reply is gone.
        assertFalse(HungerClient.inGameNow() || HungerClient.active());
        assertNull(host.lastSent(HungerInputPacket.class));
    }

    @Test
    void aTopPanelLineFadesInOverItsFirst320Milliseconds() {
        // A clock that a float would round up by about a minute: the fade still starts at once.
        long t = System.currentTimeMillis() / 131072 * 131072 + 70000;
        // The line is drawn straight into two fresh frames through the renderer, bypassing the
        // host's frame.
        HungerTop.Line line = new HungerTop.Line("bar", 0xFFFF0000, true, 1f);
        line.runs.add(new HungerTop.Run("Mewtwo", 0xFFFFFFFF, false));
        Frame[] frames = {new Frame(), new Frame()};
        for (int i = 0; i < 2; i++) {
            GuiCanvas canvas = new GuiCanvas(new class_332(host.client(), frames[i]));
            // The first frame is drawn at the line's start time and the second 400 ms later, past
            // the fade. The text is absent at the start and fully opaque by the end, as read from
            // the colour's top byte.
            HungerTop.render(canvas, List.of(line), t + i * 400);
            canvas.flush();
        }
        assertNull(frames[0].text("Mewtwo"));
        assertEquals(0xFF, frames[1].text("Mewtwo").color() >>> 24);
    }
}
