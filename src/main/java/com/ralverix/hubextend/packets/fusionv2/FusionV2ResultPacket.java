/*
 * Carries a set id, a success flag and a message to the client. The writer caps the id at 64 and
 * the message at 256 characters and turns null into an empty string. The reader takes string,
 * boolean, string with the same limits.
 */
package com.ralverix.hubextend.packets.fusionv2;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2ResultPacket(String setId, boolean success, String message) implements class_8710 {

    public static final class_8710.class_9154<FusionV2ResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_result"));

    public static final class_9139<class_9129, FusionV2ResultPacket> CODEC = class_9139.method_56437(
            FusionV2ResultPacket::write,
            FusionV2ResultPacket::read
    );

    /**
     * Returns an empty string for null and otherwise the first max characters. A 300-character
     * message is sent as its first 256, so the write never goes past its limit.
     */
    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void write(class_9129 buf, FusionV2ResultPacket packet) {
        buf.method_10788(cut(packet.setId, 64), 64);
        buf.method_52964(packet.success);
        buf.method_10788(cut(packet.message, 256), 256);
    }

    private static FusionV2ResultPacket read(class_9129 buf) {
        // Java evaluates constructor arguments left to right, giving the read order id, success,
        // message that matches write.
        return new FusionV2ResultPacket(buf.method_10800(64), buf.readBoolean(), buf.method_10800(256));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
