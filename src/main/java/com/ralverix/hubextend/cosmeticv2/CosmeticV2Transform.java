package com.ralverix.hubextend.cosmeticv2;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Transform d'un cosmétique v2 porté dans un slot joueur : offset,
 * rotation, échelle uniforme, plus les paramètres de corde, d'ancrage et de
 * balancement utilisés par le ballon.
 */
public record CosmeticV2Transform(
        float x, float y, float z,
        float rotX, float rotY, float rotZ,
        float scale,
        /** Corde du ballon : présence et longueur. */
        boolean string, float stringLength,
        /** Point d'ancrage du ballon. */
        float anchorX, float anchorY, float anchorZ,
        /** Amplitude du balancement. */
        float sway) {

    /** Longueur de corde par défaut. */
    public static final float DEFAULT_STRING_LENGTH = 1.35f;

    /** Transform par défaut (ailes / sac). */
    public static final CosmeticV2Transform DEFAULT =
            basic(0.0f, 0.0f, 0.3f, 5.0f, 0.0f, 180.0f, 1.0f);

    /** Transform par défaut du ballon. */
    public static final CosmeticV2Transform BALLOON_DEFAULT = new CosmeticV2Transform(
            0f, 0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.6f, true, DEFAULT_STRING_LENGTH,
            0.1f, 0.0f, 0.0f, 1.0f);

    /** Transform à partir d'un offset, d'une rotation et d'une échelle ; le reste par défaut. */
    public static CosmeticV2Transform basic(float x, float y, float z,
                                            float rotX, float rotY, float rotZ,
                                            float scale) {
        // Same string length as DEFAULT_STRING_LENGTH, with a zero anchor and a sway of 1.
        return new CosmeticV2Transform(x, y, z, rotX, rotY, rotZ, scale, true, DEFAULT_STRING_LENGTH, 0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Read order must match write order exactly: seven floats, the boolean, then five floats. Java
     * evaluates the constructor arguments left to right. Adding a component means changing both
     * lambdas.
     */
    public static final class_9139<class_9129, CosmeticV2Transform> STREAM_CODEC =
            class_9139.method_56437((class_9129 buf, CosmeticV2Transform t) -> {
                buf.method_52941(t.x);
                buf.method_52941(t.y);
                buf.method_52941(t.z);
                buf.method_52941(t.rotX);
                buf.method_52941(t.rotY);
                buf.method_52941(t.rotZ);
                buf.method_52941(t.scale);
                buf.method_52964(t.string);
                buf.method_52941(t.stringLength);
                buf.method_52941(t.anchorX);
                buf.method_52941(t.anchorY);
                buf.method_52941(t.anchorZ);
                buf.method_52941(t.sway);
            }, (class_9129 buf) -> new CosmeticV2Transform(
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat()
            ));

    /** Défaut propre au slot. */
    public static CosmeticV2Transform defaultFor(CosmeticV2Slot slot) {
        // BALLOON gets its own default, and every other slot shares DEFAULT.
        return slot == CosmeticV2Slot.BALLOON ? BALLOON_DEFAULT : DEFAULT;
    }
}
