package com.ralverix.hubextend.client.duel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.duel.DuelPackets;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1113;
import net.minecraft.class_304;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Frame;
import standin.Host;

/** The server's side is played by its payloads; the game (and so the payload registry) starts once. */
class DuelTest {

    static Host host;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** The server sends a payload; the client applies it on its next tick. */
    private static void deliver(int op, int[] n, String... s) {
        host.deliver(new DuelPackets.S2C(op, n, List.of(s)));
        host.tick();
    }

    private static List<DuelPackets.C2S> inputs() {
        return host.clientSent().stream().filter(DuelPackets.C2S.class::isInstance).map(DuelPackets.C2S.class::cast).toList();
    }

    private static void key(int code) {
        host.press(code);
        host.release(code);
        host.tick();
    }

    private static void click(Frame f, String text) {
        Drawn d = f.text(text);
        host.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    private static String lastSound() {
        List<class_1113> s = host.sounds();
        return s.get(s.size() - 1).method_4775().toString();
    }

    /** A duel against the CPU "Rival": Pika (Thunderbolt, Quick Attack out of PP) against Charm. */
    private static void duel(boolean live, String movesOfPika) {
        deliver(1, new int[]{0, 3, 50, 40, 1, 1, 3, 0, 6400, 0, 900, 6400, 0, 2500, 0, live ? 1 : 0, 300, 1500, 3, 0, 0, 900, 0},
                "Me", "Rival", "", "arena");
        deliver(2, new int[]{0}, "pikachu||Pika|electric|50|80|100||0|50,40,50,50,90|" + movesOfPika,
                "bulbasaur||Bulba|grass poison|50|0|100|fnt|0|1,1,1,1,1|",
                "squirtle||Squirt|water|50|60|100||0|1,1,1,1,1|");
        deliver(3, new int[]{0, -1, 50, 80, 100, 0, 0}, "Pika", "pikachu", "electric", "");
        deliver(3, new int[]{1, -1, 50, 70, 100, 0, 0}, "Charm", "charmander", "fire", "");
    }

    private static final String MOVES = "thunderbolt~Thunderbolt~electric~S~90~100~15~15~0~0~~2~40~10;"
            + "quickattack~Quick Attack~normal~P~40~100~0~30~1~0~~1~20~5";

    @Test
    void turnBasedMenusSendTheChoicesAndDrawTheTrainers() throws Exception {
        duel(false, MOVES);
        assertInstanceOf(DuelScreen.class, host.screen());
        deliver(5, new int[]{0, 30, 1, 1, 1});
        Thread.sleep(2800); // the intro
        Frame f = host.frame();
        assertTrue(f.hasText("FIGHT") && f.hasText("POKéMON") && f.hasText("RUN"));
        // Both trainers are drawn as player models: mine and the CPU's doll.
        assertEquals(List.of("Player", "Rival"), f.of("entity").stream().map(Drawn::text).toList());

        click(f, "FIGHT");
        Thread.sleep(400);
        f = host.frame();
        click(f, "Thunderbolt");
        assertEquals(new DuelPackets.C2S(1, 0, 0), inputs().get(inputs().size() - 1));
        assertTrue(host.frame().hasText("Waiting for Rival"));

        // A forced switch opens the party: the fainted one is refused, Squirt goes in.
        deliver(5, new int[]{1, 30, 2, 1, 1});
        int sent = inputs().size();
        key(50);
        assertEquals(sent, inputs().size());
        key(51);
        assertEquals(new DuelPackets.C2S(1, 1, 2), inputs().get(inputs().size() - 1));

        deliver(5, new int[]{0, 30, 3, 1, 1});
        key(82); // R
        key(89); // Y
        assertEquals(new DuelPackets.C2S(2, 0, 0), inputs().get(inputs().size() - 1));

        deliver(9, new int[0]);
        host.tick();
        assertNull(host.screen());
    }

    @Test
    void menusRefuseWhatCannotBeChosen() {
        duel(false, MOVES + ";tackle~Tackle~normal~P~40~100~35~35~0~1");
        int sent = inputs().size();
        key(70); // no request open: nothing happens
        key(49);
        deliver(5, new int[]{0, 30, 1, 0, 0});
        key(80); // P: no switching allowed
        key(82); // R: no running allowed
        key(89);
        key(70); // F
        key(50); // Quick Attack has no PP left
        assertEquals(class_3417.field_14624.comp_349().method_14833().toString(), lastSound()); // the error sound
        key(51); // Tackle is disabled
        assertEquals(sent, inputs().size());
        key(256); // Esc steps back to the root menu
        key(50); // 2 is POKéMON there, still refused
        key(49);
        key(49);
        assertEquals(new DuelPackets.C2S(1, 0, 0), inputs().get(inputs().size() - 1));

        // With no PP left on any move, any move is Struggle.
        duel(false, "quickattack~Quick Attack~normal~P~40~100~0~30~1~0");
        deliver(5, new int[]{0, 30, 1, 1, 1});
        key(70);
        key(49);
        assertEquals(new DuelPackets.C2S(1, 0, -1), inputs().get(inputs().size() - 1));

        // The chat keys open the chat over the battle.
        key(84);
        assertInstanceOf(class_408.class, host.screen());
        host.client().method_1507(null);
    }

    @Test
    void liveBattleKeysSendMovesPotionSwitchAndDodge() throws Exception {
        duel(true, MOVES);
        assertNull(host.screen());
        int[] hud = new int[47];
        hud[2] = 3;       // potions
        hud[20] = 0x40;   // my mon is out
        hud[25] = 900; hud[26] = 6400; hud[28] = 1800; // the CPU trainer's place
        deliver(11, hud);
        int sent = inputs().size();
        key(49);          // before the countdown ends nothing is sent
        assertEquals(sent, inputs().size());

        deliver(7, new int[]{16, 0, 0}); // BATTLE!
        key(49);
        key(50);          // live moves run on cooldowns, not PP
        key(53);          // potion
        key(54);          // switch picker, then Squirt
        key(51);
        host.press(87);   // forward + jump: a dodge ahead
        key(32);
        host.release(87);
        assertEquals(List.of(new DuelPackets.C2S(3, 0, 0), new DuelPackets.C2S(3, 1, 0), new DuelPackets.C2S(5, 0, 0),
                new DuelPackets.C2S(6, 2, 0), new DuelPackets.C2S(4, 0, 100)), inputs().subList(sent, inputs().size()));

        // Middle click toggles the lock-on locally.
        class_304.method_1420(class_3675.class_307.field_1672.method_1447(2));
        host.tick();
        Thread.sleep(3100); // the intro
        Frame f = host.frame();
        assertTrue(f.hasText("FREE CAMERA"));
        // The CPU trainer stands in the world as a player model.
        assertTrue(f.of("entity").stream().anyMatch(d -> d.text().equals("Rival")));

        // The server asks for a switch: the picker takes the keys, moves are ignored.
        hud[20] = 0x40 | 0x20;
        deliver(11, hud);
        sent = inputs().size();
        key(50);          // Bulba fainted
        key(49);          // Pika is the one out
        assertEquals(sent, inputs().size());
        key(51);
        assertEquals(new DuelPackets.C2S(6, 2, 0), inputs().get(inputs().size() - 1));

        // No control without the "out" flag.
        deliver(11, new int[47]);
        key(49);
        key(32);
        assertEquals(sent + 1, inputs().size());
    }

    @Test
    void duelfxTogglesThePaintedBattlefield() {
        host.clientCommand("duelfx off");
        assertEquals("§bPokémon Duel: §foff (the real world, no filter).", host.chat().get(host.chat().size() - 1).getString());
        assertTrue(!DuelClient.userFx);
        host.clientCommand("duelfx on");
        assertTrue(host.chat().get(host.chat().size() - 1).getString().endsWith("painted battlefield and HD-2D look on."));
        assertTrue(DuelClient.userFx);
    }
}
