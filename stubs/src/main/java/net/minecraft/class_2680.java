// Stand-in for Minecraft's BlockState (class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final class_3610 fluidState;

    class_2680(class_2248 block, class_3611 fluid) {
        this.block = block;
        this.fluidState = new class_3610(fluid);
    }

    public class_2248 method_26204() { // getBlock
        return block;
    }

    public boolean method_26215() { // isAir
        return block == class_2246.field_10124;
    }

    public class_3610 method_26227() { // getFluidState
        return fluidState;
    }

    /** getCollisionShape(world, pos): a full cube for any block but air and fluids. */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        if (method_26215() || !fluidState.method_15769()) return new class_265(java.util.List.of());
        return new class_265(java.util.List.of(new class_238(0, 0, 0, 1, 1, 1)));
    }

    public boolean method_27852(class_2248 block) { // isOf
        return this.block == block;
    }
}
