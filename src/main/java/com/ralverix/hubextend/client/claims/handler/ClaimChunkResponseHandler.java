/*
 * Client receiver that forwards claim results to ClaimMapScreen only if that screen is current
 * inside execute, and drops them otherwise. It looks the screen up through class_310.method_1551()
 * rather than through ctx.client().
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.ClaimChunkResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClaimChunkResponseHandler {
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ClaimChunkResponsePacket.TYPE, (packet, ctx) -> {
            ctx.client().execute(() -> {
                class_437 cur = class_310.method_1551().field_1755;
                if (cur instanceof ClaimMapScreen s) s.onClaimResults(packet.results());
            });
        });
    }
}
