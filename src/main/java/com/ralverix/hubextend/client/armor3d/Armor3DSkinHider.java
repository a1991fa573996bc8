/*
 * Hides parts of a player model when an armor slot holds an item that a custom entry replaces. For
 * each of four armor slots it keys the stack by item registry id and custom model data, looks up
 * the entry, and sets visibility flags to false on the matching model parts. It only ever sets
 * flags to false and never back to true.
 */
package com.ralverix.hubextend.client.armor3d;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Oculta las partes del vanilla que el modelo custom REEMPLAZA. El flag se lee POR ENTRADA
 * (Armor3DModels.hideLayer / .hideSkin). Oculta y NO restaura.
 */
@Environment(EnvType.CLIENT)
public final class Armor3DSkinHider {

    private static final class_1304[] ARMOR_SLOTS =
            {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    private Armor3DSkinHider() {
    }

    /** Oculta las partes vanilla reemplazadas por cada equipo del jugador en este frame. */
    public static void apply(class_742 player, class_591<?> model) {
        // En primera persona del jugador local no se oculta nada.
        class_310 mc = class_310.method_1551();
        if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034()) {
            return;
        }
        for (class_1304 slot : ARMOR_SLOTS) {
            // Slots with an empty stack or no custom model data component have no entry key and
            // are skipped.
            class_1799 stack = player.method_6118(slot);
            if (stack.method_7960()) {
                continue;
            }
            class_9280 cmd = stack.method_57824(class_9334.field_49637);
            if (cmd == null) {
                continue;
            }
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            Armor3DModels.Entry entry = Armor3DModels.lookup(itemId, cmd.comp_2382(), slot);
            // The entry must exist, be marked as a replacement, request some hiding, and have a
            // loaded model; otherwise vanilla parts stay visible.
            if (entry == null || !entry.replace()
                    || (!entry.hideLayer() && !entry.hideSkin())
                    || Armor3DModels.model(entry.model()) == null) {
                continue;
            }
            // Either flag hides the overlay group, but only hideSkin also hides the base group, so
            // hideSkin alone hides both.
            hide(model, slot, entry.hideLayer() || entry.hideSkin(), entry.hideSkin());
        }
    }

    /**
     * Only the first three slots of ARMOR_SLOTS map to part groups; the fourth slot, like any
     * other, reaches the default branch and hides nothing.
     */
    private static void hide(class_591<?> m, class_1304 slot, boolean overlay, boolean base) {
        switch (slot) {
            case field_6169 -> {
                if (overlay) m.field_3394.field_3665 = false;
                if (base) m.field_3398.field_3665 = false;
            }
            case field_6174 -> {
                if (overlay) {
                    m.field_3483.field_3665 = false;
                    m.field_3486.field_3665 = false;
                    m.field_3484.field_3665 = false;
                }
                if (base) {
                    m.field_3391.field_3665 = false;
                    m.field_3401.field_3665 = false;
                    m.field_27433.field_3665 = false;
                }
            }
            case field_6172 -> {
                if (overlay) {
                    m.field_3479.field_3665 = false;
                    m.field_3482.field_3665 = false;
                }
                if (base) {
                    m.field_3392.field_3665 = false;
                    m.field_3397.field_3665 = false;
                }
            }
            default -> {
            }
        }
    }
}
