// Stand-in for Minecraft's WorldRenderer (class_761).
package net.minecraft;

public class class_761 {
    /** getLightmapCoordinates(world, pos): full light. */
    public static int method_23794(class_1920 world, class_2338 pos) {
        return 0xF000F0;
    }
}
