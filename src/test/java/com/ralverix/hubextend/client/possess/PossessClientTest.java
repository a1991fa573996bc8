/*
 * Drives the possession client through a Host running the game: the test plays the server by
 * delivering PossessStatePacket payloads, then reads back what the client sent, what it drew and
 * where its view points. Each test gets a fresh client in a temporary game directory. An eevee
 * PokemonEntity is added to the world before any state arrives, so state packets can name it by
 * its id.
 */
package com.ralverix.hubextend.client.possess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ralverix.hubextend.packets.possess.PossessActionPacket;
import com.ralverix.hubextend.packets.possess.PossessInputPacket;
import com.ralverix.hubextend.packets.possess.PossessStatePacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class PossessClientTest {

    @TempDir
    Path gameDir;

    Host client;
    class_310 mc;
    class_746 player;
    PokemonEntity mob;

    @BeforeEach
    void start() {
        client = Host.client(gameDir);
        mc = client.client();
        player = mc.field_1724;
        mob = new PokemonEntity(mc.field_1687, new Pokemon(PokemonSpecies.register("eevee", 0.6f)));
        mob.method_5808(0, 0, 4, 0f, 0f);
        // 45 is the look the player takes over once watching ends; the player itself starts at 0,
        // which the watching test checks first.
        mob.field_6241 = 45f;
        mc.field_1687.method_53875(mob);
    }

    @AfterEach
    void stop() {
        client.stop();
    }

    /**
     * Gives the six fields of the latest input packet in a fixed order, so one assertEquals
     * compares them all; for example, W and jump turn forward and keys from 0 into 1.
     */
    List<Object> input() {
        PossessInputPacket p = client.lastSent(PossessInputPacket.class);
        return List.of(p.forward(), p.strafe(), p.yaw(), p.pitch(), p.keys(), p.speed());
    }

    /**
     * Counts every input packet sent so far; the idle check compares the count before and after
     * four ticks.
     */
    long inputs() {
        return client.clientSent().stream().filter(p -> p instanceof PossessInputPacket).count();
    }

    /**
     * Press, release, then one tick: the key only takes effect on the tick, so callers can read
     * the sent packet right after.
     */
    void pressK() {
        client.press(75);
        client.release(75);
        client.tick();
    }

    @Test
    void aPossessedMobTakesTheCameraTheInputAndShowsItsHints() {
        // The state carries yaw 90 and pitch 10, which come back as the third and fourth input
        // fields.
        client.deliver(new PossessStatePacket(mob.method_5628(), 0, 0x23, 90f, 10f));
        client.tick();
        assertSame(mob, mc.method_1560());
        assertEquals(List.of(0f, 0f, 90f, 10f, 0, 2f), input());
        assertTrue(client.frame().hasText("Controlling eevee"));
        assertTrue(client.lastFrame().hasText("[LMB] attack  [RMB] cry  [K] release  [Shift] exit"));

        // Idle, the input goes out every fourth tick; a change goes out at once.
        long before = inputs();
        client.tick(4);
        assertEquals(before + 1, inputs());
        client.press(87); // W
        client.press(32); // jump
        client.tick();
        assertEquals(List.of(1f, 0f, 90f, 10f, 1, 2f), input());

        // While controlling, K sends action code 3 with the mob's id.
        pressK();
        assertEquals(new PossessActionPacket(3, mob.method_5628()), client.lastSent(PossessActionPacket.class));
        // stop() ends the possession, so the next frame no longer draws a "Controlling" hint.
        client.deliver(PossessStatePacket.stop());
        client.tick();
        assertFalse(client.frame().hasText("Controlling"));
    }

    @Test
    void kTakesTheMobInSightAndAWatchedMobWaitsForInput() {
        // Nothing is in sight yet, so K only adds a message to the overlay.
        pressK();
        assertEquals("§7Look at a mob to control it.", player.overlay().get(player.overlay().size() - 1).getString());
        // After method_36457(17f) the mob is in sight, and K sends action code 4 with its id.
        player.method_36457(17f);
        pressK();
        assertEquals(new PossessActionPacket(4, mob.method_5628()), client.lastSent(PossessActionPacket.class));

        // Watching (flag 0x20) keeps the player's view until they move; then the mob's look is taken.
        client.deliver(new PossessStatePacket(mob.method_5628(), 0x20, 0x23, 90f, 10f));
        client.tick();
        assertEquals(0f, player.method_36454());
        assertTrue(client.frame().hasText("Watching eevee"));
        client.press(87);
        client.tick();
        assertEquals(45f, player.method_36454());
        assertTrue(client.frame().hasText("Controlling eevee"));

        // A mob that never loads is let go after 100 ticks.
        client.deliver(new PossessStatePacket(9999, 0, 0, 0f, 0f));
        client.tick(100);
        // Tick 100 after the delivery has not released it yet, because the last action is still
        // the earlier code 4. The 101st tick sends code 3 for 9999.
        assertEquals(new PossessActionPacket(4, mob.method_5628()), client.lastSent(PossessActionPacket.class));
        client.tick();
        assertEquals(new PossessActionPacket(3, 9999), client.lastSent(PossessActionPacket.class));
    }
}
