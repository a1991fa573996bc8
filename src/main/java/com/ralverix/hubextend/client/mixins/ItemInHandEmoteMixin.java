package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.emote.ClientEmoteFirstPersonArms;
import com.ralverix.hubextend.client.emote.ClientEmoteHands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brazos en primera persona y desplazamiento de los items en mano durante un
 * emote.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public class ItemInHandEmoteMixin {

    /**
     * Si el emote dibuja sus propios brazos en primera persona, se vuelca el
     * buffer y se salta el render vanilla de las manos.
     */
    @Inject(method = "method_22976", at = @At("HEAD"), cancellable = true)
    private void hubextend$emoteFirstPersonArms(float partialTicks, class_4587 poseStack,
            class_4597.class_4598 buffer, class_746 player, int light, CallbackInfo ci) {
        // A failure here is only logged. The hook returns without cancelling, so vanilla hands are
        // drawn.
        try {
            // The return value decides: true means the emote owns this frame's hands, false leaves
            // the vanilla pass untouched.
            if (ClientEmoteFirstPersonArms.render(poseStack, buffer, player, light)) {
                buffer.method_22993();
                ci.cancel();
            }
        } catch (Throwable t) {
            // This prints only the message, with no stack trace, and repeats on every failing
            // frame, unlike the armor3d hooks that warn once.
            System.err.println("[HubExtend] Fallo dibujando los brazos del emote: " + t.getMessage());
        }
    }

    /** Aplica el desplazamiento del emote a los items en mano en tercera persona. */
    @Inject(method = "method_3233", at = @At("HEAD"))
    private void hubextend$emoteHandOffset(class_1309 entity, class_1799 stack, class_811 ctx, boolean leftHand,
            class_4587 poseStack, class_4597 buffer, int light, CallbackInfo ci) {
        // This hook is not cancellable. It stacks the emote offset on the pose before vanilla
        // draws the item, and only for field_4320 and field_4323.
        if (ctx == class_811.field_4320 || ctx == class_811.field_4323) {
            ClientEmoteHands.applyOffset(poseStack);
        }
    }
}
