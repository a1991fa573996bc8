// Stand-in for Minecraft's PlayerEntity (class_1657): a living entity with a game profile, an
// inventory, abilities and a screen handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    protected static final class_2940<Byte> field_7518 = new class_2940<>(17); // PLAYER_MODEL_PARTS
    protected static final class_2940<Byte> field_7488 = new class_2940<>(18); // MAIN_ARM
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    public class_1703 field_7498 = new class_1703(null, 0) { // playerScreenHandler
        @Override
        public class_1799 method_7601(class_1657 player, int index) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    };
    public class_1703 field_7512 = field_7498; // currentScreenHandler
    private boolean spectator;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { // getGameProfile
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public String method_5820() {
        return profile.getName();
    }

    public class_1661 method_31548() { // getInventory
        return inventory;
    }

    public class_1656 method_31549() { // getAbilities
        return abilities;
    }

    /** isPartVisible(part): every part of the stand-in's players is shown. */
    public boolean method_7348(class_1664 part) {
        return true;
    }

    @Override
    public boolean method_7325() { // isSpectator
        return spectator;
    }

    /** Puts the player in or out of spectator mode (stand-in host use). */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        if (slot == class_1304.field_6173) return inventory.method_7391();
        return super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) inventory.method_5447(inventory.field_7545, stack);
        else super.method_5673(slot, stack);
    }

    /** setStackInHand. */
    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    /** getStackInHand. */
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    /** giveItemStack: into the inventory, false when it does not fit. */
    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    @Override
    public float method_17682() {
        return 1.8f;
    }

    @Override
    public float method_5751() {
        return 1.62f;
    }

    /** sendMessage(text, overlay). */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** updatePose: the stand-in player keeps the pose it was given. */
    protected void method_7318() {
    }

    /** travel(movementInput): the stand-in world has no physics, the player stays where it is put. */
    public void method_6091(class_243 movementInput) {
    }
}
