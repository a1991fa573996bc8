/*
 * Hooks the start of the nametag render call and asks CustomAnimationsClient.hideNames about the
 * entity.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides nametags of entities for which names are hidden. */
@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin {

    @Inject(method = "method_3926", at = @At("HEAD"), cancellable = true)
    private void customanimations$hideName(class_1297 entity, class_2561 text, class_4587 poseStack,
                                           class_4597 buffers, int light, float partialTick, CallbackInfo ci) {
        // The check runs each time the tag would be drawn, so names show again as soon as
        // hideNames returns false.
        if (CustomAnimationsClient.hideNames(entity)) ci.cancel();
    }
}
