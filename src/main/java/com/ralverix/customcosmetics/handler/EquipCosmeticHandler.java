package com.ralverix.customcosmetics.handler;

import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.build.Cosmetic;
import com.ralverix.customcosmetics.packet.EquipCosmeticPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticResponsePacket;
import com.ralverix.customcosmetics.utils.MapUtils;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Answers {@link EquipCosmeticPacket}: puts the cosmetic on and saves it, or says why not.
 */
public final class EquipCosmeticHandler {

    private EquipCosmeticHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(EquipCosmeticPacket.TYPE, (payload, context) -> {
            String reason = equip(context.player(), payload.nameIdentifier(), payload.cosmeticType());
            ServerPlayNetworking.send(context.player(),
                    new EquipCosmeticResponsePacket(reason == null, payload.nameIdentifier(), reason == null ? "" : reason));
        });
    }

    /** Puts the cosmetic on and saves it. The reason it was refused, or null once it is on. */
    public static String equip(class_3222 player, String name, String type) {
        Cosmetic cosmetic = Main.instance.cosmeticManager.getCosmetic(name);
        if (cosmetic == null) return "Unknown cosmetic";
        if (!cosmetic.cosmeticType.name().equalsIgnoreCase(type)) return "Not a " + type + " cosmetic";
        MapUtils.equip(player, cosmetic);
        Main.instance.playerEquippedManager.setEquipped(player.method_5667(), cosmetic.cosmeticType, cosmetic.nameIdentifier);
        return null;
    }
}
