/*
 * Server-to-client payload reporting which entries of an equip batch failed, each with its name,
 * its type and a reason string. The wire form is a count from method_10804 followed by three
 * strings per entry. readFailed rebuilds the list in the same order, so an empty failure list is
 * just a zero count.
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
 * SERVIDOR → CLIENTE: entradas fallidas de un {@link EquipCosmeticBatchPacket},
 * cada una con su motivo.
 */
public record EquipCosmeticBatchResponsePacket(List<FailedEntry> failed) implements class_8710 {

    public record FailedEntry(String nameIdentifier, String cosmeticType, String reason) {}

    public static final class_8710.class_9154<EquipCosmeticBatchResponsePacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902(Main.MOD_ID, "equip_cosmetic_batch_response"));

    public static final class_9139<class_9129, EquipCosmeticBatchResponsePacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    EquipCosmeticBatchResponsePacket::new
            );

    public EquipCosmeticBatchResponsePacket(class_9129 buf) {
        this(readFailed(buf));
    }

    private static List<FailedEntry> readFailed(class_9129 buf) {
        int size = buf.method_10816();
        // The list is presized from the decoded count before any entry is read.
        List<FailedEntry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are read left to right, matching the write order of name, type, reason.
            list.add(new FailedEntry(buf.method_19772(), buf.method_19772(), buf.method_19772()));
        }
        return list;
    }

    public void write(class_9129 buf) {
        buf.method_10804(failed.size());
        for (FailedEntry e : failed) {
            buf.method_10814(e.nameIdentifier());
            buf.method_10814(e.cosmeticType());
            buf.method_10814(e.reason());
        }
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
