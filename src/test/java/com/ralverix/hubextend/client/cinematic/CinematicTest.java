/*
 * Feeds CaNet payloads to one client host that lives for the whole class, and checks
 * ClientSession, ScreenFx, Ghosts and PoseOverrides after ticks. The static now is the value
 * ScreenFx.clock returns, and run adds 0.05 to it before each tick. play delivers a Start for
 * session 7 and runs one tick. Every test disconnects and reconnects first, relying on rejoining
 * to clear sessions, effects and editor drawings.
 */
package com.ralverix.hubextend.client.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralverix.customanimations.net.CaNet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_4050;
import net.minecraft.class_745;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

/**
 * The cinematic client as the CustomAnimations server drives it: its payloads delivered, the game
 * ticking and the player pressing keys. The screen-effect clock follows the ticks (0.05 s each).
 */
class CinematicTest {
    /**
     * A two-step cinematic named intro: skippable, with menu music, one actor a1 that the first
     * step's camera orbits, and a title effect at 0.5 s whose text uses & colour codes.
     */
    private static final String DEF = "{\"name\":\"intro\",\"settings\":{\"skippable\":true,\"music\":\"minecraft:music.menu\"},"
            + "\"actors\":[{\"id\":\"a1\"}],\"steps\":[{\"point\":[0,64,0,90],\"camera\":{\"mode\":\"orbit\",\"target\":\"a1\"},"
            + "\"effects\":[{\"at\":0.5,\"type\":\"title\",\"text\":\"&6Hi\"}]},{\"point\":[10,64,0,90]}]}";

    @TempDir
    static Path gameDir;

    /** One game for the class: the client starts once, as in the game; each test joins anew. */
    static Host host;
    /**
     * now is static and keeps growing across all tests of the class; only increases matter to the
     * effects.
     */
    static double now = 100;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
        // The lambda reads now at every call, so each later increment is seen.
        ScreenFx.clock = () -> now;
    }

    @BeforeEach
    void rejoin() {
        // Rejoining clears what the previous test left, as disconnectAndJoinResetEverything
        // checks.
        host.disconnect();
        host.connect();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** The server starts session 7 with the definition (with any extra start fields) and a tick runs. */
    private static ClientSession play(String def, String extra) {
        // extra is spliced into the same JSON object right after def, so it must be empty or begin
        // with a comma.
        host.deliver(new CaNet.Start("{\"session\":7,\"def\":" + def + extra + "}"));
        run(1);
        // ACTIVE is read after the tick, so it is the new session, or the one already running if
        // the Start was refused.
        return ClientSession.ACTIVE;
    }

    private static void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            now += 0.05;
            host.tick();
        }
    }

    /** The world labels the next frame draws. */
    private static List<String> labels() {
        // Only worldtext entries of the frame to be drawn next are kept, as their text.
        return host.frame().of("worldtext").stream().map(Drawn::text).toList();
    }

    private int skipsSent() {
        // Counts every Skip in clientSent, from whichever session sent it.
        return (int) host.clientSent().stream().filter(p -> p instanceof CaNet.Skip).count();
    }

    @Test
    void startPlaysTheCinematicUntilTheServerStopsIt() {
        ClientSession s = play(DEF, ",\"actors\":{\"a1\":{\"start\":[0,64,0,0]}}");
        assertEquals(7, s.id);
        // The one tick in play leaves the session at tick 1, holding the camera, locking input and
        // hiding the HUD.
        assertEquals(1, s.ticks);
        assertTrue(s.cameraActive() && s.inputLocked() && ScreenFx.hideHud());
        // BARS eases towards 0.11; the tolerance absorbs floating-point error.
        assertEquals(0.11, ScreenFx.BARS.to, 1e-9);
        // The music is the last sound played, so it is taken from the end of the list.
        class_1109 music = (class_1109) host.sounds().get(host.sounds().size() - 1);
        assertEquals("minecraft:music.menu", music.method_4775().toString());

        run(10);
        assertEquals(11, s.ticks);
        // Ten more ticks reach 11, 0.55 s, which passes the title's 0.5 s mark; &6 has become §6.
        assertEquals("§6Hi", ScreenFx.title);

        // A Stop for session 8 is ignored because session 7 is running.
        host.deliver(new CaNet.Stop(8, "another session"));
        run(1);
        assertEquals(ClientSession.Phase.PLAYING, s.phase);
        host.deliver(new CaNet.Stop(7, "end"));
        run(1);
        assertEquals(ClientSession.Phase.CLOSING, s.phase);
        // Closing starts a fade towards 1.0.
        assertEquals(1.0, ScreenFx.FADE.to);
        run(8);
        assertEquals(ClientSession.Phase.RELEASED, s.phase);
        assertFalse(host.client().method_1483().method_4877(music));
        // RELEASED after eight ticks: the music has stopped but ACTIVE still holds the session
        // until twenty more ticks clear it and show the HUD.
        assertSame(s, ClientSession.ACTIVE);
        run(20);
        assertNull(ClientSession.ACTIVE);
        assertFalse(ScreenFx.hideHud());
    }

    @Test
    void syncCatchesUpPausesOrJumpsAndAQuietServerEndsTheSession() {
        ClientSession s = play(DEF, "");
        // Behind the server (1 against 5), one tick moves the count by two, to 3, rather than
        // jumping.
        host.deliver(new CaNet.Sync(7, 5));
        run(1);
        assertEquals(3, s.ticks);
        // Ahead of the server (3 against 1), the tick is held and the count stays at 3.
        host.deliver(new CaNet.Sync(7, 1));
        run(1);
        assertEquals(3, s.ticks);
        // The Sync for session 8 is ignored, while a gap as large as 3 to 40 is jumped at once;
        // normal ticking then gives 41.
        host.deliver(new CaNet.Sync(8, 100));
        host.deliver(new CaNet.Sync(7, 40));
        run(1);
        assertEquals(40, s.ticks);
        run(1);
        assertEquals(41, s.ticks);

        // Four seconds past the end with no word from the server, the client lets go.
        host.deliver(new CaNet.Sync(7, (int) Math.ceil((s.tl.total + 4.0) * 20)));
        // The sync puts the count at (total + 4) * 20 rounded up, e.g. 280 for a 10 s timeline;
        // that tick still plays, and the next closes the session.
        run(1);
        assertEquals(ClientSession.Phase.PLAYING, s.phase);
        run(1);
        assertEquals(ClientSession.Phase.CLOSING, s.phase);
    }

    @Test
    void bindTiesActorsAndPokemonOfTheActiveSessionToEntities() {
        ClientSession s = play(DEF, "");
        // The player's own entity id is bound, so entity lookups can be compared with the player
        // object.
        int me = host.client().field_1724.method_5628();
        host.deliver(new CaNet.Bind(7, "a1", me));
        // pokemon: names go into pokeEid without the prefix; 4242 matches no entity, so lead gets
        // no pokemonEye value, while self gets the player's method_5751().
        host.deliver(new CaNet.Bind(7, "pokemon:lead", 4242));
        host.deliver(new CaNet.Bind(7, "pokemon:self", me));
        // A Bind for session 8 is dropped, so a2 never appears.
        host.deliver(new CaNet.Bind(8, "a2", me));
        run(1);
        assertEquals(me, s.actorEid.get("a1"));
        assertSame(host.client().field_1724, s.entity("a1"));
        assertEquals(4242, s.pokeEid.get("lead"));
        assertFalse(s.tl.pokemonEye.containsKey("lead"));
        assertEquals(host.client().field_1724.method_5751(), s.tl.pokemonEye.get("self"), 1e-6);
        assertFalse(s.actorEid.containsKey("a2"));
    }

    @Test
    void skipKeyAsksTheServerOnlyForSkippableSessionsAndStopsAPreview() {
        play(DEF, "");
        // The key is held across a tick because input is read on ticks.
        host.press(259);
        run(1);
        host.release(259);
        assertEquals(7, host.lastSent(CaNet.Skip.class).session());

        // A non-skippable session sends no Skip, so the count stays at the one sent for the first
        // session.
        play(DEF.replace("\"skippable\":true", "\"skippable\":false"), "");
        host.press(259);
        run(1);
        host.release(259);
        assertEquals(1, skipsSent());

        // A preview creates ghosts for its actors; the skip key closes it locally and sends
        // nothing.
        ClientSession preview = play(DEF, ",\"preview\":true,\"actors\":{\"a1\":{}}");
        assertFalse(Ghosts.IDS.isEmpty());
        host.press(259);
        run(1);
        assertEquals(ClientSession.Phase.CLOSING, preview.phase);
        assertEquals(1, skipsSent());
    }

    @Test
    void fxAppliesOneScreenEffectAndBadOnesAreIgnored() {
        // Five Fx payloads arrive in one tick: flash, title and fov apply, while the unknown spin
        // type and the cut-off JSON are ignored without disturbing the others.
        host.deliver(new CaNet.Fx("{\"type\":\"flash\",\"color\":\"#ff0000\",\"time\":0.4}"));
        host.deliver(new CaNet.Fx("{\"type\":\"title\",\"text\":\"&aHi\",\"sub\":\"x\"}"));
        host.deliver(new CaNet.Fx("{\"type\":\"fov\",\"value\":500}"));
        host.deliver(new CaNet.Fx("{\"type\":\"spin\"}"));
        host.deliver(new CaNet.Fx("{\"type\":"));
        run(1);
        // flashStart is the clock value at the tick, which is still now after run.
        assertEquals(now, ScreenFx.flashStart);
        assertEquals(0xFF0000, ScreenFx.flashColor);
        assertEquals(0.4, ScreenFx.flashDur);
        assertEquals("§aHi", ScreenFx.title);
        assertEquals("x", ScreenFx.subtitle);
        // The requested fov of 500 is capped at 170.
        assertEquals(170.0, ScreenFx.FOV.to);
        // The zoom eases from the player's own FOV, not from 0 (no override).
        assertEquals((double) host.client().field_1690.method_41808().method_41753(), ScreenFx.FOV.from);
    }

    @Test
    void editorStateIsDrawnInTheWorldUntilTheServerClearsIt() {
        // One label per step: the selected step index 1 is shown as #2 in §e, the others in §f,
        // plus a mesh.
        host.deliver(new CaNet.Editor("{\"def\":" + DEF + ",\"step\":1}"));
        run(1);
        assertEquals(List.of("§f#1", "§e#2"), labels());
        assertFalse(host.lastFrame().of("mesh").isEmpty());

        // Cut-off editor JSON leaves the previous drawing in place; only an empty object clears
        // it.
        host.deliver(new CaNet.Editor("{\"def\":"));
        run(1);
        assertEquals(List.of("§f#1", "§e#2"), labels());
        host.deliver(new CaNet.Editor("{}"));
        run(1);
        assertTrue(host.frame().drawn().isEmpty());
    }

    @Test
    void poseLaysOrCrawlsAnotherPlayerUntilItExpires() {
        // A second player is added so poses are applied to an entity other than the local player.
        class_745 other = new class_745(host.client().field_1687, new GameProfile(UUID.randomUUID(), "Alex"));
        host.client().field_1687.method_53875(other);
        host.deliver(new CaNet.Pose(other.method_5628(), "lie", 90f));
        run(1);
        // lie gives field_18078 and crawl gives field_18079; the newer pose replaces the older
        // one.
        assertEquals(class_4050.field_18078, PoseOverrides.get(other).pose());
        host.deliver(new CaNet.Pose(other.method_5628(), "crawl", 0f));
        run(1);
        assertEquals(class_4050.field_18079, PoseOverrides.get(other).pose());
        // The override is gone 72 ticks after the crawl pose was set.
        run(71);
        assertNull(PoseOverrides.get(other));

        host.deliver(new CaNet.Pose(other.method_5628(), "lie", 0f));
        // stand arriving after lie in the same tick removes the override rather than setting one.
        host.deliver(new CaNet.Pose(other.method_5628(), "stand", 0f));
        run(1);
        assertNull(PoseOverrides.get(other));
    }

    @Test
    void disconnectAndJoinResetEverything() {
        play(DEF, "");
        host.deliver(new CaNet.Editor("{\"def\":" + DEF + "}"));
        // The caption is effect state that disconnect must clear too.
        host.deliver(new CaNet.Fx("{\"type\":\"caption\",\"text\":\"bye\"}"));
        run(1);
        host.disconnect();
        run(1);
        assertNull(ClientSession.ACTIVE);
        assertNull(ScreenFx.caption);
        // After reconnecting, the earlier editor drawing is gone.
        host.connect();
        assertTrue(host.frame().drawn().isEmpty());

        play(DEF, "");
        // Joining again while a session plays ends it by the next tick, with no disconnect first.
        host.connect();
        run(1);
        assertNull(ClientSession.ACTIVE);
    }

    @Test
    void aBadStartIsLoggedAndTheRunningSessionGoesOn() {
        ClientSession s = play(DEF, "");
        // System.err is captured for the three bad Starts and restored in finally, even if
        // delivery throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // Cut-off JSON, a def with no session and a session with no def each log one line, and
            // session 7 stays ACTIVE.
            host.deliver(new CaNet.Start("{\"session\":"));
            host.deliver(new CaNet.Start("{\"def\":" + DEF + "}"));
            host.deliver(new CaNet.Start("{\"session\":8}"));
            run(1);
        } finally {
            System.setErr(err);
        }
        assertSame(s, ClientSession.ACTIVE);
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is
        // exactly how often the message appears: 3.
        assertEquals(3, log.toString().split("bad cinematic from the server", -1).length - 1);
    }
}
