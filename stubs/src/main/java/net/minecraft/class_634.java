// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection to a
// server. It records the payloads the client sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    private final List<class_8710> sent = new ArrayList<>();

    /** Payloads the client sent, decoded as the server would read them (stand-in record). */
    public List<class_8710> sent() {
        return sent;
    }
}
