/*
 * Carries what the trade screen needs when it opens: party slots, an info title and lines, stats
 * lines, win and total counters, a cooldown, a pool of strings and a chance value. The codec
 * writes these in declaration order, and the decoder passes its reads as constructor arguments,
 * which Java evaluates left to right, so they follow the same order. writeStrings and readStrings
 * are package-visible so TradeResultPacket reuses the same counted string-list layout.
 */
package com.ralverix.hubextend.packets.tradelegendary;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: the screen-open data (party + info + stats + pool + chance).
 */
public record TradeOpenDataPacket(
        java.util.List<TradePartyEntry> party,
        String infoTitle,
        java.util.List<String> infoLines,
        java.util.List<String> statsLines,
        int wins,
        int totals,
        long cooldownSeconds,
        java.util.List<String> pool,
        int chance
) implements class_8710 {

    public static final class_8710.class_9154<TradeOpenDataPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("tradelegendary", "open_data"));
    public static final class_9139<class_9129, TradeOpenDataPacket> CODEC =
            class_9139.method_56437((buf, p) -> {
                TradePartyEntry.writeList(buf, p.party());
                buf.method_10814(p.infoTitle());
                writeStrings(buf, p.infoLines());
                writeStrings(buf, p.statsLines());
                buf.method_10804(p.wins());
                buf.method_10804(p.totals());
                buf.method_10791(p.cooldownSeconds());
                writeStrings(buf, p.pool());
                buf.method_10804(p.chance());
            }, buf -> new TradeOpenDataPacket(
                    TradePartyEntry.readList(buf),
                    buf.method_19772(),
                    readStrings(buf),
                    readStrings(buf),
                    buf.method_10816(), buf.method_10816(), buf.method_10792(),
                    readStrings(buf),
                    buf.method_10816()
            ));

    static void writeStrings(class_9129 buf, java.util.List<String> list) {
        buf.method_10804(list.size());
        for (String s : list) buf.method_10814(s);
    }

    static java.util.List<String> readStrings(class_9129 buf) {
        int n = buf.method_10816();
        // Initial capacity is bounded by the bytes still readable: a count of one million with 20
        // bytes left starts the list at capacity 20. The loop still runs n times, and a negative n
        // reads nothing.
        java.util.List<String> list = new java.util.ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) list.add(buf.method_19772());
        return list;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
