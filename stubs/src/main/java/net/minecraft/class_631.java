// Stand-in for Minecraft's ClientChunkManager (class_631): the chunks the client has loaded.
package net.minecraft;

public class class_631 {
    private final class_638 world;

    class_631(class_638 world) {
        this.world = world;
    }

    /** getWorldChunk(x, z): null when that chunk is not loaded. */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return world.loadedChunk(chunkX, chunkZ);
    }
}
