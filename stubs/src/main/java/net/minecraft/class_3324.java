// Stand-in for Minecraft's PlayerManager (class_3324): the players online.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** getPlayerList. */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer(uuid). */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayer(name), ignoring case. */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
