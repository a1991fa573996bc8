/*
 * Drives the claim map screen through one client host shared by the class. Each test rejoins and
 * lays two kinds of block over chunks 0 and 1 at y 62. It then stands the player in chunk 0 and
 * opens the map with a ClaimMapOpenPacket. Clicks go to window coordinates derived from the panel
 * constants. Requests the screen sends are read back from the host, and responses are delivered as
 * packets that take effect on the next tick.
 */
package com.ralverix.hubextend.client.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customclaim.packet.BuyClaimBlocksRequestPacket;
import com.ralverix.customclaim.packet.BuyClaimBlocksResponsePacket;
import com.ralverix.customclaim.packet.ClaimBlockPriceRequestPacket;
import com.ralverix.customclaim.packet.ClaimBlockPriceResponsePacket;
import com.ralverix.customclaim.packet.ClaimBlocksRequestPacket;
import com.ralverix.customclaim.packet.ClaimBlocksResponsePacket;
import com.ralverix.customclaim.packet.ClaimChunkRequestPacket;
import com.ralverix.customclaim.packet.ClaimChunkResponsePacket;
import com.ralverix.customclaim.packet.ClaimMapOpenPacket;
import com.ralverix.customclaim.packet.ClaimMapRequestPacket;
import com.ralverix.customclaim.packet.ClaimMapResponsePacket;
import com.ralverix.customclaim.packet.ClaimMemberActionPacket;
import com.ralverix.customclaim.packet.ClaimMemberActionResponsePacket;
import com.ralverix.customclaim.packet.ClaimMembersRequestPacket;
import com.ralverix.customclaim.packet.ClaimMembersResponsePacket;
import com.ralverix.customclaim.packet.DeleteClaimRequestPacket;
import com.ralverix.customclaim.packet.DeleteClaimResponsePacket;
import com.ralverix.customclaim.packet.MyClaimsRequestPacket;
import com.ralverix.customclaim.packet.MyClaimsResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1043;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class ClaimMapTest {

    // The 460x230 panel centred in the 854x480 window.
    static final int LEFT = 197, TOP = 125, MAP_LEFT = LEFT + 153, MAP_TOP = TOP + 52, BTN_Y = TOP + 230 - 28 + 9;

    @TempDir
    static Path gameDir;

    static Host client;

    @BeforeAll
    static void startOnce() {
        // The game starts once per test class (its payload types register once per JVM).
        client = Host.client(gameDir);
    }
    UUID me;

    @BeforeEach
    void start() {
        // Rejoining gives a fresh world and player, so me is read after connect.
        client.disconnect();
        client.connect();
        me = client.client().field_1724.method_5667();
        class_638 world = client.client().field_1687;
        // Chunk 0 (x 0 to 15) gets field_10382 and chunk 1 (x 16 to 31) gets field_10340, all at y
        // 62, below the player.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                world.method_8501(new class_2338(x, 62, z), class_2246.field_10382.method_9564());
                world.method_8501(new class_2338(x + 16, 62, z), class_2246.field_10340.method_9564());
            }
        }
        // The player stands in chunk 0, which the map request (0, 0, 10) below is centred on.
        client.client().field_1724.method_5814(8, 64, 8);
        client.deliver(new ClaimMapOpenPacket());
        // The open packet is handled on this tick, so the screen and its requests exist when each
        // test begins.
        client.tick();
    }

    static int cellX(int chunkX) {
        // Cells are 9 pixels wide, with chunk -8 at the map's left edge, and +4 aims at the cell
        // centre: chunk 0 gives 350 + 8 * 9 + 4 = 426.
        return MAP_LEFT + (chunkX + 8) * 9 + 4;
    }

    static int cellY(int chunkZ) {
        // Rows work the same way: chunk 0 gives 177 + 72 + 4 = 253.
        return MAP_TOP + (chunkZ + 8) * 9 + 4;
    }

    @Test
    void openRequestsTheMapAndDrawsTerrainAndClaims() {
        assertInstanceOf(ClaimMapScreen.class, client.screen());
        // Opening the screen sends a map request for chunk 0, 0 with 10 as its third value, plus
        // the claims, blocks and price requests.
        assertEquals(new ClaimMapRequestPacket(0, 0, 10), client.lastSent(ClaimMapRequestPacket.class));
        assertNotNull(client.lastSent(MyClaimsRequestPacket.class));
        assertNotNull(client.lastSent(ClaimBlocksRequestPacket.class));
        assertNotNull(client.lastSent(ClaimBlockPriceRequestPacket.class));

        class_1043 terrain = (class_1043) client.client().method_1531().method_4619(class_2960.method_60656("dynamic/customclaim_terrain_1"));
        // ABGR: water takes the biome's water colour, stone its grey (both shaded, being lower than
        // the surface north of them), unloaded chunks stay dark.
        assertEquals(0xFFB65E32, terrain.method_4525().method_4315(8 * 9 + 1, 8 * 9 + 1));
        assertEquals(0xFF595959, terrain.method_4525().method_4315(9 * 9 + 1, 8 * 9 + 1));
        assertEquals(0xFF180F0A, terrain.method_4525().method_4315(1, 1));

        UUID other = UUID.randomUUID();
        // The claim spans block corners 16, 0 and 31, 15, which fall inside chunk 1, 0 only.
        client.deliver(new ClaimMapResponsePacket(List.of(new ClaimMapResponsePacket.ClaimEntry(
                UUID.randomUUID(), other, "Brock", "BASIC", 16, 0, 31, 15))));
        client.tick();
        var frame = client.frame();
        // Another player's claim is drawn as a fill in 0x5522AA44 that must cover the centre of
        // chunk 1, 0's cell.
        assertTrue(frame.drawn().stream().anyMatch(d -> d.kind().equals("fill") && d.color() == 0x5522AA44
                && d.x() <= cellX(1) && d.x() + d.w() > cellX(1) && d.y() <= cellY(0) && d.y() + d.h() > cellY(0)));
    }

    @Test
    void claimingAndDeletingSendTheSelectedChunks() {
        // Selects chunk 0, 0, then clicks the claim button centred at LEFT + 238 + 45.
        client.click(cellX(0), cellY(0));
        client.click(LEFT + 238 + 45, BTN_Y);
        assertEquals(List.of(new ClaimChunkRequestPacket.ChunkPos(0, 0)), client.lastSent(ClaimChunkRequestPacket.class).chunks());
        // While the claim is pending, Delete is drawn disabled and sends nothing.
        client.click(LEFT + 164 + 35, BTN_Y);
        assertNull(client.lastSent(DeleteClaimRequestPacket.class));
        client.deliver(new ClaimChunkResponsePacket(List.of(new ClaimChunkResponsePacket.ChunkResult(0, 0,
                ClaimChunkResponsePacket.ResultType.SUCCESS, "Player"))));
        client.tick();
        // A successful claim makes the screen ask for the map again, giving 2 map requests; the
        // delete result below gives 3.
        assertEquals(2, client.clientSent().stream().filter(p -> p instanceof ClaimMapRequestPacket).count());

        client.click(cellX(0), cellY(0));
        client.click(LEFT + 164 + 35, BTN_Y);
        assertEquals(List.of(new DeleteClaimRequestPacket.ChunkPos(0, 0)), client.lastSent(DeleteClaimRequestPacket.class).chunks());
        client.deliver(new DeleteClaimResponsePacket(List.of(new DeleteClaimResponsePacket.ChunkDeleteResult(0, 0,
                DeleteClaimResponsePacket.DeleteResultType.DELETED, "Player"))));
        client.tick();
        assertEquals(3, client.clientSent().stream().filter(p -> p instanceof ClaimMapRequestPacket).count());
    }

    @Test
    void buyingBlocksUsesThePriceAndShowsTheResult() {
        client.deliver(new ClaimBlocksResponsePacket(40, 100));
        client.deliver(new ClaimBlockPriceResponsePacket(7));
        client.tick();
        // Switches to the buying tab; three clicks on the same control make the amount 3, and at a
        // price of 7 the screen shows 3 * 7 = 21 coins.
        client.click(LEFT + 4 + 208 + 50, TOP + 26 + 2 + 10);
        for (int i = 0; i < 3; i++) client.click(LEFT + 14 + 32 + 102 + 14, TOP + 230 - 28 - 6 - 22 - 4 - 18 - 6 - 22 + 11);
        client.click(LEFT + 100, TOP + 230 - 28 - 6 - 11);
        assertTrue(client.frame().hasText("21 coins"));
        // The confirm click sends the chosen amount, 3.
        client.click(LEFT + 115 + 120 + 50, TOP + 60 + 86 + 9);
        assertEquals(3, client.lastSent(BuyClaimBlocksRequestPacket.class).amount());
        client.deliver(new BuyClaimBlocksResponsePacket(true, "Bought 3 blocks", 3, 7, 21, 43, 103));
        client.tick();
        // The server's result message is drawn once its response has been ticked in.
        assertTrue(client.frame().hasText("Bought 3 blocks"));
    }

    @Test
    void myClaimsListAndMembersAddAndRemove() {
        UUID claim = UUID.randomUUID();
        // The player's own claim, covering chunk 0, 0.
        client.deliver(new MyClaimsResponsePacket(List.of(new ClaimMapResponsePacket.ClaimEntry(claim, me, "Player", "BASIC", 0, 0, 15, 15))));
        client.tick();
        client.click(LEFT + 4 + 104 + 50, TOP + 26 + 2 + 10);
        // Opens the list of the player's claims, where either the claim type or its corner text is
        // accepted.
        assertTrue(client.frame().hasText("BASIC") || client.frame().hasText("0, 0"));
        // The members control on the first row asks for the members of that claim's id.
        client.click(LEFT + 12 + 436 - 36, TOP + 72 + 4 + 7);
        assertEquals(claim, client.lastSent(ClaimMembersRequestPacket.class).claimId());
        client.deliver(new ClaimMembersResponsePacket(claim, List.of(new ClaimMembersResponsePacket.MemberEntry(UUID.randomUUID(), "Brock",
                ClaimMembersResponsePacket.TrustLevel.BUILDER))));
        client.tick();
        assertTrue(client.frame().hasText("Brock"));

        // Clicks the name field, types a name, then clicks the add control, which sends an ADD
        // action carrying the typed name.
        client.click(LEFT + 40, TOP + 230 - 28 - 6 - 24 + 9);
        client.type("Misty");
        client.click(LEFT + 12 + 400 + 10, TOP + 230 - 28 - 6 - 24 + 9);
        ClaimMemberActionPacket add = client.lastSent(ClaimMemberActionPacket.class);
        assertEquals(ClaimMemberActionPacket.Action.ADD, add.action());
        assertEquals("Misty", add.targetName());
        client.deliver(new ClaimMemberActionResponsePacket(claim, true, "Misty added"));
        client.tick();
        // A successful action asks for the members again.
        assertEquals(2, client.clientSent().stream().filter(p -> p instanceof ClaimMembersRequestPacket).count());
        client.deliver(new ClaimMembersResponsePacket(claim, List.of(
                new ClaimMembersResponsePacket.MemberEntry(UUID.randomUUID(), "Brock", ClaimMembersResponsePacket.TrustLevel.BUILDER),
                new ClaimMembersResponsePacket.MemberEntry(UUID.randomUUID(), "Misty", ClaimMembersResponsePacket.TrustLevel.ACCESSOR))));
        client.tick();
        assertTrue(client.frame().hasText("Misty"));
        // The success message outlasts the refetch it started, in green.
        assertEquals(0xFF44FF88, client.lastFrame().text("Misty added").color());

        // The remove control on the first member row targets Brock, the first entry of the
        // refreshed list.
        client.click(LEFT + 12 + 436 - 11, TOP + 52 + 8 + 22 + 9);
        ClaimMemberActionPacket remove = client.lastSent(ClaimMemberActionPacket.class);
        assertEquals(ClaimMemberActionPacket.Action.REMOVE, remove.action());
        assertEquals("Brock", remove.targetName());
    }
}
