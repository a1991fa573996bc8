package com.ralverix.hubextend.client.armor3d;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralverix.hubextend.emote.EmoteAnimation;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1921;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * {@code Armor3DModels} — registro de armor3d y almacén de modelos.
 *
 * <p>{@code assets/hubextend/armor3d/registry2.json} dice qué item (id + custom_model_data) se
 * dibuja con qué modelo y qué pieza:</p>
 * <pre>
 * { "uv_mode": "blockbench",
 *   "entries": {
 *     "minecraft:diamond_helmet#1001": { "model": "corona", "piece": "helmet", "hide_layer": true },
 *     "minecraft:paper#12": { "model": "mochila", "piece": "back", "offset": [0, 2, 0] } } }
 * </pre>
 * <p>La pieza decide quién la busca: helmet/chestplate/leggings/boots en su ranura de armadura,
 * back en la mano (se dibuja en la espalda) y en los cosméticos, held como arma en la mano;
 * back y held también en el suelo. Cada modelo nombrado se carga con {@link BBModelLoader}.
 * Encima del registry van los ajustes en vivo de {@code /armor3d ajustar}.</p>
 */
@Environment(EnvType.CLIENT)
public final class Armor3DModels {

    private Armor3DModels() {}

    /** Piezas dibujadas (por llamada al renderer) y fallos de dibujo, para los diagnósticos. */
    public static final AtomicInteger DRAWN = new AtomicInteger();
    public static final AtomicInteger FAILED = new AtomicInteger();

    private static final List<String> PIECES = List.of("helmet", "chestplate", "leggings", "boots", "back", "held");

    private static Map<String, Entry> registry = Map.of();
    /** El JSON de cada entrada tal cual, para fieldsOf y lineFor. */
    private static Map<String, JsonObject> raw = Map.of();
    private static Map<String, Model> models = Map.of();
    private static List<String> warnings = List.of();
    private static Map<String, String> broken = Map.of();
    private static final Map<String, Transform> LIVE = new LinkedHashMap<>();
    private static BBFaces.UvMode packUv = BBFaces.UvMode.LEGACY;
    @Nullable private static BBFaces.UvMode uvOverride;
    /** El último gestor de recursos, para recargar al cambiar el modo de UV. */
    @Nullable private static class_3300 manager;
    private static int generation;

    // ---------------------------------------------------------------- carga

    /** Relee el registry2 y todos sus modelos; los modelos anteriores se descartan. */
    public static void reload(class_3300 mgr) {
        manager = mgr;
        Map<String, Entry> reg = new LinkedHashMap<>();
        Map<String, JsonObject> rawNew = new LinkedHashMap<>();
        List<String> warn = new ArrayList<>();
        BBFaces.UvMode pack = BBFaces.UvMode.LEGACY;
        var res = mgr.method_14486(Armor3DAssets.resolve(mgr, "armor3d/registry2.json"));
        if (res.isEmpty()) {
            System.out.println("[hubextend/armor3d] ningun pack activo trae armor3d/registry2.json");
        } else {
            try (var in = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
                if (root.has("uv_mode")) {
                    BBFaces.UvMode m = BBFaces.UvMode.parse(root.get("uv_mode").getAsString());
                    if (m != null) pack = m;
                    else warn(warn, "uv_mode desconocido: " + root.get("uv_mode") + " (se usa legacy)");
                }
                JsonObject entries = root.has("entries") ? root.getAsJsonObject("entries") : new JsonObject();
                for (String key : entries.keySet()) {
                    // One bad entry is reported and skipped; the rest of the registry still loads.
                    try {
                        Entry e = parse(key, entries.getAsJsonObject(key), warn);
                        if (e == null) continue;
                        reg.put(key, e);
                        rawNew.put(key, entries.getAsJsonObject(key));
                    } catch (Exception ex) {
                        warn(warn, key + ": entrada ilegible (" + ex.getMessage() + ")");
                    }
                }
            } catch (Exception ex) {
                warn(warn, "registry2.json ilegible: " + ex);
            }
        }

        // Textures of the previous models go before the new ones register theirs.
        AnimatedBBTexture.clear();
        BBFaces.UvMode mode = uvOverride != null ? uvOverride : pack;
        Map<String, Model> loaded = new LinkedHashMap<>();
        Map<String, String> bad = new LinkedHashMap<>();
        for (Entry e : reg.values()) {
            String id = e.model();
            if (loaded.containsKey(id) || bad.containsKey(id)) continue;
            if (!BBModelLoader.exists(mgr, id)) {
                bad.put(id, "no existe armor3d/" + id + ".bbmodel");
                continue;
            }
            try {
                loaded.put(id, BBModelLoader.load(mgr, id, mode));
            } catch (Throwable t) {
                bad.put(id, t.toString());
            }
        }
        for (Map.Entry<String, String> b : bad.entrySet()) warn(warn, "modelo " + b.getKey() + " roto: " + b.getValue());

        registry = reg;
        raw = rawNew;
        models = loaded;
        broken = bad;
        warnings = warn;
        packUv = pack;
        Armor3DRenderer.clearGroundCache();
        generation++;
        System.out.println("[hubextend/armor3d] " + reg.size() + " registros, " + loaded.size() + " modelos, "
                + bad.size() + " rotos, uv " + mode.key + (uvOverride != null ? " (forzado)" : ""));
    }

    private static void warn(List<String> out, String line) {
        out.add(line);
        System.out.println("[hubextend/armor3d] aviso: " + line);
    }

    /** Una entrada del registry2; null (con aviso) si le falta el modelo o la pieza no existe. */
    @Nullable
    private static Entry parse(String key, JsonObject o, List<String> warn) {
        // Keys are "<item id>#<custom_model_data>", as the lookups build them.
        if (!key.matches("[a-z0-9_.-]+:[a-z0-9_./-]+#-?\\d+")) {
            warn(warn, key + ": la clave debe ser <namespace:item>#<custom_model_data>");
        }
        String model = str(o, "model");
        String piece = str(o, "piece");
        if (model == null || model.isBlank()) {
            warn(warn, key + ": sin \"model\", se ignora");
            return null;
        }
        if (piece == null || !PIECES.contains(piece)) {
            warn(warn, key + ": \"piece\" debe ser una de " + PIECES + ", se ignora");
            return null;
        }
        Transform t = null;
        if (o.has("offset") || o.has("rotation") || o.has("scale") || o.has("pivot")) {
            float[] scale = Transform.IDENTITY.scale();
            if (o.has("scale")) {
                JsonElement s = o.get("scale");
                // A single number scales all three axes.
                scale = s.isJsonArray() ? vec(o, "scale") : new float[]{s.getAsFloat(), s.getAsFloat(), s.getAsFloat()};
            }
            t = new Transform(o.has("offset") ? vec(o, "offset") : Transform.IDENTITY.offset(),
                    o.has("rotation") ? vec(o, "rotation") : Transform.IDENTITY.rotation(), scale, vec(o, "pivot"));
        }
        // "hide" is the short form of hide_layer.
        return new Entry(model, piece, bool(o, "replace", true), bool(o, "hide_layer", bool(o, "hide", false)),
                bool(o, "hide_skin", false), t, vec(o, "grip"), vec(o, "rot"), vec(o, "hand_offset"),
                vec(o, "fp_offset"), vec(o, "fp_rot"), vec(o, "emote_offset"), vec(o, "emote_rot"), str(o, "pose"),
                num(o, "tilt"), num(o, "fp_scale"), num(o, "emote_scale"), num(o, "ground_scale"));
    }

    @Nullable
    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String k, boolean def) {
        return o.has(k) ? o.get(k).getAsBoolean() : def;
    }

    @Nullable
    private static Float num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsFloat() : null;
    }

    /** Tres floats de un array ({@code null} si falta el campo); los que falten valen 0. */
    private static float @Nullable [] vec(JsonObject o, String k) {
        if (!o.has(k)) return null;
        JsonArray a = o.getAsJsonArray(k);
        float[] out = new float[3];
        for (int i = 0; i < 3 && i < a.size(); i++) out[i] = a.get(i).getAsFloat();
        return out;
    }

    // ---------------------------------------------------------------- búsquedas

    /** Pieza de armadura de la ranura {@code slot}. */
    public static @Nullable Entry lookup(String itemId, int cmd, class_1304 slot) {
        String piece = slot == class_1304.field_6169 ? "helmet" : slot == class_1304.field_6174 ? "chestplate"
                : slot == class_1304.field_6172 ? "leggings" : slot == class_1304.field_6166 ? "boots" : null;
        return withPiece(itemId, cmd, piece, null);
    }

    /** Item de mano (o cosmético) que se dibuja en la espalda: pieza back. */
    public static @Nullable Entry lookupHand(String itemId, int cmd) {
        return withPiece(itemId, cmd, "back", null);
    }

    /** Arma en la mano: pieza held. */
    public static @Nullable Entry lookupHeld(String itemId, int cmd) {
        return withPiece(itemId, cmd, "held", null);
    }

    /** Item suelto en el suelo: piezas back y held (las de armadura no). */
    public static @Nullable Entry lookupGround(String itemId, int cmd) {
        return withPiece(itemId, cmd, "back", "held");
    }

    /** Cualquier entrada del item, sea cual sea su pieza. */
    public static @Nullable Entry lookupAny(String itemId, int cmd) {
        return get(itemId + "#" + cmd);
    }

    @Nullable
    private static Entry withPiece(String itemId, int cmd, @Nullable String piece, @Nullable String or) {
        Entry e = get(itemId + "#" + cmd);
        return e != null && (e.piece().equals(piece) || e.piece().equals(or)) ? e : null;
    }

    /** La entrada con su ajuste en vivo, si lo hay, en lugar del transform del registry. */
    @Nullable
    private static Entry get(String key) {
        Entry e = registry.get(key);
        Transform live = e == null ? null : LIVE.get(key);
        return live == null ? e : e.withTransform(live);
    }

    /** El modelo cargado, o null si falta o está roto. */
    public static @Nullable Model model(String id) {
        return models.get(id);
    }

    // ---------------------------------------------------------------- vistas y diagnóstico

    public static Map<String, Entry> registryView() { return Collections.unmodifiableMap(registry); }

    public static Map<String, Model> modelsView() { return Collections.unmodifiableMap(models); }

    public static Map<String, Transform> liveView() { return Collections.unmodifiableMap(LIVE); }

    public static List<String> warnings() { return Collections.unmodifiableList(warnings); }

    /** Modelos que no cargaron: id → motivo. */
    public static Map<String, String> brokenModels() { return Collections.unmodifiableMap(broken); }

    /** Campos escritos en la entrada {@code key} del registry2 (vacío si no existe). */
    public static Set<String> fieldsOf(String key) {
        JsonObject o = raw.get(key);
        return o == null ? Set.of() : new LinkedHashSet<>(o.keySet());
    }

    /** Cambia cada recarga (y cada ajuste en vivo), para invalidar lo cacheado por modelo. */
    public static int generation() { return generation; }

    // ---------------------------------------------------------------- uv

    /** Modo de UV forzado en este cliente, o null (manda el del pack). */
    public static @Nullable BBFaces.UvMode uvOverride() { return uvOverride; }

    /** Fuerza (o con null, suelta) el modo de UV y recarga los modelos. */
    public static void setUvOverride(@Nullable BBFaces.UvMode mode) {
        uvOverride = mode;
        if (manager != null) reload(manager);
    }

    /** El {@code uv_mode} del registry2 (legacy si no lo trae). */
    public static BBFaces.UvMode packUvMode() { return packUv; }

    // ---------------------------------------------------------------- ajuste en vivo

    public static void setLive(String key, Transform t) {
        LIVE.put(key, t);
        generation++;
    }

    /** Quita el ajuste en vivo; false si no había. */
    public static boolean clearLive(String key) {
        if (LIVE.remove(key) == null) return false;
        generation++;
        return true;
    }

    /**
     * La entrada {@code key} como línea del registry2 ({@code "key": {...}}), con el ajuste en vivo
     * ya puesto en offset/rotation/scale/pivot; null si el registry no la tiene.
     */
    public static @Nullable String lineFor(String key) {
        JsonObject o = raw.get(key);
        if (o == null) return null;
        o = o.deepCopy();
        Transform t = LIVE.get(key);
        if (t != null) {
            // Default values are left out, so an identity part drops its field.
            put(o, "offset", t.offset(), new float[]{0, 0, 0});
            put(o, "rotation", t.rotation(), new float[]{0, 0, 0});
            put(o, "scale", t.scale(), new float[]{1, 1, 1});
            put(o, "pivot", t.pivot(), null);
        }
        return new JsonPrimitive(key) + ": " + o;
    }

    private static void put(JsonObject o, String k, float @Nullable [] v, float @Nullable [] def) {
        if (v == null || Arrays.equals(v, def)) {
            o.remove(k);
            return;
        }
        JsonArray a = new JsonArray();
        for (float f : v) a.add(f);
        o.add(k, a);
    }

    // ---------------------------------------------------------------- tipos

    /** Un modelo .bbmodel ya horneado; lo rellena {@link BBModelLoader}. */
    @Environment(EnvType.CLIENT)
    public static final class Model {
        public String id;
        /** Modo de UV con que se horneó ("legacy"/"blockbench") y, en auto, el porqué. */
        public String uvMode, uvNote;
        /** Marcador de mano: posición (bloques) y rotación acumuladas; null sin marcador. */
        @Nullable public Vector3f handPos;
        @Nullable public Quaternionf handRot;
        public boolean emoteRig;
        /** Huesos por nombre crudo y raíces del árbol, en el orden del outliner. */
        public final Map<String, Bone> byName = new LinkedHashMap<>();
        public final List<Bone> roots = new ArrayList<>();
        /** La primera animación, y todas por nombre en minúsculas. */
        @Nullable public EmoteAnimation idle;
        public final Map<String, EmoteAnimation> animations = new LinkedHashMap<>();
        public class_1921 renderType;
        /** Desplazamiento común a todas las piezas (px). */
        public final float[] offset = {0f, 0f, 0f};
        /**
         * Grip (px de Blockbench) de las entradas held sin "grip": {0, 24, 0} es el origen del
         * marco de hueso, así que el modelo se dibuja sin desplazarlo.
         */
        public final float[] defaultGrip = {0f, 24f, 0f};
        /** Extensión por pieza, la cachea Armor3DCulling. */
        public final Map<String, float[]> extents = new HashMap<>();
        /** Emotes ya avisados sin animación del back. */
        public final Set<String> missLogged = new HashSet<>();

        public boolean hasHand() {
            return handPos != null;
        }

        /** El bucle del back: la animación "idle" si la hay, si no la primera. */
        @Nullable
        public EmoteAnimation backIdle() {
            EmoteAnimation a = animations.get("idle");
            return a != null ? a : idle;
        }

        /**
         * La animación del modelo para el emote: la del mismo nombre; para el back también la del
         * final del nombre ("&lt;prefijo&gt;_&lt;nombre&gt;" usa "&lt;nombre&gt;"). Null si no hay.
         */
        @Nullable
        public EmoteAnimation forEmote(@Nullable String emoteName, boolean back) {
            if (emoteName == null) return null;
            String n = emoteName.toLowerCase(Locale.ROOT);
            EmoteAnimation a = animations.get(n);
            // Longest ending first: "vip_baile_lento" tries "baile_lento", then "lento".
            for (int i = n.indexOf('_'); a == null && back && i >= 0; i = n.indexOf('_', i + 1)) {
                a = animations.get(n.substring(i + 1));
            }
            return a;
        }
    }

    /** Un grupo de Blockbench anclado a una parte vanilla; coordenadas en px de hueso vanilla. */
    @Environment(EnvType.CLIENT)
    public static final class Bone {
        public String name, anchor, piece;
        @Nullable public String parentBone;
        /** Identificado por su propio nombre (no por un ancestro). */
        public boolean partBone;
        public float[] pivot, rest;
        public final List<Bone> children = new ArrayList<>();
        public final List<Quad> quads = new ArrayList<>();
    }

    /** 4 vértices xyz (12), 4 UV (8) y la normal (3). */
    @Environment(EnvType.CLIENT)
    public record Quad(float[] pos, float[] uv, float[] normal) {}

    /**
     * Una entrada del registry2: modelo y pieza, si sustituye a la vanilla y qué oculta, el ajuste
     * por item y los campos de mano, primera persona, emote y suelo (null si no vienen).
     */
    @Environment(EnvType.CLIENT)
    public record Entry(String model, String piece, boolean replace, boolean hideLayer, boolean hideSkin,
                        @Nullable Transform transform, float @Nullable [] grip, float @Nullable [] rot,
                        float @Nullable [] handOffset, float @Nullable [] fpOffset, float @Nullable [] fpRot,
                        float @Nullable [] emoteOffset, float @Nullable [] emoteRot, @Nullable String pose,
                        @Nullable Float tilt, @Nullable Float fpScale, @Nullable Float emoteScale,
                        @Nullable Float groundScale) {
        Entry withTransform(Transform t) {
            return new Entry(model, piece, replace, hideLayer, hideSkin, t, grip, rot, handOffset, fpOffset, fpRot,
                    emoteOffset, emoteRot, pose, tilt, fpScale, emoteScale, groundScale);
        }
    }

    /**
     * Ajuste por item: offset (px), rotación (grados), escala y pivote opcional (px de Blockbench).
     * Los arrays no se modifican: los {@code with*} devuelven uno nuevo.
     */
    @Environment(EnvType.CLIENT)
    public record Transform(float[] offset, float[] rotation, float[] scale, float @Nullable [] pivot) {
        public static final Transform IDENTITY =
                new Transform(new float[]{0, 0, 0}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, null);

        /** Sin efecto: el pivote solo cuenta con rotación o escala. */
        public boolean isIdentity() {
            return offset[0] == 0 && offset[1] == 0 && offset[2] == 0 && !hasRotationOrScale();
        }

        public boolean hasRotationOrScale() {
            return rotation[0] != 0 || rotation[1] != 0 || rotation[2] != 0
                    || scale[0] != 1 || scale[1] != 1 || scale[2] != 1;
        }

        public Transform withOffset(float[] v) { return new Transform(v.clone(), rotation, scale, pivot); }

        public Transform withRotation(float[] v) { return new Transform(offset, v.clone(), scale, pivot); }

        public Transform withScale(float[] v) { return new Transform(offset, rotation, v.clone(), pivot); }

        public Transform withPivot(float[] v) { return new Transform(offset, rotation, scale, v.clone()); }

        /** El mayor factor de escala, en valor absoluto. */
        public float maxScale() {
            return Math.max(Math.abs(scale[0]), Math.max(Math.abs(scale[1]), Math.abs(scale[2])));
        }

        /** Longitud del offset en px. */
        public float offsetLength() {
            return (float) Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1] + offset[2] * offset[2]);
        }

        /** "offset x y z · rotation x y z · scale x y z · pivot x y z", solo lo que no es neutro. */
        public String describe() {
            List<String> parts = new ArrayList<>();
            if (offset[0] != 0 || offset[1] != 0 || offset[2] != 0) parts.add("offset " + xyz(offset));
            if (rotation[0] != 0 || rotation[1] != 0 || rotation[2] != 0) parts.add("rotation " + xyz(rotation));
            if (scale[0] != 1 || scale[1] != 1 || scale[2] != 1) parts.add("scale " + xyz(scale));
            if (pivot != null) parts.add("pivot " + xyz(pivot));
            return parts.isEmpty() ? "identidad" : String.join(" \u00b7 ", parts);
        }

        private static String xyz(float[] v) {
            return String.format(Locale.ROOT, "%.2f %.2f %.2f", v[0], v[1], v[2]);
        }
    }
}
