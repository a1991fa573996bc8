/*
 * Overrides the light value that class_897's method_24088 returns for entities accepted by
 * DuelScene.battler, using DuelScene.light() in its place. Every other entity gets the original
 * result.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelScene;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class DuelSceneLightMixin {

    @Inject(method = "method_24088", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelLight(class_1297 entity, float partialTicks,
            CallbackInfoReturnable<Integer> cir) {
        // setReturnValue on a cancellable callback also cancels the method, so for battlers the
        // original light computation never runs.
        if (DuelScene.battler(entity)) cir.setReturnValue(DuelScene.light());
    }
}
