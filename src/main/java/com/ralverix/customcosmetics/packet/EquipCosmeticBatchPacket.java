/*
 * Client-to-server payload listing several cosmetics to equip at once, each as a name and a type
 * string. It is encoded as a count from method_10804 followed by the two strings per entry, and
 * readEntries reads them back in that order.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * CLIENTE → SERVIDOR: equipa varios cosméticos en un solo paquete.
 */
public record EquipCosmeticBatchPacket(List<Entry> entries) implements class_8710 {

    public record Entry(String nameIdentifier, String cosmeticType) {}

    public static final class_8710.class_9154<EquipCosmeticBatchPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902(Main.MOD_ID, "equip_cosmetic_batch"));

    public static final class_9139<class_9129, EquipCosmeticBatchPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    EquipCosmeticBatchPacket::new
            );

    public EquipCosmeticBatchPacket(class_9129 buf) {
        this(readEntries(buf));
    }

    private static List<Entry> readEntries(class_9129 buf) {
        // The count is read with method_10816, the counterpart of method_10804 in write; an empty
        // list encodes as a lone zero count.
        int size = buf.method_10816();
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so the first string read becomes
            // nameIdentifier and the second cosmeticType, matching write.
            list.add(new Entry(buf.method_19772(), buf.method_19772()));
        }
        return list;
    }

    public void write(class_9129 buf) {
        buf.method_10804(entries.size());
        for (Entry e : entries) {
            buf.method_10814(e.nameIdentifier());
            buf.method_10814(e.cosmeticType());
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        // Registered for the client-to-server direction only.
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }
}
