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
    class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        ALL.add(this);
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** The key it is bound to (what KeyBindingHelper.getBoundKeyOf gives). */
    public class_3675.class_306 boundKey() {
        return boundKey;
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

    public void method_23481(boolean pressed) { // setPressed
        this.pressed = pressed;
    }

    /** getBoundKeyLocalizedText: the key's name ("K", "Left Button"). */
    public class_2561 method_16007() {
        int code = boundKey.method_1444();
        if (boundKey.method_1442() == class_3675.class_307.field_1672) {
            return class_2561.method_43470(code == 0 ? "Left Button" : code == 1 ? "Right Button" : code == 2 ? "Middle Button" : "Button " + (code + 1));
        }
        return class_2561.method_43470(code >= 32 && code < 127 ? String.valueOf((char) code) : "Key " + code);
    }

    /** unpressAll. */
    public static void method_1424() {
        for (class_304 binding : ALL) binding.pressed = false;
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** onKeyPressed(key): counts a press for each binding on that key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) if (binding.boundKey.equals(key)) binding.timesPressed++;
    }

    /** setKeyPressed(key, pressed). */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : ALL) if (binding.boundKey.equals(key)) binding.pressed = pressed;
    }

    /** Forgets every binding (the stand-in host calls this on each start). */
    public static void clearAll() {
        ALL.clear();
    }
}
