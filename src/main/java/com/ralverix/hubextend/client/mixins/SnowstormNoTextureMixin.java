/*
 * Cancels the target's method_3074 before it runs when SnowstormGuard.missingTexture or
 * DuelScene.hidesParticle returns true for this particle; otherwise the method runs normally.
 * @Pseudo with require = 0 lets this load without the target class.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelScene;
import com.ralverix.hubextend.client.hunger.SnowstormGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skip rendering snowstorm particles with a missing texture or hidden by the duel scene. */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/render/SnowstormParticle", remap = false)
public abstract class SnowstormNoTextureMixin {

    @Inject(method = {"method_3074", "method_3074"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void hubextend$skipMissing(CallbackInfo ci) {
        // Either check alone is enough to skip, and hidesParticle is not called once
        // missingTexture has returned true.
        if (SnowstormGuard.missingTexture(this) || DuelScene.hidesParticle(this)) ci.cancel();
    }
}
