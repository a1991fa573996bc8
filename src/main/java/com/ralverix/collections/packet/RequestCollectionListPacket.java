/*
 * Defines an empty client-to-server payload under the request_collection_list id. The codec writes
 * and reads nothing, so only the payload type tells the receiver what is asked.
 */
package com.ralverix.collections.packet;

import com.ralverix.collections.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestCollectionListPacket() implements class_8710 {

    public static final class_8710.class_9154<RequestCollectionListPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "request_collection_list"));

    public static final class_9139<class_2540, RequestCollectionListPacket> CODEC =
            class_8710.method_56484(RequestCollectionListPacket::write, RequestCollectionListPacket::new);

    // Constructor vacío necesario para el codec
    public RequestCollectionListPacket(class_2540 buf) {
        this();
    }

    public void write(class_2540 buf) {
        // No hay datos que escribir
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        // Registered with playC2S, unlike the list and menu payloads, because this one travels
        // from client to server.
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }
}
