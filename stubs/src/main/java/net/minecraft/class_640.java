// Stand-in for Minecraft's PlayerListEntry (class_640): a player on the server's list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() { // getProfile
        return profile;
    }

    public class_8685 method_52810() { // getSkinTextures
        return class_8685.defaultFor(profile.getId());
    }
}
