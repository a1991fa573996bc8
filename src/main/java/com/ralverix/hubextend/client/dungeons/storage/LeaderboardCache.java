/*
 * Keeps the client's latest leaderboard entries in a shared static list: set swaps in a new batch
 * and getAll lets readers see it without changing it.
 */
package com.ralverix.hubextend.client.dungeons.storage;

import com.ralverix.customexpeditionfabric.packet.LeaderboardResponsePacket;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class LeaderboardCache {

    private static final List<LeaderboardResponsePacket.LeaderboardEntry> entries = new CopyOnWriteArrayList<>();

    public static void set(List<LeaderboardResponsePacket.LeaderboardEntry> list) {
        // Clearing first drops every earlier entry, so an empty list leaves the cache empty.
        entries.clear();
        entries.addAll(list);
    }

    public static List<LeaderboardResponsePacket.LeaderboardEntry> getAll() {
        return Collections.unmodifiableList(entries);
    }
}
