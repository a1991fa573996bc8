/*
 * Fabric entry point that wires up the cosmetics mod. It registers every payload type and packet
 * handler, answers cosmetic list requests, and hooks server lifecycle and player events. Managers
 * that need the running server or the shared database are built only on SERVER_STARTED. The
 * handlers and join/leave callbacks therefore reach them through the static instance once the
 * server is up. When a player joins, their saved cosmetics are loaded asynchronously and equipped
 * through MapUtils. The newcomer is also sent the wing and backpack displays of every online
 * player.
 */
package com.ralverix.customcosmetics;

import com.ralverix.collections.utils.FabricRunnable;
import com.ralverix.customconnectionsdb.maanager.DatabaseManager;
import com.ralverix.customcosmetics.build.Cosmetic;
import com.ralverix.customcosmetics.commands.MainCommand;
import com.ralverix.customcosmetics.config.ConfigLoader;
import com.ralverix.customcosmetics.enums.CosmeticType;
import com.ralverix.customcosmetics.handler.EquipCosmeticBatchHandler;
import com.ralverix.customcosmetics.handler.EquipCosmeticHandler;
import com.ralverix.customcosmetics.handler.RequestEquippedCosmeticsHandler;
import com.ralverix.customcosmetics.handler.UnequipCosmeticBatchHandler;
import com.ralverix.customcosmetics.manager.CosmeticManager;
import com.ralverix.customcosmetics.manager.PlayerDataManager;
import com.ralverix.customcosmetics.manager.PlayerEquippedManager;
import com.ralverix.customcosmetics.manager.WardrobeManager;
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
import com.ralverix.customcosmetics.task.CosmeticTask;
import com.ralverix.customcosmetics.task.WardrobeTask;
import com.ralverix.customcosmetics.utils.CosmeticDisplay;
import com.ralverix.customcosmetics.utils.MapUtils;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class Main implements ModInitializer {
    /**
     * Set in onInitialize and read by the lambdas below, including the packet receiver, when they
     * run rather than when they are registered.
     */
    public static Main instance;
    public MinecraftServer server;
    public ConfigLoader configLoader;
    public CosmeticManager cosmeticManager;
    public WardrobeManager wardrobeManager;
    /**
     * Namespace for every payload identifier in the packet classes, e.g.
     * customcosmetics:cosmetic_list, so changing it changes every channel id these packets use.
     */
    public static String MOD_ID = "customcosmetics";
    public DatabaseManager databaseManager;
    public PlayerDataManager playerDataManager;
    public PlayerEquippedManager playerEquippedManager;

    @Override
    public void onInitialize() {

        // Each packet class binds its id to its codec here; this must come before the receiver
        // below, because Fabric rejects a global receiver for a payload type that has not been
        // registered.
        CosmeticSyncPacket.register();
        CosmeticBackPackSyncPacket.register();

        RequestCosmeticListPacket.register();
        CosmeticListPacket.register();

        EquipCosmeticResponsePacket.register();

        EquipCosmeticPacket.register();
        EquipCosmeticHandler.register();

        EquipCosmeticBatchPacket.register();
        EquipCosmeticBatchResponsePacket.register();
        UnequipCosmeticBatchPacket.register();
        EquipCosmeticBatchHandler.register();
        UnequipCosmeticBatchHandler.register();

        EquippedCosmeticsResponsePacket.register();
        RequestEquippedCosmeticsPacket.register();
        RequestEquippedCosmeticsHandler.register();

        OpenCosmeticMenuPacket.register();

        // --- SERVER RECEIVES REQUEST: envía la lista de cosméticos ---
        ServerPlayNetworking.registerGlobalReceiver(RequestCosmeticListPacket.TYPE, (payload, context) -> {
            // Built per request from the live CosmeticManager. Each cosmetic's type is sent as its
            // enum name, and its offset and rotation vectors are flattened into six floats in the
            // order CosmeticEntry declares.
            List<CosmeticListPacket.CosmeticEntry> entries = instance.cosmeticManager.getAllCosmetics().stream()
                    .map(c -> new CosmeticListPacket.CosmeticEntry(
                            c.nameIdentifier,
                            c.displayName,
                            c.cosmeticType.name(),
                            c.item,
                            c.offset.x, c.offset.y, c.offset.z,
                            c.rotations.x, c.rotations.y, c.rotations.z
                    ))
                    .toList();
            ServerPlayNetworking.send(context.player(), new CosmeticListPacket(entries));
        });

        // Assigned after the receiver is registered, which is enough because the receiver reads
        // instance only when a request arrives.
        instance = this;
        this.configLoader = new ConfigLoader();
        MainCommand.register();
        // The server object, the cosmetic and wardrobe managers and the database-backed managers
        // are created here, once the server exists; until this callback runs they are null, so
        // anything touching them must run after startup.
        ServerLifecycleEvents.SERVER_STARTED.register((e) -> {
            this.server = e;
            this.cosmeticManager = new CosmeticManager();
            this.wardrobeManager = new WardrobeManager();
            ServerTickEvents.END_SERVER_TICK.register(FabricRunnable::tick);
            // The database manager is taken from the connections mod's own Main instance, so that
            // mod must have set it before this callback runs.
            this.databaseManager = com.ralverix.customconnectionsdb.Main.INSTANCE.databaseManager;
            this.playerDataManager = new PlayerDataManager(databaseManager);
            this.playerEquippedManager = new PlayerEquippedManager(databaseManager);
        });
        // Only playerDataManager is shut down when the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(server1 -> {
            playerDataManager.shutdown();
        });

        // Drops the leaving player's entries from MapUtils.
        ServerPlayerEvents.LEAVE.register(player -> {
            MapUtils.clearPlayer(player);
        });
        ServerPlayerEvents.JOIN.register((joinedPlayer -> {
                // --- al jugador que entra se le equipan sus cosméticos guardados ---
                this.playerEquippedManager.getAllEquipped(joinedPlayer.method_5667()).thenAccept(equipped -> {
                    for (String cosmeticName : equipped.values()) {
                        Cosmetic cosmetic = cosmeticManager.getCosmetic(cosmeticName);
                        MapUtils.equip(joinedPlayer, cosmetic);
                    }
                });
                // Sends the joining player one sync packet per display of every online player;
                // only WINGS and BACKPACK displays produce a packet, and other types are skipped.
                for (class_3222 serverPlayer : instance.server.method_3760().method_14571()) {
                    // Para cada jugador, obtener TODOS sus displays
                    Map<CosmeticType, CosmeticDisplay> displays = MapUtils.getAllDisplays(serverPlayer.method_5667());
                    if (displays.isEmpty()) continue;

                    for (CosmeticDisplay display : displays.values()) {
                        CosmeticType type = display.getCosmetic().cosmeticType;
                        if (type == CosmeticType.WINGS) {
                            // Both packet kinds get the same trailing constants 5, 0, 180, 1; only
                            // the packet class differs between wings and backpacks.
                            ServerPlayNetworking.send(joinedPlayer, new CosmeticSyncPacket(
                                    serverPlayer.method_5667(),
                                    true,
                                    display.getCosmetic().item,
                                    display.getCosmetic().offset.x,
                                    display.getCosmetic().offset.y,
                                    display.getCosmetic().offset.z,
                                    5, 0, 180, 1
                            ));
                        } else if (type == CosmeticType.BACKPACK) {
                            ServerPlayNetworking.send(joinedPlayer, new CosmeticBackPackSyncPacket(
                                    serverPlayer.method_5667(),
                                    true,
                                    display.getCosmetic().item,
                                    display.getCosmetic().offset.x,
                                    display.getCosmetic().offset.y,
                                    display.getCosmetic().offset.z,
                                    5, 0, 180, 1
                            ));
                        }
                    }
                }
                // Refrescar el estado equipado de todos los jugadores conectados
                for (class_3222 serverPlayer : instance.server.method_3760().method_14571()) {
                    // Calls refresh for every online player, not only the newcomer, on each join.
                    RequestEquippedCosmeticsHandler.refresh(serverPlayer);
                }
            }
        ));

        // Both tasks are scheduled with delay 1 and period 1 at mod init, before any server
        // exists.
        new WardrobeTask().runTaskTimer(1, 1);
        new CosmeticTask().runTaskTimer(1, 1);

    }

}
