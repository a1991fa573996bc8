/*
 * While DuelScene.active() is true, method_3555 is cancelled at its head, so none of its block
 * entity drawing runs. require = 0 lets loading continue if the target is not found.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelScene;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** No se dibujan block entities mientras hay escena de duelo. */
@Environment(EnvType.CLIENT)
@Mixin(class_824.class)
public abstract class DuelSceneBlockEntityMixin {

    @Inject(method = "method_3555", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelBlockEntities(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }
}
