// Stand-in for Minecraft's Slot (class_1735): one inventory index shown at a position.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871; // inventory
    private final int index;
    public int field_7874; // id
    public int field_7873; // x
    public int field_7872; // y

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() { // getStack
        return field_7871.method_5438(index);
    }

    public boolean method_7681() { // hasStack
        return !method_7677().method_7960();
    }

    public void method_53512(class_1799 stack) { // setStackNoCallbacks
        field_7871.method_5447(index, stack);
    }

    public boolean method_7680(class_1799 stack) { // canInsert
        return true;
    }

    public boolean method_7674(class_1657 player) { // canTakeItems
        return true;
    }

    public int method_7675() { // getMaxItemCount
        return 99;
    }

    public void method_7668() { // markDirty
    }
}
