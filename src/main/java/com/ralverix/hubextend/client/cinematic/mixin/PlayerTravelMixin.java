/*
 * Intercepts player travel at its start. Only the local player type class_746 is considered, and
 * on each call LocalDriver.drive decides whether it moved the player itself.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.LocalDriver;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets LocalDriver move the local player instead of vanilla travel; when it doesn't drive, vanilla runs.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerTravelMixin {

    @Inject(method = "method_6091", at = @At("HEAD"), cancellable = true)
    private void customanimations$drive(class_243 v, CallbackInfo ci) {
        // Vanilla travel is cancelled only when drive returns true. Other players fail the
        // instanceof check, so drive is never called for them.
        if ((Object) this instanceof class_746 lp && LocalDriver.drive(lp)) ci.cancel();
    }
}
