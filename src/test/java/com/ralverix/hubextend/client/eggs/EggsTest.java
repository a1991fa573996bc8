/*
 * Drives the egg screens the way the server would: each test delivers packets, ticks, reads what
 * the client drew, clicks text by its position and checks the packets the client sent back. A new
 * Host client in an empty temporary game directory starts before each test and stops after it, so
 * no screen, sent packet, chat line or sound carries over between tests. Clicks rely on the frame
 * drawn just before, so the text is always looked up right before the click.
 */
package com.ralverix.hubextend.client.eggs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customeggsph.packets.EggImageDataPacket;
import com.ralverix.customeggsph.packets.EggImageRequestPacket;
import com.ralverix.customeggsph.packets.EggListDataPacket;
import com.ralverix.customeggsph.packets.EggMenuDataPacket;
import com.ralverix.customeggsph.packets.EggMenuRequestPacket;
import com.ralverix.customeggsph.packets.EggOpenRequestPacket;
import com.ralverix.customeggsph.packets.EggOpenResultPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_1113;
import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class EggsTest {

    /**
     * JUnit gives each test a new empty directory, so every client starts with nothing saved on
     * disk.
     */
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

    /** The server's payload arrives and is handled on the next client tick. */
    private void deliver(net.minecraft.class_8710 payload) {
        // Fails at once if the client refuses the payload, before a tick could hide the refusal.
        assertTrue(client.deliver(payload));
        client.tick();
    }

    /** Clicks the middle of a text the last frame drew. */
    private void clickText(String text) {
        Drawn d = client.frame().text(text);
        // Clicks the centre of the text's box. For example, a text at x 100 and width 30 is
        // clicked at x 115; the sum is cast to int, so a half pixel is dropped.
        client.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    private String lastSound() {
        List<class_1113> s = client.sounds();
        // The newest sound is the last in the list, and method_4775() gives its id as a string
        // such as minecraft:entity.item.pickup. If no sound has played, get(-1) throws and the
        // test fails.
        return s.get(s.size() - 1).method_4775().toString();
    }

    /**
     * The chrono egg's menu with a chosen egg count. Its two entries carry chances of 3.2 and
     * 0.15, which the hatchery is expected to draw as 3.2% and 0.15%.
     */
    private static EggMenuDataPacket chrono(int owned) {
        return new EggMenuDataPacket("chrono", "&dChrono Egg", owned, 12, 58, 30, 100, 5, List.of(
                new EggMenuDataPacket.PokemonData("a", "", "pikachu", List.of(), false, false, false, 3.2),
                new EggMenuDataPacket.PokemonData("b", "Mew", "mew", List.of(), true, false, true, 0.15)), "Chrono", "");
    }

    @Test
    void listOpensTheMenuAndInspectRequestsTheEgg() throws Exception {
        // A list with a single egg opens the main menu, and the menu at once asks the server for
        // that egg's image by its id, meadow.
        deliver(new EggListDataPacket(2, List.of(new EggListDataPacket.EggEntry("meadow", "&aMeadow Egg", "event",
                "A gentle egg", true, 2, 24, "pikachu", List.of(), false, "Meadow"))));
        assertInstanceOf(EggMainMenuScreen.class, client.screen());
        assertEquals(new EggImageRequestPacket("meadow"), client.lastSent(EggImageRequestPacket.class));
        // The double space before x2 is part of the expected drawn text.
        assertTrue(client.frame().hasText("You own  x2 eggs"));
        assertTrue(client.lastFrame().hasText("Meadow Egg") && client.lastFrame().hasText("A gentle egg"));

        // The server answers the image request: the card then draws it.
        BufferedImage png = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        // The reply names the egg Meadow, but the texture checked below is
        // hubextend:egg_image/meadow, so the card must match the image to its lowercase id.
        deliver(new EggImageDataPacket("Meadow", bytes.toByteArray()));
        assertTrue(client.frame().of("texture").stream().anyMatch(d -> d.text().equals("hubextend:egg_image/meadow")));

        // INSPECT asks for the egg's menu by its id, not by its display name.
        clickText("INSPECT");
        assertEquals(new EggMenuRequestPacket("meadow"), client.lastSent(EggMenuRequestPacket.class));
    }

    @Test
    void openingSendsTheRequestAndTheResultUpdatesTheCountersAndPlays() {
        // A menu packet on its own opens the hatchery, with no list screen before it.
        deliver(chrono(3));
        assertInstanceOf(EggHatcheryScreen.class, client.screen());
        assertTrue(client.frame().hasText("Chrono Egg") && client.lastFrame().hasText("You own  x3"));
        assertTrue(client.lastFrame().hasText("3.2%") && client.lastFrame().hasText("0.15%"));

        // OPEN sends the request and the button then reads "...", which is where the second click
        // lands.
        clickText("OPEN");
        assertEquals(new EggOpenRequestPacket("chrono"), client.lastSent(EggOpenRequestPacket.class));
        // While the request is pending a second click sends nothing.
        int sent = client.clientSent().size();
        clickText("...");
        assertEquals(sent, client.clientSent().size());

        // The result's counters replace the owned count, so 3 becomes 2. The button reads OPEN
        // again and the pickup sound plays.
        deliver(EggOpenResultPacket.counters(2, 13, 59, 6));
        assertTrue(client.frame().hasText("You own  x2") && client.lastFrame().hasText("OPEN"));
        assertEquals("minecraft:entity.item.pickup", lastSound());
    }

    @Test
    void failuresAndAnEmptyStockOnlyTellThePlayer() {
        deliver(chrono(1));
        clickText("OPEN");
        // A failed open puts the server's message in chat as it came, with its colour codes, and
        // plays the villager no sound.
        deliver(EggOpenResultPacket.fail("§cNo eggs"));
        assertEquals("§cNo eggs", client.chat().get(client.chat().size() - 1).getString());
        assertEquals("minecraft:entity.villager.no", lastSound());

        // With zero eggs, OPEN sends nothing and only writes a chat line. The line is prefixed
        // with the egg's name, where &d has become §d.
        deliver(chrono(0));
        int sent = client.clientSent().size();
        clickText("OPEN");
        assertEquals(sent, client.clientSent().size());
        class_2561 line = client.chat().get(client.chat().size() - 1);
        assertEquals("§8[§dChrono Egg§8] §cYou don't have eggs anymore.", line.getString());
    }
}
