/*
 * Returns a merge outcome as a success flag and a message string. Write emits the flag first, and
 * the buffer constructor reads both back in that same order.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MergeClaimsResponsePacket(boolean success, String message) implements class_8710 {
    public static final class_9154<MergeClaimsResponsePacket> TYPE = new class_9154<>(
        class_2960.method_43902("customclaim", "merge_claims_response")
    );

    public static final class_9139<class_9129, MergeClaimsResponsePacket> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.write(buf),
        buf -> new MergeClaimsResponsePacket(buf)
    );

    /**
     * Reads the flag before the message, matching write; changing one order without the other
     * would misread the payload.
     */
    public MergeClaimsResponsePacket(class_9129 buf) {
        this(buf.readBoolean(), buf.method_19772());
    }

    public void write(class_9129 buf) {
        buf.method_52964(success);
        buf.method_10814(message);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
