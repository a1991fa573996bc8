/*
 * Sends the server's reply to a profile action back to the client as a success flag followed by a
 * message string; the decoder reads the flag first, matching the write order.
 */
package com.ralverix.hubextend.packets.profile;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server acknowledgement of a profile action, with a message for the client. */
public record ProfileActionResultPacket(boolean success, String message) implements class_8710 {

    public static final class_8710.class_9154<ProfileActionResultPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "profile_action_result"));
    public static final class_9139<class_9129, ProfileActionResultPacket> CODEC = class_9139.method_56437(
            (b, v) -> write(b, v), b -> read(b));

    private static void write(class_9129 b, ProfileActionResultPacket p) {
        b.method_52964(p.success);
        // A null message is sent as an empty string, so the client always decodes a non-null
        // message.
        b.method_10814(p.message != null ? p.message : "");
    }

    private static ProfileActionResultPacket read(class_9129 b) {
        return new ProfileActionResultPacket(b.readBoolean(), b.method_19772());
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
