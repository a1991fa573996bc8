package com.ralverix.hubextend.client.cinematic;

import com.ralverix.customanimations.timeline.HeadCam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4050;

/**
 * Vanilla pose overrides for players: the local player's come from {@link LocalDriver}, others
 * from ghost entries or remotely set, expiring entries.
 */
@Environment(EnvType.CLIENT)
public final class PoseOverrides {
    private PoseOverrides() {}

    @Environment(EnvType.CLIENT)
    public record O(class_4050 pose, String name, double facing, float bodyRot, double seen) {
        /**
         * The now value is kept as seen; expire uses it to age REMOTE entries.
         */
        static O of(String name, double facing, double now) {
            // Only "lie" and "crawl" map to a vanilla pose; anything else means no override.
            class_4050 p = "lie".equals(name) ? class_4050.field_18078
                    : "crawl".equals(name) ? class_4050.field_18079 : null;
            if (p == null) return null;
            return new O(p, name, facing, HeadCam.bodyRot(name, facing), now);
        }
    }

    private static final Map<Integer, O> REMOTE = new ConcurrentHashMap<>();
    // Overrides for ghost entities; these take precedence over REMOTE.
    static final Map<Integer, O> GHOSTS = new ConcurrentHashMap<>();

    static void set(int entityId, String pose, float facing) {
        O o = O.of(pose, facing, ScreenFx.now());
        // An unmapped pose name clears the remote entry, so set also removes overrides.
        if (o == null) REMOTE.remove(entityId);
        else REMOTE.put(entityId, o);
    }

    /** The local player uses the driver's override; other players a ghost entry, else the remote one. */
    public static O get(class_1657 player) {
        class_310 mc = class_310.method_1551();
        // The local player never falls back to GHOSTS or REMOTE, even when the driver returns
        // null.
        if (mc != null && player == mc.field_1724) return LocalDriver.poseOverride();
        O ghost = GHOSTS.get(player.method_5628());
        if (ghost != null) return ghost;
        return REMOTE.get(player.method_5628());
    }

    static void expire(double now) {
        // Drops entries unseen for over 3.5 in ScreenFx.now units: seen at 10.0, an entry goes at
        // 13.6 but stays at 13.5. Ghost entries are not aged here.
        REMOTE.values().removeIf(o -> now - o.seen() > 3.5);
    }

    static void clear() {
        REMOTE.clear();
        GHOSTS.clear();
    }
}
