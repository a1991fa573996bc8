// Stand-in for Minecraft's RenderLayer (class_1921): how geometry is drawn, and with which texture.
package net.minecraft;

/**
 * Names how geometry is drawn and which texture it uses, if any.
 */
public class class_1921 {
    private static final class_1921 GUI = new class_1921("gui", null);
    private static final class_1921 LINES = new class_1921("lines", null);

    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public class_2960 texture() {
        return texture;
    }

    /**
     * Each call builds a new layer, while the game memoizes these and returns one layer per
     * texture.
     */
    public static class_1921 method_23572(class_2960 texture) { // getEntitySolid
        return new class_1921("entity_solid", texture);
    }

    public static class_1921 method_23576(class_2960 texture) { // getEntityCutout
        return new class_1921("entity_cutout", texture);
    }

    public static class_1921 method_23578(class_2960 texture) { // getEntityCutoutNoCull
        return new class_1921("entity_cutout_no_cull", texture);
    }

    public static class_1921 method_23580(class_2960 texture) { // getEntityTranslucent
        return new class_1921("entity_translucent", texture);
    }

    public static class_1921 method_23026(class_2960 texture) { // getEyes
        return new class_1921("eyes", texture);
    }

    public static class_1921 method_23028(class_2960 texture) { // getText
        return new class_1921("text", texture);
    }

    public static class_1921 method_23030(class_2960 texture) { // getTextSeeThrough
        return new class_1921("text_see_through", texture);
    }

    public static class_1921 method_42600(class_2960 texture) { // getTextIntensity
        return new class_1921("text_intensity", texture);
    }

    public static class_1921 method_51784() { // getGui
        return GUI;
    }

    public static class_1921 method_23594() { // getLines
        return LINES;
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "[" + texture + "]");
    }
}
