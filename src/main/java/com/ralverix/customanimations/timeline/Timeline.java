package com.ralverix.customanimations.timeline;

import com.ralverix.customanimations.model.CineDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The compiled, queryable form of a cinematic, built from a {@link CineDef} and an
 * {@link Anchor}.
 *
 * <p>All entities (actors and pokemon) are {@link Track}s, so a timeline node can
 * reference any of them uniformly. The camera is a separate {@link CameraTrack}.
 *
 * <p>Compilation never mutates the CineDef.
 */
public final class Timeline implements Targets {

    /**
     * Base speeds per format. Leg speed is one of these times the step or actor multiplier.
     */
    public static final double WALK = 4.317, RUN = 5.612, SNEAK = 1.295, FLY = 10.92;

    public final CineDef def;
    public final Anchor anchor;
    public final Map<String, Track> actors = new LinkedHashMap<>();
    public final Map<String, Track> pokemon = new LinkedHashMap<>();
    public final Map<String, Double> pokemonEye = new LinkedHashMap<>(); // eye height per pokemon
    public final CameraTrack camera;
    public final List<TimedFx> fx = new ArrayList<>();
    public final List<TimedEvent> events = new ArrayList<>();
    public final List<PokeCue> pokeCues = new ArrayList<>();
    /** pokemonId -> cine-time it appears (spawned pokemon). */
    public final Map<String, Double> spawnAt = new LinkedHashMap<>();
    /** primary (first active) actor id — the default camera target. */
    public final String firstActor;

    public final double[] stepStart;
    public final double[] stepDur;
    public final double total;

    public record TimedFx(double t, int step, CineDef.FxDef fx) {}
    public record TimedEvent(double t, int step, CineDef.EventDef ev) {}
    /** A pokemon animation trigger at a cine-time. */
    public record PokeCue(double t, int step, String pokemon, CineDef.PokeAnim anim) {}

    private Timeline(CineDef def, Anchor anchor, int steps, String firstActor,
                     CameraTrack camera, double[] stepStart, double[] stepDur, double total) {
        this.def = def; this.anchor = anchor; this.firstActor = firstActor;
        this.camera = camera; this.stepStart = stepStart; this.stepDur = stepDur; this.total = total;
    }

    /**
     * Takes canonical format words only; Spanish aliases fall to the default. Stand and teleport
     * have no travel speed.
     */
    public static double baseSpeed(String format) {
        if (format == null) return WALK;
        return switch (format.toLowerCase(Locale.ROOT)) {
            case "run", "sprint" -> RUN;
            case "sneak", "crouch" -> SNEAK;
            case "fly" -> FLY;
            case "stand", "teleport" -> 0.0;
            default -> WALK;
        };
    }

    /** Map a user-typed movement word to its canonical format. Tolerant of EN/ES
     *  and capitalization; anything unknown becomes a walk. */
    public static String canonFormat(String f) {
        if (f == null) return "walk";
        return switch (f.toLowerCase(Locale.ROOT)) {
            case "run", "sprint", "correr" -> "run";
            case "sneak", "crouch", "agachado" -> "sneak";
            case "fly", "volar" -> "fly";
            case "teleport", "tp" -> "teleport";
            case "stand", "stay", "quieto" -> "stand";
            default -> "walk";
        };
    }

    /**
     * Compile. {@code activeIds} null = every actor in the def. Optional CURRENT
     * poses in {@code actorStarts}/{@code pokeStarts} ([x,y,z,yaw[,pitch]]) are used
     * as the start of actors/pokemon that have no explicit start. Movement for a
     * pokemon id without a start is ignored.
     */
    public static Timeline compile(CineDef def, Anchor anchor, Set<String> activeIds,
                                   Map<String, double[]> actorStarts, Map<String, double[]> pokeStarts) {
        if (anchor == null) anchor = Anchor.IDENTITY;
        int n = def.steps.size();
        double[] stepStart = new double[n];
        double[] stepDur = new double[n];

        CineDef.Settings set = def.settings;
        // Any start setting other than "current", including null, stages actors at the first
        // point.
        boolean teleportStart = !"current".equals(set.start); // stage at the first point instead of walking

        List<CineDef.ActorDef> active = new ArrayList<>();
        // A null activeIds means every actor is active.
        for (CineDef.ActorDef a : def.actors) if (activeIds == null || activeIds.contains(a.id)) active.add(a);
        // When no actor is active, this is null.
        String first = active.isEmpty() ? null : active.get(0).id;

        // Formation slots for the first step: actors without their own path that
        // are not staying put.
        Map<String, Track> actors = new LinkedHashMap<>();
        double[] firstPoint = firstMainPoint(def, anchor);
        // Initial facing = the first point's explicit yaw, else the origin's yaw.
        double firstHeading = firstPoint != null && def.steps.get(0).point.length > 3
                ? firstPoint[3] : anchor.yaw(def.origin[3]);
        // With no explicit yaw on step 0, the copied first point takes the origin's facing, so
        // formation offsets and staging use one heading.
        if (firstPoint != null && def.steps.get(0).point.length <= 3) firstPoint[3] = firstHeading;
        List<String> followers0 = new ArrayList<>();
        for (CineDef.ActorDef a : active) {
            CineDef.ActorMove ov = (n > 0 && def.steps.get(0).actors != null) ? def.steps.get(0).actors.get(a.id) : null;
            // Slot order comes from this list. Actors with their own first-step path, or marked
            // stay, take no formation slot.
            if (!(ov != null && ov.path != null && !ov.path.isEmpty()) && !Boolean.TRUE.equals(ov == null ? null : ov.stay)) {
                followers0.add(a.id);
            }
        }
        for (CineDef.ActorDef a : active) {
            double[] real = actorStarts == null ? null : actorStarts.get(a.id);
            double[] start;
            if (teleportStart && firstPoint != null) {
                // Stage at the first point. An actor with its OWN first-step path stages
                // at that path's first point; one with no move stages in the leader's
                // formation slot.
                CineDef.ActorMove ov = (n > 0 && def.steps.get(0).actors != null) ? def.steps.get(0).actors.get(a.id) : null;
                if (ov != null && ov.path != null && !ov.path.isEmpty()) {
                    start = MathX.pose5(anchor.point(ov.path.get(0)));
                    if (ov.path.get(0).length < 4) start[3] = firstHeading;
                } else {
                    double[] off = offset(a, ov, followers0.indexOf(a.id), set.spacing);
                    start = MathX.pose5(firstPoint);
                    applyOffset(start, off, firstHeading);
                }
            } else if (real != null) start = MathX.pose5(real);
            else if (firstPoint != null) start = MathX.pose5(firstPoint);
            else start = MathX.pose5(anchor.point(new double[]{def.origin[0], def.origin[1], def.origin[2], def.origin[3], 0}));
            actors.put(a.id, new Track(a.id, false, start));
        }
        Map<String, Track> pokes = new LinkedHashMap<>();
        for (CineDef.PokemonDef p : def.pokemon) {
            double[] start = null;
            // A spawned pokemon with a position starts there. Otherwise its current pose is used,
            // if one was supplied.
            if ("spawn".equals(p.source) && p.pos != null) start = MathX.pose5(anchor.point(p.pos));
            else if (pokeStarts != null && pokeStarts.get(p.id) != null) start = MathX.pose5(pokeStarts.get(p.id));
            // Such a pokemon can still have cues, but its movement is skipped.
            if (start == null) continue; // no known start -> no track
            pokes.put(p.id, new Track(p.id, true, start));
        }

        List<TimedFx> fx = new ArrayList<>();
        List<TimedEvent> events = new ArrayList<>();
        List<PokeCue> cues = new ArrayList<>();

        double cursor = 0;
        double[] prevMain = null; double prevHeading = firstHeading;
        double[] tmp = new double[3];

        for (int i = 0; i < n; i++) {
            CineDef.StepDef st = def.steps.get(i);
            double[] main = st.point != null ? anchor.point(st.point) : null;
            List<double[]> via = new ArrayList<>();
            if (st.via != null) for (double[] v : st.via) via.add(anchor.point(v));
            // No global via on the teleport-start step.
            if (i == 0 && teleportStart) via.clear();

            double heading = prevHeading;
            if (main != null) {
                // Face from the previous main point (or the last via) toward this one;
                // otherwise keep facing what we were already facing.
                double[] from = !via.isEmpty() ? via.get(via.size() - 1) : prevMain;
                // Below 0.05 the direction vector is too short to give a stable yaw. Such steps
                // keep the explicit yaw if given, otherwise the previous heading.
                if (from != null && MathX.hdist(from, main) > 0.05)
                    heading = MathX.yawOf(main[0] - from[0], main[2] - from[2]);
                else if (main.length > 3) heading = main[3];   // explicit facing even when staying put
            }

            // followers walking THIS step (stay actors hold position)
            List<String> followers = new ArrayList<>();
            for (CineDef.ActorDef a : active) {
                CineDef.ActorMove ov0 = st.actors == null ? null : st.actors.get(a.id);
                if (ov0 != null && ov0.path != null && !ov0.path.isEmpty()) continue; // own path
                if (Boolean.TRUE.equals(ov0 == null ? null : ov0.stay)) continue;
                followers.add(a.id);
            }
            double travelEnd = cursor;

            // --- actors ---
            for (CineDef.ActorDef a : active) {
                Track tr = actors.get(a.id);
                CineDef.ActorMove ov = st.actors == null ? null : st.actors.get(a.id);
                // The leg starts wherever the track already is at this step's start, as set by its
                // earlier legs.
                tr.position(cursor, tmp);
                double[] from = {tmp[0], tmp[1], tmp[2]};

                Track.Leg leg = new Track.Leg();
                leg.step = i; leg.stepStart = cursor;
                leg.format = canonFormat(ov != null && ov.format != null ? ov.format : st.format);
                double mult = ov != null && ov.speed != null ? ov.speed : st.speed;
                leg.speed = baseSpeed(leg.format) * mult;
                leg.ground = st.ground;
                leg.look = ov != null && ov.look != null ? ov.look : st.look;
                leg.lookTarget = ov != null && ov.look_target != null ? ov.look_target : st.look_target;
                leg.lookAt = lookAt(anchor, leg.look, ov != null && ov.look_at != null ? ov.look_at : st.look_at);
                leg.emote = ov != null && ov.emote != null ? ov.emote : st.emote;
                leg.endEmote = ov != null && ov.end_emote != null ? ov.end_emote : st.end_emote;
                leg.emoteBody = Boolean.TRUE.equals(ov != null && ov.emote_body != null ? ov.emote_body : st.emote_body);
                String pp = ov != null && ov.pose != null ? ov.pose : st.pose;
                leg.playerPose = (pp != null && !"stand".equals(pp)) ? pp : null;
                Double pt = ov != null && ov.pose_time != null ? ov.pose_time : st.pose_time;
                // Negative pose times are clamped to 0. An unset pose time defaults to 0.9.
                leg.poseTime = pt != null ? Math.max(0, pt) : 0.9;
                Double lt = ov != null && ov.look_time != null ? ov.look_time : st.look_time;
                // When unset, lookTime keeps the Leg's own default. When set, it is never below
                // 0.05.
                if (lt != null) leg.lookTime = Math.max(0.05, lt);
                double delay = ov != null && ov.delay != null ? ov.delay : 0;

                List<double[]> pts = new ArrayList<>();
                pts.add(from);
                // A stay leg's path is only its current position, so it does not move.
                if (ov != null && Boolean.TRUE.equals(ov.stay)) {
                    leg.format = "stand";      // no path requested -> stand still
                } else if (ov != null && ov.path != null && !ov.path.isEmpty()) {
                    // explicit PER-ACTOR path: the actor's own waypoints, used as-is
                    // (no heading rotation, no formation offset)
                    for (double[] r : ov.path) pts.add(anchor.point(r));
                    // arrive at the path's own final point AND facing
                    double[] last = null;
                    for (double[] r : ov.path) last = anchor.point(r);
                    // The raw waypoint is checked rather than the anchored one, so only a facing
                    // the user actually typed becomes endYaw.
                    if (last != null && last.length > 3 && ov.path.get(ov.path.size() - 1).length > 3) {
                        leg.endYaw = last[3];                              // explicit facing
                        if (last.length > 4) leg.endPitch = last[4];       // explicit pitch
                    }
                } else if (main != null) {
                    double[] off = offset(a, ov, followers.indexOf(a.id), set.spacing);
                    for (double[] v : via) { double[] w = MathX.pose5(v); applyOffset(w, off, heading); pts.add(w); }
                    double[] dst = MathX.pose5(main);
                    applyOffset(dst, off, heading);
                    pts.add(dst);
                    // An explicit yaw on the step point sets the end facing. A missing pitch
                    // becomes 0.
                    if (st.point.length > 3) {      // once at the final spot, face the explicit values
                        leg.endYaw = main[3];
                        leg.endPitch = main.length > 4 ? main[4] : 0;
                    }
                } else {
                    leg.format = "stand";           // no point -> facing change only
                }
                leg.path = PathPlan.of(pts, "curve".equals(st.path));
                // A moving leg whose speed came out as zero or less would get an infinite t1
                // below, so it falls back to walking speed.
                if (leg.speed <= 0 && leg.moves()) leg.speed = WALK; // safety
                leg.t0 = cursor + delay;
                // Example: a path of length 8.634 at WALK with multiplier 1 takes 2 s. With cursor
                // 3 and delay 0.5, this gives t0 = 3.5 and t1 = 5.5.
                leg.t1 = leg.moves() ? leg.t0 + leg.path.length() / leg.speed : leg.t0;
                // t0/t1 are now final per-leg times (the step END is set once the
                // step's true length is known)
                tr.legs.add(leg);
                travelEnd = Math.max(travelEnd, leg.t1);
            }

            // --- pokemon ---
            if (st.pokemon != null) {
                for (Map.Entry<String, CineDef.PokeMove> pe : st.pokemon.entrySet()) {
                    CineDef.PokeMove m = pe.getValue();
                    if (m == null) continue;
                    // The pokemon key is lowercased before lookup, so the lookup is
                    // case-insensitive on the step side.
                    String pid = pe.getKey().toLowerCase(Locale.ROOT);
                    double delay = m.delay != null ? m.delay : 0;
                    if (m.anims != null) for (CineDef.PokeAnim an : m.anims) {
                        // Cues are added before the track check, so an animation still lengthens
                        // the step for a pokemon with no track.
                        cues.add(new PokeCue(cursor + an.at, i, pid, an));
                        travelEnd = Math.max(travelEnd, cursor + an.at);
                    }
                    Track tr = pokes.get(pid);
                    if (tr == null) continue; // unresolved pokemon id — ignore movement

                    tr.position(cursor, tmp);
                    Track.Leg leg = new Track.Leg();
                    leg.step = i; leg.stepStart = cursor;
                    // With no format given, a pokemon with a path walks and one without stands.
                    leg.format = canonFormat(m.format != null ? m.format
                            : (m.path != null && !m.path.isEmpty()) ? "walk" : "stand");
                    leg.speed = baseSpeed(leg.format) * (m.speed != null ? m.speed : 1.0);
                    leg.ground = st.ground;
                    // Pokemon face along their path by default.
                    leg.look = m.look != null ? m.look : "path"; // pokemon face along their path by default
                    leg.lookTarget = m.look_target;
                    leg.lookAt = lookAt(anchor, leg.look, m.look_at);
                    leg.pose = m.pose;
                    List<double[]> pts = new ArrayList<>();
                    pts.add(new double[]{tmp[0], tmp[1], tmp[2]});
                    double[] last = null;
                    if (m.path != null) for (double[] r : m.path) { last = anchor.point(r); pts.add(last); }
                    // an explicit facing on the final waypoint becomes the final orientation
                    if (last != null && m.path.get(m.path.size() - 1).length > 3) {
                        leg.endYaw = last[3];
                        if (last.length > 4) leg.endPitch = last[4];
                    }
                    leg.path = PathPlan.of(pts, "curve".equals(st.path));
                    if (leg.speed <= 0 && leg.moves()) leg.speed = WALK;
                    leg.t0 = cursor + delay;
                    leg.t1 = leg.moves() ? leg.t0 + leg.path.length() / leg.speed : leg.t0;
                    tr.legs.add(leg);
                    travelEnd = Math.max(travelEnd, leg.t1);
                }
            }

            // --- step duration ---
            double last = travelEnd - cursor;
            if (st.camera != null && st.camera.frames != null)
                for (CineDef.FrameDef f : st.camera.frames) if (f.t != null) last = Math.max(last, f.t);
            if (st.events != null) for (CineDef.EventDef ev : st.events) last = Math.max(last, ev.at);
            if (st.effects != null) for (CineDef.FxDef f : st.effects) {
                // an effect occupies [at, at+len); the step runs at least until it ends
                double len = 0;
                // Title default is 0.5 + 2.5 + 0.8 = 3.8. Blink defaults to 0.45 per blink with at
                // least one blink, so value 3 gives 1.35.
                if ("title".equals(f.type)) len = nz(f.in, 0.5) + nz(f.stay, 2.5) + nz(f.out, 0.8);
                else if ("caption".equals(f.type)) len = nz(f.time, 3.0);
                else if ("blink".equals(f.type)) len = nz(f.time, Math.max(1, nz(f.value, 1)) * 0.45);
                else if (f.time != null) len = f.time;
                last = Math.max(last, f.at + len);
            }
            double dur = st.duration != null ? st.duration : last + st.hold;
            // An explicit duration replaces everything measured above, and hold is ignored. The
            // 0.05 floor makes every step advance the cursor, so stepStart is strictly increasing,
            // which stepAt relies on.
            dur = Math.max(0.05, dur);
            stepStart[i] = cursor; stepDur[i] = dur;
            // now the step has a real length: stamp each leg's step end
            for (Track tr : actors.values()) for (Track.Leg l : tr.legs) if (l.step == i) l.stepEnd = cursor + dur;
            for (Track tr : pokes.values()) for (Track.Leg l : tr.legs) if (l.step == i) l.stepEnd = cursor + dur;
            // timed fx/events of this step
            if (st.effects != null) for (CineDef.FxDef f : st.effects) fx.add(new TimedFx(cursor + f.at, i, f));
            if (st.events != null) for (CineDef.EventDef ev : st.events) events.add(new TimedEvent(cursor + ev.at, i, ev));

            if (main != null) prevMain = main;
            prevHeading = heading;       // persist facing through "stay" steps
            cursor += dur;
        }
        // legs without a valid step end run until the end of the timeline
        for (Track tr : actors.values()) fixEnds(tr, cursor);
        for (Track tr : pokes.values()) fixEnds(tr, cursor);

        CameraTrack cam = CameraTrack.build(def, anchor, stepStart, stepDur, first);
        Timeline tl = new Timeline(def, anchor, n, first, cam, stepStart, stepDur, cursor);
        tl.actors.putAll(actors); tl.pokemon.putAll(pokes);
        // List.sort is stable, so entries with equal times keep step and definition order.
        fx.sort(Comparator.comparingDouble(TimedFx::t));
        events.sort(Comparator.comparingDouble(TimedEvent::t));
        cues.sort(Comparator.comparingDouble(PokeCue::t));
        tl.fx.addAll(fx); tl.events.addAll(events); tl.pokeCues.addAll(cues);
        for (CineDef.PokemonDef p : def.pokemon) {   // resolve spawn timing to the step's cine-time
            if (!"spawn".equals(p.source)) continue;
            // spawn_step is 1-based and clamped to [1, n]. For example, 0 maps to step index 0,
            // and 7 with n = 3 maps to index 2. spawn_at is then capped at that step's duration.
            int s = Math.min(Math.max(1, p.spawn_step), Math.max(1, n)) - 1;
            double at = (n == 0) ? 0 : stepStart[s] + Math.min(p.spawn_at, stepDur[s]);
            tl.spawnAt.put(p.id, at);
        }
        return tl;
    }

    // --- helpers ---
    /** Give every leg without a valid step end the given end time. */
    private static void fixEnds(Track tr, double end) {
        for (Track.Leg l : tr.legs) if (l.stepEnd <= l.stepStart) l.stepEnd = end;
    }

    private static double nz(Double v, double d) { return v != null ? v : d; }

    /**
     * Resolve a {@code look_at} target to an anchor-local look target.
     * {@code fixed} maps the yaw through the anchor and keeps the pitch; otherwise
     * a position is mapped through the anchor.
     */
    private static double[] lookAt(Anchor an, String look, double[] at) {
        if (at == null) return null;
        String m = look == null ? "" : look.toLowerCase(Locale.ROOT);
        // For a fixed look, at is [yaw, pitch]. Only the yaw is mapped through the anchor.
        if (m.equals("fixed") && at.length >= 2) return new double[]{an.yaw(at[0]), at[1]};
        if (at.length >= 3) return an.point(at);
        return at.clone(); // can't parse -> pass through
    }

    private static double[] firstMainPoint(CineDef def, Anchor an) {
        if (!def.steps.isEmpty() && def.steps.get(0).point != null)
            return MathX.pose5(an.point(def.steps.get(0).point));
        return null;
    }

    /** Actor's follow offset: per-(step,actor) move offset > per-actor default >
     *  auto formation (alternating sides, one row back per pair). */
    static double[] offset(CineDef.ActorDef a, CineDef.ActorMove ov, int k, double spacing) {
        if (ov != null && ov.offset != null) return ov.offset;
        if (a.offset != null) return a.offset;
        // Slot 0 is the leader. A missing slot (indexOf gives -1) also falls here, so the actor
        // gets no offset.
        if (k <= 0) return new double[]{0, 0};
        // Example with spacing 1.5: k=1 gives {1.5, -0.45}, k=2 gives {-1.5, -0.45}, and k=3 gives
        // {3.0, -0.9}. Each pair sits one rank further out and further back.
        int rank = (k + 1) / 2;
        double side = (k % 2 == 1 ? 1 : -1) * rank * spacing;   // odd one side, even the other
        return new double[]{side, -0.45 * rank};                // slightly behind, widens
    }

    /** Rotate [right,fwd] offset by the actor's heading and add to the position. */
    static void applyOffset(double[] p, double[] off, double heading) {
        // A zero offset leaves the point unchanged.
        if (off == null || (off[0] == 0 && off[1] == 0)) return;
        double fx = MathX.fx(heading), fz = MathX.fz(heading);
        double rx = -Math.cos(Math.toRadians(heading)), rz = -Math.sin(Math.toRadians(heading));
        p[0] += rx * off[0] + fx * off[1];
        p[2] += rz * off[0] + fz * off[1];
    }

    /** Index of the step containing time {@code t}, or -1. */
    public int stepAt(double t) {
        int s = -1;
        // Returns the last step whose start is at or before t, with 1e-9 slack for float error.
        // Times before 0 give -1, but times past total still give the last step.
        for (int i = 0; i < stepStart.length; i++) if (stepStart[i] <= t + 1e-9) s = i;
        return s;
    }

    // ---------------------------------------------------------------- targets

    public Collection<Track> allTracks() {
        List<Track> l = new ArrayList<>(actors.values());
        l.addAll(pokemon.values());
        return l;
    }

    /** Anchor-local position [x,y,z,yaw,eye] of a node at time {@code t}.
     *  {@code yaw} is the entity's current movement heading; {@code eye} its eye
     *  height. */
    @Override
    public double[] get(String key, double t) { return targetPos(key, t); }

    public double[] targetPos(String key, double t) {
        if (key == null) return null;
        String k = key.toLowerCase(Locale.ROOT);
        boolean poke = false;
        // The "pokemon:" prefix is 8 characters and "actor:" is 6. A key without "pokemon:" tries
        // actors first, then pokemon.
        if (k.startsWith("pokemon:")) { poke = true; k = k.substring(8); }
        else if (k.startsWith("actor:")) k = k.substring(6);
        Track tr = poke ? pokemon.get(k) : actors.get(k);
        if (tr == null && !poke) { tr = pokemon.get(k); poke = tr != null; }
        if (tr == null) return null;
        double[] p = new double[3];
        tr.position(t, p);
        Track.Leg l = tr.legAt(t);
        double yaw = tr.start[3];
        if (l != null) {
            // Distance along the path is elapsed time times speed. It is clamped at 0 during a
            // leg's delay.
            double h = l.moves() ? l.path.headingAt(Math.max(0, (t - l.t0) * l.speed)) : Double.NaN;
            if (!Double.isNaN(h) && t < l.t1) yaw = h;                  // mid-walk: the traveled path's heading
            else if (!Double.isNaN(l.endYaw)) yaw = l.endYaw;           // arrived: the final facing
            else if (!Double.isNaN(h)) yaw = h;                         // no explicit facing: path heading
            else { double hh = l.moves() ? l.path.headingAt(l.path.length()) : Double.NaN;
                   if (!Double.isNaN(hh)) yaw = hh; }                   // heading at the path's end
        }
        // Pokemon missing from pokemonEye get eye height 1.0, and actors always get 1.62.
        double eye = poke ? pokemonEye.getOrDefault(k, 1.0) : Track.PLAYER_EYE;
        return new double[]{p[0], p[1], p[2], yaw, eye};
    }

    /** Absolute gaze [yaw,pitch] of a node, taken from its motion model. A nested
     *  lookup during that evaluation falls back to the movement heading. */
    @Override
    public double[] look(String key, double t) {
        if (key == null) return null;
        // While a look() call is inside tr.eval, any nested look() returns the movement heading
        // with pitch 0 instead of evaluating again. The finally clears the flag even if eval
        // throws.
        if (inLook) {                                 // nested lookup: use the movement heading
            double[] g = targetPos(key, t);
            return g == null ? null : new double[]{g[3], 0};
        }
        String k = key.toLowerCase(Locale.ROOT);
        boolean poke = k.startsWith("pokemon:"); if (poke) k = k.substring(8);
        else if (k.startsWith("actor:")) k = k.substring(6);
        Track tr = poke ? pokemon.get(k) : actors.get(k);
        if (tr == null && !poke) tr = pokemon.get(k);
        if (tr == null) return null;
        inLook = true; try { MotionState m = tr.eval(t, this, null); return new double[]{m.yaw, m.pitch}; }
        finally { inLook = false; }
    }

    /** True while a look() evaluation is in progress (prevents recursion). */
    private boolean inLook;

    /** Camera position at time {@code t}. */
    public double[] cameraPos(double t) {
        // The FOV argument does not affect position.
        CamPose p = rawCamera(t, 70);
        return p == null ? null : new double[]{p.x, p.y, p.z};
    }

    /** Raw shot camera pose at time {@code t} (timeline-local). Lead-in and static
     *  shots get the previous shot's pose. {@code defFov} is the FOV used when none
     *  has been set yet. */
    public CamPose rawCamera(double t, double defFov) {
        CameraTrack.Seg s = camera.segAt(t);
        if (s == null) return null;
        CamPose prev = null;
        // Lead-in and static shots are evaluated from where the previous shot was at their start.
        if (s.leadIn || "static".equals(s.mode)) prev = prevPose(s, defFov, 0);
        return CameraTrack.eval(s, t, this, prev, defFov);
    }

    /** Pose of the shot BEFORE {@code s} at the start of {@code s}. depth bounds
     *  the recursion (a lead-in may follow another lead-in). */
    private CamPose prevPose(CameraTrack.Seg s, double defFov, int depth) {
        CameraTrack.Seg b = camera.before(s);
        // Depth stops a chain of lead-in or static shots. More than nine in a row get no previous
        // pose.
        if (b == null || depth > 8) return null;
        CamPose prev = null;
        if (b.leadIn || "static".equals(b.mode)) prev = prevPose(b, defFov, depth + 1);
        return CameraTrack.eval(b, s.t0, this, prev, defFov);
    }
}
