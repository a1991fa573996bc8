// Stand-in for Minecraft's DataComponentTypes (class_9334): the components the project reads and sets.
package net.minecraft;

import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * Only three types, converted through JSON; the game's class defines many more, each with codecs.
 */
public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data", // CUSTOM_DATA
            c -> c.nbt.toJson(), j -> new class_9279(class_2487.fromJson(j.getAsJsonObject())));
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name", // CUSTOM_NAME
            class_8824::toJson, j -> class_8824.fromJson(j.getAsJsonObject()));
    public static final class_9331<class_9280> field_49637 = new class_9331<>("custom_model_data", // CUSTOM_MODEL_DATA
            c -> new JsonPrimitive(c.comp_2382()), j -> new class_9280(j.getAsInt()));

    static final List<class_9331<?>> ALL = List.of(field_49628, field_49631, field_49637);
}
