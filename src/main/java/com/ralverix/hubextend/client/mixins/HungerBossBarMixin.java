/*
 * Cancels class_337's method_1796 at its start whenever HungerClient.cleanScreen() or
 * DuelClient.cleanScreen() returns true; otherwise the method runs unchanged. require = 0 makes a
 * missing target non-fatal instead of stopping the game from loading.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.hunger.HungerClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public abstract class HungerBossBarMixin {

    @Inject(method = "method_1796", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerBars(CallbackInfo ci) {
        if (HungerClient.cleanScreen() || DuelClient.cleanScreen()) ci.cancel();
    }
}
