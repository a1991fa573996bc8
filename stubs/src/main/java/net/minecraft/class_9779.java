// Stand-in for Minecraft's RenderTickCounter (class_9779).
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze); // getTickDelta

    float method_60636(); // getLastFrameDuration

    /** A counter at a fixed point of the tick (stand-in host use). */
    static class_9779 of(float tickDelta) {
        return new class_9779() {
            @Override
            public float method_60637(boolean ignoreFreeze) {
                return tickDelta;
            }

            @Override
            public float method_60636() {
                return 1.0f;
            }
        };
    }
}
