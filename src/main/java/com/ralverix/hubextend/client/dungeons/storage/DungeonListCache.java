/*
 * Keeps the client's latest dungeon list in one shared static copy-on-write list, which set
 * overwrites wholesale and getAll exposes read-only.
 */
package com.ralverix.hubextend.client.dungeons.storage;

import com.ralverix.customexpeditionfabric.packet.DungeonListPacket;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class DungeonListCache {

    private static final List<DungeonListPacket.DungeonEntry> entries = new CopyOnWriteArrayList<>();

    public static void set(List<DungeonListPacket.DungeonEntry> list) {
        entries.clear();
        entries.addAll(list);
    }

    public static List<DungeonListPacket.DungeonEntry> getAll() {
        // Returns a live view rather than a copy, so callers see later set calls without fetching
        // again.
        return Collections.unmodifiableList(entries);
    }
}
