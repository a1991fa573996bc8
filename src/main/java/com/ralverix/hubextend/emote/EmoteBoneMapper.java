package com.ralverix.hubextend.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adivina qué grupo (bone) del modelo es cada parte del cuerpo de Minecraft, a partir
 * de los NOMBRES de los grupos, y construye el mapa nombre → slot.
 *
 * Los nombres se normalizan (minúsculas, "limb[type=...]") y se reconocen con tokens en
 * varios idiomas. Detecta derecha/izquierda ("R Arm", "brazo derecho"), abajo
 * ("Right Forearm") y cabeza/cuerpo (incluidas variantes del cuerpo: chest/spine/torso).
 * Si faltan slots imprescindibles, los deduce por posición. Devuelve también qué no encontró.
 */
public final class EmoteBoneMapper {

    /** Los 10 slots que conoce el motor. */
    public static final List<String> SLOTS = List.of(
            "head", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "right_forearm", "left_forearm", "right_foreleg", "left_foreleg");

    /** Los 6 imprescindibles salvo que el rig sea de primera persona. */
    public static final List<String> CORE_SLOTS = List.of(
            "head", "body", "right_arm", "left_arm", "right_leg", "left_leg");

    /** Resultado: el renombrado, el "ganador" escogido por slot, de dónde salió y los imprescindibles que faltan. */
    public record Mapping(
            Map<String, String> rename,
            Map<String, String> chosen,
            Map<String, String> how,
            List<String> missing) {
        /**
         * Only the rename is checked, so a rig whose groups already carry the slot names counts as
         * empty even when chosen is filled.
         */
        public boolean isEmpty() {
            return rename.isEmpty();
        }
    }

    public static final Mapping NONE = new Mapping(Map.of(), Map.of(), Map.of(), List.of());

    private EmoteBoneMapper() {}

    // ── Léxico (tokens ya normalizados) ──
    private static final Set<String> HEAD = Set.of("head", "cabeza", "kopf", "tete", "testa", "cabeca");
    // Cuerpo / tronco: el valor es la penalización del token (menos = preferido).
    private static final Map<String, Integer> BODY = Map.ofEntries(
            Map.entry("body", 0), Map.entry("cuerpo", 0), Map.entry("corpo", 0), Map.entry("koerper", 0),
            Map.entry("korper", 0),
            Map.entry("chest", 1), Map.entry("pecho", 1), Map.entry("peito", 1),
            Map.entry("torso", 2), Map.entry("tronco", 2), Map.entry("rumpf", 2),
            Map.entry("spine", 3), Map.entry("waist", 4), Map.entry("pelvis", 4), Map.entry("hip", 4));
    private static final Set<String> ARM = Set.of("arm", "arms", "brazo", "brazos", "braco", "shoulder", "hombro");
    private static final Set<String> LEG = Set.of("leg", "legs", "pierna", "piernas", "perna", "bein", "thigh", "muslo");
    private static final Set<String> FOREARM = Set.of("forearm", "antebrazo", "lowerarm", "elbow", "codo");
    // Grupos que NUNCA son una parte del cuerpo: props (weapon/shield), marcadores (hand/grip/
    // palm/socket/camera/eye/exact) y geometría auxiliar (hitbox/particle_spawn). El fallback
    // por geometría los ignora para no asignarle una extremidad a un marcador.
    private static final Set<String> NEVER_BODY_PART = Set.of("weapon", "arma", "sword", "espada",
            "shield", "escudo", "hand", "mano", "grip", "agarre", "palma", "palm",
            "socket", "camera", "camara", "cam", "eye", "ojo",
            "exact", "exacto", "blockbench", "bb5", "prop", "hitbox", "hit_box",
            "particlespawn", "particle_spawn");

    // Nombres de marcador: su grupo no es un hueso deformable sino un punto de referencia
    // (mano, cámara, transformación exacta).
    public static final Set<String> MARKER_NAMES = Set.of("hand", "mano", "grip", "agarre",
            "palma", "palm", "socket", "camera", "camara", "cam", "eye", "ojo",
            "exact", "exacto", "blockbench", "bb5");

    /** true si el nombre es un marcador (no un hueso deformable). */
    public static boolean isMarker(String name) {
        // The whole trimmed, lowercased name must equal a marker; "left hand" is not a marker.
        return name != null && MARKER_NAMES.contains(name.toLowerCase(java.util.Locale.ROOT).trim());
    }

    /** Subconjunto que identifica la CÁMARA en primera persona. */
    public static final Set<String> CAMERA_MARKERS = Set.of("camera", "camara", "cam", "eye", "ojo");

    /** true si el nombre es el marcador de CÁMARA. */
    public static boolean isCameraMarker(String name) {
        return name != null && CAMERA_MARKERS.contains(name.toLowerCase(java.util.Locale.ROOT).trim());
    }

    // Nombres que marcan un rig de TRANSFORMACIÓN EXACTA. Si cualquier grupo del rig se llama
    // así, no se aplica el fallback por geometría.
    public static final Set<String> EXACT_MARKERS = Set.of("exact", "exacto", "blockbench", "bb5");

    /** true si el nombre marca un grupo de transformación exacta. */
    public static boolean isExactMarker(String name) {
        return name != null && EXACT_MARKERS.contains(name.toLowerCase(java.util.Locale.ROOT).trim());
    }
    private static final Set<String> FORELEG = Set.of("foreleg", "lowerleg", "shin", "calf", "knee", "rodilla", "pantorrilla", "espinilla");
    private static final Set<String> LOWER = Set.of("fore", "lower", "under", "inferior", "bajo", "bottom");
    // Tokens de lado leídos del nombre del grupo: completos y abreviados (los abreviados
    // penalizan +1).
    private static final Set<String> RIGHT_FULL = Set.of("right", "derecho", "derecha", "rechts", "direita");
    private static final Set<String> RIGHT_SHORT = Set.of("r", "rt", "der", "dcha", "dch");
    private static final Set<String> LEFT_FULL = Set.of("left", "izquierdo", "izquierda", "links", "esquerda");
    private static final Set<String> LEFT_SHORT = Set.of("l", "lt", "izq", "izda", "izq2");

    // ──────────────────────────────────────────────────────────────────────
    // Resolución
    // ──────────────────────────────────────────────────────────────────────

    public static Mapping resolve(JsonObject bbmodelRoot, Map<String, String> manual) {
        List<Cand> candidates = collect(bbmodelRoot);
        return resolve(candidates, manual);
    }

    /**
     * Mismo diccionario, pero a partir de una LISTA de nombres (sin geometría). El
     * fallback de geometría no aplica (no hay coordenadas). Reusa normalize/tokenize/léxico.
     */
    public static Mapping resolveNames(Collection<String> boneNames, Map<String, String> manual) {
        // Sin geometría (por nombre): todos cuentan como "con cubos" para no penalizarlos
        // como grupos vacíos.
        List<Cand> candidates = new ArrayList<>();
        int order = 0;
        for (String raw : boneNames) {
            Cand c = new Cand(raw, normalize(raw), tokenize(raw), null, 0, order++, -1);
            // Counting each name as having one cube keeps the +3 empty-group penalty from applying
            // to name-only input.
            c.cubes = 1;
            candidates.add(c);
        }
        return resolve(candidates, manual);
    }

    /**
     * Slot MÁS PROBABLE de UN nombre suelto, sin resolver el rig entero. Devuelve null si el
     * nombre no es ninguna parte.
     */
    public static String slotForName(String rawName) {
        // A null or blank name has no tokens and matches no canonical name, so it returns null.
        Match m = matchByName(tokenize(rawName), normalize(rawName));
        return m == null ? null : m.slot;
    }

    /** Núcleo del resolutor: dado un conjunto de candidatos (bbmodel o solo nombres), prioriza el mapa manual → coincidencia por nombre → fallback por geometría. */
    private static Mapping resolve(List<Cand> candidates, Map<String, String> manual) {
        Map<String, Cand> chosen = new LinkedHashMap<>();
        Map<String, String> how = new LinkedHashMap<>();
        Set<Integer> used = new LinkedHashSet<>();

        // 1) Mapa manual manda: el diseñador ya eligió el hueso (por su nombre). Gana aunque
        //    el léxico lo descarte (p.ej. un grupo llamado "R Head" anclado a la cabeza).
        if (manual != null) {
            for (Map.Entry<String, String> e : manual.entrySet()) {
                String slot = e.getKey().toLowerCase(Locale.ROOT).trim();
                if (!SLOTS.contains(slot) || e.getValue() == null || e.getValue().isBlank()) continue;
                String wanted = normalize(e.getValue());
                for (Cand c : candidates) {
                    // The first unused candidate whose normalized name equals the wanted name is
                    // taken. If a name matches nothing, the slot stays open for the later steps.
                    if (c.norm.equals(wanted) && !used.contains(c.order)) {
                        chosen.put(slot, c);
                        how.put(slot, "manual");
                        used.add(c.order);
                        break;
                    }
                }
            }
        }

        // 2) Coincidencia por nombre (defaults), por slots que el manual no haya fijado.
        Map<String, Cand> best = new LinkedHashMap<>();
        Map<String, Integer> bestScore = new LinkedHashMap<>();
        for (Cand c : candidates) {
            if (used.contains(c.order)) continue;
            Match m = matchByName(c.tokens, c.norm);
            // A name that points at a slot already fixed by the manual map is dropped, not moved
            // to another slot.
            if (m == null || chosen.containsKey(m.slot)) continue;
            // Los grupos con cubos ganan a los vacíos (+3); a igual puntuación se queda el primero.
            int score = m.score + (c.cubes > 0 ? 0 : 3);
            Integer prev = bestScore.get(m.slot);
            // Lower is better. Using >= means that on a tie the earlier candidate in outliner
            // order keeps the slot.
            if (prev != null && score >= prev) continue;
            bestScore.put(m.slot, score);
            best.put(m.slot, c);
        }
        for (Map.Entry<String, Cand> e : best.entrySet()) {
            if (used.contains(e.getValue().order)) continue;
            chosen.put(e.getKey(), e.getValue());
            how.put(e.getKey(), "nombre");
            used.add(e.getValue().order);
        }

        // 3) Fallback por GEOMETRÍA: si falta algún imprescindible, lo deduce por POSICIÓN.
        //    NO se activa si el modelo tiene marcador de cámara (rig de primera persona) o de
        //    transformación exacta.
        boolean firstPersonRig = false, exactRig = false;
        // The whole normalized name must equal a marker; "camera_main" does not disable the
        // fallback.
        for (Cand c : candidates) {
            if (isCameraMarker(c.norm)) firstPersonRig = true;
            if (isExactMarker(c.norm)) exactRig = true;
        }
        if (!firstPersonRig && !exactRig) geometryFallback(candidates, chosen, how, used);

        Map<String, String> rename = new LinkedHashMap<>();
        Map<String, String> chosenNames = new LinkedHashMap<>();
        for (Map.Entry<String, Cand> e : chosen.entrySet()) {
            chosenNames.put(e.getKey(), e.getValue().raw);
            // The key is the normalized group name, not the raw one. Groups already named exactly
            // like their slot are left out of the rename.
            if (!e.getValue().norm.equals(e.getKey())) rename.put(e.getValue().norm, e.getKey());
        }
        List<String> missing = new ArrayList<>();
        // A first-person rig never reports missing slots, even if head or body were not found.
        if (!firstPersonRig) for (String s : CORE_SLOTS) if (!chosen.containsKey(s)) missing.add(s);
        return new Mapping(rename, chosenNames, how, missing);
    }

    // ── Coincidencia por nombre ──
    private record Match(String slot, int score) {}

    private static Match matchByName(List<String> tokens, String norm) {
        // Coincidencia EXACTA con un nombre canónico (incluido sin "_": "leftarm"==left_arm): prioridad máxima.
        for (String s : SLOTS) if (norm.equals(s) || norm.equals(s.replace("_", ""))) return new Match(s, -10);
        if (tokens.isEmpty()) return null;

        int side = 0;
        boolean shortness = false;
        String part = null;
        int partScore = 0;
        boolean lower = false;
        int matched = 0;
        boolean hasNum = false;

        for (String t : tokens) {
            if (t.chars().allMatch(Character::isDigit)) { hasNum = true; continue; }
            // When several part tokens appear, the last one wins; side and lower are kept from any
            // earlier token. "Right Lower Arm" becomes right_forearm.
            if (RIGHT_FULL.contains(t)) { side = 1; matched++; }
            else if (LEFT_FULL.contains(t)) { side = -1; matched++; }
            else if (RIGHT_SHORT.contains(t)) { side = 1; shortness = true; matched++; }
            else if (LEFT_SHORT.contains(t)) { side = -1; shortness = true; matched++; }
            else if (LOWER.contains(t)) { lower = true; matched++; }
            else if (HEAD.contains(t)) { part = "head"; matched++; }
            else if (BODY.containsKey(t)) { part = "body"; partScore = BODY.get(t); matched++; }
            else if (FOREARM.contains(t)) { part = "arm"; lower = true; matched++; }
            else if (FORELEG.contains(t)) { part = "leg"; lower = true; matched++; }
            else if (ARM.contains(t)) { part = "arm"; matched++; }
            else if (LEG.contains(t)) { part = "leg"; matched++; }
        }
        if (part == null) return null;

        // Digit tokens are never counted as matched, so they cost both the unmatched point and the
        // +2. "R Arm 2" gives tokens r, arm, 2: (3-2) + 1 (short side) + 2 (number) + 0 = 4.
        int penalty = Math.max(0, tokens.size() - matched) + (shortness ? 1 : 0) + (hasNum ? 2 : 0) + partScore;

        if (part.equals("head") || part.equals("body")) {
            // Cabeza/cuerpo no llevan lado (si llevan, raro → se descarta para no mezclar).
            return side == 0 ? new Match(part, penalty) : null;
        }
        // Extremidad: necesita lado explícito en el nombre.
        if (side == 0) return null;
        String slot = (side > 0 ? "right_" : "left_") + (part.equals("arm") ? (lower ? "forearm" : "arm") : (lower ? "foreleg" : "leg"));
        return new Match(slot, penalty);
    }

    // ── Fallback por posición ──
    private static void geometryFallback(List<Cand> candidates, Map<String, Cand> chosen,
            Map<String, String> how, Set<Integer> used) {
        // Solo trabajamos si falta alguno.
        boolean anyMissing = false;
        for (String s : CORE_SLOTS) if (!chosen.containsKey(s)) { anyMissing = true; break; }
        if (!anyMissing) return;
        List<Cand> free = new ArrayList<>();
        // Groups from resolveNames have a null origin and never reach the geometry fallback.
        for (Cand c : candidates)
            // Libres: con posición y cubos, y que no sean props ni marcadores.
            if (!used.contains(c.order) && c.origin != null && c.cubes > 0 && !NEVER_BODY_PART.contains(c.norm))
                free.add(c);
        if (free.isEmpty()) return;

        // Signo de X del lado derecho, tomado de una extremidad ya hallada por nombre; si no
        // hay ninguna, se supone +1.
        float rightSign = 0f;
        for (String k : List.of("right_arm", "right_leg", "left_arm", "left_leg")) {
            Cand c = chosen.get(k);
            // Origins within 0.5 of the centre carry no side and are skipped. A left_arm at x=-5
            // gives signum(-5) * -1 = +1, meaning right is positive X.
            if (c != null && c.origin != null && Math.abs(c.origin[0]) > 0.5f) {
                rightSign = Math.signum(c.origin[0]) * (k.startsWith("right") ? 1f : -1f);
                break;
            }
        }
        boolean guessedSign = rightSign == 0f;
        if (guessedSign) rightSign = 1f;

        // cabeza: el bone más ARRIBA y centrado.
        if (!chosen.containsKey("head")) {
            Cand pick = null;
            for (Cand c : free) {
                // Only groups within 3 units of the centre qualify; the highest Y wins, and ties
                // keep the earlier group.
                if (Math.abs(c.origin[0]) > 3f) continue;
                if (!used.contains(c.order) && (pick == null || c.origin[1] > pick.origin[1])) pick = c;
            }
            take(chosen, how, used, "head", pick, "posici\u00f3n");
        }

        // cuerpo: el centrado a media altura con más cubos.
        if (!chosen.containsKey("body")) {
            Cand pick = null;
            for (Cand c : free) {
                if (Math.abs(c.origin[0]) > 3f || used.contains(c.order)) continue;
                // Body needs Y between 6 and 30 inclusive; the group with the most cubes wins,
                // ties keep the earlier one.
                if (c.origin[1] < 6f || c.origin[1] > 30f) continue;
                if (pick == null || c.cubes > pick.cubes) pick = c;
            }
            take(chosen, how, used, "body", pick, "posici\u00f3n");
        }

        // brazos / piernas: el de mayor |X| a cada lado.
        limbBySide(free, chosen, how, used, "arm", rightSign, guessedSign);
        limbBySide(free, chosen, how, used, "leg", rightSign, guessedSign);
    }

    private static void limbBySide(List<Cand> free, Map<String, Cand> chosen, Map<String, String> how,
            Set<Integer> used, String part, float rightSign, boolean guessed) {
        String rk = "right_" + part, lk = "left_" + part;
        if (chosen.containsKey(rk) && chosen.containsKey(lk)) return;   // los dos ya están
        Cand right = null, left = null;
        for (Cand c : free) {
            if (used.contains(c.order)) continue;
            float x = c.origin[0], y = c.origin[1];
            // brazo: |X| >= 3 y Y >= 14; pierna: |X| >= 0.5 y Y <= 15.
            boolean isLimb = part.equals("arm") ? (!(Math.abs(x) < 3f) && !(y < 14f))
                    : (!(Math.abs(x) < 0.5f) && !(y > 15f));
            if (!isLimb) continue;
            // x is never zero here because of the thresholds, so every limb is either on the right
            // or on the left.
            boolean onRight = Math.signum(x) == rightSign;
            if (onRight) { if (right == null || Math.abs(x) > Math.abs(right.origin[0])) right = c; }
            else { if (left == null || Math.abs(x) > Math.abs(left.origin[0])) left = c; }
        }
        String w = guessed ? "posici\u00f3n (lado supuesto)" : "posici\u00f3n";
        if (!chosen.containsKey(rk)) take(chosen, how, used, rk, right, w);
        if (!chosen.containsKey(lk)) take(chosen, how, used, lk, left, w);
    }

    private static void take(Map<String, Cand> chosen, Map<String, String> how, Set<Integer> used,
            String slot, Cand c, String reason) {
        // A null pick leaves the slot unfilled; it then shows up in missing.
        if (c == null || used.contains(c.order)) return;
        chosen.put(slot, c); how.put(slot, reason); used.add(c.order);
    }

    // ── Recolección de candidatos desde el .bbmodel ──
    private static final class Cand {
        final String raw;   // nombre crudo del grupo
        final String norm;
        final List<String> tokens;
        final float[] origin;
        final int depth;
        final int order;     // índice en el árbol (orden DFS del outliner)
        final int parent;    // índice del padre, -1 si raíz
        int cubes;           // cubos de este grupo, más los de sus subgrupos tras collect

        Cand(String raw, String norm, List<String> tokens, float[] origin, int depth, int order, int parent) {
            this.raw = raw; this.norm = norm; this.tokens = tokens; this.origin = origin;
            this.depth = depth; this.order = order; this.parent = parent;
        }
    }

    private static List<Cand> collect(JsonObject root) {
        Map<String, JsonObject> groupsByUuid = new LinkedHashMap<>();
        if (root.has("groups") && root.get("groups").isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray("groups")) {
                if (el.isJsonObject() && el.getAsJsonObject().has("uuid"))
                    groupsByUuid.put(el.getAsJsonObject().get("uuid").getAsString(), el.getAsJsonObject());
            }
        }
        List<Cand> out = new ArrayList<>();
        JsonArray outliner = root.getAsJsonArray("outliner");
        // Without an outliner there are no candidates, and every core slot is reported missing
        // unless a camera marker is found.
        if (outliner != null) walk(outliner, -1, 0, groupsByUuid, out);
        // Suma los cubos de cada grupo a su padre inmediato, de hojas a raíz (el DFS pone
        // siempre al padre antes que a sus hijos).
        for (int i = out.size() - 1; i >= 0; i--) {
            Cand c = out.get(i);
            if (c.parent < 0) continue;
            Cand p = out.get(c.parent);
            p.cubes += c.cubes;
        }
        return out;
    }

    private static void walk(JsonArray arr, int parentLinear, int depth,
                             Map<String, JsonObject> groups, List<Cand> out) {
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject node = el.getAsJsonObject();
            JsonObject meta = node;
            // Name and origin come from the matching "groups" entry when its uuid is known;
            // otherwise the outliner node itself is read.
            if (node.has("uuid") && groups.containsKey(node.get("uuid").getAsString()))
                meta = groups.get(node.get("uuid").getAsString());
            // A node without a name is skipped before the recursion, so none of its children
            // become candidates either.
            if (!meta.has("name")) continue;

            String raw = meta.get("name").getAsString();
            // A missing or unreadable origin stays {0,0,0}. Such a group then counts as centred at
            // ground level in the geometry fallback, and is never null here.
            float[] origin = {0, 0, 0};
            try {
                JsonArray o = meta.getAsJsonArray("origin");
                if (o != null && o.size() >= 3)
                    origin = new float[]{o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat()};
            } catch (Exception ignored) {}

            int me = out.size();
            Cand cand = new Cand(raw, normalize(raw), tokenize(raw), origin, depth, me, parentLinear);
            out.add(cand);
            if (node.has("children") && node.get("children").isJsonArray()) {
                JsonArray kids = node.getAsJsonArray("children");
                // Los hijos-objeto (sub-grupos) se suman al padre por su índice,
                // DESPUÉS del DFS; los hijos-cadena (referencias uuid a cubo) son el cubo en sí.
                for (JsonElement ch : kids) if (!ch.isJsonObject()) cand.cubes++;
                walk(kids, me, depth + 1, groups, out);
            }
        }
    }

    // ── Tokenización / normalización ──
    static String normalize(String name) {
        String n = (name == null ? "" : name).toLowerCase(Locale.ROOT).trim();
        // "Limb[type=Right_Arm] x" normalizes to "right_arm". Without a closing bracket the whole
        // lowercased name is kept.
        int i = n.indexOf("limb[type=");
        if (i >= 0) {
            int j = n.indexOf(']', i);
            if (j > i) return n.substring(i + "limb[type=".length(), j).trim();
        }
        return n;
    }

    static List<String> tokenize(String name) {
        if (name == null || name.isEmpty()) return List.of();
        // Dos derivaciones: la original (camelCase→espacios) y la ya normalizada en minúscula.
        // Gana la derivación que separe más; ante empate, la del camelCase ("headPoint" → head point).
        String a = normalize(name).replaceAll("([a-z])([0-9])", "$1 $2").replaceAll("([0-9])([a-z])", "$1 $2").replaceAll("[^a-z0-9]+", " ");
        String b = name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replaceAll("([A-Za-z])([0-9])", "$1 $2").replaceAll("[^A-Za-z0-9]+", " ").toLowerCase(Locale.ROOT);
        // The derivation that splits into more tokens wins, and a tie goes to the camelCase one.
        // "RightArm" gives "rightarm" (1 token) against "right arm" (2), so the second is used.
        // "limb[type=right_arm]" yields "limb type right arm" here; the exact-name check in
        // matchByName still catches it through norm.
        String best = (b.trim().split("\\s+").length >= a.trim().split("\\s+").length) ? b : a;
        List<String> out = new ArrayList<>();
        for (String t : best.trim().split("\\s+")) if (!t.isEmpty()) out.add(t);
        return out;
    }

}
