package com.ralverix.customshopgui.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ShopPackets {

    /**
     * Guards against registering the same payload types twice.
     */
    private static boolean registered = false;

    private ShopPackets() {}

    /**
     * Registra los tipos de payload; hay que llamarlo antes de registrar los receivers.
     */
    public static void registerTypes() {
        // Later calls return immediately, so calling register() more than once does not register
        // the types again.
        if (registered) return;
        registered = true;

        // Server -> Client
        PayloadTypeRegistry.playS2C().register(ShopHubDataPacket.TYPE, ShopHubDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopBuyResultPacket.TYPE, ShopBuyResultPacket.CODEC);

        // Client -> Server
        PayloadTypeRegistry.playC2S().register(ShopBuyRequestPacket.TYPE, ShopBuyRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ShopSellRequestPacket.TYPE, ShopSellRequestPacket.CODEC);
    }
}
