/*
 * Brackets each call of the model's method_2828 with emote hooks on the same model instance. At
 * the head, ClientEmoteManager.reassert runs first, then ClientEmoteBend.renderBefore. At the
 * tail, ClientEmoteBend.renderAfter receives that call's pose stack, buffer, light, overlay and
 * colour. Whatever renderBefore sets on the model is therefore in effect during the vanilla draw.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.emote.ClientEmoteBend;
import com.ralverix.hubextend.client.emote.ClientEmoteManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4592;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4592.class)
public abstract class AgeableListModelBendMixin {

    @Inject(
            method = "method_2828(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V",
            at = @At("HEAD")
    )
    private void hubextend$hideBentArmorLimbs(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int color, CallbackInfo ci) {
        ClientEmoteManager.reassert(this);
        ClientEmoteBend.renderBefore(this);
    }

    @Inject(
            method = "method_2828(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V",
            at = @At("TAIL")
    )
    private void hubextend$renderBentLimbs(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int color, CallbackInfo ci) {
        ClientEmoteBend.renderAfter(this, poseStack, buffer, packedLight, packedOverlay, color);
    }
}
