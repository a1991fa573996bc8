/*
 * Asks the server for the member list of one claim, named only by its UUID. CODEC writes the UUID
 * as its high then low 64 bits, and the reader rebuilds it with new UUID(readLong(), readLong()),
 * which relies on left-to-right argument order.
 */
package com.ralverix.customclaim.packet;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Клиент → сервер. Запрос списка участников клейма.
 */
public record ClaimMembersRequestPacket(UUID claimId) implements class_8710 {

    public static final class_8710.class_9154<ClaimMembersRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customclaim", "claim_members_request"));

    public static final class_9139<class_2540, ClaimMembersRequestPacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        buf.method_52974(pkt.claimId.getMostSignificantBits());
                        buf.method_52974(pkt.claimId.getLeastSignificantBits());
                    },
                    buf -> new ClaimMembersRequestPacket(
                            new UUID(buf.readLong(), buf.readLong())
                    )
            );

    /**
     * The returned TYPE links this record to the id registered in PacketRegistry.
     */
    @Override public class_8710.class_9154<ClaimMembersRequestPacket> method_56479() { return TYPE; }
}
