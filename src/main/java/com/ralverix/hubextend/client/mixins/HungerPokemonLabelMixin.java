/*
 * Forces Cobblemon's PokemonRenderer.shouldRenderLabel to return false for entities accepted by
 * HungerHeads.hidesName, and for every entity while DuelClient.cleanScreen() is true. Otherwise
 * the original decision stands. remap = false makes Mixin look up the class and method by the
 * literal names written here.
 */
package com.ralverix.hubextend.client.mixins;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.hunger.HungerHeads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cobblemon usa su propio
 * renderizador de etiquetas.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = PokemonRenderer.class, remap = false)
public abstract class HungerPokemonLabelMixin {

    @Inject(method = "shouldRenderLabel", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void hubextend$hungerLabel(PokemonEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // setReturnValue also cancels the call, so the original check is skipped only when one of
        // the two conditions holds.
        if (HungerHeads.hidesName(entity) || DuelClient.cleanScreen()) cir.setReturnValue(false);
    }
}
