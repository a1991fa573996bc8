/*
 * Tests the move casting HUD with two Pokémon entities in the client world: eevee at x 2 and
 * rattata 6 blocks along z, with the player's pitch set so the view falls on rattata. After the
 * setup tick the client has already sent the menu request for eevee. Tests then deliver menu data
 * or a target lock, press keys with Keys.control toggled, and check the casts sent, text colours,
 * cooldown text, particles and sounds. Keys.control is a static flag and is cleared after each
 * test so it cannot leak into the next one.
 */
package com.ralverix.hubextend.client.movecast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ralverix.hubextend.packets.movecast.MoveCastPacket;
import com.ralverix.hubextend.packets.movecast.MoveMenuDataPacket;
import com.ralverix.hubextend.packets.movecast.MoveMenuDataPacket.MoveInfo;
import com.ralverix.hubextend.packets.movecast.MoveMenuRequestPacket;
import com.ralverix.hubextend.packets.movecast.MoveTargetPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;
import standin.Keys;

class MoveCastTest {

    @TempDir
    Path gameDir;

    Host client;
    class_310 mc;
    PokemonEntity eevee;
    PokemonEntity rattata;

    /**
     * Registers the species with the value 0.6 and adds the entity to the client world; eevee goes
     * to x 2, any other species to x 0, both at height 0.
     */
    PokemonEntity spawn(String species, double z) {
        PokemonEntity e = new PokemonEntity(mc.field_1687, new Pokemon(PokemonSpecies.register(species, 0.6f)));
        e.method_5808(species.equals("eevee") ? 2 : 0, 0, z, 0f, 0f);
        mc.field_1687.method_53875(e);
        return e;
    }

    @BeforeEach
    void start() {
        client = Host.client(gameDir);
        mc = client.client();
        eevee = spawn("eevee", 0);
        rattata = spawn("rattata", 6);
        // Aimed at the rattata's middle.
        mc.field_1724.method_36457(11.6f);
        client.tick();
    }

    @AfterEach
    void stop() {
        Keys.control = false;
        client.stop();
    }

    long casts() {
        // Counts every MoveCastPacket sent so far, so a later key press can be shown to cast
        // nothing.
        return client.clientSent().stream().filter(p -> p instanceof MoveCastPacket).count();
    }

    /**
     * Presses, ticks once and releases, so each tap is a separate press.
     */
    void tap(int key) {
        client.press(key);
        client.tick();
        client.release(key);
    }

    @Test
    void theMenuFillsTheHudAndCtrlKeysCastOnce() {
        assertEquals(new MoveMenuRequestPacket(eevee.method_5628()), client.lastSent(MoveMenuRequestPacket.class));
        client.deliver(new MoveMenuDataPacket(eevee.method_5628(), List.of(new MoveInfo("Ember", "fire", 60),
                new MoveInfo("Tackle", "normal", 60))));
        client.tick();
        Frame frame = client.frame();
        // Two moves give the labels Ctrl+C and Ctrl+V; with no third move there is no Ctrl+X.
        assertTrue(frame.hasText("Ctrl+C") && frame.hasText("Ctrl+V") && !frame.hasText("Ctrl+X"));
        // A ready move is drawn in 0xFFF5A742; after its cast it turns 0xFF7A7E96.
        assertEquals(0xFFF5A742, frame.text("Ember").color());

        // With control held, key 67 casts slot 0 from eevee at rattata, the entity the view is
        // aimed at, and two ticks are given for the send.
        Keys.control = true;
        client.press(67);
        client.tick(2);
        assertEquals(new MoveCastPacket(eevee.method_5628(), 0, 1, rattata.method_5628(), class_2338.field_10980),
                client.lastSent(MoveCastPacket.class));
        frame = client.frame();
        assertEquals(0xFF7A7E96, frame.text("Ember").color());
        // The cooldown reads as seconds with one decimal, from 2.0 to 3.9 just after the cast; on
        // failure the drawn texts are printed.
        assertTrue(frame.texts().stream().anyMatch(t -> t.matches("[23]\\.\\ds")), frame.texts().toString());
        assertTrue(mc.field_1687.particles().stream().anyMatch(p -> p.startsWith("minecraft:end_rod")));

        // Ctrl+X has no move here; Ember is cooling down.
        client.release(67);
        tap(88);
        tap(67);
        // Only the first Ctrl+C cast was sent.
        assertEquals(1, casts());
    }

    @Test
    void aKeyHeldAcrossAScreenCastsOnItsNextPress() {
        client.deliver(new MoveMenuDataPacket(eevee.method_5628(), List.of(new MoveInfo("A", "fire", 60),
                new MoveInfo("B", "fire", 60), new MoveInfo("C", "fire", 60), new MoveInfo("D", "fire", 60))));
        // X is pressed before control is set and is still held while a chat screen opens; it is
        // released with that screen open. After the screen closes, a new tap with control casts
        // slot 2, the third of the four moves.
        client.press(88);
        client.tick();
        mc.method_1507(new class_408(""));
        client.tick();
        client.release(88);
        mc.method_1507(null);
        Keys.control = true;
        tap(88);
        assertEquals(2, client.lastSent(MoveCastPacket.class).slot());
    }

    @Test
    void aTargetLockShowsItsSoundPanelAndHealthBarUntilDropped() {
        // Health 10 gives the 10/20 readout beside the name.
        rattata.method_6033(10f);
        client.deliver(new MoveTargetPacket(eevee.method_5628(), rattata.method_5628(), 1));
        client.tick();
        // The lock plays the harp note at pitch 1.2 and spawns at least 24 plus 16 particles.
        assertEquals("minecraft:block.note_block.harp_plain pitch 1.2", client.sounds().get(client.sounds().size() - 1).toString());
        assertTrue(mc.field_1687.particles().size() >= 24 + 16);
        Frame frame = client.frame();
        assertTrue(frame.hasText("10/20") && frame.hasText("rattata"));
        assertEquals(0xFFF5C842, frame.text("\u25c8").color());
        assertTrue(frame.of("geometry").stream().anyMatch(d -> d.text().contains("hpbar_fill")));

        // Target -1 drops the lock, and the health readout and bar geometry go with it.
        client.deliver(new MoveTargetPacket(eevee.method_5628(), -1, 0));
        client.tick();
        frame = client.frame();
        assertFalse(frame.hasText("10/20"));
        assertFalse(frame.of("geometry").stream().anyMatch(d -> d.text().contains("hpbar")));
    }
}
