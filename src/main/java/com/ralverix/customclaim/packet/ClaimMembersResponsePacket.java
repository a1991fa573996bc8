/*
 * Sends the server's member list for one claim to the client, each member as UUID, name and trust
 * level. CODEC writes the claim id, a member count, then each member's three fields, and the
 * reader consumes them in that order. TrustLevel is also used by ClaimMemberActionPacket, so both
 * packets share its numbering.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Сервер → клиент. Список участников клейма.
 */
public record ClaimMembersResponsePacket(UUID claimId,
                                         List<MemberEntry> members) implements class_8710 {

    public static final class_8710.class_9154<ClaimMembersResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customclaim", "claim_members_response"));

    public static final class_9139<class_9129, ClaimMembersResponsePacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        buf.method_10797(pkt.claimId);
                        buf.method_10804(pkt.members.size());
                        for (MemberEntry m : pkt.members) {
                            buf.method_10797(m.uuid);
                            // A null name is written as an empty string, so the receiver gets ""
                            // rather than null for members without a name.
                            buf.method_10814(m.name == null ? "" : m.name);
                            // Trust goes out as its ordinal and comes back through
                            // TrustLevel.values(), so MANAGER is sent as 3. Reordering the
                            // constants remaps existing values, and an index above 3 throws.
                            buf.method_10804(m.trust.ordinal());
                        }
                    },
                    buf -> {
                        UUID claimId = buf.method_10790();
                        int count = buf.method_10816();
                        List<MemberEntry> members = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            UUID uuid = buf.method_10790();
                            String name = buf.method_10800(Short.MAX_VALUE);
                            TrustLevel trust = TrustLevel.values()[buf.method_10816()];
                            members.add(new MemberEntry(uuid, name, trust));
                        }
                        return new ClaimMembersResponsePacket(claimId, members);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public enum TrustLevel {
        ACCESSOR, CONTAINER, BUILDER, MANAGER
    }

    public record MemberEntry(UUID uuid, String name,
                              TrustLevel trust) {
    }
}
