package com.ralverix.hubextend.client.playerwarps;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Textura PNG para la GUI de PlayerWarps, en la ruta
 * {@code hubextend:textures/gui/warps/<nombre>.png}.
 */
@Environment(EnvType.CLIENT)
public final class WarpsTex {

    /**
     * The native size is used as both the drawn region and the full texture size, so the whole PNG
     * is always drawn once.
     */
    public final class_2960 loc;
    public final int w;
    public final int h;

    private WarpsTex(String name, int w, int h) {
        this.loc = class_2960.method_60655("hubextend", "textures/gui/warps/" + name + ".png");
        this.w = w;
        this.h = h;
    }

    /** @param name nombre del PNG sin extension; @param w,h tamaño nativo del PNG. */
    public static WarpsTex of(String name, int w, int h) {
        return new WarpsTex(name, w, h);
    }

    /** Dibuja la textura entera estirada/encogida a (w,h) en (x,y). Activa blend. */
    public void draw(class_332 g, float x, float y, float w, float h) {
        RenderSystem.enableBlend();
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        // Scales the native size to the requested one: 800x638 drawn at 400x319 gives 0.5 on both
        // axes.
        pose.method_22905(w / (float) this.w, h / (float) this.h, 1f);
        g.method_25293(this.loc, 0, 0, this.w, this.h, 0f, 0f, this.w, this.h, this.w, this.h);
        pose.method_22909();
    }

    /** Como {@link #draw} pero teñida con un color ARGB (usado para el fade). */
    public void draw(class_332 g, float x, float y, float w, float h, int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float gg = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        RenderSystem.enableBlend();
        // Sets the tint before drawing and resets it to opaque white afterwards, so later draws
        // are not tinted.
        g.method_51422(r, gg, b, a);
        draw(g, x, y, w, h);
        g.method_51422(1f, 1f, 1f, 1f);
    }

    /** Dibuja centrado en (cx, cy) con tamaño (w, h). */
    public void drawCentered(class_332 g, float cx, float cy, float w, float h) {
        draw(g, cx - w / 2f, cy - h / 2f, w, h);
    }

    /** Igual que {@link #drawCentered} pero teñida con un color ARGB (para animación). */
    public void drawCentered(class_332 g, float cx, float cy, float w, float h, int argb) {
        draw(g, cx - w / 2f, cy - h / 2f, w, h, argb);
    }

    /** Relación alto/ancho del PNG original (h/w). */
    public float aspect() {
        // For example 638 / 800 ≈ 0.80 for the popup shell.
        return (float) h / (float) w;
    }

    /**
     * Activa el filtrado lineal (suave) en esta textura. Best-effort: si algo
     * falla, no hace nada y la textura queda como viene.
     */
    public void smooth() {
        // Any failure is swallowed and the texture keeps whatever filtering it had.
        try {
            class_310.method_1551().method_1531()
                    .method_4619(this.loc).method_4527(true, false);
        } catch (Throwable ignored) {}
    }
}
