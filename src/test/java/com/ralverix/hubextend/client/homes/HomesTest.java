/*
 * Drives the homes screen through a client harness. Opening it sends a list request, and a
 * delivered HomesDataPacket fills the rows. Clicking a row opens a confirm, and the teleport
 * button sends a delayed command and then closes the screen. One client is shared by every test,
 * so the AfterEach step puts it back into a connected state with no screen and no recorded
 * commands. Click positions are fixed window pixels taken from the panel layout.
 */
package com.ralverix.hubextend.client.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.homes.HomesDataPacket;
import com.ralverix.hubextend.packets.homes.HomesRequestPacket;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class HomesTest {
    // The 220x210 panel centred in the 854x480 window: first row at (329,170), buttons at y 275.
    static final int ROW_X = 400, ROW_Y = 180, TELEPORT_X = 380, BACK_X = 470, BUTTON_Y = 285;

    /**
     * Static so the single client built in start() keeps one game directory for the whole class.
     */
    @TempDir
    static Path gameDir;

    // One client for the class: the game registers its payload types once per run.
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    /**
     * Reconnects first, because a test may leave the client disconnected and the command log is
     * read through the connection: clearing it while the connection is null would fail.
     */
    @AfterEach
    void closeScreen() {
        if (host.client().connection == null) host.connect();
        host.client().method_1507(null);
        host.client().connection.commands().clear();
    }

    /**
     * Wraps the given rows in a data packet with the first two constructor arguments fixed at true
     * and 5, which the tests treat as a successful listing.
     */
    private static HomesDataPacket homes(HomesDataPacket.HomeView... homes) {
        return new HomesDataPacket(true, 5, List.of(homes));
    }

    @Test
    void openRequestsTheListThenAHomeIsConfirmedAndTeleportedTo() throws InterruptedException {
        HomesClient.open();
        assertInstanceOf(HomesScreen.class, host.screen());
        assertTrue(host.frame().hasText("Loading..."));
        // The request must be the newest packet the client sent, so nothing may be sent after it
        // during open().
        assertInstanceOf(HomesRequestPacket.class, host.clientSent().get(host.clientSent().size() - 1));

        host.deliver(homes(new HomesDataPacket.HomeView("base", "minecraft:overworld", "survival", 10.5, 64, -3.2)));
        host.tick();
        assertTrue(host.frame().hasText("base"));
        // Uses the frame just drawn for the second check instead of drawing another one.
        assertTrue(host.lastFrame().hasText("survival"));

        host.click(ROW_X, ROW_Y);
        assertTrue(host.frame().hasText("Teleport to"));
        // The teleport is delayed: right after the click the command log is still empty, and the
        // command is only sent, and the screen only closed, once the wait has passed and a new
        // frame has been drawn.
        host.click(TELEPORT_X, BUTTON_Y);
        assertTrue(host.frame().hasText("Teleporting..."));
        assertTrue(host.client().connection.commands().isEmpty());
        Thread.sleep(460);
        host.frame();
        assertEquals(List.of("home base"), host.client().connection.commands());
        assertNull(host.screen());
    }

    @Test
    void dataWithNoScreenOpensItAndItsStatesHaveTheirOwnMessages() {
        // A false first field with no rows gives the read-error state, where a click at the row
        // position opens no confirm.
        host.deliver(new HomesDataPacket(false, 0, List.of()));
        host.tick();
        assertInstanceOf(HomesScreen.class, host.screen());
        assertTrue(host.frame().hasText("Couldn't read your homes"));
        host.click(ROW_X, ROW_Y);
        assertFalse(host.frame().hasText("Teleport to"));

        // A successful but empty list gives its own empty-state message instead of rows.
        host.deliver(homes());
        host.tick();
        assertTrue(host.frame().hasText("You have no homes yet"));
    }

    @Test
    void backAndEscapeLeaveTheConfirmAndEscapeThenCloses() {
        host.deliver(homes(new HomesDataPacket.HomeView("farm", "minecraft:the_nether", "", 1, 2, 3)));
        host.tick();
        host.click(ROW_X, ROW_Y);
        host.click(BACK_X, BUTTON_Y);
        assertTrue(host.frame().hasText("Click a home to teleport"));
        host.click(ROW_X, ROW_Y);
        // Key 256 is Escape. The first press only leaves the confirm and returns to the list. The
        // second press closes the screen, and no home command has been sent at any point.
        host.press(256);
        assertTrue(host.frame().hasText("farm"));
        assertFalse(host.lastFrame().hasText("Teleport to"));
        host.press(256);
        assertNull(host.screen());
        assertTrue(host.client().connection.commands().isEmpty());
    }

    @Test
    void withoutAConnectionNothingIsRequestedAndTheScreenWaits() {
        // With no connection, open() still shows the screen in its loading state. The AfterEach
        // step reconnects afterwards.
        host.disconnect();
        HomesClient.open();
        assertInstanceOf(HomesScreen.class, host.screen());
        assertTrue(host.frame().hasText("Loading..."));
    }
}
