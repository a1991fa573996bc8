/*
 * Keeps MusicClient.Track sounds from ever getting a volume of zero. Any result of method_4853 at
 * or below 0.0001 is raised to 0.0001 after the original computes it; other sound instances keep
 * their value.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.music.MusicClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public abstract class HubMusicVolumeMixin {

    @Inject(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("RETURN"),
            cancellable = true, require = 0)
    private void hubextend$keepServerMusic(class_1113 instance, CallbackInfoReturnable<Float> cir) {
        // Example: a track computed at 0.0 returns 0.0001, while one computed at 0.5 is left as it
        // is.
        if (instance instanceof MusicClient.Track && cir.getReturnValueF() <= 0.0001F) {
            cir.setReturnValue(0.0001F);
        }
    }
}
