// Stand-in for Minecraft's MinecraftServer: the stand-in dedicated server's state (players,
// commands, the tick counter, the task queue). standin.Host runs it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1255;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

public class MinecraftServer extends class_1255 {
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_3218 overworld = new class_3218(this);
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};
    private final List<String> log = new ArrayList<>();
    private int ticks;

    public class_3324 method_3760() { // getPlayerManager
        return playerManager;
    }

    public class_2170 method_3734() { // getCommandManager
        return commandManager;
    }

    /** getCommandSource: the console, with every permission. */
    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    public class_5455.class_6890 method_30611() { // getRegistryManager
        return registries;
    }

    public Iterable<class_3218> method_3738() { // getWorlds
        return java.util.List.of(overworld);
    }

    public class_3218 method_30002() { // getOverworld
        return overworld;
    }

    public int method_3780() { // getTicks
        return ticks;
    }

    /** Runs the queued tasks and counts one tick (the stand-in host fires the tick events around it). */
    public void runTasksAndTick() {
        runQueuedTasks();
        ticks++;
    }

    /** What the console printed (stand-in record). */
    public List<String> log() {
        return log;
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[Server] " + line);
    }
}
