/*
 * Client-to-server payload whose whole body is one boolean. write and read put it in the same
 * single position.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpsOpenRequestPacket(boolean open) implements class_8710 {
    /**
     * The id resolves under the namespace from PlayerWarpsProtocol, giving
     * customplayerwarps:pw_open.
     */
    public static final class_8710.class_9154<PlayerWarpsOpenRequestPacket> TYPE = new class_8710.class_9154<>(PlayerWarpsProtocol.id("pw_open"));
    public static final class_9139<class_9129, PlayerWarpsOpenRequestPacket> CODEC =
            class_9139.method_56437(PlayerWarpsOpenRequestPacket::write, PlayerWarpsOpenRequestPacket::read);

    private static void write(class_9129 buf, PlayerWarpsOpenRequestPacket packet) {
        buf.method_52964(packet.open);
    }

    private static PlayerWarpsOpenRequestPacket read(class_9129 buf) {
        return new PlayerWarpsOpenRequestPacket(buf.readBoolean());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
