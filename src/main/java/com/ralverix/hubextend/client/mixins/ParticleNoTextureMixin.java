package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelScene;
import com.ralverix.hubextend.client.hunger.SnowstormGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3940;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Salta las particulas sin textura y las que oculta la escena del duelo. */
@Environment(EnvType.CLIENT)
@Mixin(class_3940.class)
public abstract class ParticleNoTextureMixin {

    /**
     * With require = 0, if the target isn't found neither filter applies and every particle
     * renders.
     */
    @Inject(method = "method_3074", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$skipMissing(CallbackInfo ci) {
        // Either check alone cancels. The particle instance itself is passed to both.
        if (SnowstormGuard.missingTexture(this) || DuelScene.hidesParticle(this)) ci.cancel();
    }
}
