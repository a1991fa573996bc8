/*
 * Holds the client's current cosmetic list in one static list, which set replaces with a copy of
 * the given list. getAll hands back that same list, getByType filters it by type, ignoring case,
 * into a new list, and clear empties it in place.
 */
package com.ralverix.hubextend.client.cosmetic.storage;

import com.ralverix.customcosmetics.packet.CosmeticListPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CosmeticListStorage {

    private static List<CosmeticListPacket.CosmeticEntry> entries = new ArrayList<>();

    public static void set(List<CosmeticListPacket.CosmeticEntry> list) {
        entries = new ArrayList<>(list);
    }

    public static List<CosmeticListPacket.CosmeticEntry> getAll() {
        return entries;
    }

    public static List<CosmeticListPacket.CosmeticEntry> getByType(String type) {
        return entries.stream().filter(e -> e.type().equalsIgnoreCase(type)).toList();
    }

    public static boolean isEmpty() {
        return entries.isEmpty();
    }

    public static void clear() {
        entries.clear();
    }
}
