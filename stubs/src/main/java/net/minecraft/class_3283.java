// Stand-in for Minecraft's ResourcePackManager (class_3283): the enabled packs (vanilla and mods).
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_3283 {
    public Collection<String> method_29210() { // getEnabledIds
        return List.of("vanilla", "fabric");
    }
}
