package com.ralverix.collections.manager;

import com.mojang.authlib.properties.Property;
import com.ralverix.collections.Main;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.build.TopPlayer;
import com.ralverix.collections.utils.CollectionUtils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_3222;

/**
 * What each player has done, all kept in the database: profile (name and skin), the requests caught
 * per collection, the percentage rewards claimed and the number of collections completed.
 */
public class PlayerCollectionManager {

    private static PlayerCollectionManager instance;

    public PlayerCollectionManager() {
        instance = this;
    }

    public static PlayerCollectionManager get() {
        return instance;
    }

    private static DatabaseManager db() {
        return Main.INSTANCE.getDatabaseManager();
    }

    /** A request without aspect is stored with an empty one. */
    private static String aspect(PokeRequest req) {
        return req.aspect == null ? "" : req.aspect;
    }

    /** Stores the player's current name and skin (the "textures" property) for the top-player replies. */
    public void updatePlayerProfile(class_3222 player) {
        Property skin = player.method_7334().getProperties().get("textures").stream().findFirst().orElse(null);
        db().update("INSERT INTO collections_players (uuid, name, skin_value, skin_signature) VALUES (?, ?, ?, ?) "
                        + "ON DUPLICATE KEY UPDATE name = VALUES(name), skin_value = VALUES(skin_value), skin_signature = VALUES(skin_signature)",
                player.method_5667().toString(), player.method_7334().getName(),
                skin == null ? null : skin.value(), skin == null ? null : skin.signature());
    }

    public boolean hasCaught(UUID uuid, String collectionId, PokeRequest req) {
        return db().query("SELECT 1 FROM collections_caught WHERE uuid = ? AND collection = ? AND specie = ? AND aspect = ?",
                ResultSet::next, uuid.toString(), collectionId, req.specie, aspect(req));
    }

    public List<PokeRequest> getProgress(UUID uuid, String collectionId) {
        return db().query("SELECT specie, aspect FROM collections_caught WHERE uuid = ? AND collection = ?", rs -> {
            List<PokeRequest> list = new ArrayList<>();
            while (rs.next()) list.add(new PokeRequest(rs.getString(1), rs.getString(2).isEmpty() ? null : rs.getString(2), null, null));
            return list;
        }, uuid.toString(), collectionId);
    }

    public List<Double> getClaimedPercentages(UUID uuid, String collectionId) {
        return db().query("SELECT percentage FROM collections_claimed WHERE uuid = ? AND collection = ? ORDER BY percentage", rs -> {
            List<Double> list = new ArrayList<>();
            while (rs.next()) list.add(rs.getDouble(1));
            return list;
        }, uuid.toString(), collectionId);
    }

    public void markPercentageClaimed(UUID uuid, String collectionId, double percentage) {
        db().update("INSERT IGNORE INTO collections_claimed (uuid, collection, percentage) VALUES (?, ?, ?)",
                uuid.toString(), collectionId, percentage);
    }

    /** Empty for a player who never joined. totalCaught counts the requests caught in every collection. */
    public CompletableFuture<Optional<TopPlayer>> getPlayerStatsAsync(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> db().query(
                "SELECT name, skin_value, skin_signature, completed, (SELECT COUNT(*) FROM collections_caught c WHERE c.uuid = p.uuid) "
                        + "FROM collections_players p WHERE uuid = ?",
                rs -> rs.next() ? Optional.of(new TopPlayer(uuid, rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(5), rs.getInt(4)))
                        : Optional.<TopPlayer>empty(),
                uuid.toString()));
    }

    public void incrementCollectionsCompleted(class_3222 player) {
        db().update("UPDATE collections_players SET completed = completed + 1 WHERE uuid = ?", player.method_5667().toString());
    }

    /**
     * Records a catch against every enabled collection with a request of that species (in any case)
     * whose aspect, if it names one, the Pokémon has. A collection that got a request it did not
     * have yet then pays the percentage rewards reached and, once complete, its completion rewards.
     */
    public void recordCatch(class_3222 player, String species, Set<String> aspects) {
        for (PokeCollection collection : CollectionManager.get().getAll()) {
            if (!collection.enabled) continue;
            boolean added = false;
            for (PokeRequest req : collection.pokemonList) {
                if (!req.specie.equalsIgnoreCase(species) || !(aspect(req).isEmpty() || aspects.contains(req.aspect))) continue;
                added |= db().update("INSERT IGNORE INTO collections_caught (uuid, collection, specie, aspect) VALUES (?, ?, ?, ?)",
                        player.method_5667().toString(), collection.identifier, req.specie, aspect(req)) > 0;
            }
            if (!added) continue;
            CollectionUtils.checkPartialRewards(player, collection);
            CollectionUtils.checkCollectionCompletion(player, collection);
        }
    }
}
