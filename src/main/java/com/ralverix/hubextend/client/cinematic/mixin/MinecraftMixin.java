package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;
import com.ralverix.hubextend.client.cinematic.Keys;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Key locking. While the perspective is locked, pending perspective-toggle clicks are swallowed. While keys are
 * locked, only the chat and command keys still work (opening the chat screen); every other key's pending
 * clicks, except the skip key's, are drained and vanilla key handling is skipped.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftMixin {

    @Shadow @Final public class_315 field_1690;

    @Inject(method = "method_1508", at = @At("HEAD"), cancellable = true)
    private void customanimations$lockKeys(CallbackInfo ci) {
        // The perspective lock is checked before the key lock, so toggle clicks are swallowed even
        // while other keys still work.
        if (CustomAnimationsClient.lockPerspective()) {
            while (field_1690.field_1824.method_1436()) {}
        }
        if (!CustomAnimationsClient.keysLocked()) return;
        class_310 self = (class_310) (Object) this;
        // Chat takes priority; if both keys were clicked, the command key's clicks are drained by
        // the loop below.
        if (field_1690.field_1890.method_1436()) {
            self.method_1507(new class_408(""));
        } else if (field_1690.field_1845.method_1436()) {
            self.method_1507(new class_408("/"));
        }
        // Each loop consumes clicks until none are pending, so they don't fire once the lock
        // lifts. The skip key is left alone so its clicks stay available.
        for (class_304 k : field_1690.field_1839) if (k != Keys.SKIP) while (k.method_1436()) {}
        // Vanilla key handling is skipped for the whole frame while keys are locked.
        ci.cancel();
    }
}
