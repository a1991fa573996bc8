/*
 * Connects the shine fusion UI to the server. register() registers the packet types and two
 * receivers: open-data packets refresh an existing ShineScreen or open a new one, while result
 * packets reach only a ShineScreen already showing. requestRefresh and sendFuse are the outgoing
 * side. Each checks canSend first, so nothing is sent to a server that does not accept that packet
 * type.
 */
package com.ralverix.hubextend.client.shine;

import com.ralverix.hubextend.packets.shine.ShineFuseRequestPacket;
import com.ralverix.hubextend.packets.shine.ShineOpenDataPacket;
import com.ralverix.hubextend.packets.shine.ShineOpenRequestPacket;
import com.ralverix.hubextend.packets.shine.ShinePackets;
import com.ralverix.hubextend.packets.shine.ShineResultPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** Cliente de SHINE: registra los recibidores de paquetes y abre/actualiza la UI. */
@Environment(EnvType.CLIENT)
public final class ShineClient {
    private ShineClient() {}

    public static void register() {
        // The packet types are registered before the receivers that use their TYPE fields.
        ShinePackets.registerTypes();

        ClientPlayNetworking.registerGlobalReceiver(ShineOpenDataPacket.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            class_310 mc = ctx.client();
            // Open-data packets are ignored while field_1687 is null, so no screen is opened in
            // that state.
            if (mc.field_1687 == null) return;
            class_437 current = mc.field_1755;
            if (current instanceof ShineScreen screen) {
                screen.onOpenData(payload);
            } else {
                mc.method_1507(new ShineScreen(payload));
            }
        }));

        ClientPlayNetworking.registerGlobalReceiver(ShineResultPacket.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            class_437 current = ctx.client().field_1755;
            if (current instanceof ShineScreen screen) {
                // A result that arrives with no ShineScreen showing is discarded.
                screen.onResult(payload);
            }
        }));
    }

    /** Pide al servidor los datos de la ventana. */
    static void requestRefresh() {
        // Does nothing, and reports nothing, when the server cannot receive the request.
        if (ClientPlayNetworking.canSend(ShineOpenRequestPacket.TYPE)) {
            ClientPlayNetworking.send(ShineOpenRequestPacket.INSTANCE);
        }
    }

    /** Envía los slots a fusionar; false si el servidor no acepta el paquete. */
    static boolean sendFuse(List<Integer> slots) {
        // Callers can use the false return to tell that the fuse request was never sent.
        if (!ClientPlayNetworking.canSend(ShineFuseRequestPacket.TYPE)) return false;
        ClientPlayNetworking.send(new ShineFuseRequestPacket(slots));
        return true;
    }
}
