package com.ralverix.customcosmetics.handler;

import com.ralverix.customcosmetics.packet.EquipCosmeticBatchPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticBatchResponsePacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Answers {@link EquipCosmeticBatchPacket}: each entry is put on as a single equip would be, and the
 * answer lists the entries refused, with their reasons (none when all went on).
 */
public final class EquipCosmeticBatchHandler {

    private EquipCosmeticBatchHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(EquipCosmeticBatchPacket.TYPE, (payload, context) -> {
            List<EquipCosmeticBatchResponsePacket.FailedEntry> failed = new ArrayList<>();
            for (EquipCosmeticBatchPacket.Entry entry : payload.entries()) {
                String reason = EquipCosmeticHandler.equip(context.player(), entry.nameIdentifier(), entry.cosmeticType());
                if (reason != null) failed.add(new EquipCosmeticBatchResponsePacket.FailedEntry(entry.nameIdentifier(), entry.cosmeticType(), reason));
            }
            ServerPlayNetworking.send(context.player(), new EquipCosmeticBatchResponsePacket(failed));
        });
    }
}
