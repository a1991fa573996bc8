/*
 * Saves the player's claims into MyClaimsStorage as soon as the packet arrives, then notifies an
 * open ClaimMapScreen. Unlike the claim map handler, it opens no screen when another is showing,
 * so the claims simply stay in storage.
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.MyClaimsResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;
import com.ralverix.hubextend.client.claims.storage.MyClaimsStorage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MyClaimsResponseHandler {
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(MyClaimsResponsePacket.TYPE, (packet, ctx) -> {
            // Stored before execute is called, so onMyClaimsReceived always runs after the storage
            // holds the new list.
            MyClaimsStorage.set(packet.claims());
            class_310 mc = ctx.client();
            mc.execute(() -> {
                class_437 cur = mc.field_1755;
                if (cur instanceof ClaimMapScreen s) s.onMyClaimsReceived();
            });
        });
    }
}
