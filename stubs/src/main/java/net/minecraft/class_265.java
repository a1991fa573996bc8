// Stand-in for Minecraft's VoxelShape (class_265): the boxes of a block's shape.
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = boxes;
    }

    public boolean method_1110() { // isEmpty
        return boxes.isEmpty();
    }

    public List<class_238> method_1090() { // getBoundingBoxes
        return boxes;
    }
}
