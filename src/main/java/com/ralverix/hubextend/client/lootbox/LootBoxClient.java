package com.ralverix.hubextend.client.lootbox;

import com.ralverix.hubextend.packets.lootbox.LootBoxListDataPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxListRequestPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxMenuDataPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxOpenResultPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Client bootstrap. Registers every lootbox payload handler.
 *
 * <ul>
 *   <li>{@link LootBoxListDataPacket} → main menu.</li>
 *   <li>{@link LootBoxMenuDataPacket} → preview screen (updated in place if
 *       the same box is already open).</li>
 *   <li>{@link LootBoxOpenResultPacket} → unbox result, handed to the active
 *       preview screen.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class LootBoxClient {

    private LootBoxClient() {}

    public static void register() {
        // Payload types are registered before the receivers that refer to them.
        LootBoxPackets.registerTypes();

        ClientPlayNetworking.registerGlobalReceiver(LootBoxListDataPacket.TYPE,
            (packet, context) -> {
                // Screen changes are deferred through the client's execute().
                context.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    mc.method_1507(new LootBoxMainMenuScreen(packet));
                });
            });

        ClientPlayNetworking.registerGlobalReceiver(LootBoxMenuDataPacket.TYPE,
            (packet, context) -> {
                context.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    // A failed lookup only posts a chat message and leaves the current screen
                    // untouched.
                    if (!packet.ok()) {
                        if (mc.field_1724 != null) {
                            mc.field_1724.method_7353(class_2561.method_43470("§cThat lootbox doesn't exist."), false);
                        }
                        return;
                    }
                    class_437 current = mc.field_1755;
                    // If the same box is already open, it is refreshed in place whatever open()
                    // says. Otherwise a new screen appears only when open() is set, so a refresh
                    // for a box that is not showing is dropped.
                    if (current instanceof LootBoxPreviewScreen open
                            && open.lootboxId().equals(packet.lootboxId())) {
                        open.applyData(packet);
                    } else if (packet.open()) {
                        mc.method_1507(new LootBoxPreviewScreen(packet));
                    }
                });
            });

        ClientPlayNetworking.registerGlobalReceiver(LootBoxOpenResultPacket.TYPE,
            (packet, context) -> {
                context.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    // Results are dropped when no preview screen is showing.
                    if (!(mc.field_1755 instanceof LootBoxPreviewScreen open)) return;
                    // Defend against a trailing result arriving after the player
                    // already opened a different box.
                    String mine = open.lootboxId();
                    // A null id is treated as empty.
                    String his = packet.lootboxId() == null ? "" : packet.lootboxId();
                    // An empty id on either side counts as a match, so results without an id still
                    // reach the open screen.
                    if (mine.isEmpty() || his.isEmpty() || mine.equals(his)) {
                        open.applyOpenResult(packet);
                    }
                });
            });
    }

    /** Opens the lootbox menu, requesting the list from the server when possible. */
    public static void openMenu() {
        class_310 mc = class_310.method_1551();
        // Without a connection, an empty menu is shown locally.
        if (mc.method_1562() == null) {
            mc.method_1507(new LootBoxMainMenuScreen());
            return;
        }
        try {
            // If canSend is false or throws, the command fallback below is used.
            if (ClientPlayNetworking.canSend(LootBoxListRequestPacket.TYPE)) {
                ClientPlayNetworking.send(new LootBoxListRequestPacket());
                return;
            }
        } catch (Throwable ignored) {}
        // Fallback for servers without the lootbox payloads: run the server command.
        if (mc.field_1724 != null) mc.field_1724.field_3944.method_45730("lootbox");
    }
}
