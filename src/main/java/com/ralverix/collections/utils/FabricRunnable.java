/*
 * Runs tasks after a delay or on a repeating period, counted in server ticks. Scheduling adds a
 * wrapper for the runnable to the shared static queue. tick walks that queue once per server tick,
 * advancing each runnable's own counter, dropping cancelled entries and handing due ones to
 * server.execute. As a result, run happens on the server thread rather than inside tick.
 */
package com.ralverix.collections.utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;

/**
 * Tick-based scheduler. tick must be called every server tick (further calls in the same tick do
 * nothing), and each run is handed to the server thread through execute.
 */
public abstract class FabricRunnable implements Runnable {
    private static final ConcurrentLinkedQueue<ScheduledTask> TASKS = new ConcurrentLinkedQueue<>();

    private static MinecraftServer lastServer;
    /**
     * Starts at -1 so the first tick call is not treated as a repeat.
     */
    private static int lastTick = -1;

    private boolean cancelled = false;
    private int delay = 0;
    private int period = -1;
    /**
     * Counts ticks since scheduling and is never reset. Scheduling the same instance twice queues
     * two entries that share this counter.
     */
    private int ticksLived = 0;

    @Override
    public abstract void run();

    public void runTaskLater(int delayTicks) {
        this.delay = delayTicks;
        TASKS.add(new ScheduledTask(this));
    }

    public FabricRunnable runTaskTimer(int delayTicks, int periodTicks) {
        this.delay = delayTicks;
        this.period = periodTicks;
        ScheduledTask task = new ScheduledTask(this);
        TASKS.add(task);
        // Returns this same instance, so the caller can cancel it later.
        return task.task();
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public static void tick(MinecraftServer server) {
        // One scheduler serves both companion mods, and each registers a tick listener.
        if (server == lastServer && server.method_3780() == lastTick) return;
        lastServer = server;
        lastTick = server.method_3780();
        Iterator<ScheduledTask> it = TASKS.iterator();
        while (it.hasNext()) {
            ScheduledTask task = it.next();
            FabricRunnable runnable = task.task();
            if (runnable.cancelled) {
                it.remove();
                continue;
            }

            // The counter is bumped before the delay test, so a delay of 0 or 1 runs on the first
            // tick.
            runnable.ticksLived++;
            if (runnable.ticksLived < runnable.delay) continue;

            if (runnable.period == -1) {
                server.execute(runnable);
                it.remove();
            } else {
                // With delay 20 and period 10, runs come at ticksLived 20, 30, 40 and so on. A
                // cancel removes the entry on the next tick.
                if ((runnable.ticksLived - runnable.delay) % runnable.period == 0) {
                    server.execute(runnable);
                }
            }
        }
    }

    private record ScheduledTask(FabricRunnable task) {}
}
