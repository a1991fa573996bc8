// Stand-in for Cobblemon's CobblemonClient: the client's party storage and Pokédex data.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.pokedex.ClientPokedexManager;
import com.cobblemon.mod.common.client.storage.ClientStorage;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientStorage storage = new ClientStorage();
    private final ClientPokedexManager clientPokedexData = new ClientPokedexManager();

    private CobblemonClient() {}

    public ClientStorage getStorage() {
        return storage;
    }

    public ClientPokedexManager getClientPokedexData() {
        return clientPokedexData;
    }
}
