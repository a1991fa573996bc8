/*
 * Hands out database connections from the manager held by the customconnectionsdb singleton, and
 * reports whether that manager is present so callers can check before connecting.
 */
package com.ralverix.hubextend.utils;

import com.ralverix.customconnectionsdb.Main;

import java.sql.Connection;

public final class SharedDb {
    private SharedDb() {}

    public static Connection connection() throws Exception {
        if (Main.INSTANCE.databaseManager == null) {
            throw new IllegalStateException("customconnectionsdb sin databaseManager");
        }
        return Main.INSTANCE.databaseManager.getConnection();
    }

    public static boolean available() {
        try {
            // The null check on INSTANCE runs first, so the databaseManager field is only read on
            // a live instance.
            return Main.INSTANCE != null && Main.INSTANCE.databaseManager != null;
        } catch (Throwable t) {
            // Also covers linkage errors when the customconnectionsdb classes are missing
            return false;
        }
    }
}
