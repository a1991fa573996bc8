/*
 * Runs after each call of class_3244's method_12052 and, when the class_2879 packet's hand is
 * class_1268.field_5808, passes that listener's player to SittingCommand.throwOffRider.
 */
package com.ralverix.hubextend.mixins;

import com.ralverix.hubextend.commands.SittingCommand;

import net.minecraft.class_1268;
import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class ServerGamePacketListenerMixin {

    @Shadow
    public class_3222 field_14140;          // ServerPlayer

    /**
     * TAIL injects just before the handler returns, so throwOffRider runs only after the handler's
     * own code has finished.
     */
    @Inject(method = "method_12052", at = @At("TAIL"))
    private void hubextend$onSwing(class_2879 packet, CallbackInfo ci) {
        // only main-hand swings throw off the rider
        if (packet.method_12512() != class_1268.field_5808) return;
        SittingCommand.throwOffRider(field_14140);
    }
}
