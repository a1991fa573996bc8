/*
 * Loads and merges the emote tuning settings from JSON files under the Fabric config directory.
 * load reads the global emotes.json, writing DEFAULT there on first run. forAnimation then uses
 * that global config as the base for a per-emote file. fromJson is the single merge point: each
 * key present in a file replaces the base value, and each absent key keeps it, so per-emote files
 * only need the keys they change. Any parse or type error is caught by the two public loaders,
 * which then return their base config unchanged.
 */
package com.ralverix.hubextend.emote;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuración de los emotes, leída de config/hubextend/emotes.json. Cada
 * animación puede sobrescribir claves en config/hubextend/emotes/ajustes/{nombre}.json;
 * las claves que falten se heredan de la configuración global.
 */
public record EmoteFixConfig(
        boolean autoFix,
        float maxArcDegrees,
        float maxPathError,
        float maxBodyTwist,
        float maxBodyTilt,
        float durationSeconds,
        boolean firstPerson,
        String firstPersonAnimation,
        boolean fpvUsePosition,
        Set<String> vanillaBones,
        float releaseStillDegrees,
        boolean fixRotationOrder,
        float maxLimbTwist,
        Map<String, float[]> limbAdjust,
        // null = sin ítems en mano propios de la animación
        EmoteHands hands,
        // null = decide el marcador del animation.json (ver exactFor)
        Boolean blockbenchExact
) {
    /**
     * Baseline for the first-run file and for the global merge in load. Its values skip fromJson's
     * clamps, so maxLimbTwist stays -1 unless a file sets it.
     */
    public static final EmoteFixConfig DEFAULT = new EmoteFixConfig(false, 30.0f, 120.0f, 0.0f, 0.0f, 0.0f, false, "", false, Set.of(), 0.0f, true, -1.0f, Map.of(), null, null);

    /** Manda el blockbenchExact explícito; sin él, el marcador del animation.json. */
    public boolean exactFor(boolean hasMarker) {
        // An explicit true or false from any file overrides the marker; only a null that survived
        // every merge lets the marker decide.
        return blockbenchExact != null ? blockbenchExact : hasMarker;
    }

    // Alias aceptados para la clave de ítems en mano; se usa el primero presente.
    private static final String[] HANDS_KEYS = {"items_en_mano", "items_en_manos", "manos", "hands"};

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("hubextend").resolve("emotes.json");
    }

    /** Carpeta con los ajustes por animación; cada fichero lleva el nombre de su emote. */
    public static Path settingsDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("hubextend").resolve("emotes").resolve("ajustes");
    }

    /**
     * Lee emotes.json; si no existe, vuelca los valores por defecto. Si no se
     * puede leer, usa los valores por defecto.
     */
    public static EmoteFixConfig load() {
        // Any exception in the block, such as a missing parent folder, invalid JSON, a non-object
        // root or a wrongly typed value, ends in the catch and yields DEFAULT.
        Path path = file();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                // The generated file holds every key except items in hand, so users can see the
                // tunable names.
                Files.writeString(path, toJson(DEFAULT));
                return DEFAULT;
            }
            // DEFAULT is the merge base, so keys missing from emotes.json keep their default
            // values.
            return fromJson(JsonParser.parseString(Files.readString(path)).getAsJsonObject(), DEFAULT);
        } catch (Exception e) {
            EmoteRegistry.LOGGER.warn("[HubExtend] emotes.json ilegible, uso valores por defecto: {}", e.getMessage());
            return DEFAULT;
        }
    }

    /**
     * Mezcla los valores globales con el ajuste propio de {@code animation} si
     * lo tiene. Si el fichero no existe se crea vacío y se usan los globales;
     * solo las claves presentes sustituyen al valor global.
     */
    public static EmoteFixConfig forAnimation(String animation, EmoteFixConfig global) {
        // Lowercases the name and turns every character outside a-z, 0-9, '_', '.' and '-' into
        // '_'. For example, "Wave Hi!" becomes "wave_hi_.json".
        String safe = animation.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        Path path = settingsDir().resolve(safe + ".json");
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                // An empty object adds no overrides, so later runs merge to the same values as the
                // global config.
                Files.writeString(path, "{\n}\n");
                return global;
            }
            // The global config is the base here, so only keys written in the per-emote file
            // differ from it.
            return fromJson(JsonParser.parseString(Files.readString(path)).getAsJsonObject(), global);
        } catch (Exception e) {
            EmoteRegistry.LOGGER.warn("[HubExtend] ajustes/{}.json ilegible, uso los globales: {}", safe, e.getMessage());
            return global;
        }
    }

    /**
     * Writes limb adjustments in the same shape that limbAdjust reads back, so the file
     * round-trips.
     */
    private static String toJson(EmoteFixConfig config) {
        JsonObject root = new JsonObject();
        root.addProperty("auto_fix_rotations", config.autoFix());
        root.addProperty("max_path_error", config.maxPathError());
        root.addProperty("max_arc_degrees", config.maxArcDegrees());
        root.addProperty("max_body_twist", config.maxBodyTwist());
        root.addProperty("max_body_tilt", config.maxBodyTilt());
        root.addProperty("duracion_segundos", config.durationSeconds());
        root.addProperty("primera_persona", config.firstPerson());
        root.addProperty("animacion_primera_persona", config.firstPersonAnimation());
        root.addProperty("fpv_usar_posicion", config.fpvUsePosition());
        JsonArray libres = new JsonArray();
        for (String bone : config.vanillaBones()) libres.add(bone);
        root.add("huesos_a_vanilla", libres);
        root.addProperty("soltar_huesos_quietos", config.releaseStillDegrees());
        root.addProperty("orden_rotacion_mc", config.fixRotationOrder());
        root.addProperty("max_torsion_miembros", config.maxLimbTwist());
        // An explicit JSON null keeps the key visible in the file; fromJson treats null the same
        // as an absent key.
        if (config.blockbenchExact() != null) root.addProperty("blockbench_exacto", config.blockbenchExact());
        else root.add("blockbench_exacto", JsonNull.INSTANCE);
        JsonObject adj = new JsonObject();
        for (Map.Entry<String, float[]> e : config.limbAdjust().entrySet()) {
            float[] d = e.getValue();
            JsonObject v = new JsonObject();
            v.addProperty("x", d[0]);
            v.addProperty("y", d[1]);
            v.addProperty("z", d[2]);
            // The position object is written only when the array carries a non-zero position.
            // Arrays from limbAdjust always have six entries.
            if (d.length >= 6 && (d[3] != 0.0f || d[4] != 0.0f || d[5] != 0.0f)) {
                JsonObject p = new JsonObject();
                p.addProperty("x", d[3]);
                p.addProperty("y", d[4]);
                p.addProperty("z", d[5]);
                v.add("posicion", p);
            }
            adj.add(e.getKey(), v);
        }
        root.add("ajuste_miembros", adj);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    private static EmoteFixConfig fromJson(JsonObject root, EmoteFixConfig base) {
        // Lower bounds apply to both file and base values. For example, max_arc_degrees of 2
        // becomes 5, and max_path_error of 10 becomes 15. max_torsion_miembros is capped at 180
        // only when the file sets it, so an inherited -1 stays. A file-given first-person
        // animation name is lowercased. Present keys replace the base value whole, so a file's
        // huesos_a_vanilla or ajuste_miembros does not add to the base entries.
        return new EmoteFixConfig(
                root.has("auto_fix_rotations") ? root.get("auto_fix_rotations").getAsBoolean() : base.autoFix(),
                Math.max(5.0f, root.has("max_arc_degrees") ? root.get("max_arc_degrees").getAsFloat() : base.maxArcDegrees()),
                Math.max(15.0f, root.has("max_path_error") ? root.get("max_path_error").getAsFloat() : base.maxPathError()),
                Math.max(0.0f, root.has("max_body_twist") ? root.get("max_body_twist").getAsFloat() : base.maxBodyTwist()),
                Math.max(0.0f, root.has("max_body_tilt") ? root.get("max_body_tilt").getAsFloat() : base.maxBodyTilt()),
                Math.max(0.0f, root.has("duracion_segundos") ? root.get("duracion_segundos").getAsFloat() : base.durationSeconds()),
                root.has("primera_persona") ? root.get("primera_persona").getAsBoolean() : base.firstPerson(),
                root.has("animacion_primera_persona") ? root.get("animacion_primera_persona").getAsString().toLowerCase(Locale.ROOT) : base.firstPersonAnimation(),
                root.has("fpv_usar_posicion") ? root.get("fpv_usar_posicion").getAsBoolean() : base.fpvUsePosition(),
                root.has("huesos_a_vanilla") ? boneSet(root.get("huesos_a_vanilla")) : base.vanillaBones(),
                Math.max(0.0f, root.has("soltar_huesos_quietos") ? root.get("soltar_huesos_quietos").getAsFloat() : base.releaseStillDegrees()),
                root.has("orden_rotacion_mc") ? root.get("orden_rotacion_mc").getAsBoolean() : base.fixRotationOrder(),
                root.has("max_torsion_miembros") ? Math.min(180.0f, root.get("max_torsion_miembros").getAsFloat()) : base.maxLimbTwist(),
                root.has("ajuste_miembros") ? limbAdjust(root.getAsJsonObject("ajuste_miembros")) : base.limbAdjust(),
                hands(root, base),
                root.has("blockbench_exacto") && !root.get("blockbench_exacto").isJsonNull()
                        ? Boolean.valueOf(root.get("blockbench_exacto").getAsBoolean()) : base.blockbenchExact()
        );
    }

    /** «items_en_mano» con el alias que toque (ver HANDS_KEYS); sin clave, el valor de base. */
    private static EmoteHands hands(JsonObject root, EmoteFixConfig base) {
        // Aliases are tried in array order, and the first one present decides. Its parse result is
        // returned even when null, for example for a value that is not an object, which clears
        // hands inherited from the base.
        for (String key : HANDS_KEYS) {
            if (root.has(key)) return EmoteHands.parse(root.get(key),
                    message -> EmoteRegistry.LOGGER.warn("[HubExtend] {}", message));
        }
        return base.hands();
    }

    /** Acepta una lista de nombres de hueso o un solo nombre; los que no se reconocen se descartan. */
    private static Set<String> boneSet(JsonElement element) {
        Set<String> out = new LinkedHashSet<>();
        // A JSON null yields an empty set, so it clears the inherited bones rather than keeping
        // them.
        if (element == null || element.isJsonNull()) return out;
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                // getAsString throws for an object or array item, and the loader's catch then
                // falls back to the base config.
                String bone = normalizeBone(item.getAsString());
                // Unknown names are dropped without a warning. The plurals "arms" and "legs" are
                // kept as they are.
                if (bone != null) out.add(bone);
            }
        } else if (element.isJsonPrimitive()) {
            String bone = normalizeBone(element.getAsString());
            if (bone != null) out.add(bone);
        }
        return out;
    }

    /**
     * «ajuste_miembros»: objeto parte→{x,y,z} (o «torsion» en vez de y), con
     * posición opcional. Las claves que empiezan por «_» se ignoran.
     */
    private static Map<String, float[]> limbAdjust(JsonObject node) {
        Map<String, float[]> out = new LinkedHashMap<>();
        if (node == null) return out;
        for (String key : node.keySet()) {
            // Keys starting with '_' act as comment slots and are skipped without a warning.
            if (key.startsWith("_")) continue;
            String bone = normalizeBone(key);
            if (bone == null || !node.get(key).isJsonObject()) {
                EmoteRegistry.LOGGER.warn("[HubExtend] ajuste_miembros: '{}' no es una parte del jugador (head, body, right_arm, left_arm, right_leg, left_leg) o su valor no es un objeto: se ignora.", key);
                continue;
            }
            // The plurals are rejected here because each adjustment targets a single limb.
            if (bone.equals("arms") || bone.equals("legs")) {
                EmoteRegistry.LOGGER.warn("[HubExtend] ajuste_miembros: '{}' no vale aquí, pon cada lado por separado ({}): se ignora.", key, bone.equals("arms") ? "right_arm y left_arm" : "right_leg y left_leg");
                continue;
            }
            JsonObject v = node.getAsJsonObject(key);
            // "torsion" takes priority over "y" when both are present. A missing axis becomes 0.
            float y = v.has("torsion") ? v.get("torsion").getAsFloat() : (v.has("y") ? v.get("y").getAsFloat() : 0.0f);
            float[] position = limbPosition(v);
            // Layout is rotation x, y, z then position x, y, z. toJson relies on this order when
            // writing "posicion".
            out.put(bone, new float[] {v.has("x") ? v.get("x").getAsFloat() : 0.0f, y,
                    v.has("z") ? v.get("z").getAsFloat() : 0.0f, position[0], position[1], position[2]});
        }
        return out;
    }

    /**
     * «posicion», «position» o «pos» del miembro, como objeto {x,y,z} o arreglo
     * de tres números. Sin la clave, 0 en los tres ejes.
     */
    private static float[] limbPosition(JsonObject limb) {
        float[] out = new float[3];
        for (String key : limb.keySet()) {
            // Lowercasing first turns 'Ó' into 'ó', so "Posición", "POSICION" and "pos" all match.
            String k = key.toLowerCase(Locale.ROOT).replace('ó', 'o');
            if (k.equals("posicion") || k.equals("position") || k.equals("pos")) {
                JsonElement element = limb.get(key);
                if (element.isJsonObject()) {
                    JsonObject p = element.getAsJsonObject();
                    out[0] = p.has("x") ? p.get("x").getAsFloat() : 0.0f;
                    out[1] = p.has("y") ? p.get("y").getAsFloat() : 0.0f;
                    out[2] = p.has("z") ? p.get("z").getAsFloat() : 0.0f;
                } else if (element.isJsonArray() && element.getAsJsonArray().size() >= 3) {
                    JsonArray p = element.getAsJsonArray();
                    out[0] = p.get(0).getAsFloat();
                    out[1] = p.get(1).getAsFloat();
                    out[2] = p.get(2).getAsFloat();
                }
                // The first matching key ends the search, so later aliases in the same object are
                // ignored.
                return out;
            }
        }
        return out;
    }

    private static String normalizeBone(String raw) {
        if (raw == null) return null;
        // Removing every non-letter lets "Right_Arm", "right-arm" and "Brazo Derecho" reduce to
        // "rightarm" or "brazoderecho" before matching. Accented letters are also removed.
        String key = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        return switch (key) {
            case "head", "cabeza" -> "head";
            case "body", "torso", "cuerpo", "pecho" -> "body";
            case "rightarm", "brazoderecho", "brazoder" -> "right_arm";
            case "leftarm", "brazoizquierdo", "brazoizq" -> "left_arm";
            case "rightleg", "piernaderecha", "piernader" -> "right_leg";
            case "leftleg", "piernaizquierda", "piernaizq" -> "left_leg";
            // Plurales: valen en huesos_a_vanilla, pero ajuste_miembros los rechaza.
            case "arms", "brazos" -> "arms";
            case "legs", "piernas" -> "legs";
            // null tells callers the name is unknown. boneSet drops it, and limbAdjust logs a
            // warning.
            default -> null;
        };
    }
}
