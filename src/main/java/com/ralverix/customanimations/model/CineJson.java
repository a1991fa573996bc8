/*
 * Converts cinematic definition trees to and from JSON with Gson and repairs loaded trees so later
 * code can rely on their shape. Both parse overloads deserialize and then run normalize, which
 * replaces null collections, clamps numbers, lowercases mode strings, drops null entries and
 * duplicate ids, and pads coordinate arrays; copy reuses this round trip. pretty post-processes
 * Gson's pretty output with a regex so number arrays sit on one line. The static helpers pad,
 * clamp, lower, canonPose, round and color serve normalize and are public for other callers.
 */
package com.ralverix.customanimations.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JSON codec for a {@link CineDef} tree.
 *
 * normalize() canonicalises a loaded def so ids are lowercase + unique, numeric
 * arrays are padded, enum-like strings are lowercased and numbers clamp to sane
 * ranges.
 *
 * {@link #pretty} writes numeric arrays on one line ("point": [120.3, 64.0, -40.2])
 * while the object shell stays multi-line.
 */
public final class CineJson {

    /** compact form — one line. */
    public static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeSpecialFloatingPointValues()
            .create();
    /** pretty-printed form. */
    public static final Gson PRETTY = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .serializeSpecialFloatingPointValues()
            .create();

    /** a bracketed array of plain JSON numbers; group 1 is its body. */
    private static final Pattern NUM_ARRAY = Pattern.compile("\\[\\s*(-?[0-9.eE+\\-]+(?:\\s*,\\s*-?[0-9.eE+\\-]+)*)\\s*]");

    private CineJson() {}

    /** parse + normalize; throws IllegalArgumentException when empty. */
    public static CineDef parse(String json) {
        CineDef def = GSON.fromJson(json, CineDef.class);
        // Gson yields null instead of an object for an empty document, and normalize would
        // otherwise dereference it.
        if (def == null) throw new IllegalArgumentException("empty file");
        normalize(def);
        return def;
    }

    public static CineDef parse(JsonElement json) {
        CineDef def = GSON.fromJson(json, CineDef.class);
        // A JsonNull element also deserializes to null, hence the same check.
        if (def == null) throw new IllegalArgumentException("empty json");
        normalize(def);
        return def;
    }

    /** compact json. */
    public static String compact(CineDef def) {
        return GSON.toJson(def);
    }

    /** json tree of the def. */
    public static JsonObject tree(CineDef def) {
        // getAsJsonObject holds because a CineDef always serializes as a JSON object.
        return GSON.toJsonTree(def).getAsJsonObject();
    }

    /**
     * pretty json with every numeric array collapsed onto one line; {@link #parse}
     * reads this fine.
     */
    public static String pretty(CineDef def) {
        // PRETTY puts every array element on its own line; the loop below rejoins the purely
        // numeric ones.
        String raw = PRETTY.toJson(def);
        Matcher m = NUM_ARRAY.matcher(raw);
        StringBuilder out = new StringBuilder(raw.length());
        // Each match is one all-number array, e.g. "[\n  1.0,\n  2.0\n]" gives group 1 "1.0,\n
        // 2.0", rewritten as "[1.0, 2.0]"; arrays of objects or strings, and the outer bracket of
        // a list of arrays such as via, do not match and keep Gson's layout.
        while (m.find()) {
            String inner = m.group(1).replaceAll("\\s*,\\s*", ", ");
            // quoteReplacement keeps the text literal, since appendReplacement treats $ and
            // backslash as group syntax.
            m.appendReplacement(out, Matcher.quoteReplacement("[" + inner + "]"));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** deep copy through the codec. */
    public static CineDef copy(CineDef def) {
        // Because the copy goes through parse, it comes back normalized, not just duplicated.
        return parse(GSON.toJson(def));
    }

    public static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    // ---------- normalize ----------

    public static void normalize(CineDef def) {
        // Omitted fields keep their initializers, but an explicit JSON null overwrites them, so
        // each collection is rebuilt here before anything iterates it.
        if (def.settings == null) def.settings = new CineDef.Settings();
        if (def.actors == null) def.actors = new ArrayList<>();
        if (def.pokemon == null) def.pokemon = new ArrayList<>();
        if (def.steps == null) def.steps = new ArrayList<>();
        if (def.dimension == null || def.dimension.isBlank()) def.dimension = "minecraft:overworld";
        // pad fills missing slots with 0, e.g. an origin of [10, 64, -5] becomes [10, 64, -5, 0],
        // so code can read origin[3] as yaw.
        def.origin = pad(def.origin, 4);

        CineDef.Settings s = def.settings;
        // clamp also maps NaN or infinity to the lower bound, so a corrupt bars_size ends up 0.
        s.bars_size = clamp(s.bars_size, 0, 0.45);
        s.bars_time = clamp(s.bars_time, 0, 10);
        s.fade_in = clamp(s.fade_in, 0, 30);
        s.fade_out = clamp(s.fade_out, 0, 30);
        s.audience_radius = clamp(s.audience_radius, 1, 1024);
        s.fov = clamp(s.fov, 0, 170);
        s.spacing = clamp(s.spacing, 0.3, 10);
        s.start = lower(s.start, "teleport");
        s.end = lower(s.end, "return");
        s.audience = lower(s.audience, "actors");
        if (s.fade_color == null) s.fade_color = "#000000";
        // end_pos is only padded when present; it is padded to five entries.
        if (s.end_pos != null) s.end_pos = pad(s.end_pos, 5);

        Set<String> seen = new HashSet<>();
        List<CineDef.ActorDef> actors = new ArrayList<>();
        // n counts every non-null entry, including later-dropped duplicates, so a blank id takes
        // its input position: the third non-null actor becomes "a3".
        int n = 0;
        for (CineDef.ActorDef a : def.actors) {
            if (a == null) continue;
            n++;
            if (a.id == null || a.id.isBlank()) a.id = "a" + n;
            a.id = a.id.toLowerCase(Locale.ROOT);
            // Ids are compared after lowercasing, so "Bob" and "bob" collide; the first wins and
            // later ones are dropped without being normalized.
            if (!seen.add(a.id)) continue;
            a.select = lower(a.select, "target");
            a.radius = clamp(a.radius, 1, 100000);
            if (a.offset != null) a.offset = pad(a.offset, 2);
            actors.add(a);
        }
        def.actors = actors;

        seen.clear();
        List<CineDef.PokemonDef> pokes = new ArrayList<>();
        n = 0;
        for (CineDef.PokemonDef p : def.pokemon) {
            if (p == null) continue;
            n++;
            if (p.id == null || p.id.isBlank()) p.id = "p" + n;
            p.id = p.id.toLowerCase(Locale.ROOT);
            if (!seen.add(p.id)) continue;
            p.source = lower(p.source, "spawn");
            if (p.pos != null) p.pos = pad(p.pos, 4);
            // Only the lower bound is enforced; a spawn_step past the last step stays as written.
            if (p.spawn_step < 1) p.spawn_step = 1;
            p.spawn_at = Math.max(0, p.spawn_at);
            p.spawn_fx = lower(p.spawn_fx, "poof");
            p.despawn_fx = lower(p.despawn_fx, "poof");
            pokes.add(p);
        }
        def.pokemon = pokes;

        List<CineDef.StepDef> steps = new ArrayList<>();
        for (CineDef.StepDef st : def.steps) {
            if (st == null) continue;
            normalizeStep(st);
            steps.add(st);
        }
        def.steps = steps;
    }

    public static void normalizeStep(CineDef.StepDef st) {
        // point is padded to three, so an optional fourth yaw entry is kept but never added.
        if (st.point != null) st.point = pad(st.point, 3);
        // padAll drops waypoints that are null or shorter than three numbers.
        st.via = padAll(st.via, 3);
        st.format = lower(st.format, "walk");
        st.speed = clamp(st.speed, 0.02, 50);
        st.hold = clamp(st.hold, 0, 600);
        if (st.duration != null) st.duration = clamp(st.duration, 0, 3600);
        st.look = lower(st.look, "path");
        st.path = lower(st.path, "linear");
        st.pose = canonPose(st.pose);
        // A step pose that canonicalizes to "stand" is stored as null, while per-actor poses below
        // keep "stand".
        if ("stand".equals(st.pose)) st.pose = null;
        if (st.pose_time != null) st.pose_time = clamp(st.pose_time, 0, 30);
        if (st.look_time != null) st.look_time = clamp(st.look_time, 0.05, 30);

        // Every step ends with a camera object, so readers need not null-check it.
        if (st.camera == null) st.camera = new CineDef.CameraDef();
        CineDef.CameraDef c = st.camera;
        c.mode = lower(c.mode, "inherit");
        if (c.frames != null) {
            List<CineDef.FrameDef> fr = new ArrayList<>();
            for (CineDef.FrameDef f : c.frames) {
                // Frames without a position are dropped; rot stays null when absent because pad
                // returns null for null.
                if (f == null || f.pos == null) continue;
                f.pos = pad(f.pos, 3);
                f.rot = pad(f.rot, 3);
                // t and fov stay null when unset; only given values are bounded.
                if (f.t != null) f.t = Math.max(0, f.t);
                if (f.fov != null) f.fov = clamp(f.fov, 0, 170);
                f.ease = lower(f.ease, "smooth");
                fr.add(f);
            }
            c.frames = fr;
        }

        // Map keys are left as written; only the ActorMove values are normalized.
        if (st.actors != null) for (Map.Entry<String, CineDef.ActorMove> e : st.actors.entrySet()) {
            CineDef.ActorMove m = e.getValue();
            if (m == null) continue;
            m.path = padAll(m.path, 3);
            if (m.format != null) m.format = m.format.toLowerCase(Locale.ROOT);
            if (m.look != null) m.look = m.look.toLowerCase(Locale.ROOT);
            if (m.speed != null) m.speed = clamp(m.speed, 0.02, 50);
            if (m.delay != null) m.delay = clamp(m.delay, 0, 600);
            if (m.offset != null) m.offset = pad(m.offset, 2);
            m.pose = canonPose(m.pose);
            if (m.pose_time != null) m.pose_time = clamp(m.pose_time, 0, 30);
            if (m.look_time != null) m.look_time = clamp(m.look_time, 0.05, 30);
        }
        if (st.pokemon != null) for (CineDef.PokeMove m : st.pokemon.values()) {
            if (m == null) continue;
            m.path = padAll(m.path, 3);
            if (m.format != null) m.format = m.format.toLowerCase(Locale.ROOT);
            if (m.look != null) m.look = m.look.toLowerCase(Locale.ROOT);
            if (m.speed != null) m.speed = clamp(m.speed, 0.02, 50);
            if (m.delay != null) m.delay = clamp(m.delay, 0, 600);
            if (m.anims != null) {
                // Nulls are removed in place before the loop so a.at cannot throw.
                m.anims.removeIf(anim -> anim == null);
                for (CineDef.PokeAnim a : m.anims) {
                    a.at = Math.max(0, a.at);
                    a.type = lower(a.type, "anim");
                }
            }
        }
        if (st.events != null) {
            // Entries without a type are removed first, which is why toLowerCase below cannot hit
            // null.
            st.events.removeIf(ev -> ev == null || ev.type == null);
            for (CineDef.EventDef e : st.events) {
                e.at = Math.max(0, e.at);
                e.type = e.type.toLowerCase(Locale.ROOT);
            }
        }
        if (st.effects != null) {
            st.effects.removeIf(fx -> fx == null || fx.type == null);
            for (CineDef.FxDef e : st.effects) {
                e.at = Math.max(0, e.at);
                e.type = e.type.toLowerCase(Locale.ROOT);
            }
        }
    }

    // ---------- helpers ----------

    public static double[] pad(double[] a, int n) {
        if (a == null) return null;
        // Arrays already long enough are returned as the same instance with non-finite entries
        // zeroed in place, never truncated.
        if (a.length >= n) {
            for (int i = 0; i < a.length; i++) if (!Double.isFinite(a[i])) a[i] = 0;
            return a;
        }
        // Shorter arrays are copied into a new zero-filled array, e.g. pad([1, NaN], 3) gives [1,
        // 0, 0].
        double[] r = new double[n];
        for (int i = 0; i < a.length; i++) r[i] = Double.isFinite(a[i]) ? a[i] : 0;
        return r;
    }

    private static List<double[]> padAll(List<double[]> list, int n) {
        if (list == null) return null;
        // A new list is always returned, even when nothing is dropped; the three-entry minimum
        // applies whatever n is.
        List<double[]> out = new ArrayList<>();
        for (double[] p : list) if (p != null && p.length >= 3) out.add(pad(p, n));
        return out;
    }

    /**
     * canonicalise a pose word: stand|crouch|lie|crawl (english or spanish words
     * accepted), anything unrecognised → null.
     */
    public static String canonPose(String p) {
        if (p == null || p.isBlank()) return null;
        // Input is trimmed and lowercased first, so " Crouching " maps to "crouch"; unknown words
        // return null.
        return switch (p.trim().toLowerCase(Locale.ROOT)) {
            case "stand", "standing", "normal", "de_pie", "pie", "parado" -> "stand";
            case "crouch", "crouching", "sneak", "agachado", "agacharse", "kneel", "rodillas" -> "crouch";
            case "lie", "lying", "lay", "sleep", "sleeping", "tumbado", "acostado",
                    "tirado", "boca_arriba", "suelo" -> "lie";
            case "crawl", "crawling", "prone", "swim", "arrastrarse", "arrastrandose",
                    "boca_abajo", "reptar" -> "crawl";
            default -> null;
        };
    }

    public static double clamp(double v, double lo, double hi) {
        // Non-finite values are sent to the lower bound, not the upper, e.g. clamp(NaN, 0.02, 50)
        // is 0.02.
        if (!Double.isFinite(v)) return lo;
        return v < lo ? lo : v > hi ? hi : v;
    }

    public static String lower(String s, String def) {
        // Returns the default for null, empty or whitespace-only input; otherwise the trimmed
        // lowercase text.
        return s == null || s.isBlank() ? def : s.trim().toLowerCase(Locale.ROOT);
    }

    /** round to n decimals. */
    public static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        // Scales, rounds half up, then scales back, e.g. round(1.2345, 2) computes 123.45, rounds
        // to 123 and returns 1.23.
        return Math.round(v * f) / f;
    }

    /** parse a #rrggbb / 0xRRGGBB / hex / known-word color, fallback def. */
    public static int color(String s, int def) {
        if (s == null) return def;
        String t = s.trim();
        if (t.startsWith("#")) t = t.substring(1);
        if (t.startsWith("0x") || t.startsWith("0X")) t = t.substring(2);
        try {
            // Parsed as a long so eight hex digits with the top bit set, like "80ffffff", do not
            // overflow before the int cast keeps the low 32 bits as ARGB.
            long v = Long.parseLong(t, 16);
            // Six digits or fewer are treated as RGB and given full alpha, e.g. "ff0000" becomes
            // 0xFFFF0000.
            if (t.length() <= 6) v = 0xFF000000L | v;
            return (int) v;
        } catch (NumberFormatException ignored) {
        }
        // Only reached when the text is not hex, so named colors and their Spanish words are
        // checked after the prefix stripping above; anything else returns def.
        return switch (t.toLowerCase(Locale.ROOT)) {
            case "black", "negro" -> 0xFF000000;
            case "white", "blanco" -> 0xFFFFFFFF;
            case "red", "rojo" -> 0xFFFF2020;
            case "blue", "azul" -> 0xFF2040FF;
            case "purple", "morado" -> 0xFF8A2BE2;
            case "gold", "dorado" -> 0xFFFFC020;
            default -> def;
        };
    }
}
