// Stand-in for Minecraft's BossBar (class_1259): a name, a colour and a fill.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private final UUID uuid;
    protected class_2561 field_5777; // name
    protected float field_5774; // percent
    protected class_1260 field_5778; // color

    protected class_1259(UUID uuid, class_2561 name, class_1260 color) {
        this.uuid = uuid;
        this.field_5777 = name;
        this.field_5778 = color;
        this.field_5774 = 1.0f;
    }

    public UUID method_5407() { // getUuid
        return uuid;
    }

    public class_2561 method_5414() { // getName
        return field_5777;
    }

    public float method_5412() { // getPercent
        return field_5774;
    }

    public void method_5408(float percent) { // setPercent
        this.field_5774 = percent;
    }

    public class_1260 method_5420() { // getColor
        return field_5778;
    }

    /** Color. */
    public enum class_1260 {
        field_5780, // PINK
        field_5784, // BLUE
        field_5785, // RED
        field_5782, // GREEN
        field_5786, // YELLOW
        field_5783, // PURPLE
        field_5781  // WHITE
    }
}
