// Stand-in for authlib's PropertyMap: a game profile's properties, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public Collection<Property> get(String name) {
        return properties.getOrDefault(name, List.of());
    }

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }
}
