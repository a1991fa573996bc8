/*
 * Filters the entity render dispatcher during duels. method_3950 is answered false at its head for
 * hidden entities, and method_23166 is cancelled whenever a duel scene is active. Both injections
 * use require = 0, so the mod still loads if a target is not found.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.duel.DuelScene;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Durante el duelo no se renderizan las entidades que {@link DuelClient} o
 * {@link DuelScene} marcan como ocultas.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class DuelEntityHideMixin {

    @Inject(method = "method_3950",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelHide(class_1297 entity, class_4604 frustum, double x, double y, double z,
                                    CallbackInfoReturnable<Boolean> cir) {
        // Checks the entity's id (method_5628) against DuelClient first, then DuelScene's own test
        // on the entity object. Either one hides the entity.
        if (DuelClient.hidden(entity.method_5628()) || DuelScene.hidesEntity(entity)) {
            cir.setReturnValue(false);
        }
    }

    /** Sin sombras de entidades mientras hay escena de duelo. */
    @Inject(method = "method_23166", at = @At("HEAD"), cancellable = true, require = 0)
    private static void hubextend$duelNoShadow(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }
}
