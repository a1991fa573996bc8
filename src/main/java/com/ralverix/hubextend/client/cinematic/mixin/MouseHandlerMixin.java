/*
 * Turns the mouse turn step into a no-op while CustomAnimationsClient.lookLocked is true.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Freeze mouse look while look is locked. */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {

    @Shadow private double field_1789;
    @Shadow private double field_1787;

    @Inject(method = "method_1606", at = @At("HEAD"), cancellable = true)
    private void customanimations$lockLook(double movementTime, CallbackInfo ci) {
        // Both shadowed doubles are reset to 0 before cancelling, so nothing stored in them during
        // the lock carries over to the first call after the lock ends.
        if (CustomAnimationsClient.lookLocked()) {
            this.field_1789 = 0.0;
            this.field_1787 = 0.0;
            ci.cancel();
        }
    }
}
