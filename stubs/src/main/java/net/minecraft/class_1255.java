// Stand-in for Minecraft's ThreadExecutor (class_1255): the task queue of the client and the
// server; a task queued from any thread runs on the game's own thread, at its next tick.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class class_1255 implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Queues a task for the next tick. */
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks, and those they queue in turn. */
    protected void runQueuedTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
    }
}
