// Stand-in for Minecraft's NbtCompound (class_2487): string keys to strings, numbers and compounds.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean method_10545(String key) { // contains
        return values.containsKey(key);
    }

    public void method_10582(String key, String value) { // putString
        values.put(key, value);
    }

    public void method_10569(String key, int value) { // putInt
        values.put(key, value);
    }

    /** getString: "" when absent or not a string. */
    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** getInt: 0 when absent or not a number. */
    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public class_2487 method_10553() { // copy
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        values.forEach((k, v) -> o.add(k, v instanceof class_2487 c ? c.toJson() : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(v.toString())));
        return o;
    }

    static class_2487 fromJson(JsonObject o) {
        class_2487 nbt = new class_2487();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            nbt.values.put(e.getKey(), v.isJsonObject() ? fromJson(v.getAsJsonObject())
                    : v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsInt() : v.getAsString());
        }
        return nbt;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 n && n.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
