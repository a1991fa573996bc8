/*
 * Cancels parts of class_329's rendering at their start, using flags from HungerClient and
 * DuelClient that each hook reads on every call. Most hooks use HungerClient.cleanScreen() or
 * DuelClient.cleanScreen(). The method_55805 hook uses HungerClient.hidesHotbar() in place of the
 * first, and the method_1749 hook uses HungerClient.active(). The hooks on method_55802,
 * method_55800 and method_55801 depend only on HungerClient.cinematic(), so a duel's clean screen
 * alone never cancels them.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.hunger.HungerClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class HungerGuiMixin {

    /**
     * Uses hidesHotbar rather than cleanScreen, so the Hunger side can hide this target
     * independently of the others.
     */
    @Inject(method = "method_55805", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerHotbar(CallbackInfo ci) {
        if (HungerClient.hidesHotbar() || DuelClient.cleanScreen()) ci.cancel();
    }

    /**
     * Cancelled whenever HungerClient is active at all, not only while it asks for a clean screen.
     */
    @Inject(method = "method_1749", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerItemName(CallbackInfo ci) {
        if (HungerClient.active() || DuelClient.cleanScreen()) ci.cancel();
    }

    /**
     * method_55803 and method_1757 are cancelled under the same condition, so blocking one entry
     * point never leaves the other running.
     */
    @Inject(method = "method_55803", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerSidebar(CallbackInfo ci) {
        if (HungerClient.cleanScreen() || DuelClient.cleanScreen()) ci.cancel();
    }

    @Inject(method = "method_1757", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerSidebarDraw(CallbackInfo ci) {
        if (HungerClient.cleanScreen() || DuelClient.cleanScreen()) ci.cancel();
    }

    @Inject(method = "method_1754", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerXpBar(CallbackInfo ci) {
        if (HungerClient.cleanScreen() || DuelClient.cleanScreen()) ci.cancel();
    }

    @Inject(method = "method_56136", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$hungerXpLevel(CallbackInfo ci) {
        if (HungerClient.cleanScreen() || DuelClient.cleanScreen()) ci.cancel();
    }

    @Inject(method = "method_55802", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$cineChat(CallbackInfo ci) {
        if (HungerClient.cinematic()) ci.cancel();
    }

    @Inject(method = "method_55800", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$cineActionBar(CallbackInfo ci) {
        if (HungerClient.cinematic()) ci.cancel();
    }

    @Inject(method = "method_55801", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$cineTitle(CallbackInfo ci) {
        if (HungerClient.cinematic()) ci.cancel();
    }

    /**
     * Unlike the other three cinematic hooks, this one is also cancelled by the duel's clean
     * screen.
     */
    @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$cineEffects(CallbackInfo ci) {
        if (HungerClient.cinematic() || DuelClient.cleanScreen()) ci.cancel();
    }
}
