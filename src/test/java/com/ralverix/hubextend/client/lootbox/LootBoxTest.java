/*
 * Drives the lootbox client screens through a Host client built fresh in a temporary game
 * directory before each test and stopped after it, so screens, sent packets, sounds and chat never
 * carry over from one test to the next. Each test feeds lootbox payloads in with deliver, reads
 * what the next frame drew, clicks on drawn text, and checks the request packets the client sent
 * back. The flow covered runs from the list request, through the preview of one box and its open
 * request, to the reveal and the refreshed preview, plus the refusals on the way.
 */
package com.ralverix.hubextend.client.lootbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.lootbox.LootBoxListDataPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxListRequestPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxMenuDataPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxMenuRequestPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxOpenRequestPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxOpenResultPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class LootBoxTest {

    @TempDir
    Path gameDir;

    Host client;

    @BeforeEach
    void start() {
        client = Host.client(gameDir);
    }

    @AfterEach
    void stop() {
        client.stop();
    }

    /**
     * Fails the test if the client does not accept the payload, then ticks once so the payload's
     * effect shows in the next frame that is read.
     */
    private void deliver(class_8710 payload) {
        assertTrue(client.deliver(payload));
        client.tick();
    }

    private void clickText(String text) {
        // Clicks the centre of the drawn text's box; text drawn at x 100 with width 40 is clicked
        // at x 120, and the int cast drops any fraction.
        Drawn d = client.frame().text(text);
        client.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    /**
     * Preview data for the box with id starter with two entries: a common one at 30 percent and a
     * rare one at 0.15 percent. The first flag is true in every call, and open and the owned count
     * are the two values the tests vary.
     */
    private static LootBoxMenuDataPacket starter(boolean open, int owned) {
        return new LootBoxMenuDataPacket(true, open, "starter", class_2561.method_43470("Starter"), "desc",
                new class_1799(class_1802.field_8106), owned, 5, 1, List.of(
                new LootBoxMenuDataPacket.Entry("r1", new class_1799(class_1802.field_8620, 8), class_2561.method_43470("Iron"), 30f, 0, 0, 0, List.of()),
                new LootBoxMenuDataPacket.Entry("r9", new class_1799(class_1802.field_8137), class_2561.method_43470("Star"), 0.15f, 3, 5, 3, List.of())));
    }

    @Test
    void openMenuAsksForTheListOrRunsTheCommandAndInspectAsksForTheBox() {
        // While the lootbox payloads are available, opening the menu sends a list request and runs
        // no command.
        LootBoxClient.openMenu();
        assertEquals(new LootBoxListRequestPacket(), client.lastSent(LootBoxListRequestPacket.class));
        // A server that does not announce the lootbox payloads gets the command.
        client.client().connection.announceOnly(Set.of());
        LootBoxClient.openMenu();
        assertEquals(List.of("lootbox"), client.client().connection.commands());

        // One list entry for starter with three owned; this answer alone opens the main lootbox
        // screen.
        deliver(new LootBoxListDataPacket(3, List.of(new LootBoxListDataPacket.Entry("starter", class_2561.method_43470("Starter"),
                "event", "", true, 1, 0, 14, new class_1799(class_1802.field_8106), List.of(), List.of(new class_1799(class_1802.field_8477))))));
        assertInstanceOf(LootBoxMainMenuScreen.class, client.screen());
        assertTrue(client.frame().hasText("You own  x3 boxes") && client.lastFrame().hasText("14 rewards wait inside this box."));
        clickText("INSPECT");
        // INSPECT asks for the box with the flag false, while COLLECT later asks with it true.
        assertEquals(new LootBoxMenuRequestPacket("starter", false), client.lastSent(LootBoxMenuRequestPacket.class));
    }

    @Test
    void previewOpensAndTheRevealPlaysItsCutsceneThenRefreshes() throws Exception {
        // Preview data with open true and two owned opens the preview screen straight away, with
        // no list before it.
        deliver(starter(true, 2));
        LootBoxPreviewScreen screen = assertInstanceOf(LootBoxPreviewScreen.class, client.screen());
        assertTrue(client.frame().hasText("You own  x2") && client.lastFrame().hasText("Star"));

        clickText("OPEN");
        assertEquals(new LootBoxOpenRequestPacket("starter"), client.lastSent(LootBoxOpenRequestPacket.class));
        deliver(new LootBoxOpenResultPacket(true, "starter", "", 1, 6, List.of(
                new LootBoxOpenResultPacket.Won("r9", new class_1799(class_1802.field_8137), class_2561.method_43470("Star"), 0.15f, 3))));
        // After the 350 ms intro the legendary cutscene runs, frame by frame.
        Thread.sleep(500);
        // 500 ms is past the intro, so the frame already draws a texture from the legendary
        // cutscene folder for the won entry at 0.15 percent.
        assertTrue(client.frame().of("texture").stream().anyMatch(d -> d.text().startsWith("hubextend:textures/gui/lootbox/cutscene/legendary/")));
        assertEquals("minecraft:block.amethyst_cluster.break", client.sounds().get(client.sounds().size() - 1).method_4775().toString());
        // Escape cannot close the screen during the reveal: it skips to the end instead.
        client.press(256);
        assertTrue(client.frame().hasText("COLLECT") && client.lastFrame().hasText("LEGENDARY  0.15%"));
        // The same screen instance is still open after the skip.
        assertEquals(screen, client.screen());

        clickText("COLLECT");
        client.frame();
        // COLLECT asks for the same box again with the flag true; the answer, now with open false
        // and one owned, updates the preview.
        assertEquals(new LootBoxMenuRequestPacket("starter", true), client.lastSent(LootBoxMenuRequestPacket.class));
        deliver(starter(false, 1));
        assertTrue(client.frame().hasText("You own  x1") && client.lastFrame().hasText("OPEN"));
    }

    @Test
    void refusalsStaleResultsAndUnknownBoxesOnlyTellThePlayer() {
        // An unknown box opens no screen and only writes the red message to chat.
        deliver(LootBoxMenuDataPacket.missing("ghost"));
        assertNull(client.screen());
        assertEquals("§cThat lootbox doesn't exist.", client.chat().get(0).getString());

        deliver(starter(true, 1));
        clickText("OPEN");
        // A result for another box is dropped; the denial of this one shows its message.
        deliver(new LootBoxOpenResultPacket(true, "other", "", 0, 9, List.of()));
        // The result for other carries no wins, yet its empty-result text never shows, so it was
        // not applied to this box.
        assertFalse(client.frame().hasText("Opened, but nothing came out?"));
        deliver(LootBoxOpenResultPacket.denied("starter", "§cNo boxes", 0, 5));
        // The denial's owned count of zero replaces the count of one from the preview.
        assertTrue(client.frame().hasText("No boxes") && client.lastFrame().hasText("You own  x0"));

        // With none owned, OPEN sends nothing: the number of sent packets stays the same and a
        // local message shows in place of a reveal.
        int sent = client.clientSent().size();
        clickText("OPEN");
        assertEquals(sent, client.clientSent().size());
        assertTrue(client.frame().hasText("You don't have any of this box."));
        assertFalse(client.lastFrame().hasText("COLLECT"));
    }
}
