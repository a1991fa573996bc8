/*
 * Carries a machine roll result as a record whose grid is always nine values on the wire. CODEC
 * sends encoding through write and decoding through read, which must keep the same order: ok,
 * machine id, nine grid values, spins, message, tension. Strings are trimmed to their caps (64 and
 * 256) and negative numbers are sent as zero, so a decoded packet can differ from the one that was
 * built.
 */
package com.ralverix.hubextend.packets.spins;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The outcome of a roll: the landed 3x3 grid (9 values), how many spins remain, a message to
 * show, and a tension flag.
 */
public record SpinResultPacket(boolean ok, String machineId, int[] grid, int spins, String message,
                               boolean tension) implements class_8710 {

    public static final int GRID_SIZE = 9;

    public static final class_8710.class_9154<SpinResultPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("customspins", "spin_result"));
    public static final class_9139<class_9129, SpinResultPacket> CODEC =
            class_9139.method_56437((buf, p) -> write(buf, p), buf -> read(buf));

    /** A denial: not ok, with an empty grid and no tension. */
    public static SpinResultPacket denied(String machineId, int spins, String message) {
        return new SpinResultPacket(false, machineId == null ? "" : machineId, new int[GRID_SIZE], spins, message, false);
    }

    /**
     * Null becomes an empty string, and anything longer than max keeps only its first max
     * characters.
     */
    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void write(class_9129 buf, SpinResultPacket p) {
        buf.method_52964(p.ok());
        buf.method_10788(cut(p.machineId(), 64), 64);
        // A null grid, or one whose length is not nine, is sent as nine zeros so read always finds
        // GRID_SIZE values; an 8-value grid arrives as all zeros.
        int[] grid = p.grid() != null && p.grid().length == GRID_SIZE ? p.grid() : new int[GRID_SIZE];
        for (int v : grid) buf.method_10804(Math.max(0, v)); // grid values are sent as non-negative varints
        buf.method_10804(Math.max(0, p.spins()));
        buf.method_10788(cut(p.message(), 256), 256);
        buf.method_52964(p.tension());
    }

    private static SpinResultPacket read(class_9129 buf) {
        boolean ok = buf.readBoolean();
        String machineId = buf.method_10800(64);
        int[] grid = new int[GRID_SIZE];
        for (int i = 0; i < GRID_SIZE; i++) grid[i] = buf.method_10816();
        int spins = buf.method_10816();
        String message = buf.method_10800(256);
        boolean tension = buf.readBoolean();
        return new SpinResultPacket(ok, machineId, grid, spins, message, tension);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
