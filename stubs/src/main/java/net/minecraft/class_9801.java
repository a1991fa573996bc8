// Stand-in for Minecraft's BuiltBuffer (class_9801): a finished mesh.
package net.minecraft;

import java.util.List;

public class class_9801 {
    final class_293.class_5596 mode;
    final List<float[]> vertices;
    final int color;

    class_9801(class_293.class_5596 mode, List<float[]> vertices, int color) {
        this.mode = mode;
        this.vertices = List.copyOf(vertices);
        this.color = color;
    }

    /**
     * Empty here; the game's releases native memory.
     */
    public void close() {
    }
}
