// Stand-in for Minecraft's Util (class_156).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class class_156 {
    private class_156() {}

    private static final ExecutorService MAIN_WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    public static final java.util.UUID field_25140 = new java.util.UUID(0L, 0L); // NIL_UUID

    private static final ExecutorService IO_WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IO-Worker");
        t.setDaemon(true);
        return t;
    });

    /** getIoWorkerExecutor. */
    public static ExecutorService method_27958() {
        return IO_WORKER;
    }

    /** getDownloadWorkerExecutor. */
    public static ExecutorService method_55473() {
        // Shares the IO pool here; Minecraft has its own download executor.
        return IO_WORKER;
    }

    /** getMeasuringTimeMs. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getMainWorkerExecutor. */
    public static ExecutorService method_18349() {
        return MAIN_WORKER;
    }
}
