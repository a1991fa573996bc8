package com.ralverix.hubextend.packets.tradelegendary;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Registers the trade legendary network payload types; repeated calls do nothing.
 */
public final class TradeLegendaryPackets {

    private static boolean registered = false;

    private TradeLegendaryPackets() {
    }

    /**
     * Must run before any of these four payloads is sent or received.
     */
    public static void registerTypes() {
        // The flag makes a second call return before touching the registry, so each type is
        // registered at most once per run.
        if (registered) return;
        registered = true;

        // Two client-to-server and two server-to-client packets:
        //   open_request  C2S: ask for the screen data.
        //   roll_request  C2S: roll with the picked party slot.
        //   open_data     S2C: party, info, stats and pool for the screen.
        //   result        S2C: outcome of the roll.
        PayloadTypeRegistry.playC2S()
                .register(TradeOpenRequestPacket.TYPE, TradeOpenRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(TradeRollRequestPacket.TYPE, TradeRollRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C()
                .register(TradeOpenDataPacket.TYPE, TradeOpenDataPacket.CODEC);
        PayloadTypeRegistry.playS2C()
                .register(TradeResultPacket.TYPE, TradeResultPacket.CODEC);
    }
}
