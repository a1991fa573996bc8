// Stand-in for Minecraft's ItemEntity (class_1542).
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    public final float field_7203; // uniqueOffset

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world);
        method_5814(x, y, z);
        this.stack = stack;
        this.field_7203 = (float) (Math.random() * Math.PI * 2);
    }

    public class_1799 method_6983() { // getStack
        return stack;
    }

    /**
     * Returns the entity age here; Minecraft keeps a separate item age.
     */
    public int method_6985() { // getItemAge
        return field_6012;
    }

    /** getRotation(tickDelta). */
    public float method_27314(float tickDelta) {
        return ((method_6985() + tickDelta) / 20.0F + field_7203);
    }
}
