/*
 * Drives the legendary trade screen on the client by delivering server packets and clicking labels
 * found in drawn frames, then checks the rendered text and the request packets the client sends
 * back. Each test gets a new client in its own temporary game directory. The first test follows a
 * successful sacrifice through the reel and reveal to CLAIM. The second covers the stats panel,
 * the cooldown and party refusals, a server that announces no channels, and a failed result.
 */
package com.ralverix.hubextend.client.tradelegendary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.tradelegendary.TradeOpenDataPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradeOpenRequestPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradePartyEntry;
import com.ralverix.hubextend.packets.tradelegendary.TradeResultPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradeRollRequestPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class TradeLegendaryTest {

    @TempDir
    Path gameDir;

    Host client;

    @BeforeEach
    void start() {
        // A new client per test, rooted in the JUnit temporary directory, keeps config and screen
        // state from crossing between tests; stop() shuts it down again.
        client = Host.client(gameDir);
    }

    @AfterEach
    void stop() {
        client.stop();
    }

    private void deliver(class_8710 payload) {
        // The delivery must be accepted, and one tick then runs before any frame is inspected, so
        // each check sees the screen after the packet.
        assertTrue(client.deliver(payload));
        client.tick();
    }

    /** Clicks the middle of the text the last frame drew exactly so. */
    private void clickText(String text) {
        // Draws a fresh frame and compares each text element with every § and the character after
        // it removed, so coloured labels match their plain wording; only the first exact match is
        // used, and a missing label throws from orElseThrow and fails the test.
        Drawn d = client.frame().of("text").stream().filter(t -> t.text().replaceAll("\u00a7.", "").equals(text)).findFirst().orElseThrow();
        // Clicks the centre of the label's box: with x 100 and w 40 the click lands at x 120, and
        // the int cast truncates any fraction.
        client.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    /**
     * Apart from id, name and level, the two entries differ only in their sixth argument; the
     * tests show Mewtwo accepted for trade and Pidgey refused as not a tradeable legendary.
     */
    private static final List<TradePartyEntry> PARTY = List.of(new TradePartyEntry(true, "mewtwo", "Mewtwo", 70, false, true, List.of()),
            new TradePartyEntry(true, "pidgey", "Pidgey", 5, false, false, List.of()));

    private static TradeOpenDataPacket data(long cooldown) {
        // The 1 and 3 come back as WINS 1 and TOTAL 3 with LOSSES 2 between them, and the 30 comes
        // back as the "30% chance" line.
        return new TradeOpenDataPacket(PARTY, "&aTrade", List.of("line"), List.of("Best: Lugia"), 1, 3, cooldown, List.of("lugia", "hooh"), 30);
    }

    @Test
    void sacrificeSendsTheRollAndTheResultSpinsToItsReveal() throws Exception {
        // A cooldown of 0 leaves trading open for the whole sacrifice flow.
        deliver(data(0));
        assertInstanceOf(TradeLegendaryScreen.class, client.screen());
        // lastFrame() checks the same frame that frame() just drew instead of drawing another.
        assertTrue(client.frame().hasText("Trade") && client.lastFrame().hasText("Select the LEGENDARY you will sacrifice"));
        clickText("Mewtwo");
        clickText("TRADE");
        assertTrue(client.frame().hasText("30% chance of a new legendary"));
        clickText("SACRIFICE");
        // SACRIFICE sends exactly this roll request, and until a result arrives the screen shows
        // the waiting text.
        assertEquals(new TradeRollRequestPacket(0), client.lastSent(TradeRollRequestPacket.class));
        assertTrue(client.frame().hasText("Contacting the server"));

        deliver(new TradeResultPacket(true, "", true, "lugia", "Lugia", 50, true, List.of(), List.of(), 2, 4, 3600));
        // The 4.9 s reel ends on the winner, then the reveal's button comes in after 700 ms.
        Thread.sleep(5000);
        // A frame is drawn once the reel's time has passed; the second sleep of 900 ms then
        // outlasts the 700 ms before the reveal's button appears.
        client.frame();
        Thread.sleep(900);
        assertTrue(client.frame().hasText("L E G E N D A R Y   R E C E I V E D") && client.lastFrame().hasText("LEGENDARY  ·  LV 50  ·  SHINY"));
        clickText("CLAIM");
        // CLAIM ends by sending the open request again.
        assertEquals(TradeOpenRequestPacket.INSTANCE, client.lastSent(TradeOpenRequestPacket.class));
    }

    @Test
    void statsCooldownAndRefusalsStayOnTheParty() {
        // 3725 s is 3600 + 2 × 60 + 5, which the refusal below shows as 1h 2m 5s.
        deliver(data(3725));
        clickText("STATS");
        assertTrue(client.frame().hasText("WINS 1   ·   LOSSES 2   ·   TOTAL 3") && client.lastFrame().hasText("Best: Lugia"));
        clickText("CLOSE");
        clickText("Pidgey");
        assertTrue(client.frame().hasText("Pidgey is not a tradeable legendary."));
        clickText("Mewtwo");
        clickText("TRADE");
        assertTrue(client.frame().hasText("You must wait 1h 2m 5s to trade again."));

        deliver(data(0));
        // Once the connection announces an empty channel set, SACRIFICE shows the missing-mod
        // message and sends no roll request.
        client.client().connection.announceOnly(Set.of());
        clickText("Mewtwo");
        clickText("TRADE");
        clickText("SACRIFICE");
        assertTrue(client.frame().hasText("The server does not have the TradeLegendary mod."));
        assertNull(client.lastSent(TradeRollRequestPacket.class));
        // A failed result carries its message with a colour prefix, and only the plain words are
        // checked.
        deliver(new TradeResultPacket(false, "§cNo legendary", false, "", "", 0, false, PARTY, List.of(), 1, 3, 0));
        assertTrue(client.frame().hasText("No legendary"));
    }
}
