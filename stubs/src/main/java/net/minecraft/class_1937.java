// Stand-in for Minecraft's World (class_1937): block states by position (air where none was set),
// heights -64 to 320, one biome.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    /** isClient. */
    public abstract boolean method_8608();

    public class_2680 method_8320(class_2338 pos) { // getBlockState
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { // setBlockState
        if (state.method_26215()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public int method_31607() { // getBottomY
        return -64;
    }

    public int method_31600() { // getTopY
        return 320;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) { // getBiome
        return () -> class_1959.PLAINS;
    }
}
