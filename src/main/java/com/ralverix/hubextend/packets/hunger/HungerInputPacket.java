/*
 * Two-int payload, op then a, registered by HungerPackets as client-to-server under
 * customminigames:hunger_in.
 */
package com.ralverix.hubextend.packets.hunger;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HungerInputPacket(int op, int a) implements class_8710 {

    public static final class_8710.class_9154<HungerInputPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customminigames", "hunger_in"));

    /**
     * Java evaluates constructor arguments left to right, so the first method_10816 read fills op
     * and the second fills a, matching the write order.
     */
    public static final class_9139<class_9129, HungerInputPacket> CODEC = class_9139.method_56437(
            (b, p) -> { b.method_10804(p.op); b.method_10804(p.a); },
            b -> new HungerInputPacket(b.method_10816(), b.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
