// Stand-in for Fabric API's PlayerLookup: the players of a server, and the players tracking an
// entity (on the stand-in server every other connected player of the entity's world).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerLookup {
    private PlayerLookup() {}

    public static Collection<class_3222> all(MinecraftServer server) {
        return List.copyOf(server.method_3760().method_14571());
    }

    public static Collection<class_3222> tracking(class_1297 entity) {
        List<class_3222> viewers = new ArrayList<>();
        if (!(entity.method_37908() instanceof class_3218 world)) return viewers;
        for (class_3222 p : world.method_8503().method_3760().method_14571()) {
            if (p != entity && p.method_37908() == world && !p.method_14239()) viewers.add(p);
        }
        return viewers;
    }
}
