/*
 * Client-to-server rating of one warp, named by warpName. Both sides bound the values: write sends
 * a null name as empty, cuts it to 64 chars and clamps stars to 0..5. read clamps stars again, so
 * a packet claiming 9 stars becomes 5 and -2 becomes 0.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpsRatePacket(String warpName, int stars) implements class_8710 {
    public static final int MAX_NAME = 64;

    public static final class_8710.class_9154<PlayerWarpsRatePacket> TYPE = new class_8710.class_9154<>(PlayerWarpsProtocol.id("pw_rate"));
    public static final class_9139<class_9129, PlayerWarpsRatePacket> CODEC =
            class_9139.method_56437(PlayerWarpsRatePacket::write, PlayerWarpsRatePacket::read);

    private static void write(class_9129 buf, PlayerWarpsRatePacket packet) {
        String name = packet.warpName == null ? "" : packet.warpName;
        buf.method_10788(name.length() <= MAX_NAME ? name : name.substring(0, MAX_NAME), MAX_NAME);
        buf.method_10804(Math.max(0, Math.min(5, packet.stars)));
    }

    private static PlayerWarpsRatePacket read(class_9129 buf) {
        String name = buf.method_10800(MAX_NAME);
        int stars = Math.max(0, Math.min(5, buf.method_10816()));
        return new PlayerWarpsRatePacket(name, stars);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
