// Stand-in for Minecraft's GameRenderer (class_757): the camera, the post effect and the shader
// programs the project selects.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_TEX = new class_5944("position_tex");
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");

    private final class_4184 camera = new class_4184();
    private class_279 postProcessor;

    public class_4184 method_19418() { // getCamera
        return camera;
    }

    public class_279 method_3183() { // getPostProcessor
        return postProcessor;
    }

    /** loadPostProcessor(id). */
    void method_3168(class_2960 id) {
        this.postProcessor = new class_279(id.toString());
    }

    /** onCameraEntitySet(entity): the entity's own post effect, none in the stand-in. */
    public void method_3167(class_1297 entity) {
        this.postProcessor = null;
    }

    /** getFarPlaneDistance. */
    public float method_32796() {
        return 256.0f;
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

    /** renderBlur(delta): recorded as a full-window blur of the frame. */
    public void method_57796(float delta) {
        class_1041 window = class_310.method_1551().method_22683();
        standin.Frame.current().add(new standin.Drawn("blur", 0, 0, window.method_4486(), window.method_4502(), 0, null));
    }
}
