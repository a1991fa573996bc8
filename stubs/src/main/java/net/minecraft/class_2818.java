// Stand-in for Minecraft's WorldChunk (class_2818): a 16x16 column of the stand-in world.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;
    private final int chunkX;
    private final int chunkZ;

    class_2818(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** sampleHeightmap(type, localX, localZ): one above the highest non-air block, or the bottom. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        int wx = chunkX * 16 + (x & 15);
        int wz = chunkZ * 16 + (z & 15);
        for (int y = world.method_31600() - 1; y >= world.method_31607(); y--) {
            if (!world.method_8320(new class_2338(wx, y, wz)).method_26215()) return y + 1;
        }
        return world.method_31607();
    }
}
