// Stand-in for Minecraft's BackgroundRenderer (class_758): the fog colour of the frame, set by render
// from the camera's world and passed on as the clear colour.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_758 {
    private static float field_4034; // red
    private static float field_4033; // green
    private static float field_4032; // blue

    /** render(camera, tickDelta, world, viewDistance, skyDarkness): the stand-in sky has a fixed day fog. */
    public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
        field_4034 = 0.75f;
        field_4033 = 0.85f;
        field_4032 = 1.0f;
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0F);
    }
}
