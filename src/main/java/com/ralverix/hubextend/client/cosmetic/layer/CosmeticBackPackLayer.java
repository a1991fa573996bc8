/*
 * Draws a player's backpack cosmetic with the same structure as the back layer, but using
 * CustomSlotBackPackStorage. The offset still comes from the stored state, while the rotation is
 * fixed at 180 degrees Z, 0 Y and 5 X whatever angles the state holds. The preview player uses the
 * cloned state from getCloned. Other players are drawn only when equipped() reports true for their
 * method_5667() key. Each path pushes the pose once and pops it once, and all early returns happen
 * before the push.
 */
package com.ralverix.hubextend.client.cosmetic.layer;

import com.ralverix.hubextend.client.cosmetic.screen.CosmeticScreen;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotBackPackStorage;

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
public class CosmeticBackPackLayer extends class_3887<class_742, class_591<class_742>> {

    public CosmeticBackPackLayer(class_3883<class_742, class_591<class_742>> parent) {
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
            float headPitch) {

        //render differently if preview player
        if(player == CosmeticScreen.previewPlayer) {
            // A null state, a null stack or an empty stack each return before the push, so the
            // pose stack stays balanced.
            CustomSlotBackPackStorage.CosmeticState cosmeticState = CustomSlotBackPackStorage
                    .getCloned((class_745) player);
            if (cosmeticState == null) return;
            if (cosmeticState.getClientStack() == null) return;

            class_1799 stack = cosmeticState.getClientStack();
            if (stack.method_7960()) return;

            poseStack.method_22903();

            // Follows model part field_3391 first, so the offset below is measured in that part's
            // frame rather than the player's root frame.
            this.method_17165().field_3391.method_22703(poseStack);
            poseStack.method_46416(cosmeticState.getOffsetX(), cosmeticState.getOffsetY(), cosmeticState.getOffsetZ());

            //fixed rotation for the backpack item
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(180));
            // The same fixed angles are used on both paths, so the preview matches how other
            // players appear regardless of the stored rotation values.
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(0));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(5));
            poseStack.method_22905(1f, 1f, 1f);

            class_310.method_1551().method_1480().method_23178(stack, class_811.field_4319, light, class_4608.field_21444, poseStack, buffer, player.method_37908(), player.method_5628());
            poseStack.method_22909();
            // Returning here keeps the preview player from being drawn again by the
            // equipped-player path.
            return;
        }

        // Players without an equipped backpack return before any state lookup or pose change.
        if(!CustomSlotBackPackStorage.equipped(player.method_5667())) return;

        CustomSlotBackPackStorage.CosmeticState cosmeticState = CustomSlotBackPackStorage.get(player.method_5667());

        class_1799 stack = cosmeticState.getClientStack();
        if (stack.method_7960()) return;

        poseStack.method_22903();

        //settings for back piece
        this.method_17165().field_3391.method_22703(poseStack);
        // Only the offset is taken from the stored state here; the rotation that follows is the
        // fixed one.
        poseStack.method_46416(cosmeticState.getOffsetX(), cosmeticState.getOffsetY(), cosmeticState.getOffsetZ());

        //fixed rotation for the backpack item
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(0));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(5));
        poseStack.method_22905(1f, 1f, 1f);

        class_310.method_1551().method_1480().method_23178(stack, class_811.field_4319, light, class_4608.field_21444, poseStack, buffer, player.method_37908(), player.method_5628());
        // Matches the push above, so later render layers see the original pose.
        poseStack.method_22909();
    }
}
