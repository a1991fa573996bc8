// Stand-in for Minecraft's Heightmap (class_2902) and its types.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    /** Type. */
    public enum class_2903 {
        field_13194, // WORLD_SURFACE_WG
        field_13202, // WORLD_SURFACE
        field_13195, // OCEAN_FLOOR_WG
        field_13200, // OCEAN_FLOOR
        field_13197, // MOTION_BLOCKING
        field_13203  // MOTION_BLOCKING_NO_LEAVES
    }
}
