/*
 * Tells the client whether a member action on a claim succeeded, with a text message. CODEC writes
 * the claim id as two longs, then the flag, then the message capped at 256, and the reader reads
 * them back in the same order.
 */
package com.ralverix.customclaim.packet;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Сервер → клиент. Результат (успех/ошибка).
 */
public record ClaimMemberActionResponsePacket(UUID claimId, boolean success, String message) implements class_8710 {

    public static final class_8710.class_9154<ClaimMemberActionResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customclaim", "claim_member_action_response"));

    public static final class_9139<class_2540, ClaimMemberActionResponsePacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        buf.method_52974(pkt.claimId.getMostSignificantBits());
                        buf.method_52974(pkt.claimId.getLeastSignificantBits());
                        // The reader takes the flag with readBoolean right after the two UUID
                        // longs, so the flag must stay between the id and the message.
                        buf.method_52964(pkt.success);
                        buf.method_10788(pkt.message, 256);
                    },
                    buf -> new ClaimMemberActionResponsePacket(
                            new UUID(buf.readLong(), buf.readLong()),
                            buf.readBoolean(),
                            buf.method_10800(256)
                    )
            );

    @Override public class_8710.class_9154<ClaimMemberActionResponsePacket> method_56479() { return TYPE; }
}
