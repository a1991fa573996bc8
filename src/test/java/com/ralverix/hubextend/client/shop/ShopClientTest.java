/*
 * Checks the shop client against a server played by ShopHubDataPacket and ShopBuyResultPacket
 * payloads. The hub lists categories, clicking one opens a ShopScreen, and its buy and sell
 * buttons send requests naming the category and the entry index. ClientBalance takes the balance
 * from the payloads. Each test gets a new client, and settle() waits and renders before clicks,
 * because screens slide in and out.
 */
package com.ralverix.hubextend.client.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customshopgui.packets.ShopBuyRequestPacket;
import com.ralverix.customshopgui.packets.ShopBuyResultPacket;
import com.ralverix.customshopgui.packets.ShopHubDataPacket;
import com.ralverix.customshopgui.packets.ShopSellRequestPacket;
import com.ralverix.hubextend.client.economy.ClientBalance;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class ShopClientTest {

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

    private void clickAt(Drawn d) {
        client.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    /** The screens slide in (and out) over about a fifth of a second before they take clicks. */
    private void settle() throws InterruptedException {
        // 300 ms outlasts the slide, and the frame rendered afterwards is the one later clicks are
        // matched against.
        Thread.sleep(300);
        client.frame();
    }

    private void hold(class_1799 stack) {
        // Sets the stack with method_6122 in slot field_5808; the sell panel reads it as the held
        // item on the next frame.
        client.client().field_1724.method_6122(class_1268.field_5808, stack);
    }

    /** The hub of a server whose "blocks" category hides its first item (not for sale). */
    private void openBlocks() throws InterruptedException {
        // The first entry costs 0 to buy and sells for 2; the second, 16 of the icon item, costs
        // 10 and sells for 0. From a balance of 5000, buying it leaves 4990.
        deliver(new ShopHubDataPacket("§aGrand Shop", 5000, List.of(new ShopHubDataPacket.CategoryData("blocks", "§eBlocks",
                new class_1799(class_1802.field_20391), List.of(new ShopHubDataPacket.EntryData(new class_1799(class_1802.field_8583), 0, 2),
                new ShopHubDataPacket.EntryData(new class_1799(class_1802.field_20391, 16), 10, 0))))));
        settle();
        // The hub card is found by its title, which is drawn without its § colour code.
        clickAt(client.lastFrame().text("Blocks"));
        // The hub slides out, opens the category, which then slides in.
        settle();
        settle();
    }

    @Test
    void hubOpensWithItsCategoriesAndBuyingSendsTheServerIndex() throws Exception {
        openBlocks();
        assertInstanceOf(ShopScreen.class, client.screen());
        assertEquals(5000, ClientBalance.get());
        // The only buy button drawn belongs to the one buyable entry, so the request names
        // category "blocks" and entry index 1.
        Drawn buy = client.frame().of("texture").stream().filter(d -> d.text().endsWith("shop/btn_buy.png")).findFirst().orElseThrow();
        assertTrue(client.lastFrame().hasText("Stone") && client.lastFrame().hasText("This item cannot be sold back."));
        clickAt(buy);
        assertEquals(new ShopBuyRequestPacket("blocks", 1, 1), client.lastSent(ShopBuyRequestPacket.class));

        // A successful result updates the balance, writes its message to chat and plays the
        // villager "yes" sound.
        deliver(new ShopBuyResultPacket(true, "§aBought", 4990));
        assertEquals(4990, ClientBalance.get());
        assertEquals("§aBought", client.chat().get(client.chat().size() - 1).getString());
        assertEquals("minecraft:entity.villager.yes", client.sounds().get(client.sounds().size() - 1).method_4775().toString());
    }

    @Test
    void hubCardsShowTheirCountAndTheBalance() {
        // One category with one entry gives "1 items", and 1234 is drawn with a thousands
        // separator as $1,234.
        deliver(new ShopHubDataPacket("", 1234, List.of(new ShopHubDataPacket.CategoryData("food", "Food", class_1799.field_8037,
                List.of(new ShopHubDataPacket.EntryData(new class_1799(class_1802.field_8229), 5, 1))))));
        assertInstanceOf(ShopHubScreen.class, client.screen());
        assertTrue(client.frame().hasText("1 items") && client.lastFrame().hasText("Balance: $1,234"));
        // An empty icon is drawn as a chest.
        assertTrue(client.lastFrame().of("item").stream().anyMatch(d -> d.text().contains("minecraft:chest")));
    }

    @Test
    void sellPanelSellsTheHeldItemOnlyWhenTheShopBuysIt() throws Exception {
        openBlocks();
        assertTrue(client.frame().hasText("Hold an item to sell it"));
        hold(new class_1799(class_1802.field_8477, 3));
        // The held item is not in the category, so the panel names it as unsellable.
        assertTrue(client.frame().hasText("Can't sell Diamond"));

        hold(new class_1799(class_1802.field_8583, 5));
        Drawn sell = client.frame().text("SELL");
        // Holding five of the first entry shows x5 and its sell price of 2 as $2.
        assertTrue(client.lastFrame().hasText("x5") && client.lastFrame().hasText("$2"));
        clickAt(sell);
        assertEquals(new ShopSellRequestPacket(1), client.lastSent(ShopSellRequestPacket.class));

        // With no shop screen open the result only goes to the chat, and a negative balance is no balance.
        client.client().method_1507(null);
        // The -1 is ignored, so the 5000 from the hub stays.
        deliver(new ShopBuyResultPacket(false, "§cNope", -1));
        assertNull(client.screen());
        assertEquals("§cNope", client.chat().get(client.chat().size() - 1).getString());
        assertEquals(5000, ClientBalance.get());
    }
}
