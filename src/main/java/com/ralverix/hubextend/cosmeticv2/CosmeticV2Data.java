/*
 * Stores each player's cosmetic slot items in a shared SQL database, with one row per (uuid, slot)
 * holding the item encoded as JSON text. ensureTable creates the table first. load starts every
 * slot empty and then fills the slots that have rows. save either deletes a slot's row or upserts
 * its JSON. toJson and fromJson convert between stacks and JSON through the stack codec and
 * registry-aware ops, returning null or an empty stack instead of throwing. Each public method
 * returns quietly when SharedDb reports no database.
 */
package com.ralverix.hubextend.cosmeticv2;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.ralverix.hubextend.utils.SharedDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_7225;

/**
 * Persistencia de los cosmeticsv2 en MySQL compartido. Un slot por fila serializado a JSON del
 * ItemStack con el codec vanilla, o la fila se BORRA cuando el slot queda vacío.
 * Tabla: {@code hubextend_cosmeticsv2}.
 */
public final class CosmeticV2Data {

    static final String TABLE = "hubextend_cosmeticsv2";

    private CosmeticV2Data() {
    }

    /** Crea la tabla si no existe. No-op sin DB; el mod sigue sin persistencia. */
    public static void ensureTable() {
        if (!SharedDb.available()) {
            System.err.println("[CosmeticsV2] DB compartido no disponible; cosméticos NO persistirán.");
            return;
        }
        // The composite primary key (uuid, slot) allows at most one row per player slot, which the
        // ON DUPLICATE KEY upsert in save depends on; slot keys must fit in 16 characters.
        String q = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "uuid VARCHAR(36) NOT NULL,"
                + "slot VARCHAR(16) NOT NULL,"
                + "item MEDIUMTEXT,"
                + "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,"
                + "PRIMARY KEY (uuid, slot)"
                + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
        try (Connection c = SharedDb.connection();
             Statement st = c.createStatement()) {
            st.executeUpdate(q);
            System.out.println("[CosmeticsV2] Tabla '" + TABLE + "' verificada/creada.");
        } catch (Exception e) {
            System.err.println("[CosmeticsV2] Error creando tabla: " + e.getMessage());
        }
    }

    /** Lee todos los slots del jugador; slots sin fila quedan vacíos. Sin DB → todo vacío. */
    public static Map<CosmeticV2Slot, class_1799> load(UUID uuid, class_7225.class_7874 registries) {
        Map<CosmeticV2Slot, class_1799> result = new EnumMap<>(CosmeticV2Slot.class);
        // Pre-filling gives every slot an entry, so callers never see a missing key; this
        // all-empty map is also what comes back when the database is unavailable.
        for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
            result.put(slot, class_1799.field_8037);
        }
        if (!SharedDb.available()) {
            return result;
        }
        String q = "SELECT slot, item FROM " + TABLE + " WHERE uuid = ?";
        try (Connection c = SharedDb.connection();
             PreparedStatement st = c.prepareStatement(q)) {
            st.setString(1, uuid.toString());
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // Rows whose slot text matches no current slot key are skipped, so obsolete
                    // rows stay in the table but are ignored.
                    CosmeticV2Slot slot = CosmeticV2Slot.byKey(rs.getString(1));
                    if (slot == null) {
                        continue;
                    }
                    // A row that fails to decode becomes an empty stack instead of stopping the
                    // loop over the remaining rows.
                    result.put(slot, fromJson(rs.getString(2), registries));
                }
            }
        } catch (Exception e) {
            // On an SQL error, slots read before the failure keep their items and the rest stay
            // empty.
            System.err.println("[CosmeticsV2] Error leyendo " + uuid + ": " + e.getMessage());
        }
        return result;
    }

    /** Persiste un slot: vacío ⇒ DELETE; con ítem ⇒ upsert del JSON. Errores logueados, sin rethrow. */
    public static void save(UUID uuid, CosmeticV2Slot slot, class_1799 stack, class_7225.class_7874 registries) {
        if (!SharedDb.available()) {
            return;
        }
        try (Connection c = SharedDb.connection()) {
            // A null or empty stack deletes the row, so the table holds only occupied slots and
            // load's pre-fill supplies the empty ones.
            if (stack == null || stack.method_7960()) {
                try (PreparedStatement st = c.prepareStatement(
                        "DELETE FROM " + TABLE + " WHERE uuid = ? AND slot = ?")) {
                    st.setString(1, uuid.toString());
                    st.setString(2, slot.key);
                    st.executeUpdate();
                }
                return;
            }
            String json = toJson(stack, registries);
            if (json == null) {
                return; // encode falló: no pisar el valor previo
            }
            // VALUES(item) refers to the row being inserted, so saving an occupied slot again
            // replaces its JSON, and the column definition refreshes updated_at.
            try (PreparedStatement st = c.prepareStatement(
                    "INSERT INTO " + TABLE + " (uuid, slot, item) VALUES (?, ?, ?) "
                            + "ON DUPLICATE KEY UPDATE item = VALUES(item)")) {
                st.setString(1, uuid.toString());
                st.setString(2, slot.key);
                st.setString(3, json);
                st.executeUpdate();
            }
        } catch (Exception e) {
            System.err.println("[CosmeticsV2] Error guardando " + uuid + "/" + slot.key + ": " + e.getMessage());
        }
    }

    static String toJson(class_1799 stack, class_7225.class_7874 registries) {
        try {
            // The JSON ops are wrapped with the registries before encoding; a codec error gives an
            // empty result and so null, which save treats as "keep the stored value".
            return class_1799.field_49266.encodeStart(registries.method_57093(JsonOps.INSTANCE), stack)
                    .result().map(JsonElement::toString).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    static class_1799 fromJson(String json, class_7225.class_7874 registries) {
        // Null or blank text means there is no item, so the slot stays empty without parsing.
        if (json == null || json.isBlank()) {
            return class_1799.field_8037;
        }
        try {
            return class_1799.field_49266.parse(registries.method_57093(JsonOps.INSTANCE),
                            JsonParser.parseString(json))
                    .result().orElse(class_1799.field_8037);
        } catch (Exception e) {
            // JSON ilegible: el slot queda vacío
            return class_1799.field_8037;
        }
    }
}
