/*
 * Cancels the chat render method_1805 at its head under one condition.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.chat.ChatLock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Oculta el chat sin foco mientras ChatLock lo esconde. */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatLockChatMixin {

    @Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
    private void hubextend$chatLock(class_332 graphics, int tickCount, int mouseX, int mouseY,
                                    boolean focused, CallbackInfo ci) {
        // Both conditions must hold: ChatLock must report the chat hidden and the focused argument
        // must be false. A focused chat always renders, even while hidden.
        if (ChatLock.hidden() && !focused) ci.cancel();
    }
}
