/*
 * Pushes shader fog far out of view while a duel scene is active. It runs after the injected
 * static method of class_758 has finished and overwrites the fog start and end that method set;
 * outside a duel nothing changes.
 */
package com.ralverix.hubextend.client.mixins;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.client.duel.DuelScene;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public abstract class DuelSceneFogMixin {

    @Inject(method = "method_3211", at = @At("TAIL"), require = 0)
    private static void hubextend$duelNoFog(CallbackInfo ci) {
        if (!DuelScene.active()) return;
        // Setting start to 100,000 and end to 200,000 places the whole fog band far beyond normal
        // view distance. This has to happen at TAIL, after the original has written its own
        // values.
        RenderSystem.setShaderFogStart(100_000F);
        RenderSystem.setShaderFogEnd(200_000F);
    }
}
