// Stand-in for Fabric API's KeyBindingHelper: registers a key binding (once per translation key).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    /**
     * Duplicates throw RuntimeException here, not Fabric's IllegalArgumentException, and late
     * registration after game options load is not refused.
     */
    public static class_304 registerKeyBinding(class_304 binding) {
        for (class_304 existing : REGISTERED) {
            if (existing == binding) throw new RuntimeException("Attempted to register a key binding twice: " + binding.method_1431());
            if (existing.method_1431().equals(binding.method_1431())) {
                throw new RuntimeException("Attempted to register two key bindings with equal ID: " + binding.method_1431() + "!");
            }
        }
        REGISTERED.add(binding);
        return binding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 binding) {
        return binding.boundKey();
    }

    /** The registered bindings (stand-in host use). */
    public static List<class_304> registered() {
        return REGISTERED;
    }

    public static void clearAll() {
        REGISTERED.clear();
    }
}
