// Stand-in for Minecraft's EquipmentSlot (class_1304).
package net.minecraft;

import java.util.Locale;

public enum class_1304 {
    field_6173("mainhand"), // MAINHAND
    field_6171("offhand"), // OFFHAND
    field_6166("feet"), // FEET
    field_6172("legs"), // LEGS
    field_6174("chest"), // CHEST
    field_6169("head"), // HEAD
    field_48824("body"); // BODY

    private final String name;

    class_1304(String name) {
        this.name = name;
    }

    public String method_5923() { // getName
        return name.toLowerCase(Locale.ROOT);
    }
}
