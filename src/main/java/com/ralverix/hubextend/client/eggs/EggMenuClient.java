/*
 * Wires up the client side of the egg menus. register declares the egg payload types and installs
 * receivers, and openEggMenu starts the flow by asking for the egg list. The list reply opens
 * EggMainMenuScreen and a menu reply opens EggHatcheryScreen. Open results go to an open hatchery
 * screen, and image data goes to EggImageCache.
 */
package com.ralverix.hubextend.client.eggs;

import com.ralverix.customeggsph.packets.EggImageDataPacket;
import com.ralverix.customeggsph.packets.EggImageRequestPacket;
import com.ralverix.customeggsph.packets.EggListDataPacket;
import com.ralverix.customeggsph.packets.EggListRequestPacket;
import com.ralverix.customeggsph.packets.EggMenuDataPacket;
import com.ralverix.customeggsph.packets.EggMenuRequestPacket;
import com.ralverix.customeggsph.packets.EggOpenRequestPacket;
import com.ralverix.customeggsph.packets.EggOpenResultPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class EggMenuClient {

    private EggMenuClient() {
    }

    public static void register() {
        // Request packets are registered client-to-server and data or result packets
        // server-to-client. Each type is registered before the receivers are installed.
        PayloadTypeRegistry.playC2S().register(EggListRequestPacket.TYPE, EggListRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(EggMenuRequestPacket.TYPE, EggMenuRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EggListDataPacket.TYPE, EggListDataPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(EggImageRequestPacket.TYPE, EggImageRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EggImageDataPacket.TYPE, EggImageDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EggMenuDataPacket.TYPE, EggMenuDataPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(EggOpenRequestPacket.TYPE, EggOpenRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EggOpenResultPacket.TYPE, EggOpenResultPacket.CODEC);

        // Each receiver runs its work on the client thread through execute, so screens and the
        // image cache are only touched there.
        ClientPlayNetworking.registerGlobalReceiver(EggListDataPacket.TYPE, (packet, context) ->
                context.client().execute(() -> {
                    // Clearing unloaded keys first means the next get for any image that has not
                    // loaded sends a new request.
                    EggImageCache.retryMissing();
                    class_310.method_1551().method_1507(new EggMainMenuScreen(packet));
                }));

        // Each menu reply replaces the current screen with a new EggHatcheryScreen built from the
        // packet.
        ClientPlayNetworking.registerGlobalReceiver(EggMenuDataPacket.TYPE, (packet, context) ->
                context.client().execute(() -> class_310.method_1551().method_1507(new EggHatcheryScreen(packet))));

        // The result only reaches an open hatchery screen.
        ClientPlayNetworking.registerGlobalReceiver(EggOpenResultPacket.TYPE, (packet, context) ->
                context.client().execute(() -> {
                    if (class_310.method_1551().field_1755 instanceof EggHatcheryScreen screen) screen.applyOpenResult(packet);
                }));

        // Image bytes are handed to EggImageCache whether or not an egg screen is open.
        ClientPlayNetworking.registerGlobalReceiver(EggImageDataPacket.TYPE, (packet, context) ->
                context.client().execute(() -> EggImageCache.onImageData(packet)));
    }

    public static void openEggMenu() {
        class_310 mc = class_310.method_1551();
        // When method_1562 is non-null, the screen opens only when the list reply arrives.
        // Otherwise EggMainMenuScreen opens at once from its no-argument constructor, without any
        // server data.
        if (mc.method_1562() != null) {
            ClientPlayNetworking.send(new EggListRequestPacket());
        } else {
            mc.method_1507(new EggMainMenuScreen());
        }
    }
}
