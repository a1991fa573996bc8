/*
 * Accessors for class_1071$class_8686's comp_2010 as a UUID and comp_2011 as a Property.
 * getPackedTextures may return null, so callers must check before use.
 */
package com.ralverix.hubextend.client.mixins;

import com.mojang.authlib.properties.Property;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net/minecraft/class_1071$class_8686")
public interface SkinManagerCacheKeyAccessor {

    @Accessor("comp_2010")
    UUID getProfileId();

    @Accessor("comp_2011")
    @Nullable
    Property getPackedTextures();
}
