/*
 * Forwards delete-claim results to ClaimMapScreen when it is the current screen inside execute;
 * with any other screen the results are discarded and not kept anywhere.
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.DeleteClaimResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class DeleteClaimResponseHandler {
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DeleteClaimResponsePacket.TYPE, (packet, ctx) -> {
            ctx.client().execute(() -> {
                class_437 cur = class_310.method_1551().field_1755;
                if (cur instanceof ClaimMapScreen s) s.onDeleteResults(packet.results());
            });
        });
    }
}
