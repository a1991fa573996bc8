/*
 * Records where a rendered entity's eye is and which way its head faces, then turns that sample
 * into a camera pose. capture takes the head part's render matrix and stores a Sample in LAST
 * under the entity id, as an offset from the entity position plus unit forward and up vectors. get
 * returns the sample only while it is younger than FRESH, and peek returns it at any age. pose
 * anchors it to a given position again and converts the vectors to yaw, pitch and roll through
 * ypr.
 */
package com.ralverix.hubextend.client.cinematic;

import com.ralverix.customanimations.timeline.CamPose;
import com.ralverix.customanimations.timeline.MathX;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class HeadTrack {
    @Environment(EnvType.CLIENT)
    record Sample(double rx, double ry, double rz,
                  float fx, float fy, float fz,
                  float ux, float uy, float uz,
                  boolean emote, double at) {}

    private static final Map<Integer, Sample> LAST = new HashMap<>();

    private HeadTrack() {}

    /**
     * Eye point in head-part space, in blocks from the part origin; forward is taken as -Z and up
     * as -Y in that space.
     */
    static final float EYE_Y = -0.25f;
    static final float EYE_Z = -0.125f;

    static final double FRESH = 0.25;

    static void capture(int id, Matrix4f pose, class_630 head,
                        class_243 cam, class_243 pos, boolean emote) {
        // Works on a copy so the caller's matrix is left unchanged; part offsets are divided by 16
        // before translating, and rotation and scale are applied only when they differ from
        // identity.
        Matrix4f m = new Matrix4f(pose);
        m.translate(head.field_3657 / 16f, head.field_3656 / 16f, head.field_3655 / 16f);
        if (head.field_3654 != 0 || head.field_3675 != 0 || head.field_3674 != 0)
            m.rotate(new Quaternionf().rotationZYX(head.field_3674, head.field_3675, head.field_3654));
        if (head.field_37938 != 1 || head.field_37939 != 1 || head.field_37940 != 1)
            m.scale(head.field_37938, head.field_37939, head.field_37940);
        Vector3f eye = m.transformPosition(new Vector3f(0, EYE_Y, EYE_Z));
        Vector3f f = m.transformDirection(new Vector3f(0, 0, -1));
        Vector3f u = m.transformDirection(new Vector3f(0, -1, 0));

        // Near-zero vectors, as a zero scale would produce, drop the sample instead of being
        // normalised into NaN.
        if (f.lengthSquared() < 1.0e-10f || u.lengthSquared() < 1.0e-10f) return;
        f.normalize();
        u.normalize();

        // Adding cam and subtracting pos stores the eye as an offset from the entity, which pose()
        // adds back onto a possibly newer position.
        double rx = eye.x + cam.field_1352 - pos.field_1352;
        double ry = eye.y + cam.field_1351 - pos.field_1351;
        double rz = eye.z + cam.field_1350 - pos.field_1350;
        if (!MathX.finite(rx, ry, rz, f.x, f.y, f.z)) return;
        LAST.put(id, new Sample(rx, ry, rz, f.x, f.y, f.z, u.x, u.y, u.z, emote, ScreenFx.now()));
    }

    static Sample get(class_1297 e) {
        if (e == null) return null;
        Sample s = LAST.get(e.method_5628());
        // Samples older than FRESH, measured with ScreenFx.now(), count as missing.
        return s == null || (ScreenFx.now() - s.at()) > FRESH ? null : s;
    }

    static Sample peek(int id) { return LAST.get(id); }

    static void clear() { LAST.clear(); }

    static CamPose pose(Sample s, class_243 pos, double refYaw) {
        double[] ypr = ypr(s.fx(), s.fy(), s.fz(), s.ux(), s.uy(), s.uz(), refYaw);
        return new CamPose(pos.field_1352 + s.rx(), pos.field_1351 + s.ry(), pos.field_1350 + s.rz(),
                ypr[0], ypr[1], ypr[2], 0);
    }
    static double[] ypr(double fx, double fy, double fz, double ux, double uy, double uz, double refYaw) {
        // Pitch is positive when facing down: fy = -0.5 gives 30°.
        double pitch = Math.toDegrees(Math.asin(MathX.clamp(-fy, -1, 1)));
        double hor = Math.hypot(fx, fz);
        // Below 0.02 horizontal length the look is near vertical and atan2 has no stable heading,
        // so refYaw is used; the result is then expressed relative to refYaw through MathX.wrap.
        double yaw = hor > 0.02 ? Math.toDegrees(Math.atan2(-fx, fz)) : refYaw;
        yaw = refYaw + MathX.wrap(yaw - refYaw);
        Quaternionf q = new Quaternionf().rotationYXZ((float) (Math.PI - Math.toRadians(yaw)),
                (float) -Math.toRadians(pitch), 0);
        Vector3f up0 = q.transform(new Vector3f(0, 1, 0));
        Vector3f right0 = q.transform(new Vector3f(1, 0, 0));
        // Roll is the angle of the captured up vector against the up and right axes of an unrolled
        // camera with the same yaw and pitch, so an up vector equal to up0 gives 0.
        double roll = Math.toDegrees(Math.atan2(-(ux * right0.x + uy * right0.y + uz * right0.z),
                ux * up0.x + uy * up0.y + uz * up0.z));
        return new double[]{yaw, pitch, roll};
    }
}
