package com.ralverix.hubextend.cosmeticv2;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Holds the per-slot allowed item keys and transforms read from cosmeticsv2.json. All state is
 * static and is rebuilt only by load().
 */
public final class CosmeticV2Config {

    /**
     * Item keys are lowercase, as "minecraft:x" or "minecraft:x#cmd". An entry "*" accepts every
     * item.
     */
    private static final Map<CosmeticV2Slot, Set<String>> ITEMS = new EnumMap<>(CosmeticV2Slot.class);
    private static final Map<CosmeticV2Slot, CosmeticV2Transform> TRANSFORMS = new EnumMap<>(CosmeticV2Slot.class);
    /** Overrides por identificador: identificador -> (clave de item, transform). */
    private static final Map<String, Map.Entry<String, CosmeticV2Transform>> OVERRIDES = new LinkedHashMap<>();
    /** Lookup de transform por clave de item. */
    private static final Map<String, CosmeticV2Transform> BY_ITEM = new LinkedHashMap<>();
    /** Items que cada override AGREGA a un slot (sin reemplazar la lista base). */
    private static final Map<CosmeticV2Slot, Set<String>> OVERRIDE_SLOT_ITEMS = new EnumMap<>(CosmeticV2Slot.class);

    private CosmeticV2Config() {
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("hubextend").resolve("cosmeticsv2.json");
    }

    /**
     * Defaults are seeded before the file is read, so a missing or unreadable file leaves every
     * slot accepting "*" with its default transform. Synchronized with addOverride and
     * setOverrideValues, which rewrite the same file.
     */
    public static synchronized void load() {
        ITEMS.clear();
        TRANSFORMS.clear();
        OVERRIDES.clear();
        BY_ITEM.clear();
        OVERRIDE_SLOT_ITEMS.clear();
        for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
            // defaults en memoria: TODOS los items para cada slot, sin override de transform
            ITEMS.put(slot, Set.of("*"));
            TRANSFORMS.put(slot, CosmeticV2Transform.defaultFor(slot));
            // Every slot needs its set before loadOverrides runs, because that method calls
            // get(slot).add with no null check.
            OVERRIDE_SLOT_ITEMS.put(slot, new HashSet<>());
        }

        try {
            Path path = file();
            if (!Files.exists(path)) {
                writeDefault(path);
                // On first run the written file equals the seeded defaults, so nothing more needs
                // reading.
                return;
            }
            JsonObject root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();

            // This can run before fillMissing because fillMissing only adds slot sections and
            // never touches "overrides".
            loadOverrides(root);

            // completa el JSON con las secciones (slots) que falten + sus items/transform por defecto
            if (fillMissing(root, path)) {
                // The file is re-read only when the rewrite succeeded. If the write failed,
                // fillMissing has still added the sections to root in place.
                root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            }

            for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
                if (!root.has(slot.key)) {
                    continue;
                }
                JsonObject section = root.getAsJsonObject(slot.key);
                // With no "items" key the slot keeps "*". An empty array gives an empty set, so
                // only items added by overrides are allowed.
                if (section.has("items")) {
                    Set<String> ids = new HashSet<>();
                    for (JsonElement e : section.getAsJsonArray("items")) {
                        // Lowercased to match keyOf, which lowercases the registry id.
                        ids.add(e.getAsString().toLowerCase(Locale.ROOT));
                    }
                    ITEMS.put(slot, ids);
                }
                // If a section is not a JSON object, the exception reaches the outer catch. Slots
                // after it keep their defaults.
                TRANSFORMS.put(slot, readTransform(section, CosmeticV2Transform.defaultFor(slot)));
            }
        } catch (Exception e) {
            System.err.println("[CosmeticsV2] Config ilegible (uso defaults): " + e.getMessage());
        }
    }

    /** Lee un transform de un objeto JSON, usando {@code base} para los campos ausentes. */
    private static CosmeticV2Transform readTransform(JsonObject json, CosmeticV2Transform base) {
        // Each triple falls back as a whole when the array is missing, shorter than 3 or
        // non-numeric. Entries past the third are ignored.
        float[] off = floats(json, "offset", new float[]{base.x(), base.y(), base.z()});
        float[] rot = floats(json, "rotation", new float[]{base.rotX(), base.rotY(), base.rotZ()});
        float[] anchor = floats(json, "anchor", new float[]{base.anchorX(), base.anchorY(), base.anchorZ()});
        float scale = number(json, "scale", base.scale());
        float length = number(json, "stringLength", base.stringLength());
        float sway = number(json, "sway", base.sway());
        // A non-boolean "string" throws here, unlike number() and floats(). The exception goes to
        // the caller.
        boolean string = json.has("string") ? json.get("string").getAsBoolean() : base.string();
        // Length and sway are clamped at zero; for example stringLength -2 becomes 0. Scale is not
        // clamped.
        return new CosmeticV2Transform(off[0], off[1], off[2], rot[0], rot[1], rot[2],
                scale, string, Math.max(0f, length), anchor[0], anchor[1], anchor[2], Math.max(0f, sway));
    }

    private static float number(JsonObject json, String key, float fallback) {
        try {
            return json.has(key) ? json.get(key).getAsFloat() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Agrega al JSON las secciones (slots) que falten, con sus items y transform por defecto.
     * Devuelve {@code true} si lo modificó (y lo reescribió).
     */
    private static boolean fillMissing(JsonObject root, Path path) {
        boolean changed = false;
        for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
            if (!root.has(slot.key)) {
                root.add(slot.key, sectionOf(slot));
                changed = true;
                System.out.println("[CosmeticsV2] Falta la seccion '" + slot.key
                        + "' en el config: se agrego con los valores por defecto.");
            }
        }
        if (!changed) {
            return false;
        }
        try {
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
            return true;
        } catch (Exception e) {
            System.err.println("[CosmeticsV2] No se pudo completar el config: " + e.getMessage());
            return false;
        }
    }

    /** Construye el objeto JSON por defecto de un slot (items + transform). */
    private static JsonObject sectionOf(CosmeticV2Slot slot) {
        CosmeticV2Transform base = CosmeticV2Transform.defaultFor(slot);
        JsonObject section = new JsonObject();
        JsonArray items = new JsonArray();
        items.add("*");
        section.add("items", items);
        JsonArray off = new JsonArray();
        off.add(base.x());
        off.add(base.y());
        off.add(base.z());
        section.add("offset", off);
        JsonArray rot = new JsonArray();
        rot.add(base.rotX());
        rot.add(base.rotY());
        rot.add(base.rotZ());
        section.add("rotation", rot);
        section.addProperty("scale", base.scale());
        // Only balloon sections get the string keys. Other slots pick those fields up from
        // defaultFor when read.
        if (slot == CosmeticV2Slot.BALLOON) {
            section.addProperty("string", base.string());
            section.addProperty("stringLength", base.stringLength());
            JsonArray anchor = new JsonArray();
            anchor.add(base.anchorX());
            anchor.add(base.anchorY());
            anchor.add(base.anchorZ());
            section.add("anchor", anchor);
            section.addProperty("sway", base.sway());
        }
        return section;
    }

    /**
     * Each entry has its own try, so a malformed override drops only itself. Identifiers are
     * lowercased, so entries differing only by case collapse and the later one wins. Two overrides
     * with the same item key leave the later transform in BY_ITEM.
     */
    private static void loadOverrides(JsonObject root) {
        if (!root.has("overrides")) {
            return;
        }
        try {
            JsonObject section = root.getAsJsonObject("overrides");
            for (String identifier : section.keySet()) {
                try {
                    JsonObject entry = section.getAsJsonObject(identifier);
                    String itemKey = entry.get("item").getAsString().toLowerCase(Locale.ROOT);
                    // An item that already carries "#" keeps its own cmd, and "cmd" is ignored.
                    // For example, item "minecraft:paper" with cmd 12 becomes
                    // "minecraft:paper#12".
                    if (entry.has("cmd") && !itemKey.contains("#")) {
                        // Solo si la clave genérica NO trae CMD (override para un CMD específico).
                        itemKey = itemKey + "#" + entry.get("cmd").getAsInt();
                    }
                    // Missing fields fall back to DEFAULT, not to the slot's default, even when
                    // "slot" is given.
                    CosmeticV2Transform transform = readTransform(entry, CosmeticV2Transform.DEFAULT);
                    OVERRIDES.put(identifier.toLowerCase(Locale.ROOT), Map.entry(itemKey, transform));
                    BY_ITEM.put(itemKey, transform);
                    if (entry.has("slot")) {
                        // An unknown slot is only logged. The transform stays registered in
                        // BY_ITEM.
                        CosmeticV2Slot slot = CosmeticV2Slot.byKey(entry.get("slot").getAsString());
                        if (slot != null) {
                            OVERRIDE_SLOT_ITEMS.get(slot).add(itemKey);
                        } else {
                            System.err.println("[CosmeticsV2] Override '" + identifier + "': slot desconocido '" + entry.get("slot").getAsString() + "'");
                        }
                    }
                } catch (Exception e) {
                    System.err.println("[CosmeticsV2] Override ilegible '" + identifier + "': " + e.getMessage());
                }
            }
        } catch (Exception e) {
            System.err.println("[CosmeticsV2] Sección overrides ilegible: " + e.getMessage());
        }
    }

    /** Clave de item = "minecraft:X" o "minecraft:X#cmd". */
    public static String keyOf(class_1799 stack) {
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT);
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        return cmd != null ? id + "#" + cmd.comp_2382() : id;
    }

    /**
     * Used as a second lookup so an entry without "#" matches stacks carrying any cmd.
     */
    private static String idOf(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT);
    }

    private static float[] floats(JsonObject section, String key, float[] fallback) {
        try {
            JsonArray arr = section.getAsJsonArray(key);
            return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Writes every slot section but no "overrides". Errors go to the caller.
     */
    private static void writeDefault(Path path) throws Exception {
        Files.createDirectories(path.getParent());
        JsonObject root = new JsonObject();
        for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
            root.add(slot.key, sectionOf(slot));
        }
        Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        System.out.println("[CosmeticsV2] Config por defecto creado: " + path);
    }

    /**
     * CLIENTE. Permite un item en el slot si su identificador O su clave (id#cmd) está en la lista.
     * Si la lista contiene "*", acepta todo.
     *
     * <p>La lista viene del servidor ({@link #setSynced}) si ya llegó; si no, se usa la del config
     * local (items base + overrides).
     */
    public static boolean allowed(CosmeticV2Slot slot, class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        // SYNCED is read once so a concurrent setSynced cannot switch maps mid-check.
        Map<CosmeticV2Slot, Set<String>> synced = SYNCED;
        Set<String> ids;
        if (synced != null) {
            // A slot missing from the synced map allows nothing.
            ids = synced.getOrDefault(slot, Set.of());
        } else {
            // fallback: items base del slot en el config local + los agregados por overrides
            ids = new HashSet<>(ITEMS.getOrDefault(slot, Set.of()));
            ids.addAll(OVERRIDE_SLOT_ITEMS.getOrDefault(slot, Set.of()));
        }
        if (ids.contains("*")) {
            return true;
        }
        return ids.contains(keyOf(stack)) || ids.contains(idOf(stack));
    }

    /** Items asignados a un slot (config base + overrides) para el sync al cliente. */
    public static List<String> itemsList(CosmeticV2Slot slot) {
        // The order is unspecified (HashSet). The returned list is immutable.
        Set<String> union = new HashSet<>(ITEMS.getOrDefault(slot, Set.of("*")));
        union.addAll(OVERRIDE_SLOT_ITEMS.getOrDefault(slot, Set.of()));
        return List.copyOf(union);
    }

    /**
     * CLIENTE. Listas de items permitidos por slot recibidas del servidor. Si están presentes,
     * tienen prioridad sobre el config local en allowed().
     */
    private static volatile Map<CosmeticV2Slot, Set<String>> SYNCED = null;

    /** CLIENTE. Recibe las listas permitidas del servidor. */
    public static void setSynced(Map<CosmeticV2Slot, Set<String>> synced) {
        // The map is stored as passed, so the caller must not mutate it afterwards.
        SYNCED = synced;
    }

    /** Transforms por item (clave {@code id} o {@code id#cmd} → transform). Para el sync al cliente. */
    public static Map<String, CosmeticV2Transform> overridesByItem() {
        return Map.copyOf(BY_ITEM);
    }

    /** Transform del override del item (claves id#cmd / id); si no hay, el transform del slot. */
    public static CosmeticV2Transform transformFor(CosmeticV2Slot slot, class_1799 stack) {
        // The id#cmd key is checked before the plain id, so an override for a specific cmd beats a
        // generic one.
        if (stack != null && !stack.method_7960()) {
            CosmeticV2Transform override = BY_ITEM.get(keyOf(stack));
            if (override == null) {
                override = BY_ITEM.get(idOf(stack));
            }
            if (override != null) {
                return override;
            }
        }
        return transform(slot);
    }

    /**
     * Agrega (o actualiza) un override por identificador en el config. Lo persiste en el JSON
     * con transform por defecto para que puedas editar offset/rotation después.
     */
    public static synchronized boolean addOverride(String identifier, String itemId, Integer cmd, String slotKey) throws Exception {
        Path path = file();
        JsonObject root;
        if (Files.exists(path)) {
            root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        } else {
            // A missing file gets the full defaults first, so the slot sections survive alongside
            // the new override.
            writeDefault(path);
            root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        }
        if (!root.has("overrides")) {
            root.add("overrides", new JsonObject());
        }
        JsonObject overrides = root.getAsJsonObject("overrides");
        String key = keyOf(overrides, identifier.toLowerCase(Locale.ROOT));
        boolean created = !overrides.has(key);
        JsonObject entry;
        if (created) {
            entry = new JsonObject();
            JsonArray off = new JsonArray(); off.add(0.0); off.add(0.0); off.add(0.3);
            entry.add("offset", off);
            JsonArray rot = new JsonArray(); rot.add(5.0); rot.add(0.0); rot.add(180.0);
            entry.add("rotation", rot);
            entry.addProperty("scale", 1.0);
        } else {
            entry = overrides.getAsJsonObject(key);
        }
        entry.addProperty("item", itemId.toLowerCase(Locale.ROOT));
        if (cmd != null) {
            entry.addProperty("cmd", cmd);
        } else {
            entry.remove("cmd");
        }
        if (slotKey != null) {
            entry.addProperty("slot", slotKey.toLowerCase(Locale.ROOT));
        }
        overrides.add(key, entry);
        Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        return created;
    }

    /** Actualiza valores de un override existente en el config. */
    public static synchronized boolean setOverrideValues(String identifier, String key, float[] values) throws Exception {
        Path path = file();
        if (!Files.exists(path)) return false;
        JsonObject root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        if (!root.has("overrides")) return false;
        JsonObject overrides = root.getAsJsonObject("overrides");
        String id = keyOf(overrides, identifier.toLowerCase(Locale.ROOT));
        if (!overrides.has(id)) return false;
        JsonObject entry = overrides.getAsJsonObject(id);
        if (key.equals("scale")) {
            entry.addProperty("scale", values[0]);
        } else {
            JsonArray arr = new JsonArray();
            for (float v : values) arr.add(v);
            entry.add(key, arr);
        }
        Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        return true;
    }

    /** The key of the override named {@code id} in any case, the last one as loading does; else {@code id}. */
    private static String keyOf(JsonObject overrides, String id) {
        String match = id;
        for (String k : overrides.keySet()) {
            if (k.toLowerCase(Locale.ROOT).equals(id)) match = k;
        }
        return match;
    }

    public static CosmeticV2Transform transform(CosmeticV2Slot slot) {
        // The fallback covers calls made before the first load().
        return TRANSFORMS.getOrDefault(slot, CosmeticV2Transform.defaultFor(slot));
    }
}
