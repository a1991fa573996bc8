/*
 * While DuelScene.active() is true, the sky pass is replaced by DuelScene.drawSky and six other
 * injected methods are cancelled at their start, so they do nothing during a duel. Each handler
 * reads the same flag on every call, so switching DuelScene turns all of them on or off together;
 * this class keeps no state of its own. require = 0 lets a target that cannot be found be skipped
 * instead of failing to load. Priority 500 is below the Mixin default of 1000, so these injections
 * are applied before default-priority mixins on the same class.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelScene;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = class_761.class, priority = 500)
public abstract class DuelSceneLevelMixin {

    /**
     * Draws the duel sky from the camera and projection matrix that were passed to the original,
     * then cancels it so the original sky is not drawn too. Outside a duel the method runs
     * unchanged.
     */
    @Inject(method = "method_3257", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelSky(Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick,
            class_4184 camera, boolean foggy, Runnable skyFogSetup, CallbackInfo ci) {
        if (!DuelScene.active()) return;
        DuelScene.drawSky(camera, projectionMatrix);
        ci.cancel();
    }

    /**
     * Cancelling at HEAD skips the whole target body, including any non-drawing work it does, for
     * as long as the duel scene is active. The handlers below follow the same rule.
     */
    @Inject(method = "method_3251", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelTerrain(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }

    @Inject(method = "method_3259", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelClouds(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }

    @Inject(method = "method_22714", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelRain(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }

    @Inject(method = "method_22713", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelRainTick(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }

    @Inject(method = "method_3243", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelBorder(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }

    @Inject(method = "method_22712", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$duelOutline(CallbackInfo ci) {
        if (DuelScene.active()) ci.cancel();
    }
}
