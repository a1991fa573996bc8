/*
 * Builds every Cosmetic once, in the constructor, from the "cosmetics" map of the already loaded
 * config, so Main.instance.configLoader must exist before this is built. Each entry's key becomes
 * the lookup name, and its fields give the display name, type, item stack, offset and rotations.
 * The handlers then look cosmetics up by name through getCosmetic.
 */
package com.ralverix.customcosmetics.manager;

import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.build.Cosmetic;
import com.ralverix.customcosmetics.enums.CosmeticType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.joml.Vector3f;

/**
 * The cosmetics of the config's "cosmetics" section, by name, in the config's order.
 */
public class CosmeticManager {

    private final Map<String, Cosmetic> cosmetics = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public CosmeticManager() {
        Map<String, Map<String, Object>> section =
                (Map<String, Map<String, Object>>) Main.instance.configLoader.getConfig().getOrDefault("cosmetics", Map.of());
        section.forEach((name, c) -> {
            // An item the registry does not know gives the empty stack, as a missing one does.
            class_1799 item = c.get("item") == null ? class_1799.field_8037
                    : class_7923.field_41178.method_17966(class_2960.method_60654((String) c.get("item"))).map(class_1799::new).orElse(class_1799.field_8037);
            // The type must be the exact name of a CosmeticType constant; CosmeticType.valueOf
            // rejects any other name, and that fails the whole constructor.
            cosmetics.put(name, new Cosmetic(name, (String) c.get("display-name"), CosmeticType.valueOf((String) c.get("type")), item,
                    vector(c.get("offset")), vector(c.get("rotations"))));
        });
    }

    @SuppressWarnings("unchecked")
    private static Vector3f vector(Object node) {
        // A missing or non-list node gives (0, 0, 0). A list such as [0, 1.5, -0.2] gives x 0, y
        // 1.5, z -0.2, and only the first three numbers of a list are read.
        if (!(node instanceof List<?>)) return new Vector3f();
        List<Number> xyz = (List<Number>) node;
        return new Vector3f(xyz.get(0).floatValue(), xyz.get(1).floatValue(), xyz.get(2).floatValue());
    }

    public Collection<Cosmetic> getAllCosmetics() {
        return cosmetics.values();
    }

    /** null when no cosmetic has that name. */
    public Cosmetic getCosmetic(String name) {
        return cosmetics.get(name);
    }
}
