// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player in the client world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** getSkinTextures: the default skin for the profile. */
    public class_8685 method_52814() {
        return class_8685.defaultFor(method_7334().getId());
    }
}
