package com.ralverix.hubextend.client.duel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A minimal 2D drawing surface with its own transform stack.
 */
@Environment(EnvType.CLIENT)
interface DuelDraw {

    /** Width in this surface's units. */
    int width();

    /** Height in this surface's units. */
    int height();

    /** Size of one pixel in surface units. */
    float pixel();

    // ── Rectangles & arbitrary quads, solid or gradient ──

    void rect(float x0, float y0, float x1, float y1, int colorTop, int colorBottom);

    /**
     * A solid rect is the gradient form with matching top and bottom colors.
     */
    default void rect(float x0, float y0, float x1, float y1, int argb) {
        rect(x0, y0, x1, y1, argb, argb);
    }

    /** A filled quad by its four corners, flat color. */
    void quad(float x0, float y0, float x1, float y1, float x2, float y2,
                float x3, float y3, int argb);

    /** A filled quad with a horizontal gradient (left → right). */
    void quadH(float x0, float y0, float x1, float y1, float x2, float y2,
            float x3, float y3, int argbLeft, int argbRight);

    /** A ring segment from startDeg to endDeg between innerR and outerR;
     * `innerR = 0` gives a wedge. */
    void ring(float cx, float cy, float innerR, float outerR,
            float startDeg, float endDeg, int argbA, int argbB);

    /** A filled circle ([`ring`] with 0..360). */
    default void disc(float cx, float cy, float r, int argb) {
        // A disc is a full-circle ring with zero inner radius.
        ring(cx, cy, 0f, r, 0f, 360f, argb, argb);
    }

    // ── Text ──

    /** Paint `text` at `(x, y)`. `bold` draws bold; `shadow` adds a drop shadow. */
    void text(String text, float x, float y, float scale, int argb, boolean bold, boolean shadow);

    /** Painted width of `text` at scale 1. */
    int textWidth(String text, boolean bold);

    // ── Player skins ──

    /** Blit a region of a player's skin at the current transform. */
    void skin(int who, float u, float v, float uw, float vh,
            float x, float y, float dw, float dh, int tint, boolean mirror);

    /** Whether {`who`} uses the slim arm model. */
    boolean slim(int who);

    /** Draw trainer {`who`}'s model at the current transform. Returns whether
     * anything was drawn; draws nothing by default. */
    default boolean model(int who, float x, float feet, float height, float yaw,
            float tilt, DuelTrainerPose pose, int tint, float alpha) {
        // Surfaces that cannot draw models return false, letting callers fall back to another
        // drawing.
        return false;
    }

    // ── The transform stack ──

    void push();

    /**
     * Each pop must match an earlier push; it restores the transform saved there.
     */
    void pop();

    /** Translate in this surface's units. */
    void translate(float dx, float dy);

    /** Uniform scale about the origin. */
    void scale(float s);

    /** Rotate about the origin. */
    void rotate(float degrees);
}
