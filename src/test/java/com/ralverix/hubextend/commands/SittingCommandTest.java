/*
 * Runs the sit command on a server with joined players and checks who ends up mounted, the chat
 * replies on both sides, name suggestions, the refused cases, and how sits end. Before each test
 * two players are joined, and some tests add a third. A sit ends when either player leaves, or
 * when the carried player is passed to SittingCommand.throwOffRider.
 */
package com.ralverix.hubextend.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class SittingCommandTest {

    @TempDir
    Path gameDir;

    Host server;
    class_3222 alex;
    class_3222 steve;

    @BeforeEach
    void start() {
        // Each test gets a new server in its own temporary directory, with Alex and Steve already
        // joined.
        server = Host.server(gameDir);
        alex = server.join("Alex");
        steve = server.join("Steve");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private static String last(List<class_2561> chat) {
        // Reads the newest chat line; an empty chat list throws here and fails the test.
        return chat.get(chat.size() - 1).getString();
    }

    @Test
    void sitMountsThePlayerOnTheTarget() {
        server.command(alex, "sit Steve");
        // After the sit, Alex's method_5854 returns Steve.
        assertSame(steve, alex.method_5854());
        assertEquals("You are sitting on Steve.", last(alex.chat()));
        // startsWith allows Steve's message to go on after its first sentence.
        assertTrue(last(steve.chat()).startsWith("Alex is sitting on you."));
        // "St" completes only to Steve, even though Alex is also online.
        assertEquals(List.of("Steve"), server.suggest(alex, "sit St"));
    }

    @Test
    void refusedSitsChangeNothingAndSayWhy() {
        // Sitting on yourself is refused and leaves the player unmounted.
        server.command(alex, "sit Alex");
        assertNull(alex.method_5854());
        assertEquals("You can't sit on yourself.", last(alex.chat()));

        class_3222 kai = server.join("Kai");
        server.command(alex, "sit Steve");
        // Steve is already carrying Alex, so a second rider is refused.
        server.command(kai, "sit Steve");
        assertNull(kai.method_5854());
        assertEquals("Steve is already carrying someone.", last(kai.chat()));

        // A carrier cannot sit on his own rider: the command is refused, and Alex stays on Steve.
        server.command(steve, "sit Alex");
        assertNull(steve.method_5854());
        assertSame(steve, alex.method_5854());
        assertEquals("You can't sit on Alex.", last(steve.chat()));

        server.command(kai, "sit Nobody");
        assertEquals("No player was found", last(kai.chat()));
    }

    @Test
    void disconnectEndsTheSitsOfThatPlayer() {
        server.command(alex, "sit Steve");
        // When the carrier leaves, the rider is unmounted and Steve's method_5782 turns false.
        server.leave(steve);
        assertNull(alex.method_5854());
        assertFalse(steve.method_5782());

        class_3222 kai = server.join("Kai");
        server.command(kai, "sit Alex");
        // When the rider leaves, the carrier's method_5782 is cleared too.
        server.leave(kai);
        assertFalse(alex.method_5782());
    }

    @Test
    void mainHandSwingThrowsOffTheRider() {
        // ServerGamePacketListenerMixin calls this after a main-hand swing of the carried player.
        server.command(alex, "sit Steve");
        // Passing the rider changes nothing; only passing the carrier, Steve, throws Alex off.
        SittingCommand.throwOffRider(alex);
        assertSame(steve, alex.method_5854());
        SittingCommand.throwOffRider(steve);
        assertNull(alex.method_5854());
        assertFalse(steve.method_5782());
    }
}
