/*
 * Client-to-server request naming the expedition type, time window and category of leaderboard
 * wanted. The three enums are written as names with the limits 32, 16 and 16 and are read back in
 * that order. register adds the payload to the client-to-server play registry.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionType;
import com.ralverix.customexpeditionfabric.enums.LeaderboardCategory;
import com.ralverix.customexpeditionfabric.enums.LeaderboardWindow;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestLeaderboardStatsPacket(
        ExpeditionType expeditionType,
        LeaderboardWindow window,
        LeaderboardCategory category
) implements class_8710
{

    public static final class_8710.class_9154<RequestLeaderboardStatsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_leaderboard_stats"));

    public static final class_9139<class_2540, RequestLeaderboardStatsPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> packet.write(buf),
                    RequestLeaderboardStatsPacket::read
            );

    private void write(class_2540 buf) {
        buf.method_10788(expeditionType.name(), 32);
        buf.method_10788(window.name(), 16);
        buf.method_10788(category.name(), 16);
    }

    /**
     * valueOf throws on a name the receiver's enum lacks, so both sides need matching enum
     * constants.
     */
    private static RequestLeaderboardStatsPacket read(class_2540 buf) {
        ExpeditionType type = ExpeditionType.valueOf(buf.method_10800(32));
        LeaderboardWindow window = LeaderboardWindow.valueOf(buf.method_10800(16));
        LeaderboardCategory category = LeaderboardCategory.valueOf(buf.method_10800(16));
        return new RequestLeaderboardStatsPacket(type, window, category);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Must run before this payload is sent or received; the response payload registers separately
     * through its own register.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }
}
