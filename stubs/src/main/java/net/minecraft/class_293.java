// Stand-in for Minecraft's VertexFormat (class_293) and its DrawMode (class_5596).
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27377, // LINES
        field_27378, // LINE_STRIP
        field_29344, // DEBUG_LINES
        field_29345, // DEBUG_LINE_STRIP
        field_27379, // TRIANGLES
        field_27380, // TRIANGLE_STRIP
        field_27381, // TRIANGLE_FAN
        field_27382  // QUADS
    }
}
