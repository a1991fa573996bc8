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

    class_279 field_49567; // blurPostProcessor

    /** getFov(camera, tickDelta, changingFov): the FOV option, or 70 where the option does not apply. */
    private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return changingFov ? class_310.method_1551().field_1690.method_41808().method_41753() : 70.0;
    }

    /** bobView(matrices, tickDelta): the stand-in player does not walk, so there is no bob. */
    private void method_3186(class_4587 matrices, float tickDelta) {
    }

    /** tiltViewWhenHurt(matrices, tickDelta): the stand-in player takes no damage, so there is no tilt. */
    private void method_3198(class_4587 matrices, float tickDelta) {
    }

    /** renderHand(camera, tickDelta, matrix): the first-person hand is not drawn by the stand-in. */
    private void method_3172(class_4184 camera, float tickDelta, org.joml.Matrix4f matrix) {
    }

    /** shouldRenderBlockOutline: while the HUD shows. */
    private boolean method_3202() {
        return !class_310.method_1551().field_1690.field_1842;
    }
}
