/*
 * Keeps the last leaderboard result on the client in static fields. set replaces the window,
 * category and entries together, the getters read them back, and clear empties only the entries.
 */
package com.ralverix.hubextend.client.dungeons.storage;

import com.ralverix.customexpeditionfabric.enums.LeaderboardCategory;
import com.ralverix.customexpeditionfabric.enums.LeaderboardWindow;
import com.ralverix.customexpeditionfabric.packet.LeaderboardStatsResponsePacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class LeaderboardStatsCache {
    /**
     * This is never null, because set swaps a null list for a new empty one.
     */
    private static List<LeaderboardStatsResponsePacket.Entry> entries = new ArrayList<>();
    private static LeaderboardWindow window = LeaderboardWindow.ALL_TIME;
    private static LeaderboardCategory category = LeaderboardCategory.KILLS;

    /**
     * The given list itself is stored rather than a copy, so later changes by the caller show
     * through getAll.
     */
    public static void set(LeaderboardWindow w, LeaderboardCategory c, List<LeaderboardStatsResponsePacket.Entry> list) {
        window = w;
        category = c;
        entries = list != null ? list : new ArrayList<>();
    }

    public static List<LeaderboardStatsResponsePacket.Entry> getAll() {
        return entries;
    }

    public static LeaderboardWindow getWindow() {
        return window;
    }

    public static LeaderboardCategory getCategory() {
        return category;
    }

    /**
     * The window and category are left as they were, so getWindow and getCategory still report the
     * last set call.
     */
    public static void clear() {
        entries = new ArrayList<>();
    }
}
