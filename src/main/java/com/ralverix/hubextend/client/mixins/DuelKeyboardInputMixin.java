/*
 * Clears the jump flag field_3904 after the keyboard input update method_3129 runs, while
 * DuelClient.blocksJump() is true.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Anula el salto del teclado mientras el duelo lo bloquea. */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class DuelKeyboardInputMixin {

    @Inject(method = "method_3129", at = @At("TAIL"), require = 0)
    private void hubextend$duelNoJump(boolean slowDown, float sneakingSpeedMultiplier,
                                      CallbackInfo ci) {
        try {
            // Runs at TAIL so it overrides the value just read from the keys. Any exception is
            // swallowed so movement input keeps updating.
            if (DuelClient.blocksJump()) {
                ((class_744) (Object) this).field_3904 = false;
            }
        } catch (Throwable ignored) {
            // jamás romper input de movimiento
        }
    }
}
