/*
 * Client receiver for claim-block counts. When the response arrives, it passes remaining and total
 * to ClaimMapScreen inside the client's execute, but only if that screen is current when the task
 * runs. With any other screen, or none, the values are dropped.
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.ClaimBlocksResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClaimBlocksResponseHandler {
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ClaimBlocksResponsePacket.TYPE, (packet, ctx) -> {
            class_310 mc = ctx.client();
            mc.execute(() -> {
                class_437 cur = mc.field_1755;
                if (cur instanceof ClaimMapScreen s) {
                    s.onClaimBlocksReceived(packet.remaining(), packet.total());
                }
            });
        });
    }
}
