// Stand-in for Blaze3D's GlStateManager: the blend factors the project names (SrcFactor, DstFactor).
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    /** SrcFactor. */
    public enum class_4535 {
        SRC_ALPHA
    }

    /** DstFactor. */
    public enum class_4534 {
        ONE
    }
}
