// Stand-in for Minecraft's BufferBuilder (class_287): collects vertices for one mesh.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final List<float[]> vertices = new ArrayList<>();
    private int color = 0xFFFFFFFF;

    class_287(class_293.class_5596 mode) {
        this.mode = mode;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertices.add(new float[]{x, y, z});
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        this.color = argb;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    /** end(): the built mesh; throws when no vertex was added, as the game's does. */
    public class_9801 method_60800() {
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801(mode, vertices, color);
    }

    /** endNullable(): null when no vertex was added. */
    public class_9801 method_60794() {
        return vertices.isEmpty() ? null : new class_9801(mode, vertices, color);
    }
}
