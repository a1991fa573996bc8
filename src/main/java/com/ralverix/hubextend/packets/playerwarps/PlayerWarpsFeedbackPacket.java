/*
 * Carries a server-to-client message for the player-warp screen. kind is one of INFO, ERROR or
 * SUCCESS, close is a flag sent alongside it, and message is the text. write sends kind as at
 * least 0 and a null message as empty text, while read takes the kind exactly as sent.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpsFeedbackPacket(int kind, boolean close, class_2561 message) implements class_8710 {
    public static final int INFO = 0;
    public static final int ERROR = 1;
    public static final int SUCCESS = 2;

    public static final class_8710.class_9154<PlayerWarpsFeedbackPacket> TYPE = new class_8710.class_9154<>(PlayerWarpsProtocol.id("pw_feedback"));
    public static final class_9139<class_9129, PlayerWarpsFeedbackPacket> CODEC =
            class_9139.method_56437(PlayerWarpsFeedbackPacket::write, PlayerWarpsFeedbackPacket::read);

    /**
     * Both factories set close to false and wrap the plain string as a literal text, so error("No
     * access") gives kind 1 with that text.
     */
    public static PlayerWarpsFeedbackPacket error(String text) {
        return new PlayerWarpsFeedbackPacket(ERROR, false, class_2561.method_43470(text));
    }

    public static PlayerWarpsFeedbackPacket success(String text) {
        return new PlayerWarpsFeedbackPacket(SUCCESS, false, class_2561.method_43470(text));
    }

    private static void write(class_9129 buf, PlayerWarpsFeedbackPacket packet) {
        buf.method_10804(Math.max(0, packet.kind));
        buf.method_52964(packet.close);
        class_8824.field_48540.encode(buf, packet.message == null ? class_2561.method_43473() : packet.message);
    }

    private static PlayerWarpsFeedbackPacket read(class_9129 buf) {
        int kind = buf.method_10816();
        boolean close = buf.readBoolean();
        class_2561 message = class_8824.field_48540.decode(buf);
        return new PlayerWarpsFeedbackPacket(kind, close, message);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
