// Stand-in for Minecraft's TextureManager (class_1060): the textures registered under identifiers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Map<String, Integer> dynamicIds = new HashMap<>();

    /** registerTexture(id, texture): replaces (and closes) what was there. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** registerDynamicTexture(prefix, texture): a new id "dynamic/prefix_N". */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = dynamicIds.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60656("dynamic/" + prefix + "_" + n);
        method_4616(id, texture);
        return id;
    }

    /** getTexture: null when none is registered (the stand-in loads no resource textures). */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }

    /** destroyTexture. */
    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }
}
