/*
 * Records, for each collection identifier, the set of species the player has caught, so screens
 * can test membership and count progress. set replaces the whole set for a collection, and clear
 * drops every collection.
 */
package com.ralverix.hubextend.client.collections.cache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ClientProgressCache {

    private static final ConcurrentMap<String, Set<String>> CACHE = new ConcurrentHashMap<>();

    private ClientProgressCache() {}

    public static void set(String collectionId, Iterable<String> caughtSpecies) {
        // A new concurrent set is filled and only then stored, so readers see either the old set
        // or the complete new one. caughtSpecies must be non-null, and duplicate names collapse
        // into one entry.
        Set<String> set = ConcurrentHashMap.newKeySet();
        for (String s : caughtSpecies) {
            set.add(s);
        }
        CACHE.put(collectionId, set);
    }

    public static boolean isCaught(String collectionId, String specie) {
        Set<String> set = CACHE.get(collectionId);
        return set != null && set.contains(specie);
    }

    public static int getCaughtCount(String collectionId) {
        Set<String> set = CACHE.get(collectionId);
        return set == null ? 0 : set.size();
    }

    public static void clear() {
        CACHE.clear();
    }
}
