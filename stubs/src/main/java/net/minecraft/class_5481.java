// Stand-in for Minecraft's OrderedText (class_5481): one line of styled text, as wrapLines makes it.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** The line's characters (the stand-in keeps the text; the game visits its styled characters). */
    String string();
}
