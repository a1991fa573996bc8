// Stand-in for Minecraft's VertexFormats (class_290).
package net.minecraft;

public final class class_290 {
    private class_290() {}

    /**
     * Each format here is only a name, without Minecraft's vertex elements.
     */
    public static final class_293 field_1592 = new class_293("position"); // POSITION
    public static final class_293 field_1576 = new class_293("position_color"); // POSITION_COLOR
    public static final class_293 field_1585 = new class_293("position_texture"); // POSITION_TEXTURE
    public static final class_293 field_1575 = new class_293("position_texture_color"); // POSITION_TEXTURE_COLOR
}
