/*
 * Mixin accessor that lets other code read the renderer's private field_49567 post chain by
 * casting the game renderer to this interface.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the game renderer's blur post chain.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererAccessor {
    @Accessor("field_49567")
    class_279 customanimations$blurEffect();
}
