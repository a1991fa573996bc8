/*
 * Client-to-server request for the trade screen data, sent as one shared instance. The private
 * constructor keeps INSTANCE the only object, and the codec is built from it, so the packet
 * carries no data beyond its type.
 */
package com.ralverix.hubextend.packets.tradelegendary;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client -> server: request the trade screen data; carries no data. */
public class TradeOpenRequestPacket implements class_8710 {

    public static final TradeOpenRequestPacket INSTANCE = new TradeOpenRequestPacket();

    public static final class_8710.class_9154<TradeOpenRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("tradelegendary", "open_request"));
    public static final class_9139<class_9129, TradeOpenRequestPacket> CODEC =
            class_9139.method_56431(INSTANCE);

    private TradeOpenRequestPacket() {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
