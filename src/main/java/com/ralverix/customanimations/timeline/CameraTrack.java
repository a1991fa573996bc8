/*
 * Turns a cinematic definition's per-step camera settings into an ordered list of time segments,
 * then evaluates a camera pose from them. build walks the steps in order and keeps the latest
 * segment as cur. An inherit step extends cur, and consecutive compatible frames steps merge into
 * one keyframe list. segAt scans for the last segment starting at or before a time, which assumes
 * stepStart rises with the step index. eval dispatches on a segment's mode to follow, orbit,
 * thirdPerson, a static pose or the keyframe interpolator frames; it returns null for first
 * person.
 */
package com.ralverix.customanimations.timeline;

import com.ralverix.customanimations.model.CineDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Compiled camera timeline: each step's camera definition becomes a segment
 * (follow, orbit, first/third person, static or keyframed frames). Authored
 * frame points are converted once through the anchor.
 */
public final class CameraTrack {
    /**
     * Follow-rig defaults, also the initial values of Seg's fields; keyframed segments use a
     * smoothing default of 0.12 instead of DEF_SMOOTH.
     */
    public static final double DEF_DISTANCE = 4.5;
    public static final double DEF_HEIGHT = 0.6;
    public static final double DEF_ANGLE = 170.0;
    public static final double DEF_SMOOTH = 0.35;

    /**
     * Orbit and third-person defaults; build also gives orbit an angle of 0 and third person a
     * height of 0 instead of DEF_ANGLE and DEF_HEIGHT.
     */
    public static final double DEF_ORBIT_DISTANCE = 6.0;
    public static final double DEF_ORBIT_HEIGHT = 1.4;
    public static final double DEF_ORBIT_SPEED = 18.0;
    public static final double DEF_THIRD_DISTANCE = 4.0;

    /**
     * Segments in the order build appended them; segAt and before both depend on this order.
     */
    public final List<Seg> segs = new ArrayList<>();

    /**
     * One camera segment covering step times t0 to t1, with the index of the step that opened it,
     * its mode, and either rig parameters or parallel keyframe arrays.
     */
    public static final class Seg {
        public String mode;
        public int step;
        public double t0;
        public double t1;
        public String target;
        public boolean fixed;
        public double distance = DEF_DISTANCE;
        public double height = DEF_HEIGHT;
        public double side = 0.0;
        public double angle = DEF_ANGLE;
        public double orbitSpeed = DEF_ORBIT_SPEED;
        public double smooth = DEF_SMOOTH;
        public double fov = 0.0;
        public double blend = 0.0;
        public double roll = 0.0;

        /**
         * Parallel keyframe arrays, one entry per frame: absolute time, position xyz, rotation
         * yaw/pitch/roll, fov (0 or less means unset in frames), ease name and source step index;
         * addFrames grows them all together so their lengths stay equal.
         */
        public double[] ft = new double[0];
        public double[][] fp = new double[0][];
        public double[][] fr = new double[0][];
        public double[] ffov = new double[0];
        public String[] fease = new String[0];
        public int[] fstep = new int[0];

        /**
         * Set by build when the first keyframe starts after t0; frames then prepends the previous
         * pose as an extra key at t0.
         */
        public boolean leadIn;

        /**
         * First-person only. {@code body}: use the body camera offset.
         * {@code followHead}: when true (default), the head's rotation drives
         * the view; when false, it is ignored.
         */
        public boolean body;
        public boolean followHead = true;

        /** True when the step named its target explicitly instead of using the default target. */
        public boolean explicitTarget;

        public boolean firstPerson() {
            return "first_person".equals(mode);
        }

        public boolean thirdPerson() {
            return "third_person".equals(mode);
        }

        /**
         * True for rig modes that need a live target position, and for any segment with fixed set,
         * because eval re-aims static and keyframed segments at the target in that case.
         */
        public boolean tracksTarget() {
            return "follow".equals(mode) || "orbit".equals(mode) || "third_person".equals(mode) || fixed;
        }

        /** Append frames, keeping times strictly increasing and yaw/roll continuous with the previous frame. */
        void addFrames(List<double[]> pos, List<double[]> rot, List<Double> fov,
                List<String> ease, List<Double> times, int step) {
            // Copies the existing arrays into arrays grown by times.size() and writes the new
            // frames after them, so frames already stored are never changed.
            int n0 = ft.length;
            int add = times.size();
            int[] nstep = new int[n0 + add];
            System.arraycopy(fstep, 0, nstep, 0, n0);
            for (int k = n0; k < n0 + add; k++) nstep[k] = step;
            fstep = nstep;
            double[] nft = new double[n0 + add];
            double[][] nfp = new double[n0 + add][];
            double[][] nfr = new double[n0 + add][];
            double[] nfov = new double[n0 + add];
            String[] nease = new String[n0 + add];
            System.arraycopy(ft, 0, nft, 0, n0);
            System.arraycopy(fp, 0, nfp, 0, n0);
            System.arraycopy(fr, 0, nfr, 0, n0);
            System.arraycopy(ffov, 0, nfov, 0, n0);
            System.arraycopy(fease, 0, nease, 0, n0);
            int w = n0;
            for (int k = 0; k < add; k++) {
                double tk = times.get(k);
                // A time not at least 0.001 after the previous frame moves to 0.05 after it, e.g.
                // previous 2.0 and incoming 2.0 becomes 2.05; this also applies to the first new
                // frame against the last stored one when steps merge.
                if (w > 0 && tk <= nft[w - 1] + 0.001) tk = nft[w - 1] + 0.05;
                nft[w] = tk;
                nfp[w] = pos.get(k);
                // Cloned so the adjustment below does not alter the caller's array; only yaw
                // (index 0) and roll (index 2) are adjusted, pitch is kept as given.
                double[] r = rot.get(k).clone();
                if (w > 0) {
                    // Yaw and roll go through MathX.near against the previously written frame, so
                    // the first appended frame is compared with the last existing one.
                    r[0] = MathX.near(r[0], nfr[w - 1][0]);
                    r[2] = MathX.near(r[2], nfr[w - 1][2]);
                }
                nfr[w] = r;
                nfov[w] = fov.get(k);
                nease[w] = ease.get(k);
                w++;
            }
            ft = nft;
            fp = nfp;
            fr = nfr;
            ffov = nfov;
            fease = nease;
        }
    }

    /**
     * stepStart and stepDur need an entry for every step. defaultTarget may be null, and then
     * steps that name no target get none.
     */
    public static CameraTrack build(CineDef def, Anchor an, double[] stepStart,
            double[] stepDur, String defaultTarget) {
        CameraTrack tr = new CameraTrack();
        Seg cur = null;
        for (int i = 0; i < def.steps.size(); i++) {
            CineDef.StepDef st = def.steps.get(i);
            CineDef.CameraDef c = st.camera != null ? st.camera : new CineDef.CameraDef();
            double t0 = stepStart[i];
            double t1 = t0 + stepDur[i];
            // A step with no camera, or a camera with no mode, counts as inherit; modes are
            // lowercased with the root locale before the alias checks.
            String mode = c.mode == null ? "inherit" : c.mode.toLowerCase(Locale.ROOT);
            if (mode.equals("fixed_player") || mode.equals("player")) mode = "follow";
            // Mode aliases
            if (mode.equals("firstperson") || mode.equals("first") || mode.equals("primera")) {
                mode = "first_person";
            }
            if (mode.equals("thirdperson") || mode.equals("third") || mode.equals("tercera") || mode.equals("f5")) {
                mode = "third_person";
            }

            // Inherit has three cases. The very first step opens a default segment. A step after a
            // keyframed segment opens a hold segment. Otherwise the current segment simply extends
            // to this step's end.
            if (mode.equals("inherit")) {
                if (cur == null) {
                    cur = new Seg();
                    cur.step = i;
                    cur.t0 = t0;
                    // With a default target the opening segment is a follow rig on it; without one
                    // it is first person, for which eval returns null.
                    if (defaultTarget != null) {
                        cur.mode = "follow";
                        cur.fixed = true;
                        cur.target = defaultTarget;
                    } else {
                        cur.mode = "first_person";
                    }
                    tr.segs.add(cur);
                } else if (cur.mode.equals("frames")) {
                    // The hold segment has no frames, so eval's static case copies prev and
                    // re-aims it when fixed. The camera therefore freezes where the keyframes
                    // ended instead of continuing past the last key.
                    Seg hold = new Seg();
                    hold.mode = "static";
                    hold.step = i;
                    hold.t0 = t0;
                    hold.fixed = cur.fixed;
                    hold.target = cur.target;
                    hold.fov = cur.ffov.length > 0 ? cur.ffov[cur.ffov.length - 1] : cur.fov;
                    tr.segs.add(hold);
                    cur = hold;
                }
                cur.t1 = t1;
                continue;
            }

            // Target names are lowercased; a missing or blank name falls back to defaultTarget.
            String target = key(c.target, defaultTarget);
            // fixed defaults to true only for follow and orbit. Rig segments below set it to true
            // regardless, so it matters only for frames and static steps.
            boolean fixed = c.fixed != null ? c.fixed : mode.equals("follow") || mode.equals("orbit");
            double blend = c.blend != null ? Math.max(0.0, c.blend) : 0.0;

            // Every mode other than frames and static, including unknown names, builds a rig
            // segment; names other than orbit, first_person and third_person become follow.
            if (!mode.equals("frames") && !mode.equals("static")) {
                Seg s = new Seg();
                s.mode = mode.equals("orbit") || mode.equals("first_person") || mode.equals("third_person")
                        ? mode : "follow";
                s.step = i;
                s.t0 = t0;
                s.t1 = t1;
                s.fixed = true;
                s.target = target;
                s.blend = blend;
                // body is honoured only in first person; head counts as true unless the step sets
                // it explicitly to false.
                s.body = s.firstPerson() && Boolean.TRUE.equals(c.body);
                s.followHead = !Boolean.FALSE.equals(c.head);
                s.explicitTarget = c.target != null && !c.target.isBlank();
                boolean orbit = s.mode.equals("orbit");
                boolean third = s.mode.equals("third_person");
                // E.g. an orbit step without distance or height gets 6.0 and 1.4, a third-person
                // step 4.0 and 0.0, and a follow step 4.5 and 0.6.
                s.distance = c.distance != null ? c.distance
                        : orbit ? DEF_ORBIT_DISTANCE : third ? DEF_THIRD_DISTANCE : DEF_DISTANCE;
                s.height = c.height != null ? c.height
                        : orbit ? DEF_ORBIT_HEIGHT : third ? 0.0 : DEF_HEIGHT;
                s.side = c.side != null ? c.side : 0.0;
                s.angle = c.angle != null ? c.angle : (orbit ? 0.0 : DEF_ANGLE);
                // Only orbit's start angle goes through the anchor yaw conversion, like authored
                // frame yaw; follow's angle stays an offset added to the target's facing tp[3].
                if (orbit) s.angle = an.yaw(s.angle);
                s.orbitSpeed = c.orbit_speed != null ? c.orbit_speed : DEF_ORBIT_SPEED;
                s.smooth = c.smooth != null ? Math.max(0.0, c.smooth) : DEF_SMOOTH;
                s.fov = c.fov != null ? c.fov : 0.0;
                s.roll = c.roll != null ? c.roll : 0.0;
                // No target to track: fall back to first person.
                if (s.target == null && !s.firstPerson()) s.mode = "first_person";
                tr.segs.add(s);
                cur = s;
                continue;
            }

            // A static step keeps only its first authored frame.
            List<CineDef.FrameDef> frames = c.frames != null ? c.frames : List.of();
            if (mode.equals("static") && frames.size() > 1) frames = frames.subList(0, 1);
            // Times relative to the step start; they become absolute when added to t0 below.
            double[] times = frameTimes(frames, stepDur[i]);
            List<double[]> pos = new ArrayList<>();
            List<double[]> rot = new ArrayList<>();
            List<Double> fov = new ArrayList<>();
            List<String> ease = new ArrayList<>();
            List<Double> abs = new ArrayList<>();
            double segFov = c.fov != null ? c.fov : 0.0;
            for (int k = 0; k < frames.size(); k++) {
                CineDef.FrameDef f = frames.get(k);
                // Only the first three coordinates are read, and they pass to the anchor in a new
                // array.
                double[] p = an.point(new double[] { f.pos[0], f.pos[1], f.pos[2] });
                // A missing rotation counts as zeros before yaw conversion, and a rotation with
                // fewer than three entries gets roll 0.
                double[] r = f.rot != null ? f.rot : new double[3];
                pos.add(p);
                rot.add(new double[] { an.yaw(r[0]), r[1], r.length > 2 ? r[2] : 0.0 });
                // A frame's fov falls back to the step's fov, which is 0 when unset; frames later
                // treats values of 0 or less as unset.
                fov.add(f.fov != null ? f.fov : segFov);
                ease.add(f.ease);
                abs.add(t0 + times[k]);
            }
            boolean cut = Boolean.TRUE.equals(c.cut);
            // Merge only into a preceding keyframed segment with the same fixed flag and target,
            // when this step is not a cut, has no blend and supplies at least one frame; otherwise
            // a new segment starts.
            boolean canMerge = mode.equals("frames") && cur != null && cur.mode.equals("frames")
                    && !cut && cur.fixed == fixed
                    && Objects.equals(cur.target, target) && blend == 0.0 && !pos.isEmpty();
            if (canMerge) {
                cur.addFrames(pos, rot, fov, ease, abs, i);
                cur.t1 = t1;
                continue;
            }

            Seg s = new Seg();
            // A frames or static step without frames becomes a frameless static segment, which
            // eval fills from the previous pose.
            s.mode = pos.isEmpty() ? "static" : mode;
            s.step = i;
            s.t0 = t0;
            s.t1 = t1;
            s.fixed = fixed;
            s.target = target;
            s.fov = segFov;
            s.blend = blend;
            s.smooth = c.smooth != null ? Math.max(0.0, c.smooth) : 0.12;
            s.roll = c.roll != null ? c.roll : 0.0;
            if (!pos.isEmpty()) {
                s.addFrames(pos, rot, fov, ease, abs, i);
                // Unless cut, ease in from the previous camera pose when the first frame starts after the step.
                s.leadIn = !cut && s.ft[0] > t0 + 0.001;
            }
            tr.segs.add(s);
            cur = s;
        }
        return tr;
    }

    /**
     * Returns def unchanged for a null or blank target, otherwise the name lowercased with the
     * root locale.
     */
    static String key(String target, String def) {
        if (target == null || target.isBlank()) return def;
        return target.toLowerCase(Locale.ROOT);
    }

    /**
     * Returns each frame's time relative to the step start. Given times are clamped to 0..dur, and
     * missing ones are spaced linearly from the known ones. E.g. with dur 4, times null, 1, null,
     * null become 0, 1, 2.5, 4. Known times are not reordered; addFrames later forces them to
     * rise.
     */
    public static double[] frameTimes(List<CineDef.FrameDef> fr, double dur) {
        int n = fr.size();
        double[] t = new double[n];
        boolean[] known = new boolean[n];
        int count = 0;
        for (int k = 0; k < n; k++) {
            Double v = fr.get(k).t;
            if (v != null) {
                // Math.max keeps the upper bound non-negative, so a negative duration clamps every
                // given time to 0.
                t[k] = MathX.clamp(v, 0.0, Math.max(0.0, dur));
                known[k] = true;
                count++;
            }
        }
        if (count == 0) {
            // With no given times, frames spread evenly from 0 to dur, e.g. three frames over 2
            // give 0, 1, 2; a single frame sits at 0.
            for (int k = 0; k < n; k++) t[k] = n == 1 ? 0.0 : dur * k / (n - 1);
            return t;
        }
        int first = -1;
        int last = -1;
        for (int k = 0; k < n; k++) if (known[k]) {
            if (first < 0) first = k;
            last = k;
        }
        // Frames before the first known time spread from 0 up to it; the loop runs only when first
        // > 0, so the division is defined.
        for (int k = 0; k < first; k++) t[k] = t[first] * k / first;
        // Frames after the last known time spread up to dur; the loop runs only when last < n - 1,
        // so the divisor n - 1 - last is positive.
        for (int k = last + 1; k < n; k++) {
            t[k] = t[last] + (dur - t[last]) * (k - last) / (n - 1 - last);
        }
        int a = first;
        // Gaps between consecutive known times are filled evenly, e.g. known 1 and 3 with one
        // frame between give 2.
        for (int k = first + 1; k <= last; k++) if (known[k]) {
            for (int j = a + 1; j < k; j++) {
                t[j] = t[a] + (t[k] - t[a]) * (j - a) / (k - a);
            }
            a = k;
        }
        return t;
    }

    /**
     * Returns the last segment with t0 at or before t (1e-9 tolerance), stopping at the first
     * later one. A time before every segment gets the first segment, and an empty track gets null.
     */
    public Seg segAt(double t) {
        Seg cur = segs.isEmpty() ? null : segs.get(0);
        for (Seg s : segs) {
            if (s.t0 <= t + 1.0e-9) cur = s; else break;
        }
        return cur;
    }

    /**
     * indexOf compares with equals, which Seg does not override, so this finds the same instance;
     * it returns null for the first segment or one not in this track.
     */
    public Seg before(Seg s) {
        int i = segs.indexOf(s);
        return i > 0 ? segs.get(i - 1) : null;
    }

    /**
     * Returns null for a missing or first-person segment. When the target has no position, the
     * follow, orbit and third-person rigs return a copy of prev, or null without one, holding the
     * camera still.
     */
    public static CamPose eval(Seg s, double t, Targets tg, CamPose prev, double defFov) {
        if (s == null || s.firstPerson()) return null;
        switch (s.mode) {
            case "follow" -> {
                double[] tp = tg != null ? tg.get(s.target, t) : null;
                if (tp == null) return prev != null ? prev.copy() : null;
                return follow(s, tp);
            }
            case "orbit" -> {
                double[] tp = tg != null ? tg.get(s.target, t) : null;
                if (tp == null) return prev != null ? prev.copy() : null;
                return orbit(s, tp, t);
            }
            case "third_person" -> {
                double[] tp = tg != null ? tg.get(s.target, t) : null;
                if (tp == null) return prev != null ? prev.copy() : null;
                // tg is non-null here because tp was found. The look yaw and pitch are used when
                // available, otherwise the target's facing tp[3] and a level pitch.
                double[] lk = tg.look(s.target, t);
                return thirdPerson(s, tp,
                        lk != null ? lk[0] : tp[3], lk != null ? lk[1] : 0.0);
            }
            case "static" -> {
                CamPose p;
                // A static segment shows its first keyframe with that frame's fov; without frames
                // it copies the previous pose.
                if (s.fp.length > 0) {
                    p = new CamPose(s.fp[0][0], s.fp[0][1], s.fp[0][2],
                            s.fr[0][0], s.fr[0][1], s.fr[0][2], s.ffov[0]);
                } else if (prev == null) {
                    return null;
                } else {
                    p = prev.copy();
                }
                if (s.fixed) aimAt(p, s.target, tg, t);
                return p;
            }
            // Keyframed segments and any other mode; a non-zero segment roll is added on top of
            // the interpolated roll.
            default -> {
                CamPose p = frames(s, t, prev, defFov);
                if (p == null) return prev != null ? prev.copy() : null;
                if (s.fixed) aimAt(p, s.target, tg, t);
                if (s.roll != 0.0) p.roll += s.roll;
                return p;
            }
        }
    }

    /** Re-aim at the target's torso, replacing the pose's rotation.
     *  Leaves the pose untouched if the target has no position at this time. */
    public static void aimAt(CamPose p, String target, Targets tg, double t) {
        double[] tp = tg != null ? tg.get(target, t) : null;
        if (tp == null) return;
        p.aim(tp[0], tp[1] + tp[4] * 0.88, tp[2]);
    }

    /**
     * Places the camera distance away from the target's feet along the direction tp[3] + angle,
     * and side units along a vector perpendicular to the facing. It then raises it height above
     * the eye (tp[1] + tp[4]) and aims at 0.88 of the target's height.
     */
    public static CamPose follow(Seg s, double[] tp) {
        double yawC = tp[3] + s.angle;
        double eye = tp[1] + tp[4];
        CamPose p = new CamPose();
        double rx = -Math.cos(Math.toRadians(tp[3]));
        double rz = -Math.sin(Math.toRadians(tp[3]));
        p.x = tp[0] + MathX.fx(yawC) * s.distance + rx * s.side;
        p.y = eye + s.height;
        p.z = tp[2] + MathX.fz(yawC) * s.distance + rz * s.side;
        p.aim(tp[0], tp[1] + tp[4] * 0.88, tp[2]);
        p.roll = s.roll;
        p.fov = s.fov;
        return p;
    }

    /**
     * Third-person camera behind the target along its look direction,
     * offset sideways by {@code side} and lifted by {@code height}.
     */
    public static CamPose thirdPerson(Seg s, double[] tp, double yaw, double pitch) {
        // fx, fy, fz form the unit look vector in the same convention as HeadCam.dir. Because the
        // camera sits distance back along it, looking down raises the camera, e.g. pitch 30 with
        // distance 4 gives fy = -0.5 and lifts y by 2.
        double cp = Math.cos(Math.toRadians(pitch));
        double fx = -Math.sin(Math.toRadians(yaw)) * cp;
        double fy = -Math.sin(Math.toRadians(pitch));
        double fz = Math.cos(Math.toRadians(yaw)) * cp;
        double rx = -Math.cos(Math.toRadians(yaw));
        double rz = -Math.sin(Math.toRadians(yaw));
        CamPose p = new CamPose();
        p.x = tp[0] - fx * s.distance + rx * s.side;
        p.y = tp[1] + tp[4] - fy * s.distance + s.height;
        p.z = tp[2] - fz * s.distance + rz * s.side;
        p.yaw = yaw;
        p.pitch = MathX.clamp(pitch, -89.9, 89.9);
        p.roll = s.roll;
        p.fov = s.fov;
        return p;
    }

    /** Circle the target over time while always framing the torso. */
    public static CamPose orbit(Seg s, double[] tp, double t) {
        // The angle grows by orbitSpeed degrees per time unit since the segment start, e.g. the
        // default 18 turns 180 degrees after 10; the aim point is 0.80 of the target's height
        // rather than follow's 0.88.
        double a = s.angle + s.orbitSpeed * (t - s.t0);
        CamPose p = new CamPose();
        p.x = tp[0] + MathX.fx(a) * s.distance;
        p.y = tp[1] + tp[4] + s.height;
        p.z = tp[2] + MathX.fz(a) * s.distance;
        p.aim(tp[0], tp[1] + tp[4] * 0.80, tp[2]);
        p.roll = s.roll;
        p.fov = s.fov;
        return p;
    }

    /**
     * Keyframed path: Hermite interpolation with Catmull-Rom tangents
     * (zero at the first and last keys).
     */
    public static CamPose frames(Seg s, double t, CamPose prev, double defFov) {
        int n = s.ft.length;
        if (n == 0) return null;
        double[] T;
        double[][] P;
        double[][] R;
        double[] F;
        String[] E;
        // Lead-in builds extended copies of the arrays with the previous pose as key 0 at t0; its
        // yaw and roll are moved near the first key's, and it eases smoothly.
        if (s.leadIn && prev != null) {
            T = new double[n + 1];
            P = new double[n + 1][];
            R = new double[n + 1][];
            F = new double[n + 1];
            E = new String[n + 1];
            T[0] = s.t0;
            P[0] = new double[] { prev.x, prev.y, prev.z };
            R[0] = new double[] { MathX.near(prev.yaw, s.fr[0][0]), prev.pitch, MathX.near(prev.roll, s.fr[0][2]) };
            F[0] = prev.fov;
            E[0] = "smooth";
            System.arraycopy(s.ft, 0, T, 1, n);
            System.arraycopy(s.fp, 0, P, 1, n);
            System.arraycopy(s.fr, 0, R, 1, n);
            System.arraycopy(s.ffov, 0, F, 1, n);
            System.arraycopy(s.fease, 0, E, 1, n);
            n++;
        } else {
            T = s.ft;
            P = s.fp;
            R = s.fr;
            F = s.ffov;
            E = s.fease;
        }
        // If only some frames set a FOV, the others use the default FOV instead of 0.
        boolean anyFov = false;
        boolean allFov = true;
        for (double f : F) {
            if (f > 0) anyFov = true; else allFov = false;
        }
        double[] FF = F;
        if (anyFov && !allFov) {
            FF = F.clone();
            for (int k = 0; k < FF.length; k++) if (FF[k] <= 0) FF[k] = defFov;
        }
        // Before the first key, or with a single key, the first pose holds; after the last key the
        // last pose holds.
        if (t <= T[0] || n == 1) return pose(P[0], R[0], FF[0]);
        if (t >= T[n - 1]) return pose(P[n - 1], R[n - 1], FF[n - 1]);
        int k = 0;
        while (k + 1 < n - 1 && T[k + 1] <= t) k++;
        double dt = T[k + 1] - T[k];
        // A zero-length interval jumps straight to its end key.
        double u = dt <= 1.0e-9 ? 1.0 : (t - T[k]) / dt;
        // The ease belongs to the interval's starting key; a missing name means smooth.
        String ease = E[k] == null ? "smooth" : E[k].toLowerCase(Locale.ROOT);
        if (ease.equals("cut") || ease.equals("step") || ease.equals("hold")) {
            return pose(P[k], R[k], FF[k]);
        }
        // Linear blends the two poses with CamPose.lerp, then replaces yaw and roll with a plain
        // lerp of the stored values.
        if (ease.equals("linear")) {
            CamPose a = pose(P[k], R[k], FF[k]);
            CamPose b = pose(P[k + 1], R[k + 1], FF[k + 1]);
            CamPose r = CamPose.lerp(a, b, u, defFov);
            r.yaw = MathX.lerp(R[k][0], R[k + 1][0], u);
            r.roll = MathX.lerp(R[k][2], R[k + 1][2], u);
            return r;
        }
        // Any other ease name reshapes u before the Hermite evaluation below.
        u = MathX.ease(ease, u);

        CamPose r = new CamPose();
        r.x = herm(T, P, 0, k, u, dt);
        r.y = herm(T, P, 1, k, u, dt);
        r.z = herm(T, P, 2, k, u, dt);
        r.yaw = herm(T, R, 0, k, u, dt);
        r.pitch = MathX.clamp(herm(T, R, 1, k, u, dt), -89.9, 89.9);
        r.roll = herm(T, R, 2, k, u, dt);
        // Fov is wrapped into one-column rows so herm can interpolate it like the other channels.
        double[][] fv = new double[FF.length][1];
        for (int i = 0; i < FF.length; i++) fv[i][0] = FF[i];
        // With no key setting a fov the result is 0; otherwise it never drops below 1.
        r.fov = !anyFov ? 0.0 : Math.max(1.0, herm(T, fv, 0, k, u, dt));
        return r;
    }

    private static CamPose pose(double[] p, double[] r, double fov) {
        return new CamPose(p[0], p[1], p[2], r[0], r[1], r[2], fov);
    }

    /**
     * Interpolates channel c between keys k and k+1, using Catmull-Rom tangents at both ends; dt
     * goes to MathX.hermite along with u.
     */
    private static double herm(double[] T, double[][] V, int c, int k, double u, double dt) {
        int n = T.length;
        double m0 = tangent(T, V, c, k, n);
        double m1 = tangent(T, V, c, k + 1, n);
        return MathX.hermite(V[k][c], V[k + 1][c], m0, m1, u, dt);
    }

    /**
     * Slope (V[k+1] - V[k-1]) / (T[k+1] - T[k-1]); it is zero at the first and last keys and for a
     * zero span, e.g. values 0, 2, 6 at times 0, 1, 2 give slope 3 at the middle key.
     */
    private static double tangent(double[] T, double[][] V, int c, int k, int n) {
        if (k <= 0 || k >= n - 1) return 0.0;
        double span = T[k + 1] - T[k - 1];
        if (span <= 1.0e-9) return 0.0;
        return (V[k + 1][c] - V[k - 1][c]) / span;
    }
}
