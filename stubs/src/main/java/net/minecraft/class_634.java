// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection to a
// server, with the server's player list. It records the payloads and the chat commands the client
// sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final List<class_8710> sent = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};

    /** Payloads the client sent, decoded as the server would read them (stand-in record). */
    public List<class_8710> sent() {
        return sent;
    }

    /** Chat commands the client sent, without the slash (stand-in record). */
    public List<String> commands() {
        return commands;
    }

    /** sendChatCommand. */
    public void method_45730(String command) {
        commands.add(command);
    }

    public class_640 method_2871(UUID uuid) { // getPlayerListEntry(uuid)
        return playerList.get(uuid);
    }

    /** getPlayerListEntry(name). */
    public class_640 method_2874(String name) {
        for (class_640 e : playerList.values()) if (e.method_2966().getName().equals(name)) return e;
        return null;
    }

    public Collection<class_640> method_2880() { // getPlayerList
        return playerList.values();
    }

    /** Adds a player to the list (stand-in host use, as the server's player list packet does). */
    public void addListed(class_640 entry) {
        playerList.put(entry.method_2966().getId(), entry);
    }

    public class_5455.class_6890 method_29091() { // getRegistryManager
        return registries;
    }

    /** onPlayerPositionLook(packet): the stand-in server sends no position packets. */
    public void method_11157(class_2708 packet) {
    }

    /** onLookAt(packet): the stand-in server sends no look-at packets. */
    public void method_11092(class_2707 packet) {
    }

    private java.util.Set<class_2960> announced;

    /** The server announces only these channels (stand-in host use); null: every registered one. */
    public void announceOnly(java.util.Set<class_2960> channels) {
        this.announced = channels;
    }

    /** true when the server announced the channel (stand-in record). */
    public boolean announces(class_2960 id) {
        return announced == null || announced.contains(id);
    }
}
