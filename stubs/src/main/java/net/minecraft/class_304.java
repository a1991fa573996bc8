// Stand-in for Minecraft's KeyBinding (class_304): a named binding to a key, with its pressed state
// and the presses not yet consumed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.method_1447(code);
        ALL.add(this);
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    public String method_1431() { // getTranslationKey
        return translationKey;
    }

    public String method_1423() { // getCategory
        return category;
    }

    public boolean method_1434() { // isPressed
        return pressed;
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** onKeyPressed(key): counts a press for each binding on that key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) if (binding.defaultKey.equals(key)) binding.timesPressed++;
    }

    /** setKeyPressed(key, pressed). */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : ALL) if (binding.defaultKey.equals(key)) binding.pressed = pressed;
    }

    /** Forgets every binding (the stand-in host calls this on each start). */
    public static void clearAll() {
        ALL.clear();
    }
}
