// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and data components, with the
// game's packet codecs and JSON codecs.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds an item type, a count and a map of components set on this stack, treats air or a count of
 * zero or less as empty, and carries stacks through packet and JSON codecs.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0); // EMPTY

    /** PACKET_CODEC: refuses an empty stack, as the game's does. */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56437((buf, stack) -> {
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        write(buf, stack);
    }, buf -> {
        class_1799 stack = read(buf);
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return stack;
    });

    /** OPTIONAL_PACKET_CODEC: an empty stack is a count of 0. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(class_1799::write, class_1799::read);

    /** CODEC: JSON {"id", "count", "components"}; refuses an empty stack. */
    public static final Codec<class_1799> field_24671 = jsonCodec(false);
    /** OPTIONAL_CODEC: an empty stack is an empty object. */
    public static final Codec<class_1799> field_49266 = jsonCodec(true);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item;
        this.count = count;
    }

    private static void write(class_9129 buf, class_1799 stack) {
        if (stack.method_7960()) {
            buf.method_10804(0);
            return;
        }
        buf.method_10804(stack.count);
        buf.method_10812(class_7923.field_41178.method_10221(stack.item));
        // The game writes the item as a registry number and the components with their own binary
        // codecs, while this stub sends the id and a JSON string.
        buf.method_10814(stack.componentsJson().toString());
    }

    private static class_1799 read(class_9129 buf) {
        int count = buf.method_10816();
        if (count <= 0) return field_8037;
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(buf.method_10810()), count);
        stack.readComponents(com.google.gson.JsonParser.parseString(buf.method_19772()).getAsJsonObject());
        return stack;
    }

    private JsonObject componentsJson() {
        JsonObject o = new JsonObject();
        components.forEach((type, value) -> o.add(type.toString(), toJson(type, value)));
        return o;
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement toJson(class_9331<T> type, Object value) {
        return type.toJson.apply((T) value);
    }

    private void readComponents(JsonObject o) {
        for (class_9331<?> type : class_9334.ALL) {
            if (o.has(type.toString())) components.put(type, type.fromJson.apply(o.get(type.toString())));
        }
    }

    private static Codec<class_1799> jsonCodec(boolean optional) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
                if (!(input instanceof JsonObject o)) return DataResult.error("Not a JSON object: " + input);
                if (!o.has("id")) return optional ? DataResult.success(Pair.of(field_8037, input)) : DataResult.error("No key id");
                class_2960 id = class_2960.method_12829(o.get("id").getAsString());
                if (id == null || !class_7923.field_41178.method_10250(id)) return DataResult.error("Unknown item " + o.get("id"));
                // The game's CODEC rejects air and counts outside 1 to 99, while here any count is
                // taken and an air id gives an empty stack.
                class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), o.has("count") ? o.get("count").getAsInt() : 1);
                if (o.has("components")) stack.readComponents(o.getAsJsonObject("components"));
                return DataResult.success(Pair.of(stack, input));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
                JsonObject o = new JsonObject();
                // This stub always builds a Gson object and casts it, ignoring the ops, unlike the
                // game's codec, which encodes through any ops.
                if (stack.method_7960()) return optional ? DataResult.success((T) o) : DataResult.error("Empty ItemStack not allowed");
                o.addProperty("id", class_7923.field_41178.method_10221(stack.item).toString());
                o.addProperty("count", stack.count);
                if (!stack.components.isEmpty()) o.add("components", stack.componentsJson());
                return DataResult.success((T) o);
            }
        };
    }

    /** isEmpty. */
    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf(item). */
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** getCount. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount. */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** decrement. */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** getMaxCount. */
    public int method_7914() {
        // This stub reads only the item's limit, while the game reads the stack's max-stack-size
        // component.
        return item.method_7882();
    }

    /** get(component). */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** set(component, value): returns the old value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** getComponents. */
    public class_9323 method_57353() {
        return new class_9323(new LinkedHashMap<>(components));
    }

    /** getName: the custom name, or the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        // This stub falls back to an English name made from the id, while the game checks the
        // item-name component and gives a translatable text.
        return custom != null ? custom : method_7909().method_7848();
    }

    /** copy. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** copyWithCount. */
    public class_1799 method_46651(int count) {
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** areItemsEqual. */
    public static boolean method_7984(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    /** areItemsAndComponentsEqual. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return method_7984(a, b) && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    /** areEqual: items, components and counts. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override
    public String toString() {
        return count + " " + item + (components.isEmpty() ? "" : " " + components);
    }
}
