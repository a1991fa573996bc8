// Stand-in for Minecraft's NbtComponent (class_9279): custom data as a compound.
package net.minecraft;

public final class class_9279 {
    final class_2487 nbt;

    class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of(nbt): a copy. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    public boolean method_57450(String key) { // contains
        return nbt.method_10545(key);
    }

    public class_2487 method_57461() { // copyNbt
        return nbt.method_10553();
    }
}
