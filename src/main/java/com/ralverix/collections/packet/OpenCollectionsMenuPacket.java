/*
 * Defines an empty server-to-client payload under the open_collections_menu id whose arrival is
 * the whole message. Because it has no fields, write puts nothing on the buffer and the buf
 * constructor reads nothing before delegating to the no-argument constructor.
 */
package com.ralverix.collections.packet;

import com.ralverix.collections.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenCollectionsMenuPacket() implements class_8710 {

    public static final class_8710.class_9154<OpenCollectionsMenuPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "open_collections_menu"));

    public static final class_9139<class_9129, OpenCollectionsMenuPacket> CODEC =
            class_8710.method_56484(OpenCollectionsMenuPacket::write, OpenCollectionsMenuPacket::new);

    // Constructor vacío para decodificación
    public OpenCollectionsMenuPacket(class_9129 buf) {
        this();
    }

    public void write(class_9129 buf) {
        // No hay datos que escribir
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        // This must run before the payload is sent, so that its codec is known for the playS2C
        // direction.
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }
}
