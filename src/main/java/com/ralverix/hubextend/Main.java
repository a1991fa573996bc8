/*
 * Mod entry point that Fabric calls once to wire up the hub features: sitting, config, cosmetics,
 * the shop commands, spin machines and emotes. onInitialize stores itself in INSTANCE first, so
 * the config and loader it fills are reachable through the getters afterwards. Payload types are
 * registered before the managers that install their receivers, and the emote library is loaded
 * later, when a server starts.
 */
package com.ralverix.hubextend;

import com.ralverix.customshopgui.network.ShopServerNetwork;
import com.ralverix.hubextend.commands.EmoteCommand;
import com.ralverix.hubextend.commands.SittingCommand;
import com.ralverix.hubextend.config.ConfigLoader;
import com.ralverix.hubextend.config.YamlConfig;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Manager;
import com.ralverix.hubextend.emote.EmoteRegistry;
import com.ralverix.hubextend.emote.EmoteServerManager;
import com.ralverix.hubextend.emote.MountEmoteManager;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2Packets;
import com.ralverix.hubextend.packets.emote.EmotePackets;
import com.ralverix.hubextend.spins.SpinBuyServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public class Main implements ModInitializer {

    /**
     * Null until onInitialize creates it.
     */
    public ConfigLoader configLoader;
    /**
     * Null until onInitialize loads it from the loader's path.
     */
    public YamlConfig config;
    public static String MOD_ID = "hubextend";
    /**
     * Assigned at the very start of onInitialize to the instance Fabric created.
     */
    public static Main INSTANCE;

    @Override
    public void onInitialize() {
        INSTANCE = this;

        SittingCommand.register();

        // On each disconnect the leaving player is handed to SittingCommand.onPlayerLeave.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            SittingCommand.onPlayerLeave(player);
        });

        // The file is created first if absent so that load, two steps later, reads a path that
        // exists.
        configLoader = new ConfigLoader();
        configLoader.createConfigIfNotExists();
        config = new YamlConfig(configLoader.getConfigPath());
        config.load();

        // Cosmetics v2: the payload types before the receiver init() installs
        CosmeticV2Packets.registerTypes();
        CosmeticV2Manager.init();

        // Shop (customshopgui): buy and sell-hand receivers; /shop sends the player the hub, /sell
        // sells the held stack as the sell panel does
        ShopServerNetwork.register();
        // /shop takes no arguments, sends the hub to the command's source player and always
        // reports 1.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("shop").executes(ctx -> {
                    ShopServerNetwork.sendHub(ctx.getSource().method_9207());
                    return 1;
                })));
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("sell").executes(ctx -> {
                    // Passes 0 as the second argument; like /shop, the command always returns 1.
                    ShopServerNetwork.handleSellHand(ctx.getSource().method_9207(), 0);
                    return 1;
                })));

        // Spin machines: the server's BUY handler
        SpinBuyServer.register();

        // Emotes: payload types, tracker replay, mount flights, the library (loaded on server start), /emote.
        EmotePackets.registerTypes();
        EmoteServerManager.init();
        MountEmoteManager.init();
        // Runs on every SERVER_STARTING event, not once at mod init.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> EmoteRegistry.load());
        EmoteCommand.register();
    }

    /**
     * Returns null if called before onInitialize.
     */
    public ConfigLoader getConfigLoader() {
        return configLoader;
    }

    /**
     * Returns null if called before onInitialize.
     */
    public YamlConfig getConfig() {
        return config;
    }
}
