/*
 * Carries one machine id for a roll request; the codec writes it as a string capped at 64
 * characters and reads it back under the same cap.
 */
package com.ralverix.hubextend.packets.spins;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Request to roll a machine. */
public record SpinRollRequestPacket(String machineId) implements class_8710 {

    public static final class_8710.class_9154<SpinRollRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customspins", "spin_roll"));
    public static final class_9139<class_9129, SpinRollRequestPacket> CODEC =
            class_9139.method_56437((buf, p) -> {
                // A null id is sent as an empty string, and a longer id keeps its first 64
                // characters.
                String id = p.machineId() == null ? "" : p.machineId();
                buf.method_10788(id.length() <= 64 ? id : id.substring(0, 64), 64);
            }, buf -> new SpinRollRequestPacket(buf.method_10800(64)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
