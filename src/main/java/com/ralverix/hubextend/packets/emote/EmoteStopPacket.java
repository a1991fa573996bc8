/*
 * Holds only a player UUID. Its codec pairs the UUID field codec with the accessor and
 * constructor, so the wire form is just that UUID.
 */
package com.ralverix.hubextend.packets.emote;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record EmoteStopPacket(UUID playerId) implements class_8710 {

    public static final class_8710.class_9154<EmoteStopPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "emote_stop"));

    /**
     * On encode this reads playerId(), and on decode it passes the UUID straight to the
     * constructor.
     */
    public static final class_9139<class_9129, EmoteStopPacket> CODEC =
            class_9139.method_56434(class_4844.field_48453, EmoteStopPacket::playerId, EmoteStopPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
