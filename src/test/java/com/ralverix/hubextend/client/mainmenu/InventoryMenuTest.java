/*
 * Checks the custom inventory screen and the main menu it leads to, using a Host client built
 * fresh in a temporary game directory for each test. The inventory test sets the screen directly,
 * checks the balance request and its formatted reply, then clicks the gear texture. The menu test
 * waits for the tiles' entry animation, records where each label was drawn, and then, for each
 * label, opens a new menu, clicks that label and checks the command sent or the screen that
 * opened.
 */
package com.ralverix.hubextend.client.mainmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.ralverix.hubextend.client.inventory.CustomInventoryScreen;
import com.ralverix.hubextend.packets.economy.BalanceRequestPacket;
import com.ralverix.hubextend.packets.economy.BalanceResponsePacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxListRequestPacket;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class InventoryMenuTest {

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

    private static void center(Host client, Drawn d) {
        // Integer centre of a drawn box, used for texture and text targets alike.
        client.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
    }

    @Test
    void inventoryShowsTheBalanceAndItsGearOpensTheMainMenu() {
        // InventoryOpenMixin turns the game's opening of the inventory into this screen.
        client.client().method_1507(new CustomInventoryScreen(client.client().field_1724));
        assertEquals(new BalanceRequestPacket(), client.lastSent(BalanceRequestPacket.class));
        // Until the reply arrives the balance reads as three dots.
        assertTrue(client.frame().hasText("..."));
        assertTrue(client.deliver(new BalanceResponsePacket(1234567)));
        client.tick();
        // The balance 1234567 is shown with grouping commas as 1,234,567.
        assertTrue(client.frame().hasText("1,234,567"));

        // Clicks the first texture whose path ends with the gear button file; orElseThrow fails
        // the test if none was drawn.
        center(client, client.lastFrame().of("texture").stream().filter(d -> d.text().endsWith("custominv/gear_btn.png")).findFirst().orElseThrow());
        assertInstanceOf(MainMenuScreen.class, client.screen());
        assertEquals("minecraft:ui.button.click", client.sounds().get(client.sounds().size() - 1).method_4775().toString());
    }

    /** Clicks a tile or side entry of a fresh main menu, then lets its 150 ms exit play. */
    private void choose(Map<String, Drawn> at, String label) throws InterruptedException {
        // Each choice starts from a new menu, so the previous choice leaves nothing behind; the
        // 200 ms sleep covers the 150 ms exit before a frame is drawn.
        client.client().method_1507(new MainMenuScreen());
        center(client, at.get(label));
        Thread.sleep(200);
        client.frame();
    }

    @Test
    void eachTileRunsItsCommandOrOpensItsScreen() throws Exception {
        client.client().method_1507(new MainMenuScreen());
        // The tiles rise one by one; once they rest, their labels say where they are.
        Thread.sleep(800);
        Map<String, Drawn> at = new HashMap<>();
        // putIfAbsent keeps the first place each label was drawn, so a label drawn twice is
        // clicked where it first appeared.
        for (Drawn d : client.frame().of("text")) at.putIfAbsent(d.text(), d);
        assertTrue(client.lastFrame().hasText("Need help? join the server discord"));

        // The list is fetched once and its last entry is checked after each choice, which relies
        // on it showing commands run later.
        List<String> commands = client.client().connection.commands();
        // Pairs of tile label and the command that tile must send; each of these also leaves no
        // screen open.
        String[][] cmd = {{"PC", "pc"}, {"Wiki", "wiki"}, {"GTS", "gts"}, {"Shop", "shop"}, {"Store", "store"},
                {"Poke Center", "warp pokecenter"}, {"Shine", "shine"}, {"Legend Trade", "legendtrade"},
                {"Cosmetics", "cosmetics"}, {"Eggs", "eggs"}, {"Player Warps", "playerwarps"}, {"Discord", "discord"}};
        for (String[] c : cmd) {
            choose(at, c[0]);
            assertEquals(c[1], commands.get(commands.size() - 1));
            assertNull(client.screen());
        }

        choose(at, "Dex");
        assertInstanceOf(PokedexGUI.class, client.screen());
        choose(at, "Party");
        assertInstanceOf(Summary.class, client.screen());
        choose(at, "LootBox");
        // LootBox goes through the lootbox list request and not through a command.
        assertEquals(new LootBoxListRequestPacket(), client.lastSent(LootBoxListRequestPacket.class));
        // The other areas' screens (Profile's needs its area's payloads, registered by that area).
        String[][] screens = {{"Homes", "HomesScreen"}, {"Ranked", "RankedScreen"}, {"Spins", "SlotsScreen"}};
        for (String[] s : screens) {
            choose(at, s[0]);
            class_437 open = client.screen();
            // These screens are told apart by simple class name only.
            assertEquals(s[1], open.getClass().getSimpleName());
        }
        // "Features" is a label: clicking it leaves the menu as it is.
        client.client().method_1507(new MainMenuScreen());
        // Features is clicked at its recorded place, and after the same exit delay the main menu
        // is still the open screen.
        center(client, at.get("Features"));
        Thread.sleep(200);
        client.frame();
        assertInstanceOf(MainMenuScreen.class, client.screen());
    }
}
