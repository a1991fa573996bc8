package com.ralverix.hubextend.client.cinematic;

import com.google.gson.JsonObject;
import com.ralverix.customanimations.model.CineDef;
import com.ralverix.customanimations.model.CineJson;
import com.ralverix.customanimations.timeline.Anchor;
import com.ralverix.customanimations.timeline.CamPose;
import com.ralverix.customanimations.timeline.CameraTrack;
import com.ralverix.customanimations.timeline.HeadCam;
import com.ralverix.customanimations.timeline.Timeline;
import com.ralverix.customanimations.timeline.Track;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Live editor view: the cinematic the server's editor is working on, drawn in the world. Each
 * step point gets a post and a "#n name" label (the selected step in yellow), actor paths a green
 * line, Pokémon paths an orange one, the camera path cyan dashes and each camera key a short gaze
 * ray. The server pushes {@code {"def": {...}, "anchor": [7 numbers], "step": n}} ({@code step}
 * is the 0-based selected step); a state without {@code def} hides the view.
 */
@Environment(EnvType.CLIENT)
final class EditorView {
    private EditorView() {}

    @Environment(EnvType.CLIENT)
    private record Label(double x, double y, double z, String text) {}

    /** Built once per update, so a frame only draws. */
    private static List<double[]> lines = List.of();
    private static List<Integer> colors = List.of();
    private static List<Label> labels = List.of();

    static void clear() { lines = List.of(); colors = List.of(); labels = List.of(); }

    static void update(String json) {
        // A state that does not parse is logged and the view keeps what it showed.
        try {
            JsonObject o = CineJson.obj(json);
            if (!o.has("def")) { clear(); return; }
            CineDef def = CineJson.parse(o.get("def"));
            Anchor an = o.has("anchor") ? Anchor.fromJson(o.getAsJsonArray("anchor")) : Anchor.IDENTITY;
            int sel = o.has("step") ? o.get("step").getAsInt() : -1;
            build(def, an, sel, Timeline.compile(def, an, null, null, null));
        } catch (Throwable t) {
            CustomAnimationsClient.LOG.warn("[CustomAnimations] bad editor state: {}", t.toString());
        }
    }

    private static void build(CineDef def, Anchor an, int sel, Timeline tl) {
        List<double[]> ln = new ArrayList<>();
        List<Integer> col = new ArrayList<>();
        List<Label> lb = new ArrayList<>();
        for (int i = 0; i < def.steps.size(); i++) {
            CineDef.StepDef st = def.steps.get(i);
            if (st.point == null) continue;
            double[] p = an.point(st.point);
            ln.add(new double[]{p[0], p[1], p[2], p[0], p[1] + 1.5, p[2]});
            col.add(i == sel ? 0xFFFFFF55 : 0xFFFFFFFF);
            lb.add(new Label(p[0], p[1] + 1.8, p[2], (i == sel ? "§e#" : "§f#") + (i + 1)
                    + (st.name != null ? " " + st.name : "")));
        }
        // Tracks and camera are sampled every 0.1 s, as in DirectorView; a jump of more than 3
        // blocks is a teleport or a cut and gets no line.
        int n = (int) Math.ceil(tl.total / 0.1) + 1;
        for (Track tr : tl.allTracks()) {
            double[] prev = null;
            for (int i = 0; i < n; i++) {
                double[] p = new double[3];
                tr.position(Math.min(tl.total, i * 0.1), p);
                if (prev != null && jump(prev, p) <= 3) {
                    ln.add(new double[]{prev[0], prev[1] + 0.05, prev[2], p[0], p[1] + 0.05, p[2]});
                    col.add(tr.pokemon ? 0xFFFFAA00 : 0xFF55FF55);
                }
                prev = p;
            }
        }
        double[] prev = null;
        for (int i = 0; i < n; i++) {
            CamPose c = null;
            try { c = tl.rawCamera(Math.min(tl.total, i * 0.1), 70); } catch (Throwable ignored) {}
            double[] p = c != null && c.finite() ? new double[]{c.x, c.y, c.z} : null;
            if (prev != null && p != null && jump(prev, p) <= 3) {
                ln.add(new double[]{prev[0], prev[1], prev[2], p[0], p[1], p[2]});
                col.add((i / 2) % 2 == 0 ? 0x9940C4FF : 0x5540C4FF);
            }
            prev = p;
        }
        for (CameraTrack.Seg sg : tl.camera.segs) {
            for (int k = 0; k < sg.fp.length; k++) {
                double[] p = sg.fp[k], f = HeadCam.dir(sg.fr[k][0], sg.fr[k][1]);
                ln.add(new double[]{p[0], p[1], p[2], p[0] + f[0] * 0.8, p[1] + f[1] * 0.8, p[2] + f[2] * 0.8});
                col.add(0xFF40C4FF);
            }
        }
        lines = ln; colors = col; labels = lb;
    }

    /** Manhattan distance, as DirectorView measures its seams. */
    private static double jump(double[] a, double[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }

    static void render(WorldRenderContext ctx) {
        if (lines.isEmpty() && labels.isEmpty()) return;
        class_4184 cam = ctx.camera();
        class_243 c = cam.method_19326();
        class_4587 ps = ctx.matrixStack() != null ? ctx.matrixStack() : new class_4587();
        DirectorView.drawLines(ps, c, lines, colors);
        class_4597.class_4598 buf = net.minecraft.class_310.method_1551().method_22940().method_23000();
        for (Label l : labels) DirectorView.label(ps, c, cam, buf, l.x(), l.y(), l.z(), l.text());
        buf.method_22993();
    }
}
