// Stand-in for Minecraft's PlayerEntity (class_1657): a living entity with a game profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    protected static final class_2940<Byte> field_7518 = new class_2940<>(17); // PLAYER_MODEL_PARTS
    protected static final class_2940<Byte> field_7488 = new class_2940<>(18); // MAIN_ARM
    private final GameProfile profile;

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
    public float method_17682() {
        return 1.8f;
    }

    /** sendMessage(text, overlay). */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}
