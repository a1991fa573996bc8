package com.ralverix.hubextend.client.slots;

import com.ralverix.hubextend.packets.spins.SpinPackets;
import com.ralverix.hubextend.packets.spins.SpinsListPacket;
import com.ralverix.hubextend.packets.spins.SpinsListRequestPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Opens the spins menu and handles the list packet from the server.
 *
 * <p>The screen is opened right away and filled in once the list arrives.
 */
@Environment(EnvType.CLIENT)
public final class SpinsMenuClient {

    private SpinsMenuClient() {}

    private static boolean registered = false;

    /** Call once from client init. */
    public static void register() {
        // A second call would register the types and receiver again.
        if (registered) return;
        registered = true;

        SpinPackets.registerTypes();
        // An open menu is refreshed in place; otherwise a new one is opened
        // only when the packet asks for it.
        ClientPlayNetworking.registerGlobalReceiver(SpinsListPacket.TYPE, (packet, context) ->
                context.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    class_437 current = mc.field_1755;
                    // An open menu is filled in place even when the packet does not ask to open.
                    if (current instanceof SpinsMenuScreen menu) {
                        menu.apply(packet);
                    } else if (packet.open()) {
                        mc.method_1507(new SpinsMenuScreen(packet));
                    }
                }));
    }

    /**
     * Opens the menu locally, then asks the server for the list when connected.
     */
    public static void openMenu() {
        class_310 mc = class_310.method_1551();
        // The screen opens before the request goes out, and the reply fills it through apply.
        mc.method_1507(new SpinsMenuScreen());
        // Without a connection the menu stays open with no list.
        if (mc.method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new SpinsListRequestPacket());
        } catch (Throwable t) {
            System.err.println("[Spins] No se pudo pedir la lista al servidor: " + t.getMessage());
        }
    }

}
