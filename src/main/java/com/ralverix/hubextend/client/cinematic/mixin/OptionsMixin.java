/*
 * Intercepts the camera-type getter at its start and, while
 * CustomAnimationsClient.selfAsThirdPerson is true, returns class_5498.field_26665 without reading
 * the stored option. The saved setting is left unchanged and is reported again once the flag
 * clears.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_315;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports the third-person back camera type while selfAsThirdPerson is active.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public abstract class OptionsMixin {

    @Inject(method = "method_31044", at = @At("HEAD"), cancellable = true)
    private void customanimations$selfAsThird(CallbackInfoReturnable<class_5498> cir) {
        if (CustomAnimationsClient.selfAsThirdPerson()) {
            cir.setReturnValue(class_5498.field_26665);
        }
    }
}
