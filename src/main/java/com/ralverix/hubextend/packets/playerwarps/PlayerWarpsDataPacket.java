/*
 * Carries a server-to-client snapshot of the player-warp menu: status flags, a title, category
 * names, whether rating is allowed, and one Entry per warp with its icon, description lines and
 * rating figures. write trims every list and string to fixed caps and clamps the rating fields.
 * read applies the same list caps, so a snapshot with 1500 warps arrives holding the first 1000.
 * Both methods use one fixed field order, so a change to either must be made to both.
 */
package com.ralverix.hubextend.packets.playerwarps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpsDataPacket(boolean ok,
                                    boolean open,
                                    class_2561 title,
                                    List<String> categories,
                                    boolean canRate,
                                    List<Entry> warps) implements class_8710 {

    /**
     * These caps are shared by write and read. Names use MAX_NAME chars, while owner, category and
     * server strings use a fixed 32.
     */
    public static final int MAX_WARPS = 1000;
    public static final int MAX_CATEGORIES = 32;
    public static final int MAX_DESC_LINES = 8;
    public static final int MAX_NAME = 64;

    /**
     * Reply for when no data can be given: both flags and canRate are false, and the title and
     * lists are empty.
     */
    public static PlayerWarpsDataPacket unavailable() {
        return new PlayerWarpsDataPacket(false, false, class_2561.method_43473(), List.of(), false, List.of());
    }

    /**
     * On write, rating and myRating are clamped to 0..5 and ratingCount is sent as at least 0.
     */
    public record Entry(String name,
                        String owner,
                        class_1799 icon,
                        String category,
                        List<class_2561> description,
                        float rating,
                        int ratingCount,
                        int myRating,
                        boolean blocked,
                        boolean mine,
                        String server) {
    }

    public static final class_8710.class_9154<PlayerWarpsDataPacket> TYPE = new class_8710.class_9154<>(PlayerWarpsProtocol.id("pw_data"));
    public static final class_9139<class_9129, PlayerWarpsDataPacket> CODEC =
            class_9139.method_56437(PlayerWarpsDataPacket::write, PlayerWarpsDataPacket::read);

    /**
     * Truncates to at most max chars and turns null into an empty string, so the string writes
     * below never exceed their caps. A 70-char name becomes its first 64.
     */
    private static String cut(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max);
    }

    private static void write(class_9129 buf, PlayerWarpsDataPacket packet) {
        buf.method_52964(packet.ok);
        buf.method_52964(packet.open);
        // A null title is sent as empty text, so the codec always gets a value.
        class_8824.field_48540.encode(buf, packet.title == null ? class_2561.method_43473() : packet.title);

        List<String> cats = packet.categories == null ? List.of() : packet.categories;
        // subList keeps only the first 32 categories, and each name is then cut to 32 chars.
        if (cats.size() > MAX_CATEGORIES) cats = cats.subList(0, MAX_CATEGORIES);
        buf.method_10804(cats.size());
        for (String category : cats) buf.method_10788(cut(category, 32), 32);

        buf.method_52964(packet.canRate);

        List<Entry> list = packet.warps == null ? List.of() : packet.warps;
        if (list.size() > MAX_WARPS) list = list.subList(0, MAX_WARPS);
        buf.method_10804(list.size());
        for (Entry entry : list) {
            buf.method_10788(cut(entry.name(), MAX_NAME), MAX_NAME);
            buf.method_10788(cut(entry.owner(), 32), 32);
            // A null icon is replaced by the shared class_1799.field_8037 stack, so the codec
            // always receives a value.
            class_1799.field_49268.encode(buf, entry.icon() == null ? class_1799.field_8037 : entry.icon());
            buf.method_10788(cut(entry.category(), 32), 32);

            // At most 8 description lines are sent, and a null line goes out as empty text.
            List<class_2561> desc = entry.description() == null ? List.of() : entry.description();
            if (desc.size() > MAX_DESC_LINES) desc = desc.subList(0, MAX_DESC_LINES);
            buf.method_10804(desc.size());
            for (class_2561 line : desc) class_8824.field_48540.encode(buf, line == null ? class_2561.method_43473() : line);

            // The clamps keep the numbers in range: a rating of 7.2 is sent as 5.0, -1 as 0.0, and
            // a myRating of 9 as 5.
            buf.method_52941(Math.max(0f, Math.min(5f, entry.rating())));
            buf.method_10804(Math.max(0, entry.ratingCount()));
            buf.method_10804(Math.max(0, Math.min(5, entry.myRating())));
            buf.method_52964(entry.blocked());
            buf.method_52964(entry.mine());
            buf.method_10788(cut(entry.server(), 32), 32);
        }
    }

    private static PlayerWarpsDataPacket read(class_9129 buf) {
        boolean ok = buf.readBoolean();
        boolean open = buf.readBoolean();
        class_2561 title = class_8824.field_48540.decode(buf);

        // Counts read from the buffer are capped at the writer's limits. Math.max keeps a negative
        // count from reaching the ArrayList capacity, and the loop then runs zero times.
        int categoryCount = Math.min(buf.method_10816(), MAX_CATEGORIES);
        List<String> categories = new ArrayList<>(Math.max(0, categoryCount));
        for (int i = 0; i < categoryCount; i++) categories.add(buf.method_10800(32));

        boolean canRate = buf.readBoolean();

        int warpCount = Math.min(buf.method_10816(), MAX_WARPS);
        List<Entry> warps = new ArrayList<>(Math.max(0, warpCount));
        for (int i = 0; i < warpCount; i++) {
            String name = buf.method_10800(MAX_NAME);
            String owner = buf.method_10800(32);
            class_1799 icon = class_1799.field_49268.decode(buf);
            String category = buf.method_10800(32);

            int lines = Math.min(buf.method_10816(), MAX_DESC_LINES);
            List<class_2561> description = new ArrayList<>(Math.max(0, lines));
            for (int l = 0; l < lines; l++) description.add(class_8824.field_48540.decode(buf));

            // These numbers are taken as sent, because the clamping happens only in write.
            float rating = buf.readFloat();
            int ratingCount = buf.method_10816();
            int myRating = buf.method_10816();
            boolean blocked = buf.readBoolean();
            boolean mine = buf.readBoolean();
            String server = buf.method_10800(32);

            warps.add(new Entry(name, owner, icon, category, description, rating, ratingCount,
                    myRating, blocked, mine, server));
        }

        return new PlayerWarpsDataPacket(ok, open, title, categories, canRate, warps);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
