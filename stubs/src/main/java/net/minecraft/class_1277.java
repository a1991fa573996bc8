// Stand-in for Minecraft's SimpleInventory (class_1277): a fixed number of stacks, with listeners
// told of each change.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a fixed array of stacks and tells every listener of each set; unlike Minecraft, a set
 * stack's count is never capped to its maximum.
 */
public class class_1277 implements class_1263 {
    private final class_1799[] stacks;
    private final List<class_1275> listeners = new ArrayList<>();

    public class_1277(int size) {
        this.stacks = new class_1799[size];
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
        for (class_1275 l : listeners) l.method_5453(this);
    }

    /** addListener. */
    public void method_5489(class_1275 listener) {
        listeners.add(listener);
    }
}
