package com.ralverix.customcosmetics.utils;

import com.ralverix.customcosmetics.build.Cosmetic;
import com.ralverix.customcosmetics.enums.CosmeticType;
import com.ralverix.customcosmetics.packet.CosmeticBackPackSyncPacket;
import com.ralverix.customcosmetics.packet.CosmeticSyncPacket;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_8710;

/**
 * A cosmetic a player wears, or, with shown false, one just taken off.
 */
public class CosmeticDisplay {

    private final UUID owner;
    private final Cosmetic cosmetic;
    private final boolean shown;

    public CosmeticDisplay(UUID owner, Cosmetic cosmetic, boolean shown) {
        this.owner = owner;
        this.cosmetic = cosmetic;
        this.shown = shown;
    }

    public UUID getOwner() {
        return owner;
    }

    public Cosmetic getCosmetic() {
        return cosmetic;
    }

    /**
     * The sync of a back item (WINGS or BACKPACK) for the clients, with the rotation and scale the
     * join sync uses; one taken off goes with an empty stack.
     */
    public class_8710 syncPacket() {
        class_1799 stack = shown ? cosmetic.item : class_1799.field_8037;
        if (cosmetic.cosmeticType == CosmeticType.WINGS) {
            return new CosmeticSyncPacket(owner, shown, stack, cosmetic.offset.x, cosmetic.offset.y, cosmetic.offset.z, 5, 0, 180, 1);
        }
        return new CosmeticBackPackSyncPacket(owner, shown, stack, cosmetic.offset.x, cosmetic.offset.y, cosmetic.offset.z, 5, 0, 180, 1);
    }
}
