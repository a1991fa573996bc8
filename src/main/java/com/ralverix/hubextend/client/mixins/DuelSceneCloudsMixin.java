/*
 * While DuelScene.active() is true, the option getter method_1632 returns class_4063.field_18162
 * instead of the stored setting. Outside a scene, the real value is returned. require = 0
 * tolerates a missing target.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelScene;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_315;
import net.minecraft.class_4063;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Durante la escena de duelo el modo de nubes se fuerza a apagado. */
@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public abstract class DuelSceneCloudsMixin {

    @Inject(method = "method_1632", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelNoClouds(CallbackInfoReturnable<class_4063> cir) {
        if (DuelScene.active()) cir.setReturnValue(class_4063.field_18162);
    }
}
