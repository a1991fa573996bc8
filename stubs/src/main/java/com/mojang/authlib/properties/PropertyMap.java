// Stand-in for authlib's PropertyMap: a profile's properties by name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public boolean put(String key, Property value) {
        // Duplicate pairs are stored and true is returned, unlike authlib's set-backed multimap,
        // which rejects them.
        return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Collection<Property> get(String key) {
        return map.getOrDefault(key, List.of());
    }
}
