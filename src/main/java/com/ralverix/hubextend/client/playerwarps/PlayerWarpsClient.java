package com.ralverix.hubextend.client.playerwarps;

import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsDataPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsFeedbackPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsHelloPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsOpenRequestPacket;
import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_437;

/**
 * Lado cliente del menu custom de PlayerWarps: WARPS_HELLO al entrar, recibo
 * de data + feedback, y apertura del navegador de warps.
 */
@Environment(EnvType.CLIENT)
public final class PlayerWarpsClient {

    private PlayerWarpsClient() {}

    /**
     * Does nothing when the "playerwarps" mod is loaded on this client. Any failure while
     * registering is logged and swallowed, so client startup carries on without the custom menu.
     */
    public static void register() {
        // Si el jugador tiene instalado el mod PlayerWarps, se apaga el menu
        // custom entero (red y pantalla).
        if (FabricLoader.getInstance().isModLoaded("playerwarps")) {
            System.out.println("[HubExtend] El mod PlayerWarps esta instalado en "
                    + "este cliente: el menu custom de warps queda apagado y se usa "
                    + "el de cofre. PlayerWarps va SOLO en el servidor.");
            return;
        }
        try {
            registerNetwork();
        } catch (Throwable t) {
            System.err.println("[HubExtend] No se pudo registrar el menu de warps: " + t);
        }
    }

    private static void registerNetwork() {
        // Payload types are registered before the receivers below, which refer to each payload's
        // TYPE.
        PlayerWarpsPackets.registerTypes();

        // Anunciamos soporte al servidor en cada join.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Sent on every join. Send failures are swallowed so the join itself is never
            // interrupted.
            try { sender.sendPacket(new PlayerWarpsHelloPacket(1)); } catch (Throwable ignored) {}
        });

        // Pantalla poblada. Si hay una PlayerWarpsScreen abierta la alimentamos;
        // si no, solo abrimos una nueva cuando el paquete lo pide.
        ClientPlayNetworking.registerGlobalReceiver(PlayerWarpsDataPacket.TYPE, (payload, context) -> {
            PlayerWarpsDataPacket packet = payload;
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // Data with ok false is dropped, even when a warps screen is already open.
                if (!packet.ok()) return;
                class_437 current = mc.field_1755;
                // An open warps screen is always refreshed, whatever open says. Without one, a
                // screen is created only when open is true.
                if (current instanceof PlayerWarpsScreen screen) {
                    screen.applyData(packet);
                } else if (packet.open()) {
                    mc.method_1507(new PlayerWarpsScreen(packet));
                }
                // Si no habia pantalla y no se pidio abrir, se descarta.
            });
        });

        // Feedback: mensaje (si hay pantalla) + sonido. Si el paquete cierra la
        // pantalla, no suena nada.
        ClientPlayNetworking.registerGlobalReceiver(PlayerWarpsFeedbackPacket.TYPE, (payload, context) -> {
            PlayerWarpsFeedbackPacket packet = payload;
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                class_437 current = mc.field_1755;
                if (current instanceof PlayerWarpsScreen screen) {
                    String txt = packet.message() == null ? "" : packet.message().getString();
                    if (!txt.isEmpty()) screen.showMessage(txt, colorOf(packet.kind()));
                    // close only takes effect while a warps screen is shown. The early return
                    // means closing never plays a sound.
                    if (packet.close()) {
                        mc.method_1507(null);
                        return;
                    }
                }
                // Sounds play even with no warps screen open: kind 1 plays at low pitch, kind 2 at
                // high pitch, and other kinds are silent. The kinds match colorOf.
                if (packet.kind() == 1) play(0.7f);
                else if (packet.kind() == 2) play(1.4f);
            });
        });
    }

    /**
     * Abre el menu y pide al servidor la lista de warps (OPEN_REQUEST con
     * open=true). Sin conexion solo se abre la pantalla.
     */
    public static void open() {
        class_310 mc = class_310.method_1551();
        mc.method_1507(new PlayerWarpsScreen());
        // With no connection the screen stays open and empty, and no request is sent.
        if (mc.method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new PlayerWarpsOpenRequestPacket(true));
        } catch (Throwable t) {
            System.err.println("[PlayerWarps] No se pudo pedir la lista de warps al servidor: " + t.getMessage());
        }
    }

    /**
     * Kind 1 maps to red, 2 to green and anything else to dim, the same kind values that choose
     * the feedback sound.
     */
    private static int colorOf(int kind) {
        return switch (kind) {
            case 1 -> WarpsDraw.RED;
            case 2 -> WarpsDraw.GREEN;
            default -> WarpsDraw.DIM;
        };
    }

    private static void play(float pitch) {
        // Sound failures are swallowed so feedback handling never throws.
        try {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4758(
                            class_3417.field_14793.comp_349(), pitch));
        } catch (Throwable ignored) {}
    }
}
