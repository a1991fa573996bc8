// Stand-in for Minecraft's InputUtil (class_3675): input keys by type and code.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1); // UNKNOWN_KEY

    /** isKeyPressed(window, code): whether the key is held down. */
    public static boolean method_15987(long window, int code) {
        return standin.Keys.down.contains(code);
    }

    /** Type. */
    public enum class_307 {
        field_1668, // KEYSYM
        field_1671, // SCANCODE
        field_1672; // MOUSE

        /** createFromCode. */
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** Key. */
    public record class_306(class_307 type, int code) {
        public int method_1444() { // getCode
            return code;
        }

        public class_307 method_1442() { // getCategory
            return type;
        }
    }
}
