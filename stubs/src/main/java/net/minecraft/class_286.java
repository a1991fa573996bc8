// Stand-in for Minecraft's BufferRenderer (class_286): records each mesh drawn (its bounds, colour
// and the texture bound to unit 0) into the frame being rendered.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import standin.Drawn;
import standin.Frame;

public final class class_286 {
    private class_286() {}

    /** drawWithGlobalProgram. */
    public static void method_43433(class_9801 mesh) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] v : mesh.vertices) {
            minX = Math.min(minX, v[0]);
            minY = Math.min(minY, v[1]);
            maxX = Math.max(maxX, v[0]);
            maxY = Math.max(maxY, v[1]);
        }
        class_2960 texture = RenderSystem.shaderTexture(0);
        Frame.current().add(new Drawn("mesh", minX, minY, maxX - minX, maxY - minY, mesh.color,
                mesh.mode.name() + (texture == null ? "" : " " + texture)));
    }
}
