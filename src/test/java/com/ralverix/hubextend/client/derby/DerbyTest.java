/*
 * Plays the derby minigame's server by delivering DerbyPacket payloads to one game started for the
 * whole class, then checks the drawn frame, the DerbyInputPacket inputs the client sends and the
 * sounds it plays. The first field of each payload selects the kind of message, such as a start,
 * rankings, a reel or a reel's result. The reel test holds jump (key 32) across ticks and compares
 * the inputs sent on each tick. A result for another session is ignored, and a result that
 * confirms a catch already shown plays no sound again.
 */
package com.ralverix.hubextend.client.derby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.derby.DerbyInputPacket;
import com.ralverix.hubextend.packets.derby.DerbyPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1113;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;

/** The server's side is played by its payloads; the game (and so the payload registry) starts once. */
class DerbyTest {

    /**
     * Shared by every test, so inputs and sounds left by earlier tests stay in the lists; the
     * tests note the current size before checking what was added.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Each payload sent through this helper is followed by a tick, so the client applies it before
     * the frame is read.
     */
    private static void deliver(int op, int a, int b, int c, float f1, float f2, float f3, String text, int[] data, String... names) {
        host.deliver(new DerbyPacket(op, a, b, c, f1, f2, f3, text, data, List.of(names)));
        host.tick();
    }

    /**
     * Only the derby inputs, in the order sent, out of everything the client sent.
     */
    private static List<DerbyInputPacket> inputs() {
        return host.clientSent().stream().filter(DerbyInputPacket.class::isInstance).map(DerbyInputPacket.class::cast).toList();
    }

    private static List<String> sounds() {
        // Sound ids as strings, in play order; the tests read the last one.
        return host.sounds().stream().map(class_1113::method_4775).map(Object::toString).toList();
    }

    /** A reel (not yet applied) whose catch zone fills the bar: the fish is always inside. */
    private static void reel(int session, float gainPs) {
        // No tick follows, so the caller decides when the reel is applied. The gain per second
        // goes out in thousandths: 0.2 becomes 200 and 20 becomes 20000.
        host.deliver(new DerbyPacket(3, session, 1, 0, 1f, 0.5f, 0.1f, "", new int[]{7, 600, 0, (int) (gainPs * 1000), 500, 0}, List.of()));
    }

    @Test
    void rankingsPanelFollowsTheScores() {
        // 65 seconds is drawn as 1:05.
        deliver(1, 600, 65, 0, 0, 0, 0, "Derby", new int[0]);
        Frame f = host.frame();
        assertTrue(f.hasText("MAGIKARP DERBY") && f.hasText("1:05") && f.hasText("no catches yet"));
        deliver(2, 40, 2, 5, 0, 0, 0, "", new int[]{59, 3, 2, 71, 90, 40}, "Misty", "Player");
        f = host.frame();
        assertTrue(f.hasText("1. Misty") && f.hasText("2. Player") && f.hasText("bubbles ×3") && f.hasText("2 caught · best 71 cm")
                && f.hasText("0:59") && f.hasText("+40"), f.texts().toString());
        // The 2 and 5 passed as b and c show up as the player's place, #2/5.
        assertTrue(f.hasText("You: #2/5 ·"));
    }

    @Test
    void holdingJumpReelsTheFishInAndTheServerSettlesIt() throws Exception {
        int sent = inputs().size();
        reel(11, 0.2f);
        // This tick applies the reel; the HOLD prompt is only drawn once it has been applied.
        host.tick();
        Frame f = host.frame();
        assertTrue(f.hasText("MEDIUM") && f.hasText("HOLD "));
        host.press(32);
        Thread.sleep(60);
        // The earlier tick sent the first input without the jump; this tick sends the next one
        // with jump held.
        host.tick();
        host.release(32);
        // Each tick's step goes out at once, with the jump as its bit.
        assertEquals(List.of(new DerbyInputPacket(2, 11, 0, 1, 0), new DerbyInputPacket(2, 11, 1, 1, 1)), inputs().subList(sent, sent + 2));

        // Session 12 is not the active reel 11, so its result must not be shown.
        deliver(4, 12, 1, 35, -1, 0, 0, "stale", new int[0]); // another session's result
        assertFalse(host.frame().hasText("stale"));
        deliver(4, 11, 0, 0, 0.2f, 0.5f, 0, "It slipped off", new int[0]);
        f = host.frame();
        assertTrue(f.hasText("IT GOT AWAY") && f.hasText("It slipped off"));
        // Losing the fish plays the splash sound.
        assertEquals("minecraft:entity.generic.splash", sounds().get(sounds().size() - 1));

        // A reel that fills on its first tick: the catch is shown before the server answers.
        reel(13, 20f);
        host.press(32);
        host.tick();
        host.release(32);
        // With a gain of 20 per second the zone fills on the first tick, so the single input
        // already carries the jump.
        assertEquals(new DerbyInputPacket(2, 13, 0, 1, 1), inputs().get(inputs().size() - 1));
        assertTrue(host.frame().hasText("CAUGHT!"));
        int played = sounds().size();
        deliver(4, 13, 1, 35, -1, 0, 0, "A 64 cm Magikarp!", new int[0]);
        f = host.frame();
        assertTrue(f.hasText("CAUGHT!") && f.hasText("+35") && f.hasText("A 64 cm Magikarp!"));
        // The count taken before the confirming result must not grow.
        assertEquals(played, sounds().size(), "a confirmed prediction plays no sound again");
    }

    @Test
    void resultsCardAndToasts() throws Exception {
        deliver(7, 0, 0, 0, 0, 0, 0, "Misty caught a GIANT one!", new int[0]);
        deliver(5, 120, 2, 5, 0, 0, 0, "Misty", new int[]{0, 0, 4, 80, 150, 120}, "Misty", "Player");
        Thread.sleep(300); // both fade in
        Frame f = host.frame();
        assertTrue(f.hasText("Misty caught a GIANT one!"));
        assertTrue(f.hasText("DERBY RESULTS") && f.hasText("MISTY WINS!") && f.hasText("1. Misty") && f.hasText("You: #2 of 5"),
                f.texts().toString());
        // The results card replaces the running derby panel.
        assertFalse(f.hasText("MAGIKARP DERBY"));
        // A stop keeps the toasts while the results show.
        deliver(6, 0, 0, 0, 0, 0, 0, "", new int[0]);
        assertTrue(host.frame().hasText("Misty caught a GIANT one!"));
    }
}
