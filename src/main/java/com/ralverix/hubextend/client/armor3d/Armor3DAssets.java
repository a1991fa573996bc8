package com.ralverix.hubextend.client.armor3d;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

/**
 * {@code Armor3DAssets} — resolución de rutas de los assets 3D bajo el namespace {@link #NS}.
 */
@Environment(EnvType.CLIENT)
public final class Armor3DAssets {

    private Armor3DAssets() {}

    /** Namespace de los assets 3D. */
    public static final String NS = "hubextend";

    /** Namespace legacy; coincide con {@link #NS}. */
    public static final String NS_LEGACY = "hubextend";

    /** Ruta canónica de un asset en el namespace del motor. */
    public static class_2960 main(String path) {
        return class_2960.method_60655(NS, path);
    }

    /** Ruta legacy de un asset ({@link #NS_LEGACY}). */
    public static class_2960 legacy(String path) {
        return class_2960.method_60655(NS_LEGACY, path);
    }

    /** Resuelve NO-NULL: canónica si existe, si no legacy si existe, si no la canónica. */
    public static class_2960 resolve(class_3300 mgr, String path) {
        class_2960 m = main(path);
        if (mgr == null) return m;
        if (mgr.method_14486(m).isPresent()) return m;
        class_2960 l = legacy(path);
        if (mgr.method_14486(l).isPresent()) return l;
        return m;
    }

    /** ¿La ruta existe en canónica o en legacy? */
    public static boolean exists(class_3300 mgr, String path) {
        // Without a manager this reports false, even though resolve still returns a path.
        if (mgr == null) return false;
        return mgr.method_14486(main(path)).isPresent()
            || mgr.method_14486(legacy(path)).isPresent();
    }
}
