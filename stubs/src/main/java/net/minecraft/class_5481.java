// Stand-in for Minecraft's OrderedText (class_5481): one line of styled text, as wrapLines makes it.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** The line's characters (the stand-in keeps the text; the game visits its styled characters). */
    String string();

    /** accept(visitor): each character with its index and style, until the visitor returns false. */
    default boolean method_30065(class_5224 visitor) {
        String text = string();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!visitor.accept(i, class_2583.field_24360, codePoint)) return false;
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
