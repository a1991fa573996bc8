package com.ralverix.hubextend.client.armor3d;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverix.hubextend.emote.EmoteAnimation;
import com.ralverix.hubextend.emote.EmoteBoneMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Parser de modelos de armor3d (formato .bbmodel de Blockbench).
 *
 * Un hueso = un grupo Blockbench. Cada grupo se ancla a una parte vanilla segun su nombre
 * (o el de sus ancestros); los cubos se emiten como quads en pixeles vanilla relativos al
 * pivote de esa ancla, con x e y invertidas. Tambien se leen las animaciones del modelo,
 * el marcador de mano y la textura (embebida o png suelto).
 */
@Environment(EnvType.CLIENT)
public final class BBModelLoader {
    private BBModelLoader() {}

    /** Existe el .bbmodel de este id (directo o con el id sin el sufijo "_back")? */
    static boolean exists(net.minecraft.class_3300 mgr, String id) {
        return Armor3DAssets.exists(mgr, path(id)) || Armor3DAssets.exists(mgr, path(baseId(id)));
    }

    private static String path(String id) { return "armor3d/" + id + ".bbmodel"; }

    /** Resuelve el .bbmodel de un id a su identificador de assets via Armor3DAssets. */
    private static class_2960 rl(class_3300 mgr, String id) { return Armor3DAssets.resolve(mgr, path(id)); }

    /** id base: "foo_back" -> "foo"; cualquier otro id queda igual. */
    private static String baseId(String id) {
        return id.endsWith("_back") ? id.substring(0, id.length() - "_back".length()) : id;
    }

    /** Pivote vanilla (en px) de cada ancla, para pasar el modelo a PIXELES vanilla. */
    static float[] anchorPivot(String anchor) {
        // Pivots are in vanilla pixels; head and body use the origin. For an unknown anchor name
        // the origin is used as well.
        return switch (anchor) {
            case "left_arm" -> new float[]{5f, 2f, 0f};
            case "right_arm" -> new float[]{-5f, 2f, 0f};
            case "left_leg" -> new float[]{1.9f, 12f, 0f};
            case "right_leg" -> new float[]{-1.9f, 12f, 0f};
            default -> new float[]{0f, 0f, 0f};  // head, body
        };
    }

    /** {ancla, pieza} de un nombre; si el nombre no se reconoce, el body con chestplate. */
    private static String[] topMap(String top) {
        String[] k = knownMap(top);
        return k != null ? k : new String[]{"body", "chestplate"};
    }

    /**
     * Intencion de una parte segun SU NOMBRE: {ancla, pieza} si el nombre la identifica
     * (ES/EN, sin mayusculas ni simbolos), o null si no dice nada.
     */
    @Nullable
    private static String[] knownMap(String top) {
        // Lowercases and strips everything but a-z and 0-9, so "Left Arm" and "left_arm" both
        // become "leftarm", and "Brazo-Izq" becomes "brazoizq".
        String key = top == null ? "" : top.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return switch (key) {
            case "head", "cabeza", "helmet", "casco", "hat" -> new String[]{"head", "helmet"};
            case "back", "espalda" -> new String[]{"body", "back"};
            case "leftarm", "armleft", "larm", "arml",
                    "leftshoulder", "shoulderleft", "brazoizquierdo",
                    "brazoizq", "lefthand", "handleft" -> new String[]{"left_arm", "chestplate"};
            case "rightarm", "armright", "rarm", "armr",
                    "rightshoulder", "shoulderright", "brazoderecho",
                    "brazoder", "righthand", "handright" -> new String[]{"right_arm", "chestplate"};
            case "leftleg", "legleft", "lleg", "legl",
                    "piernaizquierda", "piernaizq" -> new String[]{"left_leg", "leggings"};
            case "rightleg", "legright", "rleg", "legr",
                    "piernaderecha", "piernader" -> new String[]{"right_leg", "leggings"};
            case "leftfeet", "leftfoot", "footleft", "lfoot",
                    "leftboot", "bootleft", "pieizquierdo", "botaizquierda" -> new String[]{"left_leg", "boots"};
            case "rightfeet", "rightfoot", "footright", "rfoot",
                    "rightboot", "bootright", "piederecho", "botaderecha" -> new String[]{"right_leg", "boots"};
            case "weapon", "sword", "shield", "held", "arma", "espada", "escudo" -> new String[]{"body", "held"};
            case "body", "torso", "chest", "cuerpo", "pecho",
                    "chestplate", "peto", "waist", "cintura" -> new String[]{"body", "chestplate"};
            // nombre no reconocido: no define un ancla
            default -> null;
        };
    }

    /** Marcador de mano/agarre (ES/EN). */
    static boolean isHandMarker(String name) {
        String key = name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return switch (key) {
            case "hand", "mano", "grip", "agarre", "socket", "palma", "palm",
                    "handmarker", "marcadormano" -> true;
            default -> false;
        };
    }

    /**
     * Hay un grupo raiz sin nombre conocido (ni marcador) bajo el que cuelgan partes que se
     * identifican por su propio nombre? Ese grupo es un envoltorio.
     */
    private static boolean hasWrapperRoot(List<String> order, Map<String, JsonObject> groups,
                                          Map<String, String> parent) {
        for (String gu : order) {
            JsonObject g = groups.get(gu);
            if (g == null || parent.get(gu) != null) continue;   // no es raiz
            String name = g.get("name").getAsString();
            // Roots that are parts or markers by their own name cannot be wrappers.
            if (knownMap(name) != null || EmoteBoneMapper.isMarker(name)) continue;  // parte o marcador, no envoltorio
            for (String other : order) {
                if (other.equals(gu)) continue;
                String[] ap = anchorFor(other, groups, parent);
                // A wrapper needs a descendant placed by a name other than its own; since the root
                // name is unknown, that hint comes from a deeper group.
                if (ap[2] != null && !ap[2].equals(name) && isDescendant(other, gu, parent)) {
                    return true;   // alguien mas ubica una parte bajo "name" = es el envoltorio
                }
            }
        }
        return false;
    }

    /**
     * Walks at most 32 ancestors, so a cyclic parent map ends the walk instead of looping forever.
     */
    private static boolean isDescendant(String gu, String ancestor, Map<String, String> parent) {
        String p = parent.get(gu);
        int guard = 0;
        while (p != null && guard++ < 32) {
            if (p.equals(ancestor)) return true;
            p = parent.get(p);
        }
        return false;
    }

    /** El grupo cuelga (a cualquier profundidad) de un marcador de mano. */
    private static boolean isUnderMarker(String gu, Map<String, JsonObject> groups,
                                         Map<String, String> parent) {
        // Looks at no more than 16 ancestors, so a hand marker higher up than that is not found.
        String p = parent.get(gu);
        int guard = 0;
        while (p != null && guard++ < 16) {
            JsonObject pg = groups.get(p);
            if (pg != null && isHandMarker(pg.get("name").getAsString())) return true;
            p = parent.get(p);
        }
        return false;
    }

    /**
     * Lee el transformado acumulado del marcador de mano a lo largo de la cadena de grupos
     * raiz -> marcador: posicion (en bloques, x invertida, y desde 24 px) y rotacion como
     * quaternion acumulado.
     */
    private static void readHandMarker(Armor3DModels.Model m, String gu, Map<String, JsonObject> groups,
                                       Map<String, String> parent) {
        List<JsonObject> chain = new ArrayList<>();
        int guard = 0;
        String cur = gu;
        // Stops after 16 levels, or at a uuid with no group, so the chain may start below the real
        // root.
        while (cur != null && guard++ < 16) {
            JsonObject g = groups.get(cur);
            if (g == null) break;
            // Inserting at the front leaves the chain ordered from the root down to the marker
            // itself.
            chain.add(0, g);   // root primero
            cur = parent.get(cur);
        }
        Vector3f pos = new Vector3f();
        Quaternionf rot = new Quaternionf();
        for (int i = 0; i < chain.size(); i++) {
            JsonObject g = chain.get(i);
            float[] o = vec3(g, "origin"), r = vec3(g, "rotation");
            // Converts to blocks with x mirrored and y measured from 24 px: origin [4, 20, 2]
            // gives (-0.25, 0.25, 0.125).
            Vector3f pivot = new Vector3f(-o[0] / 16f, (24f - o[1]) / 16f, o[2] / 16f);
            // JOML rotationZYX(az, ay, ax) = Rz·Ry·Rx, con y y x negadas
            Quaternionf q = new Quaternionf().rotationZYX(
                    (float) Math.toRadians(r[2]), (float) Math.toRadians(-r[1]), (float) Math.toRadians(-r[0]));
            // pos += R_acum·pivot; rot = rot·q; salvo en la ultima capa, se deshace el pivote
            boolean last = i == chain.size() - 1;
            // Each layer adds its pivot under the rotation so far, composes its own rotation, then
            // takes the pivot off again under the new rotation. So an inner layer contributes
            // R_prev·p - R_new·p, and the marker keeps its own pivot as its final position.
            Vector3f d = new Vector3f(pivot);
            rot.transform(d);
            pos.add(d);
            rot.mul(q);
            if (!last) {
                Vector3f back = new Vector3f(pivot).negate();
                rot.transform(back);
                pos.add(back);
            }
        }
        m.handPos = pos;
        m.handRot = rot;
    }

    /**
     * Ancla y pieza de una parte por nombre: primero el grupo raiz de su cadena; si no se
     * reconoce, el ancestro mas cercano (o el propio grupo) con nombre conocido.
     *
     * @param groups por uuid
     * @return {ancla, pieza, hint} — hint es el nombre que la identifico (null si ninguno)
     */
    private static String[] anchorFor(String gu, Map<String, JsonObject> groups, Map<String, String> parent) {
        List<String> chain = new ArrayList<>();
        int guard = 0;
        String cur = gu;
        while (cur != null && guard++ < 32) {
            chain.add(0, cur);   // root primero
            cur = parent.get(cur);
        }
        // The chain always starts with gu, since callers pass a uuid from the outliner, so index 0
        // is the topmost group reached.
        JsonObject tg = groups.get(chain.get(0));
        String topName = tg != null ? tg.get("name").getAsString() : "body";
        String[] top = knownMap(topName);
        // A known root name wins over every deeper name: under a root named "head", a child named
        // "leftarm" still anchors to the head.
        if (top != null) return new String[]{top[0], top[1], topName};
        for (int i = chain.size() - 1; i >= 0; i--) {
            JsonObject g = groups.get(chain.get(i));
            if (g == null) continue;
            String name = g.get("name").getAsString();
            String[] known = knownMap(name);
            if (known != null) return new String[]{known[0], known[1], name};
        }
        // With no known name there is no hint, so the group never becomes a part bone, and no
        // child will chain to it.
        return new String[]{"body", "chestplate", null};
    }

    static Armor3DModels.Model load(class_3300 mgr, String id) throws Exception {
        // Parse a model with the LEGACY UV mode, for callers that do not choose one.
        return load(mgr, id, BBFaces.UvMode.LEGACY);
    }

    static Armor3DModels.Model load(class_3300 mgr, String id, BBFaces.UvMode uvMode) throws Exception {
        var res = mgr.method_14486(rl(mgr, id));
        // A "foo_back" id with no file of its own falls back to foo.bbmodel.
        if (res.isEmpty()) res = mgr.method_14486(rl(mgr, baseId(id)));  // caer al id base
        if (res.isEmpty()) throw new IllegalStateException("no existe armor3d/" + id + ".bbmodel");
        JsonObject root;
        // The reader is closed once parsing is done, even if it fails.
        try (var in = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }

        float resW = 16, resH = 16;
        // Without "resolution" the model is taken as 16x16.
        if (root.has("resolution")) {
            resW = root.getAsJsonObject("resolution").get("width").getAsFloat();
            resH = root.getAsJsonObject("resolution").get("height").getAsFloat();
        }
        // El UV de cada cara se normaliza con la resolucion DE SU TEXTURA (uv_width/uv_height,
        // o width/height, por entrada; si faltan, la resolucion del modelo).
        List<float[]> texRes = new ArrayList<>();
        JsonArray textures = root.has("textures") ? root.getAsJsonArray("textures") : new JsonArray();
        for (JsonElement tel : textures) {
            JsonObject to = tel.getAsJsonObject();
            // uv_width is preferred over width, and the model resolution is the last fallback; the
            // same holds for the height.
            float uw = to.has("uv_width") ? to.get("uv_width").getAsFloat()
                    : (to.has("width") ? to.get("width").getAsFloat() : resW);
            float uh = to.has("uv_height") ? to.get("uv_height").getAsFloat()
                    : (to.has("height") ? to.get("height").getAsFloat() : resH);
            texRes.add(new float[]{uw, uh});
        }
        // Keeps the list non-empty, so the index clamp in emitCube and texRes.get(0) for the
        // texture always have an entry.
        if (texRes.isEmpty()) texRes.add(new float[]{resW, resH});

        // Los elementos y grupos se indexan por uuid y el outliner se aplana: cada grupo
        // queda con su padre y sus cubos, en el orden del outliner.
        Map<String, JsonObject> elements = new HashMap<>();
        // "elements" and "outliner" must be present; Gson returns null for a missing array and
        // iterating it throws.
        for (JsonElement el : root.getAsJsonArray("elements")) {
            JsonObject o = el.getAsJsonObject();
            elements.put(o.get("uuid").getAsString(), o);
        }
        Map<String, JsonObject> groups = new HashMap<>();
        if (root.has("groups")) {
            for (JsonElement el : root.getAsJsonArray("groups")) {
                // Group entries that are not objects are ignored.
                if (el.isJsonObject()) {
                    JsonObject o = el.getAsJsonObject();
                    groups.put(o.get("uuid").getAsString(), o);
                }
            }
        }
        List<String> order = new ArrayList<>();
        Map<String, String> parent = new HashMap<>();
        Map<String, List<String>> cubesOf = new HashMap<>();
        walk(root.getAsJsonArray("outliner"), null, order, parent, cubesOf);

        Armor3DModels.Model m = new Armor3DModels.Model();
        m.id = id;

        // The counter is reset before any cube is emitted and read after all of them, so the
        // report covers this load only.
        SKIPPED.set(0);   // reinicia la cuenta de caras omitidas de esta carga

        // modo de UV: AUTO lo detecta a partir de los elementos (ver BBFaces.detect)
        BBFaces.UvMode faceMode;
        if (uvMode == BBFaces.UvMode.AUTO) {
            BBFaces.Detection det = BBFaces.detect(root.getAsJsonArray("elements"));
            faceMode = det.mode();
            m.uvNote = "auto: " + det.describe();
        } else {
            // A null mode is treated as LEGACY.
            faceMode = uvMode == null ? BBFaces.UvMode.LEGACY : uvMode;
            m.uvNote = "";
        }
        m.uvMode = faceMode.key;

        for (String gu : order) {
            JsonObject g = groups.get(gu);
            if (g == null) continue;
            if (isHandMarker(g.get("name").getAsString())) {
                // Only the first hand marker in outliner order sets the hand transform; later ones
                // are skipped without being read.
                if (m.handPos == null) readHandMarker(m, gu, groups, parent);
                continue;   // marcador, nunca hueso
            }
            // Groups below the marker are not bones, and their cubes are never emitted.
            if (isUnderMarker(gu, groups, parent)) continue;   // subarbol del marcador de mano
            String gname = g.get("name").getAsString();
            // Los marcadores exactos y las camaras sin cubos no son huesos: marcan el modelo
            // como rig de emote.
            boolean exactMarker = EmoteBoneMapper.isExactMarker(gname);
            if (exactMarker
                    || (EmoteBoneMapper.isCameraMarker(gname) && cubesOf.getOrDefault(gu, List.of()).isEmpty())) {
                m.emoteRig = true;
                continue;
            }

            String[] ap = anchorFor(gu, groups, parent);   // {ancla, pieza, hint}
            float[] anchor = anchorPivot(ap[0]);

            Armor3DModels.Bone b = new Armor3DModels.Bone();
            b.name = gname;   // el nombre CRUDO
            b.anchor = ap[0];
            b.piece = ap[1];
            // hueso identificado por su propio nombre; boots, back y held nunca lo son
            b.partBone = b.name.equals(ap[2])
                    && !"boots".equals(b.piece) && !"back".equals(b.piece) && !"held".equals(b.piece);

            // pivote en espacio de hueso vanilla (px): x invertida, y desde 24, menos el pivote del ancla
            float[] origin = vec3(g, "origin");
            // Example on left_arm (pivot {5, 2, 0}): origin [-5, 22, 0] gives pivot {0, 0, 0}.
            b.pivot = new float[]{-origin[0] - anchor[0], 24f - origin[1] - anchor[1], origin[2] - anchor[2]};
            // pose REST: rotacion del grupo con x e y negadas
            float[] grot = vec3(g, "rotation");
            b.rest = new float[]{-grot[0], -grot[1], grot[2]};
            // encadenar solo a un padre con la misma ancla y pieza y nombre propio; si no, queda raiz
            String par = parent.get(gu);
            // Parents are linked by name, not uuid, so with duplicate names the link goes to
            // whichever bone kept the name.
            b.parentBone = (par != null && groups.containsKey(par))
                    ? groups.get(par).get("name").getAsString() : null;
            if (b.parentBone != null) {
                String[] pap = anchorFor(par, groups, parent);
                // A parent on another anchor or piece, or one with no identifying name, is dropped
                // and the bone becomes a root.
                if (!pap[0].equals(ap[0]) || !pap[1].equals(ap[1]) || pap[2] == null) b.parentBone = null;
            }

            for (String cu : cubesOf.getOrDefault(gu, List.of())) {
                JsonObject e = elements.get(cu);
                if (e == null) continue;
                // Elements without "type" count as cubes; any other type is skipped.
                if (e.has("type") && !"cube".equals(e.get("type").getAsString())) continue;
                // Elements with "export" set to false are left out of the model.
                if (e.has("export") && !e.get("export").getAsBoolean()) continue;
                emitCube(b, e, anchor, texRes, faceMode);
            }

            // clave = nombre crudo tal cual (sin lowercase)
            m.byName.put(b.name, b);   // el ultimo gana si hay repeticion
        }

        // armar el arbol de pose a partir del padre
        for (Armor3DModels.Bone b : m.byName.values()) {
            // A parent name with no bone (a marker, a skipped group or an overwritten name) leaves
            // the child as a root.
            if (b.parentBone != null && m.byName.containsKey(b.parentBone)) {
                m.byName.get(b.parentBone).children.add(b);
            } else {
                m.roots.add(b);
            }
        }

        // animaciones -> la primera es el idle; todas quedan por su nombre en minusculas
        if (root.has("animations")) {
            for (JsonElement ael : root.getAsJsonArray("animations")) {
                if (!ael.isJsonObject()) continue;
                JsonObject a = ael.getAsJsonObject();
                EmoteAnimation parsed = parseAnimation(id, a, groups);
                if (parsed == null) continue;
                // The idle is the first animation that animates some group; animations without
                // tracks do not count.
                if (m.idle == null) m.idle = parsed;
                if (a.has("name")) {
                    // putIfAbsent keeps the first animation when two names match after
                    // lowercasing.
                    m.animations.putIfAbsent(a.get("name").getAsString().toLowerCase(Locale.ROOT), parsed);
                }
            }
        }
        // Un modelo con 2+ animaciones y un envoltorio raiz tambien es un rig de emote.
        if (!m.emoteRig && m.animations.size() >= 2 && hasWrapperRoot(order, groups, parent)) {
            m.emoteRig = true;
        }

        if (m.emoteRig) {
            System.out.println("[hubextend/armor3d] " + id + ": rig de emote (partes por nombre bajo el "
                    + "envoltorio; sin emote queda en reposo; con emote sigue la animacion del mismo nombre: "
                    + m.animations.keySet() + "; la pieza back se anima igual con su idle)");
        }
        // textura: la del bbmodel embebida como data-URI, o el png al lado
        m.renderType = class_1921.method_23576(resolveTexture(mgr, id, textures, texRes.get(0)));
        if (SKIPPED.get() > 0) {
            System.out.println("[hubextend/armor3d] " + id + ": " + SKIPPED.get()
                    + " caras con \"texture\": null omitidas (cara borrada en Blockbench)");
        }
        return m;
    }

    /** Convierte una animacion del .bbmodel en pistas por nombre de grupo; null si no anima ningun grupo. */
    @Nullable
    private static EmoteAnimation parseAnimation(String id, JsonObject a, Map<String, JsonObject> groups) {
        Map<String, EmoteAnimation.Track> tracks = new HashMap<>();
        JsonObject animators = a.has("animators") ? a.getAsJsonObject("animators") : new JsonObject();
        for (String uid : animators.keySet()) {
            JsonObject go = groups.get(uid);   // el animator va por uuid del grupo
            if (go == null || !animators.get(uid).isJsonObject()) continue;
            JsonObject an = animators.getAsJsonObject(uid);
            EmoteAnimation.Track tr = new EmoteAnimation.Track();
            if (an.has("keyframes")) {
                for (JsonElement kel : an.getAsJsonArray("keyframes")) {
                    JsonObject k = kel.getAsJsonObject();
                    String ch = k.has("channel") ? k.get("channel").getAsString() : "";
                    List<EmoteAnimation.Keyframe> outCh = switch (ch) {
                        case "rotation" -> tr.rotation;
                        case "position" -> tr.position;
                        case "scale" -> tr.scale;
                        default -> null;
                    };
                    // Unknown channels and keyframes with no data points are skipped; only the
                    // first data point is read.
                    if (outCh == null || !k.has("data_points") || k.getAsJsonArray("data_points").isEmpty()) continue;
                    JsonObject dp = k.getAsJsonArray("data_points").get(0).getAsJsonObject();
                    // Missing components default to 1 for scale and 0 for rotation and position.
                    float dflt = "scale".equals(ch) ? 1f : 0f;
                    float x = num(dp, "x", dflt), y = num(dp, "y", dflt), z = num(dp, "z", dflt);
                    // Rotation and position are mirrored on x and y like the geometry, while scale
                    // is not.
                    if (!"scale".equals(ch)) {   // x e y espejadas, igual que la geometria
                        x = -x;
                        y = -y;
                    }
                    String interpName = k.has("interpolation") ? k.get("interpolation").getAsString() : "linear";
                    // 0 = lineal, 1 = catmullrom, 2 = step
                    int interp = switch (interpName) {
                        case "catmullrom" -> 1;
                        case "step" -> 2;
                        default -> 0;
                    };
                    outCh.add(new EmoteAnimation.Keyframe(num(k, "time", 0f), x, y, z, interp));
                }
            }
            // Keyframes are sorted by time whatever their order in the file.
            sortTrack(tr.rotation);
            sortTrack(tr.position);
            sortTrack(tr.scale);
            tracks.put(go.get("name").getAsString(), tr);
        }
        if (tracks.isEmpty()) return null;
        // The animation loops unless "loop" is exactly "once"; a missing "loop" also loops.
        boolean loop = !a.has("loop") || !"once".equals(a.get("loop").getAsString());
        String name = a.has("name") ? a.get("name").getAsString() : "idle";
        // The name is prefixed with the model id, and a missing length becomes 0.
        return new EmoteAnimation("armor3d_" + id + "_" + name,
                a.has("length") ? a.get("length").getAsFloat() : 0f, loop, tracks);
    }

    private static class_2960 resolveTexture(class_3300 mgr, String id, JsonArray textures, float[] uv) {
        // primero la embebida (data-URI png en textures[0].source), dinamica por modelo.
        // Si AnimatedBBTexture la acepta se registra animada; si no, como textura dinamica.
        try {
            if (!textures.isEmpty()) {
                JsonObject t0 = textures.get(0).getAsJsonObject();
                if (t0.has("source")) {
                    String src = t0.get("source").getAsString();
                    int comma = src.indexOf(',');
                    // Only a value starting with "data:" and having a comma is decoded; everything
                    // after the first comma is read as Base64.
                    if (src.startsWith("data:") && comma > 0) {
                        byte[] png = Base64.getDecoder().decode(src.substring(comma + 1));
                        class_1011 img = class_1011.method_4309(new ByteArrayInputStream(png));
                        // Built from the base id, so "foo" and "foo_back" register the same
                        // texture identifier.
                        class_2960 dyn = class_2960.method_60655("hubextend", "armor3d_bb/" + baseId(id).toLowerCase());
                        // The frame_time value defaults to 1 and is cut down to an int.
                        int ft = (int) num(t0, "frame_time", 1f);
                        // uv = resolucion de la textura, no la del lienzo
                        if (AnimatedBBTexture.register(dyn, img, (int) uv[0], (int) uv[1], ft)) return dyn;
                        class_310.method_1551().method_1531()
                                .method_4616(dyn, new class_1043(img));
                        return dyn;
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[hubextend/armor3d] textura embebida ilegible en " + id + ": " + t);
        }
        // respaldo: el png suelto en assets (textures/armor3d/<id>.png, o el del id base)
        class_2960 png = Armor3DAssets.resolve(mgr, "textures/armor3d/" + id + ".png");
        // If neither png exists, the base id path is still returned.
        if (mgr.method_14486(png).isEmpty()) png = Armor3DAssets.resolve(mgr, "textures/armor3d/" + baseId(id) + ".png");
        return png;
    }

    /** Caras saltadas por "texture": null en la carga actual (reporte del load). */
    private static final AtomicInteger SKIPPED = new AtomicInteger();

    private static void walk(JsonArray nodes, @Nullable String par, List<String> order,
                             Map<String, String> parent, Map<String, List<String>> cubesOf) {
        for (JsonElement el : nodes) {
            if (el.isJsonPrimitive()) {
                // Bare strings are element uuids. Ones at the top level go under a null key that
                // no group ever reads, so cubes outside any group are never emitted.
                cubesOf.computeIfAbsent(par, k -> new ArrayList<>()).add(el.getAsString());
            } else if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                String u = o.get("uuid").getAsString();
                order.add(u);
                // Roots get no entry, so a null from parent.get means the group is a root.
                if (par != null) parent.put(u, par);
                if (o.has("children")) walk(o.getAsJsonArray("children"), u, order, parent, cubesOf);
            }
        }
    }

    /** Orden en que se emiten las caras de cada cubo. */
    private static final String[] FACE_ORDER = {"north", "south", "west", "east", "up", "down"};

    /** Rota p (grados) en X, luego Y, luego Z alrededor de origin. */
    private static float[] rotXYZ(float[] p, float[] origin, float[] rot) {
        double x = p[0] - origin[0], y = p[1] - origin[1], z = p[2] - origin[2];
        // Skips the trigonometry when there is no rotation.
        if (rot[0] != 0 || rot[1] != 0 || rot[2] != 0) {
            double rx = Math.toRadians(rot[0]), ry = Math.toRadians(rot[1]), rz = Math.toRadians(rot[2]);
            double c = Math.cos(rx), s = Math.sin(rx);
            // X first, then Y on the result, then Z, so the combined rotation is Rz·Ry·Rx.
            double y2 = y * c - z * s, z2 = y * s + z * c; y = y2; z = z2;
            c = Math.cos(ry); s = Math.sin(ry);
            double x2 = x * c + z * s, z3 = -x * s + z * c; x = x2; z = z3;
            c = Math.cos(rz); s = Math.sin(rz);
            double x3 = x * c - y * s, y3 = x * s + y * c; x = x3; y = y3;
        }
        return new float[]{(float) (x + origin[0]), (float) (y + origin[1]), (float) (z + origin[2])};
    }

    /** Vector de 3 floats de un campo JSON array ({@code from/to/origin/rotation}); default 0. */
    private static float[] vec3(JsonObject o, String key) {
        float[] out = {0f, 0f, 0f};
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            for (int i = 0; i < 3 && i < a.size(); i++) out[i] = a.get(i).getAsFloat();
        }
        return out;
    }

    /**
     * Emite las caras de UN cubo al hueso, en espacio de hueso vanilla (px), con inflate y
     * la rotacion del cubo horneados en los vertices.
     */
    private static void emitCube(Armor3DModels.Bone b, JsonObject e, float[] anchor,
                                 List<float[]> texRes, BBFaces.UvMode faceMode) {
        float inf = e.has("inflate") ? e.get("inflate").getAsFloat() : 0f;
        float[] from = vec3(e, "from");
        float[] to = vec3(e, "to");
        // Inflate grows the box on every side: from [0,0,0] to [4,4,4] with 0.5 spans -0.5 to 4.5.
        float x1 = from[0] - inf, y1 = from[1] - inf, z1 = from[2] - inf;
        float x2 = to[0] + inf, y2 = to[1] + inf, z2 = to[2] + inf;

        // rotacion del cubo: array {x,y,z} o formato legado { axis, angle, origin } en UN eje
        float[] erot = {0, 0, 0};
        // The element origin defaults to zero, and the legacy rotation form can override it below.
        float[] eorg = e.has("origin") ? vec3(e, "origin") : new float[]{0, 0, 0};
        if (e.has("rotation")) {
            JsonElement r = e.get("rotation");
            if (r.isJsonArray()) {
                JsonArray ra = r.getAsJsonArray();
                for (int i = 0; i < 3 && i < ra.size(); i++) erot[i] = ra.get(i).getAsFloat();
            } else if (r.isJsonObject()) {
                JsonObject ro = r.getAsJsonObject();
                // Any axis other than "x" or "y" is taken as z.
                int ax = switch (ro.get("axis").getAsString()) { case "x" -> 0; case "y" -> 1; default -> 2; };
                erot[ax] = ro.get("angle").getAsFloat();
                if (ro.has("origin")) {
                    JsonArray oa = ro.getAsJsonArray("origin");
                    for (int i = 0; i < 3; i++) eorg[i] = oa.get(i).getAsFloat();
                }
            }
        }

        JsonObject faces = e.has("faces") ? e.getAsJsonObject("faces") : new JsonObject();
        for (String fname : FACE_ORDER) {
            if (!faces.has(fname)) continue;
            JsonObject fd = faces.getAsJsonObject(fname);
            if (!fd.has("uv")) continue;
            // "texture": null = la cara BORRADA en Blockbench: se omite y se cuenta
            if (fd.has("texture") && fd.get("texture").isJsonNull()) {
                SKIPPED.incrementAndGet();
                continue;
            }
            JsonArray uv = fd.getAsJsonArray("uv");
            // Faces with fewer than four UV values are skipped.
            if (uv.size() < 4) continue;
            float u1 = uv.get(0).getAsFloat(), v1 = uv.get(1).getAsFloat();
            float u2 = uv.get(2).getAsFloat(), v2 = uv.get(3).getAsFloat();
            // resolucion de SU textura (la cara guarda a que entrada apunta); sin campo => la primera
            int ti = 0;
            if (fd.has("texture")) {
                // A non-numeric texture reference leaves the index at 0.
                try { ti = fd.get("texture").getAsInt(); } catch (Throwable ignored) { /* ref invalida */ }
            }
            // The index is clamped to the list: ti = 5 with two textures uses entry 1, and a
            // negative index uses entry 0.
            float[] tr = texRes.get(Math.max(0, Math.min(ti, texRes.size() - 1)));
            float[][] face = new float[4][5];   // {bx, by, bz, u, v}
            BBFaces.face(fname, x1, y1, z1, x2, y2, z2, u1, v1, u2, v2,
                    BBFaces.quarterTurns(fd.get("rotation")), faceMode, face);
            // Layout is xyz for 4 vertices at 0-11, uv at 12-19 and the normal at 20-22.
            float[] q = new float[23];   // 4 verts xyz (12) + 4 uv (8) + normal (3)
            for (int c = 0; c < 4; c++) {
                float[] p = rotXYZ(new float[]{face[c][0], face[c][1], face[c][2]}, eorg, erot);
                // Same mapping as the bone pivot: Blockbench x = -5 on left_arm gives 0.
                q[c * 3] = -p[0] - anchor[0];            // x a vanilla, relativo al ancla
                q[c * 3 + 1] = 24f - p[1] - anchor[1];
                q[c * 3 + 2] = p[2] - anchor[2];
                // Example: u = 8 on a 64-wide texture gives 0.125.
                q[12 + c * 2] = face[c][3] / tr[0];  // uv normalizado a su textura
                q[13 + c * 2] = face[c][4] / tr[1];
            }
            // normal del quad: producto cruz de dos aristas; un quad degenerado cae a la
            // normal por nombre de la cara, rotada como el cubo.
            float ax = q[3] - q[0], ay = q[4] - q[1], az = q[5] - q[2];
            float bx = q[9] - q[0], by = q[10] - q[1], bz = q[11] - q[2];
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float ln = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Below 1e-6 the quad is treated as degenerate.
            if (ln > 1.0e-6f) { nx /= ln; ny /= ln; nz /= ln; }
            else {
                float[] nb = switch (fname) {
                    case "north" -> new float[]{0, 0, -1};
                    case "south" -> new float[]{0, 0, 1};
                    case "west" -> new float[]{-1, 0, 0};
                    case "east" -> new float[]{1, 0, 0};
                    case "up" -> new float[]{0, 1, 0};
                    default -> new float[]{0, -1, 0};
                };
                float[] o = rotXYZ(nb, new float[]{0, 0, 0}, erot);
                // The fallback normal is mirrored on x and y, like the vertices.
                nx = -o[0]; ny = -o[1]; nz = o[2];
            }
            q[20] = nx; q[21] = ny; q[22] = nz;
            float[] pos = new float[12];
            float[] uvf = new float[8];
            float[] nrm = {q[20], q[21], q[22]};
            System.arraycopy(q, 0, pos, 0, 12);
            System.arraycopy(q, 12, uvf, 0, 8);
            b.quads.add(new Armor3DModels.Quad(pos, uvf, nrm));
        }
    }

    private static float num(JsonObject o, String key, float dflt) {
        // Returns the default when the key is missing or its value is not a number.
        try { return o.get(key).getAsFloat(); } catch (Throwable t) { return dflt; }
    }

    private static void sortTrack(List<EmoteAnimation.Keyframe> ks) {
        // List.sort is stable, so keyframes with equal times keep their file order.
        ks.sort((a, b) -> Float.compare(a.time(), b.time()));
    }
}
