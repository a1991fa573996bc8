// Stand-in for Cobblemon's CobblemonClient: the client's Pokédex data and its storage (the party
// and the selected slot).
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final Object clientPokedexData = new Object();
    private final Storage storage = new Storage();

    private CobblemonClient() {}

    public Object getClientPokedexData() {
        return clientPokedexData;
    }

    public Storage getStorage() {
        return storage;
    }

    /** The client's storage: its party and the selected slot. */
    public static final class Storage {
        private final Party party = new Party();
        private int selectedSlot;

        public Party getParty() {
            return party;
        }

        public int getSelectedSlot() {
            return selectedSlot;
        }

        public void setSelectedSlot(int slot) {
            this.selectedSlot = slot;
        }
    }

    /** The party: six slots, empty ones null. */
    public static final class Party {
        private final List<Pokemon> slots = new ArrayList<>(java.util.Collections.nCopies(6, null));

        public List<Pokemon> getSlots() {
            return slots;
        }
    }
}
