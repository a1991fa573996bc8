// Stand-in for Minecraft's RaycastContext (class_3959): a segment to trace through blocks.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;
    final class_3960 shapeType;
    final class_242 fluidHandling;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this(start, end, shapeType, fluidHandling, class_3726.method_16194());
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 shapeContext) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    /** ShapeType. */
    public enum class_3960 {
        field_17558, // COLLIDER
        field_17559, // OUTLINE
        field_23142  // VISUAL
    }

    /** FluidHandling. */
    public enum class_242 {
        field_1348, // NONE
        field_1345, // SOURCE_ONLY
        field_1347  // ANY
    }
}
