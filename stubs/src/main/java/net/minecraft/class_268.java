// Stand-in for Minecraft's Team (class_268).
package net.minecraft;

/**
 * Holds only a name and a colour, unlike Minecraft's fuller Team.
 */
public class class_268 {
    private final String name;
    private final class_124 color;

    public class_268(String name, class_124 color) {
        this.name = name;
        this.color = color;
    }

    public class_124 method_1202() { // getColor
        return color;
    }
}
