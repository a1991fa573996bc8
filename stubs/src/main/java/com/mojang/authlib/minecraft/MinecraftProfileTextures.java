// Stand-in for authlib's MinecraftProfileTextures.
package com.mojang.authlib.minecraft;

/**
 * No signature state, unlike authlib's.
 */
public record MinecraftProfileTextures(MinecraftProfileTexture skin, MinecraftProfileTexture cape, MinecraftProfileTexture elytra) {
    public static final MinecraftProfileTextures EMPTY = new MinecraftProfileTextures(null, null, null);
}
