/*
 * Client-only contract for an object that holds a forced skin profile; getForcedSkin may return
 * null.
 */
package com.ralverix.hubextend.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_8685;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public interface ForcedSkinHolder {
    void setForcedSkin(class_8685 profile);
    @Nullable class_8685 getForcedSkin();
}
