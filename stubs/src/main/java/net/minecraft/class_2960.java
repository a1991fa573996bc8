// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, validated as the game does.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    /** The constructor validates as of() does. */
    public class_2960(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new class_151("Non [a-z0-9_.-] character in namespace/path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path): throws on characters the game refuses. */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** tryParse(namespace, path): null where of() would throw. */
    @Nullable
    public static class_2960 method_43902(String namespace, String path) {
        return validNamespace(namespace) && validPath(path) ? new class_2960(namespace, path) : null;
    }

    /** of("ns:path"), with "minecraft" when no namespace is given. */
    public static class_2960 method_60654(String id) {
        // A leading colon leaves an empty namespace, which fails validation and throws here, where
        // Minecraft reads ":path" as minecraft:path.
        int colon = id.indexOf(':');
        return colon < 0 ? method_60655("minecraft", id) : method_60655(id.substring(0, colon), id.substring(colon + 1));
    }

    /** tryParse("ns:path"). */
    @Nullable
    public static class_2960 method_12829(String id) {
        // For the same reason ":path" gives null here instead of minecraft:path as in Minecraft.
        int colon = id.indexOf(':');
        return colon < 0 ? method_43902("minecraft", id) : method_43902(id.substring(0, colon), id.substring(colon + 1));
    }

    /** ofVanilla(path). */
    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    private static boolean validNamespace(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
