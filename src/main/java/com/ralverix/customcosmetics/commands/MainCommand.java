package com.ralverix.customcosmetics.commands;

import com.ralverix.customcosmetics.packet.OpenCosmeticMenuPacket;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2170;

/**
 * /cosmetics: opens the wardrobe of the player who runs it. The client opens it only when the
 * server sends OpenCosmeticMenuPacket.
 */
public final class MainCommand {

    private MainCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("cosmetics").executes(ctx -> {
                    ServerPlayNetworking.send(ctx.getSource().method_9207(), new OpenCosmeticMenuPacket());
                    return 1;
                })));
    }
}
