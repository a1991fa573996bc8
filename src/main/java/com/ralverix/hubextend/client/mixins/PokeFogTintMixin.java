/*
 * Recolours the static fog color fields of class_758 after method_3210 has set them, when
 * PokeMiniClient.skyTint() is above 0.001, camera.method_19334() is class_5636.field_27888, and
 * the camera entity, if a class_1309, has neither of two class_1294 effects. PokeSkyTint.fog mixes
 * the current color with strength k; the result is written back to the fields and to the clear
 * color.
 */
package com.ralverix.hubextend.client.mixins;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.client.pokeattack.PokeMiniClient;
import com.ralverix.hubextend.client.pokeattack.PokeSkyTint;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tint the fog color while the sky tint is active and the camera is not submerged. */
@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public abstract class PokeFogTintMixin {

    /**
     * These three are passed to RenderSystem.clearColor as red, green and blue, and serve as both
     * input to and output of the tint.
     */
    @Shadow private static float field_4034;
    @Shadow private static float field_4033;
    @Shadow private static float field_4032;

    @Inject(method = "method_3210", at = @At("TAIL"))
    private static void hubextend$redFog(class_4184 camera, float partialTick, class_638 level, int renderDistance, float darken, CallbackInfo ci) {
        float k = PokeMiniClient.skyTint();
        // Strengths at or below 0.001 count as off, so no color math runs once the tint has faded.
        if (k <= 0.001f || camera.method_19334() != class_5636.field_27888) return;
        if (camera.method_19331() instanceof class_1309 le
                && (le.method_6059(class_1294.field_5919) || le.method_6059(class_1294.field_38092))) return;
        float[] c = PokeSkyTint.fog(field_4034, field_4033, field_4032, k);
        field_4034 = c[0];
        field_4033 = c[1];
        field_4032 = c[2];
        // Sets the clear color from the tinted values so the clear matches the fog; alpha is fixed
        // at 0.
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0F);
    }
}
