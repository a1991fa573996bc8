/*
 * Wraps the method_3070 tick of the two target classes so that any Throwable it throws goes to
 * SnowstormGuard.failed instead of propagating. The HEAD hook calls method_3070 on itself again;
 * the static guarding flag makes that inner call skip the hook and run the original body, and the
 * outer call then cancels so the body runs only once. @Pseudo with require = 0 lets this load when
 * the targets are absent.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.hunger.SnowstormGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Catch exceptions thrown while ticking a Snowstorm particle or storm. */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = {
        "com/cobblemon/mod/common/client/particle/ParticleStorm",
        "com/cobblemon/mod/common/client/render/SnowstormParticle"
}, remap = false)
public abstract class SnowstormGuardMixin {

    @Unique private static boolean hubextend$guarding;

    @Inject(method = {"method_3070", "method_3070"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void hubextend$guardTick(CallbackInfo ci) {
        // This is the re-entrant call from the try block; returning without cancel lets the
        // original tick run.
        if (hubextend$guarding) return;
        hubextend$guarding = true;
        try {
            ((class_703) (Object) this).method_3070();
        } catch (Throwable t) {
            SnowstormGuard.failed((class_703) (Object) this, t);
        } finally {
            // Reset in finally so a failing tick does not leave the flag set and switch the guard
            // off for every later tick.
            hubextend$guarding = false;
        }
        // The tick has already run inside the try block, so the outer call must be cancelled.
        ci.cancel();
    }
}
