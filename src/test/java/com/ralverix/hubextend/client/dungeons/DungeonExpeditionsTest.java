/*
 * Drives the dungeon expeditions screen. Before each test the shared client reconnects, receives
 * six easy dungeons d0 to d5 and an open packet, and ticks so that DungeonExpeditionsScreen is
 * showing. Tests click window coordinates derived from the centred 580x380 panel, check which
 * request packet the client last sent, then deliver the server's answer and read the frame. They
 * cover the detail view with its text and a PNG registered as a texture, the parties and
 * leaderboard tabs, the Create Party overlay taking clicks first, and undrawn cards taking none.
 */
package com.ralverix.hubextend.client.dungeons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customexpeditionfabric.enums.ExpeditionDifficulty;
import com.ralverix.customexpeditionfabric.enums.ExpeditionType;
import com.ralverix.customexpeditionfabric.packet.DungeonInfoResponsePacket;
import com.ralverix.customexpeditionfabric.packet.DungeonListPacket;
import com.ralverix.customexpeditionfabric.packet.DungeonsOpenPacket;
import com.ralverix.customexpeditionfabric.packet.LeaderboardResponsePacket;
import com.ralverix.customexpeditionfabric.packet.PartyListPacket;
import com.ralverix.customexpeditionfabric.packet.RequestCreatePartyPacket;
import com.ralverix.customexpeditionfabric.packet.RequestDungeonInfoPacket;
import com.ralverix.customexpeditionfabric.packet.RequestJoinPartyPacket;
import com.ralverix.customexpeditionfabric.packet.RequestLeaderboardPacket;
import com.ralverix.customexpeditionfabric.packet.RequestPartyListPacket;
import com.ralverix.hubextend.client.dungeons.storage.DungeonListCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class DungeonExpeditionsTest {

    // The 580x380 panel centred in the 854x480 window; dungeon cards start at (296, 163), 203x90, 6 apart.
    static final int LEFT = 137, TOP = 50;

    @TempDir
    static Path gameDir;

    static Host client;

    @BeforeAll
    static void startOnce() {
        // The game starts once per test class (its payload types register once per JVM).
        client = Host.client(gameDir);
    }

    @BeforeEach
    void start() throws Exception {
        // Reconnecting, then delivering the list and the open packet again, puts every test on the
        // same starting screen with the shared client.
        client.disconnect();
        client.connect();
        List<DungeonListPacket.DungeonEntry> dungeons = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six entries, so the last one falls past the render cut-off; the last test checks
            // that Crypt 5 is not drawn.
            dungeons.add(new DungeonListPacket.DungeonEntry("d" + i, "Crypt " + i, ExpeditionDifficulty.EASY, 1, 4, true));
        }
        client.deliver(new DungeonListPacket(dungeons));
        // The list is delivered before the open packet, and the one tick below applies both.
        client.deliver(new DungeonsOpenPacket());
        client.tick();
    }

    @Test
    void openShowsTheCachedDungeonsAndTheDetailWithItsImages() throws Exception {
        assertEquals(6, DungeonListCache.getAll().size());
        assertInstanceOf(DungeonExpeditionsScreen.class, client.screen());
        assertTrue(client.frame().hasText("Crypt 3"));

        // (300, 170) lies inside the first card, which starts at (296, 163) and is 203x90, so the
        // request names d0.
        client.click(300, 170);
        assertEquals(new RequestDungeonInfoPacket("d0"), client.lastSent(RequestDungeonInfoPacket.class));
        // A 2x2 ARGB image written as PNG bytes, used as the image the detail response carries.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        client.deliver(new DungeonInfoResponsePacket("d0", List.of("Beware the lich"),
                List.of(new DungeonInfoResponsePacket.ImageEntry("Boss Room", png.toByteArray()))));
        client.tick();
        assertTrue(client.frame().hasText("Beware the lich"));
        // The image titled "Boss Room" is looked up as hubextend:dungeon_info/boss_room,
        // lower-cased with the space turned into an underscore.
        assertNotNull(client.client().method_1531().method_4619(class_2960.method_60655("hubextend", "dungeon_info/boss_room")));

        // The footer's Create Party still works while the detail is open.
        client.click(LEFT + 580 - 222 + 50, TOP + 380 - 36 + 18);
        // Clicking (400, 330) on the open overlay sends the create request.
        client.click(400, 330);
        assertNotNull(client.lastSent(RequestCreatePartyPacket.class));
    }

    @Test
    void partiesCreateJoinAndLeaderboard() {
        // A tab in the row 48 px below the panel top, at x = 137 + 1 + 100 + 45 = 283; clicking it
        // asks for the party list.
        client.click(LEFT + 1 + 100 + 45, TOP + 48 + 10);
        assertNotNull(client.lastSent(RequestPartyListPacket.class));
        UUID owner = UUID.randomUUID();
        // A party whose only member is its owner; the join request below must name that owner's
        // uuid.
        client.deliver(new PartyListPacket(List.of(new PartyListPacket.PartyEntry(owner, "Brock", "", "", "BASIC",
                ExpeditionDifficulty.EASY, 4, List.of(new PartyListPacket.MemberEntry(owner, "Brock", "", ""))))));
        client.tick();
        assertTrue(client.frame().hasText("Brock"));
        client.click(690, 190);
        assertEquals(owner, client.lastSent(RequestJoinPartyPacket.class).ownerUUID());

        // The next tab along, at x = 137 + 1 + 190 + 60 = 388, asks for the BASIC leaderboard.
        client.click(LEFT + 1 + 190 + 60, TOP + 48 + 10);
        assertEquals(ExpeditionType.BASIC, client.lastSent(RequestLeaderboardPacket.class).expeditionType());
        client.deliver(new LeaderboardResponsePacket(ExpeditionType.BASIC, List.of(new LeaderboardResponsePacket.LeaderboardEntry(
                UUID.randomUUID(), "Misty", "", "", 12, 3, 900, 1))));
        client.tick();
        assertTrue(client.frame().hasText("Misty"));
    }

    @Test
    void theCreatePartyOverlayTakesClicksBeforeTheCardsUnderIt() {
        client.click(LEFT + 580 - 222 + 50, TOP + 380 - 36 + 18);
        // (350, 200) is on a dungeon card and on the overlay's first difficulty option.
        client.click(350, 200);
        // No info request was sent, so the click on the overlay did not reach the card beneath it.
        assertNull(client.lastSent(RequestDungeonInfoPacket.class));
        client.click(400, 330);
        assertNotNull(client.lastSent(RequestCreatePartyPacket.class));
    }

    @Test
    void undrawnCardsTakeNoClicksOverTheFooterButtons() {
        // Card 5 would sit under the Create Party button, past the render cut-off.
        assertTrue(!client.frame().hasText("Crypt 5"));
        client.click(LEFT + 580 - 222 + 50, TOP + 380 - 36 + 18);
        // Clicking the button over where card 5 would sit sends no info request and opens the
        // overlay, as the create request below shows.
        assertNull(client.lastSent(RequestDungeonInfoPacket.class));
        client.click(400, 330);
        assertNotNull(client.lastSent(RequestCreatePartyPacket.class));
    }
}
