/*
 * Drives the player-warps client end to end through one shared Host. Each test delivers
 * PlayerWarpsDataPacket or PlayerWarpsFeedbackPacket payloads as the server would and ticks the
 * client so it handles them. It then clicks at layout coordinates and reads the text of a settled
 * Frame. Outgoing hello, open-request, rate and teleport packets are checked through host.lastSent
 * and host.clientSent. The client and its game directory live for the whole class, so each test
 * relies on closeScreen leaving no screen behind, and on click and settle to turn layout points
 * into window pixels and wait out animations.
 */
package com.ralverix.hubextend.client.playerwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsDataPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsFeedbackPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsHelloPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsOpenRequestPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsRatePacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsTeleportPacket;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;

class PlayerWarpsTest {
    // The 860x700 design fitted into the 854x480 window.
    static final float S = Math.min(854 / 884f, 480 / 724f), OX = (854 - 860 * S) / 2f, OY = (480 - 700 * S) / 2f;

    /**
     * Static so JUnit makes one directory for the whole class, ready for the static start() that
     * builds the single client.
     */
    @TempDir
    static Path gameDir;

    // One client for the class: the game registers its payload types once per run.
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
    }

    @AfterEach
    void closeScreen() {
        // Runs after every test with null. Later tests assert host.screen() is null after packets
        // that must not open anything, and a browser left open would break those checks.
        host.client().method_1507(null);
    }

    /**
     * Maps a layout point to window pixels: scale by S, then shift by the centring offsets. Height
     * limits S here (480 / 724 ≈ 0.663 against 854 / 884 ≈ 0.966), giving OX ≈ 141.9 and OY ≈ 8.0.
     * The RATING button at (736, 42) therefore lands on pixel (630, 36).
     */
    static void click(float dx, float dy) {
        host.click(Math.round(OX + dx * S), Math.round(OY + dy * S));
    }

    /** A few frames, so the screen's animations (dropdown, popup) finish. */
    static Frame settle() throws InterruptedException {
        // Five frames 70 ms apart plus the returned one give about 350 ms of wall time, so
        // assertions read the frame drawn after the waits rather than one mid-animation.
        for (int i = 0; i < 5; i++) {
            host.frame();
            Thread.sleep(70);
        }
        return host.frame();
    }

    static PlayerWarpsDataPacket.Entry warp(String name, String category, float rating, int votes, boolean blocked, boolean mine) {
        // Owner, item, description and the trailing "survival" are fixed; only name, category,
        // rating, votes and the blocked and own flags vary between tests.
        return new PlayerWarpsDataPacket.Entry(name, "Ann", new class_1799(class_1802.field_8477), category,
                List.of(class_2561.method_43470("A shop")), rating, votes, 0, blocked, mine, "survival");
    }

    static PlayerWarpsDataPacket data(boolean open, List<PlayerWarpsDataPacket.Entry> warps) {
        // SHOPS and FARMS follow ALL in the CATEGORY dropdown. The last test shows that with the
        // first flag false the packet opens nothing, even with open true.
        return new PlayerWarpsDataPacket(true, open, class_2561.method_43470("PLAYER WARPS"), List.of("SHOPS", "FARMS"), true, warps);
    }

    @Test
    void joinAnnouncesTheMenuAndDataOpensTheBrowser() throws InterruptedException {
        // The hello with protocol 1 was sent when the client joined, before any data arrived.
        assertEquals(1, host.lastSent(PlayerWarpsHelloPacket.class).protocol());
        // With open false the data alone must not bring up the browser; the same payload with open
        // true does.
        host.deliver(data(false, List.of(warp("spawn", "SHOPS", 4.5f, 10, false, false))));
        host.tick();
        assertNull(host.screen());

        host.deliver(data(true, List.of(warp("spawn", "SHOPS", 4.5f, 10, false, false))));
        host.tick();
        assertInstanceOf(PlayerWarpsScreen.class, host.screen());
        Frame f = settle();
        assertTrue(f.hasText("spawn"));
        assertTrue(f.hasText("PAGE 1 / 1"));
        assertTrue(f.hasText("1 warp"));
        // After 100 more ticks with the browser showing, the most recent open request sent carries
        // open false.
        host.tick(100);
        assertFalse(host.lastSent(PlayerWarpsOpenRequestPacket.class).open());
    }

    @Test
    void categoriesRatingSortAndPaging() throws InterruptedException {
        List<PlayerWarpsDataPacket.Entry> warps = new ArrayList<>();
        warps.add(warp("alpha", "FARMS", 2.0f, 50, false, false));
        warps.add(warp("zeta", "SHOPS", 5.0f, 50, false, false));
        // Names start at w10 so every one has two digits and text order matches number order:
        // alpha, w10 … w53, zeta. That puts zeta 46th of 46 by name.
        for (int i = 0; i < 44; i++) warps.add(warp("w" + (10 + i), "FARMS", 0f, 0, false, false));
        host.deliver(data(true, warps));
        host.tick();
        Frame f = settle();
        // Two pages for 46 warps means a page holds at least 23 and fewer than 46.
        assertTrue(f.hasText("PAGE 1 / 2"));
        // Slots run left to right, so the higher rating (5.0 against 2.0) is drawn at a smaller x.
        assertTrue(f.text("zeta").x() < f.text("alpha").x(), "by rating, zeta first");

        click(736, 42); // RATING: off, by name
        f = settle();
        assertTrue(f.hasText("OFF"));
        assertTrue(f.hasText("alpha"));
        assertFalse(f.hasText("zeta"), "by name, zeta is the 46th");

        click(566, 624); // next page
        f = settle();
        assertTrue(f.hasText("PAGE 2 / 2"));
        assertTrue(f.hasText("zeta"));
        // Next on the last page neither wraps nor moves past it.
        click(566, 624); // already the last page
        assertTrue(settle().hasText("PAGE 2 / 2"));

        click(139, 42); // the CATEGORY dropdown: ALL, SHOPS, FARMS
        settle();
        click(129, 163); // SHOPS
        f = settle();
        assertTrue(f.hasText("1 warp"));
        assertTrue(f.hasText("PAGE 1 / 1"));
        assertFalse(f.hasText("alpha"));

        // With open false this refreshes the open browser without closing it, and the SHOPS filter
        // survives the new list.
        host.deliver(data(false, warps)); // a refresh keeps the category
        host.tick();
        assertTrue(settle().hasText("1 warp"));
    }

    @Test
    void aWarpIsRatedAndTeleportedToFromItsPopup() throws InterruptedException {
        host.deliver(data(true, List.of(warp("spawn", "SHOPS", 4.5f, 10, false, false))));
        host.tick();
        settle();
        click(66, 133); // the first slot
        Frame f = settle();
        assertTrue(f.hasText("Click a star to rate"));

        // Counting from here proves the star click sends exactly two packets: the rating, then an
        // open request.
        int before = host.clientSent().size();
        click(460, 370); // the fourth star
        PlayerWarpsRatePacket rate = host.lastSent(PlayerWarpsRatePacket.class);
        assertEquals("spawn", rate.warpName());
        assertEquals(4, rate.stars());
        assertInstanceOf(PlayerWarpsOpenRequestPacket.class, host.clientSent().get(host.clientSent().size() - 1));
        assertEquals(before + 2, host.clientSent().size());
        assertTrue(settle().hasText("Click to rate 4/5"));
        // While the pointer stays on the star, the hint shows the hovered value; moving away shows
        // the stored rating.
        host.move(0, 0);
        assertTrue(settle().hasText("You rated this 4/5"));

        click(504, 446); // TELEPORT
        assertEquals("spawn", host.lastSent(PlayerWarpsTeleportPacket.class).warpName());
        // Teleporting closes the popup, so its TELEPORT button is no longer drawn.
        assertFalse(settle().hasText("TELEPORT"));
    }

    @Test
    void ownAndBlockedWarpsCannotBeRatedOrTeleportedTo() throws InterruptedException {
        host.deliver(data(true, List.of(warp("mine", "SHOPS", 3f, 2, false, true), warp("bad", "SHOPS", 1f, 2, true, false))));
        host.tick();
        settle();
        click(66, 133);
        assertTrue(settle().hasText("Your own warp"));
        click(460, 370);
        // A star click on the player's own warp sends no rating.
        assertNull(host.lastSent(PlayerWarpsRatePacket.class));
        click(324, 446); // CANCEL
        settle();
        // The blocked warp is in the second slot, 91 layout units right of the first.
        click(157, 133);
        assertTrue(settle().hasText("BLOCKED"));
        click(504, 446);
        assertNull(host.lastSent(PlayerWarpsTeleportPacket.class));
    }

    @Test
    void feedbackShowsInTheFooterAndMayCloseTheScreen() throws InterruptedException {
        host.deliver(data(true, List.of(warp("spawn", "SHOPS", 4.5f, 10, false, false))));
        host.tick();
        host.deliver(new PlayerWarpsFeedbackPacket(1, false, class_2561.method_43470("No permission")));
        host.tick();
        Frame f = settle();
        assertTrue(f.hasText("No permission"));
        // The refused feedback plays its sound at pitch 0.7; the newest entry in host.sounds() is
        // checked.
        assertEquals(0.7f, ((net.minecraft.class_1109) host.sounds().get(host.sounds().size() - 1)).pitch());

        // With its second field true, the feedback closes the browser.
        host.deliver(new PlayerWarpsFeedbackPacket(2, true, class_2561.method_43470("Teleported")));
        host.tick();
        assertNull(host.screen());

        // With its first flag false, this data leaves the screen closed even though open is true.
        host.deliver(new PlayerWarpsDataPacket(false, true, class_2561.method_43473(), List.of(), false, List.of()));
        host.tick();
        assertNull(host.screen());
    }
}
