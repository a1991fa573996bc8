// Stand-in for Fabric API's PlayerLookup: the players online, and the players tracking an entity
// (the others in its world within the server's view distance, 10 chunks).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerLookup {
    private static final double TRACKING_RANGE = 10 * 16;

    private PlayerLookup() {}

    public static Collection<class_3222> all(MinecraftServer server) {
        return new ArrayList<>(server.method_3760().method_14571());
    }

    public static Collection<class_3222> tracking(class_1297 entity) {
        Collection<class_3222> out = new ArrayList<>();
        if (!(entity.method_37908() instanceof net.minecraft.class_3218 world)) return out;
        for (class_3222 p : world.method_8503().method_3760().method_14571()) {
            if (p == entity || p.method_37908() != world) continue;
            double dx = p.method_23317() - entity.method_23317(), dz = p.method_23321() - entity.method_23321();
            if (Math.abs(dx) <= TRACKING_RANGE && Math.abs(dz) <= TRACKING_RANGE) out.add(p);
        }
        return out;
    }
}
