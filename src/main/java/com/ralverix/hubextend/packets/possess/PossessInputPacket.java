/*
 * Carries the client's movement input to the server while possessing: two movement axes, the view
 * angles, a bitmask of held keys and a speed value, all encoded in field order.
 */
package com.ralverix.hubextend.packets.possess;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client movement input while possessing; {@link #keys} is a bitmask of the {@code KEY_} flags. */
public record PossessInputPacket(float forward, float strafe,
                                 float yaw, float pitch, int keys, float speed) implements class_8710 {

    public static final class_8710.class_9154<PossessInputPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "possess_input"));
    public static final class_9139<class_9129, PossessInputPacket> CODEC = class_9139.method_56437(
            (b, v) -> {
                b.method_52941(v.forward);
                b.method_52941(v.strafe);
                b.method_52941(v.yaw);
                b.method_52941(v.pitch);
                // Only the four KEY_ bits survive, since KEY_MASK is 15: a keys value of 0x15 is
                // sent as 5, which is jump plus attack. The decoder masks again because readByte
                // returns a signed byte, and sign extension would otherwise set high bits.
                b.method_52997(v.keys & PossessPackets.KEY_MASK);
                b.method_52941(v.speed);
            },
            b -> new PossessInputPacket(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                    b.readByte() & PossessPackets.KEY_MASK, b.readFloat()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
