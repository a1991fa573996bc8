package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.cosmeticv2.CosmeticsV2Screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1707;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Cosméticos v2 — punto de entrada. Un cofre genérico cuyo título lleva la marca de
 * {@link CosmeticsV2Screen} se abre como esa pantalla, con el mismo contenedor. Los
 * títulos sin la marca siguen como cofre vanilla.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class CosmeticsV2ScreenMixin {

    /**
     * Swaps the argument before method_1507 uses it, so a marked chest never shows as vanilla.
     */
    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 hubextend$cosmeticsV2Screen(class_437 screen) {
        try {
            if (!(screen instanceof class_476 chest)) return screen;
            if (!CosmeticsV2Screen.isOurs(chest.method_25440())) return screen; // cofre vanilla intacto

            class_310 mc = (class_310) (Object) this;
            // Without a player there is no inventory to pass, so the vanilla screen is kept.
            if (mc.field_1724 == null) return screen;
            // A failing class_1707 cast ends in the catch below, which falls back to the vanilla
            // chest.
            return new CosmeticsV2Screen((class_1707) chest.method_17577(), mc.field_1724.method_31548(), chest.method_25440());
        } catch (Throwable t) {
            System.err.println("[HubExtend] No se pudo abrir la pantalla de cosmeticos: " + t.getMessage());
            return screen; // ante un error se abre el cofre normal
        }
    }
}
