/*
 * Mixin accessors on class_1071. invokeRegisterTextures calls method_52859 with a profile UUID and
 * MinecraftProfileTextures and returns a future class_8685. getSkinCache exposes field_45634, a
 * LoadingCache whose values are future class_8685 results.
 */
package com.ralverix.hubextend.client.mixins;

import com.google.common.cache.LoadingCache;
import com.mojang.authlib.minecraft.MinecraftProfileTextures;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1071;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_1071.class)
public interface SkinManagerAccessor {

    @Invoker("method_52859")
    CompletableFuture<class_8685> invokeRegisterTextures(
            UUID profileId,
            MinecraftProfileTextures textures
    );

    @Accessor("field_45634")
    @SuppressWarnings("unused")
    LoadingCache<Object, CompletableFuture<class_8685>> getSkinCache();
}
