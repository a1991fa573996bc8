/*
 * Stores the received claim map entries, then either tells an open ClaimMapScreen that data
 * arrived or opens a new ClaimMapScreen when another screen, or none, is current.
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.ClaimMapResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;
import com.ralverix.hubextend.client.claims.storage.ClaimMapStorage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClaimMapResponseHandler {
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ClaimMapResponsePacket.TYPE, (packet, ctx) -> {
            // Filled before execute is called, so the entries are already in storage when the
            // screen callback or the new screen runs.
            ClaimMapStorage.set(packet.entries());
            class_310 mc = ctx.client();
            mc.execute(() -> {
                class_437 cur = mc.field_1755;
                if (cur instanceof ClaimMapScreen s) s.onDataReceived();
                else mc.method_1507(new ClaimMapScreen());
            });
        });
    }
}
