// Stand-in for Minecraft's BackgroundRenderer (class_758): the fog colour of the frame, taken by render
// from the sky colour of the camera's world and passed on as the clear colour, and the fog distances.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_758 {
    private static float field_4034; // red
    private static float field_4033; // green
    private static float field_4032; // blue

    /** render(camera, tickDelta, world, viewDistance, skyDarkness). */
    public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
        class_243 sky = world.method_23777(camera.method_19326(), tickDelta);
        field_4034 = (float) sky.field_1352;
        field_4033 = (float) sky.field_1351;
        field_4032 = (float) sky.field_1350;
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0F);
    }

    /** applyFog(camera, fogType, viewDistance, thickFog, tickDelta): fog from the view distance. */
    public static void method_3211(class_4184 camera, class_4596 fogType, float viewDistance, boolean thickFog, float tickDelta) {
        RenderSystem.setShaderFogStart(fogType == class_4596.field_20945 ? 0.0f : viewDistance - Math.min(viewDistance * 0.1f, 16.0f));
        RenderSystem.setShaderFogEnd(viewDistance);
    }

    /** FogType. */
    public enum class_4596 {
        field_20945, // FOG_SKY
        field_20946  // FOG_TERRAIN
    }
}
