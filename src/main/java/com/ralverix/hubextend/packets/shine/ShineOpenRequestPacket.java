/*
 * Signals from client to server that the fuse screen should open; it has no fields, so one shared
 * instance stands for every request.
 */
package com.ralverix.hubextend.packets.shine;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S 请求打开光之环界面。
 */
public class ShineOpenRequestPacket implements class_8710 {

    public static final ShineOpenRequestPacket INSTANCE = new ShineOpenRequestPacket();

    public static final class_8710.class_9154<ShineOpenRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("phshine", "open_request"));

    /**
     * The codec is built from INSTANCE alone, and the private constructor keeps that object the
     * only instance.
     */
    public static final class_9139<class_9129, ShineOpenRequestPacket> CODEC =
            class_9139.method_56431(INSTANCE);

    private ShineOpenRequestPacket() {}

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
