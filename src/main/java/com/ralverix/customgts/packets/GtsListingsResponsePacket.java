/*
 * Sends one page of listings: page, totalPages, then a counted list of Entry records with twelve
 * fields each, including an item stack. write emits the fields and readEntries reads them back in
 * the same order. The buffer constructor reads page and totalPages before calling readEntries, an
 * order that Java's left-to-right argument evaluation guarantees. registerS2C adds the type to
 * Fabric's server-to-client play registry.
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

public record GtsListingsResponsePacket(int page, int totalPages, List<Entry> entries) implements class_8710 {

    /**
     * 1 << 20 is 1,048,576. It is the string length limit for species on both write and read, far
     * above the 16 to 64 used for the other strings.
     */
    private static final int SPECIES_MAX = 1 << 20;

    public static final class_8710.class_9154<GtsListingsResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "gts_listings_response"));

    public static final class_9139<class_9129, GtsListingsResponsePacket> CODEC =
            class_8710.method_56484((p, buf) -> p.write(buf), GtsListingsResponsePacket::new);

    public GtsListingsResponsePacket(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), readEntries(buf));
    }

    public void write(class_9129 buf) {
        buf.method_10804(page);
        buf.method_10804(totalPages);
        buf.method_10804(entries.size());
        for (var e : entries) {
            buf.method_10797(e.owner());
            buf.method_10788(e.sellerName(), 64);
            buf.method_52974(e.putInMerch());
            buf.method_10788(e.kind(), 16);
            // The stack goes through class_1799.field_48349 with this buffer. The read side
            // decodes it with the same codec at the same position, between kind and displayName.
            class_1799.field_48349.encode(buf, e.stack());
            buf.method_10788(e.displayName(), 64);
            buf.method_10788(e.species(), SPECIES_MAX);
            buf.method_10804(e.price());
            buf.method_10788(e.ivs(), 16);
            buf.method_10788(e.timeLeft(), 32);
            // The two booleans close each entry, buyable then shiny, matching readEntries.
            buf.method_52964(e.buyable());
            buf.method_52964(e.shiny());
        }
    }

    private static List<Entry> readEntries(class_9129 buf) {
        // A size of 0 gives an empty list and reads nothing more for entries.
        int size = buf.method_10816();
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UUID owner = buf.method_10790();
            String sellerName = buf.method_10800(64);
            long putInMerch = buf.readLong();
            String kind = buf.method_10800(16);
            class_1799 stack = class_1799.field_48349.decode(buf);
            String displayName = buf.method_10800(64);
            String species = buf.method_10800(SPECIES_MAX);
            int price = buf.method_10816();
            String ivs = buf.method_10800(16);
            String timeLeft = buf.method_10800(32);
            boolean buyable = buf.readBoolean();
            boolean shiny = buf.readBoolean();
            list.add(new Entry(owner, sellerName, putInMerch, kind, stack, displayName, species, price, ivs, timeLeft, buyable, shiny));
        }
        return list;
    }

    public static void registerS2C() { PayloadTypeRegistry.playS2C().register(TYPE, CODEC); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public record Entry(UUID owner, String sellerName, long putInMerch,
                        String kind, class_1799 stack, String displayName, String species,
                        int price, String ivs, String timeLeft, boolean buyable, boolean shiny) {}
}
