/*
 * Checks the shine fusion screen. ShineOpenDataPacket opens it with a party, picks are made by
 * clicking level texts, and READY sends a ShineFuseRequestPacket with the picked party indices. A
 * ShineResultPacket then plays the fusion and the reveal. Each test gets a new client, and
 * deliver() asserts the payload was accepted, then ticks once. The screen animates on wall-clock
 * time, so the tests sleep past its intro, fusion and reveal.
 */
package com.ralverix.hubextend.client.shine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.shine.ShineFuseRequestPacket;
import com.ralverix.hubextend.packets.shine.ShineOpenDataPacket;
import com.ralverix.hubextend.packets.shine.ShineOpenRequestPacket;
import com.ralverix.hubextend.packets.shine.ShinePartyEntry;
import com.ralverix.hubextend.packets.shine.ShineResultPacket;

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

class ShineTest {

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

    private void deliver(class_8710 payload) {
        assertTrue(client.deliver(payload));
        client.tick();
    }

    private void clickText(String text) {
        Drawn d = client.frame().text(text);
        client.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    /**
     * valid decides whether the screen lets the entry be picked: Ditto, the only invalid one, is
     * refused with a toast.
     */
    private static ShinePartyEntry mon(String species, String name, int level, boolean valid) {
        return new ShinePartyEntry(true, species, name, species, level, false, valid, List.of());
    }

    /**
     * Slots 0, 1 and 3 are eevees, slot 2 a pidgey, slot 4 the invalid Ditto and slot 5 empty.
     * Picking LV. 10, 11 and 13 therefore sends indices 0, 1 and 3.
     */
    private static final List<ShinePartyEntry> PARTY = List.of(mon("eevee", "Eevee", 10, true), mon("eevee", "Eevee", 11, true),
            mon("pidgey", "Pidgey", 12, true), mon("eevee", "Eevee", 13, true), mon("ditto", "Ditto", 14, false), ShinePartyEntry.EMPTY);

    /** Opens the screen and waits out its 620 ms intro. */
    private void open(int needed) throws InterruptedException {
        deliver(new ShineOpenDataPacket(PARTY, needed, "&6Stage 1", List.of("&7Pick three")));
        // 700 ms clears the 620 ms intro, so the clicks that follow reach the screen.
        Thread.sleep(700);
    }

    @Test
    void fusingSendsThePicksAndTheResultPlaysUntilClaimAsksForFreshData() throws Exception {
        open(3);
        assertInstanceOf(ShineScreen.class, client.screen());
        assertTrue(client.frame().hasText("Stage 1") && client.lastFrame().hasText("Pick three") && client.lastFrame().hasText("E M P T Y"));
        clickText("LV. 10");
        clickText("LV. 11");
        clickText("LV. 13");
        clickText("R E A D Y");
        assertEquals(new ShineFuseRequestPacket(List.of(0, 1, 3)), client.lastSent(ShineFuseRequestPacket.class));
        assertTrue(client.frame().hasText("F U S I N G   D A T A"));

        // The result names Sylveon, which the reveal draws upper-cased, and carries the party
        // again.
        deliver(new ShineResultPacket(true, "", "eevee", "Sylveon", List.of("shiny"), PARTY));
        assertTrue(client.frame().of("texture").stream().anyMatch(d -> d.text().endsWith("shine/fuse/f00.png")));
        assertEquals("hubextend:shine_fuse", client.sounds().get(client.sounds().size() - 1).method_4775().toString());
        // The 4.8 s fusion scene, then the reveal, whose CLAIM answers after 900 ms.
        Thread.sleep(4900);
        // A frame is rendered between the two waits; the second wait of 1000 ms covers the
        // reveal's 900 ms before CLAIM answers.
        client.frame();
        Thread.sleep(1000);
        assertTrue(client.frame().hasText("SYLVEON"));
        clickText("C L A I M");
        // CLAIM asks the server to open the screen again, which fetches fresh data.
        assertEquals(ShineOpenRequestPacket.INSTANCE, client.lastSent(ShineOpenRequestPacket.class));
    }

    @Test
    void picksFollowTheRulesAndRefusalsShowAToast() throws Exception {
        open(1);
        // Fewer than two needed means two.
        assertTrue(client.frame().hasText("C H O O S E   2"));
        clickText("N O   V A L I D");
        assertTrue(client.frame().hasText("Ditto has no valid aspect for the fusion."));
        clickText("LV. 10");
        clickText("LV. 12");
        assertTrue(client.frame().hasText("The 2 must be the SAME species"));
        // Only one pick stands, as "1 / 2" shows, so pressing the counter brings a toast instead
        // of a fusion.
        clickText("1 / 2");
        assertTrue(client.frame().hasText("Pick 2 Pokemon of the SAME species first."));
        assertNull(client.lastSent(ShineFuseRequestPacket.class));

        // Clicking a pick again drops it.
        clickText("LV. 12");
        clickText("LV. 10");
        clickText("LV. 13");
        // A server without the mod does not take the fusion.
        client.client().connection.announceOnly(Set.of());
        clickText("R E A D Y");
        assertTrue(client.frame().hasText("The server does not have the PHShine mod."));
        client.client().connection.announceOnly(null);
        clickText("R E A D Y");
        deliver(new ShineResultPacket(false, "", "", "", List.of(), PARTY));
        // A failed result shows the generic error toast and clears the picks back to 0 / 2.
        assertTrue(client.frame().hasText("Something went wrong.") && client.lastFrame().hasText("0 / 2"));
    }
}
