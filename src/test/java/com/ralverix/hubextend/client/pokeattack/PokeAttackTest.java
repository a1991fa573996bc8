/*
 * Exercises the PokeMini minigame client by feeding it PokeMiniPacket payloads built with m, whose
 * op field selects the game or event and whose session field ties updates to an earlier start.
 * After each send the tests read a Frame for HUD text, world text and geometry textures, and check
 * host.sounds() through played. They also check the client's answers through inputs, which keeps
 * only the PokeMiniInputPacket entries of host.clientSent. Entities made by spawn give packets
 * real ids to point at, and the player is moved with method_5814 to cross range and area borders.
 * PokeScorePacket, PokeHudPacket and the version packets cover the score panel, its placement, and
 * payloads that must be accepted without drawing.
 */
package com.ralverix.hubextend.client.pokeattack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customhalloween.packets.pokeattack.PokeHudPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeMiniInputPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeMiniPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeScorePacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeV12Packet;
import com.ralverix.customhalloween.packets.pokeattack.PokeV13Packet;
import com.ralverix.customhalloween.packets.pokeattack.PokeV14Packet;
import com.ralverix.customhalloween.packets.pokeattack.PokeV15Packet;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;
import standin.Keys;

/**
 * The PokeAttack minigames, driven as the server would by their payloads. The payload types
 * register once per JVM, so one client runs for the whole class and each test reconnects.
 */
class PokeAttackTest {
    @TempDir
    static Path gameDir;
    static Host host;
    /**
     * Reassigned in reconnect after each fresh connection, so spawn and the tests reach field_1687
     * and field_1724 through the current client.
     */
    class_310 mc;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @BeforeEach
    void reconnect() {
        // Disconnecting ends whatever game state the previous test left; the sky-tint test shows
        // that disconnect resets skyTint() to 0.
        host.disconnect();
        host.connect();
        // Held keys are cleared so a press from an earlier test cannot count now. Sounds are
        // cleared so played() sees only this test's sounds.
        Keys.down.clear();
        host.sounds().clear();
        mc = host.client();
    }

    /**
     * Arguments are op, session, entity, two ints a and b, a float, then any number of extra ints;
     * for example, m(1, 0, id, 40, 1, 0) has an empty data array.
     */
    static PokeMiniPacket m(int op, int session, int entity, int a, int b, float value, int... data) {
        return new PokeMiniPacket(op, session, entity, a, b, value, data);
    }

    /** The server sends a payload; the client handles it on its next tick. */
    void send(PokeMiniPacket... packets) {
        // Every packet is delivered before the single tick, so all of one call are handled in that
        // tick in the order given. A later packet can therefore clear or replace an earlier one,
        // which the reset-then-restart pairs below rely on.
        for (PokeMiniPacket p : packets) assertTrue(host.deliver(p));
        host.tick();
    }

    class_1309 spawn(String name, double x, double y, double z) {
        // The entity is added to the client's field_1687, so packets can name it by its
        // method_5628 value and the client can find it by id and read its name and position.
        class_1309 e = new class_1309(mc.field_1687);
        e.method_5665(class_2561.method_43470(name));
        e.method_5814(x, y, z);
        mc.field_1687.method_53875(e);
        return e;
    }

    List<PokeMiniInputPacket> inputs() {
        // Keeps the order of the whole sent list, so equality against a List checks both the count
        // and the sequence of answers.
        return host.clientSent().stream().filter(PokeMiniInputPacket.class::isInstance).map(PokeMiniInputPacket.class::cast).toList();
    }

    boolean played(String id) {
        // Compares the full namespaced id, such as minecraft:block.note_block.pling, with
        // method_4775().toString() of each recorded sound.
        return host.sounds().stream().anyMatch(s -> s.method_4775().toString().equals(id));
    }

    void tap(int key) {
        // The key is down for exactly one tick and up for the next, so one tap is one fresh press.
        host.press(key);
        host.tick();
        host.release(key);
        host.tick();
    }

    @Test
    void promptOpensWithTheUseKeyWhenLookedAt() {
        // At 3 blocks the prompt accepts a click; the next test puts the foe at 8, where it does
        // not.
        class_1309 foe = spawn("Gengar", 0, 0, 3);
        send(m(1, 0, foe.method_5628(), 40, 1, 0));
        Frame f = host.frame();
        assertTrue(f.hasText("SEAL IT!"));
        assertTrue(f.hasText("look at it — break its healing"));
        // The prompt text is drawn both on the HUD and as world text.
        assertTrue(f.drawn().stream().anyMatch(d -> d.kind().equals("worldtext") && d.text().equals("SEAL IT!")));
        assertTrue(played("minecraft:block.note_block.pling"));
        host.pressMouse(1);
        host.tick();
        host.releaseMouse(1);
        // The click answers with op 1, the prompt's session 0, the foe's id and a final 0.
        assertEquals(List.of(new PokeMiniInputPacket(1, 0, foe.method_5628(), 0)), inputs());
    }

    @Test
    void promptOutOfReachAsksToGetCloserAndIgnoresTheClick() {
        class_1309 foe = spawn("Gengar", 0, 0, 8);
        // The second prompt names an id 1000 past the foe that no spawned entity has; with a at 0
        // it leaves the foe's prompt in place.
        send(m(1, 0, foe.method_5628(), 40, 1, 0), m(1, 0, foe.method_5628() + 1000, 0, 1, 0));
        assertTrue(host.frame().hasText("get closer!"));
        host.pressMouse(1);
        host.tick();
        assertTrue(inputs().isEmpty());
        // a at 0 for the foe's own id takes its prompt down.
        send(m(1, 0, foe.method_5628(), 0, 1, 0));
        assertFalse(host.frame().hasText("SEAL IT!"));
    }

    @Test
    void comboSendsTheFirstPressOfEachKeyAndShowsTheVerdict() {
        class_1309 foe = spawn("Gengar", 0, 0, 3);
        send(m(2, 7, foe.method_5628(), 3, 0, 0, 0));
        assertTrue(host.frame().hasText("Press the keys as they appear"));
        // Op 3 shows the key carried as 4 in its data. Of two presses only the first is answered,
        // with that 4 as the last field.
        send(m(3, 7, 0, 0, 20, 0, 4));
        tap(32);
        tap(32);
        assertEquals(List.of(new PokeMiniInputPacket(2, 7, 0, 4)), inputs());
        // Op 4 with value 25 gives the PERFECT! verdict.
        send(m(4, 7, 0, 0, 2, 25));
        assertTrue(host.frame().hasText("PERFECT!"));
        // The client keeps 64 entries but reads them all, so a longer packet still decodes.
        send(m(4, 7, 0, 0, 2, 25, new int[70]));
        // The end packet fills the summary: a = 1 is a success, b = 3 gives "3 hits" and value 120
        // gives "120 damage".
        send(m(7, 7, 0, 1, 3, 120));
        Frame f = host.frame();
        assertTrue(f.hasText("PERFECT COMBO!"));
        assertTrue(f.hasText("3 hits · 120 damage"));
        assertTrue(played("minecraft:ui.toast.challenge_complete"));
    }

    @Test
    void sharedComboIgnoresOtherSessionsAndShowsProgress() {
        class_1309 foe = spawn("Gengar", 0, 0, 3), ally = spawn("Ally", 2, 0, 0);
        // With 3 and the ally's id in its data, the start reads as a rescue from GENGAR, the foe's
        // name in upper case. Only the session 8 progress counts; session 99 would have shown 7 /
        // 9.
        send(m(2, 8, foe.method_5628(), 0, 0, 0, 3, ally.method_5628()),
                m(8, 8, 0, 0, 5, 2, 100, 200, 2), m(8, 99, 0, 0, 9, 7, 100, 200, 5));
        Frame f = host.frame();
        assertTrue(f.hasText("free your ally from GENGAR"));
        assertTrue(f.hasText("2 / 5"));
        assertTrue(f.hasText("2 rescuers"));
        // An end for session 99 is ignored too, and a = 0 on session 8 shows the loss.
        send(m(7, 99, 0, 1, 4, 0));
        assertFalse(host.frame().hasText("RESCUED!"));
        send(m(7, 8, 0, 0, 4, 0));
        assertTrue(host.frame().hasText("your ally was devoured"));
    }

    @Test
    void clashAndGroupSendMashPressesInBatchesOfTen() throws InterruptedException {
        class_1309 foe = spawn("Gengar", 0, 0, 3);
        send(m(5, 9, foe.method_5628(), 60, 0, 0));
        Frame f = host.frame();
        assertTrue(f.hasText("POWER CLASH!"));
        assertTrue(f.hasText("GENGAR"));
        // Presses and releases happen between frames with no tick in between. After two ticks a
        // single input reports 10, so the other 3 are not yet sent.
        for (int i = 0; i < 13; i++) {
            host.press(32);
            host.frame();
            host.release(32);
            host.frame();
        }
        host.tick();
        host.tick();
        assertEquals(List.of(new PokeMiniInputPacket(3, 9, 10, 0)), inputs());
        // Op 6 updates the clash, then op 7 with a = 1 ends it as a win.
        send(m(6, 9, 0, 40, 0, 0.5f), m(7, 9, 0, 1, 0, 0));
        assertTrue(host.frame().hasText("YOU WON THE CLASH!"));

        send(m(9, 10, foe.method_5628(), 60, 3, 0));
        f = host.frame();
        assertTrue(f.hasText("HOLD BACK THE NOVA!"));
        // b = 3 on the group start becomes the player count.
        assertTrue(f.hasText("3 players pushing together"));
        // A lone press goes out as a batch of 1 after 60 ms and one more tick, unlike the 3 clash
        // leftovers, which stayed unsent after two quick ticks.
        tap(32);
        Thread.sleep(60);
        host.tick();
        assertEquals(new PokeMiniInputPacket(3, 10, 1, 0), host.lastSent(PokeMiniInputPacket.class));
        // b = 12 on the end becomes the push count.
        send(m(7, 10, 0, 1, 12, 0));
        assertTrue(host.frame().hasText("you pushed 12 times"));
    }

    @Test
    void judgmentMarksWarnTheMarkedAndTheOthers() {
        int me = mc.field_1724.method_5628();
        class_1309 ally = spawn("Ally", 5, 0, 0);
        // Two marks at once: b = 2 on the player asks to stack, and b = 3 on the ally tells the
        // others to spread, shown as SPREAD over the ally. With only the ally at 5 blocks, the
        // stack text says nobody is with the player.
        send(m(11, 0, me, 60, 2, 3, -1), m(11, 0, ally.method_5628(), 60, 3, 2, -1));
        Frame f = host.frame();
        assertTrue(f.hasText("STACK WITH YOUR ALLIES!"));
        assertTrue(f.hasText("nobody with you — you'd take it ALL"));
        assertTrue(f.hasText("✖ STAY AWAY FROM Ally  ✔"));
        assertTrue(f.drawn().stream().anyMatch(d -> d.kind().equals("worldtext") && d.text().equals("SPREAD")));
        assertTrue(played("minecraft:block.bell.use") && played("minecraft:entity.evoker.cast_spell"));

        // b = 1 on the ally turns its world text to HELP! with the fangs sound.
        send(m(11, 0, ally.method_5628(), 60, 1, 0, 25));
        assertTrue(host.frame().drawn().stream().anyMatch(d -> d.kind().equals("worldtext") && d.text().equals("HELP!")));
        assertTrue(played("minecraft:entity.evoker_fangs.attack"));
        // a = 0 removes the player's mark.
        send(m(11, 0, me, 0, 2, 0));
        assertFalse(host.frame().hasText("STACK WITH YOUR ALLIES!"));
    }

    @Test
    void aBrandLocksWhereThePlayerStood() {
        int me = mc.field_1724.method_5628();
        // b = 4 brands the player; a positive value only shows BRANDED!, while -3 starts the
        // distance readout.
        send(m(11, 0, me, 60, 4, 3, -1));
        assertTrue(host.frame().hasText("BRANDED!"));
        send(m(11, 0, me, 60, 4, -3, -1));
        assertTrue(host.frame().hasText("3.5 m to go!"));
        assertTrue(played("minecraft:block.respawn_anchor.charge"));
        // At x = 4 the player is clear of the brand, which locked at the origin where they stood
        // when it arrived.
        mc.field_1724.method_5814(4, 0, 0);
        assertTrue(host.frame().hasText("safe ✔"));
        // The same brand with 400, 0, 0 after the -1 shows 3.5 m to go again, with the player
        // still at x = 4.
        send(m(11, 0, me, 60, 4, -3, -1, 400, 0, 0));
        assertTrue(host.frame().hasText("3.5 m to go!"));
    }

    @Test
    void skyTintEasesInWhileHeldAndOutAfterwards() throws InterruptedException {
        // Both tint packets land in one tick; after 20 ticks the tint is partway in, between 0.2
        // and 0.5.
        send(m(12, 0, 0, 150, 1, 0), m(12, 0, 0, 50, 100, 0));
        host.tick(20);
        float k = PokeMiniClient.skyTint();
        assertTrue(k > 0.2f && k < 0.5f, "tint " + k);
        // After a third packet with b = 1, plus 60 ms and 20 more ticks, the tint is below the
        // earlier reading.
        send(m(12, 0, 0, 50, 1, 0));
        Thread.sleep(60);
        host.tick(20);
        assertTrue(PokeMiniClient.skyTint() < k);
        // Disconnecting drops the tint straight to 0.
        host.disconnect();
        assertEquals(0f, PokeMiniClient.skyTint());
    }

    @Test
    void rhythmLaneSendsNotesWithTheirTiming() {
        class_1309 boss = spawn("Boss", 0, 0, 6);
        // a = 2 gives the note count in 0 / 2, and session 21 is what note answers carry.
        send(m(13, 21, boss.method_5628(), 2, 100, 2, 1000, 100, 0, 0, 1, 5000));
        Frame f = host.frame();
        assertTrue(f.hasText("✝ SENTENCE ✝"));
        assertTrue(f.hasText("0 / 2  ·  1 player"));
        // Key 87 hits the first note. The answer keeps 0 in the low 4 bits of b and the timing
        // offset plus 1000 above them, so b / 16 of at least 1000 marks a late press; an offset of
        // 30 would give b = 1030 × 16 = 16480.
        tap(87);
        PokeMiniInputPacket note = host.lastSent(PokeMiniInputPacket.class);
        assertEquals(4, note.op());
        assertEquals(21, note.session());
        assertEquals(0, note.a());
        assertEquals(0, note.b() % 16);
        assertTrue(note.b() / 16 >= 1000, "pressed after the note: offset + 1000 in the upper bits");
        assertTrue(played("minecraft:block.amethyst_block.chime"));
        // Key 65 afterwards sends nothing more, leaving one input in total.
        tap(65);
        assertEquals(1, inputs().size());
        // The op 14 for session 5 is ignored. The session 21 op 14 shows PERFECT +100 and 100 pts,
        // and op 15's b = 3 becomes the 3 players.
        send(m(14, 21, 0, 0, 2, 100, 100, 1), m(15, 21, 0, 80, 3, 0.5f, 2, 1), m(14, 5, 0, 1, 0, 0));
        f = host.frame();
        assertTrue(f.hasText("PERFECT +100"));
        assertTrue(f.hasText("100 pts"));
        assertTrue(f.hasText("1 / 2  ·  3 players"));
        // value 0.9 shows as 90% and b = 1 as 1 notes.
        send(m(7, 21, 0, 1, 1, 0.9f));
        assertTrue(host.frame().hasText("1 notes · 90% — it's exhausted, COMBO it!"));
    }

    @Test
    void reactionRingsTellToJumpOrSneakAndShowTheResult() throws InterruptedException {
        class_1309 boss = spawn("Boss", 3, 0, 0);
        // a = 1 is a jump ring: the frame shows the jump prompt and geometry textured from
        // pokeattack/wall.
        send(m(16, 0, boss.method_5628(), 1, 5, 4, 300, 0, 0, 800));
        Thread.sleep(60);
        Frame f = host.frame();
        assertTrue(f.hasText("⬆ JUMP ⬆"));
        assertTrue(f.hasText("jump over the ring"));
        assertTrue(f.of("geometry").stream().anyMatch(d -> d.text().contains("pokeattack/wall")));
        // a = 0 first clears the boss's ring, so the a = 2 sneak ring is the only one and no +1
        // more is drawn.
        send(m(16, 0, boss.method_5628(), 0, 0, 0), m(16, 0, boss.method_5628(), 2, 6, 4, 300, 0, 0, 800));
        f = host.frame();
        assertTrue(f.hasText("⬇ SNEAK ⬇"));
        assertFalse(f.hasText("+1 more"));
        // Op 17 with a = 1 and value 50 reports the jump result with the orb pickup sound.
        send(m(16, 0, boss.method_5628(), 1, 7, 4, 300, 0, 0), m(17, 0, 0, 1, 1, 50));
        f = host.frame();
        assertFalse(f.hasText("+1 more"));
        assertTrue(f.hasText("JUMPED! +50"));
        assertTrue(played("minecraft:entity.experience_orb.pickup"));
    }

    @Test
    void exileShowsTheVoidCardThenHowItEnded() {
        // a = 100 opens the exile card with its portal sound.
        send(m(18, 0, 0, 100, 2, 0.3f, 3, 1, 0, 200));
        Frame f = host.frame();
        assertTrue(f.hasText("⟡ EXILED TO THE VOID ⟡"));
        assertTrue(played("minecraft:block.portal.travel"));
        // a = 0, with 2 in the third data slot where the opening had 0, ends the exile as
        // RESCUED!.
        send(m(18, 0, 0, 0, 0, 0, 3, 1, 2, 200));
        assertTrue(host.frame().hasText("RESCUED!"));
    }

    @Test
    void glyphFloorWarnsOnMarkedCellsOnly() {
        class_1309 boss = spawn("Boss", 0, 0, 6);
        // N = 1: cells (i, j) from -1 to 1, i along x; bit 7 is (i = 1, j = 0).
        send(m(19, 0, boss.method_5628(), 1, 2000, 1, 0, 0, 0, 1, 1 << 7));
        // At the origin the player is in cell (0, 0), which is not marked.
        assertFalse(host.frame().hasText("✖ MOVE OFF THE GLYPH ✖"));
        mc.field_1724.method_5814(1, 0, 0);
        Frame f = host.frame();
        assertTrue(f.hasText("✖ MOVE OFF THE GLYPH ✖"));
        assertTrue(f.of("geometry").stream().anyMatch(d -> d.text().contains("pokeattack/glyph")));
        // a = -1 clears the floor. The next floor has no mask after its cells, so nothing warns,
        // although the player still stands at x = 1.
        send(m(19, 0, boss.method_5628(), -1, 0, 0), m(19, 0, boss.method_5628(), 2, 2000, 1, 0, 0, 0));
        assertFalse(host.frame().hasText("✖ MOVE OFF THE GLYPH ✖"));
    }

    @Test
    void chainsAndWardsLinkTheBoss() {
        class_1309 boss = spawn("Boss", 0, 0, 8), ally = spawn("Ally", 4, 0, 4), warded = spawn("Warded", -4, 0, 4);
        // b = 5 chains the ally (CHAINED plus chain links) and b = 6 draws a beam from the warded
        // entity; both carry the boss's id in data.
        send(m(11, 0, ally.method_5628(), 40, 5, 0, boss.method_5628()), m(11, 0, warded.method_5628(), 40, 6, 0, boss.method_5628()));
        Frame f = host.frame();
        assertTrue(f.drawn().stream().anyMatch(d -> d.kind().equals("worldtext") && d.text().equals("CHAINED")));
        assertTrue(f.of("geometry").stream().anyMatch(d -> d.text().contains("pokeattack/chainlink")));
        assertTrue(f.of("geometry").stream().anyMatch(d -> d.text().contains("pokeattack/beam")));
        assertTrue(played("minecraft:block.chain.place"));
        // a = 0 with the same kinds removes both drawings.
        send(m(11, 0, ally.method_5628(), 0, 5, 0), m(11, 0, warded.method_5628(), 0, 6, 0));
        f = host.frame();
        assertFalse(f.of("geometry").stream().anyMatch(d -> d.text().contains("chainlink") || d.text().contains("pokeattack/beam")));
    }

    boolean drewTexture(Frame f, String name) {
        // Matches the full file name, so only the pokeattack texture of that exact name counts.
        return f.of("geometry").stream().anyMatch(d -> d.text().contains("pokeattack/" + name + ".png"));
    }

    @Test
    void realmCardCountsPearlsAndWarnsOfFoldsUnderfoot() {
        class_1309 avatar = spawn("Palkia", 0, 0, 10);
        int id = avatar.method_5628();
        // b = 2 shows as 2 players inside, and value 1.5 as the shield multiplier.
        send(m(20, 0, id, 400, 2, 1.5f, 3, 0, 900, 2, 0, -1, 100, 50, -1));
        Frame f = host.frame();
        assertTrue(f.hasText("⟡ DISTORTION REALM ⟡"));
        assertTrue(f.hasText("AVATAR SHIELDED ×1.5"));
        assertTrue(f.hasText("2 players inside"));
        assertTrue(played("minecraft:block.end_portal.spawn"));
        // A fold and a realm update in one tick: the fold warns and draws its texture. With the
        // update, whose a drops to 380, b to 1 and eighth data value from 50 to -1, PEARL
        // SHATTERED! shows.
        send(m(21, 0, id, 1, 2000, 3, 0, 0, 0, 0, 500, 0, 6283), m(20, 0, id, 380, 1, 1.5f, 3, 0, 900, 2, 0, -1, 100, -1, -1));
        f = host.frame();
        assertTrue(f.hasText("PEARL SHATTERED!"));
        assertTrue(f.hasText("⚠ THE SPACE BENEATH YOU FOLDS ⚠"));
        assertTrue(drewTexture(f, "fold"));
        assertTrue(played("minecraft:block.amethyst_cluster.break"));
        // a = 0 on the fold removes the warning and plays the teleport sound.
        send(m(21, 0, id, 1, 0, 0));
        assertFalse(host.frame().hasText("⚠ THE SPACE BENEATH YOU FOLDS ⚠"));
        assertTrue(played("minecraft:entity.enderman.teleport"));
        // a = 0 with 2 after the 3 ends the realm as shattered.
        send(m(20, 0, id, 0, 0, 0, 3, 2));
        assertTrue(host.frame().hasText("REALM SHATTERED!"));
    }

    @Test
    void slashesAndSingularitiesWarnWhoStandsInThem() {
        class_1309 boss = spawn("Palkia", 0, 0, 10);
        int id = boss.method_5628();
        // One blade along z through the player, 5 long each way; a short packet is dropped.
        send(m(22, 0, id, 1, 1500, 1, 0, 0, 0, 1, 0, 0, 500), m(22, 0, id + 1, 1, 1500, 1, 0, 0, 0));
        Frame f = host.frame();
        assertTrue(f.hasText("✖ SPATIAL CUT — MOVE! ✖"));
        // a = -2 clears the blade.
        send(m(22, 0, id, -2, 1, 0));
        assertFalse(host.frame().hasText("SPATIAL CUT"));

        // With the player at the origin, the singularity shows its warning, the distance to cover
        // and the vortex texture. At x = -6 the player is outside.
        send(m(23, 0, id, 3000, 10, 4, 200, 0, 0, 0));
        f = host.frame();
        assertTrue(f.hasText("⚠ SINGULARITY — SPRINT AWAY! ⚠"));
        assertTrue(f.hasText("2.5 m to safety"));
        assertTrue(drewTexture(f, "vortex"));
        mc.field_1724.method_5814(-6, 0, 0);
        assertTrue(host.frame().hasText("✔ outside the event horizon"));
        send(m(23, 0, id, -1, 0, 0));
        assertFalse(host.frame().hasText("event horizon"));
    }

    @Test
    void voidBreathTurnsItsCasterAndWarnsThoseInItsSweep() {
        class_1309 caster = spawn("Palkia", 0, 0, -5), other = spawn("Dialga", 0, 0, 9);
        // The second packet carries one value fewer than the first.
        send(m(24, 0, caster.method_5628(), 2000, 3000, 10, 0, 0, -500, 1500, -1000, 1000, 1000, 1000, 100, 100, 100, 100, 100),
                m(24, 0, other.method_5628(), 2000, 3000, 10, 0, 0, 900, 1500, -1000, 1000, 1000, 1000, 100, 100, 100, 100));
        // The first caster turns to -toDegrees(1.5), about -85.9°, within 2°; the second stays at
        // yaw 0.
        assertEquals(-Math.toDegrees(1.5), caster.method_36454(), 2);
        assertEquals(0, other.method_36454());
        Frame f = host.frame();
        assertTrue(f.hasText("⟡ VOID BREATH — JUMP THE WAVE ⟡"));
        assertTrue(drewTexture(f, "chevron"));
        // a = -1 ends the breath, then a = -2 with b = 1 and value 30 shows the jump result.
        send(m(24, 0, caster.method_5628(), -1, 0, 0), m(24, 0, caster.method_5628(), -2, 1, 30));
        f = host.frame();
        assertFalse(f.hasText("VOID BREATH —"));
        assertTrue(f.hasText("✔ JUMPED  +30"));
        assertTrue(played("hubextend:palkia.cue_parry"));
    }

    @Test
    void parryCuesAndCameraShake() throws InterruptedException {
        class_1309 boss = spawn("Palkia", 0, 0, 5), other = spawn("Dialga", 0, 0, -5);
        // A second cue for the same boss landing within 120 ms replaces the first.
        send(m(26, 0, boss.method_5628(), 800, 2, 0), m(26, 0, boss.method_5628(), 850, 1, 0));
        Thread.sleep(40);
        Frame f = host.frame();
        // The text shown is PARRY, and both cue sounds were played.
        assertTrue(f.hasText("PARRY"));
        assertTrue(f.hasText("raise your shield"));
        assertFalse(f.hasText("UNBLOCKABLE"));
        assertTrue(played("hubextend:palkia.cue_parry") && played("hubextend:palkia.cue_danger"));
        // A cue from the other boss replaces PARRY with UNBLOCKABLE — DODGE.
        send(m(26, 0, other.method_5628(), 400, 2, 0));
        Thread.sleep(40);
        f = host.frame();
        assertTrue(f.hasText("UNBLOCKABLE — DODGE"));
        assertFalse(f.hasText("PARRY"));

        // A shake of strength 0.004 yields no offsets after 50 ms, while strength 1 does.
        send(m(25, 0, 0, 500, 0, 0.004f));
        Thread.sleep(50);
        assertNull(PokeShake.offsets());
        send(m(25, 0, 0, 500, 0, 1));
        Thread.sleep(50);
        assertNotNull(PokeShake.offsets());
    }

    @Test
    void timeStopFreezesTheCaughtAndWarnsOfLancesAndPrisons() {
        class_1309 boss = spawn("Dialga", 0, 0, 8);
        int id = boss.method_5628(), me = mc.field_1724.method_5628();
        // The charge shows its warning and the 2 m readout, but not the time_charge sound.
        send(m(27, 0, id, 1, 2000, 10, 0, 0, 0, 5000, 1, 500, 0, 0, 300, 1));
        Frame f = host.frame();
        assertTrue(f.hasText("⏳ TIME IS STOPPING"));
        assertTrue(f.hasText("reach a pink STABLE BUBBLE or you'll be frozen"));
        assertTrue(f.hasText("2 m"));
        assertFalse(played("hubextend:palkia.time_charge"));
        // In one tick come the stop, a lance from entity 77 whose b is the boss id, and an a = 3
        // for another id. The player shows as frozen, with one lance aimed at them.
        send(m(27, 0, id, 2, 3000, 0, 1), m(28, 0, 77, 1, id, 0, 500, 0, 0, 0, 100, 0, 3000), m(27, 0, id + 1, 3, 0, 0));
        f = host.frame();
        assertTrue(f.hasText("FROZEN IN TIME"));
        assertTrue(f.hasText("1 lance aims at you — plan your escape off the lines"));
        // Mark kind b = 8 on the player, with the boss id in data, shows the dimensional prison.
        send(m(11, 0, me, 60, 8, 0.5f, id, 2000));
        assertTrue(host.frame().hasText("⟡ DIMENSIONAL PRISON ⟡"));
        assertTrue(played("hubextend:palkia.prison_seal"));
        // a = 4 restarts time.
        send(m(27, 0, id, 4, 0, 0, 1));
        assertTrue(host.frame().hasText("⚙ TIME RESTARTED"));
        // This charge, whose first data value is 4000 rather than 0, does play time_charge.
        send(m(27, 0, id, 1, 2000, 10, 4000, 0, 0, 5000, 0));
        assertTrue(played("hubextend:palkia.time_charge"));
    }

    @Test
    void scorePanelShowsTheBoardGainsAndTheFinalRanking() {
        // The second argument is 0 for the live board and 1 for the final one, the third is the
        // player's points, and the last two are parallel name and score lists.
        assertTrue(host.deliver(new PokeScorePacket(1, 0, 300, 2, 2, "Boss fight", List.of("Alex", "Player"), List.of(500, 300))));
        host.tick();
        Frame f = host.frame();
        assertTrue(f.hasText("⭐ BOSS FIGHT"));
        assertTrue(f.hasText("1. Alex"));
        assertTrue(f.hasText("you: 300 pts"));
        assertFalse(f.texts().stream().anyMatch(t -> t.matches("\\+\\d+")));
        // 300 to 350 shows +50; the third name has no score and is not drawn.
        assertTrue(host.deliver(new PokeScorePacket(1, 0, 350, 2, 2, "Boss fight", List.of("Alex", "Player", "Extra"), List.of(500, 350))));
        host.tick();
        f = host.frame();
        assertTrue(f.hasText("+50"));
        assertFalse(f.hasText("Extra"));
        assertTrue(host.deliver(new PokeScorePacket(1, 1, 350, 2, 2, "Boss fight", List.of("Alex", "Player"), List.of(500, 350))));
        host.tick();
        f = host.frame();
        assertTrue(f.hasText("⭐ FINAL RANKING ⭐"));
        // The top entry is MVP, and the player's line gives rank 2 of 2 with 350 points.
        assertTrue(f.hasText("1. Alex  MVP"));
        assertTrue(f.hasText("You: #2 of 2 · 350 pts"));
        assertTrue(played("minecraft:ui.toast.challenge_complete"));
    }

    @Test
    void hudLayoutPlacesTheLivePanelWithinTheScreen() {
        PokeScorePacket live = new PokeScorePacket(1, 0, 10, 1, 1, "Raid", List.of("Player"), List.of(10));
        host.deliver(live);
        // Both TOP_LEFT here and bottom_right below are accepted as anchors.
        host.deliver(new PokeHudPacket("TOP_LEFT", 10, 5, 1, true));
        host.tick();
        // At top left with these values, the title is drawn at y = 13.
        assertEquals(9 + 4, host.frame().text("⭐ RAID").y());
        host.deliver(new PokeHudPacket("bottom_right", 500, 0, 10, true));
        host.tick();
        // Scale 10 is held to 3: the 138 x 44 panel takes 414 x 132 at the bottom right.
        assertEquals(480 - 132 - 4 + 4 * 3, host.frame().text("⭐ RAID").y(), 0.01);
        // With its last field false, the packet hides the panel.
        host.deliver(new PokeHudPacket("", 0, 0, 1, false));
        host.tick();
        assertNull(host.frame().text("⭐ RAID"));
        // After reconnecting the default layout returns, y = (int)(480 × 0.3) + 4 = 144 + 4 = 148,
        // so the placement set above does not outlast the connection.
        host.disconnect();
        host.connect();
        host.deliver(live);
        host.tick();
        assertEquals((int) (480 * 0.3) + 4, host.frame().text("⭐ RAID").y());
    }

    @Test
    void versionTokensAreAcceptedAndIgnored() {
        // Each version packet must be accepted and draw nothing.
        assertTrue(host.deliver(new PokeV12Packet(12)));
        assertTrue(host.deliver(new PokeV13Packet(13)));
        assertTrue(host.deliver(new PokeV14Packet(14)));
        assertTrue(host.deliver(new PokeV15Packet(15)));
        host.tick();
        assertTrue(host.frame().texts().isEmpty());
    }
}
