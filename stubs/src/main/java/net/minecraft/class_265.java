// Stand-in for Minecraft's VoxelShape (class_265): the boxes of a block's shape.
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = boxes;
    }

    /** getMax(axis). */
    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) {
            max = Math.max(max, axis == class_2350.class_2351.field_11048 ? b.field_1320 : axis == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324);
        }
        return max;
    }

    public boolean method_1110() { // isEmpty
        return boxes.isEmpty();
    }

    /**
     * Returns the stored list itself, where Minecraft builds a new list on each call.
     */
    public List<class_238> method_1090() { // getBoundingBoxes
        return boxes;
    }
}
