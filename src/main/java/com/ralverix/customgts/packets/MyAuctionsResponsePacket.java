/*
 * Sends a counted list of Entry records with nine fields each, including an item stack. write
 * emits the count and then each entry, readEntries rebuilds the list in the same field order, and
 * registerS2C registers it for the server-to-client play direction. The per-entry layout matches
 * GtsListingsResponsePacket up to price, then goes straight to timeLeft, with no ivs, buyable,
 * shiny or page fields.
 */
package com.ralverix.customgts.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MyAuctionsResponsePacket(List<Entry> entries) implements class_8710 {

    /**
     * The same 1,048,576 (1 << 20) limit as in GtsListingsResponsePacket, applied to species on
     * both sides.
     */
    private static final int SPECIES_MAX = 1 << 20;

    public static final class_8710.class_9154<MyAuctionsResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "my_auctions_response"));

    public static final class_9139<class_9129, MyAuctionsResponsePacket> CODEC =
            class_8710.method_56484((p, buf) -> p.write(buf), MyAuctionsResponsePacket::new);

    public MyAuctionsResponsePacket(class_9129 buf) {
        this(readEntries(buf));
    }

    public void write(class_9129 buf) {
        buf.method_10804(entries.size());
        for (var e : entries) {
            buf.method_10797(e.owner());
            buf.method_10788(e.sellerName(), 64);
            buf.method_52974(e.putInMerch());
            buf.method_10788(e.kind(), 16);
            // The stack is written, and later read, through class_1799.field_48349 at the same
            // point, right after kind.
            class_1799.field_48349.encode(buf, e.stack());
            buf.method_10788(e.displayName(), 64);
            buf.method_10788(e.species(), SPECIES_MAX);
            buf.method_10804(e.price());
            buf.method_10788(e.timeLeft(), 32);
        }
    }

    private static List<Entry> readEntries(class_9129 buf) {
        int size = buf.method_10816();
        // The list is pre-sized with the received count, and a count of 0 gives an empty list.
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID owner = buf.method_10790();
            String sellerName = buf.method_10800(64);
            long putInMerch = buf.readLong();
            String kind = buf.method_10800(16);
            class_1799 stack = class_1799.field_48349.decode(buf);
            String displayName = buf.method_10800(64);
            String species = buf.method_10800(SPECIES_MAX);
            int price = buf.method_10816();
            String timeLeft = buf.method_10800(32);
            list.add(new Entry(owner, sellerName, putInMerch, kind, stack, displayName, species, price, timeLeft));
        }
        return list;
    }

    public static void registerS2C() { PayloadTypeRegistry.playS2C().register(TYPE, CODEC); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public record Entry(UUID owner, String sellerName, long putInMerch,
                        String kind, class_1799 stack, String displayName, String species,
                        int price, String timeLeft) {}
}
