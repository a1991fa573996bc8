/*
 * Exercises the minigames menu through MinigamesPacket payloads, each an op number with a JSON
 * body, and checks the MinigamesInputPacket that each button or key sends back. MODES and ROOM are
 * the two bodies reused: the modes list that opens the menu, and a room holding one player marked
 * as you. Text is checked on the joined strings of a frame because the menu draws it letter by
 * letter, and buttons are found by their texture file. Notices go to the menu while it is open and
 * to the action bar while it is not.
 */
package com.ralverix.hubextend.client.minigames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.minigames.MinigamesInputPacket;
import com.ralverix.hubextend.packets.minigames.MinigamesPacket;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class MinigamesTest {

    @TempDir
    Path gameDir;

    Host client;

    private static final String MODES = "{\"open\":true,\"header\":{\"title\":\"Minigames\",\"online\":12},\"modes\":[{\"type\":\"spleef\","
            + "\"name\":\"Spleef\",\"open\":true,\"minPlayers\":2,\"maxPlayers\":8,\"icons\":[{\"id\":\"minecraft:diamond\"}]}]}";
    private static final String ROOM = "{\"room\":{\"id\":\"r1\",\"type\":\"spleef\",\"title\":\"Arena\",\"canReady\":true,"
            + "\"groups\":[{\"name\":\"Players\",\"max\":8,\"players\":[{\"name\":\"Player\",\"you\":true}]}]}}";

    @BeforeEach
    void start() {
        client = Host.client(gameDir);
    }

    @AfterEach
    void stop() {
        client.stop();
    }

    private void deliver(int op, String json) {
        assertTrue(client.deliver(new MinigamesPacket(op, json)));
        client.tick();
    }

    /** What the last frame wrote, letter by letter as the menu draws it. */
    private String written() {
        // Joining with no separator turns the per-letter pieces back into words, so contains can
        // look for SPLEEF.
        return String.join("", client.frame().texts());
    }

    /** Clicks the middle of the button the last frame drew (9-sliced) with that texture. */
    private void clickButton(String texture) {
        // A 9-sliced button is drawn as several textures, so the box around all parts is taken and
        // its centre clicked; parts from x 10 to 50 and y 20 to 40 give a click at 30, 30. If no
        // part matches, orElseThrow fails the test.
        List<Drawn> parts = client.frame().of("texture").stream().filter(d -> d.text().endsWith("minigames/" + texture + ".png")).toList();
        float x0 = (float) parts.stream().mapToDouble(Drawn::x).min().orElseThrow();
        float x1 = (float) parts.stream().mapToDouble(d -> d.x() + d.w()).max().orElseThrow();
        float y0 = (float) parts.stream().mapToDouble(Drawn::y).min().orElseThrow();
        float y1 = (float) parts.stream().mapToDouble(d -> d.y() + d.h()).max().orElseThrow();
        client.click((int) ((x0 + x1) / 2), (int) ((y0 + y1) / 2));
    }

    private MinigamesInputPacket lastInput() {
        return client.lastSent(MinigamesInputPacket.class);
    }

    @Test
    void menuOpensFromItsDataAndItsButtonsSendTheirActions() throws Exception {
        // Op 1 with MODES opens the menu; the mode shows in upper case with its player range as
        // min-max.
        deliver(1, MODES);
        assertInstanceOf(MinigamesScreen.class, client.screen());
        assertTrue(written().contains("SPLEEF") && written().contains("2-8"));
        assertTrue(client.lastFrame().of("item").stream().anyMatch(d -> d.text().contains("minecraft:diamond")));
        clickButton("btn_green");
        // The green button on a mode sends op 3 with the mode type as text.
        assertEquals(new MinigamesInputPacket(3, "spleef"), lastInput());

        // Op 4 shows a search at 40 percent, and its yellow button sends op 8 with empty text.
        deliver(4, "{\"active\":true,\"type\":\"spleef\",\"text\":\"Looking\",\"pct\":40}");
        assertTrue(written().contains("SEARCHING"));
        clickButton("btn_yellow");
        assertEquals(new MinigamesInputPacket(8, ""), lastInput());

        // Op 2 shows the room; there the green button sends op 4.
        deliver(2, ROOM);
        assertTrue(written().contains("ARENA") && written().contains("I'M READY"));
        clickButton("btn_green");
        assertEquals(new MinigamesInputPacket(4, ""), lastInput());
        client.press(84);
        // The section sign is removed from the typed chat before it goes out as op 7, so gg§! is
        // sent as gg!.
        client.type("gg\u00a7!");
        client.press(257);
        assertEquals(new MinigamesInputPacket(7, "gg!"), lastInput());
        // The red outline button sends op 5.
        clickButton("btn_outline_red");
        assertEquals(new MinigamesInputPacket(5, ""), lastInput());

        // With the menu open a notice is the menu's own toast, not the action bar's.
        deliver(5, "{\"text\":\"Round starts\"}");
        assertNull(client.client().field_1705.overlayMessage());
        Thread.sleep(200);
        assertTrue(client.frame().hasText("Round starts"));
        // The server closes the menu: nothing goes back.
        int sent = client.clientSent().size();
        // The size of clientSent before and after shows op 6 caused no packet, while a close from
        // the client sends op 2.
        deliver(6, "{}");
        assertNull(client.screen());
        assertEquals(sent, client.clientSent().size());
    }

    @Test
    void closingTellsTheServerAndNoticesWithoutTheMenuGoToTheActionBar() {
        // A body that is not JSON opens nothing.
        deliver(1, "not json");
        assertNull(client.screen());
        deliver(5, "{\"text\":\"Queue open\"}");
        assertEquals("Queue open", client.client().field_1705.overlayMessage().getString());
        // A notice with empty text leaves the previous action bar message in place.
        deliver(5, "{\"text\":\"\"}");
        assertEquals("Queue open", client.client().field_1705.overlayMessage().getString());

        deliver(1, MODES);
        // Closing from the client sends op 2 with empty text.
        client.press(256);
        assertNull(client.screen());
        assertEquals(new MinigamesInputPacket(2, ""), lastInput());
    }
}
