// Stand-in for Minecraft's ItemStack (class_1799): an item and a count, with the game's packet codecs.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0); // EMPTY

    /** PACKET_CODEC: refuses an empty stack, as the game's does. */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56437((buf, stack) -> {
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        write(buf, stack);
    }, buf -> {
        class_1799 stack = read(buf);
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return stack;
    });

    /** OPTIONAL_PACKET_CODEC: an empty stack is a count of 0. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(class_1799::write, class_1799::read);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item;
        this.count = count;
    }

    private static void write(class_9129 buf, class_1799 stack) {
        if (stack.method_7960()) {
            buf.method_10804(0);
            return;
        }
        buf.method_10804(stack.count);
        buf.method_10812(class_7923.field_41178.method_10221(stack.item));
    }

    private static class_1799 read(class_9129 buf) {
        int count = buf.method_10816();
        if (count <= 0) return field_8037;
        return new class_1799(class_7923.field_41178.method_10223(buf.method_10810()), count);
    }

    /** isEmpty. */
    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** getCount. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount. */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** decrement. */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** getComponents: the stand-in's stacks carry no components. */
    public class_9323 method_57353() {
        return new class_9323();
    }

    /** copy. */
    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
