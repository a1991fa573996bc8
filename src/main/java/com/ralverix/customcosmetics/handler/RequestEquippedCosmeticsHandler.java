package com.ralverix.customcosmetics.handler;

import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.packet.EquippedCosmeticsResponsePacket;
import com.ralverix.customcosmetics.packet.RequestEquippedCosmeticsPacket;
import com.ralverix.customcosmetics.utils.MapUtils;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Answers {@link RequestEquippedCosmeticsPacket} with what the player wears, and tells the player
 * what every other online player wears (the client asks after its cosmetic list, so it can read them).
 */
public final class RequestEquippedCosmeticsHandler {

    private RequestEquippedCosmeticsHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(RequestEquippedCosmeticsPacket.TYPE, (payload, context) -> {
            refresh(context.player());
            for (class_3222 online : Main.instance.server.method_3760().method_14571()) {
                if (online != context.player()) ServerPlayNetworking.send(context.player(), packet(online));
            }
        });
    }

    /** Sends every online player what this player wears, which the clients also use for the weapon skins. */
    public static void refresh(class_3222 player) {
        EquippedCosmeticsResponsePacket packet = packet(player);
        for (class_3222 online : Main.instance.server.method_3760().method_14571()) ServerPlayNetworking.send(online, packet);
    }

    private static EquippedCosmeticsResponsePacket packet(class_3222 player) {
        List<EquippedCosmeticsResponsePacket.Entry> entries = MapUtils.getAllDisplays(player.method_5667()).values().stream()
                .map(d -> new EquippedCosmeticsResponsePacket.Entry(d.getCosmetic().nameIdentifier, d.getCosmetic().cosmeticType.name()))
                .toList();
        return new EquippedCosmeticsResponsePacket(player.method_5667().toString(), entries);
    }
}
