/*
 * Client-to-server request to equip a single cosmetic, carried as two strings: name, then type.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * CLIENT → SERVER: solicita equipar un cosmético.
 */
public record EquipCosmeticPacket(String nameIdentifier, String cosmeticType) implements class_8710 {

    public static final class_8710.class_9154<EquipCosmeticPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902(Main.MOD_ID, "equip_cosmetic"));

    /**
     * Unlike the other packets here, this codec is typed on class_2540 rather than class_9129, so
     * both the constructor and write take that buffer type.
     */
    public static final class_9139<class_2540, EquipCosmeticPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    EquipCosmeticPacket::new
            );

    public EquipCosmeticPacket(class_2540 buf) {
        // Reads in the order write emits: nameIdentifier first, cosmeticType second.
        this(buf.method_19772(), buf.method_19772());
    }

    public void write(class_2540 buf) {
        buf.method_10814(nameIdentifier);
        buf.method_10814(cosmeticType);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }
}
