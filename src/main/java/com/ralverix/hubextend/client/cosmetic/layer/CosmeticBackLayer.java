/*
 * Draws a player's back cosmetic item on the player model. Each call pushes the pose and applies
 * the transform of model part field_3391 through method_22703. It then applies the stored offset
 * and Z, Y, X rotations and passes the stack to the item renderer with class_811.field_4319. The
 * player held in CosmeticScreen.previewPlayer reads its state from CustomSlotStorage.getCloned.
 * Any other player reads it from CustomSlotStorage keyed by method_5667(), and only when
 * equipped() reports true. Every early return comes before the push, and each push is matched by a
 * pop on the same path.
 */
package com.ralverix.hubextend.client.cosmetic.layer;

import com.ralverix.hubextend.client.cosmetic.screen.CosmeticScreen;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotStorage;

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
import net.minecraft.class_745;
import net.minecraft.class_7833;
import net.minecraft.class_811;

@Environment(EnvType.CLIENT)
public class CosmeticBackLayer extends class_3887<class_742, class_591<class_742>> {
    public CosmeticBackLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(
            class_4587 poseStack,
            class_4597 buffer,
            int light,
            class_742 player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        //render preview player differently
        if(player == CosmeticScreen.previewPlayer) {

            // The preview path casts the player to class_745 for getCloned. A null state, a null
            // stack or an empty stack each return before the push, so no pop is needed.
            CustomSlotStorage.CosmeticState cosmeticState = CustomSlotStorage
                    .getCloned((class_745) player);
            if(cosmeticState == null) return;
            if(cosmeticState.getClientStack() == null) return;
            class_1799 stack = cosmeticState.getClientStack();
            if(stack.method_7960()) return;
            // Popped at the end of this branch, so later layers do not inherit the cosmetic's
            // transform.
            poseStack.method_22903();
            this.method_17165().field_3391.method_22703(poseStack);
            poseStack.method_46416(cosmeticState.getOffsetX(), cosmeticState.getOffsetY(), cosmeticState.getOffsetZ());
            // Rotations are applied Z, then Y, then X. Because they do not commute, changing this
            // order alters the final orientation whenever more than one angle is non-zero.
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(cosmeticState.getRotZ()));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(cosmeticState.getRotY()));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(cosmeticState.getRotX()));
            poseStack.method_22905(1f, 1f, 1f);
            class_310.method_1551().method_1480().method_23178(
                    stack,
                    class_811.field_4319,
                    light,
                    class_4608.field_21444,
                    poseStack,
                    buffer,
                    player.method_37908(),
                    player.method_5628()
            );
            poseStack.method_22909();
            // Returning here keeps the preview player off the equipped-player path below, so the
            // item is drawn once.
            return;
        }


        //render other players differently
        if (!CustomSlotStorage.equipped(player.method_5667())) return;

        // This path reads the state only after equipped() returned true for the same key.
        CustomSlotStorage.CosmeticState cosmeticState = CustomSlotStorage.get(player.method_5667());

        class_1799 stack = cosmeticState.getClientStack();
        if (stack.method_7960()) return;

        poseStack.method_22903();

        //settings for back piece
        //follow the model part's transform, then offset our item from there:
        this.method_17165().field_3391.method_22703(poseStack);
        poseStack.method_46416(cosmeticState.getOffsetX(), cosmeticState.getOffsetY(), cosmeticState.getOffsetZ());
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(cosmeticState.getRotZ()));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(cosmeticState.getRotY()));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(cosmeticState.getRotX()));
        poseStack.method_22905(1f, 1f, 1f);

        class_310.method_1551().method_1480().method_23178(
                stack,
                class_811.field_4319,
                light,
                class_4608.field_21444,
                poseStack,
                buffer,
                player.method_37908(),
                player.method_5628()
        );

        // Restores the pose pushed above, leaving the stack as it was when the layer was entered.
        poseStack.method_22909();
    }
}
