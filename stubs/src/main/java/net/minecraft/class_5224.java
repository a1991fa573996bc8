// Stand-in for Minecraft's CharacterVisitor (class_5224): receives the characters of a text one by one.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** accept(index, style, codePoint): false stops the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
