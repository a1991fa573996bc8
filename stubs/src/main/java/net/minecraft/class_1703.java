// Stand-in for Minecraft's ScreenHandler (class_1703): a menu's slots and its sync id.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1703 {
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

    /** sendContentUpdates. */
    public void method_7623() {
    }

    /** syncState. */
    public void method_37420() {
    }
}
