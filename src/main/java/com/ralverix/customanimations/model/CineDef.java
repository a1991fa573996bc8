package com.ralverix.customanimations.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data model of a cinematic.
 *
 * Everything here is just data (plain POJOs serialised by Gson): positions are
 * [x,y,z] / [x,y,z,yaw] arrays, angles are degrees. Omitted fields keep their
 * defaults; CineJson.normalize canonicalises a loaded tree.
 *
 * Shape:
 *
 *   version, name, dimension "minecraft:overworld", origin [cx,cy,cz,yaw],
 *
 *   settings { bars/bars_size/bars_time, hide_hud, hide_names, lock_input,
 *              fade_in/fade_out + fade_color, start, end, end_pos[x,y,z,yaw?],
 *              invulnerable, audience, audience_radius, audience_lock,
 *              skippable, fov, music, music_volume, spacing }
 *
 *   actors[  { id, select, player?, radius?, offset[dx,dz], required, watch } ]
 *
 *   pokemon[ { id, source spawn|existing, properties, entity, owner, name?, pos[x,y,z,yaw?], glow } ]
 *
 *   steps[
 *     { name,
 *       point[x,y,z]              // shared destination
 *       via[ [x,y,z], ... ]       // extra waypoints
 *       format, speed, hold, emote, end_emote,
 *       look + look_at / look_target,
 *       actors { id: { stay | path[[x,y,z],..], format?, speed?, emote?, end_emote?, look?, delay?, offset[dx,dz] } }
 *       pokemon{ id: { path[[..]], format?, speed?, look?, delay?, anims[{at,type,value}] } }
 *       camera { mode, target, frames[{pos,rot,fov,t,ease}], blend, smooth, fov, roll, cut }
 *       events [ {at, type, ...} ... ]
 *       effects[ {at, type, ...} ... ] }
 *   ]
 */
public final class CineDef {

    public int version = 1;
    public String name;
    public String dimension = "minecraft:overworld";
    /** world-space anchor [x,y,z,yaw]. */
    public double[] origin = {0, 0, 0, 0};

    /**
     * Gson keeps these initializers for keys missing from the JSON, but an explicit null replaces
     * them; CineJson.normalize puts back empty settings and lists.
     */
    public Settings settings = new Settings();
    public List<ActorDef> actors = new ArrayList<>();
    public List<PokemonDef> pokemon = new ArrayList<>();
    public List<StepDef> steps = new ArrayList<>();

    public static final class Settings {
        public boolean bars = true;
        /**
         * normalize clamps this to 0..0.45, so the bars never cover more than 0.45 of the height.
         */
        public double bars_size = 0.11;        // fraction of screen height
        public double bars_time = 0.8;         // slide-in seconds
        public boolean hide_hud = true;
        public boolean hide_names = true;
        public boolean lock_input = true;
        public double fade_in = 0.7;
        public double fade_out = 0.7;
        public String fade_color = "#000000";
        public String start = "teleport";      // how actors reach step 1
        public String end = "return";
        /**
         * normalize pads this to at least five entries, filling missing ones with 0.
         */
        public double[] end_pos;               // [x,y,z,yaw?]
        public boolean invulnerable = true;
        public String audience = "actors";
        public double audience_radius = 48;
        public boolean audience_lock = true;
        public boolean skippable = false;
        /**
         * normalize clamps this to 0..170.
         */
        public double fov = 0;                 // 0 = leave client FOV
        public String music;                   // sound id
        public float music_volume = 1f;
        /**
         * normalize clamps this to 0.3..10.
         */
        public double spacing = 1.3;           // lateral spacing (blocks)
    }

    public static final class ActorDef {
        /**
         * Lowercased by normalize. A blank id becomes "a" plus its 1-based position among non-null
         * actors. A later actor whose id was already seen is dropped, so the first one wins.
         */
        public String id;                      // unique within the cinematic
        public String select = "target";
        /**
         * normalize clamps this to 1..100000.
         */
        public double radius = 100;
        public String player;
        public boolean required = false;
        public double[] offset;                // [dx, dz]
        public boolean watch = true;
    }

    public static final class PokemonDef {
        public String id;                      // unique
        public String source = "spawn";        // spawn | existing
        public String properties;              // spawn properties
        public String entity;                  // existing: entity selector
        public String owner;                   // owning actor id
        public double[] pos;                   // spawn position [x,y,z,yaw?]
        /**
         * 1-based step index; values below 1 become 1.
         */
        public int spawn_step = 1;
        public double spawn_at = 0.0;          // seconds into spawn_step
        public boolean despawn = true;
        public String spawn_fx = "poof";
        public String despawn_fx = "poof";
        public String name;
        public boolean glow = false;
    }

    public static final class StepDef {
        public String name;                    // optional label
        /** the shared destination of the actors in this step. */
        public double[] point;                 // [x,y,z,yaw?]
        /**
         * normalize drops null entries and entries with fewer than three numbers, then pads the
         * rest to [x,y,z].
         */
        public List<double[]> via;
        public String format = "walk";
        /**
         * normalize clamps this to 0.02..50. A non-finite value becomes 0.02.
         */
        public double speed = 1.0;
        public String emote;
        public String end_emote;
        /**
         * null means no set duration; otherwise normalize clamps it to 0..3600.
         */
        public Double duration;                // optional step duration (s)
        public double hold = 0.5;              // pause at destination (s)
        public String look = "path";
        public String look_target;
        public double[] look_at;
        public String path = "linear";
        public boolean ground = true;
        /** pose name; canonicalised by CineJson.canonPose. */
        public String pose;
        public Double pose_time;
        public Double look_time;
        public Boolean emote_body;
        /** per-actor overrides keyed by actor id. */
        public Map<String, ActorMove> actors;
        /**
         * Never null after normalize, since a missing camera is replaced with a fresh one.
         */
        public CameraDef camera = new CameraDef();
        /** per-Pokémon step moves keyed by pokemon id. */
        public Map<String, PokeMove> pokemon;
        public List<EventDef> events;
        public List<FxDef> effects;
    }

    /**
     * One actor's movement within a step. null fields inherit the step's shared
     * values.
     */
    public static final class ActorMove {
        /**
         * Boxed types let null mean "take the step's value" rather than false or 0.
         */
        public Boolean stay;
        public List<double[]> path;
        public String format;
        public Double speed;
        public String emote, end_emote;
        public String look, look_target;
        public double[] look_at;
        public double[] offset;                // [dx, dz]
        public Double delay;                   // seconds late
        public String pose;
        public Double pose_time;
        public Double look_time;
        public Boolean emote_body;
    }

    public static final class CameraDef {
        public String mode = "inherit";
        public Boolean fixed;
        public String target;
        public List<FrameDef> frames;
        public Double distance, height, side, angle, orbit_speed;
        public Double smooth;
        public Double fov, blend, roll;
        public Boolean cut;
        public Boolean body, head;
    }

    public static final class FrameDef {
        /**
         * Frames without pos are dropped by normalize. t is raised to at least 0, fov is clamped
         * to 0..170, and ease defaults to "smooth".
         */
        public double[] pos;                   // [x,y,z]
        public double[] rot;
        public Double fov;
        public Double t;
        public String ease;
    }

    public static final class PokeMove {
        public List<double[]> path;
        public String format;
        public Double speed;
        public String look, look_target;
        public double[] look_at;
        public String pose;
        public Double delay;
        public List<PokeAnim> anims;
    }

    public static final class PokeAnim {
        public double at;
        public String type = "anim";
        public String value;
    }

    public static final class EventDef {
        public double at;
        /**
         * Events without a type are dropped by normalize. The rest are lowercased, and at is
         * raised to at least 0.
         */
        public String type;
        public String actor;
        public String value;
        public double[] pos;                   // [x,y,z]
        public Double seconds;
        public Float volume, pitch;
        public Integer count;
        public Double spread;
    }

    public static final class FxDef {
        public double at;
        public String type;
        public Boolean on;
        public Double value;
        public Double time;
        public String color;
        public String text, sub;
        public Double in, stay, out;
        public Float volume, pitch;
    }

    /** Find an actor definition by id (case-insensitive). */
    public ActorDef actor(String id) {
        // Ids are lowercase after normalize, but the match still ignores case, so a mixed-case key
        // from a step map finds its actor. A null argument matches nothing.
        for (ActorDef a : actors) if (a.id != null && a.id.equalsIgnoreCase(id)) return a;
        return null;
    }

    public PokemonDef pokemon(String id) {
        for (PokemonDef p : pokemon) if (p.id != null && p.id.equalsIgnoreCase(id)) return p;
        return null;
    }

    /** null-safe map access for Gson-deserialized maps. */
    public static <K, V> Map<K, V> map(Map<K, V> m) {
        // The fallback map is fresh and never stored back, so anything put into it is lost; it is
        // meant only for reading.
        return m != null ? m : new LinkedHashMap<>();
    }
}
