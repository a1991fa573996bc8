package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dibuja en 3D, en primera persona, los items en mano que tienen un modelo
 * registrado en Armor3DModels. Si el render falla se vuelve al item vanilla y
 * se avisa una sola vez.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class ItemInHandFP3DMixin {

    /**
     * Holds the partial tick from the latest method_22976 call, so the method_3233 hook, which
     * doesn't receive it, can pass it on.
     */
    @Unique private float hubextend$partialTicks;

    @Inject(method = "method_22976", at = @At("HEAD"))
    private void hubextend$capturePartialTicks(float partialTicks, class_4587 poseStack,
            class_4597.class_4598 buffer, class_746 player, int light, CallbackInfo ci) {
        hubextend$partialTicks = partialTicks;
    }

    /**
     * Static, so one warning is printed per run across all renderer instances.
     */
    @Unique private static boolean hubextend$fpWarned;

    @Inject(method = "method_3233", at = @At("HEAD"), cancellable = true)
    private void hubextend$fpLive(class_1309 entity, class_1799 stack, class_811 ctx, boolean leftHand,
            class_4587 poseStack, class_4597 buffer, int light, CallbackInfo ci) {
        // Only field_4321 and field_4322 are handled here. Every other context, including those
        // ItemInHandLayer3DMixin replaces, keeps vanilla.
        if (ctx != class_811.field_4321 && ctx != class_811.field_4322) {
            return;
        }
        if (stack.method_7960()) {
            return;
        }
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd == null) {
            return;
        }
        // The lookup key is the registry id string plus the comp_2382 value. A stack without the
        // component never gets this far.
        String item = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        Armor3DModels.Entry entry = Armor3DModels.lookupHeld(item, cmd.comp_2382());
        if (entry == null) {
            return;
        }
        Armor3DModels.Model model = Armor3DModels.model(entry.model());
        if (model == null) {
            return;
        }

        // Pushed before the try, and each branch pops once, so a render that throws still leaves
        // the stack balanced.
        poseStack.method_22903();
        try {
            Armor3DRenderer.renderHeldFP(poseStack, buffer, light, entity, model, entry, hubextend$partialTicks, leftHand);
            poseStack.method_22909();
            // Cancelled only on success. On failure the vanilla item is drawn instead.
            ci.cancel();
        } catch (Throwable t) {
            poseStack.method_22909();
            // Counts every failure, even after the warning has already been printed.
            Armor3DModels.FAILED.incrementAndGet();
            if (!hubextend$fpWarned) {
                hubextend$fpWarned = true;
                System.err.println("[hubextend/armor3d] fallo en primera persona viva " + entry.model()
                        + ", vuelvo al item vanilla: " + t);
                t.printStackTrace();
            }
        }
    }
}
