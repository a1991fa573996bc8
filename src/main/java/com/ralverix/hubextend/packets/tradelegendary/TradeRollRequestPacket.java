/*
 * Client-to-server request to roll a trade with one party slot index. The codec writes the slot as
 * a single varint and reads it back as-is; no range is checked here, so whatever int was sent
 * arrives.
 */
package com.ralverix.hubextend.packets.tradelegendary;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client -> server: roll a trade with the selected party slot. */
public record TradeRollRequestPacket(int slot) implements class_8710 {

    public static final class_8710.class_9154<TradeRollRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("tradelegendary", "roll_request"));
    public static final class_9139<class_9129, TradeRollRequestPacket> CODEC =
            class_9139.method_56437((buf, p) -> buf.method_10804(p.slot()),
                    buf -> new TradeRollRequestPacket(buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
