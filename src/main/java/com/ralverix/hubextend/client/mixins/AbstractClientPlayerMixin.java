/*
 * Adds a per-instance class_8685 override to class_742 and makes method_52814 return it instead of
 * running its own body whenever one is set. Other code stores and reads it through the
 * ForcedSkinHolder methods. Setting null brings back the method's normal result.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.ForcedSkinHolder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin implements ForcedSkinHolder {

    /**
     * Null until setForcedSkin is called. It lives on each class_742 instance, so every object
     * carries its own override.
     */
    @Unique
    private class_8685 ralverix$forcedSkin = null;

    @Override
    public void setForcedSkin(class_8685 skin) {
        this.ralverix$forcedSkin = skin;
    }

    @Override
    public class_8685 getForcedSkin() {
        return this.ralverix$forcedSkin;
    }

    @Inject(method = "method_52814", at = @At("HEAD"), cancellable = true)
    private void onGetSkin(CallbackInfoReturnable<class_8685> cir) {
        // If we have a forced skin, return it.
        // Otherwise, continue with the standard vanilla logic.
        if (this.ralverix$forcedSkin != null) {
            // On this cancellable HEAD injection, setting a return value also cancels, so none of
            // method_52814's body runs.
            cir.setReturnValue(this.ralverix$forcedSkin);
        }
    }
}
