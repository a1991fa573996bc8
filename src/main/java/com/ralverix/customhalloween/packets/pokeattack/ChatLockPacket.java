/*
 * Carries two flags from server to client under the id hubextend:chat_lock. They are written as
 * two booleans in a fixed order, hide first and then lockTyping, and PokeMiniPackets.registerTypes
 * pairs TYPE with CODEC for the server-to-client direction.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: whether to hide chat and whether to lock typing.
 */
public record ChatLockPacket(boolean hide, boolean lockTyping) implements class_8710 {
    public static final class_8710.class_9154<ChatLockPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "chat_lock"));

    /**
     * The reader depends on Java evaluating constructor arguments left to right, so the first
     * boolean read fills hide, matching the write order.
     */
    public static final class_9139<class_9129, ChatLockPacket> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_52964(p.hide);
                buf.method_52964(p.lockTyping);
            },
            buf -> new ChatLockPacket(buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
