/*
 * Exercises the client side of cosmetics v2: config and sync packets arrive through Host, and the
 * tests read ClientCosmeticsV2.equipped and transformFor, CosmeticV2Config.allowed and the
 * cosmeticsv2client report. Before each test the static once-only guards of CosmeticV2Packets and
 * CosmeticV2Manager are reset by reflection so a new game can register again, and the game is
 * stopped after each test. deliverConfigAndSync sets a WINGS transform, a WINGS allow list, one
 * override for minecraft:chest and a wings sync for the local player. A later empty sync drops one
 * player, and a disconnect drops everything the server sent.
 */
package com.ralverix.hubextend.client.cosmeticv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.cosmeticv2.CosmeticV2Config;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Manager;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Transform;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2ConfigPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2Packets;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2RequestPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2SyncPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The layers (added by PlayerRendererCosmeticV2Mixin) draw ClientCosmeticsV2.equipped and transformFor: the tests read those. */
class ClientCosmeticsV2Test {

    static final CosmeticV2Slot WINGS = CosmeticV2Slot.WINGS;
    static final CosmeticV2Slot BALLOON = CosmeticV2Slot.BALLOON;
    /**
     * Derived from the host's player name, so syncs sent for ME are for the local player.
     */
    static final UUID ME = Host.offlineUuid(Host.PLAYER_NAME);
    static final UUID STEVE = Host.offlineUuid("Steve");
    /**
     * The first three arguments are the offset and the last is the scale, as the report prints
     * them: offset(0.5, 1.0, 0.0) escala 2.0.
     */
    static final CosmeticV2Transform BIG = CosmeticV2Transform.basic(0.5f, 1f, 0f, 0f, 0f, 0f, 2f);

    @TempDir
    Path gameDir;

    Host client;

    /** Fabric runs the entrypoints once per JVM: each stand-in game here starts with the once-only guards of a fresh JVM. */
    @BeforeEach
    void start() throws Exception {
        for (Class<?> c : List.of(CosmeticV2Packets.class, CosmeticV2Manager.class)) {
            // The two classes name their guard differently, registered for the packets and
            // initialized for the manager; both are static booleans set back to false.
            var guard = c.getDeclaredField(c == CosmeticV2Packets.class ? "registered" : "initialized");
            guard.setAccessible(true);
            guard.setBoolean(null, false);
        }
        // The guards are reset before the game starts, since starting it runs the entrypoints that
        // check them.
        client = Host.client(gameDir);
    }

    @AfterEach
    void stop() {
        client.stop();
    }

    private static class_1799 stack(net.minecraft.class_1792 item) {
        return new class_1799(item);
    }

    private void deliverConfigAndSync() {
        // Config packet: default transform per slot, allowed item ids per slot, then item
        // overrides; the chest override has offset (1, 2, 3) and scale 1.
        client.deliver(new CosmeticV2ConfigPacket(Map.of(WINGS, BIG), Map.of(WINGS, List.of("minecraft:elytra")),
                List.of(new CosmeticV2ConfigPacket.OverrideEntry("minecraft:chest", CosmeticV2Transform.basic(1f, 2f, 3f, 0f, 0f, 0f, 1f)))));
        // Sync packet: the player, the equipped stack per slot and the transform per slot.
        client.deliver(new CosmeticV2SyncPacket(ME, Map.of(WINGS, stack(class_1802.field_8833)), Map.of(WINGS, BIG)));
        client.tick();
    }

    @Test
    void joinAsksForTheStateAndWhatArrivesIsWhatTheLayersDrawAndTheCommandTells() {
        assertNotNull(client.lastSent(CosmeticV2RequestPacket.class));
        // The counters are read before delivery, so the report must show each one raised by
        // exactly one.
        int syncs = ClientCosmeticsV2.SYNC_COUNT.get();
        int configs = ClientCosmeticsV2.CONFIG_COUNT.get();
        deliverConfigAndSync();
        assertEquals("minecraft:elytra", ClientCosmeticsV2.equipped(ME, WINGS).method_7909().toString());
        assertTrue(ClientCosmeticsV2.equipped(ME, BALLOON).method_7960());
        assertEquals(BIG, ClientCosmeticsV2.transformFor(ME, WINGS, ClientCosmeticsV2.equipped(ME, WINGS)));

        client.clientCommand("cosmeticsv2client");
        // Takes the last chat message and strips § formatting codes so its lines can be compared
        // as plain text.
        String said = client.chat().get(client.chat().size() - 1).getString().replaceAll("§.", "");
        assertEquals(List.of("[CosmeticsV2 cliente]", "Layers creados: 0 (esperado 4) | dibujados: 0", "Packets: sync=" + (syncs + 1) + " config=" + (configs + 1),
                "Overrides en cliente: 1", " - minecraft:chest offset(1.0, 2.0, 3.0) escala 1.0",
                "Tu wings (cliente): minecraft:elytra -> offset(0.5, 1.0, 0.0) escala 2.0",
                "Tu backpack (cliente): (vacío)", "Tu balloon (cliente): (vacío)"), List.of(said.split("\n")));
    }

    @Test
    void syncedListsRuleTheSlotsUntilAnEmptySyncOrADisconnectForgetsThem() {
        deliverConfigAndSync();
        // Steve's sync has no transform map, so transformFor gives DEFAULT for his balloon.
        client.deliver(new CosmeticV2SyncPacket(STEVE, Map.of(BALLOON, stack(class_1802.field_8276)), Map.of()));
        client.tick();
        assertEquals("minecraft:string", ClientCosmeticsV2.equipped(STEVE, BALLOON).method_7909().toString());
        assertEquals(CosmeticV2Transform.DEFAULT, ClientCosmeticsV2.transformFor(STEVE, BALLOON, ClientCosmeticsV2.equipped(STEVE, BALLOON)));
        assertTrue(CosmeticV2Config.allowed(WINGS, stack(class_1802.field_8833)));
        assertFalse(CosmeticV2Config.allowed(WINGS, stack(class_1802.field_8106)));
        // With lists synced, a slot that got no list from the config refuses the string item.
        assertFalse(CosmeticV2Config.allowed(BALLOON, stack(class_1802.field_8276)));

        // An empty sync drops Steve: nothing equipped, and a stack he would wear takes the item override.
        client.deliver(new CosmeticV2SyncPacket(STEVE, Map.of(BALLOON, class_1799.field_8037), Map.of()));
        client.tick();
        assertTrue(ClientCosmeticsV2.equipped(STEVE, BALLOON).method_7960());
        // The value 2 is the y offset of the config's single override, which now applies to this
        // stack for Steve's backpack slot.
        assertEquals(2f, ClientCosmeticsV2.transformFor(STEVE, CosmeticV2Slot.BACKPACK, stack(class_1802.field_8106)).y());
        // Dropping Steve leaves the local player's synced wings and transform as they were.
        assertEquals(BIG, ClientCosmeticsV2.transformFor(ME, WINGS, ClientCosmeticsV2.equipped(ME, WINGS)));

        // Gone with the server: the items, the overrides and the synced lists (the local config allows "*" again).
        client.disconnect();
        // After the disconnect the local wings are empty, the override no longer applies, and the
        // stack the WINGS list refused is allowed again.
        assertTrue(ClientCosmeticsV2.equipped(ME, WINGS).method_7960());
        assertEquals(CosmeticV2Transform.DEFAULT, ClientCosmeticsV2.transformFor(STEVE, CosmeticV2Slot.BACKPACK, stack(class_1802.field_8106)));
        assertTrue(CosmeticV2Config.allowed(WINGS, stack(class_1802.field_8106)));
    }
}
