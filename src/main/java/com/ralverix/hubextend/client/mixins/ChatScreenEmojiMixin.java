package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.emojis.EmojiPicker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows the emoji picker above the chat input while it ends in a ":name" tail; Up/Down move its
 * selection and Tab puts the selected ":name:" in place of the tail.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public class ChatScreenEmojiMixin {

    @Shadow
    protected class_342 field_2382;

    @Unique
    private final EmojiPicker hubextend$picker = new EmojiPicker();

    @Unique
    private String hubextend$input;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void hubextend$renderPicker(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        hubextend$follow();
        hubextend$picker.render(context, field_2382.method_46426(), field_2382.method_46427());
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void hubextend$pickerKeys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        hubextend$follow();
        if (!hubextend$picker.isVisible()) return;
        if (keyCode == 265 || keyCode == 264) { // up, down
            hubextend$picker.moveSelection(keyCode == 265 ? -1 : 1);
            cir.setReturnValue(true);
        } else if (keyCode == 258) { // tab
            String text = field_2382.method_1882();
            field_2382.method_1852(text.substring(0, text.lastIndexOf(':')) + hubextend$picker.getSelectedToken());
            hubextend$follow();
            cir.setReturnValue(true);
        }
    }

    /** Updates the picker when the input text changed since it last looked. */
    @Unique
    private void hubextend$follow() {
        String text = field_2382.method_1882();
        if (text.equals(hubextend$input)) return;
        hubextend$input = text;
        hubextend$picker.update(text);
    }
}
