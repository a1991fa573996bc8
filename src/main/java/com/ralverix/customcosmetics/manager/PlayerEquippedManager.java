/*
 * Stores one row per player and cosmetic type, keyed by (uuid, type), so a player has at most one
 * stored cosmetic of each type. The table is created synchronously when the manager is built.
 * Reads and writes after that are queued on PlayerDataManager's single worker, so a set followed
 * by a remove for the same player runs in that order. Reads come back as a future, while writes
 * are fire-and-forget.
 */
package com.ralverix.customcosmetics.manager;

import com.ralverix.customconnectionsdb.maanager.DatabaseManager;
import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.enums.CosmeticType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * The cosmetic each player wears per type, kept in the shared database. Saves and loads run on the
 * PlayerDataManager's worker.
 */
public class PlayerEquippedManager {

    public PlayerEquippedManager(DatabaseManager db) {
        try (Connection connection = db.getConnection(); Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS customcosmetics_equipped (uuid VARCHAR(36) NOT NULL, type VARCHAR(16) NOT NULL, "
                    + "name VARCHAR(64) NOT NULL, PRIMARY KEY (uuid, type))");
        } catch (SQLException e) {
            throw new IllegalStateException("No se pudo crear la tabla customcosmetics_equipped", e);
        }
    }

    /** The names of the cosmetics the player wears, by type. */
    public CompletableFuture<Map<CosmeticType, String>> getAllEquipped(UUID uuid) {
        return Main.instance.playerDataManager.run(connection -> {
            Map<CosmeticType, String> equipped = new EnumMap<>(CosmeticType.class);
            try (PreparedStatement ps = connection.prepareStatement("SELECT type, name FROM customcosmetics_equipped WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                // Each row's type is turned back into a CosmeticType by name; a stored name that
                // is no CosmeticType makes the returned future complete exceptionally.
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) equipped.put(CosmeticType.valueOf(rs.getString(1)), rs.getString(2));
                }
            }
            return equipped;
        });
    }

    public void setEquipped(UUID uuid, CosmeticType type, String name) {
        // Works as an upsert: a clash on the (uuid, type) key replaces the name in the existing
        // row instead of adding a second row for that player and type.
        update("INSERT INTO customcosmetics_equipped (uuid, type, name) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE name = VALUES(name)",
                uuid.toString(), type.name(), name);
    }

    public void removeEquipped(UUID uuid, CosmeticType type) {
        update("DELETE FROM customcosmetics_equipped WHERE uuid = ? AND type = ?", uuid.toString(), type.name());
    }

    private static void update(String sql, String... params) {
        Main.instance.playerDataManager.run(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                // JDBC parameters are 1-based, so params[0] binds the first ?. The params must
                // follow the order of the ? marks in sql.
                for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
                return ps.executeUpdate();
            }
        });
    }
}
