// Stand-in for Minecraft's BlockState (class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final class_3610 fluidState;
    private final java.util.Map<class_2769<?>, Object> properties;

    class_2680(class_2248 block, class_3611 fluid) {
        this(block, new class_3610(fluid), java.util.Map.of());
    }

    private class_2680(class_2248 block, class_3610 fluidState, java.util.Map<class_2769<?>, Object> properties) {
        this.block = block;
        this.fluidState = fluidState;
        this.properties = properties;
    }

    /** with(property, value): the state with that property set. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        // Any property is accepted here, where Minecraft throws IllegalArgumentException for a
        // property the block lacks.
        java.util.Map<class_2769<?>, Object> copy = new java.util.HashMap<>(properties);
        copy.put(property, value);
        return new class_2680(block, fluidState, copy);
    }

    /** get(property). */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        // An unset property gives null in this stub, where Minecraft throws
        // IllegalArgumentException.
        return (T) properties.get(property);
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
