// Stand-in for Minecraft's BackgroundRenderer (class_758): sets the fog of the world render.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_758 {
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
