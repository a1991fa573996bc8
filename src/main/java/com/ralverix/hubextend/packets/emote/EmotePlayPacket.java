/*
 * Carries a player UUID, an animation string, a larger data string, a tick duration and a
 * first-person flag to the client. A five-field composite codec encodes them in that order and
 * rebuilds the record through its constructor.
 */
package com.ralverix.hubextend.packets.emote;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record EmotePlayPacket(UUID playerId, String animation, String data, int durationTicks,
                              boolean firstPerson) implements class_8710 {

    public static final class_8710.class_9154<EmotePlayPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "emote_play"));

    /**
     * The data field uses a string codec bounded at 262144 characters, unlike animation, which
     * uses the shared string codec. Both sides share this limit.
     */
    public static final class_9139<class_9129, EmotePlayPacket> CODEC =
            class_9139.method_56906(
                    class_4844.field_48453, EmotePlayPacket::playerId,
                    class_9135.field_48554, EmotePlayPacket::animation,
                    class_9135.method_56364(262144), EmotePlayPacket::data,
                    class_9135.field_48550, EmotePlayPacket::durationTicks,
                    class_9135.field_48547, EmotePlayPacket::firstPerson,
                    EmotePlayPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
