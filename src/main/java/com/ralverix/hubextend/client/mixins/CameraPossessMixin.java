package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.possess.PossessClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mientras hay posesión activa, aplica su vista a la entidad de cámara antes de que
 * la cámara se actualice.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraPossessMixin {

    /**
     * require = 0 lets loading continue if the target is not found; the possession view is then
     * simply not applied.
     */
    @Inject(
            method = "method_19321",
            at = @At("HEAD"),
            require = 0
    )
    private void hubextend$possessView(CallbackInfo ci) {
        // Without possession the camera update runs untouched.
        if (!PossessClient.active()) return;
        var mc = class_310.method_1551();
        PossessClient.applyView(mc.method_1560(), mc.method_60646().method_60637(true));
    }
}
