// Stand-in for Minecraft's ScreenHandler (class_1703): a menu's slots and its sync id.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final int field_7763; // syncId
    public final List<class_1735> field_7761 = new ArrayList<>(); // slots
    private final class_3917<?> type;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** addSlot. */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) { // getSlot
        return field_7761.get(index);
    }

    /** quickMove(player, index): shift-click. */
    public abstract class_1799 method_7601(class_1657 player, int index);

    /** canUse(player). */
    public abstract boolean method_7597(class_1657 player);

    /** insertItem(stack, start, end, fromLast): merges into slots start..end-1, then empty ones; true when any moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 in = slot.method_7677();
                if (pass == 0 && !in.method_7960() && class_1799.method_31577(in, stack)) {
                    int move = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
                    if (move > 0) {
                        in.method_7939(in.method_7947() + move);
                        stack.method_7934(move);
                        moved = true;
                    }
                } else if (pass == 1 && in.method_7960() && slot.method_7680(stack)) {
                    // Slots are not marked dirty here, and the loop can fill several empty slots,
                    // while Minecraft stops at the first one.
                    slot.method_53512(stack.method_46651(Math.min(stack.method_7947(), slot.method_7675())));
                    stack.method_7934(Math.min(stack.method_7947(), slot.method_7675()));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** sendContentUpdates. */
    public void method_7623() {
    }

    /** syncState. */
    public void method_37420() {
    }
}
