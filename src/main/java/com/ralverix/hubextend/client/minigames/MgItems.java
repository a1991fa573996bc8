/*
 * Turns catalog entries into item stacks and draws them at any size for the minigames menu. decode
 * prefers a full serialized "stack", parsed with the registries of the current world or
 * connection. Otherwise it falls back to byId, which resolves a plain item id through the item
 * registry and caches the result in BY_ID. Every failure ends in the empty stack rather than an
 * exception. MinigamesClient.reset calls clear on disconnect.
 */
package com.ralverix.hubextend.client.minigames;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
final class MgItems {

    /** Cache acotado (item-id de un catálogo administrable → puede crecer por IDs raros). */
    private static final Map<String, class_1799> BY_ID = new HashMap<>();

    private MgItems() {
    }

    static class_1799 byId(String id) {
        if (id == null || id.isBlank()) return class_1799.field_8037;
        if (BY_ID.size() > 256) BY_ID.clear();
        // The mapping never throws, so a value is always stored. A malformed id, a failure, or the
        // registry's default item field_8162 returned for an unknown id all become the empty
        // stack.
        return BY_ID.computeIfAbsent(id, k -> {
            try {
                class_2960 rl = class_2960.method_12829(k);
                if (rl == null) return class_1799.field_8037;
                class_1792 it = class_7923.field_41178.method_10223(rl);
                return it == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(it);
            } catch (Throwable t) {
                return class_1799.field_8037;
            }
        });
    }

    static class_1799 decode(JsonObject o) {
        if (o == null) return class_1799.field_8037;
        JsonElement st = o.get("stack");
        if (st != null && !st.isJsonNull()) {
            class_7225.class_7874 reg = registries();
            if (reg != null) {
                try {
                    // The codec is given registry-aware ops built from JsonOps. A failed or empty
                    // parse falls through to the id lookup below.
                    class_1799 s = class_1799.field_24671.parse(reg.method_57093(JsonOps.INSTANCE), st)
                            .result().orElse(null);
                    if (s != null && !s.method_7960()) return s;
                } catch (Throwable ignored) {
                }
            }
        }
        return byId(MinigamesClient.str(o, "id"));
    }

    /** Registros del mundo o, sin mundo, de la conexión del cliente; null si no hay ninguno. */
    private static class_7225.class_7874 registries() {
        var mc = class_310.method_1551();
        if (mc.field_1687 != null) return mc.field_1687.method_30349();
        if (mc.method_1562() != null) return mc.method_1562().method_29091();
        return null;
    }

    /** Vacía la caché de ítems por id. */
    static void clear() {
        BY_ID.clear();
    }

    /** Ítem a escala propia (16 px base × factor). No-op si vacío o tamaño ≤ 0. */
    static void draw(class_332 g, class_1799 s, float x, float y, float size) {
        if (s == null || s.method_7960() || size <= 0f) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        // Items render at a base of 16 px, so the scale factor is size/16. For example, size 24
        // gives 1.5, with (x, y) as the top-left corner.
        pose.method_22905(size / 16f, size / 16f, 1f);
        g.method_51427(s, 0, 0);
        pose.method_22909();
        // Deja el blend activo para lo que se dibuje después.
        RenderSystem.enableBlend();
    }

    static void drawCentered(class_332 g, class_1799 s, float cx, float cy, float size) {
        // Shifts by half the size so that (cx, cy) is the centre. For example, size 32 at (100,
        // 50) draws from (84, 34).
        draw(g, s, cx - size / 2f, cy - size / 2f, size);
    }
}
