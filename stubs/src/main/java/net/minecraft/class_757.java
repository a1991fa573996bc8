// Stand-in for Minecraft's GameRenderer (class_757): the shader programs the project selects.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_TEX = new class_5944("position_tex");
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");

    private class_2960 postProcessor;

    /** loadPostProcessor(id). */
    void method_3168(class_2960 id) {
        this.postProcessor = id;
    }

    /** getPositionTexProgram. */
    public static class_5944 method_34542() {
        return POSITION_TEX;
    }

    /** getPositionColorProgram. */
    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    /** getPositionTexColorProgram. */
    public static class_5944 method_34543() {
        return POSITION_TEX_COLOR;
    }
}
