package com.ralverix.hubextend.cosmeticv2;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

/**
 * Menu-coffre 9×1 : les 3 premières cases sont les cosmétiques équipés
 * (ailes / sac / ballon), les 6 autres du verre noir verrouillé ; puis
 * l'inventaire du joueur 3×9 et sa hotbar.
 *
 * Les cases équipées n'acceptent que les items autorisés pour leur slot,
 * à la main comme au shift-clic. Chaque changement est persisté
 * immédiatement (onCosmeticsChanged → CosmeticV2Manager.setEquipped →
 * save DB + broadcast).
 */
public class CosmeticV2Menu extends class_1703 {

    /**
     * These indices are positions in the chest container and line up with SLOT_ORDER.
     */
    public static final int SLOT_WINGS = 0;
    public static final int SLOT_BACKPACK = 1;
    public static final int SLOT_BALLOON = 2;
    public static final int COSMETIC_SLOTS = 3;

    /** Titre de la fenêtre. */
    public static final String TITLE = "Cosmetics";

    /** Espace zéro-largeur (U+200B) ajouté en fin de titre quand HubClient est détecté. */
    public static final String MARKER = "\u200B";

    /**
     * One chest row. Menu slot indices are 0..8 for the chest, 9..35 for the main inventory and
     * 36..44 for the hotbar.
     */
    private static final int SIZE = 9;

    private final class_1277 cosmetics;
    private final class_1657 player;

    /** Dernier état persisté/diffusé par slot — détecte les vrais changements. */
    private final class_1799[] lastPersisted = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};

    public CosmeticV2Menu(int syncId, class_1661 playerInventory,
                          class_1799 wings, class_1799 backpack, class_1799 balloon) {
        super(class_3917.field_18664, syncId);
        this.player = playerInventory.field_7546;

        this.cosmetics = new class_1277(SIZE);
        cosmetics.method_5447(SLOT_WINGS, wings.method_7972());
        cosmetics.method_5447(SLOT_BACKPACK, backpack.method_7972());
        cosmetics.method_5447(SLOT_BALLOON, balloon.method_7972());
        // The baseline uses separate copies, so edits in the container cannot change it.
        lastPersisted[SLOT_WINGS] = wings.method_7972();
        lastPersisted[SLOT_BACKPACK] = backpack.method_7972();
        lastPersisted[SLOT_BALLOON] = balloon.method_7972();

        // Same x as the fillers' 8 + col * 18: columns 0, 1 and 2 give 8, 26 and 44.
        method_7621(new CosmeticSlot(cosmetics, SLOT_WINGS, 8, 18, CosmeticV2Slot.WINGS));
        method_7621(new CosmeticSlot(cosmetics, SLOT_BACKPACK, 26, 18, CosmeticV2Slot.BACKPACK));
        method_7621(new CosmeticSlot(cosmetics, SLOT_BALLOON, 44, 18, CosmeticV2Slot.BALLOON));
        for (int col = COSMETIC_SLOTS; col < SIZE; col++) {
            cosmetics.method_5447(col, filler());
            method_7621(new LockedSlot(cosmetics, col, 8 + col * 18, 18));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows 0..2 map to inventory indices 9..35 at y 49, 67 and 85, e.g. row 1, col 2 →
                // index 20.
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 49 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 107));
        }

        // Persistance à chaque modification de l'inventaire du coffre.
        cosmetics.method_5489(container -> onCosmeticsChanged());
    }

    private static class_1799 filler() {
        class_1799 pane = new class_1799(class_1802.field_8871);
        pane.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        return pane;
    }

    private static final CosmeticV2Slot[] SLOT_ORDER = {
            CosmeticV2Slot.WINGS, CosmeticV2Slot.BACKPACK, CosmeticV2Slot.BALLOON
    };

    /** L'inventaire du coffre a changé : propager les slots réellement modifiés. */
    private void onCosmeticsChanged() {
        // Only the server-side menu instance persists. The client-side one does nothing here.
        if (!(player instanceof class_3222 serverPlayer)) return;
        for (int i = 0; i < COSMETIC_SLOTS; i++) {
            class_1799 now = cosmetics.method_5438(i);
            if (class_1799.method_7973(now, lastPersisted[i])) continue;
            // The baseline is updated before setEquipped, so each change produces one save and
            // broadcast.
            lastPersisted[i] = now.method_7972();
            // Copie défensive : le manager conserve le stack hors du menu.
            CosmeticV2Manager.setEquipped(serverPlayer, SLOT_ORDER[i], now.method_7972());
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // The index is a menu slot index (0..44), not a container index.
        class_1735 slot = this.field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        // Les slots-filler verrouillés sont inertes (aucun déplacement possible).
        if (index >= COSMETIC_SLOTS && index < SIZE) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        if (index < COSMETIC_SLOTS) {
            // Cosmétique équipé → inventaire du joueur (hotbar en priorité).
            // Plein = refus.
            if (!method_7616(stack, SIZE, this.field_7761.size(), true)) return class_1799.field_8037;
        } else if (!method_7616(stack, 0, COSMETIC_SLOTS, false)) {
            // Inventaire → slot équipé compatible ; incompatible = refus.
            return class_1799.field_8037;
        }
        // Setting EMPTY explicitly notifies the container, which triggers persistence.
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        else slot.method_7668();
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // The menu stays valid for as long as it is open.
        return true;
    }

    /** Case purement décorative : rien n'y entre ni n'en sort. */
    private static class LockedSlot extends class_1735 {
        LockedSlot(class_1277 container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return false;
        }

        @Override
        public boolean method_7674(class_1657 player) {
            return false;
        }
    }

    /** Case de cosmétique : accepte uniquement les items autorisés pour son slot. */
    private static class CosmeticSlot extends class_1735 {
        private final CosmeticV2Slot type;

        CosmeticSlot(class_1277 container, int index, int x, int y, CosmeticV2Slot type) {
            super(container, index, x, y);
            this.type = type;
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return CosmeticV2Config.allowed(type, stack);
        }

        @Override
        public int method_7675() {
            // An equipped cosmetic is always a single item.
            return 1;
        }
    }
}
