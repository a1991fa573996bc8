// Stand-in for Minecraft's ComponentMap (class_9323): a stack's data components.
package net.minecraft;

import java.util.Collections;
import java.util.Map;

/**
 * A final class here, whereas the game's ComponentMap is an interface.
 */
public final class class_9323 {
    private final Map<class_9331<?>, Object> values;

    class_9323(Map<class_9331<?>, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57829(class_9331<? extends T> type) { // get
        return (T) values.get(type);
    }

    public int method_57837() { // size
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
