/*
 * Every ClaimMapOpenPacket leads to a new ClaimMapScreen passed to method_1507 inside execute.
 * None of the packet's contents are read, and a new instance is made even if a ClaimMapScreen is
 * already showing.
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.ClaimMapOpenPacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ClaimMapOpenHandler {
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ClaimMapOpenPacket.TYPE, (packet, ctx) ->
                ctx.client().execute(() -> class_310.method_1551().method_1507(new ClaimMapScreen()))
        );
    }
}
