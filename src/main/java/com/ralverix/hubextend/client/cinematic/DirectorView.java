/*
 * Draws the director overlay in the world while a free-camera session is playing: a small block
 * model at the virtual camera's pose, the camera path sampled from the timeline, a frustum outline
 * with a gaze ray, and a text label. render builds every line in world coordinates, passes them to
 * drawLines, which makes them relative to the camera position, and finishes with label. The
 * sampled path is cached in static fields for one session at a time, and clear() drops that cache.
 */
package com.ralverix.hubextend.client.cinematic;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.customanimations.timeline.CamPose;
import com.ralverix.customanimations.timeline.CameraTrack;
import com.ralverix.customanimations.timeline.HeadCam;
import com.ralverix.customanimations.timeline.MotionState;
import com.ralverix.customanimations.timeline.Track;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
final class DirectorView {
    /**
     * Fixed block state that is rotated, shrunk and drawn as the camera marker model.
     */
    private static final net.minecraft.class_2680 CAM_BLOCK = net.minecraft.class_2246.field_10282.method_9564()
            .method_11657(net.minecraft.class_2426.field_10927, net.minecraft.class_2350.field_11035);

    private DirectorView() {}
    /**
     * Session whose samples are held in path; path() recomputes only when a different session is
     * passed or after clear() has nulled both fields.
     */
    private static ClientSession pathFor;
    private static double[][] path;

    static void clear() { pathFor = null; path = null; }

    static void render(WorldRenderContext ctx) {
        ClientSession s = ClientSession.ACTIVE;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Nothing is drawn unless an active session is both free and playing; vp can still be null
        // below, so every pose-dependent step checks it.
        if (s == null || !s.free || !s.playing()) return;

        float partial = ctx.tickCounter().method_60637(false);
        CamPose vp = s.director.frameVirtual(partial);
        class_4184 cam = ctx.camera();
        class_243 c = cam.method_19326();
        class_4587 ps = ctx.matrixStack() != null ? ctx.matrixStack() : new class_4587();
        class_4597.class_4598 buf = mc.method_22940().method_23000();

        double[] f = vp != null ? HeadCam.dir(vp.yaw, vp.pitch) : null;
        double ox = 0, oy = 0, oz = 0;
        // In first person every drawn origin is moved 0.35 blocks along the look direction f;
        // third-person poses use the raw position.
        if (vp != null && vp.firstPerson) { ox = f[0] * 0.35; oy = f[1] * 0.35; oz = f[2] * 0.35; }

        if (vp != null) {
            ps.method_22903();
            // Positions are relative to the camera position c, as in drawLines and label.
            ps.method_22904(vp.x + ox - c.field_1352, vp.y + oy - c.field_1351, vp.z + oz - c.field_1350);
            ps.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees((float) -vp.yaw));
            ps.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees((float) vp.pitch));
            ps.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees((float) vp.roll));
            ps.method_22904(0, 0, -0.18);
            ps.method_22905(0.42f, 0.42f, 0.42f);
            // After scaling to 0.42, the unit block model is moved back by half its size, so its
            // centre rather than its corner sits on the pivot 0.18 blocks ahead.
            ps.method_22904(-0.5, -0.5, -0.5);
            mc.method_1541().method_3353(CAM_BLOCK, ps, buf,
                    15728880, net.minecraft.class_4608.field_21444);
            ps.method_22909();
            buf.method_22993();
        }

        List<double[]> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Consecutive samples become segments; a null sample breaks the line, and pairs more than
        // 3 blocks apart by summed axis distance are left out.
        double[][] p = path(s);
        for (int i = 1; i < p.length; i++) { // path line in alternating colour dashes
            double[] a = p[i - 1], b = p[i];
            if (a == null || b == null) continue;
            double d = Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
            if (d > 3) continue; // skip teleports / seams
            lines.add(new double[]{a[0], a[1], a[2], b[0], b[1], b[2]});
            // The colour flips every two segments: i=1 uses the first, i=2 and 3 the second, and
            // i=4 and 5 the first again.
            colors.add((i / 2) % 2 == 0 ? 0x9940C4FF : 0x5540C4FF);
        }

        if (vp != null) {
            double fov = vp.fov > 0 ? vp.fov : s.director.defaultFov();
            // Aspect is window width over height, falling back to 16:9 when the height reads 0, so
            // the division never happens by zero.
            double aspect = mc.method_22683().method_4506() > 0
                    ? (double) mc.method_22683().method_4489() / mc.method_22683().method_4506() : 16.0 / 9.0;
            // The frustum rectangle sits 1.2 blocks ahead: for fov 70, hh = tan(35°)·1.2 ≈ 0.84,
            // and at 16:9 hw ≈ 1.49.
            double dist = 1.2, hh = Math.tan(Math.toRadians(fov / 2)) * dist, hw = hh * aspect;
            // up is the look direction tilted 90° in pitch, and right is horizontal from yaw
            // alone; roll then rotates both within their shared plane to give r2 and u2.
            double[] up = HeadCam.dir(vp.yaw, vp.pitch - 90);
            double[] right = {-Math.cos(Math.toRadians(vp.yaw)), 0, -Math.sin(Math.toRadians(vp.yaw))};
            double cr = Math.cos(Math.toRadians(vp.roll)), sr = Math.sin(Math.toRadians(vp.roll));
            double[] r2 = {right[0]*cr + up[0]*sr, right[1]*cr + up[1]*sr, right[2]*cr + up[2]*sr};
            double[] u2 = {up[0]*cr - right[0]*sr, up[1]*cr - right[1]*sr, up[2]*cr - right[2]*sr};
            double ex = vp.x + ox, ey = vp.y + oy, ez = vp.z + oz;
            double[][] corner = new double[4][];
            // The sign pairs walk the corners in order around the rectangle, so corner i and
            // corner (i+1)%4 are always adjacent and the edges close the loop.
            int[][] sg = {{1,1},{-1,1},{-1,-1},{1,-1}};
            for (int i=0;i<4;i++) corner[i] = new double[]{
                    ex + f[0]*dist + r2[0]*hw*sg[i][0] + u2[0]*hh*sg[i][1],
                    ey + f[1]*dist + r2[1]*hw*sg[i][0] + u2[1]*hh*sg[i][1],
                    ez + f[2]*dist + r2[2]*hw*sg[i][0] + u2[2]*hh*sg[i][1]};
            int col = 0xFF40C4FF;
            // Each corner gets a ray from the eye and an edge to the next corner, which gives the
            // pyramid outline.
            for (int i = 0; i < 4; i++) {
                double[] a = corner[i], b = corner[(i + 1) % 4];
                lines.add(new double[]{ex, ey, ez, a[0], a[1], a[2]}); colors.add(col);
                lines.add(new double[]{a[0], a[1], a[2], b[0], b[1], b[2]}); colors.add(col);
            }
            // A point 1.25·hh above the rectangle centre, joined to the two corners with a
            // positive up sign, marks the up side, so roll is visible.
            double[] top = {ex + f[0]*dist + u2[0]*hh*1.25, ey + f[1]*dist + u2[1]*hh*1.25, ez + f[2]*dist + u2[2]*hh*1.25};
            lines.add(new double[]{corner[0][0],corner[0][1],corner[0][2],top[0],top[1],top[2]}); colors.add(col);
            lines.add(new double[]{corner[1][0],corner[1][1],corner[1][2],top[0],top[1],top[2]}); colors.add(col);
            lines.add(new double[]{ex, ey, ez, ex + f[0]*5, ey + f[1]*5, ez + f[2]*5}); colors.add(0x6640C4FF); // gaze ray
        }

        drawLines(ps, c, lines, colors);

        if (vp != null) {
            // First-person labels come from the pose flags; otherwise the label uses the mode of
            // the camera segment active now, or is empty if there is none.
            String mode = vp.firstPerson ? (vp.body ? "first person + body" : "first person") : modeAt(s, partial);
            label(ps, c, cam, buf, vp.x + ox, vp.y + oy + 0.55, vp.z + oz, "§b● CAMERA §7" + mode);
        }
        buf.method_22993();
    }

    private static String modeAt(ClientSession s, float partial) {
        CameraTrack.Seg sg = s.tl.camera.segAt(s.time(partial));
        return sg == null ? "" : sg.mode;
    }

    private static double[][] path(ClientSession s) {
        if (pathFor == s && path != null) return path;
        // Samples are taken every 0.1 s including both ends: a total of 2.05 gives ceil(20.5)+1 =
        // 22 samples, the last clamped to t = 2.05.
        int n = (int) Math.ceil(s.tl.total / 0.1) + 1;
        double[][] out = new double[n][];
        for (int i = 0; i < n; i++) {
            double t = Math.min(s.tl.total, i * 0.1);
            try {
                CameraTrack.Seg sg = s.tl.camera.segAt(t);
                // First-person segments use the eye of the target actor, or of the timeline's
                // first actor when no target is set; if no track resolves, the sample stays null.
                if (sg != null && sg.firstPerson()) {
                    String key = sg.target != null ? sg.target : s.tl.firstActor;
                    Track tr = key != null ? s.tl.actors.get(key) : null;
                    if (tr != null) {
                        MotionState m = tr.eval(t, s.tl, net.minecraft.class_310.method_1551().field_1687);
                        // When the motion state names no pose, it defaults to crouch for the sneak
                        // format and to stand otherwise.
                        String pose = m.playerPose != null ? m.playerPose : ("sneak".equals(m.format) ? "crouch" : "stand");
                        out[i] = HeadCam.eye(m.x, m.y, m.z, pose, m.bodyYaw, m.yaw, m.pitch, Double.NaN, sg.body);
                    }
                } else {
                    // Other segments use the raw camera position with 70 passed as fov; non-finite
                    // poses stay null.
                    CamPose p = s.tl.rawCamera(t, 70);
                    if (p != null && p.finite()) out[i] = new double[]{p.x, p.y, p.z};
                }
            } catch (Throwable ignored) { out[i] = null; }
        }
        pathFor = s; path = out;
        return out;
    }

    static void drawLines(class_4587 ps, class_243 c, List<double[]> lines, List<Integer> colors) {
        // Empty input returns before any render state is changed.
        if (lines.isEmpty()) return;
        Matrix4f m = ps.method_23760().method_23761();
        RenderSystem.setShader(class_757::method_34540);
        // Depth testing is off so lines show through terrain; cull, depth test and line width are
        // restored at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.lineWidth(2.0f);
        class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        for (int i = 0; i < lines.size(); i++) {
            double[] l = lines.get(i);
            int col = colors.get(i);
            // Each entry adds its two endpoints, offset by the camera position and narrowed to
            // float, both with the same colour.
            b.method_22918(m, (float)(l[0] - c.field_1352), (float)(l[1] - c.field_1351), (float)(l[2] - c.field_1350)).method_39415(col);
            b.method_22918(m, (float)(l[3] - c.field_1352), (float)(l[4] - c.field_1351), (float)(l[5] - c.field_1350)).method_39415(col);
        }
        class_9801 mesh = b.method_60794();
        // The mesh is drawn only when the builder returned one.
        if (mesh != null) class_286.method_43433(mesh);
        RenderSystem.lineWidth(1.0f);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    static void label(class_4587 ps, class_243 c, class_4184 cam, class_4597 buf,
                      double x, double y, double z, String text) {
        net.minecraft.class_327 font = net.minecraft.class_310.method_1551().field_1772;
        double dx = x - c.field_1352, dy = y - c.field_1351, dz = z - c.field_1350;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Scale stays constant up to 14 blocks and grows linearly after that: at 28 blocks it is
        // 0.05 instead of 0.025.
        float scale = (float) Math.max(1.0, dist / 14.0) * 0.025f;
        ps.method_22903();
        ps.method_22904(dx, dy, dz);
        // Rotating by the camera's rotation turns the text toward the viewer; the negative Y scale
        // keeps the glyphs upright.
        ps.method_22907(cam.method_23767());
        ps.method_22905(scale, -scale, scale);
        float w = font.method_1727(text);
        // Shifting left by half the text width centres the text on the point.
        font.method_27521(text, -w / 2f, 0, 0xFFFFFFFF, false,
                ps.method_23760().method_23761(), buf, net.minecraft.class_327.class_6415.field_33994,
                0x55000000, 15728880);
        ps.method_22909();
    }
}
