/*
 * Static client store of collection data, keyed by collection identifier: the definitions, a
 * ranked list of top names, a list of percentages and a top player per position. Each map is
 * filled by its own setter. The getters return Optional or a fallback instead of null. setAll
 * rebuilds the definition map from scratch, while the other maps are only added to or overwritten
 * per key.
 */
package com.ralverix.hubextend.client.collections.cache;

import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.TopPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ClientCollectionCache {

    private static final ConcurrentMap<String, PokeCollection> CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, List<String>> TOP_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, List<Double>> PERCENT_CACHE = new ConcurrentHashMap<>();

    private static final ConcurrentMap<String, Map<Integer, TopPlayer>> TOP_SKINS =
            new ConcurrentHashMap<>();


    public static void setTopSkin(String collectionId, int pos, TopPlayer player) {
        // Creates the position map for a collection on first use, then overwrites any player
        // already stored at that position.
        TOP_SKINS.computeIfAbsent(collectionId, k -> new HashMap<>()).put(pos, player);
    }

    public static Optional<TopPlayer> getTopSkin(String collectionId, int pos) {
        return Optional.ofNullable(TOP_SKINS.getOrDefault(collectionId, Map.of()).get(pos));
    }

    public static Optional<String> getTopName(String collectionId, int position) {
        List<String> top = TOP_CACHE.get(collectionId);
        // Positions are 1-based, so position 1 reads index 0. A missing list or any position
        // outside 1..size yields empty.
        if (top == null || position < 1 || position > top.size()) return Optional.empty();

        String name = top.get(position - 1);
        // Blank entries and placeholder entries containing N/A count as having no name.
        if (name == null || name.isBlank() || name.contains("N/A")) return Optional.empty();

        return Optional.of(name);
    }

    public static void setPercentages(String id, List<Double> list) {
        PERCENT_CACHE.put(id, list);
    }

    public static List<Double> getPercentages(String id) {
        return PERCENT_CACHE.getOrDefault(id, List.of());
    }
    private ClientCollectionCache() {}

    public static void setAll(List<PokeCollection> collections) {
        // Clearing first means null empties the cache and no stale collection survives a new list.
        CACHE.clear();
        if (collections == null) return;

        for (PokeCollection collection : collections) {
            // Null collections and those without an identifier are skipped. For duplicate
            // identifiers the last one wins.
            if (collection == null || collection.identifier == null) continue;
            CACHE.put(collection.identifier, collection);
        }
    }
    public static void setTop(String collectionId, List<String> top) {
        TOP_CACHE.put(collectionId, top);
    }

    public static List<String> getTop(String collectionId) {
        // A missing collection gets three placeholder lines for ranks 1 to 3 instead of an empty
        // list. The fallback is not stored.
        return TOP_CACHE.getOrDefault(collectionId,
                List.of("§7#1 N/A", "§7#2 N/A", "§7#3 N/A")
        );
    }

    public static List<PokeCollection> getAll() {
        // Returns a snapshot copy in the hash map's iteration order, not in insertion order.
        return Collections.unmodifiableList(new ArrayList<>(CACHE.values()));
    }

    public static Optional<PokeCollection> get(String id) {
        return Optional.ofNullable(CACHE.get(id));
    }

    public static boolean isEmpty() {
        return CACHE.isEmpty();
    }
}
