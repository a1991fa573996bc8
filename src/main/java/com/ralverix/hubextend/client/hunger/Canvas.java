package com.ralverix.hubextend.client.hunger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Drawing surface for the hunger HUD and cinematic. Coordinates are GUI units and colors are
 * packed ARGB ints, so -1 is opaque white.
 */
@Environment(EnvType.CLIENT)
interface Canvas {

    int width();

    int height();

    /** Filled rect in gui units. No-op for degenerate rects. Top color may differ from bottom. */
    void rect(float x0, float y0, float x1, float y1, int topArgb, int bottomArgb);
    default void rect(float x0, float y0, float x1, float y1, int argb) {
        rect(x0, y0, x1, y1, argb, argb);
    }

    /** Flat-shaded quad. */
    void quad(float x1, float y1, float x2, float y2,
              float x3, float y3, float x4, float y4, int argb);

    /**
     * Annular wedge clockwise from 12 o'clock, angles in degrees. A full disc is
     * r0 = 0, a0Deg = 0, a1Deg = 360 (see {@link #disc}).
     */
    void ring(float cx, float cy, float r0, float r1,
              float a0Deg, float a1Deg, int innerArgb, int outerArgb);
    default void disc(float cx, float cy, float r, int argb) {
        // The full 0..360 sweep with a zero inner radius makes the wedge a solid disc.
        ring(cx, cy, 0, r, 0, 360, argb, argb);
    }

    void text(String s, float x, float y, float scale, int argb, boolean bold, boolean shadow);
    int textWidth(String s, boolean bold);

    /** Model-space 16px item (plate icons). No-op for an out-of-range slot. */
    void icon(int slot, float cx, float cy, float size);
    /** Modelled 16px item (bag icons). No-op for an empty stack. */
    void bagIcon(int dexId, float cx, float cy, float size);

    /** Everything drawn after this call renders over the plate's icons. */
    void overIcons();

    /**
     * Calls must be paired. Each pop undoes the transforms and icon layering applied since its
     * matching push.
     */
    void push();
    void pop();
    void translate(float x, float y);
    void scale(float s);
}
