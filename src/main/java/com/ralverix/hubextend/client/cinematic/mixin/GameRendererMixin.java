/*
 * Hooks five game renderer calls and reads CustomAnimationsClient fresh on every call, caching
 * nothing. The FOV is replaced at return. The method_3186 and method_3198 pose-stack transforms
 * are cancelled while the cinematic camera is active. Hand rendering is skipped while the hand is
 * hidden, and the outline check is forced to false.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** FOV override, camera stillness, hand hide, outline hide. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /** Replaces the setting-based FOV with the cinematic one when it is positive. */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void customanimations$fov(class_4184 camera, float partialTick, boolean useFovSetting,
                                      CallbackInfoReturnable<Double> cir) {
        // Only the setting-based FOV path is overridden; calls with useFovSetting false keep
        // vanilla's value.
        if (!useFovSetting) return;
        double f = CustomAnimationsClient.fov();
        // Zero or a negative value means no override. If fov() returns 50, every setting-based FOV
        // query returns 50.
        if (f > 0) cir.setReturnValue(f);
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void customanimations$noBob(class_4587 pose, float partialTick, CallbackInfo ci) {
        if (CustomAnimationsClient.cinematicCamera()) ci.cancel();
    }

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void customanimations$noHurtBob(class_4587 pose, float partialTick, CallbackInfo ci) {
        if (CustomAnimationsClient.cinematicCamera()) ci.cancel();
    }

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void customanimations$noHand(class_4184 camera, float partialTick, Matrix4f bobbing, CallbackInfo ci) {
        if (CustomAnimationsClient.hideHand()) ci.cancel();
    }

    @Inject(method = "method_3202", at = @At("RETURN"), cancellable = true)
    private void customanimations$noOutline(CallbackInfoReturnable<Boolean> cir) {
        // Forcing false at return replaces whatever vanilla computed, and the method's own logic
        // still runs.
        if (CustomAnimationsClient.hideOutline()) cir.setReturnValue(false);
    }
}
