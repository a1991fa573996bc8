// Stand-in for Cobblemon's ClientStorage: the party the server synced and the selected slot.
package com.cobblemon.mod.common.client.storage;

public class ClientStorage {
    private final ClientParty party = new ClientParty();
    private int selectedSlot = -1;

    public ClientParty getParty() {
        return party;
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }
}
