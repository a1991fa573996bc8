/*
 * Plays the server's side of the Fusion Chamber and the Demon Shop against one Host client. Tests
 * deliver data and result payloads, click fixed screen points and press keys. They then check the
 * frame, the sounds and the action payloads sent back. pixels() rebuilds the pixel-font labels
 * from single-character text draws, so labels are checked through pixels(f) and plain texts
 * through hasText. Timed behaviour is reached by sleeping real time or by ticking many times: the
 * fusing animation, the no-response timeout and the periodic refreshes.
 */
package com.ralverix.hubextend.client.fusionv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customhalloween.packets.fusionv2.FusionV2ActionPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2DataPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2DataPacket.PieceEntry;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2DataPacket.SetEntry;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ResultPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopActionPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopDataPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopResultPacket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;

/**
 * The Fusion Chamber and the Demon Shop, driven as the server would by their payloads. The payload
 * types register once per JVM, so one client runs for the whole class and each test reconnects.
 */
class FusionV2Test {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @BeforeEach
    void reconnect() {
        host.disconnect();
        // Sets the screen to null, so a screen left open by an earlier test is gone before this
        // one starts.
        host.client().method_1507(null);
        host.connect();
        // Clears earlier sounds, so played() sees only this test's.
        host.sounds().clear();
    }

    static PieceEntry piece(boolean defined, boolean owned) {
        return new PieceEntry(defined, owned, defined ? new class_1799(class_1802.field_8833) : class_1799.field_8037);
    }

    /**
     * KNIGHT has three defined pieces, all owned, so it shows 3/3. MAGE has three defined pieces
     * with one owned, so it shows 1/3.
     */
    static final SetEntry KNIGHT = new SetEntry("s1", "Knight", "Knight Set", new class_1799(class_1802.field_8802),
            List.of(piece(true, true), piece(true, true), piece(false, false), piece(true, true)));
    static final SetEntry MAGE = new SetEntry("s2", "Mage", "Mage Robe", new class_1799(class_1802.field_8106),
            List.of(piece(true, true), piece(true, false), piece(true, false), piece(false, false)));

    void deliver(class_8710 payload) {
        assertTrue(host.deliver(payload));
        host.tick();
    }

    /** The pixel-font labels, drawn a character at a time, joined (their shadows left out). */
    static String pixels(Frame f) {
        StringBuilder b = new StringBuilder();
        // Keeps text draws whose colour is not 0xFF12080B and joins them in draw order, giving
        // strings such as KNIGHT.
        f.drawn().stream().filter(d -> d.kind().equals("text") && d.color() != 0xFF12080B).forEach(d -> b.append(d.text()));
        return b.toString();
    }

    boolean played(String id) {
        return host.sounds().stream().anyMatch(s -> s.method_4775().toString().equals(id));
    }

    /**
     * The fuse button's screen point. After a fusion completes, the same point sends the screen
     * back.
     */
    static final int FUSE_X = 520, FUSE_Y = 303;

    @Test
    void chamberShowsTheSetFusesItAndGoesBack() throws InterruptedException {
        // open=true opens the chamber on the first set, KNIGHT.
        deliver(new FusionV2DataPacket(true, 0, List.of(KNIGHT, MAGE)));
        assertInstanceOf(FusionV2Screen.class, host.screen());
        Frame f = host.frame();
        assertTrue(pixels(f).contains("FUSION MENU") && pixels(f).contains("KNIGHT"));
        assertTrue(f.hasText("3/3") && f.hasText("Ready to fuse") && f.hasText("All pieces detected"));
        assertEquals(1, f.of("blur").size());
        // The three defined KNIGHT pieces draw three item stacks whose text contains elytra.
        assertEquals(3, f.of("item").stream().filter(d -> d.text().contains("elytra")).count());

        host.click(FUSE_X, FUSE_Y);
        // Action 1 with the set id asks for the fusion, and the screen shows Connecting until a
        // result arrives.
        assertEquals(new FusionV2ActionPacket(1, "s1"), host.lastSent(FusionV2ActionPacket.class));
        assertTrue(host.frame().hasText("Connecting"));
        // A success starts the animation at 0% and plays the level-up sound.
        deliver(new FusionV2ResultPacket("s1", true, "ok"));
        assertTrue(host.frame().hasText("FUSING 0%"));
        assertTrue(played("minecraft:entity.player.levelup"));
        // Just over three seconds of wall time lets the animation finish, and the tick then draws
        // the completion.
        Thread.sleep(3050);
        host.tick();
        f = host.frame();
        assertTrue(f.hasText("Fusion complete!") && pixels(f).contains("OK"));
        assertTrue(played("minecraft:ui.toast.challenge_complete"));
        // The same point after completion sends action 0 for the set and shows Ready to fuse
        // again.
        host.click(FUSE_X, FUSE_Y);
        assertEquals(new FusionV2ActionPacket(0, "s1"), host.lastSent(FusionV2ActionPacket.class));
        assertTrue(host.frame().hasText("Ready to fuse"));
    }

    @Test
    void chamberSwitchesSetsRefusesIncompleteOnesAndShowsFailures() {
        // open=false does not open the chamber, and a result that arrives with no chamber open
        // changes nothing seen here.
        deliver(new FusionV2DataPacket(false, 0, List.of(KNIGHT)));
        assertNull(host.screen());
        deliver(new FusionV2ResultPacket("s1", false, "lost"));
        // An index of 5 with only two sets still shows KNIGHT, the first set.
        deliver(new FusionV2DataPacket(true, 5, List.of(KNIGHT, MAGE)));
        assertTrue(pixels(host.frame()).contains("KNIGHT"));
        // press(262) moves to MAGE and sends action 0 for s2, and MAGE shows 1/3.
        host.press(262);
        assertEquals(new FusionV2ActionPacket(0, "s2"), host.lastSent(FusionV2ActionPacket.class));
        assertTrue(host.frame().hasText("1/3"));
        // Fusing an incomplete set sends nothing new: the last action is still action 0 for s2.
        host.click(FUSE_X, FUSE_Y);
        assertEquals(new FusionV2ActionPacket(0, "s2"), host.lastSent(FusionV2ActionPacket.class));
        // A refresh that reorders the sets keeps the one shown; an open one picks the server's.
        deliver(new FusionV2DataPacket(false, 1, List.of(MAGE, KNIGHT)));
        assertTrue(host.frame().hasText("1/3"));
        deliver(new FusionV2ResultPacket("s2", false, "Missing pieces"));
        assertTrue(host.frame().hasText("Missing pieces"));
        assertTrue(played("minecraft:entity.villager.no"));
        // Clicking 25,20 selects KNIGHT and sends action 0 for s1.
        host.click(25, 20);
        assertEquals(new FusionV2ActionPacket(0, "s1"), host.lastSent(FusionV2ActionPacket.class));
        int before = host.clientSent().size();
        // After 40 ticks the screen resends action 0 for the set shown, s1. get(before) is the
        // first packet sent in that span.
        host.tick(40);
        assertEquals(new FusionV2ActionPacket(0, "s1"), host.clientSent().get(before));
        // An open packet with no sets shows NO FUSION SETS.
        deliver(new FusionV2DataPacket(true, 0, List.of()));
        assertTrue(pixels(host.frame()).contains("NO FUSION SETS"));
    }

    @Test
    void withNoConnectionTheFuseIsDroppedAndTimesOut() throws InterruptedException {
        // While disconnected, a fuse click still shows Connecting even though nothing can be sent.
        host.disconnect();
        host.client().method_1507(new FusionV2Screen(new FusionV2DataPacket(true, 0, List.of(KNIGHT))));
        host.click(FUSE_X, FUSE_Y);
        assertTrue(host.frame().hasText("Connecting"));
        // Just over five seconds with no result turns the message into No response.
        Thread.sleep(5050);
        host.tick();
        assertTrue(host.frame().hasText("No response"));
    }

    static FusionV2ShopDataPacket shop(boolean open, long balance, int maxQty) {
        // The mask costs 300 and is owned 0 times; the scythe costs 2000 and is owned once, as the
        // later "You need 2,000 DP" and "OWNED 1" show.
        return new FusionV2ShopDataPacket(open, balance, "Demon Shop", "Halloween", "Spend your points", "DP", maxQty, List.of(
                new FusionV2ShopDataPacket.Entry("mask", "Pumpkin Mask", "A spooky mask", 300, new class_1799(class_1802.field_8106), 0),
                new FusionV2ShopDataPacket.Entry("scythe", "Scythe", "Reaps souls", 2000, new class_1799(class_1802.field_8802), 1)));
    }

    // The shop is drawn at 2 screen px per layout px, its body 4 layout px down.
    static final int MINUS_X = 515, PLUS_X = 583, QTY_Y = 392, BUY_X = 780, BUY_Y = 396, ROW_X = 100, ROW2_Y = 192;

    @Test
    void shopSellsTheSelectedItemAndShowsTheResult() {
        // A balance of 1000 is drawn with a thousands separator, as 1,000.
        deliver(shop(true, 1000, 99));
        assertInstanceOf(FusionV2ShopScreen.class, host.screen());
        Frame f = host.frame();
        assertTrue(pixels(f).contains("DEMON SHOP") && pixels(f).contains("PUMPKIN MASK") && pixels(f).contains("1,000"));
        assertTrue(f.hasText("✦ HALLOWEEN") && f.hasText("OWNED 0") && f.hasText("A spooky mask") && f.hasText("2 ITEMS"));
        assertEquals(1, f.of("blur").size());
        // One plus click raises the quantity from 1 to 2, so the buy sends action 1 for mask with
        // quantity 2.
        host.click(PLUS_X, QTY_Y);
        host.click(BUY_X, BUY_Y);
        assertEquals(new FusionV2ShopActionPacket(1, "mask", 2), host.lastSent(FusionV2ShopActionPacket.class));
        assertTrue(pixels(host.frame()).contains("..."));
        // The result's last value, 400, is drawn as the new balance.
        deliver(new FusionV2ShopResultPacket("mask", true, "Bought 2 Pumpkin Mask", 400));
        f = host.frame();
        assertTrue(f.hasText("Bought 2 Pumpkin Mask"));
        assertTrue(pixels(f).contains("OK!") && pixels(f).contains("400"));
        assertTrue(played("minecraft:entity.item.pickup"));
    }

    @Test
    void shopChecksFundsStepsQuantityAndKeepsTheSelection() {
        // With no shop open, a result is ignored, and open=false data does not open the shop.
        deliver(new FusionV2ShopResultPacket("mask", true, "dropped", 5));
        deliver(shop(false, 1000, 99));
        assertNull(host.screen());
        deliver(shop(true, 1000, 12));
        // Selecting the second row, the scythe at 2000, shows NO DP against a balance of 1000.
        host.click(ROW_X, ROW2_Y);
        Frame f = host.frame();
        assertTrue(f.hasText("OWNED 1") && pixels(f).contains("NO DP"));
        // The client refuses the buy itself: nothing is sent and the shortfall is written out.
        host.click(BUY_X, BUY_Y);
        assertNull(host.lastSent(FusionV2ShopActionPacket.class));
        assertTrue(host.frame().hasText("You need 2,000 DP (you have 1,000)."));
        host.press(87);
        // The modifier flags are static, so each one is cleared right after its click to keep it
        // out of later clicks.
        standin.Keys.control = true;
        host.click(PLUS_X, QTY_Y);
        standin.Keys.control = false;
        standin.Keys.shift = true;
        host.click(MINUS_X, QTY_Y);
        standin.Keys.shift = false;
        // A refresh that reorders the items keeps the selected one.
        FusionV2ShopDataPacket d = shop(false, 100000, 12);
        // The items come reordered with a balance of 100000. The refresh keeps the selected item
        // by identity, not by its old row.
        deliver(new FusionV2ShopDataPacket(false, 100000, d.title(), d.subtitle(), d.hint(), d.currency(), 12, List.of(d.items().get(1), d.items().get(0))));
        host.click(BUY_X, BUY_Y);
        assertEquals(new FusionV2ShopActionPacket(1, "mask", 2), host.lastSent(FusionV2ShopActionPacket.class));
        // A failed result with a balance of -1 leaves the shown balance at 100,000.
        deliver(new FusionV2ShopResultPacket("mask", false, "Sold out", -1));
        f = host.frame();
        assertTrue(f.hasText("Sold out") && pixels(f).contains("100,000"));
        assertTrue(played("minecraft:entity.villager.no"));
        int before = host.clientSent().size();
        // After 60 ticks the shop sends a refresh: action 0 with an empty id and zero quantity.
        host.tick(60);
        assertEquals(new FusionV2ShopActionPacket(0, "", 0), host.clientSent().get(before));
        // Clicking 825,28 closes the shop.
        host.click(825, 28);
        assertNull(host.screen());
    }

    @Test
    void withNoConnectionAPurchaseIsDropped() {
        host.disconnect();
        host.client().method_1507(new FusionV2ShopScreen(shop(true, 1000, 99)));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured here and restored in finally, so a logged send failure would show
        // up in log.
        System.setErr(new PrintStream(log));
        try {
            host.click(BUY_X, BUY_Y);
            host.tick(60);
        } finally {
            System.setErr(err);
        }
        // Nothing was tried (a failed send would be logged); the purchase waits for a reply.
        assertEquals("", log.toString());
        assertTrue(pixels(host.frame()).contains("..."));
    }
}
