package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_916;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dibuja en 3D los items dropeados que tienen un modelo registrado en
 * Armor3DModels. Si el render falla se vuelve al icono vanilla y se avisa una
 * sola vez.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_916.class)
public abstract class ItemEntity3DMixin {

    /**
     * Static, so one warning is printed per run for all dropped items, not one per entity.
     */
    @Unique private static boolean hubextend$groundWarned;

    @Inject(method = "method_3996", at = @At("HEAD"), cancellable = true)
    private void hubextend$groundLive(class_1542 entity, float entityYaw, float partialTicks,
            class_4587 poseStack, class_4597 buffer, int light, CallbackInfo ci) {
        // Each check below returns early and leaves vanilla in charge. Only a stack with the
        // component, a registered ground entry and a loaded model is taken over.
        class_1799 stack = entity.method_6983();
        if (stack.method_7960()) {
            return;
        }
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd == null) {
            return;
        }
        String item = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        Armor3DModels.Entry entry = Armor3DModels.lookupGround(item, cmd.comp_2382());
        if (entry == null) {
            return;
        }
        Armor3DModels.Model model = Armor3DModels.model(entry.model());
        if (model == null) {
            return;
        }

        // Pushed before the try, and each branch pops exactly once, so the stack stays balanced on
        // success and on failure.
        poseStack.method_22903();
        try {
            // flotacion y giro del item dropeado
            float age = entity.method_6985() + partialTicks;
            // The call result is scaled by 0.1 and lifted by 0.1, so a result in [-1, 1] gives an
            // offset from 0.0 to 0.2.
            float bob = class_3532.method_15374((age / 10.0F) + entity.field_7203) * 0.1F + 0.1F;
            poseStack.method_46416(0.0F, bob, 0.0F);
            poseStack.method_22907(class_7833.field_40716.rotation(entity.method_27314(partialTicks)));
            Armor3DRenderer.renderGround(poseStack, buffer, light, age, model, entry);
            poseStack.method_22909();
            // Cancelled only after a successful render. If the render throws, the vanilla icon is
            // still drawn this frame.
            ci.cancel();
        } catch (Throwable t) {
            poseStack.method_22909();
            // FAILED counts every failure, including those after the one-time warning.
            Armor3DModels.FAILED.incrementAndGet();
            if (!hubextend$groundWarned) {
                hubextend$groundWarned = true;
                System.err.println("[hubextend/armor3d] fallo en item dropeado vivo " + entry.model()
                        + ", vuelvo al icono vanilla: " + t);
                t.printStackTrace();
            }
        }
    }
}
