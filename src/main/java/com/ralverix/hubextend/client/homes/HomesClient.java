package com.ralverix.hubextend.client.homes;

import com.ralverix.hubextend.packets.homes.HomesDataPacket;
import com.ralverix.hubextend.packets.homes.HomesPackets;
import com.ralverix.hubextend.packets.homes.HomesRequestPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Homes on the client: opens the GUI and fills it with what the server sends.
 *
 * {@link #open()} opens the screen and asks the server for the player's homes;
 * the reply fills the screen through {@link HomesScreen#setData}.
 */
@Environment(EnvType.CLIENT)
public final class HomesClient {

    private HomesClient() {}

    public static void register() {
        HomesPackets.registerTypes();
        // Unlike Fusion V2, a homes data packet always opens the screen if it is not already open.
        ClientPlayNetworking.registerGlobalReceiver(HomesDataPacket.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    class_437 current = mc.field_1755;
                    if (current instanceof HomesScreen open) open.setData(payload);
                    else mc.method_1507(new HomesScreen(payload));
                }));
    }

    /** Opens the screen and asks the server for the homes. */
    public static void open() {
        class_310 mc = class_310.method_1551();
        // The screen opens first with no data and shows "Loading..."; if no request is sent, it
        // stays that way.
        mc.method_1507(new HomesScreen());
        if (mc.method_1562() != null) {
            try {
                ClientPlayNetworking.send(new HomesRequestPacket());
            } catch (Throwable t) {
                // On failure the screen stays open in its loading state.
                System.err.println("[Homes] no se pudo pedir la lista al server: " + t.getMessage());
            }
        }
    }
}
