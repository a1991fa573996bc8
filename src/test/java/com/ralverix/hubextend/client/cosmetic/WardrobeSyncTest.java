/*
 * Checks what the cosmetic packet receivers store on the client and how the held-item hook uses
 * it. The first test delivers a cosmetic list, an equipped response and two sync packets for
 * another player, ticks once, and reads CosmeticListStorage, CustomSlotStorage and
 * CustomSlotBackPackStorage. The second equips a SWORD cosmetic for the local player and calls
 * ItemInHandLayerMixin's private replaceRenderedItem by reflection. That handler must return the
 * stored client stack for a held sword and the very same stack for anything else.
 */
package com.ralverix.hubextend.client.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.customcosmetics.packet.CosmeticBackPackSyncPacket;
import com.ralverix.customcosmetics.packet.CosmeticListPacket;
import com.ralverix.customcosmetics.packet.CosmeticSyncPacket;
import com.ralverix.customcosmetics.packet.EquippedCosmeticsResponsePacket;
import com.ralverix.hubextend.client.cosmetic.storage.CosmeticListStorage;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotBackPackStorage;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotStorage;
import com.ralverix.hubextend.client.mixins.ItemInHandLayerMixin;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

// The wardrobe screen builds its preview clone through PlayerAccessorClientMixin's accessors, which
// only work where the mixin is applied; its open, preview, Equip and Reset paths are followed
// through the code. What the receivers store is driven here.
class WardrobeSyncTest {

    /**
     * Non-static, so each test gets its own directory and starts its own game with Host.client.
     */
    @TempDir
    Path gameDir;

    @Test
    void listEquippedAndSyncPacketsAreStored() {
        Host client = Host.client(gameDir);
        UUID other = UUID.randomUUID();
        client.deliver(new CosmeticListPacket(List.of(
                new CosmeticListPacket.CosmeticEntry("angel", "Angel Wings", "WINGS", new class_1799(class_1802.field_8833), 0, 1, 0, 0, 90, 0),
                new CosmeticListPacket.CosmeticEntry("ghost", "Ghost", "BACKPACK", class_1799.field_8037, 0, 0, 0, 0, 0, 0))));
        // The equipped response takes the uuid as a string and pairs each cosmetic id with its
        // slot name, matching an id from the list above.
        client.deliver(new EquippedCosmeticsResponsePacket(other.toString(), List.of(new EquippedCosmeticsResponsePacket.Entry("angel", "WINGS"))));
        // The wings sync carries true and the backpack sync false; the assertions below read those
        // back through equipped().
        client.deliver(new CosmeticSyncPacket(other, true, new class_1799(class_1802.field_8833), 0, 1, 0, 0, 90, 0, 1));
        client.deliver(new CosmeticBackPackSyncPacket(other, false, class_1799.field_8037, 0, 0, 0, 0, 0, 0, 1));
        // One tick applies all four delivered packets.
        client.tick();

        assertEquals(2, CosmeticListStorage.getAll().size());
        // One entry, since only "angel" was listed as equipped for this player.
        assertEquals(1, CustomSlotStorage.COSMETICS_EQUIPPED.get(other).size());
        assertTrue(CustomSlotStorage.equipped(other));
        // The stored client stack keeps the item sent in the sync packet.
        assertEquals(class_1802.field_8833, CustomSlotStorage.get(other).getClientStack().method_7909());
        assertFalse(CustomSlotBackPackStorage.equipped(other));
    }

    // ItemInHandLayerMixin's handler, which the mixin runs at the head of the held-item layer.
    @Test
    void anEquippedSwordSkinReplacesTheHeldSwordOnly() throws Exception {
        Host client = Host.client(gameDir);
        class_1309 me = client.client().field_1724;
        client.deliver(new CosmeticListPacket(List.of(
                new CosmeticListPacket.CosmeticEntry("katana", "Katana", "SWORD", new class_1799(class_1802.field_8802), 0, 0, 0, 0, 0, 0))));
        client.deliver(new EquippedCosmeticsResponsePacket(me.method_5667().toString(), List.of(new EquippedCosmeticsResponsePacket.Entry("katana", "SWORD"))));
        client.tick();

        // The handler is private, so it is looked up by its exact parameter types and made
        // accessible before being invoked.
        Method replace = ItemInHandLayerMixin.class.getDeclaredMethod("replaceRenderedItem", class_1799.class, class_1309.class);
        replace.setAccessible(true);
        ItemInHandLayerMixin layer = new ItemInHandLayerMixin();
        class_1799 sword = new class_1799(class_1802.field_8802);
        class_1799 elytra = new class_1799(class_1802.field_8833);
        // assertSame: the held sword is swapped for the exact stored stack object from the
        // equipped entry, not an equal copy.
        assertSame(CustomSlotStorage.COSMETICS_EQUIPPED.get(me.method_5667()).get(0).getClientStack(), replace.invoke(layer, sword, me));
        // A held item that is not a sword comes back as the same object, unchanged.
        assertSame(elytra, replace.invoke(layer, elytra, me));
    }
}
