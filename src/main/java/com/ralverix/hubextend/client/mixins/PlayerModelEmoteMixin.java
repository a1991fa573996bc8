package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DSkinHider;
import com.ralverix.hubextend.client.duel.DuelTrainer;
import com.ralverix.hubextend.client.emote.ClientEmoteBend;
import com.ralverix.hubextend.client.emote.ClientEmoteManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Aplica emotes, ocultado de skin por armadura 3D y poses del entrenador de
 * duelo despues de la animacion vanilla del modelo del jugador.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
public abstract class PlayerModelEmoteMixin {

    // solo jugadores; el resto de entidades con este modelo se neutralizan
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void hubextend$applyEmote(class_1309 entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Runs at TAIL, so everything below is applied on top of the pose vanilla just computed.
        if (entity instanceof class_742 player) {
            @SuppressWarnings("unchecked") class_591<?> model = (class_591<?>) (Object) this;
            // Skin hiding failures are only counted, so the emote and duel pose still apply
            // afterwards.
            try { Armor3DSkinHider.apply(player, model); }
            catch (Throwable ignored) { Armor3DModels.FAILED.incrementAndGet(); }
            // Unlike skin hiding, exceptions from the emote and the duel pose are not caught here
            // and reach the vanilla caller. DuelTrainer runs last.
            ClientEmoteManager.apply(player, model, ageInTicks);
            DuelTrainer.applyPose(player, model);
        } else {
            ClientEmoteManager.neutralizeIfDirty((class_591<?>) (Object) this);
        }
    }

    /** Ajusta la posicion de la mano segun la flexion del brazo del emote. */
    @Inject(method = "method_2803(Lnet/minecraft/class_1306;Lnet/minecraft/class_4587;)V", at = @At("TAIL"))
    private void hubextend$bendHand(class_1306 arm, class_4587 poseStack, CallbackInfo ci) {
        // Runs at TAIL, after vanilla has placed the hand, so the bend adjustment is added on top
        // of that translation.
        ClientEmoteBend.translateHand((class_572) (Object) this, arm, poseStack);
    }
}
