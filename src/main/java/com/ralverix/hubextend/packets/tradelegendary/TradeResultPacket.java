/*
 * Reports a trade roll outcome to the client, along with the updated party, stats lines and
 * counters. write and read handle all twelve fields in declaration order, reusing
 * TradePartyEntry's list layout and TradeOpenDataPacket's string-list layout, so adding or moving
 * a field means changing both in step. The roll fields are written even on a denial, so read never
 * branches on accepted.
 */
package com.ralverix.hubextend.packets.tradelegendary;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: the outcome of a trade roll. Always carries the party, stats lines and
 * counters; when accepted, whether it was won and the received species, name, level and shiny
 * flag. When not accepted, {@code error} holds the reason.
 */
public record TradeResultPacket(
        boolean accepted,
        String error,
        boolean won,
        String species,
        String speciesName,
        int level,
        boolean shiny,
        java.util.List<TradePartyEntry> party,
        java.util.List<String> statsLines,
        int wins,
        int totals,
        long cooldownSeconds
) implements class_8710 {

    public static final class_8710.class_9154<TradeResultPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("tradelegendary", "result"));
    public static final class_9139<class_9129, TradeResultPacket> CODEC =
            class_9139.method_56437((buf, p) -> write(buf, p), buf -> read(buf));

    /**
     * Builds a refusal that is not accepted and not won, with empty species strings, level 0 and
     * no shiny flag, while passing the party, stats lines and counters through as given.
     */
    public static TradeResultPacket denied(String error, java.util.List<TradePartyEntry> party,
                                           java.util.List<String> statsLines, int wins, int totals,
                                           long cooldownSeconds) {
        return new TradeResultPacket(false, error, false, "", "", 0, false,
                party, statsLines, wins, totals, cooldownSeconds);
    }

    private static void write(class_9129 buf, TradeResultPacket p) {
        buf.method_52964(p.accepted());
        buf.method_10814(p.error());
        buf.method_52964(p.won());
        buf.method_10814(p.species());
        buf.method_10814(p.speciesName());
        buf.method_10804(p.level());
        buf.method_52964(p.shiny());
        TradePartyEntry.writeList(buf, p.party());
        TradeOpenDataPacket.writeStrings(buf, p.statsLines());
        buf.method_10804(p.wins());
        buf.method_10804(p.totals());
        // The cooldown is a long, so it uses its own writer here and the matching method_10792 in
        // read.
        buf.method_10791(p.cooldownSeconds());
    }

    private static TradeResultPacket read(class_9129 buf) {
        // Constructor arguments are evaluated left to right, which keeps these reads in the order
        // write uses.
        return new TradeResultPacket(
                buf.readBoolean(),
                buf.method_19772(),
                buf.readBoolean(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10816(),
                buf.readBoolean(),
                TradePartyEntry.readList(buf),
                TradeOpenDataPacket.readStrings(buf),
                buf.method_10816(), buf.method_10816(), buf.method_10792()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
