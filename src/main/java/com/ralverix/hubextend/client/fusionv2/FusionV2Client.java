package com.ralverix.hubextend.client.fusionv2;

import com.ralverix.customhalloween.packets.fusionv2.FusionV2ActionPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2DataPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2Packets;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ResultPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopActionPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopDataPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ShopResultPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Client side of Fusion V2: registers the packet receivers and drives the open GUI.
 * The client only shows what the server sends and sends actions back.
 */
@Environment(EnvType.CLIENT)
public final class FusionV2Client {

    /** Guard against double registration. */
    private static boolean registered = false;

    private FusionV2Client() {}

    /** Registers the packet types and receivers. */
    public static void register() {
        // A second call returns here, so each receiver is registered only once.
        if (registered) return;
        registered = true;

        // Payload types are registered before any receiver for them is added.
        FusionV2Packets.registerTypes();

        // The full state arrives: open the screen (or refresh one that is already open).
        ClientPlayNetworking.registerGlobalReceiver(FusionV2DataPacket.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    class_437 current = mc.field_1755;
                    // An open Fusion screen is always refreshed, even when open() is false; open()
                    // only decides whether a new screen is created.
                    if (current instanceof FusionV2Screen existing) {
                        existing.apply(payload);
                    } else if (payload.open()) {
                        mc.method_1507(new FusionV2Screen(payload));
                    }
                }));

        // A result arrives: forward it to the open screen.
        ClientPlayNetworking.registerGlobalReceiver(FusionV2ResultPacket.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_437 current = class_310.method_1551().field_1755;
                    // A result with no Fusion screen open is dropped.
                    if (current instanceof FusionV2Screen existing) existing.onResult(payload);
                }));

        // Shop data arrives: open the shop (or refresh one that is already open).
        ClientPlayNetworking.registerGlobalReceiver(FusionV2ShopDataPacket.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    class_437 current = mc.field_1755;
                    // Same rule as the Fusion data: refresh an open shop screen, create one only
                    // when open() is true.
                    if (current instanceof FusionV2ShopScreen existing) {
                        existing.apply(payload);
                    } else if (payload.open()) {
                        mc.method_1507(new FusionV2ShopScreen(payload));
                    }
                }));

        // A shop result arrives: forward it to the open shop screen.
        ClientPlayNetworking.registerGlobalReceiver(FusionV2ShopResultPacket.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_437 current = class_310.method_1551().field_1755;
                    // Shop results with no shop screen open are dropped.
                    if (current instanceof FusionV2ShopScreen existing) existing.onResult(payload);
                }));
    }

    /**
     * Sends a shop action to the server. Ignored when disconnected.
     *
     * @param action see {@link FusionV2ShopActionPacket}
     * @param itemId the item id ("" if null)
     * @param quantity the quantity
     */
    static void sendShop(int action, String itemId, int quantity) {
        class_310 mc = class_310.method_1551();
        // With no connection nothing is sent and the caller is not told.
        if (mc.method_1562() == null) return;
        try {
            // A null itemId is sent as "", so the packet never carries null.
            ClientPlayNetworking.send(new FusionV2ShopActionPacket(
                    action, itemId == null ? "" : itemId, quantity));
        } catch (Throwable t) {
            // Send failures are only logged; the screen gets no result for this action.
            System.err.println("[DemonShop] No se pudo mandar el packet: " + t.getMessage());
        }
    }

    /**
     * Sends a Fusion V2 action to the server. Ignored when there is no connection.
     * @param action see {@link FusionV2ActionPacket}
     * @param setId  the set involved ("" if null)
     */
    static void send(int action, String setId) {
        class_310 mc = class_310.method_1551();
        // With no connection the action is silently dropped.
        if (mc.method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new FusionV2ActionPacket(action, setId == null ? "" : setId));
        } catch (Throwable t) {
            // Send failures are only logged.
            System.err.println("[FusionV2] No se pudo mandar el packet: " + t.getMessage());
        }
    }
}
