// Stand-in for Cobblemon's CobblemonClient: the client's party storage and Pokédex data, and the
// party overlay drawn on the HUD.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.pokedex.ClientPokedexManager;
import com.cobblemon.mod.common.client.storage.ClientStorage;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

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

    /** beforeChatRender(context, partialDeltaTicks): the party overlay, one line per Pokémon down the left edge. */
    public void beforeChatRender(class_332 context, float partialDeltaTicks) {
        List<Pokemon> slots = storage.getParty().getSlots();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i) != null) {
                context.method_51433(class_310.method_1551().field_1772, slots.get(i).getSpecies().getName(), 2, 20 + i * 30, 0xFFFFFFFF, true);
            }
        }
    }
}
