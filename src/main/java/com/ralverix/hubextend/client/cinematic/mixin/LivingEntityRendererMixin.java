/*
 * Hooks three points of the living-entity renderer's render method and passes each to
 * CustomAnimationsClient: its start, the moment right after the model's setAngles call, and its
 * return. The start and return hooks bracket every entity's render, so whatever beginEntityRender
 * sets up for an entity is closed by endEntityRender on the same pass.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The living-entity render hooks: the self-third-person latch, the posed head capture and the latch's end. */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    /**
     * HEAD runs before the render pushes any transform of its own, so the client gets the pose
     * stack exactly as the caller passed it.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"))
    private void customanimations$begin(class_1309 entity, float yaw, float partialTick, class_4587 poseStack,
                                        class_4597 buffers, int light, CallbackInfo ci) {
        // The cast through Object hands over this mixin instance as the renderer it is merged
        // into.
        CustomAnimationsClient.beginEntityRender((class_922<?, ?>) (Object) this, entity, poseStack, partialTick);
    }

    /** Right after the model's setAngles, so the head part holds this frame's pose. */
    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_583;method_2819(Lnet/minecraft/class_1297;FFFFF)V",
                    shift = At.Shift.AFTER))
    private void customanimations$afterSetupAnim(class_1309 entity, float yaw, float partialTick, class_4587 poseStack,
                                                 class_4597 buffers, int light, CallbackInfo ci) {
        CustomAnimationsClient.afterSetupAnim((class_922<?, ?>) (Object) this, entity, poseStack, partialTick);
    }

    /**
     * RETURN fires only on a normal return; a render that throws skips this hook, so
     * endEntityRender is not called for that entity.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("RETURN"))
    private void customanimations$end(class_1309 entity, float yaw, float partialTick, class_4587 poseStack,
                                      class_4597 buffers, int light, CallbackInfo ci) {
        CustomAnimationsClient.endEntityRender(entity);
    }
}
