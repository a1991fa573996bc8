package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.ScreenFx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Blur the world before the HUD, then draw the overlay above the HUD (or instead of it when the HUD is
 * hidden). */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiMixin {

    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void customanimations$hideHud(class_332 g, class_9779 delta, CallbackInfo ci) {
        // Blur runs before the HUD is drawn, so the HUD itself stays sharp.
        ScreenFx.blurWorld(delta);
        if (ScreenFx.hideHud()) {
            // The overlay is drawn here because cancelling stops the TAIL hook below, so it is
            // drawn exactly once per frame either way.
            ScreenFx.render(g, delta);
            ci.cancel();
        }
    }

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void customanimations$overlay(class_332 g, class_9779 delta, CallbackInfo ci) {
        ScreenFx.render(g, delta);
    }
}
