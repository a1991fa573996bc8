// Stand-in for Blaze3D's RenderSystem: the render state the project sets (blend, colour, shader,
// textures, depth, cull, matrices). Nothing is drawn; meshes read the colour and texture when they
// are recorded.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private RenderSystem() {}

    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final class_2960[] shaderTextures = new class_2960[12];
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f();
    private static Matrix4f savedProjection = new Matrix4f();
    private static Supplier<class_5944> shader;
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean cull = true;
    private static boolean depthMask = true;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(int src, int dst) {
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void lineWidth(float width) {
    }

    public static void clearColor(float r, float g, float b, float a) {
    }

    public static void setShaderFogStart(float start) {
    }

    public static void setShaderFogEnd(float end) {
    }

    public static void setShader(Supplier<class_5944> program) {
        shader = program;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        shaderTextures[unit] = texture;
    }

    /** The texture bound to a unit (as the game's getShaderTexture gives its GL id). */
    public static class_2960 shaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    public static void applyModelViewMatrix() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static void setProjectionMatrix(Matrix4f matrix, Object sorting) {
        projection = new Matrix4f(matrix);
    }

    public static void backupProjectionMatrix() {
        savedProjection = new Matrix4f(projection);
    }

    public static void restoreProjectionMatrix() {
        projection = new Matrix4f(savedProjection);
    }

    public static void blendFunc(com.mojang.blaze3d.platform.GlStateManager.class_4535 src, com.mojang.blaze3d.platform.GlStateManager.class_4534 dst) {
    }
}
