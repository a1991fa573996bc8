// Stand-in for Minecraft's MinecraftClient (class_310): the one client instance, its task queue and
// tick counter. standin.Host runs its loop.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public class_634 connection;
    private long ticks;

    public class_310() {
        instance = this;
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return instance;
    }

    /** getNetworkHandler: null while not connected. */
    public class_634 method_1562() {
        return connection;
    }

    /** Queues a task for the next client tick. */
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks (the stand-in host fires the tick events around it). */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
        ticks++;
    }

    public long ticks() {
        return ticks;
    }
}
