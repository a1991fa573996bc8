package com.ralverix.customanimations.timeline;

/**
 * Supplies the current target pose of a named agent at a given time.
 */
public interface Targets {
    /** Pose of the agent with yaw at index 3, or null when it cannot be resolved. */
    double[] get(String agent, double t);

    /** Look-only read: {yaw, 0.0} from the agent's pose, or null when it cannot be resolved. */
    default double[] look(String agent, double t) {
        double[] g = get(agent, t);
        // Index 3 is read, so a non-null pose from get() must hold at least four values. Pitch is
        // always 0.0 here.
        return g == null ? null : new double[]{g[3], 0.0};
    }
}
