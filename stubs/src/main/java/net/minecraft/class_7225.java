// Stand-in for Minecraft's RegistryWrapper (class_7225) and its WrapperLookup (class_7874).
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public interface class_7225<T> {
    interface class_7874 {
        /** getOps(delegate): the format with the registries attached. */
        default <V> class_6903<V> method_57093(DynamicOps<V> delegate) {
            return new class_6903<>(delegate);
        }
    }
}
