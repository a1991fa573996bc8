/*
 * After class_4184.method_19321 runs, turns the rotation returned by method_23767 by three degree
 * offsets from PokeShake.offsets(), and leaves it untouched when that returns null.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.pokeattack.PokeShake;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nudge the camera rotation by the poke shake offsets. */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class PokeCameraShakeMixin {

    /**
     * With require = 0 the game still loads if method_19321 cannot be matched; the shake is then
     * never applied.
     */
    @Inject(method = "method_19321", at = @At("TAIL"), require = 0)
    private void hubextend$pokeShake(CallbackInfo ci) {
        float[] o = PokeShake.offsets();
        if (o == null) return;
        // Degrees to radians: offsets {2, 1, 0} become Y −0.0349, X 0.0175, Z 0 radians, the first
        // one negated.
        float k = (float) (Math.PI / 180.0);
        ((class_4184) (Object) this).method_23767()
                .rotateY(-o[0] * k).rotateX(o[1] * k).rotateZ(o[2] * k);
    }
}
