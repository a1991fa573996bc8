/*
 * Hooks the start of the head-item layer's render call and asks CustomAnimationsClient.hideHeadOf
 * about each entity. The same check drives HumanoidArmorLayerMixin and PlayerRendererMixin, so
 * head items, helmets and the head model are hidden together.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels vanilla's head-item layer for entities whose head is hidden. */
@Environment(EnvType.CLIENT)
@Mixin(class_976.class)
public abstract class CustomHeadLayerMixin {

    /**
     * The full descriptor pins the overload that takes a class_1309 entity and six floats, so only
     * that overload is hooked.
     */
    @Inject(method = "method_17159(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void customanimations$noHeadItem(class_4587 poseStack, class_4597 buffers, int light,
                                             class_1309 entity, float f, float pt, float bob,
                                             float yRotO, float yRot, float xRot, CallbackInfo ci) {
        if (CustomAnimationsClient.hideHeadOf(entity)) ci.cancel();
    }
}
