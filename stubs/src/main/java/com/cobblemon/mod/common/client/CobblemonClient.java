// Stand-in for Cobblemon's CobblemonClient: the client's own party storage and Pokédex data.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.pokedex.ClientPokedexManager;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final Storage storage = new Storage();
    private final ClientPokedexManager pokedex = new ClientPokedexManager();

    private CobblemonClient() {}

    public Storage getStorage() {
        return storage;
    }

    public ClientPokedexManager getClientPokedexData() {
        return pokedex;
    }

    /** The client's storage: the party (six slots, empty ones null) and the selected slot. */
    public static final class Storage {
        private final Party party = new Party();
        private int selectedSlot = -1;

        public Party getParty() {
            return party;
        }

        public int getSelectedSlot() {
            return selectedSlot;
        }
    }

    public static final class Party {
        private final List<Pokemon> slots = new ArrayList<>(java.util.Collections.nCopies(6, null));

        public List<Pokemon> getSlots() {
            return slots;
        }
    }

    /** beforeChatRender(context, tickCounter): the party overlay drawn under the chat (not drawn by the stand-in). */
    public void beforeChatRender(net.minecraft.class_332 context, net.minecraft.class_9779 tickCounter) {
    }
}
