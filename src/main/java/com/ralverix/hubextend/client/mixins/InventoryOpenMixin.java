package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.inventory.CustomInventoryScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sustituye la pantalla de inventario vanilla por una CustomInventoryScreen.
 * Se compara la clase exacta (==), asi que las subclases no se ven afectadas.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class InventoryOpenMixin {

    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void hubextend$customInventory(class_437 screen, CallbackInfo ci) {
        // Null and every subclass of class_490 pass through to vanilla unchanged.
        if (screen == null || screen.getClass() != class_490.class) {
            return;
        }
        class_310 mc = (class_310) (Object) this;
        // With no local player there is nothing to build the custom screen from, so vanilla opens
        // the screen.
        if (mc.field_1724 == null) {
            return;
        }

        // Cancel first, then reopen. The nested call re-enters this hook with a
        // CustomInventoryScreen, which fails the exact-class check, so it does not recurse.
        ci.cancel();
        mc.method_1507(new CustomInventoryScreen(mc.field_1724));
    }
}
