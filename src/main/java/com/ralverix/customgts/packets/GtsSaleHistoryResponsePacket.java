/*
 * Sends sale history as kind and target followed by a counted list of Entry records, each holding
 * time, seller, buyer, price and soldAt. Unlike the other list responses that use class_9129, its
 * codec is built on class_2540 with method_56437, whose lambda takes the buffer first and then the
 * packet. The buffer constructor reads fields in write's order.
 */
package com.ralverix.customgts.packets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GtsSaleHistoryResponsePacket(String kind,
                                           String target,
                                           List<Entry> entries) implements class_8710 {

    /**
     * 1 << 20 is 1,048,576, the limit for target on both write and read.
     */
    private static final int TARGET_MAX = 1 << 20;

    public static final class_8710.class_9154<GtsSaleHistoryResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customgts", "gts_sale_history_response"));

    public static final class_9139<class_2540, GtsSaleHistoryResponsePacket> CODEC =
            class_9139.method_56437((buf, p) -> p.write(buf), GtsSaleHistoryResponsePacket::new);

    public GtsSaleHistoryResponsePacket(class_2540 buf) {
        this(buf.method_10800(16), buf.method_10800(TARGET_MAX), readEntries(buf));
    }

    public void write(class_2540 buf) {
        buf.method_10788(kind, 16);
        // A null target is sent as an empty string, so the receiver sees an empty string instead
        // of null.
        buf.method_10788(target == null ? "" : target, TARGET_MAX);
        buf.method_10804(entries.size());
        for (var e : entries) {
            buf.method_10788(e.time(), 32);
            buf.method_10788(e.seller(), 64);
            buf.method_10788(e.buyer(), 64);
            buf.method_10804(e.price());
            buf.method_52974(e.soldAt());
        }
    }

    private static List<Entry> readEntries(class_2540 buf) {
        int size = buf.method_10816();
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each Entry's arguments are evaluated left to right, so the three strings, then
            // price, then soldAt are read in write's order.
            list.add(new Entry(buf.method_10800(32), buf.method_10800(64), buf.method_10800(64), buf.method_10816(), buf.readLong()));
        }
        return list;
    }

    public static void registerS2C() { PayloadTypeRegistry.playS2C().register(TYPE, CODEC); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public record Entry(String time, String seller, String buyer, int price, long soldAt) {}
}
