package com.ralverix.hubextend.client.cosmetic.handler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

/**
 * Client-side state for the 3D entity preview.
 * Holds cached entity, rotation angles, and drag state.
 */
@Environment(EnvType.CLIENT)
public class ClientEntityPreviewState {

    /** Current Y-axis rotation (spin) */
    public static float yaw   = 0f;

    /** Current X-axis rotation (tilt) */
    public static float pitch = 0f;

    /** Whether the player is currently dragging to rotate */
    public static boolean dragging = false;

    /** Last recorded mouse X position */
    public static double lastMouseX = 0;

    /** Last recorded mouse Y position */
    public static double lastMouseY = 0;

    /** Cached preview entity */
    public static class_1297 cachedEntity = null;
}
