// Stand-in for Minecraft's PlayerEntity (class_1657): a living entity with a game profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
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

    /** sendMessage(text, overlay). */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}
