/*
 * Integration tests for the cosmetics companion mod, run next to the shared-database and
 * collections mods. Before each test a server boots, the saved equipment table is emptied, and
 * Alex joins. Tests send packets as a client would, tick the server, and filter the packets sent
 * to each player by type. Results are checked on the replies, on the sync packets other players
 * receive, on the equipped manager's stored state, and on the displays a player gets. One test
 * replays Steve's received packets into a client host to check what that client stores.
 */
package com.ralverix.customcosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.collections.utils.FabricRunnable;
import com.ralverix.customcosmetics.enums.CosmeticType;
import com.ralverix.customcosmetics.packet.CosmeticBackPackSyncPacket;
import com.ralverix.customcosmetics.packet.CosmeticListPacket;
import com.ralverix.customcosmetics.packet.CosmeticSyncPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticBatchPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticBatchResponsePacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticResponsePacket;
import com.ralverix.customcosmetics.packet.EquippedCosmeticsResponsePacket;
import com.ralverix.customcosmetics.packet.OpenCosmeticMenuPacket;
import com.ralverix.customcosmetics.packet.RequestCosmeticListPacket;
import com.ralverix.customcosmetics.packet.RequestEquippedCosmeticsPacket;
import com.ralverix.customcosmetics.packet.UnequipCosmeticBatchPacket;
import com.ralverix.customcosmetics.utils.MapUtils;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotStorage;
import com.ralverix.hubextend.utils.SharedDb;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Needs the MariaDB server of .ci/run (the shared-database mod's default setting points at it). */
class CosmeticsTest {

    @TempDir
    Path gameDir;

    Host server;
    class_3222 alex;

    @BeforeEach
    void start() throws Exception {
        server = Host.server(gameDir, "companions/customconnectionsdb/fabric.mod.json",
                "companions/customcollections/fabric.mod.json", "companions/customcosmetics/fabric.mod.json");
        // Saved rows from another run would be equipped again when Alex joins and would skew the
        // sets compared below.
        try (Connection c = SharedDb.connection()) {
            c.createStatement().execute("DELETE FROM customcosmetics_equipped");
        }
        alex = server.join("Alex");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private <T> List<T> sent(class_3222 player, Class<T> type) {
        // Keeps send order, so last() on the result is the latest packet of that type.
        return server.sentTo(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The server is ticked as well as slept, so work handed back to the server thread can run.
     * After 300 rounds the final assertion fails the test if the condition still does not hold.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Uses the latest equipped-cosmetics reply about the given player among those sent to another
     * player. The entries go into a set so order does not matter.
     */
    private Set<EquippedCosmeticsResponsePacket.Entry> wornBy(class_3222 to, class_3222 player) {
        return Set.copyOf(last(sent(to, EquippedCosmeticsResponsePacket.class).stream()
                .filter(p -> p.playerUUID().equals(player.method_5667().toString())).toList()).entries());
    }

    private static EquipCosmeticBatchPacket.Entry entry(String name, String type) {
        return new EquipCosmeticBatchPacket.Entry(name, type);
    }

    @Test
    void listRequestGetsTheConfiguredCosmetics() {
        server.send(alex, new RequestCosmeticListPacket());
        List<CosmeticListPacket.CosmeticEntry> list = last(sent(alex, CosmeticListPacket.class)).entries();
        // Cosmetics keep the order of the configuration. hidden_helmet is backed by air, which is
        // why its stack is empty below.
        assertEquals(List.of("angel_wings WINGS minecraft:elytra", "explorer_backpack BACKPACK minecraft:chest",
                        "crystal_blade SWORD minecraft:diamond_sword", "hidden_helmet HELMET minecraft:air"),
                list.stream().map(e -> e.nameIdentifier() + " " + e.type() + " " + e.item().method_7909()).toList());
        assertTrue(list.get(3).item().method_7960());
        // The backpack carries its own offset and rotation values.
        assertEquals(List.of(0.25f, 180f), List.of(list.get(1).y(), list.get(1).rotY()));
    }

    @Test
    void equipBatchAndUnequipAreStoredAnsweredAndReflected() throws Exception {
        class_3222 steve = server.join("Steve");
        server.send(alex, new EquipCosmeticPacket("angel_wings", "WINGS"));
        assertEquals(new EquipCosmeticResponsePacket(true, "angel_wings", ""), last(sent(alex, EquipCosmeticResponsePacket.class)));
        server.send(alex, new EquipCosmeticPacket("angel_wings", "SWORD"));
        // A cosmetic that exists but is not of the requested type is refused with this message.
        assertEquals(new EquipCosmeticResponsePacket(false, "angel_wings", "Not a SWORD cosmetic"), last(sent(alex, EquipCosmeticResponsePacket.class)));

        server.send(alex, new EquipCosmeticBatchPacket(List.of(entry("explorer_backpack", "BACKPACK"), entry("golden_cape", "WINGS"),
                entry("crystal_blade", "SWORD"))));
        // A batch equips every known entry and reports only the failures, here the unknown
        // golden_cape.
        assertEquals(List.of(new EquipCosmeticBatchResponsePacket.FailedEntry("golden_cape", "WINGS", "Unknown cosmetic")),
                last(sent(alex, EquipCosmeticBatchResponsePacket.class)).failed());
        // Broadcasts to other players go out on later ticks, so two ticks pass before Steve's view
        // is checked.
        server.tick(2);
        Set<EquippedCosmeticsResponsePacket.Entry> worn = Set.of(new EquippedCosmeticsResponsePacket.Entry("angel_wings", "WINGS"),
                new EquippedCosmeticsResponsePacket.Entry("explorer_backpack", "BACKPACK"),
                new EquippedCosmeticsResponsePacket.Entry("crystal_blade", "SWORD"));
        // Steve sees all three: the wings from the single equip plus the two accepted batch
        // entries.
        assertEquals(worn, wornBy(steve, alex));
        assertEquals("minecraft:elytra", last(sent(steve, CosmeticSyncPacket.class)).stack().method_7909().toString());
        assertEquals(Map.of(CosmeticType.WINGS, "angel_wings", CosmeticType.BACKPACK, "explorer_backpack", CosmeticType.SWORD, "crystal_blade"),
                Main.instance.playerEquippedManager.getAllEquipped(alex.method_5667()).get());

        // "sword" in lower case still removes the sword, and CAPE, which was never worn, changes
        // nothing. Only the backpack is left.
        server.send(alex, new UnequipCosmeticBatchPacket(List.of("WINGS", "sword", "CAPE")));
        server.tick(2);
        assertEquals(Set.of(new EquippedCosmeticsResponsePacket.Entry("explorer_backpack", "BACKPACK")), wornBy(alex, alex));
        CosmeticSyncPacket off = last(sent(steve, CosmeticSyncPacket.class));
        // Taking the wings off is synced to others as not equipped with an empty stack.
        assertEquals(List.of(alex.method_5667(), false, true), List.of(off.UUID(), off.equipped(), off.stack().method_7960()));
        assertEquals(Map.of(CosmeticType.BACKPACK, "explorer_backpack"), Main.instance.playerEquippedManager.getAllEquipped(alex.method_5667()).get());
    }

    @Test
    void joinEquipsTheSavedCosmeticsAndSendsTheBackItemsOfEveryone() throws Exception {
        server.send(alex, new EquipCosmeticBatchPacket(List.of(entry("angel_wings", "WINGS"), entry("explorer_backpack", "BACKPACK"),
                entry("crystal_blade", "SWORD"))));
        server.leave(alex);
        // Leaving removes every display the player had.
        assertTrue(MapUtils.getAllDisplays(alex.method_5667()).isEmpty());

        class_3222 back = server.join("Alex");
        // Saved cosmetics come back on join without any request. They arrive asynchronously, so
        // the test waits for all three displays.
        await(() -> MapUtils.getAllDisplays(back.method_5667()).size() == 3);
        class_3222 steve = server.join("Steve");
        CosmeticSyncPacket wings = last(sent(steve, CosmeticSyncPacket.class));
        CosmeticBackPackSyncPacket backpack = last(sent(steve, CosmeticBackPackSyncPacket.class));
        // The wings sync carries the item and the placement values from the configuration.
        assertEquals(List.of(back.method_5667(), true, "minecraft:elytra", 0.15f, 5f, 180f),
                List.of(wings.UUID(), wings.equipped(), wings.stack().method_7909().toString(), wings.offsetZ(), wings.rotX(), wings.rotZ()));
        assertEquals(List.of(back.method_5667(), "minecraft:chest"), List.of(backpack.uuid(), backpack.stack().method_7909().toString()));
        // A player who joins later still gets the full set of what an online player wears.
        assertEquals(3, wornBy(steve, back).size());
    }

    @Test
    void aJoiningClientLearnsTheSwordSkinOfAPlayerAlreadyOnline() {
        server.send(alex, new EquipCosmeticPacket("crystal_blade", "SWORD"));
        server.tick(2);
        class_3222 steve = server.join("Steve");
        server.send(steve, new RequestCosmeticListPacket());
        server.send(steve, new RequestEquippedCosmeticsPacket());
        // Copied before the host is switched, so the payloads stay available to deliver.
        List<class_8710> payloads = List.copyOf(server.sentTo(steve));

        // Steve's client, fed what the server sent him in order; it replaces the server, and is stopped after the test.
        Host client = Host.client(gameDir);
        server = client;
        // The list reply precedes the equipped reply because the requests were sent in that order,
        // so the client knows crystal_blade's item when the equipped entry names it.
        for (class_8710 payload : payloads) client.deliver(payload);
        client.tick();
        // The client resolves the sword skin to its configured diamond sword for Alex's UUID.
        assertEquals(List.of("minecraft:diamond_sword"), CustomSlotStorage.COSMETICS_EQUIPPED.get(alex.method_5667()).stream()
                .map(state -> state.getClientStack().method_7909().toString()).toList());
    }

    @Test
    void commandOpensTheWardrobeAndTheSchedulerRunsOncePerTick() {
        server.command(alex, "cosmetics");
        // Like the collections command, it answers the player who runs it with a menu-opening
        // packet.
        assertInstanceOf(OpenCosmeticMenuPacket.class, last(server.sentTo(alex)));

        // Both companion mods drive the one scheduler from their tick listeners.
        int[] runs = {0};
        FabricRunnable task = new FabricRunnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        }.runTaskTimer(1, 1);
        server.tick(3);
        task.cancel();
        assertEquals(2, runs[0]);
    }
}
