/*
 * At the start of class_757's method_57796, reads the current screen from
 * class_310.method_1551().field_1755. It cancels the method when that screen is an instance of one
 * of ten listed screen classes, so method_57796 is skipped for as long as any of them is open.
 * Every other screen lets the method run normally. So does a null field_1755, since instanceof is
 * false for null.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;
import com.ralverix.hubextend.client.collections.screen.CollectionDetailScreen;
import com.ralverix.hubextend.client.collections.screen.CollectionsMenuScreen;
import com.ralverix.hubextend.client.collections.screen.CollectionsModeSelectScreen;
import com.ralverix.hubextend.client.cosmetic.screen.CosmeticScreen;
import com.ralverix.hubextend.client.dungeons.DungeonExpeditionsScreen;
import com.ralverix.hubextend.client.gts.AuctionHouseScreen;
import com.ralverix.hubextend.client.gts.ClaimSalesScreen;
import com.ralverix.hubextend.client.gts.GtsListingDetailScreen;
import com.ralverix.hubextend.client.gts.MyAuctionsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererMixin {

    @Inject(method = "method_57796", at = @At("HEAD"), cancellable = true)
    private void cancelBlurForCosmeticScreen(float delta, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();

        // Adding a class to this chain is all it takes to skip method_57796 for that screen.
        // Subclasses of listed screens also match, because instanceof follows the type hierarchy.
        if (mc.field_1755 instanceof CosmeticScreen
                || mc.field_1755 instanceof CollectionDetailScreen
                || mc.field_1755 instanceof CollectionsMenuScreen
                || mc.field_1755 instanceof CollectionsModeSelectScreen
                || mc.field_1755 instanceof DungeonExpeditionsScreen
                || mc.field_1755 instanceof AuctionHouseScreen
                || mc.field_1755 instanceof GtsListingDetailScreen
                || mc.field_1755 instanceof ClaimMapScreen
                || mc.field_1755 instanceof MyAuctionsScreen
                || mc.field_1755 instanceof ClaimSalesScreen) {
            // Cancelling at HEAD skips the whole method for this one call. The check is repeated
            // on every call, so closing the screen restores normal behaviour.
            ci.cancel();
        }
    }
}
