// Stand-in for the shared-database mod customconnectionsdb (its entry class): on the dedicated
// server it opens the one pool the other mods take their connections from, and closes it when the
// server has stopped.
package com.ralverix.customconnectionsdb;

import com.ralverix.customconnectionsdb.maanager.DatabaseManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class Main implements ModInitializer {
    public static Main INSTANCE;

    public DatabaseManager databaseManager;

    @Override
    public void onInitialize() {
        INSTANCE = this;
        databaseManager = new DatabaseManager();
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> databaseManager.close());
    }
}
