/*
 * Defines an empty record payload under its own id. The codec is built from one shared instance
 * and writes no bytes, and RankedPackets registers the type as client-to-server.
 */
package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S request to open the Ranked menu. */
public record RankedOpenRequestPacket() implements class_8710 {

    public static final class_9154<RankedOpenRequestPacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_open"));
    public static final class_9139<class_9129, RankedOpenRequestPacket> CODEC =
            class_9139.method_56431(new RankedOpenRequestPacket());

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
