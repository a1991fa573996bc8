/*
 * Computes the client camera for a monster duel each frame, returning position, yaw and pitch
 * either for a scripted duel or for a live one that follows the player's own aim. frame picks a
 * target pose from the duel phase read from DuelClient: an intro swoop, a reaction to the current
 * cue, or an orbit of the winner. It then eases the shared static pos, look and fovNow toward that
 * pose with frame-rate independent exponential smoothing, adds a brief shake and converts the look
 * direction into yaw and pitch. start clears the pose so the next frame snaps into place instead
 * of gliding from a stale one. fovScale turns the eased FOV factor into a multiplier on the user's
 * setting, and each frame also passes the camera and focus points to DuelGrade.
 */
package com.ralverix.hubextend.client.duel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class DuelCam {

    private DuelCam() {}

    /**
     * Smoothed camera position; null means no pose yet, so the next frame sets it directly instead
     * of easing.
     */
    private static class_243 pos;
    /**
     * Smoothed point the camera looks at; set and cleared together with pos.
     */
    private static class_243 look;
    /**
     * Wall-clock millis of the previous frame; 0 makes the next frame assume a 0.016 s step.
     */
    private static long last;

    static final float BASE_FOV = 0.8f;
    /** Current eased field-of-view factor. */
    private static float fovNow = BASE_FOV;
    /**
     * FOV factor used throughout live duels, where wantFov never departs from it.
     */
    static final float LIVE_FOV = 1.0285715f;

    /**
     * Live-mode re-engage progress in [0, 1]; it rises after the intro or a result and falls while
     * the winner view is shown.
     */
    private static float chase;

    /**
     * Prepares a new duel: the nulled pose makes the first frame snap, and the FOV starts at the
     * mode's resting value so it does not ease in from the last duel.
     */
    static void start() {
        look = null;
        pos = null;
        last = 0;
        fovNow = DuelClient.live ? LIVE_FOV : BASE_FOV;
        chase = 0;
    }

    /**
     * Leaves last and fovNow as they are; start resets them.
     */
    static void stop() {
        look = null;
        pos = null;
    }

    /** Current eased FOV factor. */
    static float fovNow() {
        return fovNow;
    }

    /** Resting camera position and look target for the scripted duel: behind and
     * beside your side, looking past it toward the foe. */
    static class_243[] basePose() {
        // Builds a frame from the duel layout: d points from my spot to the foe's on the ground
        // plane, and r = (-d.z, 0, d.x) is d turned a quarter turn sideways.
        int me = DuelClient.mySide;
        int foe = 1 - me;
        class_243 M = DuelClient.spot[me];
        class_243 F = DuelClient.spot[foe];
        class_243 dv = new class_243(F.field_1352 - M.field_1352, 0, F.field_1350 - M.field_1350);
        // Distance is floored at 3 so the scale never collapses when the spots coincide; the
        // normalize on the next line still divides by the raw length.
        double D = Math.max(3.0, dv.method_1033());
        class_243 d = dv.method_1029();
        class_243 r = new class_243(-d.field_1350, 0, d.field_1352);
        class_243 up = new class_243(0, 1, 0);
        // Offsets scale with spacing; with spots 9 apart s = 1, so the camera sits 3 + 0.7·height
        // back, 2.2 to the side and 1.7 + 0.35·height up.
        double s = D / 9.0;
        float hM = DuelClient.monHeight(me);
        class_243 basePos = M.method_1020(d.method_1021(3.0 * s + hM * 0.7)).method_1019(r.method_1021(2.2 * s))
                .method_1019(up.method_1021(1.7 * s + hM * 0.35));
        class_243 baseLook = M.method_1019(d.method_1021(4.5 * s)).method_1019(r.method_1021(-0.6 * s))
                .method_1019(up.method_1021(1.45 + hM * 0.2));
        return new class_243[] {basePos, baseLook};
    }

    /** FOV multiplier for the duel camera relative to the user's FOV setting;
     *  1.0 when no duel camera is active. */
    public static double fovScale() {
        if (!active()) return 1.0;
        try {
            // Reads the user's FOV option; any failure in this chain falls back to no scaling.
            double user = class_310.method_1551().field_1690.method_41808().method_41753();
            // User FOV is floored at 30 before dividing. Example: user 70 with factor 0.8 gives
            // 0.8; user 110 gives about 0.509; user 20 is treated as 30 and gives about 1.867.
            return 70.0 / Math.max(30.0, user) * fovNow;
        } catch (Throwable t) {
            return 1.0;
        }
    }

    public static boolean active() {
        // Both spots must be set, since frame and basePose dereference them without checks.
        return DuelClient.active && DuelClient.spot[0] != null && DuelClient.spot[1] != null;
    }

    /** Camera for this frame as [x, y, z, yaw, pitch, 1]. */
    public static double[] frame(float partial) {
        if (DuelClient.live) return liveFrame(partial);
        long now = System.currentTimeMillis();
        // The step is capped at 0.1 s so a stall does not jump the easing; the first frame uses
        // 0.016 s.
        float dt = last == 0 ? 0.016f : Math.min(0.1f, (now - last) / 1000f);
        last = now;
        int me = DuelClient.mySide;
        int foe = 1 - me;
        class_243 M = DuelClient.spot[me];
        class_243 F = DuelClient.spot[foe];
        class_243 dv = new class_243(F.field_1352 - M.field_1352, 0, F.field_1350 - M.field_1350);
        double D1 = Math.max(3.0, dv.method_1033());
        class_243 d = dv.method_1029();
        class_243 r = new class_243(-d.field_1350, 0, d.field_1352);
        class_243 up = new class_243(0, 1, 0);
        double s = D1 / 9.0;
        // Return value is discarded.
        DuelClient.monHeight(me);
        float hF = DuelClient.monHeight(foe);
        class_243[] base = basePose();
        class_243 basePos = base[0];
        class_243 baseLook = base[1];
        long t = now - DuelClient.startAt;
        // Absolute wall-clock seconds drive the sway, so it keeps running across phases rather
        // than restarting with each duel.
        double secs = now / 1000.0;
        // Slow idle sway around the base pose.
        class_243 wantPos = basePos.method_1019(r.method_1021(Math.sin(secs * 0.25) * 0.22))
                .method_1019(up.method_1021(Math.sin(secs * 0.31) * 0.07));
        class_243 wantLook = baseLook;
        float wantFov = BASE_FOV;
        // Easing rate per second for the current phase; each branch below may override it.
        float speed = 3.2f;
        if (t < introEnd()) {
            // Orbit down from above the ring into the base pose.
            float f = DuelHud.ease(DuelHud.clamp((float)(t - 2700) / Math.max(1, introEnd() - 2700), 0f, 1f));
            class_243 mid = M.method_1019(F).method_1021(0.5);
            // The orbit angle sweeps from -70° to 0°. At f = 0 it starts about 0.94·8s toward the
            // foe and 0.34·8s to the side, 7.7s up; at f = 1 it is 8s to the side, 2.2s up.
            double ang = Math.toRadians(-70f + 70f * f);
            class_243 orbit = mid.method_1019(r.method_1021(Math.cos(ang) * (8.0 * s))
                            .method_1019(d.method_1021(-Math.sin(ang) * (8.0 * s))))
                    .method_1019(up.method_1021(5.5 * s * (1f - f) + 2.2 * s));
            // Position blends by f² while look blends by f, so the gaze settles on the base pose
            // before the camera does.
            wantPos = lerp(orbit, wantPos, f * f);
            wantLook = lerp(mid.method_1019(up.method_1021(0.6)), wantLook, f);
            // During the first 2700 ms, or with no pose yet, the camera is pinned to the orbit
            // with no easing.
            if (pos == null || t < 2700) { pos = wantPos; look = wantLook; }
            speed = 9f;
        } else if (DuelClient.winner >= 0) {
            // Circle the winner.
            int w = DuelClient.winner;
            class_243 c = DuelClient.spot[w];
            float hw = DuelClient.monHeight(w);
            // The orbit turns at 0.32 rad/s, about 19.6 s a lap; its start angle differs by π
            // depending on whether the winner is my side.
            double ang = (now - DuelClient.endAt) / 1000.0 * 0.32 + (w == me ? 0.6 : Math.PI + 0.6);
            double rad = 4.2 + hw * 0.9;
            wantPos = c.method_1019(new class_243(Math.cos(ang) * rad, 1.6 + hw * 0.4, Math.sin(ang) * rad));
            wantLook = c.method_1019(up.method_1021(hw * 0.55));
            speed = 1.6f;
        } else {
            long since = now - DuelClient.camAt;
            int side = DuelClient.camSide;
            // Each cue holds only for its window after camAt. CAM_ATTACK, CAM_SEND and CAM_FAINT
            // also need side >= 0 because they index spot[side].
            switch (DuelClient.camKind) {
                case DuelClient.CAM_ATTACK:
                    if (since < 1900 && side >= 0) {
                        if (side == me) {
                            wantPos = wantPos.method_1019(d.method_1021(1.3 * s)).method_1019(up.method_1021(-0.2));
                            wantLook = lerp(wantLook, F.method_1019(up.method_1021(hF * 0.5)), 0.3);
                            wantFov = 0.75200003f;
                        } else {
                            wantPos = wantPos.method_1020(d.method_1021(0.5 * s)).method_1019(up.method_1021(0.35))
                                    .method_1019(r.method_1021(0.4 * s));
                            wantLook = lerp(wantLook, F.method_1019(up.method_1021(hF * 0.55)), 0.45);
                            wantFov = 0.71999997f;
                        }
                        speed = 2.6f;
                    }
                    break;
                case DuelClient.CAM_SEND:
                    if (since < 1500 && side >= 0) {
                        class_243 at = DuelClient.spot[side].method_1019(up.method_1021(0.6));
                        wantLook = lerp(wantLook, at, side == me ? 0.35 : 0.5);
                        if (side == foe) wantFov = 0.704f;
                        speed = 2.8f;
                    }
                    break;
                case DuelClient.CAM_FAINT:
                    if (since < 1700 && side >= 0) {
                        class_243 at = DuelClient.spot[side].method_1019(up.method_1021(0.4));
                        wantLook = lerp(wantLook, at, 0.5);
                        wantFov = 0.71999997f;
                        speed = 2.2f;
                    }
                    break;
                case DuelClient.CAM_HIT:
                    if (since < 700 && side == foe) wantFov = 0.76f;
                    break;
                default:
                    break;
            }
        }
        if (pos == null) { pos = wantPos; look = wantLook; }
        // Exponential smoothing independent of frame rate: at dt 0.016 and speed 3.2, k ≈ 0.05 of
        // the remaining gap per frame.
        float k = 1f - (float) Math.exp(-dt * speed);
        pos = lerp(pos, wantPos, k);
        look = lerp(look, wantLook, k);
        // FOV eases at a fixed 2.5 per second, independent of the phase speed.
        fovNow += (wantFov - fovNow) * (1f - (float) Math.exp(-dt * 2.5f));
        class_243 p = pos;
        long hit = now - DuelClient.shakeAt;
        // Shake lasts 360 ms after shakeAt and fades linearly; at 180 ms the amplitude is half of
        // shakeAmp·0.09. The offset goes only into the output copy p, not the smoothed pos.
        if (hit >= 0 && hit < 360) {
            float amp = DuelClient.shakeAmp * 0.09f * (1 - hit / 360f);
            p = p.method_1031(Math.sin(hit * 0.11) * amp, Math.sin(hit * 0.137 + 1.3) * amp, Math.cos(hit * 0.093) * amp);
        }
        class_243 f = look.method_1020(p).method_1029();
        // Yaw from the unit look vector: looking along +z gives 0° and along +x gives -90°.
        double yaw = Math.toDegrees(Math.atan2(-f.field_1352, f.field_1350));
        // Pitch is -asin(y), so looking down gives positive pitch; the clamp keeps asin in its
        // domain despite rounding.
        double pitch = Math.toDegrees(-Math.asin(Math.max(-1, Math.min(1, f.field_1351))));
        try {
            // A grade failure is swallowed so the camera frame is still returned.
            DuelGrade.frame(p, DuelClient.spot[me], DuelClient.spot[foe]);
        } catch (Throwable ignored) {}
        return new double[] {p.field_1352, p.field_1351, p.field_1350, yaw, pitch, 1.0};
    }

    private static long introEnd() {
        return DuelClient.introMs;
    }

    // ── Live duels ──────────────────────────────────────────────────────
    //
    // A third-person camera behind your shoulder, following where you aim.
    // With lock-on enabled the player's yaw and pitch are steered toward the foe.
    //
    // Returns [x, y, z, yaw, pitch, 1] for a LIVE duel.
    private static double[] liveFrame(float partial) {
        long now = System.currentTimeMillis();
        float dt = last == 0 ? 0.016f : Math.min(0.1f, (now - last) / 1000f);
        last = now;
        class_310 mc = class_310.method_1551();
        class_746 pl = mc.field_1724;
        class_243 mid = DuelScene.mid();
        // Without a player there is no aim to follow, so the camera sits 6 above the scene middle
        // at yaw 0, pitch 30.
        if (pl == null) return new double[] {mid.field_1352, mid.field_1351 + 6, mid.field_1350, 0, 30, 1.0};

        long t = now - DuelClient.startAt;
        boolean intro = t < DuelClient.introMs;

        // ── Lock-on: steer the view toward the foe ──
        if (DuelLiveClient.lockOn && DuelClient.winner < 0 && !intro
                && mc.field_1755 == null) {
            // Runs before the view is read below, so this frame's camera already follows the
            // steered rotation.
            lock(pl, partial, dt);
        }

        // ── Where you are looking ──
        float yaw = pl.method_5705(partial);
        float pitch = pl.method_5695(partial);
        class_243 eye = pl.method_5836(partial);
        class_243 fwd = class_243.method_1030(pitch, yaw);      // where you're aiming
        class_243 flat = new class_243(fwd.field_1352, 0, fwd.field_1350);
        // Looking almost straight up or down leaves fwd with no horizontal part, so the heading is
        // rebuilt from yaw alone.
        if (flat.method_1027() < 1e-4) flat = new class_243(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        flat = flat.method_1029();
        class_243 right = new class_243(-flat.field_1350, 0, flat.field_1352);

        // The base pose: behind and over your right shoulder, looking along your aim,
        // kept above the ground.
        class_243 cp = eye.method_1020(fwd.method_1021(4.4))
                .method_1019(right.method_1021(1.0))
                .method_1031(0, 0.5, 0);
        // The camera is lifted to at least 0.35 above the ground under it; only its height
        // changes, not its distance.
        double gy = DuelLiveClient.groundAt(cp.field_1352, cp.field_1350) + 0.35;
        if (cp.field_1351 < gy) cp = new class_243(cp.field_1352, gy, cp.field_1350);
        class_243 cl = cp.method_1019(fwd.method_1021(8.0));
        class_243 wantPos = cp, wantLook = cl;
        float wantFov = LIVE_FOV;

        double s = DuelScene.scale();
        if (intro) {
            // Swoop from a high arc down behind you, just like the scripted one.
            float f = DuelHud.ease(DuelHud.clamp((float)(t - 2700) / Math.max(1, DuelClient.introMs - 2700), 0f, 1f));
            // The intro frame is built from the player's yaw, not from the duel spots, so the
            // swoop ends on the player's own heading.
            class_243 d = new class_243(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
            class_243 r = new class_243(-d.field_1350, 0, d.field_1352);
            double ang = Math.toRadians(-70f + 70f * f);
            class_243 orbit = mid.method_1019(r.method_1021(Math.cos(ang) * 10 * s)
                            .method_1019(d.method_1021(-Math.sin(ang) * 10 * s)))
                    .method_1031(0, 7 * s * (1 - f) + 3 * s, 0);
            wantPos = lerp(orbit, cp, f * f);
            wantLook = lerp(mid.method_1031(0, 0.8, 0), cl, f);
            if (pos == null || t < 2700) { pos = wantPos; look = wantLook; }
            // The re-engage glide starts over once the intro ends.
            chase = 0;
        } else if (DuelClient.winner >= 0) {
            int w = DuelClient.winner;
            // The orbit centres on the winner's monster if it is out, else on that side's trainer,
            // with a 1.8 height for a trainer.
            class_243 c = DuelClient.views[w].out ? DuelClient.monPos(w, partial)
                    : (w == DuelClient.mySide ? DuelLiveClient.myTrainer(partial) : DuelLiveClient.foeTrainer(partial));
            float hw = DuelClient.views[w].out ? DuelClient.monHeight(w) : 1.8f;
            // The orbit starts opposite the player's facing (yaw + π) and turns at 0.32 rad/s.
            double ang = (now - DuelClient.endAt) / 1000.0 * 0.32 + Math.toRadians(yaw) + Math.PI;
            double rad = 4.2 + hw * 0.9;
            wantPos = c.method_1019(new class_243(Math.cos(ang) * rad, 1.6 + hw * 0.4, Math.sin(ang) * rad));
            wantLook = c.method_1031(0, hw * 0.55, 0);
            // At 1.5 per second a full chase drains in about 0.67 s.
            chase = Math.max(0, chase - dt * 1.5f);   // don't snap back into the loss view
        } else {
            // Re-engaging: glide in behind you.
            chase = Math.min(1f, chase + dt / DuelCam.CHASE_SECS);
        }

        if (pos == null) { pos = wantPos; look = wantLook; }
        if (intro || DuelClient.winner >= 0) {
            // The intro eases fast (9 per second), the winner orbit slowly (1.8 per second).
            float k = 1f - (float) Math.exp(-dt * (intro ? 9f : 1.8f));
            pos = lerp(pos, wantPos, k);
            look = lerp(look, wantLook, k);
        } else {
            // Smooth toward the base pose, then pull onto it as the chase factor
            // grows, until the camera sits exactly on the base pose.
            float k = DuelHud.ease(chase);
            // This baseline alone closes about 9% of the gap per 16 ms frame; the outer lerp by
            // the eased chase then pulls the rest of the way.
            float sm = 1f - (float) Math.exp(-dt * 6f);       // smooth baseline
            pos = lerp(lerp(pos, wantPos, sm), wantPos, k);
            look = lerp(lerp(look, wantLook, sm), wantLook, k);
        }
        // FOV: ease toward the live target.
        fovNow += (wantFov - fovNow) * (1f - (float) Math.exp(-dt * 2.5f));
        class_243 p = pos;
        long hit = now - DuelClient.shakeAt;
        if (hit >= 0 && hit < 360) {
            float amp = DuelClient.shakeAmp * 0.09f * (1 - hit / 360f);
            p = p.method_1031(Math.sin(hit * 0.11) * amp, Math.sin(hit * 0.137 + 1.3) * amp, Math.cos(hit * 0.093) * amp);
        }
        class_243 f = look.method_1020(p).method_1029();
        double camYaw = Math.toDegrees(Math.atan2(-f.field_1352, f.field_1350));
        double camPitch = Math.toDegrees(-Math.asin(Math.max(-1, Math.min(1, f.field_1351))));

        // ── Depth of field ──
        // Feed DuelGrade the camera, your eye and the farther of the two monsters.
        try {
            class_243 a = DuelClient.monPos(DuelClient.mySide, partial);
            class_243 b = DuelClient.monPos(DuelClient.foe(), partial);
            // Squared distances give the same ordering as real distances, so the farther monster
            // is found without a square root.
            class_243 far = p.method_1025(a) > p.method_1025(b) ? a : b;
            DuelGrade.frame(p, eye, far);
        } catch (Throwable ignored) {}

        return new double[] {p.field_1352, p.field_1351, p.field_1350, camYaw, camPitch, 1.0};
    }

    // Seconds for a full re-engage sweep.
    private static final float CHASE_SECS = 0.7f;

    /** Blend your yaw/pitch toward the foe by setting the player's rotation directly. */
    private static void lock(class_746 pl, float partial, float dt) {
        // The target is recomputed from partial-tick positions each frame, so the aim tracks
        // moving targets smoothly.
        int foe = DuelClient.foe();
        // Where to point: the monster once it's out, else the trainer's torso.
        class_243 target;
        if (DuelClient.views[foe].out) target = DuelClient.monPos(foe, partial)
                .method_1031(0, DuelClient.monHeight(foe) * 0.5, 0);
        else target = DuelLiveClient.foeTrainer(partial).method_1031(0, 1.0, 0);
        class_243 eye = pl.method_5836(partial);
        double dx = target.field_1352 - eye.field_1352, dz = target.field_1350 - eye.field_1350;
        double dist = Math.hypot(dx, dz);
        // Within 1.6 blocks horizontally the aim angle changes too sharply, so steering is
        // skipped.
        if (dist < 1.6) return;                         // already on top of them
        float wantYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Look slightly down at the target, clamped to a comfortable range.
        float wantPitch = (float) Math.toDegrees(Math.atan2(eye.field_1351 + 0.5 - target.field_1351, dist + 4.4)) + 7f;
        wantPitch = Math.max(-10f, Math.min(40f, wantPitch));
        float k = 1f - (float) Math.exp(-dt * 6.5f);
        // The yaw error is wrapped before scaling so the turn takes the wrapped difference instead
        // of the raw one.
        float ny = pl.method_36454() + DuelLiveClient.wrap(wantYaw - pl.method_36454()) * k;
        float np = pl.method_36455() + (wantPitch - pl.method_36455()) * k;
        // Rendering interpolates between previous and current rotation; setting both means the new
        // angle shows at once instead of blending back from the old one.
        pl.method_36456(ny); pl.field_5982 = ny;        // keep the previous-tick values in step
        pl.method_36457(np); pl.field_6004 = np;
    }

    // ─────────────────────────────────────────────────────────────────────

    private static class_243 lerp(class_243 a, class_243 b, double t) {
        // Not clamped: t outside [0, 1] extrapolates, t = 0 gives a and t = 1 gives b.
        return new class_243(a.field_1352 + (b.field_1352 - a.field_1352) * t,
                a.field_1351 + (b.field_1351 - a.field_1351) * t,
                a.field_1350 + (b.field_1350 - a.field_1350) * t);
    }
}
