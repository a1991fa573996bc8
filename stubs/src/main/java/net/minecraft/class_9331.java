// Stand-in for Minecraft's ComponentType (class_9331): a data component's id and how its value is
// written to and read from JSON (the stand-in's only format for components).
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.function.Function;

public final class class_9331<T> {
    private final class_2960 id;
    final Function<T, JsonElement> toJson;
    final Function<JsonElement, T> fromJson;

    class_9331(String path, Function<T, JsonElement> toJson, Function<JsonElement, T> fromJson) {
        this.id = class_2960.method_60656(path);
        this.toJson = toJson;
        this.fromJson = fromJson;
    }

    public class_2960 id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
