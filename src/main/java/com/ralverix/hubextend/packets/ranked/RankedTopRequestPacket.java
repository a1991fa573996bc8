/*
 * Sends one page index from client to server. The codec writes a negative page as 0, so a request
 * for page -3 arrives as 0, and the reader takes the value unchanged.
 */
package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S request for one page of the ranked leaderboard.
 */
public record RankedTopRequestPacket(int page) implements class_8710 {

    public static final class_9154<RankedTopRequestPacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_top_request"));
    public static final class_9139<class_9129, RankedTopRequestPacket> CODEC =
            class_9139.method_56437((buf, p) -> buf.method_10804(Math.max(0, p.page)),
                    buf -> new RankedTopRequestPacket(buf.method_10816()));

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
