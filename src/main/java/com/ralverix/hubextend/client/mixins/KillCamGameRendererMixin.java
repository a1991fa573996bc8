package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelCam;
import com.ralverix.hubextend.client.hunger.EvoCine;
import com.ralverix.hubextend.client.hunger.HungerSpec;
import com.ralverix.hubextend.client.hunger.KillCam;
import com.ralverix.hubextend.client.hunger.LinkCine;
import com.ralverix.hubextend.client.hunger.UltCine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Escala del FOV y supresion de la mano y del bobbing mientras hay una camara cinematica activa. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class KillCamGameRendererMixin {

    /** Multiplica el FOV vanilla por las escalas de las camaras activas. */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true, require = 0)
    private void hubextend$killcamFov(CallbackInfoReturnable<Double> cir) {
        // Scales multiply. For example, 0.5 and 2.0 give k = 1.0, leaving the vanilla FOV as is.
        // KillCam's scale counts only while it is active.
        double k = UltCine.fovScale() * EvoCine.fovScale() * LinkCine.fovScale();
        if (KillCam.active()) k *= KillCam.fovScale();
        k *= DuelCam.fovScale();
        // The return value is replaced only when k differs from 1.0.
        if (k != 1.0) cir.setReturnValue(cir.getReturnValue() * k);
    }

    /** No dibuja la mano mientras hay una camara activa. */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$killcamHand(CallbackInfo ci) {
        // This condition must match the one in hubextend$killcamBob; if only one is changed, hand
        // and bobbing suppression disagree.
        if (KillCam.active() || UltCine.camActive() || EvoCine.camActive() || LinkCine.camActive() || HungerSpec.following() || DuelCam.active()) ci.cancel();
    }

    /** Quita el bobbing mientras hay una camara activa. */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$killcamBob(CallbackInfo ci) {
        if (KillCam.active() || UltCine.camActive() || EvoCine.camActive() || LinkCine.camActive() || HungerSpec.following() || DuelCam.active()) ci.cancel();
    }
}
