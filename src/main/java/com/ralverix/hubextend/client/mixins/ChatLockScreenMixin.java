package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.chat.ChatLock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_423;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Con el chat bloqueado, cancela la apertura de la pantalla de chat (salvo la
 * variante class_423) y avisa al jugador.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class ChatLockScreenMixin {

    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void hubextend$chatLock(class_437 screen, CallbackInfo ci) {
        // class_423 is let through even when locked. Any other class_408 is cancelled after
        // ChatLock.denied(), so the current screen stays.
        if (screen instanceof class_408 && !(screen instanceof class_423)
                && ChatLock.locked()) {
            ChatLock.denied();
            ci.cancel();
        }
    }
}
