// Stand-in for Minecraft's Item (class_1792): an item type with its maximum stack size.
package net.minecraft;

public class class_1792 {
    private final int maxCount;

    public class_1792(int maxCount) {
        this.maxCount = maxCount;
    }

    public class_1792() {
        this(64);
    }

    /** getMaxCount. */
    public int method_7882() {
        return maxCount;
    }

    /** getDefaultStack. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** getName: the English name made from the item's id ("golden_apple" is "Golden Apple"). */
    public class_2561 method_7848() {
        StringBuilder sb = new StringBuilder();
        for (String word : class_7923.field_41178.method_10221(this).method_12832().split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(sb.toString());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
