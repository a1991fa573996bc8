/*
 * Lets items that carry the class_9334.field_49637 component be drawn as 3D models by
 * Armor3DRenderer on a class_970 armor layer. At the start of method_17157 it stores the partial
 * tick for the later hooks and snapshots the pose for ClientEmotePoseCheck; at its end it draws
 * the main-hand and off-hand items as "back" models. Before each armor slot, the method_4169 hook
 * draws a matching model and, if the entry asks for it, cancels the original piece. Otherwise it
 * begins a ClientEmoteBend armor piece, which the RETURN hook ends. Render failures are counted in
 * Armor3DModels.FAILED, and only the first one is logged.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DRenderer;
import com.ralverix.hubextend.client.emote.ClientEmoteBend;
import com.ralverix.hubextend.client.emote.ClientEmotePoseCheck;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_970.class)
public abstract class HumanoidArmorLayer3DMixin<T extends class_1309, M extends class_572<T>, A extends class_572<T>>
        extends class_3887<T, M> {

    /**
     * Partial tick from the most recent start of method_17157, used by both 3D render paths below.
     * It is kept per layer instance and holds 0 until the first call.
     */
    @Unique
    private float hubextend$partialTicks;
    /**
     * Static, so across all layer instances only the first render failure is printed with a stack
     * trace; later failures are only counted.
     */
    @Unique
    private static boolean hubextend$warned;

    protected HumanoidArmorLayer3DMixin(class_3883<T, M> parent) {
        super(parent);
    }

    @Inject(method = "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"))
    private void hubextend$capturePartialTicks(class_4587 poseStack, class_4597 buffer, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo ci) {
        // Stored before anything else runs so that the slot hooks and the TAIL hook use this
        // call's value. A failing pose snapshot is swallowed so the layer still renders.
        hubextend$partialTicks = partialTicks;
        // snapshot the model pose for the emote check
        try { ClientEmotePoseCheck.snapshot(entity, this.method_17165(), partialTicks); } catch (Throwable ignored) {}
    }

    @Inject(method = "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("TAIL"))
    private void hubextend$renderHandBacks(class_4587 poseStack, class_4597 buffer, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo ci) {
        // Ends any armor piece still open before the back items are drawn, so those items are not
        // drawn inside it.
        ClientEmoteBend.endArmorPiece();
        hubextend$renderBackItem(poseStack, buffer, light, entity, entity.method_6047());
        // The off-hand stack is drawn only when it is a different object from the main-hand stack;
        // the comparison is by reference, not by contents.
        if (entity.method_6079() != entity.method_6047()) {
            hubextend$renderBackItem(poseStack, buffer, light, entity, entity.method_6079());
        }
    }

    @Unique
    private void hubextend$renderBackItem(class_4587 poseStack, class_4597 buffer, int light, T entity,
            class_1799 stack) {
        // Nothing is drawn unless the stack is non-empty and has the component, lookupHand finds
        // an entry for the item's registry id and comp_2382 value, and Armor3DModels.model returns
        // a model for that entry. Any miss returns quietly.
        if (stack.method_7960()) return;
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd == null) return;
        String item = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        Armor3DModels.Entry entry = Armor3DModels.lookupHand(item, cmd.comp_2382());
        if (entry == null) return;
        Armor3DModels.Model model = Armor3DModels.model(entry.model());
        if (model == null) return;
        try {
            Armor3DRenderer.render(poseStack, buffer, light, entity, this.method_17165(),
                    model, "back", hubextend$partialTicks, entry);
        } catch (Throwable t) {
            // A failure is counted and logged at most once while the class is loaded; for this
            // frame the item is simply not drawn.
            Armor3DModels.FAILED.incrementAndGet();
            if (!hubextend$warned) {
                hubextend$warned = true;
                System.err.println("[hubextend/armor3d] fallo renderizando back " + entry.model()
                        + ", lo omito: " + t);
                t.printStackTrace();
            }
        }
    }

    /**
     * Runs before each armor slot is drawn. vanillaDraws stays true unless a 3D model rendered
     * without error and its entry says replace(), in which case the original method is cancelled.
     */
    @Inject(method = "method_4169", at = @At("HEAD"), cancellable = true)
    private void hubextend$renderArmor3d(class_4587 poseStack, class_4597 bufferSource, T entity,
            class_1304 slot, int light, A armorModel, CallbackInfo ci) {
        // Ends any piece still open from an earlier slot before deciding for this one.
        ClientEmoteBend.endArmorPiece();
        class_1799 stack = entity.method_6118(slot);
        // An empty slot returns before any bend piece is begun, and the original method still
        // runs.
        if (stack.method_7960()) return;
        boolean vanillaDraws = true;
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd != null) {
            String item = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            Armor3DModels.Entry entry = Armor3DModels.lookup(item, cmd.comp_2382(), slot);
            Armor3DModels.Model model = entry != null ? Armor3DModels.model(entry.model()) : null;
            // A model is drawn only when both the slot entry and its model resolve; otherwise the
            // original piece draws as usual.
            if (entry != null && model != null) {
                try {
                    Armor3DRenderer.render(poseStack, bufferSource, light, entity, this.method_17165(),
                            model, entry.piece(), hubextend$partialTicks, entry);
                    // With replace() false, the 3D model is drawn in addition to the original
                    // armor piece.
                    if (entry.replace()) {
                        ci.cancel();
                        vanillaDraws = false;
                    }
                } catch (Throwable t) {
                    // Because cancel comes after the render call, a failure leaves ci uncancelled
                    // and vanillaDraws true, so the original armor is drawn in place of the 3D
                    // model.
                    Armor3DModels.FAILED.incrementAndGet();
                    if (!hubextend$warned) {
                        hubextend$warned = true;
                        System.err.println("[hubextend/armor3d] fallo renderizando " + entry.model()
                                + "/" + entry.piece() + ", vuelvo al vanilla: " + t);
                        t.printStackTrace();
                    }
                }
            }
        }
        // The bend piece is begun only when the original method will go on to draw. It is given
        // the model from method_17165, the armor model and the slot.
        if (vanillaDraws) {
            ClientEmoteBend.beginArmorPiece(this.method_17165(), armorModel, slot);
        }
    }

    /**
     * A call cancelled at HEAD never reaches RETURN, but in that case no piece was begun. When the
     * original did run, this ends the piece begun at HEAD.
     */
    @Inject(method = "method_4169", at = @At("RETURN"))
    private void hubextend$endArmorPiece(class_4587 poseStack, class_4597 bufferSource, T entity,
            class_1304 slot, int light, A armorModel, CallbackInfo ci) {
        ClientEmoteBend.endArmorPiece();
    }
}
