/*
 * Sends the id of the spin machine the client wants to open. write and read use the same
 * 64-character limit, so an id up to that length round-trips unchanged.
 */
package com.ralverix.hubextend.packets.spins;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: request to open a spin machine. */
public record SpinOpenRequestPacket(String machineId) implements class_8710 {

    public static final class_8710.class_9154<SpinOpenRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customspins", "spin_open"));

    public static final class_9139<class_9129, SpinOpenRequestPacket> CODEC = class_9139.method_56437(
            (b, p) -> write(b, p), b -> read(b)
    );

    private static void write(class_9129 b, SpinOpenRequestPacket p) {
        // A null id is sent as an empty string, and an id longer than 64 characters keeps only its
        // first 64, matching the limit passed to method_10788 and read by method_10800.
        String id = p.machineId() == null ? "" : p.machineId();
        b.method_10788(id.length() <= 64 ? id : id.substring(0, 64), 64);
    }

    private static SpinOpenRequestPacket read(class_9129 b) {
        return new SpinOpenRequestPacket(b.method_10800(64));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
