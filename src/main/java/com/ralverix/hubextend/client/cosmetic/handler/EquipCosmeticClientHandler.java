package com.ralverix.hubextend.client.cosmetic.handler;

import com.ralverix.customcosmetics.packet.EquipCosmeticBatchResponsePacket;
import com.ralverix.hubextend.client.cosmetic.screen.CosmeticScreen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Client-side receiver for the equip failures in an EquipCosmeticBatchResponsePacket.
 * Collects each failure with its reason and shows them on the CosmeticScreen if it is open.
 */
@Environment(EnvType.CLIENT)
public final class EquipCosmeticClientHandler {

    private EquipCosmeticClientHandler() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                EquipCosmeticBatchResponsePacket.TYPE,
                (packet, context) -> {
                    // Work is queued through execute before it touches the player or the open
                    // screen.
                    context.client().execute(() -> {
                        System.out.println("Received response from EquipCosmeticBatchResponsePacket");
                        class_310 mc = class_310.method_1551();
                        // With no player, the whole response is dropped.
                        if (mc.field_1724 == null) return;

                        // ── Build ordered list of failure messages ─────────────
                        List<String> messages = new ArrayList<>();

                        // The messages keep the order in which the packet lists the failures.
                        for (EquipCosmeticBatchResponsePacket.FailedEntry failedEntry : packet.failed()){
                            messages.add(failedEntry.nameIdentifier() + " : " + failedEntry.reason());
                            System.out.println(failedEntry.nameIdentifier() + " : " + failedEntry.reason());
                        }
                        // ── Build the overlay on the current screen if it is ────
                        // ── CosmeticScreen; ignore if player already left GUI. ──
                        if(!messages.isEmpty()) {
                            class_437 currentScreen = mc.field_1755;
                            // If the player has moved to another screen, the failures are
                            // discarded and not kept for later.
                            if (currentScreen instanceof CosmeticScreen screen) {
                                screen.showFailedOverlay(messages);
                            }
                        }
                    });
                });
    }
}
