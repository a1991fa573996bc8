/*
 * Before class_989's method_4192 runs, swaps its first class_1799 argument for a matching equipped
 * cosmetic. The held stack's item class maps to a CosmeticType: sword, axe, pickaxe or shovel. The
 * entity's method_5667 value is the key into CustomSlotStorage.COSMETICS_EQUIPPED. The first
 * CosmeticState whose client stack maps to the same type replaces the argument. Any other stack
 * passes through unchanged.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.customcosmetics.enums.CosmeticType;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotStorage;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1821;
import net.minecraft.class_1829;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public class ItemInHandLayerMixin {

    /**
     * With ordinal 0 and argsOnly, this targets the first class_1799 parameter, and the returned
     * value becomes that parameter for the rest of the method.
     */
    @ModifyVariable(
            method = "method_4192",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private class_1799 replaceRenderedItem(class_1799 original, class_1309 entity) {
        CosmeticType currentType = resolveWeaponType(original);
        // Empty stacks and items outside the four classes stop here, so they are never replaced.
        if (currentType == null) return original;

        // An entity with no map entry gets a fresh empty list, which is not stored, so the loop
        // does nothing and the original is kept.
        List<CustomSlotStorage.CosmeticState> listCosmetics =
                CustomSlotStorage.COSMETICS_EQUIPPED.getOrDefault(
                        entity.method_5667(), new ArrayList<>()
                );

        // List order settles ties: with two sword cosmetics equipped, the earlier one is drawn.
        for (CustomSlotStorage.CosmeticState state : listCosmetics) {
            class_1799 cosmeticStack = state.getClientStack();
            CosmeticType cosmeticType = resolveWeaponType(cosmeticStack);
            if (cosmeticType == currentType) {
                return cosmeticStack;
            }
        }

        return original;
    }

    @Unique
    private CosmeticType resolveWeaponType(class_1799 stack) {
        // An empty stack yields null. For the held stack this means no replacement; for a cosmetic
        // stack it means it can never match.
        if (stack.method_7960()) {
            return null;
        }

        if (stack.method_7909() instanceof class_1829)
            return CosmeticType.SWORD;
        if (stack.method_7909() instanceof class_1743)
            return CosmeticType.AXE;
        if (stack.method_7909() instanceof class_1810)
            return CosmeticType.PICKAXE;
        if (stack.method_7909() instanceof class_1821)
            return CosmeticType.SHOVEL;

        return null;
    }
}
