// Stand-in for Minecraft's ClientWorld (class_638): the client's world (plains biome, heights -64
// to 320). Chunks are loaded when a block is set in them or when the host loads them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_638 extends class_1937 {
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_631 chunkManager = new class_631(this);

    @Override
    public boolean method_8608() {
        return true;
    }

    public class_631 method_2935() { // getChunkManager
        return chunkManager;
    }

    /** Loads a chunk (stand-in host use). */
    public class_2818 loadChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL), k -> new class_2818(this, chunkX, chunkZ));
    }

    class_2818 loadedChunk(int chunkX, int chunkZ) {
        return chunks.get(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
    }

    @Override
    public boolean method_8501(class_2338 pos, class_2680 state) {
        loadChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return super.method_8501(pos, state);
    }
}
