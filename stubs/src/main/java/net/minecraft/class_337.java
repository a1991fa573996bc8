// Stand-in for Minecraft's BossBarHud (class_337): the boss bars the server shows.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    final Map<UUID, class_345> field_2060 = new LinkedHashMap<>(); // bossBars

    /** render: each bar's name and fill. */
    public void method_1796(class_332 context) {
        int y = 12;
        for (class_345 bar : field_2060.values()) {
            context.method_25294(context.method_51421() / 2 - 91, y, context.method_51421() / 2 - 91 + (int) (182 * bar.method_5412()), y + 5, 0xFFFFFFFF);
            context.method_27534(class_310.method_1551().field_1772, bar.method_5414(), context.method_51421() / 2, y - 9, 0xFFFFFFFF);
            y += 19;
        }
    }

    /** Shows a boss bar (stand-in host use, as the server's boss bar packet does). */
    public void show(class_345 bar) {
        field_2060.put(bar.method_5407(), bar);
    }
}
