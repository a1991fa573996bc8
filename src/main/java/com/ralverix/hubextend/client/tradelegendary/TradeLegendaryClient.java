/*
 * Hooks the client into the legendary trade exchange: it registers the packet types, then installs
 * receivers for open-data and result packets, and offers two send helpers that are package-visible
 * for the trade screen. Both receivers hop onto the client thread through execute. Open data
 * either refreshes a TradeLegendaryScreen that is already shown or opens a new one. Results are
 * delivered only to an open trade screen and are dropped otherwise.
 */
package com.ralverix.hubextend.client.tradelegendary;

import com.ralverix.hubextend.packets.tradelegendary.TradeLegendaryPackets;
import com.ralverix.hubextend.packets.tradelegendary.TradeOpenDataPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradeOpenRequestPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradeResultPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradeRollRequestPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public final class TradeLegendaryClient {

    private TradeLegendaryClient() {
    }

    public static void register() {
        // Types are registered before the receivers that reference their TYPE constants.
        TradeLegendaryPackets.registerTypes();

        ClientPlayNetworking.registerGlobalReceiver(TradeOpenDataPacket.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    var mc = context.client();
                    // When field_1687 is null the packet is dropped and no screen is opened.
                    if (mc.field_1687 == null) {
                        return;
                    }

                    var currentScreen = mc.field_1755;
                    // Reusing the screen that is already open lets new data refresh it in place
                    // instead of replacing it.
                    if (currentScreen instanceof TradeLegendaryScreen screen) {
                        screen.onOpenData(payload);
                    } else {
                        mc.method_1507(new TradeLegendaryScreen(payload));
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(TradeResultPacket.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    var currentScreen = context.client().field_1755;
                    if (currentScreen instanceof TradeLegendaryScreen screen) {
                        screen.onResult(payload);
                    }
                }));
    }

    /**
     * Does nothing at all when the server cannot accept the request, so callers get no signal.
     */
    static void requestRefresh() {
        if (ClientPlayNetworking.canSend(TradeOpenRequestPacket.TYPE)) {
            ClientPlayNetworking.send(TradeOpenRequestPacket.INSTANCE);
        }
    }

    /**
     * False means nothing was sent; true only means the packet was handed to send, not that the
     * roll succeeded.
     */
    static boolean sendRoll(int slot) {
        if (!ClientPlayNetworking.canSend(TradeRollRequestPacket.TYPE)) {
            return false;
        }

        ClientPlayNetworking.send(new TradeRollRequestPacket(slot));
        return true;
    }
}
