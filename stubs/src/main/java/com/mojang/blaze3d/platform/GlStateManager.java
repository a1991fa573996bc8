// Stand-in for Blaze3D's GlStateManager: the blend factors the project names (source class_4535,
// destination class_4534).
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    /** SrcFactor. */
    public enum class_4535 {
        ZERO, ONE, SRC_ALPHA
    }

    /** DstFactor. */
    public enum class_4534 {
        ZERO, ONE, ONE_MINUS_SRC_COLOR
    }
}
