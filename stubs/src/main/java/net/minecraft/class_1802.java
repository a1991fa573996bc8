// Stand-in for Minecraft's Items (class_1802): the item types the project names, registered under
// their vanilla ids.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792()); // AIR

    static void bootstrap() {}

    private static class_1792 register(String path, class_1792 item) {
        return class_7923.field_41178.add(class_2960.method_60656(path), item);
    }
}
