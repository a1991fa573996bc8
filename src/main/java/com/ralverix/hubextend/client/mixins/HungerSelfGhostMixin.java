package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.hunger.HungerClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Durante una partida del Hunger, la entidad que sigue la camara (si no es el
 * propio jugador) nunca es invisible para el jugador local.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class HungerSelfGhostMixin {

    /**
     * With require = 0 the game still loads if method_5756 can't be matched; this override then
     * never runs.
     */
    @Inject(method = "method_5756", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$selfGhost(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Any exception is dropped, so the vanilla result stands for that call.
        try {
            if (!HungerClient.inGameNow()) {
                return;
            }

            class_310 mc = class_310.method_1551();
            // Only the local player as viewer is affected; with no local player nothing changes.
            if (mc.field_1724 == null || player != mc.field_1724) {
                return;
            }

            // solo la entidad que sigue la camara, y no el propio jugador
            if ((Object) this != mc.method_1560() || (Object) this == mc.field_1724) {
                return;
            }

            // Setting the return value at HEAD skips the vanilla check entirely.
            cir.setReturnValue(false);
        } catch (Throwable ignored) {
        }
    }
}
