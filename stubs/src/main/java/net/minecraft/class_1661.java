// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots, the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 implements class_1263 {
    public final class_1657 field_7546; // player
    public final List<class_1799> field_7547 = new ArrayList<>(); // main
    public int field_7545; // selectedSlot

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        // This stub has only the 36 main slots, with no armor or offhand slots as in Minecraft, so
        // its size is 36, not 41.
        for (int i = 0; i < 36; i++) field_7547.add(class_1799.field_8037);
    }

    public int method_5439() { // size
        return field_7547.size();
    }

    public class_1799 method_5438(int slot) { // getStack
        return slot >= 0 && slot < field_7547.size() ? field_7547.get(slot) : class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) { // setStack
        if (slot >= 0 && slot < field_7547.size()) field_7547.set(slot, stack);
    }

    public class_1799 method_7391() { // getMainHandStack
        return method_5438(field_7545);
    }

    /** insertStack: merges into matching stacks, then the first empty slot; false when none fits. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7939(s.method_7947() + move);
                stack.method_7934(move);
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7972());
                stack.method_7939(0);
            }
        }
        return stack.method_7960();
    }
}
