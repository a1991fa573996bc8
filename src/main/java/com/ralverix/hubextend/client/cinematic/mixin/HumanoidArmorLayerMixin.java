/*
 * Hooks the start of the armor layer's per-slot render call. It cancels the call only for the head
 * slot, field_6169, and only when CustomAnimationsClient.hideHeadOf is true for the entity, so the
 * other slots still draw.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels helmet rendering for entities whose head is hidden. */
@Environment(EnvType.CLIENT)
@Mixin(class_970.class)
public abstract class HumanoidArmorLayerMixin {

    @Inject(method = "method_4169", at = @At("HEAD"), cancellable = true)
    private void customanimations$noHelmet(class_4587 pose, class_4597 buffers, class_1309 entity,
                                           class_1304 slot, int light, class_572<?> model, CallbackInfo ci) {
        // The slot is tested first, so hideHeadOf is called only for the head slot.
        if (slot == class_1304.field_6169 && CustomAnimationsClient.hideHeadOf(entity)) ci.cancel();
    }
}
