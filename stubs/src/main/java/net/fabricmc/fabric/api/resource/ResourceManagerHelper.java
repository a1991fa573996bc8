// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of each resource type, run
// by the stand-in host when it (re)loads resources.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        for (SimpleSynchronousResourceReloadListener l : listeners) {
            if (l.getFabricId().equals(listener.getFabricId())) throw new IllegalStateException("Tried to register resource reload listener " + listener.getFabricId() + " twice!");
        }
        listeners.add(listener);
    }

    /** Runs every listener of a type with the manager (stand-in host use). */
    public static void reload(class_3264 type, class_3300 manager) {
        for (SimpleSynchronousResourceReloadListener l : get(type).listeners) l.method_14491(manager);
    }

    public static void clearAll() {
        HELPERS.clear();
    }
}
