/*
 * Reworks emote bone rotation tracks held as Euler-degree keyframes. release strips bones from the
 * map, either because the config names them or because they barely move. reportFrozen lists core
 * bones that hold still far from rest. apply limits body twist and tilt through a swing-twist
 * split, then, when autoFix is on, subdivides segments whose per-axis Euler interpolation drifts
 * from the true quaternion arc. All helpers build quaternions in the same Z-Y-X order, so Euler
 * triples and quaternions convert back and forth consistently.
 */
package com.ralverix.hubextend.emote;

import org.joml.Quaternionf;

public final class EmoteRotationFixer {

    private EmoteRotationFixer() {}

    /**
     * Bones eligible for release; any other name in the config's vanillaBones is collected as a
     * target but skipped when removing.
     */
    private static final java.util.List<String> CORE = java.util.List.of(
            "head", "body", "right_arm", "left_arm", "right_leg", "left_leg");

    /**
     * Releasing a limb bone also removes its paired lower segment, so the segment is not left
     * animating on its own.
     */
    private static final java.util.Map<String, String> COMPANION = java.util.Map.of(
            "right_arm", "right_forearm",
            "left_arm", "left_forearm",
            "right_leg", "right_foreleg",
            "left_leg", "left_foreleg");

    /**
     * Same as the three-argument form with requireRest false, so stillness alone is enough to
     * release a core bone.
     */
    public static java.util.List<String> release(
            java.util.Map<String, EmoteAnimation.Track> bones, EmoteFixConfig config) {
        return release(bones, config, false);
    }

    public static java.util.List<String> release(
            java.util.Map<String, EmoteAnimation.Track> bones, EmoteFixConfig config, boolean requireRest) {
        // LinkedHashSet keeps config order and drops duplicates, e.g. "arms" plus an explicit
        // "right_arm" still removes it once.
        java.util.Set<String> targets = new java.util.LinkedHashSet<>();
        for (String bone : config.vanillaBones()) {
            switch (bone) {
                case "arms" -> { targets.add("right_arm"); targets.add("left_arm"); }
                case "legs" -> { targets.add("right_leg"); targets.add("left_leg"); }
                default -> targets.add(bone);
            }
        }
        // Bones that barely move are handed back to the vanilla pose as well
        float still = config.releaseStillDegrees();
        if (still > 0f) {
            for (String bone : CORE) {
                EmoteAnimation.Track track = bones.get(bone);
                // A track with fewer than two keyframes has range 0, so with a positive threshold
                // it always counts as still; requireRest adds that no keyframe may be more than
                // the threshold away from identity.
                if (track != null && rotationRange(track) < still
                        && (!requireRest || maxAngle(track) < still)) {
                    targets.add(bone);
                }
            }
        }
        java.util.List<String> released = new java.util.ArrayList<>();
        for (String bone : targets) {
            if (!CORE.contains(bone)) continue;
            // A bone is reported when it or its companion was actually present; a bone absent from
            // the map with no companion present adds nothing.
            boolean gone = bones.remove(bone) != null;
            String companion = COMPANION.get(bone);
            if (companion != null) {
                gone |= bones.remove(companion) != null;
            }
            if (gone) released.add(bone);
        }
        return released;
    }

    /**
     * Lists core bones whose rotation spans under 3° yet whose first keyframe sits 45° or more
     * from rest, as formatted messages with the rounded angle.
     */
    public static java.util.List<String> reportFrozen(
            java.util.Map<String, EmoteAnimation.Track> bones) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String bone : CORE) {
            EmoteAnimation.Track track = bones.get(bone);
            if (track == null || track.rotation.isEmpty()) continue;
            if (rotationRange(track) >= 3f) continue;
            EmoteAnimation.Keyframe first = track.rotation.get(0);
            Quaternionf pose = quaternionOf(first.x(), first.y(), first.z());
            // The rest angle is 2·acos(|w|); the absolute value takes the shorter of the two
            // quaternion signs and the min guards acos against rounding just above 1.
            float fromRest = (float) Math.toDegrees(2.0 * Math.acos(Math.min(1f, Math.abs(pose.w))));
            if (fromRest > 180f) fromRest = 360f - fromRest;
            if (fromRest < 45f) continue;
            out.add(String.format("%s (no gira, y se queda a %.0f° del reposo)", bone, fromRest));
        }
        return out;
    }

    /**
     * Largest angle of any keyframe from the identity rotation, in degrees; 0 for an empty track.
     */
    private static float maxAngle(EmoteAnimation.Track track) {
        float worst = 0f;
        for (EmoteAnimation.Keyframe frame : track.rotation) {
            Quaternionf q = quaternionOf(frame.x(), frame.y(), frame.z());
            float w = Math.min(1f, Math.abs(q.w));
            worst = Math.max(worst, (float) Math.toDegrees(2.0 * Math.acos(w)));
        }
        return worst;
    }

    /**
     * Measured against the first keyframe only, not between every pair: frames at 0°, 10° and -10°
     * about one axis give 10, not 20.
     */
    private static float rotationRange(EmoteAnimation.Track track) {
        if (track.rotation.size() < 2) return 0f;
        Quaternionf first = quaternionOf(track.rotation.get(0).x(), track.rotation.get(0).y(), track.rotation.get(0).z());
        float worst = 0f;
        for (EmoteAnimation.Keyframe frame : track.rotation) {
            Quaternionf q = quaternionOf(frame.x(), frame.y(), frame.z());
            // |dot| treats q and -q as the same rotation; min(1, …) avoids NaN from acos on
            // rounding error.
            float dot = Math.min(1f, Math.abs(first.dot(q)));
            worst = Math.max(worst, (float) Math.toDegrees(2.0 * Math.acos(dot)));
        }
        return worst;
    }

    /**
     * Equivalent to the three-argument form with orderFixed false, so body limiting and smoothing
     * both run.
     */
    public static int apply(java.util.Map<String, EmoteAnimation.Track> bones, EmoteFixConfig config) {
        return apply(bones, config, false);
    }

    /**
     * Returns how many keyframes smoothing inserted across all tracks; orderFixed skips every
     * change to the map's tracks.
     */
    public static int apply(java.util.Map<String, EmoteAnimation.Track> bones, EmoteFixConfig config, boolean orderFixed) {
        int inserted = 0;
        for (java.util.Map.Entry<String, EmoteAnimation.Track> entry : bones.entrySet()) {
            EmoteAnimation.Track track = entry.getValue();

            // Only the body track is twist/tilt limited; without autoFix, continuize then rewraps
            // the limited angles, since limitTorso emits raw Euler values that may jump by 360°.
            if ("body".equals(entry.getKey()) && !track.rotation.isEmpty() && !orderFixed) {
                limitTorso(track, config);
                if (!config.autoFix()) continuize(track);
            }
            // Smoothing needs at least one segment, so tracks under two keyframes are left as they
            // are.
            if (orderFixed || !config.autoFix() || track.rotation.size() < 2) continue;
            inserted += smooth(track, config);
        }
        return inserted;
    }

    /**
     * Rewrites the track sorted by time, keeping the first keyframe as authored and choosing each
     * later triple to follow on from the previous one.
     */
    private static int smooth(EmoteAnimation.Track track, EmoteFixConfig config) {
        java.util.List<EmoteAnimation.Keyframe> frames = new java.util.ArrayList<>(track.rotation);
        // Sorting copies the list, so the track is only replaced at the end, after all output has
        // been built.
        frames.sort(java.util.Comparator.comparingDouble(EmoteAnimation.Keyframe::time));

        java.util.List<Quaternionf> quats = new java.util.ArrayList<>(frames.size());
        for (EmoteAnimation.Keyframe frame : frames) {
            quats.add(quaternionOf(frame.x(), frame.y(), frame.z()));
        }

        java.util.List<EmoteAnimation.Keyframe> out = new java.util.ArrayList<>(frames.size() * 2);
        float[] previous = {frames.get(0).x(), frames.get(0).y(), frames.get(0).z()};
        out.add(frames.get(0));
        int inserted = 0;
        Quaternionf temp = new Quaternionf();

        for (int i = 1; i < frames.size(); i++) {
            EmoteAnimation.Keyframe before = frames.get(i - 1);
            EmoteAnimation.Keyframe current = frames.get(i);
            Quaternionf q0 = quats.get(i - 1);
            Quaternionf q1 = quats.get(i);

            // Picks either the authored angles or the equivalent alternative triple, each wrapped
            // near the previous output.
            float[] euler = bestPath(q1, current.x(), current.y(), current.z(), previous);

            // Linear Euler interpolation strays too far from the true arc: insert slerp keyframes
            float pathError = pathError(previous, euler);
            // STEP segments jump rather than interpolate, and zero-length segments have no
            // in-between time, so neither gets extra keyframes.
            if (pathError > config.maxPathError() && before.interp() != EmoteAnimation.STEP
                    && current.time() - before.time() > 0.0001f) {
                float arc = angleBetween(q0, q1);
                // Step count targets at most maxArcDegrees per piece, minimum two: a 100° arc with
                // a 30° limit gives ceil(3.33) = 4 steps, i.e. 3 inserted frames at alpha 0.25,
                // 0.5 and 0.75.
                int steps = Math.max(2, (int) Math.ceil(arc / config.maxArcDegrees()));
                float[] running = previous;
                for (int j = 1; j < steps; j++) {
                    float alpha = j / (float) steps;
                    // slerp writes into temp and leaves q0 unchanged, so every alpha interpolates
                    // from the same start.
                    q0.slerp(q1, alpha, temp);
                    // Each inserted triple is chosen near the one before it, so the chain of
                    // frames does not flip representation midway.
                    float[] step = closestRepresentation(temp, running);
                    running = step;
                    float time = before.time() + (current.time() - before.time()) * alpha;
                    out.add(new EmoteAnimation.Keyframe(time, step[0], step[1], step[2], EmoteAnimation.LINEAR));
                    inserted++;
                }
                // The segment's end keyframe is re-expressed next to the last inserted frame
                // rather than the bestPath choice, keeping the final piece short.
                euler = closestRepresentation(q1, running);
            }

            previous = euler;
            out.add(new EmoteAnimation.Keyframe(current.time(), euler[0], euler[1], euler[2], current.interp()));
        }

        track.rotation.clear();
        track.rotation.addAll(out);
        return inserted;
    }

    /**
     * Keeps each keyframe's rotation but re-expresses its angles next to the previous output,
     * removing 360° jumps and representation flips.
     */
    private static void continuize(EmoteAnimation.Track track) {
        if (track.rotation.size() < 2) return;
        java.util.List<EmoteAnimation.Keyframe> frames = new java.util.ArrayList<>(track.rotation);
        frames.sort(java.util.Comparator.comparingDouble(EmoteAnimation.Keyframe::time));

        java.util.List<EmoteAnimation.Keyframe> out = new java.util.ArrayList<>(frames.size());
        float[] previous = {frames.get(0).x(), frames.get(0).y(), frames.get(0).z()};
        out.add(frames.get(0));
        for (int i = 1; i < frames.size(); i++) {
            EmoteAnimation.Keyframe current = frames.get(i);
            // Converting through a quaternion lets closestRepresentation choose between the two
            // equivalent triples, not just wrap each axis.
            float[] euler = closestRepresentation(
                    quaternionOf(current.x(), current.y(), current.z()), previous);
            previous = euler;
            out.add(new EmoteAnimation.Keyframe(current.time(), euler[0], euler[1], euler[2], current.interp()));
        }

        track.rotation.clear();
        track.rotation.addAll(out);
    }

    /**
     * Nonpositive limits disable their clamp; with both disabled the track is returned untouched.
     */
    private static void limitTorso(EmoteAnimation.Track track, EmoteFixConfig config) {
        float maxTwist = config.maxBodyTwist();
        float maxTilt = config.maxBodyTilt();
        if (maxTwist <= 0f && maxTilt <= 0f) return;

        java.util.List<EmoteAnimation.Keyframe> out = new java.util.ArrayList<>(track.rotation.size());
        for (EmoteAnimation.Keyframe frame : track.rotation) {
            Quaternionf q = quaternionOf(frame.x(), frame.y(), frame.z());
            // Swing-twist decomposition around the Y axis
            Quaternionf twist = new Quaternionf(0f, q.y, 0f, q.w);
            // Projecting onto Y keeps only the rotation about the vertical axis; if y and w are
            // both near zero (a 180° turn about a horizontal axis) there is no twist, so identity
            // is used.
            float length = (float) Math.sqrt(twist.y * twist.y + twist.w * twist.w);
            if (length < 1.0e-6f) twist.set(0f, 0f, 0f, 1f);
            else twist.set(0f, twist.y / length, 0f, twist.w / length);

            // swing = q·twist⁻¹, so swing·twist reproduces q when neither part is clamped.
            Quaternionf swing = new Quaternionf(q).mul(new Quaternionf(twist).conjugate());
            if (maxTilt > 0f) clampAngle(swing, maxTilt);
            if (maxTwist > 0f) clampAngle(twist, maxTwist);

            Quaternionf limited = swing.mul(twist);
            // The result is converted straight back to Euler angles with no continuity handling;
            // apply's continuize or smooth pass handles that afterwards.
            float[] euler = EulerZYX.degrees(limited);
            out.add(new EmoteAnimation.Keyframe(frame.time(), euler[0], euler[1], euler[2], frame.interp()));
        }
        track.rotation.clear();
        track.rotation.addAll(out);
    }

    /**
     * Shrinks the rotation angle of q in place to maxDegrees about the same axis, leaving smaller
     * rotations untouched.
     */
    private static void clampAngle(Quaternionf q, float maxDegrees) {
        // Flipping to w ≥ 0 picks the shorter form, so the measured angle is at most 180°.
        if (q.w < 0f) q.set(-q.x, -q.y, -q.z, -q.w);
        float half = (float) Math.acos(Math.min(1f, q.w));
        float degrees = (float) Math.toDegrees(half * 2f);
        if (degrees <= maxDegrees || degrees < 1.0e-4f) return;
        float sin = (float) Math.sin(half);
        if (Math.abs(sin) < 1.0e-6f) return;
        // Axis components are xyz / sin(half); example: a 90° twist limited to 30° keeps the axis
        // and rebuilds with half angle 15°, giving w = cos 15° ≈ 0.966.
        float ax = q.x / sin, ay = q.y / sin, az = q.z / sin;
        float newHalf = (float) Math.toRadians(maxDegrees) * 0.5f;
        float newSin = (float) Math.sin(newHalf);
        q.set(ax * newSin, ay * newSin, az * newSin, (float) Math.cos(newHalf));
    }

    // Largest deviation between slerp and per-axis linear Euler interpolation
    private static float pathError(float[] from, float[] to) {
        // Samples eleven interior points (alpha 1/12 through 11/12) and returns the largest angle
        // in degrees between the slerp and per-axis linear Euler rotations.
        Quaternionf qa = quaternionOf(from[0], from[1], from[2]);
        Quaternionf qb = quaternionOf(to[0], to[1], to[2]);
        Quaternionf ideal = new Quaternionf();
        Quaternionf actual = new Quaternionf();
        float worst = 0f;
        for (int i = 1; i < 12; i++) {
            float alpha = i / 12f;
            qa.slerp(qb, alpha, ideal);
            // Arguments go Z, Y, X to match quaternionOf, so alpha 0 and 1 reproduce the endpoints
            // exactly.
            actual.rotationZYX((float) Math.toRadians(from[2] + (to[2] - from[2]) * alpha),
                    (float) Math.toRadians(from[1] + (to[1] - from[1]) * alpha),
                    (float) Math.toRadians(from[0] + (to[0] - from[0]) * alpha));
            worst = Math.max(worst, angleBetween(ideal, actual));
        }
        return worst;
    }

    /**
     * Chooses which triple the smoothed track uses to reach q from the previous output.
     */
    private static float[] bestPath(Quaternionf q, float authoredX, float authoredY, float authoredZ,
                                     float[] previous) {
        float[] authored = wrap(new float[]{authoredX, authoredY, authoredZ}, previous);
        float[] alternative = closestRepresentation(q, previous);
        float errorAuthored = pathError(previous, authored);
        // Authored angles are kept whenever their path stays within 20° of the true arc.
        if (errorAuthored <= 20f) return authored;
        // Otherwise the alternative must win by more than 1°; ties and near-ties keep the authored
        // values.
        return pathError(previous, alternative) + 1f < errorAuthored ? alternative : authored;
    }

    /**
     * Angles are applied Z first, then Y, then X, in degrees; every helper that builds a rotation
     * from keyframes uses this.
     */
    private static Quaternionf quaternionOf(float xDeg, float yDeg, float zDeg) {
        return new Quaternionf().rotationZYX(
                (float) Math.toRadians(zDeg),
                (float) Math.toRadians(yDeg),
                (float) Math.toRadians(xDeg));
    }

    private static float angleBetween(Quaternionf a, Quaternionf b) {
        // Using |dot| handles q and -q as one rotation, so the result is between 0 and 180
        // degrees.
        float dot = Math.abs(a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w);
        return (float) Math.toDegrees(2.0 * Math.acos(Math.min(1f, dot)));
    }

    // Picks between the two equivalent Euler triples, whichever lies nearest to the previous one
    private static float[] closestRepresentation(Quaternionf q, float[] previous) {
        // For Z-Y-X Euler angles, (x+180, 180-y, z+180) encodes the same rotation as (x, y, z);
        // both are wrapped before comparing.
        float[] euler = EulerZYX.degrees(q);
        float x = euler[0], y = euler[1], z = euler[2];
        float[] direct = wrap(new float[]{x, y, z}, previous);
        float[] alternative = wrap(new float[]{x + 180f, 180f - y, z + 180f}, previous);
        // Nearness is the largest per-axis difference; on a tie the direct triple wins.
        return distance(direct, previous) <= distance(alternative, previous) ? direct : alternative;
    }

    /**
     * Shifts each angle by a multiple of 360 to land within 180 of the matching previous angle.
     */
    private static float[] wrap(float[] values, float[] previous) {
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            // Example: value 170, previous -170: (-340)/360 rounds to -1, giving -190, which is
            // 20° from -170.
            out[i] = values[i] + 360f * Math.round((previous[i] - values[i]) / 360f);
        }
        return out;
    }

    /**
     * Chebyshev distance: the largest absolute difference over the three axes.
     */
    private static float distance(float[] a, float[] b) {
        float worst = 0f;
        for (int i = 0; i < 3; i++) {
            worst = Math.max(worst, Math.abs(a[i] - b[i]));
        }
        return worst;
    }
}
