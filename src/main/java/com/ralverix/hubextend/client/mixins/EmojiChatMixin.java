/*
 * After class_338's method_1805 finishes, passes the instance and its class_332 to
 * EmojiRenderUtil.renderChatOverlay, so that overlay is drawn after everything the method drew.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.emojis.EmojiRenderUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class EmojiChatMixin {

    @Inject(method = "method_1805", at = @At("TAIL"))
    private void hubextend$renderEmojis(class_332 graphics, int tickCount, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not declared as a subtype of
        // class_338 at compile time.
        class_338 self = (class_338) (Object) this;
        EmojiRenderUtil.renderChatOverlay(self, graphics);
    }
}
