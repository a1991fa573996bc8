package com.ralverix.customanimations.timeline;

import java.util.Locale;

/**
 * Plain description of an agent's pose at one instant: position, rotation and the motion labels
 * used to pick an animation.
 */
public final class MotionState {
    public double x;
    public double y;
    public double z;
    public double speed;
    public double yaw;
    public double pitch;
    public double bodyYaw;
    public String pose;
    public String playerPose;
    public double poseTime = 0.9;

    public boolean moving;
    /** Motion format label; "stand" until set. */
    public String format = "stand";
    /**
     * Starts at -1, below any list index, until a step is assigned.
     */
    public int step = -1;

    @Override
    public String toString() {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
        return String.format(Locale.ROOT, "(%.2f %.2f %.2f yaw=%.1f pitch=%.1f %s%s)", x, y, z,
                yaw, pitch, format, moving ? " moving" : "");
    }
}
