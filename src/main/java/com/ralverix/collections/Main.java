/*
 * Sets up the mod by registering packet types in every environment, then, only on a dedicated
 * server, loading the YAML config, opening the database pool, building the collection managers and
 * hooking server, player, Cobblemon and tick events. The static INSTANCE lets event handlers such
 * as the list-request receiver reach the managers, so onInitialize must run before any of those
 * events fire. In any other environment the method returns right after packet registration, which
 * leaves config, databaseManager and both managers null.
 */
package com.ralverix.collections;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.commands.CommandCollection;
import com.ralverix.collections.config.ConfigLoader;
import com.ralverix.collections.config.YamlConfig;
import com.ralverix.collections.manager.CollectionManager;
import com.ralverix.collections.manager.DatabaseManager;
import com.ralverix.collections.manager.PlayerCollectionManager;
import com.ralverix.collections.packet.CollectionListPacket;
import com.ralverix.collections.packet.OpenCollectionsMenuPacket;
import com.ralverix.collections.packet.RequestCollectionListPacket;
import com.ralverix.collections.packet.querys.CollectionQueryHandler;
import com.ralverix.collections.packet.querys.CollectionQueryPacket;
import com.ralverix.collections.packet.querys.CollectionResponsePacket;
import com.ralverix.collections.utils.FabricRunnable;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class Main implements ModInitializer {

    /**
     * Set only on a dedicated server; elsewhere it stays null, and getDatabaseManager returns
     * null.
     */
    public DatabaseManager databaseManager;

    public ConfigLoader configLoader;
    public YamlConfig config;

    /**
     * Assigned first thing in onInitialize and read later by event lambdas, such as the
     * list-request receiver below.
     */
    public static Main INSTANCE;

    public static String MOD_ID = "customcollections";

    public CollectionManager collectionManager;

    /**
     * Stays null until the SERVER_STARTED callback runs, so any code that reads it earlier sees
     * null.
     */
    public MinecraftServer minecraftServer;


    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public YamlConfig getConfig() {
        return config;
    }

    public PlayerCollectionManager playerCollectionManager;

    @Override
    public void onInitialize() {
        INSTANCE = this;

        // Packets are registered before the environment check so that client and server both know
        // the same payload types.
        RequestCollectionListPacket.register();
        CollectionListPacket.register();
        CollectionQueryPacket.register();
        CollectionResponsePacket.register();
        CollectionQueryHandler.register();
        OpenCollectionsMenuPacket.register();

        // Everything below needs the server-side config and database, so other environments stop
        // here.
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.SERVER) return;

        configLoader = new ConfigLoader();
        // The config file has to exist before YamlConfig loads from its path.
        configLoader.createConfigIfNotExists();

        config = new YamlConfig(configLoader.getConfigPath());
        config.load();

        databaseManager = new DatabaseManager();

        // Only the ssl flag has a default here, true when the config omits it; the other database
        // keys are read with no fallback.
        databaseManager.setupHikari(
                config.getString("database.host"),
                config.getInt("database.port"),
                config.getString("database.name"),
                config.getString("database.user"),
                config.getString("database.password"),
                config.getBoolean("database.ssl", true)
        );

        collectionManager = new CollectionManager(configLoader.getCollectionDir());
        playerCollectionManager = new PlayerCollectionManager();

        // minecraftServer is filled only once the server has started, which is after onInitialize
        // has returned.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            minecraftServer = server;
        });

        CommandCollection.register();


        // Refreshes the stored player profile each time a player joins.
        ServerPlayerEvents.JOIN.register(player -> {
            playerCollectionManager.updatePlayerProfile(player);
        });

        // Every catch Cobblemon reports is recorded against the collections it counts for, which
        // then pay their rewards.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(event -> playerCollectionManager.recordCatch(
                event.getPlayer(), event.getPokemon().getSpecies().getName(), event.getPokemon().getAspects()));

        // Runs FabricRunnable's scheduled work once per server tick, at the end of each tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            FabricRunnable.tick(server);
        });


        ServerPlayNetworking.registerGlobalReceiver(
                RequestCollectionListPacket.TYPE,
                (payload, context) -> {
                    // Copies the manager's collections into a new list, then sends that list back
                    // to the player who asked for it.
                    List<PokeCollection> entries =
                            new ArrayList<>(INSTANCE.collectionManager.getAll());
                    ServerPlayNetworking.send(context.player(), new CollectionListPacket(entries));
                }
        );



    }
}
