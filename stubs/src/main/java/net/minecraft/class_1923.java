// Stand-in for Minecraft's ChunkPos (class_1923).
package net.minecraft;

/**
 * Chunk coordinates, from a block position shifted right four bits.
 */
public class class_1923 {
    public final int field_9181; // x
    public final int field_9180; // z

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }
}
