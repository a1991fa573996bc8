/*
 * Pairs a player UUID with a first-person flag in a server-to-client payload kept apart from the
 * UUID-only stop payload. The UUID is written first, then the boolean, and decoding rebuilds the
 * record in that order.
 */
package com.ralverix.hubextend.packets.emote;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record EmoteStopScopePacket(UUID playerId, boolean firstPerson) implements class_8710 {

    public static final class_8710.class_9154<EmoteStopScopePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "emote_stop_scope"));

    /**
     * The flag's position after the UUID is part of the format both sides must agree on.
     */
    public static final class_9139<class_9129, EmoteStopScopePacket> CODEC =
            class_9139.method_56435(
                    class_4844.field_48453, EmoteStopScopePacket::playerId,
                    class_9135.field_48547, EmoteStopScopePacket::firstPerson,
                    EmoteStopScopePacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
