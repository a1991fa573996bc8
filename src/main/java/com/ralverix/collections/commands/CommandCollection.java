package com.ralverix.collections.commands;

import com.ralverix.collections.packet.OpenCollectionsMenuPacket;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2170;

/**
 * /collections: opens the collections menu of the player who runs it. The client opens that menu
 * only when the server sends OpenCollectionsMenuPacket.
 */
public class CommandCollection {

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("collections").executes(ctx -> {
                    ServerPlayNetworking.send(ctx.getSource().method_9207(), new OpenCollectionsMenuPacket());
                    return 1;
                })));
    }
}
