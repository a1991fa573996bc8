/*
 * Rewrites a cutscene definition in place so it plays relative to an anchor. `apply` walks the
 * origin, end position, pokemon spawns and every step's point, via list, look targets, actor and
 * pokemon paths, camera frames, orbit angle and event positions. Points go through the anchor's
 * point mapping, and a yaw at index 3 is wrapped afterwards. Lists are rebuilt as new lists, while
 * the definition objects that hold them are mutated. `round` works on its own and trims every
 * coordinate to three decimals.
 */
package com.ralverix.customanimations.timeline;

import com.ralverix.customanimations.model.CineDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Applies an {@link Anchor} to a whole cutscene definition: points are moved through the anchor,
 * yaws are rotated by it, and orbit cameras add the anchor's yaw delta to their angle.
 */
public final class Relocate {
    private Relocate() {}

    /**
     * A null or identity anchor returns at once and leaves every field as it was.
     */
    public static void apply(CineDef def, Anchor an) {
        if (an == null || an.identity()) {
            return;
        }
        // Padding to four values gives the origin a yaw slot at index 3, which the next line
        // wraps. A null origin is treated as {0,0,0,0}, and {1,2,3} as {1,2,3,0}.
        def.origin = an.point(pad(def.origin, 4));
        def.origin[3] = MathX.wrap(def.origin[3]);
        CineDef.Settings set = def.settings;
        if (set != null && set.end_pos != null && set.end_pos.length >= 3) {
            set.end_pos = pose(an, set.end_pos);
        }
        for (CineDef.PokemonDef p : def.pokemon) {
            if (p.pos != null && p.pos.length >= 3) {
                p.pos = pose(an, p.pos);
            }
        }
        for (CineDef.StepDef st : def.steps) {
            if (st.point != null && st.point.length >= 3) {
                st.point = pose(an, st.point);
            }
            st.via = list(an, st.via);
            // The step's look target is read by the step's own look mode, so a "fixed" step
            // rotates a yaw rather than moving a point.
            st.look_at = look(an, st.look, st.look_at);
            if (st.actors != null) {
                for (CineDef.ActorMove m : st.actors.values()) {
                    if (m == null) {
                        continue;
                    }
                    m.path = list(an, m.path);
                    // An actor with no look mode falls back to the step's mode. Pokemon below
                    // default to "path" instead, so a pokemon target is treated as a yaw only when
                    // its own mode is "fixed".
                    m.look_at = look(an, m.look != null ? m.look : st.look, m.look_at);
                }
            }
            if (st.pokemon != null) {
                for (CineDef.PokeMove m : st.pokemon.values()) {
                    if (m == null) {
                        continue;
                    }
                    m.path = list(an, m.path);
                    m.look_at = look(an, m.look != null ? m.look : "path", m.look_at);
                }
            }
            CineDef.CameraDef cam = st.camera;
            if (cam != null) {
                if (cam.frames != null) {
                    for (CineDef.FrameDef f : cam.frames) {
                        if (f.pos != null && f.pos.length >= 3) {
                            // Only the first three values are mapped and stored, so any extra
                            // entries in a frame position are dropped.
                            f.pos = an.point(new double[]{f.pos[0], f.pos[1], f.pos[2]});
                        }
                        if (f.rot != null && f.rot.length >= 1) {
                            // Cloning before the write leaves the old array, and any other holder
                            // of it, unchanged. Only index 0, the yaw, is rotated, and pitch stays
                            // as it was.
                            f.rot = f.rot.clone();
                            f.rot[0] = MathX.wrap(an.yaw(f.rot[0]));
                        }
                    }
                }
                String mode = cam.mode == null ? "" : cam.mode.toLowerCase(Locale.ROOT);
                if (mode.equals("orbit")) {
                    // A missing angle counts as 0, so an anchor with dyaw 90 gives it a wrapped
                    // angle of 90. Other camera modes keep their angle untouched.
                    cam.angle = MathX.wrap((cam.angle != null ? cam.angle : 0.0) + an.dyaw);
                }
            }
            if (st.events != null) {
                for (CineDef.EventDef ev : st.events) {
                    if (ev.pos != null && ev.pos.length >= 3) {
                        ev.pos = pose(an, ev.pos);
                    }
                }
            }
        }
    }

    /** Rounds every coordinate and camera angle to three decimals. */
    public static void round(CineDef def) {
        def.origin = r(def.origin);
        if (def.settings != null) {
            def.settings.end_pos = r(def.settings.end_pos);
        }
        for (CineDef.PokemonDef p : def.pokemon) {
            p.pos = r(p.pos);
        }
        for (CineDef.StepDef st : def.steps) {
            st.point = r(st.point);
            st.via = r(st.via);
            st.look_at = r(st.look_at);
            if (st.actors != null) {
                for (CineDef.ActorMove m : st.actors.values()) {
                    if (m == null) {
                        continue;
                    }
                    m.path = r(m.path);
                    m.look_at = r(m.look_at);
                }
            }
            if (st.pokemon != null) {
                for (CineDef.PokeMove m : st.pokemon.values()) {
                    if (m == null) {
                        continue;
                    }
                    m.path = r(m.path);
                    m.look_at = r(m.look_at);
                }
            }
            if (st.camera != null) {
                if (st.camera.frames != null) {
                    for (CineDef.FrameDef f : st.camera.frames) {
                        f.pos = r(f.pos);
                        f.rot = r(f.rot);
                    }
                }
                if (st.camera.angle != null) {
                    // Uses the same three-decimal rounding as `r` on the boxed angle: 12.34567
                    // becomes 12346 / 1000 = 12.346.
                    st.camera.angle = Math.round(st.camera.angle * 1000.0) / 1000.0;
                }
            }
            if (st.events != null) {
                for (CineDef.EventDef ev : st.events) {
                    ev.pos = r(ev.pos);
                }
            }
        }
    }

    /**
     * The yaw is wrapped only when the mapped array has more than three values. Plain xyz
     * positions carry no yaw.
     */
    private static double[] pose(Anchor an, double[] p) {
        double[] r = an.point(p);
        if (r.length > 3) {
            r[3] = MathX.wrap(r[3]);
        }
        return r;
    }

    /**
     * A null list stays null. Null entries and entries shorter than three values are kept as the
     * same reference, unmapped.
     */
    private static List<double[]> list(Anchor an, List<double[]> l) {
        if (l == null) {
            return null;
        }
        List<double[]> out = new ArrayList<>(l.size());
        for (double[] p : l) {
            out.add(p != null && p.length >= 3 ? pose(an, p) : p);
        }
        return out;
    }

    /**
     * In "fixed" mode the first value is a yaw and gets rotated by the anchor; otherwise targets
     * with at least three values are moved as points and shorter ones are copied unchanged.
     */
    private static double[] look(Anchor an, String mode, double[] at) {
        if (at == null) {
            return null;
        }
        String m = mode == null ? "" : mode.toLowerCase(Locale.ROOT);
        if (m.equals("fixed")) {
            double[] r = at.clone();
            if (r.length >= 1) {
                r[0] = MathX.wrap(an.yaw(r[0]));
            }
            return r;
        }
        return at.length >= 3 ? an.point(at) : at.clone();
    }

    /**
     * Returns an array of at least n values. Longer arrays are cloned whole, not truncated, and
     * shorter ones are zero-filled past their length.
     */
    private static double[] pad(double[] p, int n) {
        if (p == null) {
            return new double[n];
        }
        if (p.length >= n) {
            return p.clone();
        }
        double[] r = new double[n];
        System.arraycopy(p, 0, r, 0, p.length);
        return r;
    }

    /**
     * Returns a new array and keeps null as null. 2.71828 becomes 2718.28, which rounds to 2718,
     * then 2.718.
     */
    private static double[] r(double[] p) {
        if (p == null) {
            return null;
        }
        double[] o = new double[p.length];
        for (int i = 0; i < p.length; i++) {
            o[i] = Math.round(p[i] * 1000.0) / 1000.0;
        }
        return o;
    }

    /**
     * Null entries stay null through the array overload, so list positions line up with the input.
     */
    private static List<double[]> r(List<double[]> l) {
        if (l == null) {
            return null;
        }
        List<double[]> out = new ArrayList<>(l.size());
        for (double[] p : l) {
            out.add(r(p));
        }
        return out;
    }
}
