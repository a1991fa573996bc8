/*
 * Carries no fields: the buffer constructor ignores its argument and delegates to the empty record
 * constructor, and write puts nothing in the buffer. CODEC pairs those two with TYPE, and
 * registerC2S registers them for the client-to-server direction.
 */
package com.ralverix.customgts.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// C2S: asks the server for the local player's own auctions.
public record RequestMyAuctionsPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestMyAuctionsPacket> TYPE = new class_8710.class_9154(class_2960.method_43902("customgts", "request_my_auctions"));
    /**
     * Unlike the sibling packets, this codec uses class_9129 and class_8710.method_56484, and its
     * lambda takes the packet first and the buffer second.
     */
    public static final class_9139<class_9129, RequestMyAuctionsPacket> CODEC = class_8710.method_56484((packet, buf) -> packet.write(buf), buf -> new RequestMyAuctionsPacket(buf));

    public RequestMyAuctionsPacket(class_9129 buf) {
        this();
    }

    /**
     * Writes nothing, matching the constructor that reads nothing.
     */
    public void write(class_9129 buf) {
    }

    public static void registerC2S() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
