package com.ralverix.customanimations.timeline;

/**
 * Eye position and body rotation for first-person poses (stand, crouch,
 * lie, crawl).
 */
public final class HeadCam {
    /** Height of a lying body above the floor. */
    public static final double LIE_LIFT = 0.125;

    public static final double NECK = 1.406;
    public static final double HEAD = 0.234;
    public static final double STAND_EYE = 1.620;
    public static final double CROUCH_EYE = 1.270;

    private HeadCam() {
    }

    /**
     * Eye point for a first-person pose. {@code facing} is the body's facing;
     * a lying body's spine runs along it. {@code body}: offset the eye around
     * the neck along the look direction. A NaN {@code eyeHeight} uses the
     * standing or crouching default.
     */
    public static double[] eye(double x, double y, double z, String pose, double facing,
            double yaw, double pitch, double eyeHeight, boolean body) {
        String p = pose == null ? "stand" : pose;
        switch (p) {
            case "lie" -> {
                // Head lies behind the feet along the facing direction.
                double ux = -MathX.fx(facing), uz = -MathX.fz(facing);
                // The head sits 1.64 from the position along the spine.
                double d = 1.64;
                double[] f = dir(yaw, pitch);
                // Small push along the look direction, larger for the body camera.
                double k = body ? 0.06 : 0.02;
                return new double[] { x + ux * d + f[0] * k,
                        y + LIE_LIFT + HEAD + .03 + f[1] * k,
                        z + uz * d + f[2] * k };
            }
            case "crawl" -> {
                // Low eye ahead of the position along the facing.
                double fx = MathX.fx(facing), fz = MathX.fz(facing);
                return new double[] { x + fx * .85, y + .32, z + fz * .85 };
            }
            default -> {
                // A NaN eyeHeight means 1.27 when crouching and 1.62 otherwise.
                double eh = Double.isNaN(eyeHeight)
                        ? ("crouch".equals(p) ? CROUCH_EYE : STAND_EYE) : eyeHeight;
                double eyeY = y + eh;
                if (!body) return new double[] { x, eyeY, z };
                // Body camera: rotate around the neck below the eye, then push forward along the look.
                double[] f = dir(yaw, pitch);
                // Up vector perpendicular to the look. At pitch 0 it is (0, 1, 0), so the eye
                // stays at eyeY, 0.26 forward. Pitching rotates it around the neck at eyeY - HEAD.
                double[] u = dir(yaw, pitch - 90.0);
                return new double[] {
                        x + u[0] * HEAD + f[0] * 0.26,
                        eyeY - HEAD + u[1] * HEAD + f[1] * 0.26,
                        z + u[2] * HEAD + f[2] * 0.26 };
            }
        }
    }

    /** Unit look vector: yaw 0 = +Z, 90 = -X. */
    public static double[] dir(double yaw, double pitch) {
        double cp = Math.cos(Math.toRadians(pitch));
        return new double[] { -Math.sin(Math.toRadians(yaw)) * cp,
                -Math.sin(Math.toRadians(pitch)),
                Math.cos(Math.toRadians(yaw)) * cp };
    }

    /** Body rotation for a pose: lying bodies are turned relative to their facing. */
    public static float bodyRot(String pose, double facing) {
        // Facing 0 lying down gives -90 before wrapping.
        return "lie".equals(pose)
                ? (float) MathX.wrap(-90.0 - facing)
                : (float) MathX.wrap(facing);
    }
}
