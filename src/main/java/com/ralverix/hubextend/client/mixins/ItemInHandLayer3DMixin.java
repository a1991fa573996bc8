package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DRenderer;
import com.ralverix.hubextend.client.emote.ClientEmoteHands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3881;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dibuja en 3D, en tercera persona, los items en mano que tienen un modelo
 * registrado en Armor3DModels, y deja que los emotes tomen el render de las
 * manos. Si el render falla se vuelve al item vanilla y se avisa una sola vez.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public abstract class ItemInHandLayer3DMixin<T extends class_1309, M extends class_583<T> & class_3881> extends class_3887<T, M> {

    /**
     * Set at the top of method_17162 and read by the method_4192 hook during the same layer
     * render, which has no partial-tick parameter.
     */
    @Unique private float hubextend$partialTicks;

    /**
     * Present only because the mixin extends class_3887; the mixin class itself is never
     * instantiated.
     */
    protected ItemInHandLayer3DMixin(class_3883<T, M> parent) {
        super(parent);
    }

    /**
     * Shadowed so the emote callback can call the real per-hand render. That call still passes
     * through the 3D hook below.
     */
    @Shadow
    protected abstract void method_4192(class_1309 entity, class_1799 stack, class_811 transform, class_1306 arm,
            class_4587 poseStack, class_4597 buffer, int light);

    /**
     * The full descriptor pins the overload with these parameters; a different signature would not
     * match.
     */
    @Inject(method = "method_17162(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void hubextend$captureRenderCtx(class_4587 poseStack, class_4597 buffer, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo ci) {
        // Stored before the emote check, so hands drawn through the callback also see the current
        // value.
        hubextend$partialTicks = partialTicks;
        // si el emote dibuja las manos por su cuenta, se salta la capa vanilla
        if (ClientEmoteHands.render(entity, poseStack, (stack, transform, arm) ->
                this.method_4192(entity, stack, transform, arm, poseStack, buffer, light))) {
            ci.cancel();
        }
    }

    @Unique private static boolean hubextend$heldWarned;

    @Inject(method = "method_4192", at = @At("HEAD"), cancellable = true)
    private void hubextend$renderHeld3d(class_1309 entity, class_1799 stack, class_811 transform, class_1306 arm,
            class_4587 poseStack, class_4597 buffer, int light, CallbackInfo ci) {
        if (stack.method_7960()) {
            return;
        }
        // Only field_4320 and field_4323 are replaced; any other transform falls back to vanilla.
        if (transform != class_811.field_4320 && transform != class_811.field_4323) {
            return;
        }
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd == null) {
            return;
        }
        String item = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        Armor3DModels.Entry entry = Armor3DModels.lookupHeld(item, cmd.comp_2382());
        if (entry == null) {
            return;
        }
        Armor3DModels.Model model = Armor3DModels.model(entry.model());
        if (model == null) {
            return;
        }

        poseStack.method_22903();
        try {
            // se coloca en la mano como hace vanilla y se aplica el desplazamiento del emote
            (method_17165()).method_2803(arm, poseStack);
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
            boolean left = arm == class_1306.field_6182;
            // For a right hand this translates by (0.0625, 0.125, -0.625). field_6182 flips x to
            // -0.0625.
            poseStack.method_46416((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
            ClientEmoteHands.applyOffset(poseStack);
            Armor3DRenderer.renderHeld(poseStack, buffer, light, entity, model, entry, hubextend$partialTicks, left);
            // Each branch pops once, matching the push above, whether the render succeeds or
            // throws.
            poseStack.method_22909();
            ci.cancel();
        } catch (Throwable t) {
            poseStack.method_22909();
            // Counts all failures, while the warning is printed only once per run.
            Armor3DModels.FAILED.incrementAndGet();
            if (!hubextend$heldWarned) {
                hubextend$heldWarned = true;
                System.err.println("[hubextend/armor3d] fallo en arma viva " + entry.model()
                        + ", vuelvo al item vanilla: " + t);
                t.printStackTrace();
            }
        }
    }
}
