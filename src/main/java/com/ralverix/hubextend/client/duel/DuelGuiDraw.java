/*
 * Implements the DuelDraw interface on top of a GUI graphics context, so the duel HUD can draw
 * gradient rectangles, quads, ring arcs, text, skin patches and trainer models. Rectangles, quads
 * and rings add colored vertices to one shared batched buffer at a fixed depth z, while text and
 * transforms go through the context's matrix stack. Skin patches are drawn at once with their own
 * buffer, so the batch is flushed first to keep the draw order. The caller must call flush() after
 * drawing so the batched geometry is submitted.
 */
package com.ralverix.hubextend.client.duel;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/** DuelDraw backed by the GUI graphics context. */
@Environment(EnvType.CLIENT)
final class DuelGuiDraw implements DuelDraw {

    private final class_332 g;
    private final class_327 font;
    /**
     * Depth given to every batched vertex and to text; skin blits carry it through their
     * translation instead.
     */
    private final float z;

    DuelGuiDraw(class_332 g, float z) {
        this.g = g;
        // The font is fetched once from the client instance when the wrapper is built.
        this.font = class_310.method_1551().field_1772;
        this.z = z;
    }

    @Override public int width() { return g.method_51421(); }
    @Override public int height() { return g.method_51443(); }
    @Override public float pixel() { return (float) class_310.method_1551().method_22683().method_4495(); }

    private class_4588 buf() {
        // All colored geometry goes into this one buffer from the context's buffer source, so it
        // stays batched until flush().
        return g.method_51450().getBuffer(class_1921.method_51784());
    }

    @Override public void rect(float x0, float y0, float x1, float y1, int top, int bottom) {
        // Skips empty or inverted boxes, and skips on color only when both alphas are zero: top
        // 0x00FFFFFF with bottom 0x80000000 ORs to alpha 0x80 and is drawn as a fade from clear to
        // half-black.
        if (x1 <= x0 || y1 <= y0 || ((top | bottom) >>> 24) == 0) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 vc = buf();
        // Corners go top-left, bottom-left, bottom-right, top-right, so top colors the y0 edge and
        // bottom colors the y1 edge, giving a vertical gradient.
        vc.method_22918(m, x0, y0, z).method_39415(top);
        vc.method_22918(m, x0, y1, z).method_39415(bottom);
        vc.method_22918(m, x1, y1, z).method_39415(bottom);
        vc.method_22918(m, x1, y0, z).method_39415(top);
    }

    @Override public void quad(float x1, float y1, float x2, float y2,
                                float x3, float y3, float x4, float y4, int argb) {
        // A flat quad is the horizontal gradient with the same color on both sides.
        quadH(x1, y1, x2, y2, x3, y3, x4, y4, argb, argb);
    }

    @Override public void quadH(float x1, float y1, float x2, float y2,
                                float x3, float y3, float x4, float y4, int left, int right) {
        if (((left | right) >>> 24) == 0) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 vc = buf();
        // Corners are emitted in the order 1, 4, 3, 2: points 1 and 4 take the left color and
        // points 3 and 2 take the right, giving a gradient between those pairs.
        vc.method_22918(m, x1, y1, z).method_39415(left);
        vc.method_22918(m, x4, y4, z).method_39415(left);
        vc.method_22918(m, x3, y3, z).method_39415(right);
        vc.method_22918(m, x2, y2, z).method_39415(right);
    }

    /** Number of segments used for a full 360° ring. */
    private static final int SEGMENTS_FULL = 48;

    @Override public void ring(float cx, float cy, float r0, float r1, float a0, float a1,
                               int inner, int outer) {
        if (a1 <= a0 || r1 <= r0) return;
        // The segment count scales with the sweep, with at least 2: a 90° arc gives
        // ceil(48*90/360) = 12 segments, and a 5° arc gives ceil(0.67) = 1, which is raised to 2.
        int n = Math.max(2, (int) Math.ceil(SEGMENTS_FULL * (a1 - a0) / 360f));
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 vc = buf();
        float step = (a1 - a0) / n;
        for (int i = 0; i < n; i++) {
            double t0 = Math.toRadians(a0 + step * i);
            double t1 = Math.toRadians(a0 + step * (i + 1));
            // x uses sin and y uses -cos, so angle 0 points straight up from the center and 90°
            // points right; angles grow clockwise on screen.
            float s0 = (float) Math.sin(t0), c0 = (float) -Math.cos(t0);
            float s1 = (float) Math.sin(t1), c1 = (float) -Math.cos(t1);
            // Each segment is a quad whose edge on radius r0 gets inner and whose edge on r1 gets
            // outer, giving a radial gradient.
            vc.method_22918(m, cx + s0 * r0, cy + c0 * r0, z).method_39415(inner);
            vc.method_22918(m, cx + s1 * r0, cy + c1 * r0, z).method_39415(inner);
            vc.method_22918(m, cx + s1 * r1, cy + c1 * r1, z).method_39415(outer);
            vc.method_22918(m, cx + s0 * r1, cy + c0 * r1, z).method_39415(outer);
        }
    }

    /* text */

    @Override public void text(String s, float x, float y, float scale, int argb,
                               boolean bold, boolean shadow) {
        // Alpha below 5 is treated as invisible and skipped.
        if (s == null || s.isEmpty() || ((argb >>> 24) & 0xFF) < 5) return;
        g.method_51448().method_22903();
        // Text is drawn at the origin after translating to (x, y, z) and scaling, so scaling grows
        // the text from its own top-left corner; the pop then restores the matrix.
        g.method_51448().method_46416(x, y, z);
        if (scale != 1f) g.method_51448().method_22905(scale, scale, 1f);
        class_2561 c = bold
                ? class_2561.method_43470(s).method_27692(class_124.field_1067)
                : class_2561.method_43470(s);
        g.method_51439(font, c, 0, 0, argb, shadow);
        g.method_51448().method_22909();
    }

    @Override public int textWidth(String s, boolean bold) {
        // Bold text is measured as the same styled component that text() draws, so widths match
        // what is drawn.
        if (s == null || s.isEmpty()) return 0;
        return bold
                ? font.method_27525(class_2561.method_43470(s).method_27692(class_124.field_1067))
                : font.method_1727(s);
    }

    /* live skins */

    @Override public void skin(int who, float u, float v, float uw, float vh,
                               float x, float y, float dw, float dh, int tint, boolean mirror) {
        class_2960 tex = DuelClient.skinTexture(who);
        if (tex == null || uw <= 0 || vh <= 0 || ((tint >>> 24) == 0)) return;
        g.method_51452();                      // flush pending GUI geometry before the immediate-mode blit
        g.method_51448().method_22903();
        // The scale maps texture pixels to screen size: uw 8 drawn at dw 32 scales x by 4. With
        // mirror, the origin moves to the right edge and the x scale turns negative, so the patch
        // runs from x+dw back to x.
        g.method_51448().method_46416(x + (mirror ? dw : 0), y, z);
        g.method_51448().method_22905((mirror ? -dw : dw) / uw, dh / vh, 1f);
        RenderSystem.enableBlend();
        // Tint channels become shader color multipliers; they are reset to white after the blit so
        // later immediate draws are not tinted.
        RenderSystem.setShaderColor(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f, ((tint >>> 24) & 0xFF) / 255f);
        // mirrored blit flips the quad winding — cull would eat it
        if (mirror) RenderSystem.disableCull();
        // Geometry spans 0..uw by 0..vh in texture pixels, scaled by the matrix; texture
        // coordinates assume a 64 by 64 skin, so u 8 with uw 8 maps to 0.125..0.25.
        innerBlit(tex, 0f, uw, 0f, vh, u / 64f, (u + uw) / 64f, v / 64f, (v + vh) / 64f);
        if (mirror) RenderSystem.enableCull();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.method_51448().method_22909();
    }

    private void innerBlit(class_2960 tex, float x0, float x1, float y0, float y1,
                           float u0, float u1, float v0, float v1) {
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(class_757::method_34542);
        // This blit uses its own buffer and draws at once, bypassing the batched buffer; z is 0
        // here because skin() has already put z into the translation.
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 bb = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1585);
        bb.method_22918(m, x0, y0, 0f).method_22913(u0, v0);
        bb.method_22918(m, x0, y1, 0f).method_22913(u0, v1);
        bb.method_22918(m, x1, y1, 0f).method_22913(u1, v1);
        bb.method_22918(m, x1, y0, 0f).method_22913(u1, v0);
        class_286.method_43433(bb.method_60800());
    }

    @Override public boolean slim(int who) {
        return DuelClient.skinSlim(who);
    }

    @Override public boolean model(int who, float x, float feet, float height, float yaw, float tilt,
                               DuelTrainerPose pose, int tint, float alpha) {
        return DuelTrainer.render(g, who, x, feet, height, yaw, tilt, pose, tint, alpha);
    }

    /* transforms */

    @Override public void push() { g.method_51448().method_22903(); }
    @Override public void pop() { g.method_51448().method_22909(); }
    @Override public void translate(float x, float y) { g.method_51448().method_46416(x, y, 0f); }
    @Override public void scale(float s) { g.method_51448().method_22905(s, s, 1f); }
    @Override public void rotate(float deg) { g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(deg)); }

    /**
     * Submits everything batched through buf(); DuelScreen calls this after each HUD render.
     */
    void flush() { g.method_51452(); }
}
