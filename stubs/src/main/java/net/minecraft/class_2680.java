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

    public boolean method_27852(class_2248 block) { // isOf
        return this.block == block;
    }
}
