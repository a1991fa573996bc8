/*
 * Delivers chat-lock packets to a client host and checks, after each tick, which chat screens
 * close and what hidden() and locked() return. ChatLock's state is reached through static methods
 * rather than the host, so it is reset after every test before the client stops.
 */
package com.ralverix.hubextend.client.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralverix.customhalloween.packets.pokeattack.ChatLockPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_408;
import net.minecraft.class_423;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class ChatLockTest {

    @TempDir
    Path gameDir;

    Host client;

    @BeforeEach
    void start() {
        client = Host.client(gameDir);
    }

    @AfterEach
    void stop() {
        ChatLock.reset();
        client.stop();
    }

    @Test
    void lockingHidesTheChatAndClosesTheOpenChatScreen() {
        // A chat screen with text is open when a packet with both flags set arrives, and the tick
        // must close it.
        client.client().method_1507(new class_408("hi"));
        client.deliver(new ChatLockPacket(true, true));
        // Packets take effect on the tick, not on delivery, so every check follows a tick.
        client.tick();
        assertNull(client.screen());
        assertEquals(List.of(true, true), List.of(ChatLock.hidden(), ChatLock.locked()));

        // The bed's chat stays open; hiding alone closes nothing.
        client.client().method_1507(new class_423());
        client.deliver(new ChatLockPacket(true, true));
        client.tick();
        assertInstanceOf(class_423.class, client.screen());
        client.client().method_1507(new class_408(""));
        // With locked false, the plain chat screen stays open even though hidden is true.
        client.deliver(new ChatLockPacket(true, false));
        client.tick();
        assertInstanceOf(class_408.class, client.screen());
        assertEquals(List.of(true, false), List.of(ChatLock.hidden(), ChatLock.locked()));

        // Both flags false clears the state again.
        client.deliver(new ChatLockPacket(false, false));
        client.tick();
        assertEquals(List.of(false, false), List.of(ChatLock.hidden(), ChatLock.locked()));
    }
}
