package com.ralverix.customanimations.timeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1922;

/**
 * Compiled motion track for one actor: its legs with their timing, evaluated at any (float) scene time.
 */
public final class Track {
    public static final double PLAYER_EYE = 1.62;      // player Pose.STANDING eye height, for look math

    public final String id;
    public final boolean pokemon;
    public final double[] start;                        // x y z yaw pitch
    public final List<Leg> legs = new ArrayList<>();
    final double phase;

    public Track(String id, boolean pokemon, double[] start) {
        this.id = id;
        this.pokemon = pokemon;
        this.start = MathX.pose5(start);
        this.phase = MathX.phase(id);
    }

    /** One segment of motion. All times are absolute scene ticks (float). */
    public static final class Leg {
        public int step;
        public double stepStart, stepEnd;                 // scene tick range (the authored interval)
        public double t0, t1;                             // movement window; dwell = t1..stepEnd
        public PathPlan path;                             // waypoints of this leg
        public String format = "walk", look = "path", lookTarget, emote, endEmote, pose, playerPose;
        public boolean emoteBody, ground = true;
        public double speed, endYaw = Double.NaN, endPitch = Double.NaN, lookTime = Double.NaN, poseTime = 0.9;
        public double[] lookAt;

        public boolean moves() { return path.length() > 0.001 && !"teleport".equals(format) && !"stand".equals(format); }
        /** Whether this leg's locomotion stands on the terrain: only walk, run and sneak legs with ground set. */
        public boolean grounded() { return ground && ("walk".equals(format) || "run".equals(format) || "sneak".equals(format)); }
    }

    /** The leg covering scene tick {@code t}, or null before the first leg. */
    public Leg legAt(double t) {
        Leg cur = null;
        for (Leg l : legs) {
            if (l.stepStart <= t + 1e-9) cur = l; else break;
        }
        return cur;
    }

    private Leg before(Leg l) {
        int i = legs.indexOf(l);
        return i > 0 ? legs.get(i - 1) : null;
    }

    /** World position of this actor's path base at tick t (terrain snap applied by eval()). */
    public void position(double t, double[] out) {
        Leg l = legAt(t);
        if (l == null) { out[0] = start[0]; out[1] = start[1]; out[2] = start[2]; return; }
        legPos(l, t, out);
    }

    static void legPos(Leg l, double t, double[] out) {
        if ("teleport".equals(l.format)) {
            l.path.at(t < l.t0 ? 0.0 : l.path.length(), out);
            return;
        }
        if (!l.moves() || t <= l.t0) { l.path.at(0.0, out); return; }
        l.path.at((t - l.t0) * l.speed, out);
    }

    public boolean movingAt(double t) {
        Leg l = legAt(t);
        return l != null && l.moves() && t >= l.t0 && t < l.t1;
    }

    // --- evaluation ---

    public MotionState eval(double t, Timeline tl, class_1922 level) {
        MotionState st = new MotionState();
        Leg l = legAt(t);
        double[] p = new double[3];
        if (l == null) {
            st.x = start[0]; st.y = start[1]; st.z = start[2];
            st.yaw = st.bodyYaw = start[3]; st.pitch = start[4];
            return st;
        }
        legPos(l, t, p);
        st.step = l.step;
        st.format = l.format;
        st.pose = l.pose;
        st.moving = l.moves() && t >= l.t0 && t < l.t1;
        st.speed = st.moving ? l.speed : 0.0;
        st.x = p[0]; st.z = p[2];
        st.y = l.grounded() ? Ground.snap(level, p[0], p[1], p[2]) : p[1];

        double[] ang = look(l, t, p, tl, true);
        st.yaw = ang[0]; st.pitch = ang[1]; st.bodyYaw = ang[2];

        st.playerPose = l.playerPose;
        st.poseTime = l.poseTime;
        if ("lie".equals(l.playerPose) || "crawl".equals(l.playerPose)) st.bodyYaw = poseFacing(l, t, tl);
        return st;
    }

    /** Prone (player-rig lying/crawling) body facing: the current motion heading, else the authored end yaw,
     *  else the path's final heading, else the incoming yaw. */
    private double poseFacing(Leg l, double t, Timeline tl) {
        if (l.moves() && t >= l.t0 && t < l.t1) {
            double h = l.path.headingAt(Math.max(0.0, (t - l.t0) * l.speed));
            if (!Double.isNaN(h)) return h;
        }
        if (!Double.isNaN(l.endYaw)) return l.endYaw;
        if (l.moves()) {
            double h = l.path.headingAt(l.path.length());
            if (!Double.isNaN(h)) return h;
        }
        return incoming(l, tl, false)[0];
    }

    /**
     * Head/body angles {yaw, pitch, bodyYaw} for step leg {@code l} at tick t. A free turn follows the path
     * (or eases to the authored end angles while dwelling); the leg's look mode may then aim the head at a
     * point, target, the camera, a fixed angle or idle glances. While not moving, an aimed head also turns
     * the body.
     */
    double[] look(Leg l, double t, double[] pos, Timeline tl, boolean blend) {
        double[] in = incoming(l, tl, blend);
        double yawIn = in[0], pitchIn = in[1], heading = Double.NaN;
        if (l.moves()) heading = l.path.headingAt(Math.max(0.0, (t - l.t0) * l.speed));
        double endHeading = l.moves() ? l.path.headingAt(l.path.length()) : Double.NaN;
        if (Double.isNaN(endHeading)) endHeading = yawIn;
        double yawOut = Double.isNaN(l.endYaw) ? endHeading : l.endYaw;
        double pitchOut = Double.isNaN(l.endPitch) ? 0.0 : l.endPitch;

        // free-turn path/dwell target before any interactive override
        double pathYaw, pathPitch, body;
        if (l.moves() && t >= l.t0 && t < l.t1) {
            double h = Double.isNaN(heading) ? yawIn : heading;
            double w = MathX.smoothstep((t - l.t0) / (Double.isNaN(l.lookTime) ? 0.35 : l.lookTime));
            pathYaw = MathX.lerpAngle(yawIn, h, w);
            pathPitch = MathX.lerp(pitchIn, 0.0, w);
            body = pathYaw;                                          // motion direction
        } else if (l.moves() && t >= l.t1) {
            double w = MathX.smoothstep((t - l.t1) / 0.5);
            pathYaw = MathX.lerpAngle(endHeading, yawOut, w);
            pathPitch = MathX.lerp(0.0, pitchOut, w);
            body = pathYaw;
        } else if (!l.moves() && "teleport".equals(l.format) && t >= l.t0) {
            pathYaw = yawOut; pathPitch = pitchOut;
            body = pathYaw;                                          // arrival yaw (authored or entry heading)
        } else {
            // dwell: ease from the incoming angles to the authored end angles
            double w = MathX.smoothstep((t - l.stepStart) / (Double.isNaN(l.lookTime) ? 0.5 : l.lookTime));
            pathYaw = MathX.lerpAngle(yawIn, Double.isNaN(l.endYaw) ? yawIn : l.endYaw, w);
            pathPitch = MathX.lerp(pitchIn, Double.isNaN(l.endPitch) ? pitchIn : l.endPitch, w);
            body = pathYaw;                                          // until the mode override turns the body
        }

        // --- authored head target (interactive override of the free-turn above) ---
        String mode = l.look == null ? "path" : l.look.toLowerCase(Locale.ROOT);
        double yaw = pathYaw, pitch = pathPitch;
        boolean aimed = false;
        double eyeY = pos[1] + (pokemon ? 1.0 : PLAYER_EYE);
        switch (mode) {
            case "target", "actor", "pokemon" -> {
                double[] tp = tl == null ? null : tl.targetPos(targetKey(mode, l.lookTarget), t);
                if (tp != null) {
                    double ty = tp[1] + tp[4] * 0.92;
                    if (Math.abs(tp[0] - pos[0]) + Math.abs(tp[2] - pos[2]) > 1e-3) {
                        yaw = MathX.yawOf(tp[0] - pos[0], tp[2] - pos[2]);
                    }
                    pitch = MathX.pitchOf(tp[0] - pos[0], ty - eyeY, tp[2] - pos[2]);
                    aimed = true;
                }
            }
            case "point" -> {
                if (l.lookAt != null && l.lookAt.length >= 3) {
                    yaw = MathX.yawOf(l.lookAt[0] - pos[0], l.lookAt[2] - pos[2]);
                    pitch = MathX.pitchOf(l.lookAt[0] - pos[0], l.lookAt[1] - eyeY, l.lookAt[2] - pos[2]);
                    aimed = true;
                }
            }
            case "fixed" -> {
                if (l.lookAt != null && l.lookAt.length >= 2) {
                    yaw = l.lookAt[0]; pitch = l.lookAt[1]; aimed = true;
                }
            }
            case "camera" -> {
                double[] cp = tl == null ? null : tl.cameraPos(t);
                if (cp != null) {
                    yaw = MathX.yawOf(cp[0] - pos[0], cp[2] - pos[2]);
                    pitch = MathX.pitchOf(cp[0] - pos[0], cp[1] - eyeY, cp[2] - pos[2]);
                    aimed = true;
                }
            }
            case "around" -> {
                // idle glances around the free-turn yaw
                yaw = pathYaw + 38.0 * MathX.wobble(t * 0.9, phase) + 10.0 * Math.sin(t * 2.3 + phase);
                pitch = -3.0 + 9.0 * MathX.wobble(t * 0.7, phase + 1.3);
                aimed = true;
            }
            case "none" -> { pitch = 0.0; }
            default -> { /* "path" — free-turn above */ }
        }
        pitch = MathX.clamp(pitch, -89.5, 89.5);

        // ramp the head onto an authored target over the leg's look time
        double lt = Double.isNaN(l.lookTime) ? 0.45 : l.lookTime;
        if (aimed && blend && t - l.stepStart < lt) {
            double w = MathX.smoothstep((t - l.stepStart) / lt);
            yaw = MathX.lerpAngle(yawIn, yaw, w);
            pitch = MathX.lerp(pitchIn, pitch, w);
        }

        // --- body: follows the motion while moving; during dwell an aimed head turns the body too ---
        yaw = MathX.near(yaw, pathYaw);                              // unwrap yaw to the turn nearest pathYaw
        if (!l.moves() || t < l.t0 || t >= l.t1) {
            body = aimed ? yaw : body;                               // dwell free-turn: body swings to the aim;
        }                                                            // dwell unaimed: body stays what it was

        return new double[]{yaw, pitch, body};
    }

    /** Angles on arrival at this leg's first tick: the previous leg's hand-off angles, its end angles, or the
     *  track's start angles. */
    private double[] incoming(Leg l, Timeline tl, boolean blend) {
        Leg prev = before(l);
        if (prev != null && blend) {
            // evaluate the previous leg exactly where it hands off — the exit posture then matches next entry
            double[] pos = new double[3];
            legPos(prev, l.stepStart, pos);
            double[] a = look(prev, l.stepStart, pos, tl, false);
            return new double[]{a[0], a[1]};
        }
        if (prev == null) return new double[]{start[3], start[4]};
        double y = !Double.isNaN(prev.endYaw) ? prev.endYaw
                 : prev.moves() ? nz(prev.path.headingAt(prev.path.length()), start[3]) : start[3];
        double p = !Double.isNaN(prev.endPitch) ? prev.endPitch : 0.0;
        return new double[]{y, p};
    }

    private static double nz(double v, double def) { return Double.isNaN(v) ? def : v; }

    static String targetKey(String mode, String target) {
        if (target == null) return null;
        if (target.startsWith("pokemon:") || target.startsWith("actor:")) return target;
        return "pokemon".equals(mode) ? "pokemon:" + target : target;
    }

    // --- emote window ---

    /** The active emote at tick t as {name, ticks remaining, body}, or null: a leg's walk → dwell → 'end'
     *  chain spans leg boundaries whenever the NEXT leg emotes the same name (one held emote, not stacked
     *  copies). */
    public Object[] emoteAt(double t, double total) {
        Leg l = legAt(t);
        if (l == null) return null;
        String name = emoteName(l, t);
        if (name == null) return null;
        double until = emoteEnd(l, t, name);
        int i = legs.indexOf(l);
        while (i + 1 < legs.size() && Math.abs(until - legs.get(i + 1).stepStart) < 1e-6) {
            var n = legs.get(i + 1);
            String nn = emoteName(n, n.stepStart);
            if (!name.equals(nn)) break;
            until = emoteEnd(n, n.stepStart, name);
            i++;
        }
        until = Math.min(until, total);
        return new Object[]{name, Math.max(0.1, until - t), l.emoteBody};
    }

    private static String emoteName(Leg l, double t) {
        if (l.moves()) {
            if (t < l.t0) return null;
            if (t < l.t1) return blank(l.emote);
            return blank(l.endEmote);
        }
        String e = blank(l.endEmote);
        return e != null ? e : blank(l.emote);
    }

    private static double emoteEnd(Leg l, double t, String name) {
        if (l.moves() && t < l.t1 && name.equals(blank(l.emote))) {
            if (name.equals(blank(l.endEmote))) return l.stepEnd;   // same emote carries on through the dwell
            return Math.min(l.t1, l.stepEnd);
        }
        return l.stepEnd;
    }

    private static String blank(String s) { return s == null || s.isBlank() || "none".equalsIgnoreCase(s) ? null : s; }
}
