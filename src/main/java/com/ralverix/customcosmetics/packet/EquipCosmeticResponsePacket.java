/*
 * Server-to-client answer to a single equip request, encoded as a boolean success flag followed by
 * the cosmetic name and an error message string.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * SERVER → CLIENT: resultado de un {@link EquipCosmeticPacket}.
 */
public record EquipCosmeticResponsePacket(boolean success, String nameIdentifier, String errorMessage) implements class_8710 {

    public static final class_8710.class_9154<EquipCosmeticResponsePacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902(Main.MOD_ID, "equip_cosmetic_response"));

    public static final class_9139<class_9129, EquipCosmeticResponsePacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    EquipCosmeticResponsePacket::new
            );

    public EquipCosmeticResponsePacket(class_9129 buf) {
        // The order boolean, name, message must match write, which always encodes errorMessage
        // whatever the value of success.
        this(buf.readBoolean(), buf.method_19772(), buf.method_19772());
    }

    public void write(class_9129 buf) {
        buf.method_52964(success);
        buf.method_10814(nameIdentifier);
        buf.method_10814(errorMessage);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        // Registered for the server-to-client direction only.
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }
}
