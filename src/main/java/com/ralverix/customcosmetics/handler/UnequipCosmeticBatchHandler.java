package com.ralverix.customcosmetics.handler;

import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.enums.CosmeticType;
import com.ralverix.customcosmetics.packet.UnequipCosmeticBatchPacket;
import com.ralverix.customcosmetics.utils.MapUtils;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Answers {@link UnequipCosmeticBatchPacket}: takes off and forgets the cosmetic of each type named;
 * a type name that is no CosmeticType is skipped.
 */
public final class UnequipCosmeticBatchHandler {

    private UnequipCosmeticBatchHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(UnequipCosmeticBatchPacket.TYPE, (payload, context) -> {
            for (String name : payload.cosmeticTypes()) {
                for (CosmeticType type : CosmeticType.values()) {
                    if (!type.name().equalsIgnoreCase(name)) continue;
                    MapUtils.unequip(context.player(), type);
                    Main.instance.playerEquippedManager.removeEquipped(context.player().method_5667(), type);
                }
            }
        });
    }
}
