/*
 * Starts a client host and checks what joining and two key bindings do. The first four packets
 * sent must be the collection, dungeon, cosmetic-list and equipped-cosmetics requests, in that
 * order. A press and release followed by a tick must open the auction or dungeon screen.
 */
package com.ralverix.hubextend.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralverix.collections.packet.RequestCollectionListPacket;
import com.ralverix.customcosmetics.packet.RequestCosmeticListPacket;
import com.ralverix.customcosmetics.packet.RequestEquippedCosmeticsPacket;
import com.ralverix.customexpeditionfabric.packet.RequestDungeonListPacket;
import com.ralverix.hubextend.client.dungeons.DungeonExpeditionsScreen;
import com.ralverix.hubextend.client.gts.AuctionHouseScreen;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class MainClientTest {

    @TempDir
    Path gameDir;

    @Test
    void joinSendsTheFourRequestsInOrderAndTheKeysOpenTheMenus() {
        Host client = Host.client(gameDir);
        // Only the first four packets sent are compared, by class, so any traffic after them does
        // not affect the test.
        assertEquals(List.of(RequestCollectionListPacket.class, RequestDungeonListPacket.class, RequestCosmeticListPacket.class,
                RequestEquippedCosmeticsPacket.class), client.clientSent().stream().map(Object::getClass).toList().subList(0, 4));

        client.press(71);
        client.release(71);
        // The key takes effect on the tick, after press and release, so the screen is read only
        // once tick has run.
        client.tick();
        assertInstanceOf(AuctionHouseScreen.class, client.screen());

        // The screen is set to null first, so the dungeon screen opens from no screen rather than
        // over the auction screen.
        client.client().method_1507(null);
        client.press(74);
        client.release(74);
        client.tick();
        assertInstanceOf(DungeonExpeditionsScreen.class, client.screen());
    }
}
