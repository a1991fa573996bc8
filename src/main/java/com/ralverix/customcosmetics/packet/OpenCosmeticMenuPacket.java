/*
 * Server-to-client signal with no fields that tells the client to open its cosmetics menu; only
 * its channel id carries meaning.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * SERVER → CLIENT: instructs the client to open its cosmetics menu.
 */
public record OpenCosmeticMenuPacket() implements class_8710 {

    public static final class_8710.class_9154<OpenCosmeticMenuPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902(Main.MOD_ID, "open_cosmetic_menu"));

    public static final class_9139<class_9129, OpenCosmeticMenuPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    OpenCosmeticMenuPacket::new
            );

    // Constructor from buf
    public OpenCosmeticMenuPacket(class_9129 buf) {
        // The buffer is ignored because write puts no bytes in it, so every decoded instance is
        // identical.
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
        // Registered server-to-client only, like the response packets.
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }
}
