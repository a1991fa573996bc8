/*
 * Keeps the client's latest party list in a shared static list that set replaces wholesale and
 * getAll exposes read-only.
 */
package com.ralverix.hubextend.client.dungeons.storage;

import com.ralverix.customexpeditionfabric.packet.PartyListPacket;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PartyListCache {

    /**
     * Copy-on-write lets a reader iterate a stable snapshot while set rewrites the list.
     */
    private static final List<PartyListPacket.PartyEntry> entries = new CopyOnWriteArrayList<>();

    public static void set(List<PartyListPacket.PartyEntry> list) {
        entries.clear();
        entries.addAll(list);
    }

    public static List<PartyListPacket.PartyEntry> getAll() {
        return Collections.unmodifiableList(entries);
    }
}
