// Stand-in for Minecraft's Biome (class_1959): the colours of one biome (the stand-in world is plains).
package net.minecraft;

public class class_1959 {
    static final class_1959 PLAINS = new class_1959(0x3F76E4, 0x91BD59, 0x77AB2F);

    private final int waterColor;
    private final int grassColor;
    private final int foliageColor;

    public class_1959(int waterColor, int grassColor, int foliageColor) {
        this.waterColor = waterColor;
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
    }

    /** getPrecipitation(pos): plains rain. */
    public class_1963 method_48162(class_2338 pos) {
        return class_1963.field_9384;
    }

    public int method_8687() { // getWaterColor
        return waterColor;
    }

    public int method_8711(double x, double z) { // getGrassColorAt
        return grassColor;
    }

    public int method_8698() { // getFoliageColor
        return foliageColor;
    }

    /** Precipitation. */
    public enum class_1963 {
        field_9385, // NONE
        field_9384, // RAIN
        field_9383  // SNOW
    }
}
