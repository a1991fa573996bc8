/*
 * Encodes a list of HomeView entries plus an ok flag and a maxHomes limit into a buffer and back.
 * CODEC pairs write and read, and the wire format has no tags, so the two methods must keep the
 * same field order. HomesPackets registers TYPE and CODEC for the server-to-client direction.
 */
package com.ralverix.hubextend.packets.homes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HomesDataPacket(boolean ok, int maxHomes, List<HomeView> homes) implements class_8710 {

    public record HomeView(String name, String level, String server, double x, double y, double z) {}

    public static final class_8710.class_9154<HomesDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "homes_data"));

    public static final class_9139<class_9129, HomesDataPacket> CODEC =
            class_9139.method_56437(HomesDataPacket::write, HomesDataPacket::read);

    /**
     * Wire order is ok, maxHomes, entry count, then for each home three strings (name, level,
     * server) and three doubles (x, y, z); read consumes exactly this sequence.
     */
    private static void write(class_9129 buf, HomesDataPacket p) {
        buf.method_52964(p.ok);
        buf.method_10804(p.maxHomes);
        buf.method_10804(p.homes.size());
        for (HomeView h : p.homes) {
            buf.method_10814(h.name());
            // A null level or server is sent as an empty string, so the reader receives "" in its
            // place rather than null.
            buf.method_10814(h.level() == null ? "" : h.level());
            buf.method_10814(h.server() == null ? "" : h.server());
            buf.method_52940(h.x());
            buf.method_52940(h.y());
            buf.method_52940(h.z());
        }
    }

    private static HomesDataPacket read(class_9129 buf) {
        boolean ok = buf.readBoolean();
        int maxHomes = buf.method_10816();
        // The count written by write drives the loop, and the list is presized to it.
        int n = buf.method_10816();
        List<HomeView> homes = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.method_19772();
            String level = buf.method_19772();
            String server = buf.method_19772();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            homes.add(new HomeView(name, level, server, x, y, z));
        }
        return new HomesDataPacket(ok, maxHomes, homes);
    }

    /**
     * Reports TYPE, the same id object HomesPackets registers together with CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
