/*
 * Starts servers with the cosmetic manager, with or without the shared database companion mod, and
 * checks the config file it writes, the config and sync packets players receive, and how menu
 * clicks equip and unequip items. The tests read and write rows directly through SharedDb, both to
 * clear earlier data and to verify saves. Since the table and rows appear only after some ticks,
 * the tests poll for them with await. Stopping and starting the server in one test shows that
 * saved slots survive a restart, and a last test shows slots held only in memory when the database
 * is absent.
 */
package com.ralverix.hubextend.cosmeticv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverix.customconnectionsdb.maanager.DatabaseManager;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2ConfigPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2Packets;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2RequestPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2SyncPacket;
import com.ralverix.hubextend.utils.SharedDb;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Needs the MariaDB server of .ci/run (the shared-database mod's default setting points at it). */
class CosmeticV2ManagerTest {

    @TempDir
    Path gameDir;

    Host server;

    /** Fabric runs the entrypoints once per JVM: each stand-in game here starts with the once-only guards of a fresh JVM. */
    private Host start(String... mods) throws Exception {
        // Each guard is a static boolean, so setBoolean takes a null target. If either field is
        // renamed, getDeclaredField throws and every test fails before the server starts.
        for (Class<?> c : List.of(CosmeticV2Packets.class, CosmeticV2Manager.class)) {
            var guard = c.getDeclaredField(c == CosmeticV2Packets.class ? "registered" : "initialized");
            guard.setAccessible(true);
            guard.setBoolean(null, false);
        }
        // The server is kept in the field so stop() can shut it down after each test.
        server = Host.server(gameDir, mods);
        return server;
    }

    private Host startWithDb() throws Exception {
        // Loads the companion database mod and then waits until the cosmetics table exists before
        // any row is touched.
        start("companions/customconnectionsdb/fabric.mod.json");
        await(() -> !rows("SHOW TABLES LIKE 'hubextend_cosmeticsv2'").isEmpty());
        return server;
    }

    @AfterEach
    void stop() {
        // The null check covers a test that fails before start() assigns a server.
        if (server != null) server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, ticking the server and sleeping 10 ms each time, which is at
        // least about 3 s in total; the final assertion fails the test if the condition never
        // became true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> rows(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (Connection c = SharedDb.connection(); PreparedStatement st = c.prepareStatement(sql)) {
            // Binds each argument as a string to placeholders 1 through n, in order.
            for (int i = 0; i < args.length; i++) st.setString(i + 1, args[i]);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        } catch (Exception e) {
            // Wraps checked SQL errors so that rows can be called inside BooleanSupplier lambdas,
            // which cannot throw them.
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void update(String sql) throws Exception {
        try (Connection c = SharedDb.connection()) {
            c.createStatement().executeUpdate(sql);
        }
    }

    private <T> List<T> sent(class_3222 player, Class<T> type) {
        // Keeps only the packets of the given type, in the order they were sent to that player.
        return server.sentTo(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private CosmeticV2SyncPacket lastSyncOf(class_3222 to, class_3222 about) {
        // Matches on the subject player's method_5667 and returns the newest sync, or null when
        // there is none, so await can poll on it.
        List<CosmeticV2SyncPacket> syncs = sent(to, CosmeticV2SyncPacket.class).stream()
                .filter(p -> p.playerId().equals(about.method_5667())).toList();
        return syncs.isEmpty() ? null : syncs.get(syncs.size() - 1);
    }

    private static String item(CosmeticV2SyncPacket sync, CosmeticV2Slot slot) {
        // An empty stack shows as "-"; otherwise the item prints as its id, such as
        // minecraft:elytra.
        return sync.item(slot).method_7960() ? "-" : sync.item(slot).method_7909().toString();
    }

    /** openFor has no caller in the tree: the test opens the menu as that caller would, and waits for it. */
    private CosmeticV2Menu open(class_3222 player) throws InterruptedException {
        CosmeticV2Manager.openFor(player);
        // Waits until the player's field_7512 is a CosmeticV2Menu, then returns it cast.
        await(() -> player.field_7512 instanceof CosmeticV2Menu);
        return (CosmeticV2Menu) player.field_7512;
    }

    /** The player shift-clicks a stack put in hotbar slot n (menu slot 36 + n) into the cosmetic slots. */
    private static void shiftIn(CosmeticV2Menu menu, class_3222 player, int n, class_1792 item) {
        // Puts a fresh one-item stack in that hotbar slot, in place of whatever was there.
        player.method_31548().method_5447(n, new class_1799(item));
        menu.method_7601(player, 36 + n);
    }

    @Test
    void startWritesTheDefaultConfigAndCreatesTheTable() throws Exception {
        // Drops the table through a separate DatabaseManager, closed in finally, so the start
        // below has to create it again.
        DatabaseManager db = new DatabaseManager();
        try (Connection c = db.getConnection()) {
            c.createStatement().executeUpdate("DROP TABLE IF EXISTS hubextend_cosmeticsv2");
        } finally {
            db.close();
        }
        startWithDb();
        JsonObject config = JsonParser.parseString(Files.readString(gameDir.resolve("config/hubextend/cosmeticsv2.json"))).getAsJsonObject();
        // The default config has exactly these three top-level keys, and balloon accepts any item
        // through the "*" entry.
        assertEquals(Set.of("wings", "backpack", "balloon"), config.keySet());
        assertEquals("[\"*\"]", config.getAsJsonObject("balloon").get("items").toString());
        assertEquals(1.6f, config.getAsJsonObject("balloon").get("scale").getAsFloat());
    }

    @Test
    void joinGetsTheConfigAndEveryonesSlotsAndSavedSlotsOutliveARestart() throws Exception {
        startWithDb();
        // The table is shared between tests, so rows from earlier runs are cleared first.
        update("DELETE FROM hubextend_cosmeticsv2");
        class_3222 alex = server.join("Alex");
        await(() -> lastSyncOf(alex, alex) != null);
        // The config packet is the first thing a joining player receives, ahead of any sync.
        assertTrue(server.sentTo(alex).get(0) instanceof CosmeticV2ConfigPacket);
        assertEquals(List.of("*"), ((CosmeticV2ConfigPacket) server.sentTo(alex).get(0)).items(CosmeticV2Slot.WINGS));

        CosmeticV2Menu menu = open(alex);
        // The menu title ends in a zero-width space for this player; the player joined with an
        // empty set below gets plain "Cosmetics" instead.
        assertEquals("Cosmetics\u200B", alex.screenTitle().getString());
        // The elytra goes into the wings slot and the chest into the backpack slot.
        shiftIn(menu, alex, 0, class_1802.field_8833);
        shiftIn(menu, alex, 1, class_1802.field_8106);
        assertEquals("minecraft:elytra", item(lastSyncOf(alex, alex), CosmeticV2Slot.WINGS));
        assertEquals("minecraft:chest", item(lastSyncOf(alex, alex), CosmeticV2Slot.BACKPACK));

        // A later joiner starts tracking Alex and gets his slots; its request brings the config and every loaded state.
        class_3222 steve = server.join("Steve");
        // No await is needed here: Steve has Alex's sync as soon as he joins.
        assertEquals("minecraft:chest", item(lastSyncOf(steve, alex), CosmeticV2Slot.BACKPACK));
        await(() -> lastSyncOf(steve, steve) != null);
        server.sentTo(steve).clear();
        server.send(steve, CosmeticV2RequestPacket.INSTANCE);
        // Three packets means one config plus one sync for each of the two loaded players.
        assertEquals(3, server.sentTo(steve).size());
        assertTrue(server.sentTo(steve).get(0) instanceof CosmeticV2ConfigPacket);

        // Taking the backpack out empties its slot for everyone and deletes its row.
        menu.method_7601(alex, CosmeticV2Menu.SLOT_BACKPACK);
        assertEquals("-", item(lastSyncOf(steve, alex), CosmeticV2Slot.BACKPACK));
        assertEquals("minecraft:chest", alex.method_31548().method_5438(8).method_7909().toString());
        String uuid = alex.method_5667().toString();
        // Waits until only the wings row is left for Alex's uuid.
        await(() -> rows("SELECT slot FROM hubextend_cosmeticsv2 WHERE uuid = ?", uuid).equals(List.of("wings")));

        server.stop();
        // The restart resets the guards, so the manager loads Alex's saved slots again from the
        // database.
        startWithDb();
        class_3222 back = server.join("Alex");
        await(() -> lastSyncOf(back, back) != null);
        assertEquals(List.of("minecraft:elytra", "-", "-"), List.of(item(lastSyncOf(back, back), CosmeticV2Slot.WINGS),
                item(lastSyncOf(back, back), CosmeticV2Slot.BACKPACK), item(lastSyncOf(back, back), CosmeticV2Slot.BALLOON)));
        assertEquals("minecraft:elytra", open(back).method_7611(CosmeticV2Menu.SLOT_WINGS).method_7677().method_7909().toString());
    }

    @Test
    void theConfigRestrictsSlotsOverridesTransformsAndOnlyModdedClientsHearOfIt() throws Exception {
        Files.createDirectories(gameDir.resolve("config/hubextend"));
        // Restricts wings to the elytra at scale 2, gives backpack an empty item list, adds an
        // override that puts the chest on the backpack with an offset, and adds a second override
        // that has no item.
        Files.writeString(gameDir.resolve("config/hubextend/cosmeticsv2.json"), """
                {"wings": {"items": ["minecraft:elytra"], "scale": 2},
                 "backpack": {"items": []},
                 "overrides": {"Bag": {"item": "minecraft:chest", "slot": "backpack", "offset": [1, 2, 3]},
                               "broken": {"slot": "wings"}}}""");
        startWithDb();
        update("DELETE FROM hubextend_cosmeticsv2");
        // The missing balloon section is written back into the file at startup.
        assertTrue(Files.readString(gameDir.resolve("config/hubextend/cosmeticsv2.json")).contains("\"balloon\""));
        // "Old" joins with an empty set; the checks below show it receives no packets and sees the
        // plain title.
        class_3222 old = server.join("Old", Set.of());
        class_3222 alex = server.join("Alex");
        await(() -> lastSyncOf(alex, alex) != null);
        CosmeticV2ConfigPacket config = (CosmeticV2ConfigPacket) server.sentTo(alex).get(0);
        // The backpack's empty list becomes [minecraft:chest] through the override, and balloon
        // keeps its wildcard.
        assertEquals(List.of(List.of("minecraft:elytra"), List.of("minecraft:chest"), List.of("*")),
                List.of(config.items(CosmeticV2Slot.WINGS), config.items(CosmeticV2Slot.BACKPACK), config.items(CosmeticV2Slot.BALLOON)));
        assertEquals(2f, config.transform(CosmeticV2Slot.WINGS).scale());
        // Only the override that has an item is sent; "broken" is left out.
        assertEquals(List.of("minecraft:chest"), config.overrides().stream().map(CosmeticV2ConfigPacket.OverrideEntry::itemId).toList());

        CosmeticV2Menu menu = open(alex);
        // The wings slot refuses both the other item and the chest, which is allowed only on the
        // backpack.
        assertFalse(menu.method_7611(CosmeticV2Menu.SLOT_WINGS).method_7680(new class_1799(class_1802.field_8802)));
        assertFalse(menu.method_7611(CosmeticV2Menu.SLOT_WINGS).method_7680(new class_1799(class_1802.field_8106)));
        shiftIn(menu, alex, 0, class_1802.field_8106);
        CosmeticV2Transform bag = lastSyncOf(alex, alex).transform(CosmeticV2Slot.BACKPACK);
        // The override's offset becomes x 1, y 2, z 3, and its scale stays at 1 because none was
        // given.
        assertEquals(List.of(1f, 2f, 3f, 1f), List.of(bag.x(), bag.y(), bag.z(), bag.scale()));
        assertEquals(2f, lastSyncOf(alex, alex).transform(CosmeticV2Slot.WINGS).scale());

        assertTrue(server.sentTo(old).isEmpty());
        open(old);
        assertEquals("Cosmetics", old.screenTitle().getString());
    }

    @Test
    void withoutTheDatabaseSlotsLiveInMemoryOnly() throws Exception {
        // Clearing the companion's instance and starting without that mod leaves the manager with
        // no database.
        com.ralverix.customconnectionsdb.Main.INSTANCE = null;
        start();
        class_3222 alex = server.join("Alex");
        await(() -> lastSyncOf(alex, alex) != null);
        shiftIn(open(alex), alex, 0, class_1802.field_8833);
        assertEquals("minecraft:elytra", item(lastSyncOf(alex, alex), CosmeticV2Slot.WINGS));
        // equipped reads the slot straight from the manager's memory.
        assertEquals("minecraft:elytra", CosmeticV2Manager.equipped(alex.method_5667(), CosmeticV2Slot.WINGS).method_7909().toString());

        server.leave(alex);
        class_3222 back = server.join("Alex");
        await(() -> lastSyncOf(back, back) != null);
        // After leaving and rejoining, the wings slot is empty, since nothing was saved.
        assertEquals("-", item(lastSyncOf(back, back), CosmeticV2Slot.WINGS));
    }
}
