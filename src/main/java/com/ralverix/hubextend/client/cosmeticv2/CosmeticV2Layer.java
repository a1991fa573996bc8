/*
 * Draws the item in one cosmetic slot on the player each frame. If the stack carries custom model
 * data that matches an Armor3DModels hand entry with a loaded model, Armor3DRenderer draws it.
 * Otherwise, or if that render throws, the stack is drawn as a flat item attached to a model part
 * and posed by ClientCosmeticsV2.transformFor. Static counters track constructions and draw
 * attempts for the client debug command.
 */
package com.ralverix.hubextend.client.cosmeticv2;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DRenderer;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Transform;

import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Renders one CosmeticsV2 slot as a player render layer. The transform is read
 * at render time from {@link ClientCosmeticsV2}.
 */
@Environment(EnvType.CLIENT)
public class CosmeticV2Layer extends class_3887<class_742, class_591<class_742>> {

    /**
     * These counters are shared by all instances: CREATED goes up once per construction, DRAWN
     * once per draw attempt.
     */
    public static final AtomicInteger CREATED = new AtomicInteger();
    public static final AtomicInteger DRAWN = new AtomicInteger();

    /**
     * The slot is fixed at construction, so each drawn slot needs its own instance.
     */
    private final CosmeticV2Slot slot;

    public CosmeticV2Layer(class_3883<class_742, class_591<class_742>> parent,
            CosmeticV2Slot slot) {
        super(parent);
        this.slot = slot;
        CREATED.incrementAndGet();
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffer, int light, class_742 player,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Nothing is drawn while method_5767 is true or this slot is empty.
        if (player.method_5767()) {
            return;
        }
        class_1799 stack = ClientCosmeticsV2.equipped(player.method_5667(), slot);
        if (stack.method_7960()) {
            return;
        }

        // modelo 3D por custom model data: lo dibuja Armor3DRenderer
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        // Without custom model data, the 3D lookup is skipped and the flat item render below is
        // used.
        if (cmd != null) {
            Armor3DModels.Entry entry3d = Armor3DModels
                    .lookupHand(class_7923.field_41178.method_10221(stack.method_7909()).toString(), cmd.comp_2382());
            if (entry3d != null) {
                Armor3DModels.Model model3d = Armor3DModels.model(entry3d.model());
                if (model3d != null) {
                    try {
                        // DRAWN is counted before the 3D render, so a frame where that render
                        // throws and the flat fallback then draws adds 2.
                        DRAWN.incrementAndGet();
                        Armor3DRenderer.render(poseStack, buffer, light, player, method_17165(),
                                model3d, "back", partialTicks, entry3d);
                        return;
                    } catch (Throwable ignored) {
                        // falls back to the flat item render below
                        Armor3DModels.FAILED.incrementAndGet();
                    }
                }
            }
        }

        // The flat path resolves its pose per frame, so per-player, override and default
        // transforms apply in transformFor's order.
        CosmeticV2Transform t = ClientCosmeticsV2.transformFor(player.method_5667(), slot, stack);
        DRAWN.incrementAndGet();
        poseStack.method_22903();
        // WINGS attaches to field_3398 and every other slot to field_3391, so the offsets and
        // rotations below are in that part's space.
        if (slot == CosmeticV2Slot.WINGS) {
            method_17165().field_3398.method_22703(poseStack);
        } else {
            method_17165().field_3391.method_22703(poseStack);
        }
        // y is negated, so a positive t.y moves against the part's y axis; the rotations apply Z,
        // then Y, then X, followed by a uniform scale.
        poseStack.method_46416(t.x(), -t.y(), t.z());
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(t.rotZ()));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(t.rotY()));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(t.rotX()));
        poseStack.method_22905(t.scale(), t.scale(), t.scale());
        class_310.method_1551().method_1480().method_23178(stack, class_811.field_4319, light,
                class_4608.field_21444, poseStack, buffer, player.method_37908(), player.method_5628());
        poseStack.method_22909();
    }
}
