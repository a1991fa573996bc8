/*
 * Field-less client-to-server payload identified only by its hubextend:homes_open id; nothing is
 * written to the buffer.
 */
package com.ralverix.hubextend.packets.homes;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HomesRequestPacket() implements class_8710 {

    public static final class_8710.class_9154<HomesRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "homes_open"));

    /**
     * CODEC is built from one fixed instance handed to class_9139.method_56431, since the record
     * has no fields to encode.
     */
    public static final class_9139<class_9129, HomesRequestPacket> CODEC =
            class_9139.method_56431(new HomesRequestPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
