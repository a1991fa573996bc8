/*
 * Drives the auction house screens with one Host client shared by the class. Before each test the
 * client reconnects, registers the pikachu species and delivers an OpenMenuRequestPacket, so every
 * test begins on a new AuctionHouseScreen. Tests answer the screen's requests with response
 * packets, click computed points or drawn labels, and check the frame and the last request of each
 * type. The last request of each type shows what a click sent, and a buy must return to the same
 * house instance it left.
 */
package com.ralverix.hubextend.client.gts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.ralverix.customgts.packets.ClaimSaleRequestPacket;
import com.ralverix.customgts.packets.ClaimSaleResponsePacket;
import com.ralverix.customgts.packets.ClaimSalesResponsePacket;
import com.ralverix.customgts.packets.GtsBuyRequestPacket;
import com.ralverix.customgts.packets.GtsBuyResponsePacket;
import com.ralverix.customgts.packets.GtsListingsResponsePacket;
import com.ralverix.customgts.packets.GtsRemoveListingRequestPacket;
import com.ralverix.customgts.packets.GtsRemoveListingResponsePacket;
import com.ralverix.customgts.packets.GtsSaleHistoryResponsePacket;
import com.ralverix.customgts.packets.MyAuctionsResponsePacket;
import com.ralverix.customgts.packets.OpenMenuRequestPacket;
import com.ralverix.customgts.packets.PlayerBalanceResponsePacket;
import com.ralverix.customgts.packets.RequestClaimSalesPacket;
import com.ralverix.customgts.packets.RequestGtsListingsPacket;
import com.ralverix.customgts.packets.RequestGtsSaleHistoryPacket;
import com.ralverix.customgts.packets.RequestMyAuctionsPacket;
import com.ralverix.customgts.packets.RequestPlayerBalancePacket;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class AuctionHouseTest {

    /**
     * Random each run; the tests only compare it with itself, through the packets.
     */
    static final UUID SELLER = UUID.randomUUID();

    @TempDir
    static Path gameDir;

    static Host client;

    @BeforeAll
    static void startOnce() {
        // The game starts once per test class (its payload types register once per JVM).
        client = Host.client(gameDir);
    }

    @BeforeEach
    void start() {
        client.disconnect();
        client.connect();
        // Registered before each test, ahead of the menu opening, so the Pokémon card can preview
        // its species.
        PokemonSpecies.register("pikachu", 0.4f);
        // Opening the house sends its first listings and balance requests, which the first test
        // checks.
        client.deliver(new OpenMenuRequestPacket());
        client.tick();
    }

    /**
     * Three listings: 7 is an item, 8 is a pokemon whose JSON names cobblemon:pikachu, and 9 has
     * 0s left, which the grid does not draw.
     */
    static GtsListingsResponsePacket listings(int page, int totalPages) {
        return new GtsListingsResponsePacket(page, totalPages, List.of(
                new GtsListingsResponsePacket.Entry(SELLER, "Ash", 7L, "item", new class_1799(class_1802.field_8802), "Diamond Sword",
                        "", 1500, "", "2h", true, false),
                new GtsListingsResponsePacket.Entry(SELLER, "Ash", 8L, "pokemon", new class_1799(class_1802.field_8106), "Pikachu",
                        "{\"species\":\"cobblemon:pikachu\"}", 900, "6x31", "1d", true, false),
                new GtsListingsResponsePacket.Entry(SELLER, "Ash", 9L, "item", new class_1799(class_1802.field_8802), "Expired",
                        "", 5, "", "0s", true, false)));
    }

    @Test
    void openRequestsListingsAndBalanceAndFillsGridAndFooter() {
        assertInstanceOf(AuctionHouseScreen.class, client.screen());
        RequestGtsListingsPacket request = client.lastSent(RequestGtsListingsPacket.class);
        // The opening request uses the defaults: page 0, All Types, Time Remaining and an empty
        // search.
        assertEquals(new RequestGtsListingsPacket(0, "All Types", "Time Remaining", ""), request);
        assertNotNull(client.lastSent(RequestPlayerBalancePacket.class));

        client.deliver(listings(0, 3));
        client.deliver(new PlayerBalanceResponsePacket(12345));
        client.tick();
        var frame = client.frame();
        assertTrue(frame.hasText("Diamond Sword") && frame.hasText("Pikachu"));
        assertTrue(!frame.hasText("Expired"));
        // 12345 is drawn as 12,345, and page 0 of 3 is drawn as Page 1/3.
        assertTrue(frame.hasText("12,345"));
        assertTrue(frame.hasText("Page 1/3"));
        // One background, drawn under the panel, not over it.
        assertEquals(1, frame.of("background").size());
        // The Pokémon card previews the species from the identifier's path.
        assertTrue(frame.of("entity").stream().anyMatch(d -> d.text().equals("pikachu")));
    }

    @Test
    void searchTypeFilterAndPagingSendNewRequests() {
        client.deliver(listings(0, 3));
        client.tick();
        // The screens are centred in an 854×480 window with a 432×270 panel. That puts the panel's
        // left at 211 and its top at 105, so this click lands at 521,131 in the search box.
        client.click(854 / 2 - 216 + 290 + 20, 480 / 2 - 135 + 26);
        client.type("pi");
        // Each typed change sends a new request that carries the search text.
        assertEquals("pi", client.lastSent(RequestGtsListingsPacket.class).search());

        int left = (854 - 432) / 2, top = (480 - 270) / 2;
        // The first click is at the type control, and the second is 29 px lower (16 + 13). After
        // both, the category is no longer All Types.
        client.click(left + 22 + 80 + 10, top + 20 + 5);
        client.click(left + 22 + 80 + 10, top + 20 + 16 + 13 + 5);
        RequestGtsListingsPacket filtered = client.lastSent(RequestGtsListingsPacket.class);
        assertTrue(!filtered.category().equals("All Types"));

        // The click at x 463 (211 + 216 + 28 + 8) gives page 1. Two clicks at x 391 (211 + 216 −
        // 44 + 8) leave the last request on page 2.
        client.click(left + 216 + 28 + 8, top + 228 + 7);
        assertEquals(1, client.lastSent(RequestGtsListingsPacket.class).page());
        client.click(left + 216 - 44 + 8, top + 228 + 7);
        client.click(left + 216 - 44 + 8, top + 228 + 7);
        assertEquals(2, client.lastSent(RequestGtsListingsPacket.class).page());
    }

    @Test
    void detailShowsHistoryAndBuySendsTheRequestAndReturnsWithTheNewBalance() {
        client.deliver(listings(0, 1));
        client.tick();
        AuctionHouseScreen house = (AuctionHouseScreen) client.screen();
        assertTrue(client.clickOn("Diamond Sword"));
        assertInstanceOf(GtsListingDetailScreen.class, client.screen());
        // Opening a listing asks for its sale history by kind.
        assertEquals("item", client.lastSent(RequestGtsSaleHistoryPacket.class).kind());

        client.deliver(new GtsSaleHistoryResponsePacket("item", "diamond_sword",
                List.of(new GtsSaleHistoryResponsePacket.Entry("1h", "Misty", "Brock", 4321, 0L))));
        client.tick();
        // A sale price of 4321 is drawn as 4,321.
        assertTrue(client.frame().hasText("4,321"));

        assertTrue(client.clickOn("auction_button_buy_text"));
        assertEquals(new GtsBuyRequestPacket(SELLER, 7L, "item"), client.lastSent(GtsBuyRequestPacket.class));
        // A success reply carries the new balance, 500. After two ticks the very same house
        // instance is back and draws that balance.
        client.deliver(new GtsBuyResponsePacket(true, GtsBuyResponsePacket.ResultCode.SUCCESS, "Bought!", 500));
        client.tick();
        client.tick();
        assertSame(house, client.screen());
        assertTrue(client.frame().hasText("500"));
    }

    @Test
    void myAuctionsWithdrawAndClaimSales() {
        class_310 mc = client.client();
        assertTrue(client.clickOn("My Listings"));
        assertInstanceOf(MyAuctionsScreen.class, client.screen());
        // My Listings opens MyAuctionsScreen, which asks for the player's auctions.
        assertNotNull(client.lastSent(RequestMyAuctionsPacket.class));
        client.deliver(new MyAuctionsResponsePacket(List.of(new MyAuctionsResponsePacket.Entry(SELLER, "Player", 3L, "item",
                new class_1799(class_1802.field_8802), "My Sword", "", 75, "5h"))));
        client.tick();
        assertTrue(client.frame().hasText("My Sword"));
        assertEquals(1, client.lastFrame().of("background").size());
        assertTrue(client.clickOn("\u2715 WITHDRAW"));
        // Withdraw sends the seller, listing id 3 and kind, and a success reply removes the row
        // from the frame.
        assertEquals(new GtsRemoveListingRequestPacket(SELLER, 3L, "item"), client.lastSent(GtsRemoveListingRequestPacket.class));
        client.deliver(new GtsRemoveListingResponsePacket(true, GtsRemoveListingResponsePacket.ResultCode.SUCCESS, "Withdrawn"));
        client.tick();
        assertTrue(!client.frame().hasText("My Sword"));

        // A new house is set directly, so the claim flow starts from a plain house screen.
        mc.method_1507(new AuctionHouseScreen());
        assertTrue(client.clickOn("Claim Sales"));
        assertInstanceOf(ClaimSalesScreen.class, client.screen());
        assertNotNull(client.lastSent(RequestClaimSalesPacket.class));
        client.deliver(new ClaimSalesResponsePacket(List.of(new ClaimSalesResponsePacket.Entry(SELLER, 42L, 250.0, 0L))));
        client.tick();
        // A sale amount of 250.0 is drawn as 250.
        assertTrue(client.frame().hasText("250"));
        // The footer's Back, which the click handler has, is drawn.
        assertTrue(client.lastFrame().hasText("Back"));
        assertEquals(1, client.lastFrame().of("background").size());
        assertTrue(client.clickOn("\u2714 CLAIM"));
        // Claim sends the sale's log id, 42, and the message from the reply is drawn.
        assertEquals(42L, client.lastSent(ClaimSaleRequestPacket.class).logId());
        client.deliver(new ClaimSaleResponsePacket(true, 42L, "Claimed 250"));
        client.tick();
        assertTrue(client.frame().hasText("Claimed 250"));
    }
}
