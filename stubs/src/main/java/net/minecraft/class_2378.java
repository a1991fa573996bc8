// Stand-in for Minecraft's Registry (class_2378): ids to values and back, in registration order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    /** Registers value under id (the stand-in's static registration). */
    public <V extends T> V add(class_2960 id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration for " + id);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** getId: null when the value is not registered. */
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /** get(id): null when absent. */
    public T method_10223(class_2960 id) {
        return id == null ? null : byId.get(id);
    }

    /** getOrEmpty(id). */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** containsId. */
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }
}
