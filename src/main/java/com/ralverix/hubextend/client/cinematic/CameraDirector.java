package com.ralverix.hubextend.client.cinematic;

import com.ralverix.customanimations.timeline.CamPose;
import com.ralverix.customanimations.timeline.CameraTrack;
import com.ralverix.customanimations.timeline.HeadCam;
import com.ralverix.customanimations.timeline.MathX;
import com.ralverix.customanimations.timeline.MotionState;
import com.ralverix.customanimations.timeline.Track;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4050;
import net.minecraft.class_4184;

/**
 * Per-frame camera computation: plays the active camera segment (with the
 * configured blend from the previous one), follows or orbits a target, and
 * frames first-person shots off the driven pose.
 *
 * One instance serves one viewport (bound or virtual); each keeps its own
 * blend / smoothing / POV state.
 */
@Environment(EnvType.CLIENT)
final class CameraDirector {
    private final ClientSession s;
    /** Virtual viewport: no real game camera; does not publish the render partial and ignores the role for POV. */
    private final boolean virtual;

    private CameraTrack.Seg seg, prevSeg;
    private CamPose segStart, prevSegStart;   // handoff origin for each live segment
    private CamPose last;                     // last finite composed pose

    // Follow/orbit position smoothing state
    private double smX, smY, smZ;
    private boolean smInit;
    private long lastNanos;

    // Pose-transition state for first-person shots.
    private String povKey;                 // pose key of the last composed POV frame
    private double[] povPos;               // resolved eye of the last composed POV frame
    // Pose-transition lerp: start eye, start time and duration.
    private double povFrom[], povAt = -1, povDur;
    /**
     * Integer.MIN_VALUE means the last POV frame had no live entity.
     */
    private int povId = Integer.MIN_VALUE; // entity the last POV frame was taken from

    // Head-tracking blend: weight, last head sample and the entity it belongs to.
    private double headW;
    private HeadTrack.Sample headSample;
    private int headId = Integer.MIN_VALUE;
    private double frameDt; // frame delta, for the head blend

    /** Seconds for the head-tracking blend to ramp fully in or out. */
    static final double HEAD_BLEND = 0.35;

    /**
     * Construct a director for one viewport.
     *
     * @param s       the session whose timeline this director reads
     * @param virtual true for the virtual director
     */
    CameraDirector(ClientSession s, boolean virtual) {
        this.s = s;
        this.virtual = virtual;
    }

    /** The last composed pose, or null if none. */
    CamPose last() { return last; }

    /** Forget all interpolation history. */
    void reset() {
        seg = prevSeg = null; last = null; segStart = prevSegStart = null;
        smInit = false; lastNanos = 0;
        povKey = null; povFrom = null; povPos = null; povAt = -1;
        headW = 0; headSample = null; headId = Integer.MIN_VALUE;
    }

    /** Base FOV: the scene setting if set, else the client's current FOV option. */
    double defaultFov() {
        double f = s.def.settings.fov;
        if (f > 0) return f;
        class_310 mc = class_310.method_1551();
        // Falls back to 70 when the client or its options are not available yet.
        return mc != null && mc.field_1690 != null ? mc.field_1690.method_41808().method_41753() : 70;
    }

    /**
     * Build the per-frame camera pose from the real game camera (it is
     * the handoff start state for the first segment); null = no camera segment
     * is active at the current time (vanilla).
     *
     * @param cam     the active game camera
     * @param partial sub-tick interpolation factor
     * @return the composed pose, or null to let vanilla drive
     */
    CamPose frame(class_4184 cam, float partial) {
        class_243 vp = cam.method_19326();
        return compute(new CamPose(vp.field_1352, vp.field_1351, vp.field_1350, cam.method_19330(), cam.method_19329(), 0, 0), partial);
    }

    /**
     * Like {@link #frame}, but without a real camera: the handoff start state is
     * the first actor's eye, composed without updating the POV state.
     */
    CamPose frameVirtual(float partial) {
        double t = s.time(partial);
        // track=false, so building the virtual start eye leaves the POV transition and head state
        // alone.
        CamPose eye = pov(s.tl.firstActor, false, false, t, partial, false);
        return compute(eye, partial);
    }

    private CamPose compute(CamPose vanilla, float partial) {
        long nanos = (long) (ScreenFx.now() * 1e9);
        // dt is 0 on the first frame and is capped at 0.1 s, so a 250 ms hitch advances smoothing
        // and the head blend by only 0.1 s.
        double dt = lastNanos == 0 ? 0 : Math.min(0.1, (nanos - lastNanos) / 1e9);
        lastNanos = nanos;
        frameDt = dt;

        // Only the bound director publishes the partial, so a virtual one cannot overwrite it.
        if (!virtual) s.renderPartial = partial;
        double t = s.time(partial);
        CameraTrack.Seg cur = s.tl.camera.segAt(t);
        if (cur == null) { last = null; return null; } // no camera segment → vanilla

        // A segment change is detected by identity. The outgoing segment and its start are kept so
        // the blend can still evaluate it.
        if (cur != seg) {
            prevSeg = seg; prevSegStart = segStart;
            seg = cur;
            // Origin for interpolation/handoff: where the camera visually is now,
            // else the vanilla eye.
            segStart = last != null ? last.copy() : (vanilla != null ? vanilla : null);
            smInit = false; // re-home the smooth reference on a new segment
        }

        double defFov = defaultFov();
        CamPose out = evalSeg(cur, t, partial, segStart, defFov, dt, true);
        if (out == null) { last = null; return null; }

        // Smooth blend from the previous segment.
        if (cur.blend > 0 && prevSeg != null && (t - cur.t0) < cur.blend) {
            // dt 0 and main=false keep the outgoing segment from advancing smoothing, POV or head
            // state, which belong to the live segment.
            CamPose from = evalSeg(prevSeg, t, partial, prevSegStart, defFov, 0, false);
            if (from == null) from = vanilla;
            if (from != null) {
                CamPose mixed = CamPose.lerp(from, out, MathX.smoothstep((t - cur.t0) / cur.blend), defFov);
                // While either side is a first-person shot and the blended camera is
                // still close to it, keep its first-person/body flags.
                CamPose fp = out.firstPerson ? out : (from.firstPerson ? from : null);
                // Flags are cleared, then restored only within 0.7 blocks of the first-person side
                // (squared distance under 0.49).
                mixed.firstPerson = false; mixed.body = false; mixed.pov = Integer.MIN_VALUE;
                if (fp != null) {
                    double ax = mixed.x - fp.x, ay = mixed.y - fp.y, az = mixed.z - fp.z;
                    if (ax*ax + ay*ay + az*az < 0.70 * 0.70) {
                        mixed.firstPerson = true; mixed.body = true; mixed.pov = fp.pov;
                    }
                }
                out = mixed;
            }
        }
        // A non-finite pose reuses the previous one, or null (vanilla) if there is none, and last
        // is left unchanged.
        if (!out.finite()) return last; // never feed a NaN pose to the game camera
        // Stored as a copy, so a caller changing the returned pose cannot move the next handoff
        // origin.
        last = out.copy();
        return out;
    }

    /**
     * Evaluate one segment's pose at time {@code t} (first-person/follow aware).
     *
     * <p>For "follow"/"orbit" on the live segment the position is smoothed toward
     * the raw pose (see {@link #smoothFollow}). Third-person segments are pulled in
     * front of any block between the target's eye and the camera.
     *
     * @param sg       segment to evaluate
     * @param t        absolute scene time (s)
     * @param partial  sub-tick interpolation factor
     * @param start    origin to blend/lerp from (the pre-handoff camera)
     * @param defFov   default FOV fallback
     * @param dt       clamped frame delta in seconds (0 = do not advance smoothing)
     * @param main     whether {@code sg} is the live (current) segment, which owns
     *                 the smoothing and POV state
     * @return the evaluated pose, or null if it cannot be evaluated
     */
    private CamPose evalSeg(CameraTrack.Seg sg, double t, float partial, CamPose start, double defFov,
                            double dt, boolean main) {
        // First-person segments skip CameraTrack.eval and the block check entirely.
        if (sg.firstPerson())
            return pov(povKey(sg), sg.body, sg.followHead, t, partial, main);
        CamPose raw = CameraTrack.eval(sg, t, s, start, defFov);
        if (raw == null) return null;
        // Only the live segment is smoothed. An outgoing follow/orbit segment falls through with
        // its raw position.
        if (main && ("follow".equals(sg.mode) || "orbit".equals(sg.mode)))
            return smoothFollow(sg, raw, t, dt);
        if (sg.thirdPerson()) {
            double[] tp = s.get(sg.target, t);
            if (tp != null) {
                // tp[4] is added to y to cast the ray from the target's eye height.
                class_243 fixed = unblock(
                        new class_243(tp[0], tp[1] + tp[4], tp[2]),
                        new class_243(raw.x, raw.y, raw.z));
                raw.x = fixed.field_1352; raw.y = fixed.field_1351; raw.z = fixed.field_1350;
            }
        }
        return raw;
    }

    // ───── first-person ─────

    /**
     * Compose a first-person viewpoint at an actor's eye. Uses the live entity
     * when it exists on this client, else the actor track's scripted state.
     *
     * <ul>
     *   <li><b>Pose transition</b> — on a pose-key change the eye lerps from its
     *       previous position to the new one over the plan's pose time.</li>
     *   <li><b>Head tracking</b> ({@link #HEAD_BLEND}) — for a body-on shot with
     *       head tracking, the camera blends toward the entity's head pose while
     *       an emote is active, and back out when it ends.</li>
     * </ul>
     *
     * @param key         POV subject (actor key)
     * @param body        true for a body-revealing eye
     * @param followHead  head tracking on
     * @param t           absolute scene time (s)
     * @param partial     sub-tick interpolation factor
     * @param track       whether to update the smoothing/head state (false for a blend peek)
     * @return the pose at the actor's eyes, or null if neither entity nor plan resolves
     */
    private CamPose pov(String key, boolean body, boolean followHead, double t, float partial, boolean track) {
        class_1297 e = s.entity(key);
        double x, y, z, yaw, pitch, facing, eyeH = Double.NaN;
        String pose;

        // The scripted state supplies the pose-transition duration, and the eye
        // when there is no live entity.
        double poseTime = 0.9;
        // If plan evaluation throws, it is treated as no plan and poseTime keeps its 0.9 s
        // default.
        MotionState plan = null;
        Track tr = key != null ? s.tl.actors.get(key) : null;
        if (tr != null) {
            try {
                class_310 mc = class_310.method_1551();
                plan = tr.eval(t, s.tl, mc != null ? mc.field_1687 : null);
            } catch (Throwable ignored) { plan = null; }
        }
        if (plan != null) poseTime = plan.poseTime;

        if (e != null) {
            class_243 p = e.method_30950(partial);
            x = p.field_1352; y = p.field_1351; z = p.field_1350;
            yaw = e.method_5705(partial); pitch = e.method_5695(partial);
            PoseOverrides.O o = e instanceof class_1657 pl ? PoseOverrides.get(pl) : null;
            // Only the live entity without an override supplies eyeH; otherwise it stays NaN.
            if (o != null) { pose = o.name(); facing = o.facing(); }
            else {
                pose = e.method_18376() == class_4050.field_18081 ? "crouch" : "stand";
                facing = e instanceof class_1309 le ? le.field_6283 : yaw;
                eyeH = e.method_5751();
            }
        } else if (plan != null) {
            x = plan.x; y = plan.y; z = plan.z;
            yaw = plan.yaw; pitch = plan.pitch;
            pose = plan.playerPose != null ? plan.playerPose : ("sneak".equals(plan.format) ? "crouch" : "stand");
            facing = plan.bodyYaw;
        } else {
            return null;
        }

        double[] want = HeadCam.eye(x, y, z, pose, facing, yaw, pitch, eyeH, body);
        double[] at = want;
        if (track) {
            // "+" makes toggling body a key change too, so it also starts a transition.
            String k = pose + (body ? "+" : "");
            // Pose-transition smoothing: on a pose-key change, lerp from the last
            // composed eye toward the new one over the pose time.
            if (povKey != null && !povKey.equals(k) && povPos != null && poseTime > 0.01) {
                povFrom = povPos.clone(); povAt = t; povDur = poseTime;
            }
            povKey = k;
            // With poseTime 0.9 s and 0.45 s elapsed, u = smoothstep(0.5) = 0.5, so the eye is
            // halfway.
            if (povFrom != null && povAt >= 0 && t - povAt < povDur) {
                double u = MathX.smoothstep((t - povAt) / povDur);
                at = new double[] {
                    MathX.lerp(povFrom[0], want[0], u),
                    MathX.lerp(povFrom[1], want[1], u),
                    MathX.lerp(povFrom[2], want[2], u) };
            } else povFrom = null;
            // Stores the lerped eye, so a pose change mid-transition starts from the visible
            // position, not the target.
            povPos = at.clone(); // the actually composed eye
            povId = e != null ? e.method_5628() : Integer.MIN_VALUE;
        }
        // Pitch is clamped to [-90, 90]; yaw is passed through unclamped.
        CamPose c = new CamPose(at[0], at[1], at[2], yaw, MathX.clamp(pitch, -90, 90), 0, 0);

        // Head tracking: only for a body-on shot with head tracking on. The last
        // sample of the same entity is kept so the weight can ramp out after the
        // emote ends.
        if (body && followHead && e != null) {
            HeadTrack.Sample hs = HeadTrack.get(e);
            boolean on = hs != null && hs.emote();
            // A non-emote sample replaces the kept one only for the same entity. A null sample
            // keeps the old one so the weight can ramp out.
            if (track && (on || (hs != null && e.method_5628() == headId))) { headSample = hs; headId = e.method_5628(); }
            if (track) {
                // The weight moves 1/0.35 per second, about 0.048 per frame at 60 fps, so the full
                // ramp takes about 21 frames.
                double rate = Math.max(0, frameDt) / HEAD_BLEND;
                headW = MathX.clamp(headW + (on ? rate : -rate), 0.0, 1.0);
            }
            if (headW > 1.0e-4 && headSample != null && headId == e.method_5628()) {
                CamPose hp = HeadTrack.pose(headSample, e.method_30950(partial), c.yaw);
                // A non-finite head pose is skipped and the eye pose is used as is.
                if (hp.finite()) c = CamPose.lerp(c, hp, MathX.smoothstep(headW), 0.0);
            }
        } else if (track) {
            // Leaving head tracking drops the weight to 0 at once, with no ramp out.
            headW = 0;
        }
        c.firstPerson = true;
        c.body = body;
        c.pov = e != null ? e.method_5628() : Integer.MIN_VALUE;
        return c;
    }

    /** Entity id the last tracked POV frame was taken from. */
    int povId() { return povId; }

    /**
     * Resolve the actor to use for a first-person segment: the session role on
     * the bound viewport (unless the segment names an explicit target or this is
     * a preview), otherwise the segment's target or the first actor.
     */
    private String povKey(CameraTrack.Seg sg) {
        // The role applies only when it is non-empty and this is neither virtual nor a preview.
        if (!virtual && !sg.explicitTarget && !s.role.isEmpty() && !s.preview) return s.role;
        return sg.target != null ? sg.target : s.tl.firstActor;
    }

    /**
     * Smooth-follow: ease the camera position toward the raw position with the
     * segment's "smooth" time constant, then keep it clear of blocks and aim it
     * at the target.
     */
    private CamPose smoothFollow(CameraTrack.Seg cur, CamPose raw, double t, double dt) {
        // A 0.02 s floor keeps tau from reaching zero in the exponent.
        double tau = Math.max(0.02, cur.smooth);
        // On a new segment, or when dt is 0, the position snaps to raw instead of easing.
        if (!smInit || dt <= 0) { smX = raw.x; smY = raw.y; smZ = raw.z; smInit = true; }
        else { // exponential ease (frame-rate independent)
            // dt 0.016 s, tau 0.2 s gives a = 1 - e^-0.08 ≈ 0.077. Two 8 ms steps give the same
            // total as one 16 ms step.
            double a = 1 - Math.exp(-dt / tau);
            smX += (raw.x - smX) * a; smY += (raw.y - smY) * a; smZ += (raw.z - smZ) * a;
        }
        CamPose out = raw.copy();
        out.x = smX; out.y = smY; out.z = smZ;

        // Pull the camera in front of anything solid between the target's eye and
        // the camera, then re-aim at the target.
        double[] tp = s.get(cur.target, t);
        if (tp != null) {
            class_243 eye = new class_243(tp[0], tp[1] + tp[4] * 0.9, tp[2]);
            class_243 want = new class_243(out.x, out.y, out.z);
            class_243 fixed = unblock(eye, want);
            out.x = fixed.field_1352; out.y = fixed.field_1351; out.z = fixed.field_1350;
            // The block check starts at 0.9 of tp[4] and the camera aims at 0.88 of it.
            out.aim(tp[0], tp[1] + tp[4] * 0.88, tp[2]);
        }
        return out;
    }

    /**
     * Pull the camera to just in front of the first block hit along the
     * from→to ray. Without a world or player, on a clear ray, or for a
     * zero-length ray, returns {@code to} unchanged.
     */
    private static class_243 unblock(class_243 from, class_243 to) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null || mc.field_1724 == null) return to;
        class_3965 hit = mc.field_1687.method_17742(new class_3959(
                from, to, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, mc.field_1724));
        // On a miss, `to` is returned unchanged.
        if (hit.method_17783() == class_239.class_240.field_1333) return to;
        class_243 dir = to.method_1020(from);
        double len = dir.method_1033();
        if (len < 1e-4) return to; // nothing to shorten
        // Stop 0.25 short of the hit, but never closer than 0.3 to the origin.
        double d = Math.max(0.3, hit.method_17784().method_1022(from) - 0.25);
        return from.method_1019(dir.method_1021(d / len));
    }
}
