/*
 * Turns a JSON start payload into public fields and then into a Timeline: parse reads the object
 * once, filling the scalar flags and the per-slot and per-Pokémon maps. compile then hands the
 * definition, anchor, active slots and start arrays to Timeline.compile and copies the eye values
 * onto the result. Optional keys fall back to the field defaults, but "session" and "def" are read
 * without a presence check, so parse depends on them being present. The maps are LinkedHashMaps,
 * so their iteration follows the payload's key order.
 */
package com.ralverix.customanimations.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralverix.customanimations.model.CineDef;
import com.ralverix.customanimations.model.CineJson;
import com.ralverix.customanimations.timeline.Anchor;
import com.ralverix.customanimations.timeline.Timeline;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parsed start payload: the cinematic definition, its anchor, the active actor
 * slots and the per-actor / per-Pokémon start state.
 */
public final class StartData {
    /** Session id of this play. */
    public int session;
    /**
     * False when the key is absent, as are free and loop.
     */
    public boolean preview;
    public boolean free;
    /** The server's loop flag. */
    public boolean loop;
    /** Tick to begin from (0 when absent). */
    public int from;
    /** Viewer role; empty when absent. */
    public String role = "";
    /** True when absent from the payload. */
    public boolean watch = true;
    /** Tick carried by the payload (0 when absent). */
    public int tick;
    /** Dimension id, or null when absent. */
    public String dimension;
    public CineDef def;
    /**
     * Stays IDENTITY unless the payload carries an "anchor" array; fromJson also returns IDENTITY
     * for fewer than seven elements.
     */
    public Anchor anchor = Anchor.IDENTITY;
    /**
     * Every key of "actors" is added, even a slot with no start, eid or name.
     */
    public final Set<String> active = new LinkedHashSet<>();
    public final Map<String, double[]> actorStarts = new LinkedHashMap<>();
    public final Map<String, double[]> pokeStarts = new LinkedHashMap<>();
    /**
     * Only non-negative eids are stored, so a payload eid of -1 leaves the slot without an entry.
     */
    public final Map<String, Integer> actorEid = new LinkedHashMap<>();
    public final Map<String, Integer> pokeEid = new LinkedHashMap<>();
    /** actor slot -> name */
    public final Map<String, String> actorNames = new LinkedHashMap<>();
    /** Pokémon id -> species id */
    public final Map<String, String> pokeSpecies = new LinkedHashMap<>();
    /**
     * Not read by parse itself; compile copies these onto the timeline's pokemonEye.
     */
    public final Map<String, Double> pokeEye = new LinkedHashMap<>();
    public final Map<String, String> emotes = new LinkedHashMap<>();

    public static StartData parse(String json) {
        JsonObject o = CineJson.obj(json);
        StartData d = new StartData();
        d.session = o.get("session").getAsInt();
        d.preview = o.has("preview") && o.get("preview").getAsBoolean();
        d.free = o.has("free") && o.get("free").getAsBoolean();
        d.loop = o.has("loop") && o.get("loop").getAsBoolean();
        d.from = o.has("from") ? o.get("from").getAsInt() : 0;
        d.role = o.has("role") ? o.get("role").getAsString() : "";
        // An absent key gives true; only an explicit false turns watching off.
        d.watch = !o.has("watch") || o.get("watch").getAsBoolean();
        d.tick = o.has("tick") ? o.get("tick").getAsInt() : 0;
        d.dimension = o.has("dimension") ? o.get("dimension").getAsString() : null;
        d.def = CineJson.parse(o.get("def"));
        if (o.has("anchor")) d.anchor = Anchor.fromJson(o.getAsJsonArray("anchor"));
        // An absent "actors" becomes an empty object, so the loop runs zero times and active stays
        // empty.
        JsonObject acts = o.has("actors") ? o.getAsJsonObject("actors") : new JsonObject();
        for (String slot : acts.keySet()) {
            JsonObject a = acts.getAsJsonObject(slot);
            d.active.add(slot);
            if (a.has("start")) d.actorStarts.put(slot, arr(a.getAsJsonArray("start")));
            if (a.has("eid") && a.get("eid").getAsInt() >= 0)
                d.actorEid.put(slot, a.get("eid").getAsInt());
            if (a.has("name")) d.actorNames.put(slot, a.get("name").getAsString());
        }
        // The isJsonObject test means a non-object "emotes" value is skipped rather than read.
        if (o.has("emotes") && o.get("emotes").isJsonObject()) {
            JsonObject em = o.getAsJsonObject("emotes");
            for (String n : em.keySet()) d.emotes.put(n, em.get(n).getAsString());
        }
        JsonObject pks = o.has("pokemon") ? o.getAsJsonObject("pokemon") : new JsonObject();
        for (String id : pks.keySet()) {
            JsonObject p = pks.getAsJsonObject(id);
            if (p.has("start")) d.pokeStarts.put(id, arr(p.getAsJsonArray("start")));
            if (p.has("eid") && p.get("eid").getAsInt() >= 0)
                d.pokeEid.put(id, p.get("eid").getAsInt());
            if (p.has("eye")) d.pokeEye.put(id, p.get("eye").getAsDouble());
            if (p.has("species")) d.pokeSpecies.put(id, p.get("species").getAsString());
        }
        return d;
    }

    /** Builds the timeline from the definition, anchor and start poses, with the
     *  Pokémon eye values applied. */
    public Timeline compile() {
        Timeline tl = Timeline.compile(def, anchor, active, actorStarts, pokeStarts);
        // Applied after compiling, so these entries overwrite any eye value Timeline.compile put
        // under the same id.
        tl.pokemonEye.putAll(pokeEye);
        return tl;
    }

    /**
     * Returns an array the size of the JSON array, each element read with getAsDouble, so [1, 2.5]
     * gives {1.0, 2.5}.
     */
    private static double[] arr(JsonArray a) {
        double[] r = new double[a.size()];
        int i = 0;
        for (JsonElement e : a) r[i++] = e.getAsDouble();
        return r;
    }
}
