/*
 * An empty client-to-server request: no bytes are written or read, so the payload's id alone tells
 * the server that the client wants the cosmetic list.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * CLIENT → SERVER: asks for the list of cosmetics; the server answers with {@link CosmeticListPacket}.
 */
public record RequestCosmeticListPacket() implements class_8710 {

    public static final class_8710.class_9154<RequestCosmeticListPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "request_cosmetic_list"));

    public static final class_9139<class_9129, RequestCosmeticListPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    RequestCosmeticListPacket::new
            );

    public RequestCosmeticListPacket(class_9129 buf) {
        // The buffer is ignored because the packet has no fields; the codec still needs a reader
        // that takes a buffer.
        this();
    }

    public void write(class_9129 buf) {
        // No fields to write
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        // Registered in the client-to-server registry, the direction this request travels.
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }
}
