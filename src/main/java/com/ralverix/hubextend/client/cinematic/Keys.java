package com.ralverix.hubextend.client.cinematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * The one cutscene key: SKIP, in its own category "key.categories.customanimations".
 */
@Environment(EnvType.CLIENT)
public final class Keys {
    private Keys() {}
    public static class_304 SKIP;

    /**
     * SKIP stays null until this runs.
     */
    static void register() {
        // 259 is the GLFW key code for Backspace.
        SKIP   = KeyBindingHelper.registerKeyBinding(new class_304("key.customanimations.skip",
                class_3675.class_307.field_1668, 259, "key.categories.customanimations"));
    }
}
