// Stand-in for Minecraft's WorldRenderer (class_761).
package net.minecraft;

public class class_761 {
    /** getLightmapCoordinates(world, pos): full light. */
    public static int method_23794(class_1920 world, class_2338 pos) {
        // Fixed full light whatever the world or position; the real method reads the light at pos.
        return 0xF000F0;
    }

    /** renderSky: the stand-in host draws no world. */
    public void method_3257(org.joml.Matrix4f matrix4f, org.joml.Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog,
                            Runnable fogCallback) {
    }

    /** renderLayer (terrain). */
    private void method_3251(class_1921 renderLayer, double x, double y, double z, org.joml.Matrix4f matrix4f, org.joml.Matrix4f positionMatrix) {
    }

    /** renderClouds. */
    public void method_3259(class_4587 matrices, org.joml.Matrix4f matrix4f, org.joml.Matrix4f matrix4f2, float tickDelta, double cameraX,
                            double cameraY, double cameraZ) {
    }

    /** renderWeather. */
    private void method_22714(class_765 manager, float tickDelta, double cameraX, double cameraY, double cameraZ) {
    }

    /** tickRainSplashing. */
    public void method_22713(class_4184 camera) {
    }

    /** renderWorldBorder. */
    private void method_3243(class_4184 camera) {
    }

    /** drawBlockOutline. */
    private void method_22712(class_4587 matrices, class_4588 vertexConsumer, class_1297 entity, double cameraX, double cameraY, double cameraZ,
                              class_2338 pos, class_2680 state) {
    }
}
