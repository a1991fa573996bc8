/*
 * Carries a leaderboard result from server to client: the expedition type, time window and
 * category it answers, plus the ranked player entries. write and read form the codec and must keep
 * exactly the same field order and string limits, because read consumes fields by position.
 * register must be called to add the payload to the server-to-client play registry before it can
 * be sent.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionType;
import com.ralverix.customexpeditionfabric.enums.LeaderboardCategory;
import com.ralverix.customexpeditionfabric.enums.LeaderboardWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record LeaderboardStatsResponsePacket(
        ExpeditionType expeditionType,
        LeaderboardWindow window,
        LeaderboardCategory category,
        List<Entry> entries
) implements class_8710
{

    public static final class_8710.class_9154<LeaderboardStatsResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "leaderboard_stats_response"));

    public static final class_9139<class_2540, LeaderboardStatsResponsePacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> packet.write(buf),
                    LeaderboardStatsResponsePacket::read
            );

    private void write(class_2540 buf)
    {
        // Enums travel by constant name, and read turns them back with valueOf, which throws if
        // the receiving side has no constant of that name.
        buf.method_10788(expeditionType.name(), 32);
        buf.method_10788(window.name(), 16);
        buf.method_10788(category.name(), 16);

        // The entry count goes first so read knows how many entries follow; an empty list sends
        // just 0.
        buf.method_10804(entries.size());
        for (Entry e : entries) {
            buf.method_10797(e.uuid());
            buf.method_10788(e.playerName(), 64);
            // Skin texture value and signature use a 32767-character limit, the same number read
            // passes, and the limits on the two sides must stay equal.
            buf.method_10788(e.skinValue(), 32767);
            buf.method_10788(e.skinSignature(), 32767);
            buf.method_10804(e.kills());
            buf.method_10804(e.ko());
            buf.method_10804(e.damage());
            buf.method_10804(e.value());
            buf.method_10804(e.position());
        }
    }

    private static LeaderboardStatsResponsePacket read(class_2540 buf)
    {
        ExpeditionType type = ExpeditionType.valueOf(buf.method_10800(32));
        LeaderboardWindow window = LeaderboardWindow.valueOf(buf.method_10800(16));
        LeaderboardCategory category = LeaderboardCategory.valueOf(buf.method_10800(16));

        // size presizes the list, and each pass of the loop consumes one entry's nine fields in
        // write's order.
        int size = buf.method_10816();
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID uuid = buf.method_10790();
            String name = buf.method_10800(64);
            String skinVal = buf.method_10800(32767);
            String skinSig = buf.method_10800(32767);
            int kills = buf.method_10816();
            int ko = buf.method_10816();
            int damage = buf.method_10816();
            int value = buf.method_10816();
            int position = buf.method_10816();
            entries.add(new Entry(uuid, name, skinVal, skinSig, kills, ko, damage, value, position));
        }

        return new LeaderboardStatsResponsePacket(type, window, category, entries);
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * One ranked row: the player's identity and skin data for display, the three stat counters, a
     * value and its position.
     */
    public record Entry(
            java.util.UUID uuid,
            String playerName,
            String skinValue,
            String skinSignature,
            int kills,
            int ko,
            int damage,
            int value,
            int position
    ) {}
}
