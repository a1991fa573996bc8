package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;
import com.ralverix.hubextend.client.cinematic.PoseOverrides;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_243;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Render offset for overridden lying poses, head hiding, and whole-model hiding of players. */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {

    /**
     * Players lying in a {@link PoseOverrides} pose get a fixed render offset of 0.125 upward.
     */
    @Inject(method = "method_23206(Lnet/minecraft/class_742;F)Lnet/minecraft/class_243;",
            at = @At("RETURN"), cancellable = true)
    private void customanimations$lieLift(class_742 player, float partialTick, CallbackInfoReturnable<class_243> cir) {
        // Both conditions are required: a lying pose without a PoseOverrides entry keeps vanilla's
        // offset.
        if (player.method_41328(class_4050.field_18078) && PoseOverrides.get(player) != null) {
            // This replaces vanilla's offset rather than adding to it.
            cir.setReturnValue(new class_243(0.0, 0.125, 0.0));
        }
    }

    /** Hides the head and hat model parts of players whose head is hidden. */
    @Inject(method = "method_4218", at = @At("TAIL"))
    private void customanimations$noHead(class_742 player, CallbackInfo ci) {
        // Runs at TAIL so vanilla's visibility setup for this player is already done and can't
        // undo these flags.
        if (!CustomAnimationsClient.hideHeadOf(player)) return;
        // The model is taken from the renderer itself, so the head and hat flags are set on the
        // model this renderer draws.
        class_591<class_742> model = (class_591) (Object) ((class_1007) (Object) this).method_4038();
        model.field_3398.field_3665 = false;       // head
        model.field_3394.field_3665 = false;       // hat
    }

    /** Skips rendering the whole player model when it is hidden. */
    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"), cancellable = true)
    private void customanimations$hidePov(class_742 player, float entityYaw, float partialTick,
                                          class_4587 poseStack, class_4597 buffers, int packedLight, CallbackInfo ci) {
        // Cancelling at HEAD skips this whole render call for that player; other players are
        // unaffected.
        if (CustomAnimationsClient.hideWhole(player)) ci.cancel();
    }
}
