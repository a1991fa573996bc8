// Stand-in for Minecraft's ClientBossBar (class_345).
package net.minecraft;

import java.util.UUID;

public class class_345 extends class_1259 {
    public class_345(UUID uuid, class_2561 name, float percent, class_1259.class_1260 color) {
        // Minecraft's constructor also takes a style and flags for sky, music and fog.
        super(uuid, name, color);
        method_5408(percent);
    }
}
