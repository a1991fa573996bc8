// Stand-in for Cobblemon's Species: a species name under the cobblemon namespace, with its height.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public class Species {
    private final String name;
    private final FormData standardForm;

    public Species(String name, float height) {
        this.name = name;
        this.standardForm = new FormData(height);
    }

    public String getName() {
        return name;
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", name);
    }

    public FormData getStandardForm() {
        return standardForm;
    }
}
