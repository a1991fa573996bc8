/*
 * Signals that the trade screen should open, using one shared instance. The private constructor
 * keeps INSTANCE the only object, and the codec is built from it, so decoding has no fields to
 * read.
 */
package com.ralverix.hubextend.packets.tradelegendary;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Signal to open the Trade Legendary screen; carries no data. */
public class TradeLegendaryOpenPacket implements class_8710 {

    public static final TradeLegendaryOpenPacket INSTANCE = new TradeLegendaryOpenPacket();

    public static final class_8710.class_9154<TradeLegendaryOpenPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "tradelegendary_open"));
    public static final class_9139<class_9129, TradeLegendaryOpenPacket> CODEC =
            class_9139.method_56431(INSTANCE);

    private TradeLegendaryOpenPacket() {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
