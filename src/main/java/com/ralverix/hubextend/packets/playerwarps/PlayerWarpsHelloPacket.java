/*
 * Client-to-server payload on pw_hello whose only field is a protocol number, written by write and
 * rebuilt by read.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpsHelloPacket(int protocol) implements class_8710 {
    public static final class_8710.class_9154<PlayerWarpsHelloPacket> TYPE = new class_8710.class_9154<>(PlayerWarpsProtocol.id("pw_hello"));
    public static final class_9139<class_9129, PlayerWarpsHelloPacket> CODEC =
            class_9139.method_56437(PlayerWarpsHelloPacket::write, PlayerWarpsHelloPacket::read);

    private static void write(class_9129 buf, PlayerWarpsHelloPacket packet) {
        // Math.max sends a protocol of -3 as 0.
        buf.method_10804(Math.max(0, packet.protocol));
    }

    private static PlayerWarpsHelloPacket read(class_9129 buf) {
        return new PlayerWarpsHelloPacket(buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
