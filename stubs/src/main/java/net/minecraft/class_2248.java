// Stand-in for Minecraft's Block (class_2248): a block type with its one default state and the fluid
// it holds.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;

    public class_2248(class_3611 fluid) {
        this.defaultState = new class_2680(this, fluid);
    }

    public class_2680 method_9564() { // getDefaultState
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
