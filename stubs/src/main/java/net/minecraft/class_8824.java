// Stand-in for Minecraft's TextCodecs (class_8824): texts travel as JSON (content, style, siblings).
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class class_8824 {
    private class_8824() {}

    /** REGISTRY_PACKET_CODEC. */
    public static final class_9139<class_9129, class_2561> field_48540 = class_9139.method_56437(
            (buf, text) -> buf.method_10788(toJson(text).toString(), 262144),
            buf -> fromJson(JsonParser.parseString(buf.method_10800(262144)).getAsJsonObject()));

    /**
     * Keeps only content, colour, five format flags and siblings, sent as a JSON string; the real
     * codec carries more, such as click and hover events, as NBT.
     */
    static JsonObject toJson(class_2561 text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text.content());
        class_2583 s = text.method_10866();
        if (s.color != null) o.addProperty("color", s.color.method_27716());
        if (s.bold != null) o.addProperty("bold", s.bold);
        if (s.italic != null) o.addProperty("italic", s.italic);
        if (s.underlined != null) o.addProperty("underlined", s.underlined);
        if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
        if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
        if (!text.method_10855().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : text.method_10855()) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    static class_2561 fromJson(JsonObject o) {
        class_5250 text = class_2561.method_43470(o.get("text").getAsString());
        class_2583 style = new class_2583(o.has("color") ? class_5251.method_27717(o.get("color").getAsInt()) : null,
                bool(o, "bold"), bool(o, "italic"), bool(o, "underlined"), bool(o, "strikethrough"), bool(o, "obfuscated"));
        text.method_10862(style);
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) text.method_10852(fromJson(e.getAsJsonObject()));
        return text;
    }

    private static Boolean bool(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBoolean() : null;
    }
}
