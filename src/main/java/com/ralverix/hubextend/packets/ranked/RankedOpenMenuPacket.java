/*
 * Defines a payload with no fields. Its codec is built from one shared instance, so nothing is
 * written, decoding yields that instance, and the payload identifies itself through TYPE.
 */
package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Empty payload for opening the ranked menu. */
public class RankedOpenMenuPacket implements class_8710 {

    public static final class_9154<RankedOpenMenuPacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_open_menu"));
    public static final class_9139<class_9129, RankedOpenMenuPacket> CODEC =
            class_9139.method_56431(new RankedOpenMenuPacket());

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
