/*
 * Provides a client player entity for a given profile that renders with that profile's skin. Its
 * skin lookup asks the client's skin provider for the profile's skin first and falls back to a
 * value built from the entity's own id.
 */
package com.ralverix.hubextend.client.profile;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_745;
import net.minecraft.class_8685;

/**
 * Throwaway client player built from a profile payload, used to render a player model
 * with that profile's skin.
 */
@Environment(EnvType.CLIENT)
public class FakeProfilePlayer extends class_745 {

    public FakeProfilePlayer(class_638 level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public class_8685 method_52814() {
        try {
            // Any throwable or a null result from this lookup drops through to the fallback below,
            // so a lookup failure never escapes this method.
            class_8685 skin = class_310.method_1551().method_1582().method_52862(method_7334());
            if (skin != null) return skin;
        } catch (Throwable ignored) {}
        return class_1068.method_4648(method_5667());
    }

    @Override public boolean method_5733() { return false; }
}
