/*
 * Cancels class_897's method_3936 at its start for any entity that HungerHeads.hidesName accepts.
 * The other arguments are ignored, and every other entity keeps the original behaviour.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.hunger.HungerHeads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class HungerNameTagMixin {

    @Inject(method = "method_3936", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerNameTag(class_1297 entity, float yaw, float partialTick,
            class_4587 pose, class_4597 buffers, int light, CallbackInfo ci) {
        // Cancelling at HEAD means none of the original body runs for a hidden entity.
        if (HungerHeads.hidesName(entity)) ci.cancel();
    }
}
