/*
 * Builds every collection from its YAML file in the constructor and publishes the instance through
 * the static get, which returns null until that constructor has run. Ranking data lives in
 * collections_completions and is reached through the DatabaseManager held by Main.
 * registerCompletion writes a row whose position is computed inside the insert itself.
 * getPlayerPosition and getTopEntry read those rows back, and getRanking formats one position for
 * display.
 */
package com.ralverix.collections.manager;

import com.ralverix.collections.Main;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.build.PokeRewardDisplay;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_3222;
import org.yaml.snakeyaml.Yaml;

/**
 * The collections, loaded once from the collection folder (one YAML file each, named after the
 * collection id), and their completion ranking, which is kept in the database.
 */
public class CollectionManager {

    private static CollectionManager instance;

    private final Map<String, PokeCollection> collections = new LinkedHashMap<>();

    public CollectionManager(Path dir) {
        instance = this;
        try (Stream<Path> files = Files.list(dir)) {
            // Only .yml files directly in dir are read, in name order, so the map iterates
            // collections alphabetically by id.
            for (Path file : files.filter(f -> f.toString().endsWith(".yml")).sorted().toList()) {
                // One unreadable file aborts the whole load with UncheckedIOException. A value of
                // the wrong type throws ClassCastException from read.
                PokeCollection collection = read(file);
                collections.put(collection.identifier, collection);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudieron leer las colecciones de " + dir, e);
        }
    }

    public static CollectionManager get() {
        return instance;
    }

    public Collection<PokeCollection> getAll() {
        return collections.values();
    }

    @SuppressWarnings("unchecked")
    private static PokeCollection read(Path file) throws IOException {
        Map<String, Object> y;
        try (Reader reader = Files.newBufferedReader(file)) {
            y = new Yaml().load(reader);
        }
        Map<Integer, String> messages = new HashMap<>();
        // Section keys must be whole numbers; a key like "first" throws NumberFormatException.
        section(y, "messages").forEach((k, v) -> messages.put(Integer.valueOf(k), (String) v));
        Map<Integer, List<String>> positions = new HashMap<>();
        section(y, "position-rewards").forEach((k, v) -> positions.put(Integer.valueOf(k), (List<String>) v));
        // Keys are Doubles, so 25 and 25.0 in the file are the same threshold.
        Map<Double, List<String>> percentages = new HashMap<>();
        // A key of 25 becomes 25.0.
        section(y, "percentage-rewards").forEach((k, v) -> percentages.put(Double.valueOf(k), (List<String>) v));
        List<PokeRequest> requests = new ArrayList<>();
        // A file without a pokemon list gives a collection with no requests.
        for (Map<String, Object> r : (List<Map<String, Object>>) y.getOrDefault("pokemon", List.of())) {
            requests.add(new PokeRequest((String) r.get("specie"), (String) r.get("aspect"), list(r, "forms"), list(r, "aspects-view")));
        }
        // "kanto_starters.yml" gives the id "kanto_starters".
        String id = file.getFileName().toString().replaceFirst("\\.yml$", "");
        // shiny is on only when the file says true, while enabled is on unless the file says
        // false, so a missing key means not shiny but enabled.
        PokeCollection collection = new PokeCollection(id, Boolean.TRUE.equals(y.get("shiny")), !Boolean.FALSE.equals(y.get("enabled")),
                (String) y.get("item"), (String) y.get("display-name"), list(y, "lore"), list(y, "reward-lore"),
                messages, positions, percentages, requests);
        // A missing or non-map section gives a null display.
        collection.setPokeRewardDisplay(display(y.get("reward-display")));
        collection.setPokeRewardFirstPlace(display(y.get("first-place-display")));
        return collection;
    }

    /** A section's entries with their keys as text. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> y, String key) {
        Map<String, Object> out = new LinkedHashMap<>();
        ((Map<Object, Object>) y.getOrDefault(key, Map.of())).forEach((k, v) -> out.put(String.valueOf(k), v));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> y, String key) {
        // A missing key gives an empty immutable list.
        return (List<String>) y.getOrDefault(key, List.of());
    }

    @SuppressWarnings("unchecked")
    private static PokeRewardDisplay display(Object node) {
        if (!(node instanceof Map<?, ?>)) return null;
        Map<String, Object> d = (Map<String, Object>) node;
        return new PokeRewardDisplay((String) d.get("specie"), (String) d.get("aspect"), list(d, "forms"), list(d, "info"),
                (String) d.get("display-name"));
    }

    private static DatabaseManager db() {
        return Main.INSTANCE.getDatabaseManager();
    }

    /** The rank table line of a position: "§7#1 Name", or "§7#1 N/A" while nobody holds it. */
    public String getRanking(String id, int pos) {
        // Each call runs its own query, so a ten-line table makes ten queries.
        return "§7#" + pos + " " + getTopEntry(id, pos).map(Map.Entry::getValue).orElse("N/A");
    }

    public Optional<Map.Entry<UUID, String>> getTopEntry(String id, int pos) {
        // Only the first matching row is read; no row gives an empty Optional.
        return db().query("SELECT uuid, name FROM collections_completions WHERE collection = ? AND position = ?",
                rs -> rs.next() ? Optional.of(Map.entry(UUID.fromString(rs.getString(1)), rs.getString(2))) : Optional.empty(),
                id, pos);
    }

    /**
     * Gives the player the next free position of the collection; a player who already completed
     * it keeps theirs. True only for the first completer.
     */
    public boolean registerCompletion(class_3222 player, String id) {
        // A player who already has a position returns false here, before any insert, so they keep
        // it.
        if (getPlayerPosition(id, player.method_5667()) > 0) return false;
        // The position is the count of rows already in the collection plus one: with three
        // completers, the new row gets 4.
        db().update("INSERT INTO collections_completions (collection, uuid, name, position) "
                        + "SELECT ?, ?, ?, COUNT(*) + 1 FROM collections_completions WHERE collection = ?",
                id, player.method_5667().toString(), player.method_7334().getName(), id);
        // The position is read back, because the insert does not return it.
        return getPlayerPosition(id, player.method_5667()) == 1;
    }

    /** The player's completion position in the collection, or 0 when they have not completed it. */
    public int getPlayerPosition(String id, UUID uuid) {
        // No row for this collection and player gives 0.
        return db().query("SELECT position FROM collections_completions WHERE collection = ? AND uuid = ?",
                rs -> rs.next() ? rs.getInt(1) : 0, id, uuid.toString());
    }
}
