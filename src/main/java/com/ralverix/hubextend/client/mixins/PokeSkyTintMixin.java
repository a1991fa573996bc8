/*
 * Replaces the vectors returned by class_638.method_23777 and method_23785 with tinted versions
 * from PokeSkyTint.sky and PokeSkyTint.clouds, both driven by the same PokeMiniClient.skyTint()
 * strength. At 0.001 or below the original value is returned unchanged.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.pokeattack.PokeMiniClient;
import com.ralverix.hubextend.client.pokeattack.PokeSkyTint;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tint the sky and clouds toward red. */
@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class PokeSkyTintMixin {

    /**
     * Injecting at RETURN lets the original color be computed first and handed to PokeSkyTint as
     * input; cancellable is required for setReturnValue.
     */
    @Inject(method = "method_23777", at = @At("RETURN"), cancellable = true)
    private void hubextend$redSky(class_243 pos, float partialTick, CallbackInfoReturnable<class_243> cir) {
        float k = PokeMiniClient.skyTint();
        if (k > 0.001f) cir.setReturnValue(PokeSkyTint.sky(cir.getReturnValue(), k));
    }

    /**
     * Same gate as the sky hook, so sky and clouds switch on and off together.
     */
    @Inject(method = "method_23785", at = @At("RETURN"), cancellable = true)
    private void hubextend$redClouds(float partialTick, CallbackInfoReturnable<class_243> cir) {
        float k = PokeMiniClient.skyTint();
        if (k > 0.001f) cir.setReturnValue(PokeSkyTint.clouds(cir.getReturnValue(), k));
    }
}
