package com.ralverix.customcosmetics.manager;

import com.ralverix.customconnectionsdb.maanager.DatabaseManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the players' cosmetic data work against the shared database off the server thread, on one
 * worker, so a player's saves and loads happen in the order they were asked for.
 */
public class PlayerDataManager {

    private final DatabaseManager db;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "customcosmetics-db");
        thread.setDaemon(true);
        return thread;
    });

    public PlayerDataManager(DatabaseManager db) {
        this.db = db;
    }

    public <T> CompletableFuture<T> run(Work<T> work) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = db.getConnection()) {
                return work.run(connection);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new CompletionException(e);
            }
        }, worker);
    }

    /** Lets the queued work finish, then stops the worker. */
    public void shutdown() {
        worker.shutdown();
        try {
            worker.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface Work<T> {
        T run(Connection connection) throws SQLException;
    }
}
