// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): one player's connection. It keeps
// the channels the client announced and records the payloads sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_3244 {
    public class_3222 field_14140; // player
    private final Set<class_2960> channels = new HashSet<>();
    private final List<class_8710> sent = new ArrayList<>();
    private boolean disconnected;

    public class_3244(class_3222 player, Set<class_2960> channels) {
        this.field_14140 = player;
        this.channels.addAll(channels);
        player.field_13987 = this;
    }

    /** onHandSwing: the game updates the player's last action time here. */
    public void method_12052(class_2879 packet) {
    }

    public boolean announced(class_2960 channel) {
        return channels.contains(channel);
    }

    public boolean disconnected() {
        return disconnected;
    }

    public void markDisconnected() {
        disconnected = true;
    }

    /** Payloads sent to this player, decoded as the client would read them (stand-in record). */
    public List<class_8710> sent() {
        return sent;
    }
}
