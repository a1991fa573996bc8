// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer method_8503() { // getServer
        return server;
    }

    /** iterateEntities. */
    public Iterable<class_1297> method_27909() {
        // Returns a copy, unlike the game's live view of its entities.
        return new ArrayList<>(entities.values());
    }
}
