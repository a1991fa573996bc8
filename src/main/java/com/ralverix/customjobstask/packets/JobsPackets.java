/*
 * Registers the menu payload types with Fabric's PayloadTypeRegistry: two client-to-server types
 * (open request, action) and four server-to-client types (data, live, toast, winner), each paired
 * with its codec. A static flag makes repeat calls return early. Each registration is wrapped so
 * that one failing does not stop the rest.
 */
package com.ralverix.customjobstask.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Central registrar for the menu's custom payloads.
 */
public final class JobsPackets {
    private static boolean registered = false;

    private JobsPackets() {}

    public static void registerTypes() {
        // The flag is set before registering and never cleared, so only the first call registers
        // anything.
        if (registered) return;
        registered = true;

        c2s(JobsOpenRequestPacket.TYPE, JobsOpenRequestPacket.CODEC);
        c2s(JobsActionPacket.TYPE, JobsActionPacket.CODEC);

        s2c(JobsDataPacket.TYPE, JobsDataPacket.CODEC);
        s2c(JobsLivePacket.TYPE, JobsLivePacket.CODEC);
        s2c(JobsToastPacket.TYPE, JobsToastPacket.CODEC);
        s2c(JobsWinnerPacket.TYPE, JobsWinnerPacket.CODEC);
    }

    private static <T extends class_8710> void c2s(class_8710.class_9154<T> type, class_9139<class_9129, T> codec) {
        // Any Throwable is swallowed, so a failure leaves this type unregistered while the later
        // calls in registerTypes still run.
        try {
            PayloadTypeRegistry.playC2S().register(type, codec);
        } catch (Throwable ignored) {
            // registration failures (e.g. already registered) are ignored
        }
    }

    private static <T extends class_8710> void s2c(class_8710.class_9154<T> type, class_9139<class_9129, T> codec) {
        // Same handling as c2s, but registers on the play server-to-client registry.
        try {
            PayloadTypeRegistry.playS2C().register(type, codec);
        } catch (Throwable ignored) {
            // registration failures (e.g. already registered) are ignored
        }
    }
}
