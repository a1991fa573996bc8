/*
 * Draws shapes, text and items onto a GUI draw context. Rects, quads and rings are written as raw
 * position/color vertices into one render layer's buffer, using the matrix currently on top of the
 * context's stack, while text and items go through the context's own draw calls. A depth value z
 * is added to every vertex and every text or item translation. overIcons raises z, push and pop
 * save and restore it together with the matrix, and flush submits the batched buffer.
 */
package com.ralverix.hubextend.client.hunger;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * The DrawContext-backed canvas: rect/quad/ring primitives are written straight into
 * the GUI buffer as position/color quads; text and items go through the context.
 */
@Environment(EnvType.CLIENT)
final class GuiCanvas implements Canvas {

    /** Z bump that lifts later drawing above rendered items. */
    private static final float OVER = 220f;
    /** Segments for a full ring (~6.4° each). */
    private static final int SEGMENTS_FULL = 56;

    private final class_332 g;
    private final class_327 font;
    /**
     * Starts at 0 and rises by OVER on each overIcons call, so everything drawn afterwards sits in
     * front of items already rendered.
     */
    private float z;
    /**
     * Holds one saved z per push. ArrayDeque push and poll both use the head, so pop restores the
     * most recent value.
     */
    private final Deque<Float> zs = new ArrayDeque<>();

    GuiCanvas(class_332 g) {
        this.g = g;
        this.font = class_310.method_1551().field_1772;
    }

    @Override public int width() { return g.method_51421(); }
    @Override public int height() { return g.method_51443(); }

    private class_4588 buf() {
        return g.method_51450().getBuffer(class_1921.method_51784());
    }

    @Override
    public void rect(float x0, float y0, float x1, float y1, int top, int bottom) {
        // Inverted or zero-size rects draw nothing. Corners run top-left, bottom-left,
        // bottom-right, top-right, so top colors y0 and bottom colors y1, giving a vertical
        // gradient.
        if (x1 <= x0 || y1 <= y0) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 vc = buf();
        vc.method_22918(m, x0, y0, z).method_39415(top);
        vc.method_22918(m, x0, y1, z).method_39415(bottom);
        vc.method_22918(m, x1, y1, z).method_39415(bottom);
        vc.method_22918(m, x1, y0, z).method_39415(top);
    }

    @Override
    public void quad(float x1, float y1, float x2, float y2, float x3, float y3,
                     float x4, float y4, int argb) {
        // Corners are emitted in reverse order.
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 vc = buf();
        vc.method_22918(m, x1, y1, z).method_39415(argb);
        vc.method_22918(m, x4, y4, z).method_39415(argb);
        vc.method_22918(m, x3, y3, z).method_39415(argb);
        vc.method_22918(m, x2, y2, z).method_39415(argb);
    }

    @Override
    public void ring(float cx, float cy, float r0, float r1, float a0Deg, float a1Deg,
                     int innerArgb, int outerArgb) {
        if (a1Deg <= a0Deg || r1 <= r0) return;
        // The segment count scales with the arc: a 90° wedge gets ceil(56 × 90 / 360) = 14
        // segments. A 5° wedge gives ceil(0.78) = 1, which is raised to 2.
        int n = Math.max(2, (int) Math.ceil(SEGMENTS_FULL * (a1Deg - a0Deg) / 360f));
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 vc = buf();
        float step = (a1Deg - a0Deg) / n;
        for (int i = 0; i < n; i++) {
            double t0 = Math.toRadians(a0Deg + step * i);
            double t1 = Math.toRadians(a0Deg + step * (i + 1));
            // Angles run clockwise from 12 o'clock: x uses sin and y uses −cos, so with screen y
            // pointing down, 0° is straight up and 90° points right.
            float s0 = (float) Math.sin(t0), c0 = (float) -Math.cos(t0);
            float s1 = (float) Math.sin(t1), c1 = (float) -Math.cos(t1);
            // Each segment is one quad whose inner edge takes innerArgb and outer edge takes
            // outerArgb, giving a radial gradient. With r0 = 0 the two inner vertices meet at the
            // centre, making a pie slice.
            vc.method_22918(m, cx + s0 * r0, cy + c0 * r0, z).method_39415(innerArgb);
            vc.method_22918(m, cx + s1 * r0, cy + c1 * r0, z).method_39415(innerArgb);
            vc.method_22918(m, cx + s1 * r1, cy + c1 * r1, z).method_39415(outerArgb);
            vc.method_22918(m, cx + s0 * r1, cy + c0 * r1, z).method_39415(outerArgb);
        }
    }

    @Override
    public void text(String s, float x, float y, float scale, int argb, boolean bold, boolean shadow) {
        // Skips text whose alpha is below 5 out of 255, which is practically invisible.
        if (s == null || s.isEmpty() || (argb >>> 24) < 5) return;
        g.method_51448().method_22903();
        // The translation carries z so text follows overIcons. Scaling leaves depth unchanged.
        g.method_51448().method_46416(x, y, z);
        if (scale != 1f) g.method_51448().method_22905(scale, scale, 1f);
        class_2561 t = bold ? class_2561.method_43470(s).method_27692(class_124.field_1067) : class_2561.method_43470(s);
        g.method_51439(font, t, 0, 0, argb, shadow);
        g.method_51448().method_22909();
    }

    @Override
    public int textWidth(String s, boolean bold) {
        if (s == null || s.isEmpty()) return 0;
        return bold ? font.method_27525(class_2561.method_43470(s).method_27692(class_124.field_1067)) : font.method_1727(s);
    }

    @Override
    public void icon(int slot, float cx, float cy, float size) {
        if (slot < 0 || slot >= HungerClient.icons.length) return;
        // Items are 16 units wide and drawn at −8, −8, so they stay centred on cx, cy. For
        // example, size 24 gives k = 1.5.
        float k = size / 16f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, cy, z);
        g.method_51448().method_22905(k, k, 1f);
        g.method_51427(HungerClient.icons[slot], -8, -8);
        g.method_51448().method_22909();
    }

    @Override
    public void bagIcon(int index, float cx, float cy, float size) {
        if (index < 0 || index >= HungerClient.bagIcons.length) return;
        class_1799 s = HungerClient.bagIcons[index];
        if (s == null || s.method_7960()) return;
        float k = size / 16f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, cy, z);
        g.method_51448().method_22905(k, k, 1f);
        g.method_51427(s, -8, -8);
        g.method_51448().method_22909();
    }

    @Override
    public void overIcons() {
        z += OVER;
    }

    @Override
    public void push() {
        g.method_51448().method_22903();
        zs.push(z);
    }

    @Override
    public void pop() {
        g.method_51448().method_22909();
        Float prev = zs.poll();
        // A pop with no matching push resets z to 0 instead of failing.
        z = prev == null ? 0f : prev;
    }

    @Override
    public void translate(float x, float y) {
        // z is left at 0 here, so depth changes only through the z field.
        g.method_51448().method_46416(x, y, 0f);
    }

    @Override
    public void scale(float s) {
        g.method_51448().method_22905(s, s, 1f);
    }

    /** Flush the batched draws. */
    void flush() {
        g.method_51452();
    }
}
