/*
 * Registers two client receivers for claim membership: one for the member list and one for the
 * outcome of a member action. Each looks up the current screen inside execute and forwards its
 * data only if that screen is a ClaimMapScreen; otherwise the data is dropped. The private
 * constructor leaves register as the class's only use.
 */
package com.ralverix.hubextend.client.claims.handler;

import com.ralverix.customclaim.packet.ClaimMemberActionResponsePacket;
import com.ralverix.customclaim.packet.ClaimMembersResponsePacket;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClaimMemberResponseHandler {
    private ClaimMemberResponseHandler() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ClaimMembersResponsePacket.TYPE, (packet, ctx) ->
                ctx.client().execute(() -> {
                    class_437 cur = ctx.client().field_1755;
                    if (cur instanceof ClaimMapScreen s) s.onMembersReceived(packet.members());
                }));

        ClientPlayNetworking.registerGlobalReceiver(ClaimMemberActionResponsePacket.TYPE, (packet, ctx) ->
                ctx.client().execute(() -> {
                    class_437 cur = ctx.client().field_1755;
                    if (cur instanceof ClaimMapScreen s)
                        s.onMemberActionResponse(packet.success(), packet.message());
                }));
    }
}
