/*
 * Client-to-server payload on customplayerwarps:pw_tp whose only field is a warp name. write turns
 * a null name into an empty string and cuts it to MAX_NAME, so an 80-char name goes out as its
 * first 64. read accepts the same 64-char cap.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpsTeleportPacket(String warpName) implements class_8710 {
    public static final int MAX_NAME = 64;

    public static final class_8710.class_9154<PlayerWarpsTeleportPacket> TYPE = new class_8710.class_9154<>(PlayerWarpsProtocol.id("pw_tp"));
    public static final class_9139<class_9129, PlayerWarpsTeleportPacket> CODEC =
            class_9139.method_56437(PlayerWarpsTeleportPacket::write, PlayerWarpsTeleportPacket::read);

    private static void write(class_9129 buf, PlayerWarpsTeleportPacket packet) {
        String name = packet.warpName == null ? "" : packet.warpName;
        buf.method_10788(name.length() <= MAX_NAME ? name : name.substring(0, MAX_NAME), MAX_NAME);
    }

    private static PlayerWarpsTeleportPacket read(class_9129 buf) {
        return new PlayerWarpsTeleportPacket(buf.method_10800(MAX_NAME));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
