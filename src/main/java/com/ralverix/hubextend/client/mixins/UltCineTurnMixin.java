/*
 * Cancels class_1297.method_5872 at its head when the instance is a class_746 and UltCine, EvoCine
 * or LinkCine reports locksView(), so the yRot and xRot input is discarded. For other entities, or
 * with no lock, the method runs unchanged.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.hunger.EvoCine;
import com.ralverix.hubextend.client.hunger.LinkCine;
import com.ralverix.hubextend.client.hunger.UltCine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Block the local player's turning while a cutscene locks the view. */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class UltCineTurnMixin {

    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$ultLock(double yRot, double xRot, CallbackInfo ci) {
        // The mixin targets every class_1297, so the instanceof test confines the lock to
        // class_746 instances; the three cutscene checks run left to right and stop at the first
        // true.
        if ((Object) this instanceof class_746 && (UltCine.locksView() || EvoCine.locksView() || LinkCine.locksView())) ci.cancel();
    }
}
