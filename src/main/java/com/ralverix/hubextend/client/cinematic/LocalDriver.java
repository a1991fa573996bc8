package com.ralverix.hubextend.client.cinematic;

import com.ralverix.customanimations.timeline.MotionState;
import com.ralverix.customanimations.timeline.Track;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

/**
 * Drives the local player along its track while the active session controls it.
 *
 * <p>Each tick the track is evaluated; the player's motion is set to the displacement towards
 * the evaluated position, and the position itself is then set directly.
 */
@Environment(EnvType.CLIENT)
public final class LocalDriver {
    private LocalDriver() {}

    private static MotionState lastState;

    /** Drive the local player this tick. Returns true if it wrote your state. */
    public static boolean drive(class_746 p) {
        ClientSession s = ClientSession.ACTIVE;
        // Clearing lastState here makes wantsSneak false and poseOverride null once driving stops.
        if (s == null || !s.drivesLocal()) { lastState = null; return false; }

        Track t = s.tl.actors.get(s.role);
        if (t == null) return false;
        MotionState st = t.eval(s.tickTime(), s.tl, p.method_37908());
        // While a flagged emote is actually playing on the player, drop the scripted pose so the
        // emote shows on the body.
        Object[] eg = t.emoteAt(s.tickTime(), s.tl.total);
        // The third element of the emote entry is the flag, and the length check guards that
        // index.
        if (eg != null && eg.length > 2 && Boolean.TRUE.equals(eg[2]) && HubBridge.playingOn(p)) {
            st.playerPose = null;
        }
        lastState = st;
        double dtx = st.x - p.method_23317(), dty = st.y - p.method_23318(), dtz = st.z - p.method_23321();
        // Velocity is the step to the target, so it is set from the old position before the move.
        // From x 10.0 to 10.4 it gives 0.4.
        p.method_18800(dtx, dty, dtz);
        p.method_5814(st.x, st.y, st.z);
        if (s.def.settings.lock_input) {
            p.method_36456((float) st.yaw);
            p.method_36457((float) st.pitch);
            p.method_5847((float) st.yaw);
        }
        // Only a flying state leaves the ground.
        boolean fly = "fly".equals(st.format);
        p.method_24830(!fly);
        // Reset every tick so a driven descent builds up no fall distance.
        p.field_6017 = 0f;
        // Sprint while moving in the "run" format.
        boolean sprint = st.moving && "run".equals(st.format);
        // The sprint state is only written when it changes.
        if (p.method_5624() != sprint) p.method_5728(sprint);
        p.method_29242(false);
        return true;
    }

    /** Whether the local player should crouch for the current driven state. */
    public static boolean wantsSneak() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.drivesLocal() && lastState != null
                && ("sneak".equals(lastState.format) || "crouch".equals(lastState.playerPose));
    }

    /** The pose override for the local player from the last driven state, or null. */
    static PoseOverrides.O poseOverride() {
        ClientSession s = ClientSession.ACTIVE;
        if (s == null || !s.drivesLocal() || lastState == null) return null;
        // Local overrides never go into REMOTE, so their seen time of 0.0 is never checked.
        return PoseOverrides.O.of(lastState.playerPose, lastState.bodyYaw, 0.0);
    }
}
