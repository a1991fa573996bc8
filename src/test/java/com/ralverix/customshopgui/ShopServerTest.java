/*
 * Tests for the shop's server side. One server is shared by the whole class and reads its shops
 * once from the default file it writes. Each test joins its own player with a starting dollar
 * balance through the common economy API. Requests go in as packets handled on the next tick, and
 * the latest result packet sent to that player is checked. Balances, inventory counts and the hand
 * stack are then read back to confirm that payments and item moves happened, or did not.
 */
package com.ralverix.customshopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customshopgui.network.ShopServerNetwork;
import com.ralverix.customshopgui.packets.ShopBuyRequestPacket;
import com.ralverix.customshopgui.packets.ShopBuyResultPacket;
import com.ralverix.customshopgui.packets.ShopHubDataPacket;
import com.ralverix.customshopgui.packets.ShopSellRequestPacket;

import eu.pb4.common.economy.api.CommonEconomy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The shop's server side on the common start; the shops are read once, from the default file. */
class ShopServerTest {

    /**
     * Static because the server is started in a static BeforeAll method.
     */
    @TempDir
    static Path gameDir;

    static Host server;

    @BeforeAll
    static void start() {
        server = Host.server(gameDir);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static class_3222 joinWith(String name, long dollars) {
        class_3222 p = server.join(name);
        // Puts the starting dollars in the same account the shop charges and pays.
        CommonEconomy.getAccount(p, ShopServerNetwork.DOLLARS_ID).increaseBalance(dollars);
        return p;
    }

    private static long balance(class_3222 p) {
        return CommonEconomy.getAccount(p, ShopServerNetwork.DOLLARS_ID).balance();
    }

    /** The player's client sends a request; the server handles it on its next tick and answers. */
    private static ShopBuyResultPacket ask(class_3222 p, Object request) {
        // Requests are payload objects, so the cast lets one helper take buy and sell packets
        // alike.
        server.send(p, (net.minecraft.class_8710) request);
        server.tick();
        List<ShopBuyResultPacket> sent = server.sentTo(p).stream()
                .filter(ShopBuyResultPacket.class::isInstance).map(ShopBuyResultPacket.class::cast).toList();
        // Throws if no result packet was ever sent to the player.
        return sent.get(sent.size() - 1);
    }

    private static int count(class_3222 p, Object item) {
        // Sums the counts of all stacks in field_7547 whose item is the given one.
        return p.method_31548().field_7547.stream().filter(s -> s.method_7909() == item).mapToInt(class_1799::method_7947).sum();
    }

    @Test
    void shopCommandSendsTheHubOfTheDefaultFile() {
        class_3222 alex = joinWith("Alex", 250);
        server.command(alex, "shop");
        ShopHubDataPacket hub = (ShopHubDataPacket) server.sentTo(alex).get(server.sentTo(alex).size() - 1);
        assertEquals(List.of("Shop", 250L), List.of(hub.title(), hub.balance()));
        assertEquals(List.of("blocks Blocks minecraft:stone", "food Food minecraft:bread"), hub.categories().stream()
                .map(c -> c.id() + " " + c.title() + " " + c.icon().method_7909()).toList());
        ShopHubDataPacket.EntryData stone = hub.categories().get(0).items().get(0);
        // A stone entry is 16 items, bought for 32 and sold for 1.
        assertEquals(List.of(16, 32, 1), List.of(stone.stack().method_7947(), stone.buy(), stone.sell()));
        assertTrue(Files.exists(gameDir.resolve("config/customshopgui/shops.json")));
    }

    @Test
    void buyTakesThePriceAndGivesTheItemsAndAnUnaffordableBuyIsRefused() {
        class_3222 bea = joinWith("Bea", 100);
        ShopBuyResultPacket bought = ask(bea, new ShopBuyRequestPacket("blocks", 0, 3));
        // Three units at 32 cost 96, leaving 100 - 96 = 4, and give 3 x 16 = 48 stone.
        assertEquals(new ShopBuyResultPacket(true, "§aCompraste §fx3 Stone§a por §f$96§a.", 4), bought);
        assertEquals(4, balance(bea));
        assertEquals(48, count(bea, class_1802.field_20391));

        ShopBuyResultPacket refused = ask(bea, new ShopBuyRequestPacket("food", 0, 1));
        // The first food entry costs 40, so a balance of 4 is 36 short. Nothing is charged or
        // given.
        assertEquals(new ShopBuyResultPacket(false, "§cTe faltan §f$36§c.", 4), refused);
        assertEquals(List.of(4L, 0), List.of(balance(bea), count(bea, class_1802.field_8229)));
    }

    @Test
    void sellHandPaysAndRemovesTheItems() {
        class_3222 cai = joinWith("Cai", 0);
        cai.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8583, 10));
        // Four oak logs at 2 each pay 8, and 10 - 4 = 6 stay in the hand.
        assertEquals(new ShopBuyResultPacket(true, "§aVendiste §fx4 Oak Log§a por §e$8§a.", 8), ask(cai, new ShopSellRequestPacket(4)));
        assertEquals(6, cai.method_6047().method_7947());
        // Zero (or more than is held) sells the whole stack, and the hand is left empty.
        assertEquals(20L, ask(cai, new ShopSellRequestPacket(0)).newBalance());
        assertTrue(cai.method_6047().method_7960());
    }

    @Test
    void sellCommandSellsTheHeldStackAsTheSellPanelDoes() {
        class_3222 eve = joinWith("Eve", 0);
        server.command(eve, "sell");
        // With an empty hand the command answers with a refusal that carries the unchanged
        // balance.
        assertEquals(new ShopBuyResultPacket(false, "§eToma en la mano el item que quieres vender.", 0),
                server.sentTo(eve).get(server.sentTo(eve).size() - 1));
        eve.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8583, 5));
        server.command(eve, "sell");
        assertEquals(new ShopBuyResultPacket(true, "§aVendiste §fx5 Oak Log§a por §e$10§a.", 10),
                server.sentTo(eve).get(server.sentTo(eve).size() - 1));
        // Five logs pay 10 and the hand ends up empty.
        assertEquals(List.of(10L, true), List.of(balance(eve), eve.method_6047().method_7960()));
    }

    @Test
    void refusedRequestsChangeNothingAndSayWhy() {
        class_3222 dan = joinWith("Dan", 1_000_000);
        assertEquals("§cTienda no encontrada.", ask(dan, new ShopBuyRequestPacket("tools", 0, 1)).message());
        // Index 2 is past the entries of the blocks shop.
        assertEquals("§cItem invalido.", ask(dan, new ShopBuyRequestPacket("blocks", 2, 1)).message());
        assertEquals("§eToma en la mano el item que quieres vender.", ask(dan, new ShopSellRequestPacket(1)).message());
        dan.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8477, 2));
        assertEquals("§cDiamond §cno se puede vender.", ask(dan, new ShopSellRequestPacket(1)).message());
        // No refused request touched the balance or the two diamonds in hand.
        assertEquals(List.of(1_000_000L, 2), List.of(balance(dan), dan.method_6047().method_7947()));
        // A quantity past 9999 buys 9999: 9999 x 16 apples, dropped where the inventory is full.
        ShopBuyResultPacket big = ask(dan, new ShopBuyRequestPacket("food", 1, 50_000));
        // 9999 units at 30 each cost 299970, leaving 700030 of the million.
        assertEquals(1_000_000L - 9999L * 30, big.newBalance());
    }
}
