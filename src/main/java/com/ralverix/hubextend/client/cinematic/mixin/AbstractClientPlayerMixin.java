package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ghost players render with the local player's skin.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin {

    /**
     * Forced at HEAD, so vanilla's skin lookup never runs for a ghost; every other player falls
     * through to vanilla.
     */
    @Inject(method = "method_52814", at = @At("HEAD"), cancellable = true)
    private void customanimations$ghostSkin(CallbackInfoReturnable<class_8685> cir) {
        class_742 self = (class_742) (Object) this;
        class_310 mc = class_310.method_1551();
        // The local player itself keeps its normal skin; only other entities marked as ghosts borrow it.
        if (mc.field_1724 != null && self != mc.field_1724 && CustomAnimationsClient.isGhost(self)) {
            cir.setReturnValue(mc.field_1724.method_52814());
        }
    }
}
