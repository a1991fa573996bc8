package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.hunger.HungerClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cobblemon pinta su party overlay desde {@code CobblemonClient.beforeChatRender};
 * se cancela mientras el hambre o el duelo piden la pantalla limpia.
 * Es pseudo-mixin con require=0 para no romper si Cobblemon no está.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/CobblemonClient", remap = false)
public abstract class CobblemonPartyHideMixin {

    /**
     * remap = false because the target lives outside Minecraft's names; require = 0 keeps loading
     * if the class or method is absent.
     */
    @Inject(method = "beforeChatRender", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void hubextend$hideParty(CallbackInfo ci) {
        // Either condition alone suppresses the whole overlay for that frame.
        if (HungerClient.hidesParty() || DuelClient.cleanScreen()) ci.cancel();
    }
}
