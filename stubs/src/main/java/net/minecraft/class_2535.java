// Stand-in for Minecraft's ClientConnection (class_2535): the packets sent over one connection.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2535 {
    private final List<class_2596<?>> sent = new ArrayList<>();

    /** send(packet): recorded (stand-in record). */
    public void method_10743(class_2596<?> packet) {
        sent.add(packet);
    }
}
