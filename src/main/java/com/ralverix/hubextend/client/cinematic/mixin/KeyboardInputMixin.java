package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;
import com.ralverix.hubextend.client.cinematic.LocalDriver;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lock the local player's movement inputs while input is locked: after vanilla has read the keyboard, zero the
 * impulses and clear every direction and jump flag. Sneak is taken from LocalDriver.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class KeyboardInputMixin {

    /**
     * Runs at TAIL so vanilla's keyboard read is overwritten; any earlier injection point would
     * see it reassigned.
     */
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void customanimations$lockMove(boolean pressed, float speedMultiplier, CallbackInfo ci) {
        // When input isn't locked, vanilla's values pass through unchanged.
        if (!CustomAnimationsClient.inputLocked()) return;
        class_744 in = (class_744) (Object) this;
        in.field_3905 = 0f;
        in.field_3907 = 0f;
        in.field_3910 = false; // forward
        in.field_3909 = false; // backward
        in.field_3908 = false; // left
        in.field_3906 = false; // right
        in.field_3904 = false; // jump
        // Sneak is not cleared but taken from LocalDriver, so the driven player can still crouch
        // while the keys are ignored.
        in.field_3903 = LocalDriver.wantsSneak(); // sneak
    }
}
