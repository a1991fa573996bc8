/*
 * Blocks class_1142's own music handling while MusicClient.suppressVanilla() or
 * DuelClient.active() returns true, by cancelling method_18669 and method_4858 at their start.
 * Both hooks test the same pair of flags, so the two methods are blocked or allowed together. When
 * both flags are false, the original behaviour is untouched.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.music.MusicClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1142;
import net.minecraft.class_5195;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public abstract class HubMusicManagerMixin {

    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$serverMusic(CallbackInfo ci) {
        if (MusicClient.suppressVanilla() || DuelClient.active()) ci.cancel();
    }

    /**
     * The class_5195 argument is not read; only the two flags decide whether this call is dropped.
     */
    @Inject(method = "method_4858", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$serverMusicStart(class_5195 music, CallbackInfo ci) {
        if (MusicClient.suppressVanilla() || DuelClient.active()) ci.cancel();
    }
}
