package com.ralverix.customcosmetics.build;

import com.ralverix.customcosmetics.enums.CosmeticType;

import net.minecraft.class_1799;
import org.joml.Vector3f;

/**
 * One cosmetic of the config. item is the empty stack when the config names none (or an unknown
 * one); offset and rotations place a back item on the player's body.
 */
public class Cosmetic {
    public final String nameIdentifier;
    public final String displayName;
    public final CosmeticType cosmeticType;
    public final class_1799 item;
    public final Vector3f offset;
    public final Vector3f rotations;

    public Cosmetic(String nameIdentifier, String displayName, CosmeticType cosmeticType, class_1799 item,
                    Vector3f offset, Vector3f rotations) {
        this.nameIdentifier = nameIdentifier;
        this.displayName = displayName;
        this.cosmeticType = cosmeticType;
        this.item = item;
        this.offset = offset;
        this.rotations = rotations;
    }
}
